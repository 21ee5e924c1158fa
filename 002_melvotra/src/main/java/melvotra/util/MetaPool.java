package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 *  map of objects to themselves.  instead of hashing 'meta' objects for equality, this is a way to ensure exactly one of any given instance
 */
public class MetaPool implements Serializable
{
    static final long serialVersionUID = 1L;
    /**
     * Transient, and rebuilt empty after deserialization. Weak keys let a Meta that nobody else
     * uses drop out of the pool.
     */
    private transient Map<Meta, WeakReference<Meta>> d_metaMap; 
    
    public MetaPool() { d_metaMap = new WeakHashMap<Meta, WeakReference<Meta>>(); }
    
    /**
     * Returns the first registered instance equal to m. m is stored only when nothing equal is
     * present yet.
     */
    public Meta get(Meta m)
    {
        WeakReference<Meta> r = d_metaMap.get(m);
        Meta o = (r == null) ? null : r.get();
        if (o == null)
        {
            o = m;
            d_metaMap.put(o, new WeakReference<Meta>(o));
        }
        return o;
    }
    public int size() { return d_metaMap.size(); }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        d_metaMap = new WeakHashMap<Meta, WeakReference<Meta>>();
    }
}
