package eltabex.domain.managers;

import java.util.Collection;

import eltabex.domain.IPyroObject;

import melvotra.util.Task;

/**
 * A {@link IPyroManager} whereby the ordering of the items is important.
 */
public interface IOrderedPyroManager<V extends IPyroObject> extends IPyroManager<V> {

	/**
	 * Returns the index of this instance.
	 */
	public int indexOf(V t);

	/**
	 * Returns a task which will insert the given instance in the position
	 * specified.
	 */
	public Task taskAdd(V t, int position);

	/**
	 * Returns a task which will insert the given instances in the positions
	 * specified beginning at the given index. The positions will be held in the
	 * order they are presented.
	 */
	public Task taskAddAll(Collection<? extends V> ts, int position);
}
