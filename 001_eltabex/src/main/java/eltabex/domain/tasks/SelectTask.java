package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;

import eltabex.PyroMod;

import melvotra.util.CompositeTask;

/**
 * Runs its child tasks, then sets the selection of every domain to the stored objects, all in one
 * paused update.
 */
public class SelectTask extends CompositeTask<PyroMod> {
	
	private Collection<?> d_objs = null;

	public SelectTask( PyroMod m ) {
		super( m );
	} //constructor

	public SelectTask( PyroMod m, Object o ) {
		this( m, Arrays.asList(o) );
	} //constructor

	public SelectTask( PyroMod m, Collection<?> objs ) {
		super( m );
		// Copied so later edits to the caller's collection don't change what gets selected.
		d_objs = new Vector<Object>(objs);
	} //constructor
	
	/**
	 * to clear, pass in an empty collection
	 * to keep current, pass in null
	 * @param objs
	 */
	public void setObjectsToSelect(Collection<?> objs) {
		d_objs = objs;
	} //setObjectsToSelect 
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void run() {
		pauseUpdates();
		
		super.run();
		// Null leaves the current selection as it is; an empty collection clears it.
		if( d_objs != null ) {
			for( PyroMod m : (Set<PyroMod>) (Set) getDomains() ) {
				m.getSelectionModel().setSelection( d_objs );
			} //for
		} //if
		
		resumeUpdates();
	} //run 
	
} //SelectTask
