/*
 * Presents a FilteredCollection as a Set by delegating contains, iteration, size and emptiness to
 * it, so its cached size and filter-decision options behave the same way. Elements are not
 * de-duplicated here; uniqueness depends on the backing collection.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class FilteredSet<T> extends AbstractSet<T>
{
    private final FilteredCollection<T> d_fcoll;

    public FilteredSet(Collection<?> objs, Class<T> type)
    {
	this(objs, type, false);
    }

    public FilteredSet(Collection<?> objs, Class<T> type, boolean cacheFilterDecisions)
    {
	this(objs, type, new AcceptAllFilter<T>(), cacheFilterDecisions);
    }

    public FilteredSet(Collection<?> objs, Class<T> type, IObjectFilter<T> filter)
    {
	this(objs, type, filter, false);
    }

    public FilteredSet(Collection<?> objs, Class<T> type, IObjectFilter<T> filter, 
		       boolean cacheFilterDecisions)
    {
	// Every constructor ends here, building the single collection all methods delegate to.
	this.d_fcoll = new FilteredCollection<T> (objs, type, filter, cacheFilterDecisions);
    }
    
    @Override
    public boolean contains(Object o)
    {
	return d_fcoll.contains(o);
    }

    @Override
    public Iterator<T> iterator()
    {
	return d_fcoll.iterator();
    }
    
    @Override
    public int size()
    {
	return d_fcoll.size();
    }
    
    @Override
    public boolean isEmpty()
    {
	return d_fcoll.isEmpty();
    }
}
