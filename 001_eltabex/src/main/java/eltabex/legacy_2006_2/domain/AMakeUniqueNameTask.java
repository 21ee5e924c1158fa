package eltabex.legacy_2006_2.domain;

import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;
import melvotra.util.Task;

/**
 * A <code>Task</code> that revises an object to have a unique name within
 * its <code>DomainManager</code>. 
 * 
 * @param <V> the type of object to contain.
 */
public abstract class AMakeUniqueNameTask<V> extends CompositeTask<PyroMod> {
	
private Task d_uniqueTask;
private final V d_object;

protected abstract Task taskMakeUnique(V object);

public AMakeUniqueNameTask(Set<PyroMod> domains, V object) {
	super(domains);
	d_object = object;
}

protected void queueBeginRuntimeTasks() {
	// The unique-name task is built at runtime rather than in the constructor, so it sees the
	// names present when the composite runs.
	Task t = taskMakeUnique(d_object);
	addTask(t);
}

}
