/*
 * Makes every geometry object the mediator reports visible as one undoable step, saving each
 * object's earlier visibility so that undo can restore it.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;

import melvotra.util.Task;

public class ShowAllGeomTask implements Task {

	private final PyroMod d_mediator;
	private boolean[] d_oldVisible;
	private List<IGeomSrc> d_allObjs;
	
	public ShowAllGeomTask( PyroMod mediator ) {
		d_mediator = mediator;
	} //constructor

	public boolean canUndo() { return true; }
	
	public void undo() {
		d_mediator.pauseUpdates();

		int index = 0;
		for( IGeomSrc i : d_allObjs ) {
			i.setVisible( d_oldVisible[index++] );
		} //for
		
		d_oldVisible = null;
		d_allObjs = null;
		d_mediator.resumeUpdates();
	} //undo
	
	public int getEst() {  return 0; }
	
	public void run() {
		// The object list is taken when the task runs rather than when it is built, so it covers
		// whatever geometry exists at that moment, and undo restores exactly that list.
		d_allObjs = new ArrayList<IGeomSrc>( d_mediator.getAllGeom(true) );
		d_oldVisible = new boolean[d_allObjs.size()];
		
		d_mediator.pauseUpdates();
		int index = 0;
		for( IGeomSrc i : d_allObjs ) {
			d_oldVisible[index] = i.isVisible();
			i.setVisible( true );
			++index;
		} //for
		d_mediator.resumeUpdates();
	} //run
	
} //class ShowAllGeomTask
