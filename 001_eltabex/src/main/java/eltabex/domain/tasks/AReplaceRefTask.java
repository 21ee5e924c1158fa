/*
 * Undoable swap of one reference: run passes the replacement to the subclass's set, and undo
 * passes the original back.
 */
package eltabex.domain.tasks;

import melvotra.util.AUndoableTask;

public abstract class AReplaceRefTask<T> extends AUndoableTask {
	private final T d_old;
	private final T d_repl;
	
	public AReplaceRefTask(Object old, Object repl) {
		d_old = (T)old;
		d_repl = (T)repl;
	}
	
	protected abstract void set(T obj);
	
	@Override
	public void undo() {
		set(d_old);
	}

	@Override
	public void run() {
		set(d_repl);
	}

}
