/*
 * Walks the children of an FDSComposite, an array or a Collection, always holding the next result
 * in d_next so that hasNext is only a null check. Each advance goes through the current
 * ObjectFilter, whose prefetchNext pulls raw candidates from the private prefetchNext until one is
 * accepted. With deep set, a composite child is replaced by its descendants, which come from a
 * nested iterator kept in d_recurseNext. The filter sees only what this top-level iterator
 * returns, because nested iterators use the default filter. Since null means exhausted, a null
 * element ends the walk.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;

import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public class FDSObjectIterator implements Iterator<FDSObject> {
	/**
	 * Set only in composite mode, where getCurr reads from it by index; collection mode leaves it
	 * null and uses d_itr and d_curr instead.
	 */
	private FDSComposite d_comp;
	private Iterator<? extends FDSObject> d_itr;
	private Object d_curr;
	private int d_currIndex;
	/**
	 * Element count taken once at construction; getCurr returns null once d_currIndex reaches it,
	 * so later size changes are not seen.
	 */
	private int d_length;

	private FDSObject d_next;
	private boolean d_deep;

	private FDSObjectIterator d_recurseNext;

	/**
	 * Initialised before any constructor body runs, so a constructor given no filter can prefetch
	 * with this one.
	 */
	private ObjectFilter d_filter = new DefaultObjectFilter(this);

	public FDSObjectIterator( FDSComposite comp, boolean deep ){
		this( comp, deep, null );
	}

	public FDSObjectIterator( FDSComposite comp, boolean deep, ObjectFilter filter ){
		d_comp = comp;
		d_currIndex = 0;
		d_length = d_comp.size();
		d_deep = deep;

		if( filter != null )
			d_filter = filter;
		// Prefetching here makes hasNext correct before the first call to next.
		d_next = d_filter.prefetchNext(); // calls prefetchNext otherwise
	}

	public FDSObjectIterator( FDSObject[] comp, boolean deep ){
		this( comp, deep, null );
	}

	public FDSObjectIterator( FDSObject[] comp, boolean deep, ObjectFilter filter ){
		this( new VectorFromArray<FDSObject>( comp ), deep, filter );
	}

	public FDSObjectIterator( Collection<? extends FDSObject> comp, boolean deep ){
		this( comp, deep, null );
	}

	public FDSObjectIterator( Collection<? extends FDSObject> comp, boolean deep, ObjectFilter filter ){
		d_itr = comp.iterator();
		d_currIndex = 0;
		d_length = comp.size();
		d_deep = deep;

		if( filter != null )
			d_filter = filter;

		d_next = d_filter.prefetchNext(); // calls prefetchNext otherwise
	}

	/**
	 * 
	 * @param filter
	 * cannot be null - to remove the filter a custom identifying object must
	 * be used
	 */
	public void setFilter( ObjectFilter filter ){
		d_filter = filter;
		if( d_next != null ){
			Object o = filter.filterObject( d_next );
			// A new filter that rejects or replaces the object already fetched forces a fresh
			// fetch with that filter; an accepted object is kept as it is.
			if( o != d_next ){
				d_next = d_filter.prefetchNext(); // calls prefetchNext otherwise
			}
		}
	}

	public ObjectFilter getFilter(){
		return d_filter;
	}

	public boolean hasNext(){
		return d_next != null;
	}

	/**
	 * Advances to the next object using the passed-in filter
	 * 
	 * @param filter
	 * @return Next filtered object
	 */
	public Object next( ObjectFilter filter ){
		// Returns the object fetched earlier, then fetches the following one with the given
		// filter; the stored filter stays unchanged.
		FDSObject next = d_next;

		d_next = filter.prefetchNext(); // calls prefetchNext otherwise
		return next;
	}

	/**
	 * Advances to the next object using the currently active filter
	 */
	public FDSObject next(){
		FDSObject next = d_next;

		d_next = d_filter.prefetchNext(); // calls prefetchNext otherwise
		return next;
	}

	/**
	 * Yields the next raw candidate without filtering, or null at the end. updateRecursion settles
	 * the nested state first; then either the nested iterator supplies the object, or the element
	 * at the current index is read and the index advanced.
	 */
	private FDSObject prefetchNext(){
		updateRecursion();

		if( d_recurseNext != null ){
			return d_recurseNext.next();
		}

		else{
			FDSObject next = getCurr();

			++d_currIndex;
			return next;
		}
	}

	/**
	 * Drops an exhausted nested iterator and steps past its composite. If no nested iterator is
	 * active, it loads the next element in collection mode and opens a nested iterator when that
	 * element is a composite and deep is set. The recursive call handles empty composites: with
	 * children [c, x] and c empty, c opens an iterator with no next, the call drops it and moves
	 * to index 1, and x is returned.
	 */
	private void updateRecursion(){
		if( d_recurseNext != null && ! d_recurseNext.hasNext() ){
			d_recurseNext = null;

			++d_currIndex;
		}

		if( d_recurseNext == null ){
			if( d_itr != null && d_itr.hasNext() ){
				d_curr = d_itr.next();
			}
			FDSObject next = getCurr();

			if( next instanceof FDSComposite && d_deep ){
				FDSComposite comp = (FDSComposite) next;
				d_recurseNext = new FDSObjectIterator( comp, true );
				updateRecursion();
			}
		}
	}

	/**
	 * In collection mode d_curr must already hold the element for this index, which
	 * updateRecursion loads.
	 */
	private FDSObject getCurr(){
		if( d_currIndex >= d_length ){
			return null;
		}
		else if( d_comp != null ){
			return d_comp.get( d_currIndex );
		}else {
			return (FDSObject) d_curr;
		}
	}

	/**
	 * prefetchNext returns the next accepted object or null at the end; filterObject returns the
	 * object to hand out, or OBJECT_FILTERED to skip it.
	 */
	public static interface ObjectFilter {
		public FDSObject prefetchNext();

		public Object filterObject( FDSObject object );
	}

	public static abstract class AbstractObjectFilter implements ObjectFilter {
		private final FDSObjectIterator d_it;

		public AbstractObjectFilter( FDSObjectIterator iterator ){
			d_it = iterator;
		}

		protected FDSObjectIterator getBaseIterator(){
			return d_it;
		}

		/**
		 * Pulls raw candidates straight from the base iterator, bypassing the installed filter,
		 * and repeats while filterObject answers OBJECT_FILTERED. Any other result is cast to
		 * FDSObject, so filterObject must return an FDSObject or the sentinel.
		 */
		public FDSObject prefetchNext(){
			Object o;

			do {
				// forces the filter not to be run
				d_it.d_next = d_it.prefetchNext();

				if( d_it.d_next != null )
					o = filterObject( d_it.d_next );
				else
					return null;
			}
			while( o == FDSObjectIterator.OBJECT_FILTERED );

			return (FDSObject) o;
		}
	}

	private static class FilteredStub {}

	public static class DefaultObjectFilter extends AbstractObjectFilter {
		public DefaultObjectFilter( FDSObjectIterator iterator ){
			super( iterator );
		}

		/**
		 * Skips the filterObject loop entirely, so every candidate is accepted.
		 */
		public FDSObject prefetchNext(){
			return getBaseIterator().prefetchNext();
		}

		public Object filterObject( FDSObject object ){
			return object;
		}
	}
	/**
	 * Compared by identity. Its private type is not an FDSObject, so no element can be identical
	 * to it.
	 */
	public static final FilteredStub OBJECT_FILTERED = new FilteredStub();

	public void remove(){
		throw new UnsupportedOperationException( FDSObjectIterator.class.getSimpleName() + 
			" does not currently support the remove operation." );
	}
}
