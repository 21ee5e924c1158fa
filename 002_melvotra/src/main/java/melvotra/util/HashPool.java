package melvotra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A pool of canonical objects: getExisting returns the pooled object equal to the one given,
 * pooling the given one when there is none yet.
 */
public class HashPool<T>
{
    private final Map<T, T> d_pool = new HashMap<T, T>();

    public synchronized T getExisting(T obj)
    {
        // Synchronized, so two threads pooling equal objects get back the same instance.
        T existing = d_pool.get(obj);
        if (existing != null)
            return existing;
        // The object is its own key and value, so the first one pooled stays canonical.
        d_pool.put(obj, obj);
        return obj;
    }
}
