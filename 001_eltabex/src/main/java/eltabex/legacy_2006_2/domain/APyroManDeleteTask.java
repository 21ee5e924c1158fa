/*
 * Undoable task that removes a batch of objects from a manager through the subclass's remove hook,
 * pausing manager updates during both run and undo.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

public abstract class APyroManDeleteTask<K, V extends IPyroObject> extends
		APyroManOpTask<K, V> {
	private final Collection<V> d_actuallyRemoved;

	protected abstract boolean add(V o);

	protected abstract boolean remove(V o);

	public APyroManDeleteTask(IPyroManager<K, V> pm, Collection<? extends V> obj) {
		super(pm, obj);
		d_actuallyRemoved = new ArrayList<V>(obj.size());
	}

	/**
	 * Gives subclasses the live list of objects removed by the last run. Undo empties it.
	 */
	protected Collection<V> getActuallyRemoved() {
		return d_actuallyRemoved;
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
		for (V obj : d_actuallyRemoved) {
			add(obj);
		}
		d_actuallyRemoved.clear();
		ADomainObject.resumeUpdates(pm);
	}

	public void run() {
		IPyroManager<K, V> pm = getManager();
		ADomainObject.pauseUpdates(pm);
		for (V o : getObjects()) {
			// Objects the hook reports as not removed are skipped, so undo re-adds only objects
			// that were actually taken out.
			if (remove(o)) {
				d_actuallyRemoved.add(o);
			}
		}
		ADomainObject.resumeUpdates(pm);
	}

}
