/*
 * Read-only view of another collection that exposes only the elements a filter accepts. Each
 * iterator call builds a new FilteredIterator over the source, so iteration always reads the
 * source as it is now.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public class FilteredCollection<T> extends AbstractCollection<T>
{
    private int d_size;
    private final Collection<?> d_objs;
    private IObjectFilter<T> d_filter;
    
    public FilteredCollection( Collection<?> objs, IObjectFilter<T> filter )
    {
        d_size = -1;
        d_objs = objs;
        d_filter = filter;
    }
    /**
     * Filters by type alone, through a TypeFilter for the given class.
     */
    public FilteredCollection( Collection<?> objs, Class<T> type )
    {
        d_size = -1;
        d_objs = objs;
        d_filter = new TypeFilter<T>( type );
    }
    public Iterator<T> iterator()
    {
        return new FilteredIterator<T>( d_objs, d_filter );
    }
    public int size()
    {
        // -1 marks a size not yet counted. The first call counts by a full iteration and caches
        // the result, so later calls return that count even if the source collection changes.
        if( d_size == -1 )
        {
            d_size = 0;
            Iterator<?> e = iterator();
            while( e.hasNext() )
            {
                d_size++;
                e.next();
            }
        }
        return d_size;
    }
}
