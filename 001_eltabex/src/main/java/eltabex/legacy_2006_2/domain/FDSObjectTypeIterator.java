/*
 * Narrows an FDSObjectIterator to the elements of one class by installing a type filter after
 * construction and casting each result. The base iterator has already prefetched with its default
 * filter, so setFilter rechecks that object and fetches again if the new filter rejects it.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;

public class FDSObjectTypeIterator<T extends FDSObject> implements Iterator<T> {
	private final FDSObjectIterator d_it;

	public FDSObjectTypeIterator( FDSComposite comp, boolean deep, Class<T> c ){
		d_it = new FDSObjectIterator( comp, deep );
		initFilter( c );
	}

	public FDSObjectTypeIterator( FDSObject[] comp, boolean deep, Class<T> c ){
		d_it = new FDSObjectIterator( comp, deep );
		initFilter( c );
	}

	public FDSObjectTypeIterator( Collection<? extends FDSObject> comp, boolean deep, Class<T> c ){
		d_it = new FDSObjectIterator( comp, deep );
		initFilter( c );
	}

	/**
	 * Asking for FDSObject itself installs a filter that accepts everything without an instance
	 * test per object; any other class gets a filter that rejects non-instances.
	 */
	private void initFilter( Class<T> c ){
		if( c.equals( FDSObject.class ) )
			d_it.setFilter( new FDSObjectTypeFilter<T>( d_it, c ) );
		else
			d_it.setFilter( new TypeFilter<T>( d_it, c ) );

	}

	public boolean hasNext(){
		return d_it.hasNext();
	}

	public T next(){

		// Both installed filters extend TypeFilter, so this cast holds, and d_type supplies the
		// class for the checked cast.
		TypeFilter<T> filter = (TypeFilter<T>) d_it.getFilter();
		return filter.d_type.cast( d_it.next() );
	}

	public void remove(){
		throw new UnsupportedOperationException();
	}

	private static class FDSObjectTypeFilter<TT extends FDSObject> extends TypeFilter<TT> {
		private final FDSObjectIterator.DefaultObjectFilter d_defObjFilter;

		public FDSObjectTypeFilter( FDSObjectIterator iterator, Class<TT> type ){
			super( iterator, type );
			d_defObjFilter = new FDSObjectIterator.DefaultObjectFilter( iterator );
		}

		public FDSObject prefetchNext(){
			return d_defObjFilter.prefetchNext();
		}

		public Object filterObject( FDSObject object ){
			return d_defObjFilter.filterObject( object );
		}
	};

	private static class TypeFilter<TT extends FDSObject>
	  extends FDSObjectIterator.AbstractObjectFilter {
		private Class<TT> d_type;

		public TypeFilter( FDSObjectIterator iterator, Class<TT> type ){
			super( iterator );
			d_type = type;
		}

		/**
		 * Example: with children A, B and C where only B is an instance, A and C come back as
		 * OBJECT_FILTERED and are skipped, so the iterator yields just B.
		 */
		public Object filterObject( FDSObject object ){
			if( d_type.isInstance( object ) ){
				return object;
			}else{
				return FDSObjectIterator.OBJECT_FILTERED;
			}
		}

	};
}
