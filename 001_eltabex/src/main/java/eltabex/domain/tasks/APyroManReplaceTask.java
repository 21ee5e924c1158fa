/*
 * Composite task that replaces objects in a manager by queueing a delete task for the originals
 * and then an add task for the replacements. Both tasks call back into this class's add and
 * remove. The delete task undoes by re-adding what it actually removed, and the add task undoes by
 * removing what it actually added.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

import melvotra.util.CompositeTask;
import melvotra.util.IdentityHashSet;

public abstract class APyroManReplaceTask<V extends IPyroObject>
	extends CompositeTask<PyroMod> {
	
		private final IPyroManager<V> d_manager;
		private final List<? extends V> d_objs;
		private final List<? extends V> d_replacements;
	
		public APyroManReplaceTask(IPyroManager<V> manager,
								   List<? extends V> objs,
								   List<? extends V> replacements) {
			this(manager, objs, replacements, true);
		}
	
		public APyroManReplaceTask(IPyroManager<V> manager,
				List<? extends V> objs,
				List<? extends V> replacements,
				boolean queueNow) {
			super(manager.getDomain());
			d_manager = manager;
			d_objs = new ArrayList<V>(objs);
			// Both lists are copied; a null replacements list means only deletion is queued.
			d_replacements = (replacements != null) ? new ArrayList<V>(replacements) : null;
			
			// With queueNow false, nothing is queued until something calls queueTasks.
			if (queueNow) {
				queueTasks();
			}
		}
		
		protected List<? extends V> getObjects() {
			return d_objs;
		}
	
		protected void queueTasks() {
			queueDeleteTasks();
			queueAddTasks();
		}
		
		protected IPyroManager<V> getManager() {
			return d_manager;
		}
	
		protected abstract boolean add(V obj);
		
		protected abstract boolean remove(V obj);
	
		private void queueAddTasks() {
			if (d_replacements != null) {
				// Nulls are dropped, and if no replacement remains, no add task is queued at all.
				Set<V> validReplSet = new IdentityHashSet<V>(d_replacements.size());
				
				for (V o : d_replacements) {
					if (o != null) {
						validReplSet.add(o);
					}
				}
				
				if (validReplSet.isEmpty()) {
					return;
				}
				
				addTask(new APyroManAddTask<V>(d_manager, validReplSet) {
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
			// An empty object list queues no delete task.
			if (d_objs.isEmpty()) {
				return;
			}
			
			addTask(new APyroManDeleteTask<V>(d_manager, d_objs) {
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
