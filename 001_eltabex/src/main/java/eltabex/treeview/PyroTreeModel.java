/*
 * Adapts the mediator's object graph to a Swing tree whose root is the mediator itself. Most
 * questions about a node (leaf, child count, child, index, parent, rename, drop) go to the entry
 * point that TVEntryPoints picks for it, and nodes without one are treated as outside the tree.
 * Child lists may be served from per-parent SortCache objects, built lazily and dropped when
 * update sees model, child-list or order changes. update turns one batch of Events into listener
 * calls in a fixed order: insertions, then structure changes, then node changes. Paths are built
 * by walking parent links until the chain reaches the root.
 */
package eltabex.treeview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.managers.IPyroManager;

import melvotra.gui.IDnDTreeModel;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IdentityHashSet;
import melvotra.util.SortCache;
import melvotra.util.theUtil;

public class PyroTreeModel implements IDnDTreeModel {
	private final PyroMod   			  d_mediator;
	private final List<TreeModelListener> d_listeners;
	private		  boolean				  d_dragging;
	/**
	 * Keyed by identity, so distinct parents that compare equal still get separate caches; an
	 * entry lives until an invalidate method removes it.
	 */
	private	      Map<Object, SortCache>  d_caches = new IdentityHashMap<Object, SortCache>();


	public PyroTreeModel(PyroMod 		  mediator) {
		super();
		d_mediator = mediator;
		d_listeners = new ArrayList<TreeModelListener>();
		d_dragging = false;
	}

	@SuppressWarnings("unchecked")
	public <T> TVEntryPoint<T>   ep(T obj) {
		return TVEntryPoints.ep(obj);
	}

	public Object getRoot() {
		// pathForObject accepts a path only if its parent chain ends at this object.
		return d_mediator;
	}


	private void invalidateCaches() {
		d_caches.clear();
	}

	private void invalidateCache(IPyroManager mgr) {
		d_caches.remove(mgr);
	}

	private void invalidateChildCaches(Collection<?> collection) {
		d_caches.keySet().removeAll(collection);
	}


	@SuppressWarnings("unchecked")
	private SortCache  getSortCache(Object o) {
		SortCache sc = d_caches.get(o);

		if(sc != null) {
			return sc;
		}

		TVEntryPoint ep = ep(o);
		
		if(ep == null) {
			return null;
		}

		sc = ep.cacheChildren(d_mediator, o);
		d_caches.put(o, sc);

		return sc;
	}
		
	public boolean isLeaf(Object obj) {
		TVEntryPoint ep = ep(obj);

		// Paired with getChildCount, which returns 0 for the same nodes.
		if(ep == null) {
			return false;
		}

		return ep.isLeaf(d_mediator, obj);
	}

	public int getChildCount(Object obj) {
		TVEntryPoint ep = ep(obj);

		if(ep == null) {
			return 0;
		}

		// The count always comes from the entry point, even for parents whose children are read
		// from a SortCache, so getNumChildren and the cache need the same size for indices to line
		// up.
		return ep.getNumChildren(d_mediator, obj);
	}

	public Object getChild(Object obj, int index) {
		TVEntryPoint ep = ep(obj);
		if(ep == null) {
			return null;
		}

		if(ep.isLeaf(d_mediator, obj)) {
			return null;
		}

		// When the entry point asks for cached indexes, the child comes from the lazily built
		// SortCache. Otherwise the entry point answers directly on each call.
		if(ep.cacheIndexes(d_mediator, obj)) {
			SortCache sc = getSortCache(obj);
			return sc.get(index);
		} 

		return ep.getChild(d_mediator, obj, index);
	}

	public int getIndexOfChild(Object obj, Object child) {
		TVEntryPoint ep 	  = ep(obj);

		if(ep == null) {
			return -1;
		}

		if(ep.isLeaf(d_mediator, obj)) {
			return -1;
		}

		if(ep.cacheIndexes(d_mediator, obj)) {
			SortCache sc  = getSortCache(obj);
			// Uses the same cache as getChild, so child lookup and index lookup share one
			// ordering.
			return sc.indexOf(child);
		}

		return ep.indexOfChild(d_mediator, obj, child);
	}

	/**
	 * Swing calls this when an in-place edit is committed. The value is cast to String and
	 * trimmed; a blank result such as "   " is ignored and the old name stays.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		Object obj	   = path.getLastPathComponent();
		String newName = ((String)newValue).trim();
		if(newName.length() == 0) {return;}

		TVEntryPoint ep = ep(obj);
		// canRename is checked again at commit time rather than relying only on the editor's check
		// when editing began.
		if(ep != null && ep.canRename(d_mediator, obj)) {
			ep.setName(d_mediator, obj, newName);
		}
	}

	public void addTreeModelListener(TreeModelListener l) {
		d_listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		d_listeners.remove(l);
	}

	/**
	 * Caches are invalidated first so that the child and index lookups made while building events
	 * below see the new child lists.
	 */
	public void update(Events event) {
		for(EventChannel channel : event.getAffectedChannels(PyroMod.class)) {
			if(channel.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
				invalidateCaches();
			}
		}
		for(EventChannel channel : event.getAffectedChannels(IPyroObject.class)) {
			// Only parents whose children were added, removed or reordered lose their cache.
			invalidateChildCaches(channel.getChangedObjs(new Object[] {PyroMod.EVT_CHILDREN_ADDED, PyroMod.EVT_CHILDREN_REMOVED, PyroMod.EVT_ORDER_CHANGED}));
		}

		
		@SuppressWarnings("unchecked")
		Set<Object> changedObjs		 = new IdentityHashSet();
		@SuppressWarnings("unchecked")
		Set<Object> nonSelChanged	 = new IdentityHashSet();
		@SuppressWarnings("unchecked")
		Set<Object> addedObjs		 = new IdentityHashSet();
		boolean		modelChanged	 = false;
		
		// Reorders and removals become structure-changed events, additions become insert events,
		// and any change except selection becomes a node-changed event.
		for(EventChannel channel : event.getAffectedChannels(IPyroObject.class)) {
			changedObjs.addAll(		  channel.getChangedObjs(new Object[] {PyroMod.EVT_ORDER_CHANGED, PyroMod.EVT_CHILDREN_REMOVED}));
			addedObjs  .addAll(		  channel.getAddedObjs());
			nonSelChanged.addAll(     channel.getChangedNotOfType(new Object[] {PyroMod.EVT_SEL}));
		}
		

		// Any event on the SimParams.Misc channel refreshes the surface manager's node.
		modelChanged	  |=	  !event.getAffectedChannels(SimParams.Misc.class).isEmpty();

		// An added object whose ancestor was also added is dropped, since the ancestor's insertion
		// covers its subtree. The remaining objects are grouped by parent, one insert event per
		// parent.
		List<TreeModelEvent>    insertionEvents = toInsertionTreeEvents(pruneToHighestParents(addedObjs));

		for(TreeModelEvent change : insertionEvents) {
			fireTreeNodesInserted(change);
		}

		// Each highest changed object gets a structure-changed event on its own path; objects with
		// no path are skipped.
		Set<Object> changeParents = pruneToHighestParents(changedObjs);
		for(Object child : changeParents) {
			TreePath p = pathForObject(child);
			if(p != null ) {
				TreeModelEvent tme = new TreeModelEvent(this, p);
				fireTreeStructureChanged(tme);
			}
		}

		List<TreeModelEvent>	nonSelectionEvents = toGeneralTreeEvents(nonSelChanged);
		for(TreeModelEvent change : nonSelectionEvents) {
			fireTreeNodesChanged(change);
		}

		if(modelChanged) {
			TreePath path = pathForObject(d_mediator.getSurfaceMgr());							 
			TreeModelEvent tme = new TreeModelEvent(this, path);
			fireTreeNodesChanged(tme);
		}
	}

	/**
	 * Keeps only objects with no ancestor in the same set; for example, from {A, B} where A is B's
	 * parent, only A remains.
	 */
	private Set<Object> pruneToHighestParents(Set<?> objs) {
		Set<Object> ret = new IdentityHashSet<Object>(objs.size());
						 
		for(Object o : objs) {
			if(!containsParent(objs, o)) {
				ret.add(o);
			}
		}
		return ret;
	}
	
	/**
	 * Walks parent links upward without counting obj itself. Reaching an object that has no entry
	 * point ends the walk as not found.
	 */
	private boolean	  containsParent(Set<?> set, Object obj) {
		Object curObj = obj;
		while(curObj != null) {
			TVEntryPoint ep = ep(curObj);
			if(ep == null) {return false;}
			curObj = ep.getParent(d_mediator, curObj);
			if(curObj != null && set.contains(curObj)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Listeners are called in the order they were added; the other fire methods below follow the
	 * same loop.
	 */
	protected void fireTreeStructureChanged(TreeModelEvent e) {
		for(int ii = 0; ii < d_listeners.size(); ii++) {
			TreeModelListener listener = d_listeners.get(ii);
			listener.treeStructureChanged(e);
		}
	}

	protected void fireTreeNodesChanged(TreeModelEvent e) {
		for(int ii = 0; ii < d_listeners.size(); ii++) {
			TreeModelListener listener = d_listeners.get(ii);
			listener.treeNodesChanged(e);
		}
	}
	protected void fireTreeNodesInserted(TreeModelEvent e) {
		for(int ii = 0; ii < d_listeners.size(); ii++) {
			TreeModelListener listener = d_listeners.get(ii);
			listener.treeNodesInserted(e);
		}
	}
	protected void fireTreeNodesRemoved(TreeModelEvent e) {
		for(int ii = 0; ii < d_listeners.size(); ii++) {
			TreeModelListener listener = d_listeners.get(ii);
			listener.treeNodesRemoved(e);
		}
	}

	private <C, E> List<TreeModelEvent> toInsertionTreeEvents(Collection<E> changedList) {
		Map<Object, Set<E>> parentChildMap = getParentChildMap(changedList);
		return toAddRemoveTreeEvents(parentChildMap);
	}

	private <E> List<TreeModelEvent> toGeneralTreeEvents(Collection<E> changedList) {
		Map<?, Set<E>> parentChildMap = getParentChildMap(changedList);
		return toGeneralTreeEvents(parentChildMap);
	}

	/**
	 * Builds one node-changed event per parent. Children and their current indices from
	 * getIndexOfChild are listed in the set's iteration order, not sorted.
	 */
	private <E> List<TreeModelEvent> toGeneralTreeEvents(Map<?, Set<E>> valuesToParents) {
		List<TreeModelEvent> events = new ArrayList<TreeModelEvent>(valuesToParents.size());
		
		for(Map.Entry<?, Set<E>> childParent : valuesToParents.entrySet()) {
			Object		  parent	  = childParent.getKey();
			Set<E> 		  childSet    = childParent.getValue();
			Object[]	  children	  = childSet.toArray();
			TreePath	  path	      = pathForObject(parent);
			int[] 		  childIndices;

			childIndices  = new int[children.length];

			for(int ii = 0; ii < children.length; ii++) {
				childIndices[ii] = getIndexOfChild(parent, children[ii]);
			}
			events.add(new TreeModelEvent(this, path, childIndices, children));
		}

		return events;
	}

	private <E> List<TreeModelEvent> 
						  toAddRemoveTreeEvents(
								Map<?, Set<E>> valuesToParents) {

		List<TreeModelEvent> events = new ArrayList<TreeModelEvent>(valuesToParents.size());

		for(Map.Entry<?, Set<E>> childParent : valuesToParents.entrySet()) {
			Object		   parent = childParent.getKey();
			Set<E>		   childSet = childParent.getValue();
			TreePath       path	  = pathForObject(parent);
			SortedMap<Integer, Object>  indSorter;
			int[]		   childInds;
			Object[]	   children;

			// Keying by index means two children that report the same index collapse into one
			// entry, and the later one is kept; children at indices 4 and 1 yield [1, 4].
			indSorter = new TreeMap<Integer, Object>();
			for(Object child : childSet) {
				indSorter.put(getIndexOfChild(parent, child), child);							//	keyed by index so indices and children come out in ascending order
			}

			childInds = theUtil.toIntArray(indSorter.keySet());
			children  = indSorter.values().toArray();
			events.add(new TreeModelEvent(this, path, childInds, children));
		}
		return events;
	}
	
	private <E> Set<Object> getParents(Collection<E> objs) {
		Set<Object> parents = new IdentityHashSet();
		for(Object curObj : objs) {
			Object parent  = parentForObject(curObj);
			if(parent == null) { continue; }
			
			parents.add(parent);
		}
		return parents;
	}

	/**
	 * Groups objects under their parent in an identity map, so each parent object gets its own
	 * set. Objects for which parentForObject returns null are left out.
	 */
	private <E> Map<Object, Set<E>> getParentChildMap(Collection<E> objs) {
		Map<Object, Set<E>> parentsToChild =  new IdentityHashMap<Object, Set<E>>();
		for(Object curObj : objs) {
			Object curChange = curObj;
			Object parent   = parentForObject(curChange);
			if(parent == null) { continue; }
			
			Set<E> addSet = parentsToChild.get(parent);
			if(addSet == null) {
				addSet = new IdentityHashSet<E>();
				parentsToChild.put(parent, addSet);
			}
			addSet.add((E)curChange);
		}
		return parentsToChild;
	}

	private TreeModelEvent remEvent(Object obj) {
		Object[] removedNodes  = new Object[getChildCount(obj)];
		for(int ii = 0; ii < removedNodes.length; ii++) { 
			removedNodes[ii] = getChild(obj, ii); 
		}
					

		int[]	 anchor = {-0x7FFFFFFF};
		TreeModelEvent tme = new TreeModelEvent(
			this,
			pathForObject(obj),
			anchor,
			removedNodes);
		
		return tme;
	}

		private TreeModelEvent sibsEvent(Object obj) {
			Object[] removedNodes  = new Object[getChildCount(obj)];
			int[]    removedInds   = new int[removedNodes.length];
					
			for(int ii = 0; ii < removedNodes.length; ii++) { removedNodes[ii] = getChild(obj, ii); removedInds[ii] = ii; }

			TreeModelEvent tme = new TreeModelEvent(
										this,
										pathForObject(obj),
										removedInds,
										removedNodes);
		
			return tme;
		}

		private TreeModelEvent nodeEvent(Object obj) {
			TreeModelEvent tme = new TreeModelEvent(
										this,
										pathForObject(obj));
			return tme;
		
		}


	private boolean 
						  isInTree(Object obj) {
		TVEntryPoint ep = ep(obj);
		return ep != null;
	}

	/**
	 * Collects obj and its ancestors via parentForObject, then reverses the list so the root comes
	 * first; for example, C under B under the root gives [root, B, C]. Returns null when obj has
	 * no entry point, or when its chain ends somewhere other than the root, which also prints the
	 * class name to standard error.
	 */
	public TreePath		  pathForObject(Object obj) {
		if(obj == getRoot()) {
			return new TreePath(obj);
		}

		if(!isInTree(obj)) {
			return null;
		}

		ArrayList<Object> path = new ArrayList<Object>();
		Object curObj = obj;
		
		while(curObj != null) {
			path.add(curObj);
			curObj = parentForObject(curObj);
		}

		if(path.isEmpty() || path.get(path.size() - 1) != getRoot()) {
			System.err.println("returning null tree path for: " + obj.getClass().getName());
			return null;
		}


		Object[] finalPath = new Object[path.size()];
		for(int ii = (path.size() - 1); ii >= 0; ii--) {
			finalPath[(path.size() - ii - 1)] = path.get(ii);
		}

		TreePath tp = new TreePath(finalPath);
		return tp;
	}

	public Object parentForObject(Object obj) {
		TVEntryPoint ep = ep(obj);

		if(ep == null) {
			return null;
		}

		return ep.getParent(d_mediator, obj);
	}

	/**
	 * The new parent's entry point decides drops; a parent without one refuses them, and drop then
	 * does nothing.
	 */
	public boolean canDrop(List target, Object newParent) {
		TVEntryPoint ep = ep(newParent);
		if(ep == null) {
			return false;
		}

		return ep.canDrop(d_mediator, target, newParent);
	}

	public void drop(List dropTarget, Object newParent, int index) {

		TVEntryPoint ep = ep(newParent);

		if(ep == null) {
			return;
		}

		ep.drop(d_mediator, dropTarget, newParent, index);
	}

	public void drop(List target, Object newParent) {
		// Passes index 0 to the entry point's drop.
		drop(target, newParent, 0);
	}

	/**
	 * PyroTreeSelectionHandler ignores tree selection changes while this flag is true.
	 */
	public void setDragging(boolean dragging) {
		d_dragging = dragging;
	}

	public boolean isDragging() {
		return d_dragging;
	}

	public boolean isLeafDroppable(Object node) {
		return false;
	}

	private static class TreeAddComparator implements Comparator<TreeModelEvent> {
		public int compare(TreeModelEvent a, TreeModelEvent b) {
			if(b.getTreePath().isDescendant(a.getTreePath())) {
				return 1;
			} else if(a.getTreePath().isDescendant(b.getTreePath())) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
