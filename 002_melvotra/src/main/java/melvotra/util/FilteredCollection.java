/*
 * Lazily evaluated view of a backing collection that exposes only elements that are instances of a
 * given type and not rejected by a filter. Iteration is delegated to FilteredIterator over the
 * live backing collection, while size and emptiness are computed on first request and kept
 * afterwards, so they do not follow later changes to the backing collection.
 */
package melvotra.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public class FilteredCollection<T> extends AbstractCollection<T>
{
    private final Collection<?> d_objs;
    private final Class<T> d_type;
    private IObjectFilter<? super T> d_filter;
    private int d_size;
    private Boolean d_cachedEmpty;
    private final Map<T, Boolean> d_filterCache;

    public FilteredCollection(Collection<?> objs, Class<T> type)
    {
	this(objs, type, false);
    }

    public FilteredCollection(Collection<?> objs, Class<T> type, boolean cacheFilterDecisions)
    {
	this(objs, type, new AcceptAllFilter<T>(), cacheFilterDecisions);
    }

    public FilteredCollection(Collection<?> objs, Class<T> type, IObjectFilter<? super T> filter)
    {
	this(objs, type, filter, false);
    }

    public FilteredCollection(Collection<?> objs, Class<T> type, IObjectFilter<? super T> filter, 
			      boolean cacheFilterDecisions)
    {
        d_size = -1;
        d_objs = objs;
        d_filter = filter;
        d_type = type;
	// With caching on, one identity-keyed map is shared by every iterator this collection creates,
	// so each element's filter decision is computed once for the collection's lifetime.
	d_filterCache = (cacheFilterDecisions ? new IdentityHashMap<T, Boolean>() : null);
    }

    @Override @SuppressWarnings("unchecked")
    public boolean contains(Object o)
    {
	// The cheap type and filter checks run first; only objects that pass them trigger the linear
	// scan in AbstractCollection.contains.
	return d_type.isInstance(o) 
	    && !d_filter.shouldFilter(d_type.cast(o))
	    && super.contains(o)
	    ;
    }

    public Iterator<T> iterator()
    {
        return new FilteredIterator<T>(d_objs, d_type, d_filter, d_filterCache);
    }

    public int size()
    {
        // -1 marks an uncomputed size; counting walks one full filtered iteration.
        if(d_size == -1)
        {
            d_size = 0; //calculate the size
            Iterator<T> it = this.iterator();
            while(it.hasNext())
            {
                d_size++;
		it.next(); //forces the iterator to evaluate
            }
        }
        return d_size;
    }

    public boolean isEmpty()
    {
        if(d_cachedEmpty == null)
        {
            // Without a known size, finding the first matching element is enough.
            if(d_size == -1)
            {
                d_cachedEmpty = !this.iterator().hasNext();
            }
            else
            {
                d_cachedEmpty = (d_size == 0);
            }
        }

        return d_cachedEmpty;
    }
}
