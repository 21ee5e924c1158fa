package melvotra.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility class that groups objects by their runtime class so they can be queried by type.
 *
simple usage:
	myMetrics.add(obj)
	myMetrics.contains(obj)
	myMetrics.remove(obj)

more extensible usage:
	myMetrics.getNum(SegDlg.class) // returns how many objects add(o) where o is a type that is SegDlg
	myMetrics.isExclusiveSingle(StorageSegment.class) // return true if there is only 1 obj and it is a StorageSegment
 */
public class SetMetrics implements Serializable
{
	public static final long serialVersionUID = 1;
    /**
     * Objects are grouped by exact runtime class, so queries by supertype have to scan every
     * group.
     */
    private final Hashtable<Class, Set<Object>> d_hash = new Hashtable<Class, Set<Object>>();
    private final boolean d_identityHashes;
    
    public SetMetrics() { this(Collections.EMPTY_SET); }
    public SetMetrics(Collection c) { this(c, true); }
    public SetMetrics(boolean identityHashes) { this(Collections.EMPTY_SET, identityHashes); }
    public SetMetrics(Collection c, boolean identityHashes)
    {
    	d_identityHashes = identityHashes;
    	for (Object o : c)
    	    add(o);
    }
    
    /**
     * Identity hashing, the default, treats equal but distinct objects as separate members.
     */
    protected <T> Set<T> newSet() { return d_identityHashes ? new LinkedIdentityHashSet<T>() : new LinkedHashSet<T>(); }
    
    /**
     * add an object.
     * If the object is already in the set nothing happens.
     * @param obj The object in question.
     * @return True if the object wasn't already in the set.
     */
    public boolean add(Object obj) { return addEntry(obj.getClass(), obj); }
    
    /**
     * Determine if the object is in the set.
     * @param obj The object to be determined.
     * @return True if the object is in the set.
     */
    public boolean contains(Object obj)
    { 
    	Set<Object> e = d_hash.get(obj.getClass());
    	if (null == e)
    		return false;
    	return e.contains(obj);
    }
    
    /**
     * Remove the object from the set.
     * You can always just re-create the set if you'd like, this is
     * offered for convenience.
     * @param obj The object in question.
     * @return The same return value as java.util.Set.remove().
     */
    public boolean remove(Object obj) { return removeEntry(obj.getClass(), obj); }
    
    
    /**
     * Clear the set.
     */
    public void clear() { d_hash.clear(); }
    
    private boolean removeEntry(Class clazz, Object obj)
    {
    	Set<Object> l = d_hash.get(clazz);
    	if (null == l)
    		return false;
    	boolean ret = l.remove(obj);
    	// Dropping the emptied group keeps the key set limited to classes that still have members,
    	// which isExclusive relies on.
    	if (l.isEmpty())
    		d_hash.remove(clazz);
    	return ret;
    }
    
    private boolean addEntry(Class clazz, Object obj)
    {
    	Set<Object> e = d_hash.get(clazz);
    	if (null == e)
    	{
    		e = newSet();
    		d_hash.put(clazz, e);
    	}
    	return e.add(obj);
    }
    
    /**
     * Collect the objects that are instances of any of the given classes.
     * @param <T>
     * @param clazzes
     * @return A new set of the matching objects.
     */
    public <T> Set<T> filter(Class<? extends T>... clazzes) { return filter(new DefFilter<T>(clazzes)); }
    public <T> Set<T> filter(IFilter<T> flt)
    {
    	Set<T> ret = newSet();
    	for (Map.Entry<Class, Set<Object>> e : d_hash.entrySet())
    	{
	    	// Objects in a class group that matches more than one filter class are visited once
	    	// per match. filter dedupes them in its set, but count counts them again.
	    	for (Class<? extends T> c : flt.getClazzes())
	    	{
	    		if (c.isAssignableFrom(e.getKey()))
	    			for (Object o1 : e.getValue())
	    			{
	    				T o = c.cast(o1);
	    				if (flt.objectPasses(o))
	    					ret.add(o);
	    			}
	    	}
    	}
    	return ret;
    }
    public <T> boolean isEmpty(IFilter<T> flt)
    {
    	for (Map.Entry<Class, Set<Object>> e : d_hash.entrySet())
    	{
	    	for (Class<? extends T> c : flt.getClazzes())
	    	{
	    		if (c.isAssignableFrom(e.getKey()))
	    			for (Object o1 : e.getValue())
	    			{
	    				T o = c.cast(o1);
	    				if (flt.objectPasses(o))
	    					return false;
	    			}
	    	}
    	}
    	return true;
    }
    public <T> int count(IFilter<T> flt)
    {
    	int ret = 0;
    	for (Map.Entry<Class, Set<Object>> e : d_hash.entrySet())
    	{
	    	for (Class<? extends T> c : flt.getClazzes())
	    	{
	    		if (c.isAssignableFrom(e.getKey()))
	    			for (Object o1 : e.getValue())
	    			{
	    				T o = c.cast(o1);
	    				if (flt.objectPasses(o))
	    					++ret;
	    			}
	    	}
    	}
    	return ret;
    }
    /**
     * Num is an O(n) operation.
     * @param clazzes The classes of which objects are to be counted.
     * @return The number of matching objects.
     */
    public int getNum(Class... clazzes) { return count(new DefFilter(clazzes) ); }
    
    /**
     * Determine if there are no members in the set.
     * @return True if there are no members in the set.
     */
    public boolean isEmpty()
    {
    	for (Set<Object> s : d_hash.values())
    	{
    		if (!s.isEmpty())
    			return false;
    	}
    	return true;
    }
    /**
     * Convenience specialization of exclusive with 1 type.
     * @param clazz The class to test against.
     * @return True only if there is only 1 member and it is of the specified class.
     */
    public boolean isExclusiveSingle(Class clazz) { return getNum(Object.class) == 1 && getNum(clazz) == 1; }
    /**
     * Determine if only objects of the given classes (or subclasses thereof) are in the set.
     * @param clsz The classes to test against.
     * @return True only if the set is not empty and all objects are of one of the classes or a subclass thereof.
     */
    public boolean isExclusive(Class... clsz)
    {
    	boolean has = false;
    	for (Class c0 : d_hash.keySet())
    	{
    		boolean jval = false;
    		for (Class c1 : clsz)
    		{
    			if (c1.isAssignableFrom(c0))
    			{
    				jval = true;
    				break;
    			}
    		}
    		if (!jval)
    			return false;
    		has = true;
    	}
    	// Only the classes present are checked, so an empty set returns false.
    	return has;
    }
    
    public static abstract class AFilter<T> implements IFilter<T>
    {
    	private final Class<? extends T>[] d_clazzes;
    	public AFilter(Class<? extends T>... clazzes) { d_clazzes = clazzes; }
    	public Class<? extends T>[] getClazzes() { return d_clazzes; }
    }
    
    public interface IFilter<T>
    {
    	public boolean objectPasses(T o); // returns true if the object passes the filter
    	public Class<? extends T>[] getClazzes();
    	public boolean reset();
    }

    public static final class DefFilter<T> extends AFilter<T>
    {
    	public DefFilter(Class<? extends T>... clazzes) { super(clazzes); }
    	public final boolean objectPasses(T o) { return true; }
    	public boolean reset() { return false; }
    }
}
