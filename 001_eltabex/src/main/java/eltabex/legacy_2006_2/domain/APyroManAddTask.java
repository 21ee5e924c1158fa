/*
 * Undoable task that adds a batch of objects to a manager through the subclass's add hook, with
 * manager updates paused around both run and undo.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

public abstract class APyroManAddTask<K, V extends IPyroObject> extends
		APyroManOpTask<K, V> {
	private final Collection<V> d_actuallyAdded;

	protected abstract boolean add(V obj);

	protected abstract boolean remove(V obj);

	public APyroManAddTask(IPyroManager<K, V> pm, Collection<? extends V> obj) {
		super(pm, obj);

		d_actuallyAdded = new ArrayList<V>(obj.size());
	}

	public boolean canUndo() {
		return true;
	}

	public int getEst() {
		return 0;
	}

	public void undo() {
		IPyroManager<K, V> pm = getManager();
		ADomainObject.pauseUpdates(pm);
		for (V o : d_actuallyAdded) {
			remove(o);
		}
		// The record is cleared, so a second undo does nothing until run is called again.
		d_actuallyAdded.clear();
		ADomainObject.resumeUpdates(pm);
	}

	public void run() {
		IPyroManager<K, V> pm = getManager();
		ADomainObject.pauseUpdates(pm);
		for (V o : getObjects()) {
			// Only objects the hook accepted are recorded, so undo removes just what this run
			// added.
			if (add(o)) {
				d_actuallyAdded.add(o);
			}
		}
		ADomainObject.resumeUpdates(pm);
	}

}
