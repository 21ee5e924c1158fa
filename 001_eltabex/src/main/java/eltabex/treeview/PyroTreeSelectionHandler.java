/*
 * Keeps the Swing tree selection and the mediator's selection model in step in both directions. A
 * one-permit semaphore, taken with tryAcquire, marks a sync in progress. Tree selection events
 * caused by preUpdate and update are therefore dropped by valueChanged instead of being sent back
 * to the mediator, and user selections are not overwritten mid-forward. When a batch adds or
 * removes objects, or changes selection or the model, preUpdate clears the tree selection and
 * update rebuilds it from the mediator's selected objects.
 */
package eltabex.treeview;

import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.util.EventChannel;
import melvotra.util.Events;

public class PyroTreeSelectionHandler implements TreeSelectionListener {
	private final PyroMod 			d_pyMod;
	private final TreeSelectionModel d_tsm;
	private final PyroTreeModel      d_ptm;
	private final Semaphore			d_sema;

	public PyroTreeSelectionHandler(PyroMod py, TreeSelectionModel tsm, PyroTreeModel ptm) {
		d_pyMod = py;
		d_tsm	= tsm;
		d_ptm   = ptm;
		d_sema  = new Semaphore(1);
		tsm.addTreeSelectionListener(this);
	}

	/**
	 * Never blocks; it returns false while another sync holds the permit, and callers then skip
	 * their work.
	 */
	public boolean lock() {
		return d_sema.tryAcquire();
	}

	public void unlock() {
		d_sema.release();
	}

	private boolean	  containsSelEvents(Events event) {
		for(EventChannel channel : event.getAffectedChannels(Object.class)) {
			if(	channel.hasAddedObjs() || 
				channel.hasRemovedObjs() ||
				channel.containsChange(PyroMod.EVT_SEL) ||
				channel.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
				return true;
			} 
		}
		return false;
	}

	public void preUpdate(Events event) {
		if(containsSelEvents(event) && lock()) {
			d_tsm.clearSelection();
			unlock();
		} 
	}

	public void update(Events event) {
		if(containsSelEvents(event) && lock()) {
			// Paths are built in the iteration order of the mediator's selected set.
			Set<Object> objs = d_pyMod.getSelectionModel().getSelected(Object.class);
			TreePath[]	tps  = new TreePath[objs.size()];
			int			ii	 = 0;
			for(Object o : objs) {
				tps[ii++] = d_ptm.pathForObject(o);
			}
			d_tsm.setSelectionPaths(tps);
			unlock();
		}
	}

	private boolean	  objectInModel(Object obj) {
		TVEntryPoint ep = TVEntryPoints.ep(obj);
		if(ep == null) {
			return false;
		}
		return ep.objectInModel(d_pyMod, obj);
	}

	public void valueChanged(TreeSelectionEvent e) {
		// Selection changes made during a drag are not forwarded to the mediator.
		if(d_ptm.isDragging()) {
			return;
		}

		boolean locked = lock();
		if(!locked) { return; }

		TreePath[] paths = e.getPaths();
		if(paths.length == 0) {
			unlock();
			return;
		}

		// Only the first path is checked. If its node is not in the model, the tree selection is
		// cleared, and the event this causes is dropped because the lock is still held.
		if(!objectInModel(paths[0].getLastPathComponent())) {
			d_tsm.clearSelection();
			unlock();
			return;
		}
		
		// Mediator updates stay paused across both loops. Deselections run before selections, so
		// an object whose path was both removed and added ends up selected.
		d_pyMod.pauseUpdates();

		for(int ii = 0; ii < paths.length; ii++) {
			assert paths[ii] != null;
			Object obj =  paths[ii].getLastPathComponent();
			if(!e.isAddedPath(ii)) {
				// An FDSObject whose parent composite is still selected keeps its selected flag
				// when its own path is removed.
				if(obj instanceof FDSObject) {
					if(!objectsParentIsSelected((FDSObject)obj)) {
						((FDSObject)obj).setSelected(false);	
					}
				} else {
					d_pyMod.getSelectionModel().deselect(obj);
				}
			}
		}

		for(int ii = 0; ii < paths.length; ii++) {
			assert paths[ii] != null;
			Object obj =  paths[ii].getLastPathComponent();
			if(e.isAddedPath(ii)) {
				if(obj instanceof FDSObject) {
					((FDSObject)obj).setSelected(true);
				} else {
					d_pyMod.getSelectionModel().select(obj);
				}
			}
		}

		d_pyMod.resumeUpdates();

		unlock();
	}

	private boolean objectsParentIsSelected(FDSObject obj) {
		FDSComposite parent = obj.getParent();
		if(parent == null) {
			return false;
		}
		return parent.isSelected();
	}
}
