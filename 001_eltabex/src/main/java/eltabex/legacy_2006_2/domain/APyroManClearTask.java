/*
 * Undoable task that empties a manager by taking a snapshot of its contents and passing it to the
 * subclass's removeAll hook. Undo hands the same snapshot to addAll.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;

import melvotra.util.Task;

public abstract class APyroManClearTask<K, V extends IPyroObject> implements
		Task {
	private final Collection<V> d_allCleared = new ArrayList<V>();
	private final IPyroManager<K, V> d_manager;

	protected abstract void addAll(Collection<V> collection);

	protected abstract void removeAll(Collection<V> collection);

	public APyroManClearTask(IPyroManager<K, V> pm) {
		d_manager = pm;
	}

	public boolean canUndo() {
		return true;
	}

	public int getEst() {
		return 0;
	}

	public void undo() {
		addAll(d_allCleared);
		d_allCleared.clear();
	}

	public void run() {
		// The snapshot is taken at run time, not at construction, so it holds whatever the manager
		// contains when the task runs.
		d_allCleared.addAll(d_manager.toCollection());
		removeAll(d_allCleared);
	}
}
