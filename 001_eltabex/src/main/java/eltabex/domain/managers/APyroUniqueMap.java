package eltabex.domain.managers;

import java.util.Comparator;

import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.tasks.AMakeUniqueNameTask;
import eltabex.domain.tasks.ASetNameTask;

import melvotra.util.Task;

/**
 * <p>
 * Base class for {@link IUniquePyroManager}s whereby the objects are stored in
 * a map.
 * </p>
 * <p>
 * All entities are stored using their name as key.
 * </p>
 */
public abstract class APyroUniqueMap<T extends INamed> extends APyroMap<String, T> implements
		IUniquePyroManager<T> {

	/**
	 * Needed by Serializable interface.
	 */
	static final long serialVersionUID = 1;

	public APyroUniqueMap(boolean shallowClone) {
		super(shallowClone);
	}

	@Override
	protected String getKey(T t) {
		// The name is the map key, so a name changed outside taskRename leaves the object stored
		// under its old name.
		return t.getName();
	}

	@Override
	public T get(String key) {
		return get((Object) key);
	}

	@Override
	public boolean canMakeUnique(T t) {
		return true;
	}

	/**
	 * Returns a {@link Task} which makes the current name unique.
	 */
	@Override
	public Task taskMakeUnique(final T t) {
		// just use the util class' task
		return new AMakeUniqueNameTask<T>(getDomain(), t) {
			@Override
			protected Task taskMakeUnique(T r) {
				// get a unique name from the manager
				String unique = Util.getUniqueName(APyroUniqueMap.this, r.getName());
				// returns a task which just sets the name
				return r.taskSetName(unique);
			}
		};
	}

	/**
	 * Returns a {@link Task} which, if the new name is not already in use,
	 * removes the object from the map under its current name, sets its name and
	 * stores it again under the new name.
	 */
	@Override
	public Task taskRename(final T t, final String name) {
		return new ASetNameTask(name) {
			@Override
			protected String getName() {
				return t.getName();
			}

			@Override
			protected void setName(String name) {
				// Renaming to the current name, or to a name held by another object, leaves the
				// map and the object unchanged with no event.
				if (t.getName().equals(name)) {
					// nothing required
				}
				else if (getMap().containsKey(name)) {
					// name in use by another object
				}
				else {
					// Updates are paused so listeners never see the object missing from the map or
					// stored under its old name between remove and put.
					pauseUpdates();
					// remove from current location
					getMap().remove(t.getName());
					// set the object's name
					t.taskSetName(name).run();
					// move in to the map with the new name
					getMap().put(name, t);
					// fire changed event about the ordering
					changedEvt(PyroMod.EVT_ORDER_CHANGED);
					resumeUpdates();
				}
			}
		};
	}

	/**
	 * Returns a comparator which compares the names of the objects.
	 */
	public Comparator<T> getUniqueSorter() {
		return new Comparator<T>() {
			@Override
			public int compare(T t, T t2) {
				// Case-insensitive, so "abc" and "ABC" compare as equal.
				return t.getName().compareToIgnoreCase(t2.getName());
			}
		};
	}
}
