/*
 * Creates a named, empty group under a given parent, applying the name and the addition at once by
 * running their tasks directly. It then makes the new group the sole selection; it cannot be
 * undone.
 */
package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;

import melvotra.util.Task;

public class AddGroupTask implements Task {
	private final PyroMod d_mediator;
	private final FDSComposite d_parent;
	private final String d_description;
	
	public AddGroupTask(PyroMod mediator, FDSComposite parent, String description) {
		d_mediator = mediator;
		d_parent = parent;
		d_description = description;
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public void undo() {
		// Not undoable
	}

	public int getEst() {
		return 0;
	}

	@Override
	public void run() {
		// Updates stay paused until the group is both added and selected.
		d_mediator.pauseUpdates();
		
		FDSComposite comp = new FDSComposite();
		comp.taskSetName(d_description).run();
		d_parent.taskAdd(comp).run();
		
		d_mediator.getSelectionModel().clearSelection();
		d_mediator.getSelectionModel().select(comp);
		
		d_mediator.resumeUpdates();
	}
}
