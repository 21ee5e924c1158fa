/*
 * This class makes list removal dependency-aware. When the first list is empty, taskRemoveAll
 * returns the no-op EmptyTask. Otherwise it returns an APyroManReplaceDepOnTask whose add and
 * remove hooks call this list's own add and remove.
 */
package eltabex.domain.managers;

import java.util.List;

import eltabex.domain.INamed;
import eltabex.domain.dependencies.APyroManReplaceDepOnTask;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

//------------------------------------------------------------------------------
// A list of pyroobjects that can be replaced by another pyroobject.
//------------------------------------------------------------------------------
public abstract class ADepPyroList<T extends INamed>
											   extends APyroList<T> {
	
	@Override
	public Task taskRemoveAll (List<? extends T> repl, List<? extends T> val) {
		// The first argument holds the objects to remove, as taskRemove passes them, whatever its
		// name says.
		return repl.isEmpty() ? EmptyTask.INSTANCE :
			new APyroManReplaceDepOnTask<T>(this, repl, val) {
				@Override
				protected boolean add (T obj) {
					return ADepPyroList.this.add(obj);
				}
				@Override
				protected boolean remove (T obj) {
					return ADepPyroList.this.remove(obj);
				}
			};
	}
}
