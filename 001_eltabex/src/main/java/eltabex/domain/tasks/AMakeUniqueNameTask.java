/*
 * Composite task that, when its runtime tasks are queued, adds the one task a subclass builds from
 * the stored object through taskMakeUnique.
 */
package eltabex.domain.tasks;

import eltabex.PyroMod;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

public abstract class AMakeUniqueNameTask<V> extends CompositeTask<PyroMod> { 
	private final V d_object;
	private Task d_uniqueTask;

	public AMakeUniqueNameTask(PyroMod domain, V obj) {
		super(domain);
		
		d_object = obj;
	}
	
	protected void queueBeginRuntimeTasks() {
		addTask(taskMakeUnique(d_object));
	}

	protected abstract Task taskMakeUnique(V d_object);

	protected V getObject() {
		return d_object;
	}

}
