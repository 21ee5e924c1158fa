/*
 * Presents the objects of type T under one FDSComposite root as an IPyroManager: either the root's
 * direct children or, with deep set, all of its descendants. Reads walk a fresh
 * FDSObjectTypeIterator on every call, so they reflect the tree as it is now. Add and uniqueness
 * tasks are delegated to the root, and removal tasks go to each object's own parent.
 */
package eltabex.legacy_2006_2.domain;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public class FDSObjectManager<T extends FDSObject> implements IPyroManager<T,T> {
	private final FDSComposite d_root;
	private boolean d_deep;
	private final Class<T> d_type;

	public FDSObjectManager( FDSComposite root, boolean deep, Class<T> type ){
		d_root = root;
		d_deep = deep;
		d_type = type;
	}

	public Collection<? extends T> toCollection(){
		return new PyroCollection<T>( this );
	}

	public boolean contains( T o ){
		return contains( d_root, o, d_deep );
	}

	/**
	 * Checks the root's direct children first; then, when deep, recurses depth first into each
	 * composite child and stops at the first match.
	 */
	private static boolean contains( FDSComposite root, FDSObject o, boolean deep ){
		if( root.contains( o ) )
			return true;

		else if( deep ){
			for( FDSObject child : root.toCollection() ){
				if( child instanceof FDSComposite 
				  && contains( (FDSComposite) child, o, deep ) ) 
					return true;
			}
		}
		return false;
	}

	public boolean containsAll( Collection<? extends T> c ){
		return APyroDomainManager.containsAll( this, c );
	}

	public T get( T o ){
		// Lookup is not supported; always returns null
		return null;
	}

	/**
	 * Counting walks the whole tree through the filtered iterator, so each call costs O(n) and
	 * sees the tree as it is now.
	 */
	public int size(){
		int size = 0;
		Iterator<T> itr = iterator();
		while( itr.hasNext() ){
			size++;
			itr.next();
		}
		return size;
	}

	public boolean isEmpty(){
		return ! iterator().hasNext();
	}

	@SuppressWarnings( "unchecked" )
	public T[] toArray(){
		// Sizes the array by one full walk, then fills it in a second walk.
		return toArray( (T[]) Array.newInstance( d_type, size() ) ); 
	}

	/**
	 * Fills from index 0 and returns the same array. It must have room for every element, because
	 * it is never replaced by a larger one; slots after the last element are left as they were.
	 */
	public T[] toArray( T[] initIn ){
		int i = 0;
		for( T o : this ){
			initIn[i++] = o;
		}
		return initIn;
	}

	public Iterator<T> iterator(){
		return new FDSObjectTypeIterator<T>( d_root, d_deep, d_type );
	}

	public boolean canMakeUnique( T v ){
		return d_root.canMakeUnique( v );
	}

	public String describeObject( T key ){
		return d_root.describeObject( key );
	}

	public Task taskAdd( T v ){
		return d_root.taskAdd( v );
	}

	public Task taskAddAll( Collection<? extends T> vc ){
		return d_root.taskAddAll( vc );
	}

	public Task taskMakeUnique( T v ){
		return d_root.taskMakeUnique( v );
	}

	public Task taskRemove( T key, T override ){
		// Wraps the single key and override in lists so that both cases share taskRemoveAll.
		return taskRemoveAll( new VectorFromArray<T>( key ),
			new VectorFromArray<T>( override ) );
	}

	public Task taskRemoveAll( final List<T> pyroObjects,
									final List<T> replacements ){

		// Replacements can be null
		return new CompositeTask<PyroMod>( d_root.getDomains() ){
			protected void queueBeginRuntimeTasks(){
				if( replacements == null ){
					for( FDSObject o : pyroObjects ){
						FDSComposite comp = o.getParent();
						if( comp != null )
							addTask( comp.taskRemove( o, null ) );
					}
				}else{
					assert replacements.size() == pyroObjects.size();

					// Replacements pair with objects by position; if that list is shorter and
					// assertions are off, it.next throws NoSuchElementException.
					Iterator<T> it = replacements.iterator();
					for( FDSObject o : pyroObjects ){

						FDSObject replace = it.next();
						FDSComposite comp = o.getParent();

						if( comp != null )
							addTask( comp.taskRemove( o, replace ) );
					}
				}
			}
		};
	}

	public void addDomain( PyroMod domain ){
		d_root.addDomain( domain );
	}

	public void removeDomain( PyroMod domain ){
		d_root.removeDomain( domain );
	}

	public Set<PyroMod> getDomains(){
		return d_root.getDomains();
	}

	/**
	 * Keys and values share one type, so both class getters return it.
	 */
	public Class<T> getVClass(){
		return d_type;
	}

	public Class<T> getKClass(){
		return d_type;
	}
}
