/*
 * An ordered manager that keeps its members in an ArrayList. An identity-keyed index cache is
 * built lazily once the list reaches a size threshold and is discarded on every change. Each add
 * first asks canAdd, then inserts, clears the cache and lets APyroManager attach the object and
 * fire events. Each change is also offered as an undoable Task. ReorderTask swaps its two stored
 * indices, so the same run serves as its undo.
 */
package eltabex.domain.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.AOrdPyroManReplaceTask;

import melvotra.util.ATask;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

//------------------------------------------------------------------------------
// A manager list
//------------------------------------------------------------------------------
public abstract class APyroList<T extends IPyroObject>
											   extends APyroManager<T>
											   implements IOrderedPyroManager<T> {
	
	//--------------------------------------------------------
	static final long serialVersionUID = 1;
	//--------------------------------------------------------
	
	//--------------------------------------------------------
	// Data
	//--------------------------------------------------------
	
	private List<T> d_list;
	/**
	 * Maps each member instance to its position, and null means not built or invalidated. The map
	 * is transient, so a deserialized list rebuilds it on the first lookup.
	 */
	private transient Map<T,Integer> d_indexCache = null;
	private boolean d_uniqueElementsOnly;
	/**
	 * With the default of 32, lookups scan linearly up to 31 members, and from 32 members on the
	 * cache is built.
	 */
	private int d_cacheThreshold = 32;
	private boolean d_cacheData = true;
	
	//--------------------------------------------------------
	// Construction
	//--------------------------------------------------------
	
	public APyroList () {
		d_list = new ArrayList<T>();
	}
	public APyroList (boolean unique) {
		this();
		d_uniqueElementsOnly = unique;
	}
	public APyroList (boolean unique, boolean cacheData, int threshold) {
		this(unique);
		d_cacheData = cacheData;
		d_cacheThreshold = threshold;
	}
	
	//--------------------------------------------------------
	// Cache for index
	//--------------------------------------------------------
	
	protected void invalidateIndexCache () {
		d_indexCache = null;
	}
	private Map<T,Integer> getIndexCache () {
		// The cache is built only when it is absent, enabled and the list is large enough;
		// otherwise null comes back and callers fall back to scanning.
		if (d_indexCache == null && d_cacheData && d_list.size() >= d_cacheThreshold) {
			// IdentityHashMap matches keys by ==, which keeps cached lookups consistent with the
			// instance scan below rather than with equals.
			d_indexCache = new IdentityHashMap<T,Integer>();
			int i=0;
			for (T obj : d_list) {
				d_indexCache.put(obj, i++);
			}
		}
		return d_indexCache;
	}
	
	//--------------------------------------------------------
	// Get data
	//--------------------------------------------------------
	
	// IOrderedPyroManager
	@Override
	public int indexOf (T obj) {
		// Identity is used here, so an equal but distinct object is reported as absent (-1).
		return indexOfExact(obj);
	}
	// equality compare and return -1 if not present
	public int indexOfEquiv (T obj) {
		// This is always a linear scan, never the cache, because the cache is keyed by identity
		// and not by equals.
		for (int i=0; i<d_list.size(); i++) {
			if (d_list.get(i).equals(obj)) {
				return i;
			}
		}
		return -1;
	}
	// strict instance compare (as reported by indexOf(T)), return -1 if not present
	public int indexOfExact (T obj) {
		Map<T,Integer> map = getIndexCache();
		if (map != null) {
			Integer ix = map.get(obj);
			return ix == null ? -1 : ix;
		}
		for (int i=0; i<d_list.size(); i++) {
			if (obj == d_list.get(i))
				return i;
		}
		return -1;
	}
	public T get (Integer ix) {
		// Out-of-range indices give null instead of an exception, e.g. get(5) on a 3-element list.
		return ix >= 0 && ix < d_list.size() ? d_list.get(ix) : null;
	}
	// IPyroManager
	@Override
	public T getExisting (T obj) {
		int i = indexOfEquiv(obj);
		return i == -1 ? null : d_list.get(i);
	}
	public boolean contains (T obj) {
		return indexOfExact(obj) >= 0;
	}
	@Override
	public int size () {
		return d_list.size();
	}
	
	//--------------------------------------------------------
	// Mutating (updates after)
	//--------------------------------------------------------
	
	@Override
	protected boolean add (T obj) {
		return add(obj, d_list.size());
	}
	protected boolean add (T obj,int index) {
		if (!canAdd(obj))
			return false;
		// ArrayList.add throws when index lies outside 0..size, before the cache or any events are
		// touched.
		d_list.add(index,obj);
		// An insertion shifts every later position, so the whole cache is dropped rather than
		// patched.
		invalidateIndexCache();
		super.add(obj);
		return true;
	}
	@Override
	protected boolean addAll (Collection<? extends T> objs) {
		return addAll(objs, d_list.size());
	}
	protected boolean addAll (Collection<? extends T> objs, int index) {
		for (IPyroObject obj : objs) {
			// Every member is checked before any is inserted, so one rejected member leaves the
			// list unchanged and the method returns false.
			if (!canAdd((T)obj))
				return false;
		}
		d_list.addAll(index,objs);
		invalidateIndexCache();
		super.addAll(objs);
		return true;
	}
	public boolean canAdd (T obj) {
		// A unique list refuses any member equal to an existing one; otherwise only the same
		// instance is refused, so two equal objects may both be held.
		if (d_uniqueElementsOnly) {
			T obj2 = getExisting(obj);
			if (obj2 != null)
				return false;
		} else {
			if (contains(obj)) {
				return false;
			}
		}
		return true;
	}
	@Override
	protected boolean remove (T obj) {
		// An absent object yields -1, which remove(int) turns into false with no side effects.
		return remove(indexOfExact(obj));
	}
	protected boolean remove (int index) {
		if (index < 0 || index >= d_list.size())
			return false;
		T obj = d_list.get(index);
		// The element is read before removal so that super.remove can detach it and report it.
		d_list.remove(index);
		invalidateIndexCache();
		super.remove(obj);
		return true;
	}
	/**
	 * Returns a clone of this manager. All {@link IPyroObject}s are cloned and
	 * stored in the new instance.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object clone () {
		APyroList<T> clone = (APyroList<T>) super.clone();
		// The clone must not share the list or its index cache with the original, otherwise
		// adding or removing in one would change the other.
		clone.d_list = new ArrayList<T>();
		clone.d_indexCache = null;
		for (T member : d_list) {
			// Members go straight into the new list without add, so no domain is set on them and
			// no events fire.
			clone.d_list.add((T) member.clone());
		}
		return clone;
	}
	@Override
	public Iterator<T> iterator () {
		return d_list.iterator();
	}
	
	//--------------------------------------------------------
	// Managing
	//--------------------------------------------------------
	
	@Override
	public Task taskAdd (final T obj) {
		// d_added records whether run really inserted the object, so undo removes it only then and
		// never takes out a member that was already present.
		return new ATask(true) {
			private boolean d_added;
			@Override
			public void undo () {
				if (d_added)
					APyroList.this.remove(obj);
			}
			@Override
			public void run () {
				d_added = APyroList.this.add(obj);
			}
		};
	}
	@Override
	public Task taskAdd (final T obj, final int index) {
		return new ATask(true) {
			private boolean d_added;
			@Override
			public void undo () {
				if (d_added)
					APyroList.this.remove(obj);
			}
			@Override
			public void run () {
				d_added = APyroList.this.add(obj,index);
			}
		};
	}
	@Override
	public Task taskAddAll (final Collection<? extends T> objs) {
		return new ATask(true) {
			private boolean d_added;
			@Override
			public void undo () {
				// If addAll refused the batch nothing was inserted, so there is nothing to undo.
				if (!d_added)
					return;
				// The whole loop of removals is bracketed by one pauseUpdates/resumeUpdates pair.
				APyroList.this.pauseUpdates();
				for (IPyroObject obj : objs) {
					APyroList.this.remove((T)obj);
				}
				APyroList.this.resumeUpdates();
			}
			@Override
			public void run () {
				d_added = APyroList.this.addAll(objs);
			}
		};
	}
	@Override
	public Task taskAddAll (final Collection<? extends T> objs,
								   final int index) {
		return new ATask(true) {
			private boolean d_added;
			@Override
			public void undo() {
				if (!d_added)
					return;
				APyroList.this.pauseUpdates();
				for (IPyroObject obj : objs) {
					APyroList.this.remove((T)obj);
				}
				APyroList.this.resumeUpdates();
			}
			@Override
			public void run () {
				d_added = APyroList.this.addAll(objs,index);
			}
		};
	}
	@Override
	public Task taskRemoveAll (List<? extends T> objs, List<? extends T> repl) {
		// If nothing is to be removed the shared no-op task is returned.
		return objs.isEmpty() ? EmptyTask.INSTANCE :
			new AOrdPyroManReplaceTask<T>(this, objs, repl) {
				@Override
				public void add (T obj, int index) {
					APyroList.this.add(obj,index);
				}
				@Override
				public void remove (int index) {
					APyroList.this.remove(index);
				}
		};
	}
	//
	// Task for reordering
	public Task taskReorder (T obj, final int newIndex) {
		return new ReorderTask<T>(this,obj, newIndex);
	}
	private static class ReorderTask<T extends IPyroObject> extends ATask {
		private final APyroList<T> d_list;
		private final T d_obj;
		private int d_nextIx;
		private int d_lastIx;
		
		/** 
		 * obj must be in the list, constructor finds its initial index
		 */
		public ReorderTask (APyroList<T> list, T obj, int nextIx) {
			super(0,true);
			d_list = list;
			d_obj = obj;
			d_nextIx = nextIx;
			// The start index is taken at construction, so the task must be built while obj is in
			// the list. An absent obj gives -1 and trips the assertion in run.
			d_lastIx = d_list.indexOf(obj);
		}
		@Override
		public void undo () { run(); }
		@Override
		public void run () {
			assert d_list.get(d_lastIx) == d_obj;
			// remove(T) finds the instance itself, and the insert index then counts positions in
			// the list after the removal.
			d_list.remove(d_obj);
			d_list.add(d_obj,d_nextIx);
			int i = d_lastIx;
			d_lastIx = d_nextIx;
			d_nextIx = i;
			// The remove and add each raise their own children events; this extra event tells
			// listeners that only the order changed.
			d_list.changedEvt(PyroMod.EVT_ORDER_CHANGED);
		}
	}
}
