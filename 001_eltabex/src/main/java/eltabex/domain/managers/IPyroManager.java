package eltabex.domain.managers;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import eltabex.domain.IPyroObject;

import melvotra.util.Task;

/**
 * <p>
 * An object shared by {@link IPyroObject}s allowing control over the set of
 * entities, e.g. materials, controls, conditions, etc.
 * </p>
 * <p>
 * <strong>WARNING: Since managers may control a collection of objects,
 * emitted events may originate from other objects than the target supplied
 * when the manager was created.</strong>
 * </p>
 */
public interface IPyroManager<V extends IPyroObject> extends Iterable<V>, IPyroObject, Serializable {
	/**
	 * Returns an instance currently in the manager which is identical
	 * (according to whatever defines identical for that type) to the one
	 * specified. Returns <code>null</code> if no such object exists.
	 */
	public V getExisting(V t);

	/**
	 * Returns <code>true</code> if the given object can be made unique by a
	 * manager.
	 */
	public boolean canMakeUnique(V t);

	/**
	 * Returns a {@link Task} which ensures the details of the given instance
	 * are unique.
	 */
	public Task taskMakeUnique(V t);

	/**
	 * Returns a description of the object, e.g. name.
	 */
	public String describeObject(V t);

	/**
	 * Returns the size of the manager.
	 */
	public int size();

	/**
	 * Returns the objects managed by this object as a {@link Collection}.
	 */
	public Collection<? extends V> toCollection();

	/**
	 * Returns a sorted collection of the objects managed by this object.
	 */
	public Collection<V> sortByName();

	/**
	 * Returns a {@link Task} adding the given instance to the manager.
	 * 
	 * @see #taskAddAll(Collection)
	 */
	public Task taskAdd(V t);

	/**
	 * <p>
	 * Returns a {@link Task} adding objects contained in the {@link Collection}
	 * specified.
	 * </p>
	 * 
	 * @see #taskAdd(IPyroObject)
	 */
	public Task taskAddAll(Collection<? extends V> add);

	/**
	 * Returns a {@link Task} removing the given object. The second object
	 * should be substituted in the place of the removed one when the task is
	 * done.
	 */
	public Task taskRemove(V t, V add);

	/**
	 * Returns a {@link Task} removing objects contained in the {@link List}
	 * specified. The objects in the insert list should be substituted in the
	 * place of the removes ones when the task is done. The {@link List}s should
	 * be in the correct order for the substitution.
	 */
	public Task taskRemoveAll(List<? extends V> remove, List<? extends V> insert);

	/**
	 * Returns the most derived type of the objects in this manager.
	 */
	public Class<V> getType();
}
