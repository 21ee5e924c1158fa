package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Heterogeneous type-safe container.
 *
 * A simple-to-use, resource-safe hash-map construct that acts as a template that allows any kind of stacking or overriding.
 *
 * Immutable Map/Hash type class.  Only the keys should be immutable (i.e. Class objects or enum).
 * No key or value should ever be null
 */
public class Meta implements Serializable, Cloneable
{
	/**
	 * The pool is not transient, so a Meta serializes with its pool.
	 */
	static final long serialVersionUID = 1;
    private final MetaPool d_pool;
    private HashMap<Serializable, Serializable> d_table;
    
    protected Meta() { this(null); }
    public Meta(MetaPool pool) { d_table = new HashMap<Serializable, Serializable>(); d_pool = pool; }
    
    public <T extends MetaPool> T getPool() { return (T)d_pool; }
    
    public boolean isSet(Object key) { return d_table.containsKey(key); }
    /**
     * The cast is unchecked; asking for the wrong type fails at the caller's assignment, not here.
     */
    public <T extends Serializable> T get(Serializable key) { return (T)d_table.get(key); }
    
    /**
     * Mutates in place and skips the pool, so it belongs only on a Meta that is not yet shared.
     */
    public <T extends Serializable> void lightSet(Serializable key, T val)
    { 
        d_table.put(key, val); 
    }
    @SuppressWarnings("unchecked")
    public <T extends Serializable> void lightMultiSet(Serializable value, Serializable... keys)
    {
    	for (Serializable k : keys)
    		d_table.put(k, value);
    }
    @SuppressWarnings("unchecked")
    public <T extends Serializable> Meta set(Serializable key, T val) 
    {
        // Set works on a clone because a pooled Meta may be shared. The pool then gives back its
        // canonical equal instance, which may not be ret.
        final Meta ret = (Meta)clone(); 
        ret.lightSet(key, val);
        return d_pool.get(ret); // always returns a conforming meta from the pool. (could be itself, could be another)
    }
    @SuppressWarnings("unchecked")
    public <T extends Serializable> Meta multiSet(Serializable value, Serializable... keys) 
    {
        Meta ret = (Meta)clone(); 
        ret.lightMultiSet(value, keys);
        return d_pool.get(ret); // always returns a conforming meta from the pool. (could be itself, could be another)
    }
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {   
        in.defaultReadObject();
        // Registers the freshly read instance in the pool, but the return value is dropped, so
        // this object still stands even when an equal one exists.
        if (null != d_pool)
            d_pool.get(this);
    }

    @Override
    protected Object clone()
    {
        try
        {
            final Meta ret = (Meta)super.clone();
            ret.d_table = (HashMap<Serializable, Serializable>)d_table.clone();
            return ret;
        }
        catch (CloneNotSupportedException ignore)
        {
            assert false;
        }   
        return null;
    }
    
    @Override
    public int hashCode()
    {
        int ret = 0;
        for (Map.Entry<Serializable, Serializable> e : d_table.entrySet())
        {
            // Key hashes keep only their high 16 bits and value hashes are ORed in whole, so small
            // Integer keys add nothing. Summing makes the result independent of iteration order.
            int eHash = e.getKey().hashCode() & 0xFFFF0000; //isolate high bits because hashCode of Integer is identity (i.e. straight value)
            if (e.getValue() != null)
                eHash |= e.getValue().hashCode();
            ret += eHash;
        }
        return ret;
    }
       
    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof Meta)) return false;
        final Meta r = (Meta)o;
        return (this == o) || d_table.equals(r.d_table);
    }
}
