/*
 * Iterates a collection and yields only elements of the filter's type that the filter does not
 * exclude. The next match is always fetched one step ahead, so hasNext just reads a flag.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.util.Collection;
import java.util.Iterator;

public class FilteredIterator<T> implements java.util.Iterator<T> {
    private final Iterator<?> d_it;
    private IObjectFilter<T> d_filter;
    private boolean d_hasNext = true;
    private T d_next;

    public FilteredIterator( Collection<?> objs, IObjectFilter<T> filter ) {
        d_it = objs.iterator();
        d_filter = filter;
        prefetchNext();
    }

    /**
     * An element is skipped when it is not an instance of getType or when shouldFilter returns
     * true. The first element passing both checks becomes d_next; if none does, the iterator is
     * marked done.
     */
    private void prefetchNext()
    {
        if( !d_it.hasNext() )
        {
            d_hasNext = false;
            d_next = null;
            return;
        }

        while( d_it.hasNext() )
        {
            Object obj = d_it.next();
            if( !d_filter.getType().isInstance( obj ) )
                continue;
            if( !d_filter.shouldFilter( obj ) )
            {
                d_next = d_filter.getType().cast( obj );
                return;
            }
        }
        d_hasNext = false;
        d_next = null;
        return;
    }

    public boolean hasNext() {
        return d_hasNext;
    }

    /**
     * Past the end this returns null instead of throwing.
     */
    public T next() {
        T next = d_next;
        prefetchNext();
        return next;
    }

    /**
     * Removal is not supported, since the source iterator has already moved past the returned
     * element.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
