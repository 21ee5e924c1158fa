package eltabex.legacy_2006_2.domain;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * Removes objects by position and puts them back at the same positions on undo.
 */
public abstract class ARemoveAtIndexTask<K, V extends IPyroObject> implements
		Task {
	final IPyroManager<K, V> d_manager;
	private final List<Integer> d_indexes;
	private final Map<Integer, V> d_removedObjects;

	public abstract V remove(int i);

	public abstract void add(V o, int i);

	public ARemoveAtIndexTask(IPyroManager<K, V> pm, Collection<Integer> indexes) {
		// check the boundaries
		for (int i : indexes) {
			// An index equal to size is allowed by this check.
			assert i <= pm.size() && i >= 0;
		}

		d_manager = pm;

		// we always need to remove in order from greatest index to least, and
		// we need them all in the list
		Integer[] list = new Integer[indexes.size()];
		list = indexes.toArray(list);
		Arrays.sort(list);
		// Indexes are sorted ascending; run walks them backwards so removing one does not shift
		// the positions still to be removed.
		d_indexes = new VectorFromArray<Integer>(list);

		// A TreeMap keeps values in ascending index order, which undo uses to reinsert each object
		// at its own index.
		d_removedObjects = new TreeMap<Integer, V>();
	}

	public boolean canUndo() {
		return true;
	}

	public int getEst() {
		return 0;
	}

	protected Collection<V> getObjects() {
		return d_removedObjects.values();
	}

	public void undo() {
		ADomainObject.pauseUpdates(d_manager);
		// Re-inserting in ascending order rebuilds each earlier position before later ones are
		// used, e.g. removed 1 and 3 go back at 1 then 3.
		for (Map.Entry<Integer, V> e : d_removedObjects.entrySet()) {
			add(e.getValue(), e.getKey());
		}
		d_removedObjects.clear();
		ADomainObject.resumeUpdates(d_manager);
	}

	public void run() {
		ADomainObject.pauseUpdates(d_manager);
		ListIterator<Integer> li = d_indexes.listIterator(d_indexes.size());
		while (li.hasPrevious()) {
			int i = li.previous();
			V obj = remove(i);
			// A null from remove is not recorded; undo reinserts each stored object at its own
			// index.
			if (obj != null) {
				d_removedObjects.put(i, obj);
			}
		}
		ADomainObject.resumeUpdates(d_manager);
	}

}
