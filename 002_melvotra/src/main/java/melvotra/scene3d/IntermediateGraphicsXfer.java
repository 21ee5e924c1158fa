/*
 * Keeps one stored object per key with a reference count, so the same graphics data can be
 * registered many times but held once. The first registration of a key acquires the object if it
 * is Disposable; later registrations only raise the count and ignore the object passed.
 * Unregistering lowers the count and, at zero, releases the object and drops the key. dispose
 * releases every remaining Disposable once, whatever its count, and then empties the map.
 */
package melvotra.scene3d;

import java.util.HashMap;
import java.util.Map;

import melvotra.util.Disposable;
import melvotra.util.DisposableObject;

/**
 * Provides an interface for renderer frontends to transfer graphics data into a format which can be reused efficiently
 * by the renderer backend.
 * 
 */
public class IntermediateGraphicsXfer<K> extends DisposableObject
{
    private final Map<K, InterGraphicsCounter> d_objRefMap = new HashMap<K, InterGraphicsCounter>();
    
    public void registerGraphics(K key, Object obj)
    {
        InterGraphicsCounter counter = d_objRefMap.get(key);
        
        if (counter == null)
        {
            if (obj instanceof Disposable)
            {
                Disposable disposable = (Disposable) obj;
                disposable.acquire();
            }
            
            counter = new InterGraphicsCounter(obj);
            d_objRefMap.put(key, counter);
        }
        else
        {
            counter.ref();
        }
    }
    
    public void unregisterGraphics(K key)
    {
        InterGraphicsCounter counter = d_objRefMap.get(key);
        
        // Unknown keys are ignored, so extra unregister calls do nothing.
        if (counter == null)
            return;
        
        counter.unref();
        
        if (counter.ref <= 0)
        {
            if (counter.d_obj instanceof Disposable)
            {
                Disposable disposable = (Disposable) counter.d_obj;
                disposable.release();
            }
            
            d_objRefMap.remove(key);
        }
    }
    
    @Override
    public void dispose()
    {
        for (InterGraphicsCounter counter : d_objRefMap.values())
        {
            if (counter.d_obj instanceof Disposable)
            {
                Disposable disposable = (Disposable) counter.d_obj;
                disposable.release();
            }
        }
        
        d_objRefMap.clear();
    }
    
    private static class InterGraphicsCounter
    {
        /**
         * Starts at 1 for the registration that created the counter.
         */
        public int ref = 1;
        public final Object d_obj;
        
        public InterGraphicsCounter(Object obj)
        {
            d_obj = obj;
        }
        
        public void ref()
        {
            ++ref;
        }
        
        public void unref()
        {
            --ref;
        }
    }
}
