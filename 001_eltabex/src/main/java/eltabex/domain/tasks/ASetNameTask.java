/*
 * Undoable rename: run saves the current name from getName before applying the new one, and undo
 * restores the name saved by the latest run.
 */
package eltabex.domain.tasks;

import melvotra.util.Task;

public abstract class ASetNameTask implements Task {
	private final String d_newName;
	private String d_oldName;
	
	public ASetNameTask(String newName) {
		d_newName = newName;
	}

	protected abstract String getName();
	
	protected abstract void setName(String name);

	@Override
	public boolean canUndo() {
		return true;
	}

	public int getEst() {
		return 0;
	}

	@Override
	public void undo() {
		setName(d_oldName);
	}

	@Override
	public void run() {
		d_oldName = getName();
		setName(d_newName);
	}
}
