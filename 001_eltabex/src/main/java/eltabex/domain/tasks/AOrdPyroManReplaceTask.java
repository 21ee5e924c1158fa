/*
 * Replaces objects in an ordered manager at their original positions, optionally with paired
 * replacements, and can undo the swap. queueBeginRuntimeTasks records each object's current index
 * in ascending order. run removes those indexes from highest to lowest, then adds each replacement
 * at its recorded index. undo reverses this: it removes the replacements and reinserts the
 * originals.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IOrderedPyroManager;

import melvotra.util.CompositeTask;

public abstract class AOrdPyroManReplaceTask<V extends IPyroObject>
extends CompositeTask<PyroMod> {

	private final IOrderedPyroManager<V> d_manager;
	
	private final Map<Integer, V> d_indexObjMap;
	
	private final Map<V, V> d_objReplMap;
	private final boolean d_replAvailable;
	
	public AOrdPyroManReplaceTask(IOrderedPyroManager<V> manager,
								  List<? extends V> toRemove,
								  List<? extends V> replacements) {
		super(manager.getDomain());
		d_manager = manager;
		d_indexObjMap = new TreeMap<Integer, V>();
		d_replAvailable = (replacements != null);
		// Keyed by identity. A replacement list is paired with toRemove by position and must hold
		// at least as many elements, or iter.next throws.
		d_objReplMap = new IdentityHashMap<V, V>(toRemove.size());
		
		if (d_replAvailable) {
			Iterator<? extends V> iter = replacements.iterator();

			for (V root : toRemove) {
				V obj = iter.next();
				
				d_objReplMap.put(root, obj);
			}
		} else {
			for (V root : toRemove) {
				d_objReplMap.put(root, null);
			}
		}
	}
	
	public int getEst() {
		return 1;
	}

	protected abstract void remove(int index);
	
	protected abstract void add(V d_object, int parameter);

	
	
	protected void queueBeginRuntimeTasks() {
		for (V obj : d_objReplMap.keySet()) {
			int index = d_manager.indexOf(obj);
			assert index != -1;
			d_indexObjMap.put(index, obj);
		}
	}

	@Override
	public void undo() {
		pauseUpdates();
		
		if (d_replAvailable) {
			removeIndexes();
		}

		for (Map.Entry<Integer, V> ent : d_indexObjMap.entrySet()) {
			add(ent.getValue(), ent.getKey());
		}
		
		resumeUpdates();
	}

	@Override
	public void run() {
		super.run();
		
		pauseUpdates();

		removeIndexes();
		
		if (d_replAvailable) {
			for (Map.Entry<Integer, V> ent : d_indexObjMap.entrySet()) {
				add(d_objReplMap.get(ent.getValue()), ent.getKey());
			}
		}
		
		resumeUpdates();
	}

	/**
	 * Removes from the highest index down so that earlier removals do not shift later ones: for
	 * indexes 2 and 5, removing 2 first would move the object at 5 to index 4.
	 */
	private void removeIndexes() {
		List<Integer> indexList = new ArrayList<Integer>(d_indexObjMap.keySet());
		
		for (ListIterator<Integer> liter = indexList.listIterator(indexList.size());
			 liter.hasPrevious(); ) {
			int index = liter.previous();
			remove(index);
		}
	}

}
