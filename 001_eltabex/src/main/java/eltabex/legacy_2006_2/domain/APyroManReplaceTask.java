/*
 * Composite task that replaces objects in a manager. It queues a delete task for the originals
 * ahead of an add task for the replacements, and routes both through this class's add and remove
 * hooks. Passing false for queueTasks skips queuing in the constructor, which leaves a subclass to
 * call queueTasks later.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;

public abstract class APyroManReplaceTask<K, V extends IPyroObject> extends
		CompositeTask<PyroMod> {
	private final IPyroManager<K, V> d_manager;
	private final List<V> d_objs;
	private final List<V> d_replacements;

	protected abstract boolean add(V o);

	protected abstract boolean remove(V o);

	public APyroManReplaceTask(IPyroManager<K, V> pm, List<V> toReplace,
			List<V> replacements) {
		this(pm, toReplace, replacements, true);
	}

	public APyroManReplaceTask(IPyroManager<K, V> pm, List<V> toReplace,
			List<V> replacements, boolean queueTasks) {
		// The composite is built over the manager's current domain set.
		super(pm.getDomains());
		d_manager = pm;
		d_objs = new ArrayList<V>(toReplace);
		// A null replacement list is kept as null and leads to no add task.
		d_replacements = replacements != null ? new ArrayList<V>(replacements)
				: null;
		if (queueTasks) {
			queueTasks();
		}
	}

	protected List<V> getObjects() {
		return d_objs;
	}

	protected void queueTasks() {
		queueDeleteTasks();
		queueAddTasks();
	}

	private void queueAddTasks() {
		if (d_replacements != null) {
			// Null entries are dropped and duplicates collapse in the HashSet, so the order of the
			// replacement list is not kept.
			Set<V> replacements = new HashSet<V>(d_replacements.size());
			for (V obj : d_replacements) {
				if (obj != null) {
					replacements.add(obj);
				}
			}

			// If every replacement was null, no empty add task is queued.
			if (replacements.isEmpty()) {
				return;
			}
			addTask(new APyroManAddTask<K, V>(d_manager, replacements) {
				@Override
				protected boolean add(V o) {
					return APyroManReplaceTask.this.add(o);
				}

				@Override
				protected boolean remove(V o) {
					return APyroManReplaceTask.this.remove(o);
				}
			});
		}
	}

	private void queueDeleteTasks() {
		// With nothing to replace, no delete task is queued, though additions may still be.
		if (d_objs.isEmpty()) {
			return;
		}
		addTask(new APyroManDeleteTask<K, V>(d_manager, d_objs) {
			@Override
			protected boolean add(V o) {
				return APyroManReplaceTask.this.add(o);
			}

			@Override
			protected boolean remove(V o) {
				return APyroManReplaceTask.this.remove(o);
			}
		});
	}

}
