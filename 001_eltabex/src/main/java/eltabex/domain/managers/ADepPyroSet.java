/*
 * This is the set form of the dependency-aware manager. When the first list is empty,
 * taskRemoveAll yields EmptyTask.INSTANCE. Otherwise it builds an APyroManReplaceDepOnTask bound
 * to this set.
 */
package eltabex.domain.managers;

import java.util.List;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.APyroManReplaceDepOnTask;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

//------------------------------------------------------------------------------
// Utility abstract set
//------------------------------------------------------------------------------
public abstract class ADepPyroSet<T extends IPyroObject>
												 extends APyroSet<T> {
	//--------------------------------------------------------
	static final long serialVersionUID = 1;
	//--------------------------------------------------------
	
	//--------------------------------------------------------
	// Managing
	//--------------------------------------------------------
	
	@Override
	public Task taskRemoveAll (List<? extends T> repl, List<? extends T> val) {
		// The first list holds the objects to remove, so an empty one needs no task at all.
		return repl.isEmpty() ? EmptyTask.INSTANCE :
			new APyroManReplaceDepOnTask<T>(this, repl, val) {
				@Override
				protected boolean add (T obj) {
					// The anonymous subclass is nested here, so its hooks can reach this set's
					// protected add and remove.
					return ADepPyroSet.this.add(obj);
				}
				@Override
				protected boolean remove (T obj) {
					return ADepPyroSet.this.remove(obj);
				}
			};
	}
}
