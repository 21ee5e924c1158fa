package eltabex.mv.displays;

import java.util.HashMap;
import java.util.Map;

import melvotra.util.IObjectFilter;
import melvotra.util.theObservable;

/** The display filter determines which objects are displayed. 
 * A filter is registered on a type. {@code filter(Object obj)} determines whether 
 * {@code obj} is filtered, by checking whether {@code obj}'s type matches any type  the 
 * filter is registered on, or an ancestor of {@code obj}'s type, or an 
 * implemented interface of {@code obj}'s type. 
 */
public class DisplayFilter extends theObservable {
	/** Class registered when a filter type is filtered */
	public static final IObjectFilter FILTER_ALL = FilterAll.INSTANCE;
	
	/**
	 * Its shouldFilter always returns true. isFilteringAllOf tests for this single instance by
	 * identity.
	 */
	private static class FilterAll<T> implements IObjectFilter<T> {
		public static final FilterAll INSTANCE = new FilterAll();
		
		public boolean shouldFilter(T obj) { return true; }
	}
	
	private final Map<Class, IObjectFilter> d_filters;
	
	public DisplayFilter() {
		d_filters = new HashMap<Class, IObjectFilter>();
	}
	
	protected void changed(Class changedType) {
		this.setChanged();
		tryFireNotification(changedType);
	}
	
	public <T> void registerFilter(Class<T> type, IObjectFilter<? extends T> filter) {
		assert filter != null : "Filter must not be null. To remove a filter, use the method, removeFilter.";
		// put returns the previous filter. When it equals the new one, observers are not notified.
		if(filter.equals(d_filters.put(type, filter)))
			return;
		changed(type);
	}
	
	/**
	 * The filter check goes through the generic registerFilter, so FILTER_ALL is stored the same
	 * way as any other filter.
	 */
	public <T> void filterAllOfType(Class<T> type) { registerFilter(type, FILTER_ALL); }
	
	public void removeFilter(Class type) {
		// Observers are told only when a filter was actually removed.
		if(d_filters.remove(type) != null)
			changed(type);
	}
	
	/**
	 * This walks the superclass chain and every interface recursively, looking only for
	 * FILTER_ALL. Other filters on the same types do not count.
	 */
	public boolean isFilteringAllOf(Class type) {
		if(d_filters.get(type) == FILTER_ALL)
			return true;
		Class parent = type.getSuperclass();
		if(parent != null && isFilteringAllOf(parent))
			return true;
		for(Class i: type.getInterfaces())
			if(isFilteringAllOf(i))
				return true;
		return false;
	}
	
	/**
	 * This method returns whether the object is filtered. An object is 
	 * filtered if the registered filter on its class, a superclass, or 
	 * an implemented interface returns true from shouldFilter(). 
	 */
	public boolean filter(Object obj) {
		// obj must not be null. One match anywhere in its class, superclass or interface tree
		// means it is filtered.
		return filter(obj, obj.getClass());
	}
	
	/**
	 * This is a depth-first search: the class's own filter first, then the superclass chain, then
	 * interfaces. Shared interfaces may be visited more than once.
	 */
	private boolean filter(Object obj, Class type) {
		IObjectFilter objFilter = d_filters.get(type);
		if(objFilter != null && objFilter.shouldFilter(obj)) {
			return true;
		}
		Class parent = type.getSuperclass();
		if(parent != null && filter(obj, parent)) {
			return true;
		}
		for(Class i: type.getInterfaces())
			if(filter(obj, i)) {
				return true;
			}
		return false;
	}
}
