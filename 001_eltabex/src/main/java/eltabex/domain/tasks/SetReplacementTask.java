package eltabex.domain.tasks;

import java.util.Set;

import eltabex.domain.IPyroObject;

import melvotra.util.AUndoableTask;

/**
 * Replaces an object in a set with another object.
 */
public class SetReplacementTask<T> extends AUndoableTask {

	/**
	 * Replaces one set member with another, or only removes it when the replacement is null.
	 */
	private boolean d_added = false;
	private final IPyroObject d_obj;
	private final Set<T> d_objs;
	private final Object d_old;
	private final Object d_repl;

	/**
	 * @param objs - set containing old and new objects
	 * @param old - object to remove from set
	 * @param repl - object to replace old in set - can be null
	 */
	public SetReplacementTask( IPyroObject obj, 
							   Set<T> objs, Object old, 
							   Object repl ) {
		d_obj = obj;
		d_objs = objs;
		d_old = old;
		d_repl = repl;
	} //constructor

	@Override
	public void undo() {
		// Removes the replacement only if run actually added it, so an object already in the set
		// beforehand stays.
		if( d_added )  d_objs.remove( d_repl );
		d_objs.add( (T) d_old );
		
		d_obj.changedEvt();
	}

	@Override
	public void run() {
		d_added = false;
		d_objs.remove( d_old );
		if( d_repl != null )  d_added = d_objs.add( (T) d_repl );
		
		d_obj.changedEvt();
	} //run
	
} //SetReplacementTask
