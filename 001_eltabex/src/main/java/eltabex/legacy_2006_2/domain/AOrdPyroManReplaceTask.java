package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;

/**
 * A <code>Task</code> that replaces one set of <code>IPyroObject</code>s with another
 * set of objects, based on their positions in an <code>IOrderedPyroManager</code>.<br>
 * <br>
 * This class is not 100% safe, since it removes and adds objects by getting
 * their index positions in the IOrderedPyroManager. 
 * These indices are then used to invoke at undoing and redoing.<br>
 * <br>
 * This class has an <code>est</code> of 1.
 * 
 */
public abstract class AOrdPyroManReplaceTask<K, V extends IPyroObject>
extends CompositeTask<PyroMod> {
	
private final IOrderedPyroManager<K,V> d_manager;

protected abstract void remove(int index);
protected abstract void add(V object, int index);

private final Map<Integer, V> d_indexObjMap;
private final Map<V, V> d_objReplMap;
private final boolean d_replAvailable;

public AOrdPyroManReplaceTask(IOrderedPyroManager<K,V> manager, List<V> replaceObjs,
	List<V> newObjs) {
	super(manager.getDomains());
	d_manager = manager;

	// A TreeMap keeps indices ascending, so re-adding in entry order inserts lower positions first
	// and each saved index stays correct.
	d_indexObjMap = new TreeMap<Integer, V>();

	d_replAvailable = (newObjs != null);
	// Replacements are paired by position, so newObjs must be at least as long as replaceObjs;
	// duplicate keys in replaceObjs collapse to one entry.
	d_objReplMap = new HashMap<V, V>(replaceObjs.size(), 1);
	if (d_replAvailable) {
		Iterator i = newObjs.iterator();
		// order guaranteed
		for (IPyroObject o : replaceObjs) {
			d_objReplMap.put((V)o, (V)i.next());
		}
	} else {
		// without replacements the objects are only removed when run
		for (IPyroObject o : replaceObjs) {
			d_objReplMap.put((V)o, null);
		}
	}
}

public int getEst() { return 1; }

protected void queueBeginRuntimeTasks() {
	for (V o : d_objReplMap.keySet()) {
		// Indices are captured when the task starts running, not at construction, so they reflect
		// the manager's order at that moment.
		int index = ((IOrderedPyroManager)d_manager).indexOf(o);
		assert index != -1;
		d_indexObjMap.put(index, o);
	}
}

public void undo() {
	// Objs to be replaced must be removed first in order to set the proper order on the
	// add(V obj, int i) calls.
	pauseUpdates();

	if (d_replAvailable) {
		// Without replacements, run already removed the originals, so undo only re-adds them.
		removeIndexes();
	}
	for (Map.Entry<Integer, V> indexReplaceObjEntry : d_indexObjMap.entrySet()) {
		add(indexReplaceObjEntry.getValue(), indexReplaceObjEntry.getKey());
	}
	resumeUpdates();
}

public void run() {
	super.run();
	
	pauseUpdates();
	// objects must be removed in descending order to guarantee that
	// add(obj, index) will work properly.
	removeIndexes();
	if (d_replAvailable) {
		for (Map.Entry<Integer, V> indexReplaceObjEntry : d_indexObjMap.entrySet()) {
			add(d_objReplMap.get(indexReplaceObjEntry.getValue()), indexReplaceObjEntry.getKey());
		}
	}
	resumeUpdates();
}

private void removeIndexes() {
	// always remove in descending order so that the indices of objects further
	// along in the list will not be affected as we remove
	List<Integer> indices = new ArrayList<Integer>(d_indexObjMap.keySet()); // copy
	// Iterates from the end backwards, so removal goes from highest index to lowest.
	ListIterator<Integer> i = indices.listIterator(indices.size());

	while (i.hasPrevious()) {
		remove(i.previous());
	}
}

}
