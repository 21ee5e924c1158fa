/*
 * Base for tasks that act on a fixed batch of objects in one manager, holding both for subclasses.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Vector;

import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public abstract class APyroManOpTask<K, V extends IPyroObject> implements Task {
	private final Collection<? extends V> d_objs;
	private final IPyroManager<K, V> d_manager;

	public APyroManOpTask(IPyroManager<K, V> pm, V obj) {
		this(pm, new VectorFromArray<V>(obj));
	}

	public APyroManOpTask(IPyroManager<K, V> pm, Collection<? extends V> obj) {
		// The batch is copied into a new Vector, so later changes to the caller's collection do
		// not alter what the task acts on.
		d_objs = new Vector<V>(obj);
		d_manager = pm;
	}

	public Collection<? extends V> getObjects() {
		return d_objs;
	}

	public IPyroManager<K, V> getManager() {
		return d_manager;
	}
}
