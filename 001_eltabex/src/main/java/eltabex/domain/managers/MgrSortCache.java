package eltabex.domain.managers;

import eltabex.domain.IPyroObject;

import melvotra.util.SortCache;

/**
 * Sorts objects in a manager using
 * {@link IPyroManager#describeObject(IPyroObject)} to get the name.
 */
public class MgrSortCache<T extends IPyroObject> extends SortCache<T> {

	static final long serialVersionUID = 1;

	public MgrSortCache(IPyroManager<T> mgr) {
		// Takes the manager's collection and sorts it by each object's describeObject text.
		super(mgr.toCollection(), new MgrNameSorter<T>(mgr));
	}

}
