/*
 * Base for tasks that apply one operation to a fixed batch of objects in a manager. It holds the
 * batch and the manager and brackets work with a pause and resume of the manager's domain updates,
 * which are skipped when the manager has no domain.
 */
package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

import melvotra.util.Task;

public abstract class APyroManOpTask<V extends IPyroObject> implements Task {

	private final Collection<? extends V> d_objs;
	private final IPyroManager<V> d_manager;

	public APyroManOpTask(IPyroManager<V> manager, V obj) {
		this(manager, Arrays.asList(obj));
	}
	
	public APyroManOpTask(IPyroManager<V> manager, Collection<? extends V> objs) {
		// Copies the input so that later changes to the caller's collection do not alter the
		// batch.
		d_objs = new Vector<V>(objs);
		d_manager = manager;
	}

	public Collection<? extends V> getObjects() {
		return d_objs;
	}

	public IPyroManager<V> getManager() {
		return d_manager;
	}

	protected void pauseUpdates() {
		if (d_manager.getDomain() != null) {
			d_manager.getDomain().pauseUpdates();
		}
	}

	protected void resumeUpdates() {
		if (d_manager.getDomain() != null) {
			d_manager.getDomain().resumeUpdates();
		}
	}

}
