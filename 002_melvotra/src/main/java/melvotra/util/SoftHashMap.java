/*
 * A map whose values are held through soft references, so the garbage collector may drop them
 * under memory pressure. Each reference is registered with one queue and carries its key; put,
 * remove, clear and size poll the queue and remove the keys of cleared references.
 */
package melvotra.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SoftHashMap<K, V> extends AbstractMap<K, V>
{
    private final Map<K, SoftValue> hash = new HashMap<K, SoftValue>();
    private final ReferenceQueue queue = new ReferenceQueue();
    @SuppressWarnings("unchecked")
    public V get(Object key)
    {
        Object ret = null;
        SoftReference ref = hash.get(key);
        if (ref != null)
        {
            ret = ref.get();
            // The value was collected; the stale key is dropped here because its queue entry may
            // not have been polled yet.
            if (ret == null)
                hash.remove(key); // gc'd
        }
        return (V)ret;
    }
    private void processQueue()
    {
        SoftValue sv;
        while ((sv = (SoftValue)queue.poll()) != null)
            hash.remove(sv.key);
    }
    /**
     * A key whose value was collected reads as absent.
     */
    public boolean containsKey(Object key) { return get(key) != null; } // will trigger a "proper" removal
    public V put(K key, V value)
    {
        processQueue();
        hash.put(key, new SoftValue(value, key, queue));
        return value;
    }
    public V remove(Object key)
    {
        processQueue();
        hash.remove(key);
        return null;
    }
    public void clear()
    {
        processQueue();
        hash.clear();
    }
    public int size()
    {
        processQueue();
        return hash.size();
    }
    /**
     * AbstractMap routes iteration, keySet, values, containsValue, equals and hashCode through
     * entrySet, so those throw as well.
     */
    public Set entrySet()
    {
        throw new UnsupportedOperationException();
    }
    private static class SoftValue extends SoftReference
    {
        private final Object key;
        /**
         * k is the referent, the stored value; key is kept strongly so processQueue can find the
         * map entry to remove.
         */
        private SoftValue(Object k, Object key, ReferenceQueue q)
        {
            super(k, q);
            this.key = key;
        }
    }
}
