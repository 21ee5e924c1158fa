/*
 * Maps classes to filters and decides for any object whether it should be filtered out, by
 * resolving a filter from its runtime class. registerFilter and removeFilter edit the per-class
 * map, merging several filters for one class into a CompositeFilter, and each edit calls changed,
 * which empties the resolution cache and notifies the Events object when one was given. getFilter
 * memoises calculateFilter's result per concrete class, null included, which stays correct only
 * because every change to d_filters also clears d_cachedFilters.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterMgr
{
    /**
     * Registering this instance replaces whatever filters a class already has instead of being
     * combined with them.
     */
    public final static IObjectFilter FILTER_ALL = FilterAll.INSTANCE;
    
    /**
     * Holds, per class, either a single filter or a CompositeFilter of at least two.
     */
    private final Map<Class, IObjectFilter> d_filters;
    private final Map<Class, IObjectFilter> d_cachedFilters;
    private final Events d_events;

    public FilterMgr(Events events)
    {
        d_filters = new HashMap<Class, IObjectFilter>();
        d_cachedFilters = new HashMap<Class, IObjectFilter>();
        d_events = events;
    }

    protected void changed(Class cls)
    {
        d_cachedFilters.clear();

        if(d_events != null)
        {
            d_events.changed(this, cls);
        }
    }

    public <T> void registerFilter(Class<T> cls, IObjectFilter<? extends T> o)
    {
        assert(o != null) : "Filter must not be null. To remove a filter, use the method, removeFilter.";

        if(o.equals(FILTER_ALL))
        {
            d_filters.put(cls, o);
            changed(cls);
        }
        else
        {
            Object o2 = d_filters.get(cls);
            // A second distinct filter turns the entry into a composite; later ones are appended
            // unless an equal filter is already present, in which case no notification is sent.
            if(o2 instanceof CompositeFilter)
            {
                CompositeFilter comp = (CompositeFilter)o2;
                if(comp.add(o))
                    changed(cls);
            }
            else
            {
                if(o2 != null && !o.equals(o2))
                {
                    CompositeFilter<T> comp = new CompositeFilter<T>((IObjectFilter<T>)o2, (IObjectFilter<T>)o);
                    d_filters.put(cls, comp);
                    changed(cls);
                }
                else
                {
                    d_filters.put(cls, o);
                    changed(cls);
                }
            }
        }
    }

    public <T> void filterAllOfType(Class<T> cls)
    {
        registerFilter(cls, FilterAll.INSTANCE);
    }

    public <T> void removeFilter(Class<T> cls, IObjectFilter<T> filter)
    {
        Object o = d_filters.get(cls);
        if(o instanceof CompositeFilter)
        {
            CompositeFilter comp = (CompositeFilter)o;
            if(comp.remove(filter))
            {
                // A composite left with one filter is unwrapped, keeping the two-or-more rule.
                if(comp.d_filters.size() == 1)
                    d_filters.put(cls, (IObjectFilter)comp.d_filters.get(0));
                changed(cls);
            }
        }
        else if(filter.equals(o))
        {
            d_filters.remove(cls);
            changed(cls);
        }
    }

    public boolean isFilteringAllOf(Class cls)
    {
        Object o = getFilter(cls);
        // A FILTER_ALL inherited from a superclass or interface counts, but one wrapped inside a
        // composite does not.
        return o instanceof FilterAll;
    }

    public boolean filter(Object obj)
    {
        // obj must not be null; when no filter resolves for its class the object is kept.
        IObjectFilter filter = getFilter(obj.getClass());
        if(filter == null)
            return false;
        
        return filter.shouldFilter(obj);
    }

    private IObjectFilter getFilter(Class type)
    {
        if(d_cachedFilters.containsKey(type))
            return d_cachedFilters.get(type);
        
        IObjectFilter theFilter = calculateFilter(type);
        d_cachedFilters.put(type, theFilter);
        return theFilter;
    }

    private IObjectFilter calculateFilter(Class type)
    {
        //base case
        IObjectFilter filter = d_filters.get(type);
        if(filter != null)
            return filter;
        
        //check superclass        
        Class superCls = type.getSuperclass();
        if(superCls != null)
        {
            filter = calculateFilter(superCls);
            if(filter != null)
                return filter;
            //fall through
        }

        //no superclass, or no filter found through it;
        //now consider the interfaces
        Class[] interfaces = type.getInterfaces();
        for(Class iFacCls: interfaces)
        {
            filter = calculateFilter(iFacCls);
            if(filter != null)
                return filter;
        }

        return null; //no filter
    }

    public void reset()
    {
        // Unlike changed, this notifies without a class.
        d_filters.clear();
        d_cachedFilters.clear();
        if(d_events != null)
            d_events.changed(this);
    }

    private static class FilterAll<T> implements IObjectFilter<T>
    {
        public static final FilterAll INSTANCE = new FilterAll<Object>();

        public boolean shouldFilter(T obj)
        {
            return true;
        }
    }

    private static class CompositeFilter<T> implements IObjectFilter<T>
    {
        private final List<IObjectFilter<T>> d_filters;

        public CompositeFilter(IObjectFilter<T>... filters)
        {
            d_filters = new ArrayList<IObjectFilter<T>>(Arrays.asList(filters));
        }

        public boolean add(IObjectFilter<T> filter)
        {
            if(d_filters.indexOf(filter) < 0)
            {
                d_filters.add(filter);
                return true;
            }
            else
            {
                return false; //not changed
            }
        }

        public boolean remove(IObjectFilter<T> filter)
        {
            return d_filters.remove(filter);
        }

        public boolean shouldFilter(T obj)
        {
            // Filters when any member filter does, stopping at the first one that does.
            for(IObjectFilter<T> f: d_filters)
            {
                if(f.shouldFilter(obj))
                     return true;
            }
            return false;
        }
    }
}
