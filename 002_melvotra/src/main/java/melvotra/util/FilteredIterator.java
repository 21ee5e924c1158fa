/*
 * Walks another iterator and yields only elements that are instances of a type and that the filter
 * does not reject, looking one element ahead. d_curr holds the next matching element or one of two
 * private sentinels: CURR_UNDETERMINED means the next match has not been searched for yet,
 * CURR_END means the source is exhausted. hasNext and next both go through curr, so repeated
 * hasNext calls do not advance the source.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class FilteredIterator<T> implements Iterator<T>
{
    private final Iterator<?> d_it;
    private final Class<T> d_type;
    private IObjectFilter<? super T> d_filter;
    private Object d_curr;
    private final static Object CURR_END = new Object();
    private final static Object CURR_UNDETERMINED = new Object();
    /**
     * Optional decision cache, possibly shared with other iterators; null disables caching.
     */
    private final Map<T, Boolean> d_filterCache;

    public FilteredIterator(Collection<?> c, Class<T> type)
    {
        this(c.iterator(), type);
    }

    public FilteredIterator(Collection<?> c, Class<T> type, IObjectFilter<? super T> filter)
    {
        this(c.iterator(), type, filter);
    }

    public FilteredIterator(Collection<?> c, Class<T> type, IObjectFilter<? super T> filter,
			    Map<T, Boolean> filterCache)
    {
        this(c.iterator(), type, filter, filterCache);
    }

    public FilteredIterator(Iterator<?> it, Class<T> type)
    {
        this(it, type, new AcceptAllFilter<T>());
    }

    public FilteredIterator(Iterator<?> it, Class<T> type, IObjectFilter<? super T> filter)
    {
        this(it, type, filter, null);
    }

    public FilteredIterator(Iterator<?> it, Class<T> type, IObjectFilter<? super T> filter,
			    Map<T, Boolean> filterCache)
    {
        d_it = it;
        d_filter = filter;
        d_type = type;
	d_filterCache = filterCache;
        d_curr = CURR_UNDETERMINED;
    }

    private boolean shouldFilter(T obj)
    {
	if(d_filterCache != null)
	{
	    // Since the filter could be an expensive operation, this map
	    // ensures that the value is evaluated only once.
	    Boolean b = d_filterCache.get(obj);
	    // A missing entry means not yet evaluated, since this method only stores non-null values.
	    if(b == null)
	    {
		b = d_filter.shouldFilter(obj);
		d_filterCache.put(obj, b);
	    }
	    return b;
	}
	else
	{
	    return d_filter.shouldFilter(obj);
	}
    }

    /**
     * Get the value of the next object.
     */
    @SuppressWarnings("unchecked")
    protected Object curr()
    {
        if(d_curr == CURR_UNDETERMINED)
        {
            while(d_it.hasNext())
            {
                Object obj = d_it.next();
                if(d_type.isInstance(obj) && !shouldFilter(d_type.cast(obj)))
                {
                    d_curr = obj;
                    return d_curr;
                }
            }
            d_curr = CURR_END;
        }
        return d_curr;
    }
    
    public boolean hasNext()
    {
        return curr() != CURR_END;
    }

    @SuppressWarnings("unchecked")
    public T next()
    {
        Object c = curr();
        // Resetting d_curr makes the following call search again; at the end next returns null
        // instead of throwing NoSuchElementException.
        if(d_curr != CURR_END)
            d_curr = CURR_UNDETERMINED;
        return c != CURR_END ? d_type.cast(c) : null;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
