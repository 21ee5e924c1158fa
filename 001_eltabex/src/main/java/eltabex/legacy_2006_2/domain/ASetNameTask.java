package eltabex.legacy_2006_2.domain;

import melvotra.util.Task;

/**
 * Sets the name of an object to the name given in the constructor. Undoing
 * returns the name to the name previous to the running of the task.
 */
public abstract class ASetNameTask implements Task {
	private final String d_newName;
	private String d_oldName;

	protected abstract String getName();

	protected abstract void setName(String name);

	public ASetNameTask(String newName) {
		d_newName = newName;
	}

	public boolean canUndo() {
		return true;
	}

	public int getEst() {
		return 0;
	}

	public void undo() {
		setName(d_oldName);
	}

	/**
	 * The old name is read at run time, so undo restores the name that was current when the task
	 * ran.
	 */
	public void run() {
		d_oldName = getName();
		setName(d_newName);
	}
}
