/*
 * Supplies the name the inherited name sorter uses, taking it from the manager's describeObject
 * rather than from the object itself.
 */
package eltabex.domain.managers;

import eltabex.domain.IPyroObject;
import eltabex.util.ANameSorter;

public class MgrNameSorter<T extends IPyroObject> extends ANameSorter<T> {

	private final IPyroManager<T> d_mgr;

	public MgrNameSorter(IPyroManager<T> mgr) {
		d_mgr = mgr;
	}

	@Override
	protected String getName(T t) {
		return d_mgr.describeObject(t);
	}

}
