package eltabex.domain.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.APyroManAddTask;
import eltabex.domain.tasks.APyroManReplaceTask;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * Base class for {@link IPyroManager}s whereby the objects are stored in a
 * map.
 */
public abstract class APyroMap<K, T extends IPyroObject> extends APyroManager<T> {

	/**
	 * Needed by Serializable interface.
	 */
	static final long serialVersionUID = 1;

	/**
	 * Objects are keyed by their current getKey value; if a key changes after insertion the entry
	 * goes stale until synchronize rebuilds the map.
	 */
	private Map<K, T> d_map = new HashMap<K, T>();

	private boolean d_shallowClone;

	public APyroMap(boolean shallowClone) {
		d_shallowClone = shallowClone;
	}

	/**
	 * Returns the key used to store the given object.
	 */
	protected abstract K getKey(T obj);

	/**
	 * Returns the objects whose current key is not present in the map.
	 */
	public List<T> getOutOfSync() {

		List<T> list = new ArrayList<T>();

		// Iterates the map's values, so each object is checked against the key it has now, not the
		// key it was stored under.
		for (T t : this) {
			K key = getKey(t);
			if (!getMap().containsKey(key)) {
				list.add(t);
			}
		}

		return list;
	}

	/**
	 * Rebuilds the map from the current keys of the objects if any are out of
	 * sync, returning the objects which were out of sync.
	 */
	public List<T> synchronize() {

		List<T> list = getOutOfSync();

		if (list.isEmpty()) {
			// nothing to do
			return Collections.EMPTY_LIST;
		}

		// recreate map by iterating objects
		List<T> cache = new ArrayList<T>(d_map.values());
		// Clearing before reinserting drops stale keys; if two objects now share a key, the later
		// one put replaces the earlier and the manager shrinks by one.
		d_map.clear();
		for (T t : cache) {
			K key = getKey(t);
			d_map.put(key, t);
		}

		return list;
	}

	/**
	 * Returns the map used to store entities.
	 */
	protected Map<K, T> getMap() {
		return d_map;
	}

	/**
	 * Returns the object with the given key or <code>null</code> if no such
	 * object exists.
	 */
	public T get(Object key) {
		return d_map.get(key);
	}

	/**
	 * Returns {@code getMap().get(getKey(t))}.
	 * 
	 * @see #get(Object)
	 */
	@Override
	public T getExisting(T t) {
		return d_map.get(getKey(t));
	}

	/**
	 * Returns a clone of this manager. Unless the manager clones shallowly, all
	 * {@link IPyroObject}s are cloned and stored in the new instance.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		try {
			APyroMap<K, T> clone = (APyroMap<K, T>) super.clone();
			// The clone must not share the map with the original, otherwise adding or removing in
			// one would change the other.
			clone.d_map = new HashMap<K, T>();
			T t;
			K key;
			if (d_shallowClone) {
				for (T member : d_map.values()) {
					key = getKey(member);
					clone.d_map.put(key, member);
				}
			}
			else {
				for (T member : d_map.values()) {
					// In a deep clone the key is taken from the copy, so the clone's map matches
					// its own objects even if cloning changes the key.
					t = (T) member.clone();
					key = getKey(t);
					clone.d_map.put(key, t);
				}
			}

			return clone;
		} catch (Throwable e) {
			// Rethrows any failure from clone unchecked, so callers need not handle
			// CloneNotSupportedException.
			throw sneakyThrow(e);
		}
	}

	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer("[");
		buf.append(this.getClass().getName());
		buf.append(": {");
		for (Object str : d_map.keySet()) {
			buf.append(str);
			buf.append(", ");
		}
		// Strips the trailing ", " left by the loop; with an empty map nothing was appended, so
		// nothing is removed, giving e.g. "[Name: {}]".
		if (size() > 0) {
			buf.deleteCharAt(buf.length() - 1);
			buf.deleteCharAt(buf.length() - 1);
		}
		buf.append("}]");

		return buf.toString();
	}

	@Override
	protected boolean add(T t) {

		K key = getKey(t);
		// A key already in use rejects the object without touching the map or the superclass
		// state.
		if (d_map.containsKey(key)) {
			return false;
		}

		d_map.put(key, t);
		super.add(t);
		return true;
	}

	@Override
	protected boolean remove(T t) {

		K key = getKey(t);
		Object existing = d_map.get(key);
		// Identity comparison: a different object stored under the same key is left alone and the
		// call returns false.
		if (existing != t) {
			return false;
		}
		d_map.remove(key);
		super.remove(t);
		return true;
	}

	@Override
	public int size() {
		return d_map.size();
	}

	@Override
	public Iterator<T> iterator() {
		return d_map.values().iterator();
	}

	@Override
	public Task taskAddAll(Collection<? extends T> c) {
		return new APyroManAddTask<T>(this, c) {
			@Override
			protected boolean add(T t) {
				return APyroMap.this.add(t);
			}

			@Override
			protected boolean remove(T t) {
				return APyroMap.this.remove(t);
			}
		};
	}

	@Override
	public Task taskRemoveAll(List<? extends T> remove, List<? extends T> add) {
		// An empty remove list yields a no-op task even when the add list is not empty.
		if (remove.isEmpty()) {
			return EmptyTask.INSTANCE;
		}
		return new APyroManReplaceTask<T>(this, remove, add) {
			@Override
			protected boolean add(T t) {
				return APyroMap.this.add(t);
			}

			@Override
			protected boolean remove(T t) {
				return APyroMap.this.remove(t);
			}
		};
	}

	@Override
	public String describeObject(T t) {
		K key = getKey(t);
		// Throws NullPointerException if the key is null.
		return key.toString();
	}

	/**
	 * Rethrows the given throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		throw (E) thrown;
	}
}
