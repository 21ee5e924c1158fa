package eltabex.domain.managers;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.APyroManAddTask;
import eltabex.domain.tasks.APyroManReplaceTask;

import melvotra.util.EmptyTask;
import melvotra.util.IdentityHashSet;
import melvotra.util.Task;

/**
 * Base class for {@link IPyroManager}s whereby the objects are stored in a
 * set. Tasks are derived from basic add and remove operations. The
 * {@link #getExisting(IPyroObject)} method will simply call
 * {@link Set#contains(Object)}.
 */
public abstract class APyroSet<T extends IPyroObject> extends APyroManager<T> {

	/**
	 * Needed by Serializable interface.
	 */
	static final long serialVersionUID = 1;

	/**
	 * Built during field initialization, before any subclass constructor has run, so an override
	 * of createSet must not rely on subclass fields.
	 */
	private Set<T> d_objs = createSet();

	/**
	 * Returns the {@link Set} used to store the {@link IPyroObject}s. Default
	 * uses {@link IdentityHashSet}.
	 */
	protected Set<T> createSet() {
		return new IdentityHashSet<T>();
	}

	@Override
	public T getExisting(T t) {
		// Membership follows the set's equality rule, which is identity for the default
		// IdentityHashSet.
		return d_objs.contains(t) ? t : null;
	}

	@Override
	public boolean canMakeUnique(T t) {
		return true;
	}

	@Override
	public Task taskMakeUnique(T t) {
		return EmptyTask.INSTANCE;
	}

	@Override
	public int size() {
		return d_objs.size();
	}

	@Override
	public Iterator<T> iterator() {
		return d_objs.iterator();
	}

	@Override
	protected boolean add(T t) {
		if (getExisting(t) != null) {
			return false;
		}
		d_objs.add(t);
		return super.add(t);
	}

	@Override
	protected boolean addAll(Collection<? extends T> add) {
		for (T t : add) {
			// All-or-nothing check: one object already present rejects the whole batch before
			// anything is added.
			if (getExisting(t) != null) {
				return false;
			}
		}
		d_objs.addAll(add);
		return super.addAll(add);
	}

	@Override
	protected boolean remove(T t) {
		if (!d_objs.remove(t)) {
			return false;
		}
		return super.remove(t);
	}

	@Override
	protected boolean removeAll(Collection<? extends T> remove) {
		// Objects that are not present are ignored here; the result comes from the superclass.
		d_objs.removeAll(remove);
		return super.removeAll(remove);
	}

	/**
	 * Returns a clone of this manager. All {@link IPyroObject}s are cloned and
	 * stored in the new instance.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		APyroSet<T> clone = (APyroSet<T>) super.clone();
		// The clone must not share the set with the original, otherwise adding or removing in
		// one would change the other.
		clone.d_objs = clone.createSet();
		for (T member : d_objs) {
			clone.d_objs.add((T) member.clone());
		}
		return clone;
	}

	@Override
	public Task taskAddAll(Collection<? extends T> c) {
		return new APyroManAddTask<T>(this, c) {

			@Override
			protected boolean add(T t) {
				return APyroSet.this.add(t);
			}

			@Override
			protected boolean remove(T t) {
				return APyroSet.this.remove(t);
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
				return APyroSet.this.add(t);
			}

			@Override
			protected boolean remove(T t) {
				return APyroSet.this.remove(t);
			}
		};
	}

}
