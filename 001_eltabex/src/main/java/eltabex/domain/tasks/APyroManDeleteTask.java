/*
 * Removes a batch of objects through the subclass's remove and records those whose removal
 * returned true. undo re-adds only those and then clears the record, with domain updates paused
 * around each pass.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

public abstract class APyroManDeleteTask<V extends IPyroObject>
	extends APyroManOpTask<V> {

	private final Collection<V> d_actuallyRemoved;
	
	public APyroManDeleteTask(IPyroManager<V> manager, Collection<? extends V> objects) {
		super(manager, objects);
		
		d_actuallyRemoved = new ArrayList<V>(objects.size());
	}

	
	/**
	 * @return the objects that were actually removed by the last run
	 */
	protected Collection<V> getActuallyRemoved() {
		// Returns the field itself rather than a copy, so it reflects later runs and is emptied by
		// undo.
		return d_actuallyRemoved;
	}

	protected abstract boolean add(V object);
	
	protected abstract boolean remove(V object);
	
	
	@Override
	public boolean canUndo() {
		return true;
	}

	public int getEst() {
		return 0;
	}

	@Override
	public void undo() {
		pauseUpdates();
		
		for (V o : d_actuallyRemoved) {
			add(o);
		}
		
		d_actuallyRemoved.clear();
		
		resumeUpdates();
	}

	@Override
	public void run() {
		pauseUpdates();
		
		for (V o : getObjects()) {
			if (remove(o)) {
				d_actuallyRemoved.add(o);
			}
		}
		
		resumeUpdates();
	}

}
