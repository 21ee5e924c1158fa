/*
 * This is a map-based manager with dependency-aware removal. When the first list is empty,
 * taskRemoveAll returns EmptyTask.INSTANCE. Otherwise it returns an APyroManReplaceDepOnTask that
 * adds and removes through this map. The constructor only forwards the unique flag to
 * APyroUniqueMap.
 */
package eltabex.domain.managers;

import java.util.List;

import eltabex.domain.INamed;
import eltabex.domain.dependencies.APyroManReplaceDepOnTask;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

//------------------------------------------------------------------------------
// A pyromap that is dependent on other pyroobjects and can be replaced by other
// objects.
//------------------------------------------------------------------------------
public abstract class ADepPyroUniqueMap<T extends INamed>
												  extends APyroUniqueMap<T> {
	//--------------------------------------------------------
	static final long serialVersionUID = 1;
	//--------------------------------------------------------
	
	//--------------------------------------------------------
	// Construction
	//--------------------------------------------------------
	
	public ADepPyroUniqueMap (boolean unique) {
		// What the flag enforces is decided in APyroUniqueMap; HvacList passes false.
		super(unique);
	}
	
	//--------------------------------------------------------
	// Maintaining
	//--------------------------------------------------------
	
	@Override
	public Task taskRemoveAll (List<? extends T> repl, List<? extends T> val) {
		// As taskRemove passes them, the first list holds the objects to remove and the second
		// holds their replacements.
		return repl.isEmpty() ? EmptyTask.INSTANCE :
			new APyroManReplaceDepOnTask<T>(this, repl, val) {
				@Override
				public boolean add (T val) {
					return ADepPyroUniqueMap.this.add(val);
				}
				@Override
				public boolean remove (T val) {
					return ADepPyroUniqueMap.this.remove(val);
				}
			};
	}
}
