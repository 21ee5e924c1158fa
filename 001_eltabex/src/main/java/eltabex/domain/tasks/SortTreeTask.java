package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;

import melvotra.util.Task;

/**
 * Sorts the members of the first selected obstruction, which must be an FDSComposite.
 */
public class SortTreeTask implements Task {

	private final PyroMod d_mediator;
	
	public SortTreeTask( PyroMod mediator ) {
		d_mediator = mediator;
	} //constructor

	public boolean canUndo() { return true; }
	
	/**
	 * Undo does nothing, so the sorted order remains after undo.
	 */
	public void undo() {
		//TODO: preserve old order for undo
	} //undo
	
	public int getEst() {  return 0; }
	
	public void run() {
		FDSComposite i=
			(FDSComposite)(d_mediator.getSelectionModel().getSelObst().iterator().next());
		i.sortMembers();
		
		//TODO: preserve old order for undo
	} //run
	
} //class SortTreeTask
