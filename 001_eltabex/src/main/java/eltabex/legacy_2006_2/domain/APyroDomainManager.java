/*
 * Base for managers of pyro objects that are themselves domain objects of PyroMod, keeping the
 * domain set of each held object in step with the manager's own. Domain changes on the manager are
 * pushed to every object it iterates, and the add and remove hooks copy the manager's domains onto
 * one object or strip them from it. Single-object task helpers wrap the object in a one-element
 * list and defer to the bulk task methods.
 */
package eltabex.legacy_2006_2.domain;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public abstract class APyroDomainManager<K, V extends IPyroObject> extends
		ADomainObject<PyroMod> implements IPyroManager<K, V> {

	@Override
	public void addDomain(PyroMod domain) {
		// The manager's own set is updated first, then each object currently held receives the
		// same domain.
		super.addDomain(domain);

		for (IPyroObject obj : this) {
			obj.addDomain(domain);
		}
	}

	@Override
	public void removeDomain(PyroMod domain) {
		super.removeDomain(domain);
		for (IPyroObject obj : this) {
			obj.removeDomain(domain);
		}

	}

	public boolean containsAll(Collection<? extends K> c) {
		return containsAll(this, c);
	}

	public static <K, V extends IPyroObject> boolean containsAll(
			IPyroManager<K, V> pm, Collection<? extends K> c) {
		// Stops at the first missing key, and an empty collection gives true.
		for (K s : c) {
			if (!pm.contains(s))
				return false;
		}

		return true;
	}

	protected boolean add(V obj) {
		ADomainObject.addDomains(obj, getDomains());
		return true;
	}

	protected boolean remove(V obj) {
		ADomainObject.removeDomains(obj, getDomains());
		return true;
	}

	public Task taskAdd(V obj) {
		return taskAddAll(new VectorFromArray<V>(obj));
	}

	public Task taskRemove(V obj, V replacement) {
		assert obj != null;

		List<V> col1 = new VectorFromArray<V>(obj);
		List<V> col2 = null;
		// A null replacement becomes a null list rather than a one-element list holding null.
		if (replacement == null) {
			col2 = null;
		} else {
			col2 = new VectorFromArray<V>(replacement);
		}
		return taskRemoveAll(col1, col2);
	}

	/** The format for the numeric suffix of generated unique names */
	private static final NumberFormat FMT = new DecimalFormat("###00");

	/**
	 * Returns baseName unchanged when the manager is null or lacks it. Otherwise it appends a
	 * counter starting at 2, padded to at least two digits, until a free name is found. Example:
	 * with "Foo" and "Foo02" taken, it yields "Foo03".
	 */
	public static <K, V extends IPyroObject> String getUniqueName(
			IPyroManager<? super String, V> manager, String baseName) {
		String name = baseName;
		if (manager != null && manager.contains(name)) {
			int index = 2;
			name = baseName + FMT.format(index++);
			while (manager.contains(name)) {
				name = baseName + FMT.format(index++);
			}
		}
		return name;
	}

}
