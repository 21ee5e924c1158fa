/*
 * Implements a Map over one flat Object array in which each key sits at an even index and its
 * value at the next odd index, so size is half the array length. Each lookup scans the keys in
 * order with theUtil.equal. A new key is appended by copying into an array two slots longer, and a
 * removal copies into one two slots shorter; only overwriting an existing key writes in place. The
 * key, value and entry views read the live array through inner classes and refuse removal and
 * setValue.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A specialized Collection class 
 * <ul><li>simulates a Map by Equals-testing list of values
 * <li>all inserts are O(N) <i>even for key overwrites</i>
 * <li>use for small maps that perform O(N) or O(N^2) (or worse) tasks
 * <li>keys and Entries are static snapshots and can not be used with Iterator.remove()
 */
public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    private static final Object[] s_emptyList = new Object[0];
    /**
     * Holds key then value pairs; an empty map shares the static zero-length array, which is never
     * written because it has no slots.
     */
    private Object[] d_list = s_emptyList;
    /**
     * Delegates to the copying constructor with an empty map, so putAll adds nothing and d_list
     * stays the shared empty array.
     */
    public ListMap() { this(Collections.<K, V>emptyMap()); }
    public ListMap(Map<K, V> other) { putAll(other); }
    
    @Override
    public int size() { return d_list.length/2; }

    @Override
    public void clear() { d_list = s_emptyList; }

    @Override
    public boolean containsKey(Object key) { return -1 != keyIndex(key); }

    @Override
    public boolean containsValue(Object value)
    {
        // Starts at index 1 and steps by 2, so only value slots are tested and keys are never
        // matched as values.
        for (int i = 1; i < d_list.length; i += 2)
            if (theUtil.equal(d_list[i], value))
                return true;
        return false;
    }

    @Override
    public Object clone()
    {
        try
        {
            @SuppressWarnings("unchecked")
            ListMap<K, V> copy = (ListMap<K, V>)super.clone();
            // The array must be copied because put writes an overwritten value into the existing
            // array in place; sharing it would let either map change the other's values.
            copy.d_list = d_list.clone();
            return copy;
        }
        catch (CloneNotSupportedException ignore)
        {
            // should never get here
            return null;
        }
    }

    @Override
    public boolean isEmpty() { return 0 == d_list.length; }

    @SuppressWarnings("unchecked")
    @Override
    public V get(Object key)
    {
        int idx = keyIndex(key);
        // A missing key and a key mapped to null both give null here; containsKey tells them
        // apart.
        return -1 != idx ? (V)d_list[idx + 1] : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V put(K key, V val)
    {
        int idx = keyIndex(key);
        if (-1 == idx)
        {
            add(key, val);
            return null;
        }
        // idx is the key's even slot, so idx+1 is its value; the old value is returned as Map.put
        // requires.
        Object ret = d_list[idx+1];
        d_list[idx+1] = val;
        return (V)ret;
    }
    
    private void add(K key, V val)
    {
        // Example: a map of two entries has length 4; the copy has length 6, the old pairs keep
        // slots 0 to 3 and the new pair fills 4 and 5, so insertion order is kept.
        Object[] tmp = new Object[d_list.length + 2];
        for (int i = 0; i < d_list.length; ++i)
            tmp[i] = d_list[i];
        tmp[tmp.length - 2] = key;
        tmp[tmp.length - 1] = val;
        d_list = tmp;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public V remove(Object key)
    {
        int idx = keyIndex(key);
        if (-1 != idx)
        {
            // The value is read before the array is rebuilt, because remove(int) replaces d_list.
            V val = (V)d_list[idx + 1];
            remove(idx);
            // Swaps the freshly made zero-length array for the shared one, so an emptied map holds
            // the same instance as after clear().
            if (0 == d_list.length)
                d_list = s_emptyList;
            return val;
        }
        return null;
    }
    
    private void remove(int idx)
    {
        // Example: removing the pair at idx 2 from [k0,v0,k1,v1,k2,v2] copies slots 0 to 1
        // unchanged and shifts slots 4 to 5 down to 2 to 3, giving [k0,v0,k2,v2].
        Object[] tmp = new Object[d_list.length - 2];
        for (int i = 0; i < idx; ++i)
            tmp[i] = d_list[i];
        for (int i = idx + 2; i < d_list.length; ++i)
            tmp[i-2] = d_list[i];
        d_list = tmp;
    }
    
    private int keyIndex(Object key)
    {
        // Steps by 2 over key slots only and returns the first match, which is always even; -1
        // means absent. Because put overwrites a found key, each key appears once.
        for (int i = 0; i < d_list.length; i += 2)
            if (theUtil.equal(d_list[i], key))
                return i;
        return -1;
    }
    
    @Override
    public Set<Map.Entry<K, V>> entrySet()
    {
        return new EntrySet();
    }
    
    @Override
    public Set<K> keySet()
    {
        // Offset 0 makes the view walk the key slots.
        return new VSet<K>(0);
    }
    
    @Override
    public Collection<V> values()
    {
        // Offset 1 makes the view walk the value slots; it is a Set in type only and yields every
        // value, repeats included.
        return new VSet<V>(1);
    }
    
    private class VIterator<ValT> implements Iterator<ValT>, Serializable
    {
        private static final long serialVersionUID = 1L;
        private int d_index;
        public VIterator(int firstVal) { d_index = firstVal; }
        /**
         * Reads the current d_list field on each call rather than an array captured when the
         * iterator was made.
         */
        public boolean hasNext() { return d_index < d_list.length; }
        @SuppressWarnings("unchecked")
    	public ValT next() { Object ret = d_list[d_index]; d_index += 2; return (ValT)ret; }
        public void remove() { throw new UnsupportedOperationException(); }
    }
    private class VSet<ValT> extends AbstractSet<ValT> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final int d_offset;
        public VSet(int offset) { d_offset = offset; }
        public Iterator<ValT> iterator() { return new VIterator<ValT>(d_offset); }
        public boolean isEmpty() { return ListMap.this.isEmpty(); }
        public void clear() { ListMap.this.clear(); }
        public int size() { return ListMap.this.size(); }
    }
    
    /**
     * Entries hold the key and value read at iteration time and do not follow later changes to the
     * map.
     */
    private static class Entry<K, V> extends Pair<K, V> implements Map.Entry<K, V>, Serializable
    {
        private static final long serialVersionUID = 1L;
        
        public Entry(K key, V val)
        { 
            super(key, val); 
        }
        public K getKey() { return v1; }
        public V getValue() { return v2; }
        public V setValue(V v) { throw new UnsupportedOperationException(); }
    }
    
    private class EntryIterator implements Iterator<Map.Entry<K, V>>, Serializable
    {
        private static final long serialVersionUID = 1L;
        private int d_index = 0;
        public boolean hasNext() { return d_index < d_list.length; }
        @SuppressWarnings("unchecked")
    	public Map.Entry<K, V> next()
        {
            // Each call consumes one key slot and the value slot after it.
            Object k = d_list[d_index++];
            Object v = d_list[d_index++];
            return new Entry<K, V>((K)k, (V)v);
        }
        public void remove() { throw new UnsupportedOperationException(); }
    }
    
    private class EntrySet extends AbstractSet<Map.Entry<K, V>> implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public Iterator<Map.Entry<K, V>> iterator() { return new EntryIterator(); }
        public boolean isEmpty() { return ListMap.this.isEmpty(); }
        public void clear() { ListMap.this.clear(); }
        public int size() { return ListMap.this.size(); }
    }
}
