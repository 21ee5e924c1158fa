/*
 * Sets the enabled flag on a fixed list of objects as one undoable task, recording each object's
 * earlier flag during run so that undo can put it back. The list is copied when the task is built,
 * and the mediator's updates are paused around each pass over it.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import melvotra.util.Task;

public class SetEnabledSomeObjsTask implements Task {

	private final PyroMod d_mediator;
	private boolean[] d_oldEnabled;
	private final boolean d_newEnabled;
	private final List<? extends IPyroObject> d_selectedObjs;
	
	public SetEnabledSomeObjsTask( PyroMod mediator, Collection<? extends IPyroObject> objs, boolean newEnabled ) {
		d_mediator = mediator;
		d_newEnabled = newEnabled;
		d_selectedObjs = new ArrayList<IPyroObject>( objs );
	} //constructor

	public boolean canUndo() { return true; }
	
	public void undo() {
		d_mediator.pauseUpdates();

		int index = 0;
		for( IPyroObject i : d_selectedObjs ) {
			i.setEnabled( d_oldEnabled[index++] );
		} //for
		
		d_oldEnabled = null;
		d_mediator.resumeUpdates();
	} //undo
	
	public int getEst() {  return 0; }
	
	public void run() {
		d_mediator.pauseUpdates();
		// A fresh array is sized to the copied list on each run; undo walks the same list in the
		// same order, so slot i always matches object i, and undo needs a prior run to have filled
		// it.
		d_oldEnabled = new boolean[d_selectedObjs.size()];

		int index = 0;
		for( IPyroObject i : d_selectedObjs ) {
			d_oldEnabled[index++] = i.isEnabled();
			i.setEnabled( d_newEnabled );
		} //for
		
		d_mediator.resumeUpdates();
	} //run
	
} //class SetEnabledSomeObjsTask
