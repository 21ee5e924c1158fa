/*
 * Presents the objects of a wrapped manager that match a given type as a manager of their own.
 * Reads build a new filtered collection or iterator over the wrapped manager's collection on every
 * call, so nothing is copied or cached here. Adds, removes, uniqueness handling, descriptions and
 * the domain are all passed straight to the wrapped manager.
 */
package eltabex.domain.managers;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import melvotra.util.FilteredCollection;
import melvotra.util.FilteredIterator;
import melvotra.util.Task;

public class PyroFilterManager<T extends IPyroObject> extends APyroManager<T> {

	static final long serialVersionUID = 1;

	/**
	 * The wrapped manager can hold a supertype of T, so it may contain objects this view filters
	 * out.
	 */
	private final IPyroManager<? super T> d_mgr;

	private final Class<T> d_type;

	public PyroFilterManager(final IPyroManager<? super T> mgr, Class<T> type) {
		d_mgr = mgr;
		d_type = type;
	}

	@Override
	public Class<T> getType() {
		return d_type;
	}

	@Override
	public boolean canMakeUnique(T t) {
		return d_mgr.canMakeUnique(t);
	}

	@Override
	public Task taskMakeUnique(T t) {
		return d_mgr.taskMakeUnique(t);
	}

	@Override
	public String describeObject(T t) {
		return d_mgr.describeObject(t);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getExisting(T t) {
		// The wrapped manager answers in its own element type, so the result is cast back to T
		// without a runtime check.
		return (T) d_mgr.getExisting(t);
	}

	@Override
	public int size() {
		// Counts by walking the filtered view on each call, because the wrapped manager's size
		// also counts objects of other types; the cost grows with the wrapped manager's size.
		int size = 0;
		for (Iterator<? extends T> i = toCollection().iterator(); i.hasNext(); i.next()) {
			++size;
		}
		return size;
	}

	@Override
	public Task taskAdd(T t) {
		// Changes go to the wrapped manager, so they are seen by every other user of it as well.
		return d_mgr.taskAdd(t);
	}

	@Override
	public Task taskAddAll(Collection<? extends T> c) {
		return d_mgr.taskAddAll(c);
	}

	@Override
	public Task taskRemove(T t, T add) {
		return d_mgr.taskRemove(t, add);
	}

	@Override
	public Task taskRemoveAll(List<? extends T> remove, List<? extends T> insert) {
		return d_mgr.taskRemoveAll(remove, insert);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<? extends T> toCollection() {
		return new FilteredCollection((Collection<T>) d_mgr.toCollection(), d_type);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Iterator<T> iterator() {
		return new FilteredIterator((Collection<T>) d_mgr.toCollection(), d_type);
	}

	@Override
	public PyroMod getDomain() {
		return d_mgr.getDomain();
	}

	@Override
	public void setDomain(PyroMod domain) {
		// Sets the wrapped manager's domain, not one held by this view.
		d_mgr.setDomain(domain);
	}

}
