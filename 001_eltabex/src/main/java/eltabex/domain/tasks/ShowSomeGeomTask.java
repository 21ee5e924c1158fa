/*
 * Shows or hides a fixed set of geometry objects as one undoable step, storing each object's
 * earlier visibility during run and putting it back in undo. The set is copied when the task is
 * built, so later changes to the caller's collection do not affect it.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;

import melvotra.util.Task;

public class ShowSomeGeomTask implements Task {

	private final PyroMod d_mediator;
	private boolean[] d_oldVisible;
	private final boolean d_newVisible;
	private final List<? extends IGeomSrc> d_selectedObjs;
	
	public ShowSomeGeomTask( PyroMod mediator, Collection<? extends IGeomSrc> objs, boolean newVisible ) {
		d_mediator = mediator;
		d_newVisible = newVisible;
		d_selectedObjs = new ArrayList<IGeomSrc>( objs );
	} //constructor

	public boolean canUndo() { return true; }
	
	public void undo() {
		d_mediator.pauseUpdates();

		int index = 0;
		for( IGeomSrc i : d_selectedObjs ) {
			i.setVisible( d_oldVisible[index++] );
		} //for
		
		// Dropping the saved flags ties each undo to the run before it, so run must happen again
		// before another undo.
		d_oldVisible = null;
		d_mediator.resumeUpdates();
	} //undo
	
	public int getEst() {  return 0; }
	
	public void run() {
		d_mediator.pauseUpdates();
		d_oldVisible = new boolean[d_selectedObjs.size()];

		int index = 0;
		for( IGeomSrc i : d_selectedObjs ) {
			d_oldVisible[index++] = i.isVisible();
			i.setVisible( d_newVisible );
		} //for
		
		d_mediator.resumeUpdates();
	} //run
	
} //class ShowSomeGeomTask
