/*
 * Undoable task that inserts a batch of objects into a manager at consecutive positions from a
 * start index, and records which inserts succeeded so that undo removes only those.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

public abstract class APyroManAddAtIndexTask<K, V extends IPyroObject> extends
		APyroManOpTask<K, V> {
	private final Collection<V> d_actuallyAdded;
	private final int d_index;

	protected abstract void removeAll(Collection<? extends V> collection);

	protected abstract boolean add(V obj, int index);

	public APyroManAddAtIndexTask(IPyroManager<K, V> pm,
			Collection<? extends V> toAdd, int index) {
		super(pm, toAdd);
		// The start index may equal size, which appends at the end.
		assert index <= pm.size() && index >= 0;
		d_actuallyAdded = new ArrayList<V>(toAdd.size());
		d_index = index;
	}

	public boolean canUndo() {
		return true;
	}

	public int getEst() {
		return 0;
	}

	public void undo() {
		removeAll(d_actuallyAdded);
		d_actuallyAdded.clear();
	}

	public void run() {
		IPyroManager<K, V> pm = getManager();
		ADomainObject.pauseUpdates(pm);
		int index = d_index;
		for (V obj : getObjects()) {
			if (add(obj, index)) {
				d_actuallyAdded.add(obj);
				// The index advances only after a successful insert, so a refused object leaves no
				// gap: if A, B, C are added at 2 and B is refused, A lands at 2 and C at 3.
				++index;
			}
		}
		ADomainObject.resumeUpdates(pm);
	}
}
