package melvotra.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map whose keys are hashed and compared by an IHasher (identity, equals(), or a rule of the
 * caller's). Iterates in insertion order.
 */
public class theHashMap<T, U> extends AbstractMap<T, U> implements Cloneable, Serializable
{
    static final long serialVersionUID = 1L;

    private final IHasher<? super T> d_hasher;
    /**
     * Not final because clone replaces it with a copy.
     */
    private LinkedHashMap<Key<T>, U> d_map;

    public theHashMap(IHasher<? super T> hasher)
    {
        d_hasher = hasher;
        d_map = new LinkedHashMap<Key<T>, U>();
    }

    public theHashMap(IHasher<? super T> hasher, int initialCapacity)
    {
        d_hasher = hasher;
        d_map = new LinkedHashMap<Key<T>, U>(initialCapacity);
    }

    public IHasher<? super T> getHasher()
    {
        return d_hasher;
    }

    /**
     * Each call wraps the key, so the LinkedHashMap applies the hasher's hash and equality.
     */
    private Key<T> key(Object k)
    {
        return new Key<T>(d_hasher, k);
    }

    @Override public int size() { return d_map.size(); }
    @Override public boolean isEmpty() { return d_map.isEmpty(); }
    @Override public boolean containsKey(Object k) { return d_map.containsKey(key(k)); }
    @Override public U get(Object k) { return d_map.get(key(k)); }
    /**
     * When an equal key is already present, the stored key object and its place in the order stay;
     * only the value changes.
     */
    @Override public U put(T k, U v) { return d_map.put(key(k), v); }
    @Override public U remove(Object k) { return d_map.remove(key(k)); }
    @Override public void clear() { d_map.clear(); }

    @Override
    public Set<Map.Entry<T, U>> entrySet()
    {
        return new AbstractSet<Map.Entry<T, U>>()
        {
            @Override
            public Iterator<Map.Entry<T, U>> iterator()
            {
                final Iterator<Map.Entry<Key<T>, U>> it = d_map.entrySet().iterator();
                return new Iterator<Map.Entry<T, U>>()
                {
                    public boolean hasNext() { return it.hasNext(); }
                    // Removal goes straight to the backing map.
                    public void remove() { it.remove(); }
                    public Map.Entry<T, U> next()
                    {
                        final Map.Entry<Key<T>, U> e = it.next();
                        // Entries are copies that hold the original key object.
                        return new SimpleEntry<T, U>(e.getKey().obj, e.getValue())
                        {
                            static final long serialVersionUID = 1L;

                            @Override
                            public U setValue(U v)
                            {
                                // The copy is updated too, so getValue on this entry sees the new
                                // value. The backing entry's old value is returned.
                                super.setValue(v);
                                return e.setValue(v);
                            }
                        };
                    }
                };
            }

            @Override
            public int size()
            {
                return d_map.size();
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        try
        {
            theHashMap<T, U> clone = (theHashMap<T, U>) super.clone();
            // LinkedHashMap.clone is shallow: keys and values are shared, but the structure is
            // not.
            clone.d_map = (LinkedHashMap<Key<T>, U>) d_map.clone();
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    /**
     * A key as the hasher sees it.
     */
    private static final class Key<T> implements Serializable
    {
        static final long serialVersionUID = 1L;

        /**
         * Each key carries the hasher, so hashCode and equals can apply it.
         */
        final IHasher<? super T> hasher;
        final T obj;

        @SuppressWarnings("unchecked")
        Key(IHasher<? super T> hasher, Object obj)
        {
            this.hasher = hasher;
            this.obj = (T) obj;
        }

        @Override
        public int hashCode()
        {
            // A null key hashes to 0 and is never passed to the hasher.
            return obj == null ? 0 : hasher.hash(obj);
        }

        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof Key)) return false;
            Object other = ((Key<?>) o).obj;
            // Identity is checked first, so null equals only null.
            if (obj == other) return true;
            if (obj == null || other == null) return false;
            return hasher.equal(obj, other);
        }
    }
}
