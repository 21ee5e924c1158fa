/*
 * Adds a batch of objects through the subclass's add and remembers only those whose add returned
 * true, so that undo removes exactly those and then forgets them. Domain updates are paused around
 * both passes.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

public abstract class APyroManAddTask<V extends IPyroObject>
	extends APyroManOpTask<V> {


	/**
	 * Filled by run and emptied by undo; objects whose add returned false are never listed.
	 */
	private final Collection<V> d_actuallyAdded;

	public APyroManAddTask(IPyroManager<V> manager, Collection<? extends V> objects) {
		super(manager, objects);
		
		d_actuallyAdded = new ArrayList<V>(objects.size());
	}

	protected abstract boolean add(V o);
	
	protected abstract boolean remove(V o);
	
	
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
		
		for (V o : d_actuallyAdded) {
			remove(o);
		}
		
		d_actuallyAdded.clear();
		
		resumeUpdates();
	}

	@Override
	public void run() {
		pauseUpdates();
		
		for (V o : getObjects()) {
			if (add(o)) {
				d_actuallyAdded.add(o);
			}
		}
		
		resumeUpdates();
	}

}
