package eltabex.domain.managers;

import eltabex.domain.INamed;

import melvotra.util.Task;

/**
 * A {@link IPyroManager} whereby the objects are keyed by name.
 */
public interface IUniquePyroManager<T extends INamed> extends IPyroManager<T> {

	/**
	 * Returns the object with the given key or <code>null</code> if no such
	 * object exists.
	 */
	public T get(String key);

	/**
	 * Sets the name of a particular object. The changed event is delayed until
	 * the name set is complete. Duplicates are checked beforehand so that the
	 * internal map is never in an invalid state.
	 * 
	 * @param t
	 *            the object to change the name of
	 * @param name
	 *            the new name
	 * @return a task performing the rename
	 */
	public Task taskRename(T t, String name);
}
