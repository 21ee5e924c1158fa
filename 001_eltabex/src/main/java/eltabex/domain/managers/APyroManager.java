/*
 * Base for managers of IPyroObject collections. Its protected add, addAll, remove and removeAll
 * store nothing themselves: they set or clear each value's domain and fire added or removed and
 * changed events between pauseUpdates and resumeUpdates. Subclasses store the data first and then
 * call them. taskAdd and taskRemove wrap one value in a list and use the batch task forms. The
 * conversion methods wrap the manager as a collection, a name-sorted collection or a type-filtered
 * view.
 */
package eltabex.domain.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.PyroCollection;

import melvotra.util.FilteredCollection;
import melvotra.util.Task;
import melvotra.util.theUtil;

//------------------------------------------------------------------------------
// Abstract manager
//------------------------------------------------------------------------------
public abstract class APyroManager<V extends IPyroObject> extends APyroObject
																implements IPyroManager<V> {
	
	//------------------------------------------------------------------
	static final long serialVersionUID = 1;
	//------------------------------------------------------------------
	
	//------------------------------------------------------------------
	// Construction
	//------------------------------------------------------------------
	
	@Override
	public void setDomain (PyroMod doc) {
		super.setDomain(doc);
		// Members follow the manager into a new domain, so setting it on the manager alone is
		// enough.
		for (IPyroObject obj : this) {
			obj.setDomain(doc);
		}
	}
	
	//------------------------------------------------------------------
	// Mutation (update only)
	//------------------------------------------------------------------
	
	protected boolean add (V value) {
		// Each of these methods always returns true, so subclasses must decide refusals before
		// calling it; pauseUpdates is always paired with resumeUpdates.
		pauseUpdates();
		value.setDomain(getDomain());
		addedEvt(value);
		changedEvt(PyroMod.EVT_CHILDREN_ADDED);
		resumeUpdates();
		return true;
	}
	protected boolean addAll (Collection<? extends V> values) {
		pauseUpdates();
		for (IPyroObject value : values) {
			value.setDomain(getDomain());
		}
		addedEvt(values);
		changedEvt(PyroMod.EVT_CHILDREN_ADDED);
		resumeUpdates();
		return true;
	}
	protected boolean remove (V value) {
		pauseUpdates();
		// The removed value's domain is set to null, the reverse of what add does.
		value.setDomain(null);
		removedEvt(value);
		changedEvt(PyroMod.EVT_CHILDREN_REMOVED);
		resumeUpdates();
		return true;
	}
	protected boolean removeAll (Collection<? extends V> values) {
		pauseUpdates();
		for (IPyroObject value : values) {
			value.setDomain(null);
		}
		removedEvt(values);
		changedEvt(PyroMod.EVT_CHILDREN_REMOVED);
		resumeUpdates();
		return true;
	}
	@Override
	public Task taskAdd (V value) {
		return taskAddAll(Arrays.asList(value));
	}
	//
	// Removes a value and optionally replaces it with a different one
	//
	@Override
	public Task taskRemove (V value, V repl) {
		assert value != null;
		// A null repl passes null as the replacement list; otherwise a one-element list is passed.
		List<? extends V> repls = (repl==null? null : Arrays.asList(repl)); 
		return taskRemoveAll(Arrays.asList(value),repls);
	}
	public Task taskClear () {
		// The members are copied into a new ArrayList first, so the list to remove stays fixed
		// even as the manager shrinks while the task runs.
		return taskRemoveAll(new ArrayList<V>(toCollection()), null);
	}
	
	//------------------------------------------------------------------
	// Conversion
	//------------------------------------------------------------------
	
	@Override
	public Collection<? extends V> toCollection () {
		return new PyroCollection<V>(this);
	}
	@Override
	public Collection<V> sortByName () {
		return theUtil.sort(new MgrNameSorter<V>(this), toCollection());
	}
	public <T> Collection<T> toCollection (Class<T> type) {
		return new FilteredCollection(toCollection(), type);
	}
	public <T extends V> IPyroManager<T> toManager (Class<T> type) {
		return new PyroFilterManager<T>(this, type);
	}
}
