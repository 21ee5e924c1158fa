/*
 * Base for manipulators that edit geometry sources through an identity map from each original
 * object to its temporary object. startManipulating fills the map through fillTempObjects when the
 * grip modifies objects. taskFinishManipulating then either builds the commit task from that map
 * or cancels, and afterwards clears the temp values and the editing grip. The default commit
 * copies each temp's geometry onto its original in an undoable task.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lombok.SneakyThrows;

import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;

import melvotra.geometry.objs.IGeom;
import melvotra.gui.IDomainObject;
import melvotra.gui.Mediator;
import melvotra.util.AUndoableTask;
import melvotra.util.KeyableObject;
import melvotra.util.Task;

public abstract class AbstractManipulator<T extends IGeomSrc, D extends Mediator>
		extends KeyableObject implements IManipulator<T> {

	/**
	 * Keys and values are read from the same map in matching order. New geometry is taken at
	 * construction and original geometry on the first run; the original is kept afterwards, so
	 * redo reuses it.
	 */
	private static class SetGeomTask extends AUndoableTask {

		private final List<IGeomSrc> d_objs;

		private final List<IGeom> d_newGeom;

		private List<IGeom> d_originalGeom;

		public SetGeomTask(Map<? extends IGeomSrc, ? extends IGeomSrc> temps) {
			d_objs = new ArrayList<IGeomSrc>(temps.keySet());
			d_newGeom = new ArrayList<IGeom>(d_objs.size());

			for (Object o : temps.values()) {
				d_newGeom.add(((IGeomSrc) o).getGeom());
			}
		}

		@Override
		public void run() {
			if (d_originalGeom == null) {
				d_originalGeom = new ArrayList<IGeom>(d_newGeom.size());

				for (IGeomSrc obj : d_objs) {
					d_originalGeom.add(obj.getGeom());
				}
			}

			setGeom(d_newGeom);
		}

		@Override
		public void undo() {
			setGeom(d_originalGeom);
		}

		private void setGeom(List<IGeom> geomList) {
			EltaBex.getApp().getMediator().pauseUpdates();

			for (int i = 0; i < d_objs.size(); ++i) {
				d_objs.get(i).setGeom(geomList.get(i));
			}

			EltaBex.getApp().getMediator().resumeUpdates();
		}

	}

	private boolean d_manipulating = false;

	/**
	 * An identity map, so objects are keyed by reference rather than equals. Values are null
	 * outside a manipulation.
	 */
	private final Map<T, T> d_objects;

	private final Class<T> d_type;

	private D d_domain;

	private IHandleGrip<T> d_editingGrip;

	public AbstractManipulator(Class<T> type) {
		this(new Vector<T>(0), type);
	}

	public AbstractManipulator(T obj, Class<T> type) {
		this(Arrays.asList(obj), type);
	}

	public AbstractManipulator(Collection<T> objs, Class<T> type) {
		d_objects = new IdentityHashMap<T, T>(objs.size());

		this.d_type = type;

		setObjects(objs);
	}

	public void setObjects(Collection<T> objects) {
		d_objects.clear();
		// The domain comes from the last object that implements IDomainObject, and stays null if
		// none does.
		d_domain = null;
		
		for (T obj : objects) {
			d_objects.put(obj, null);

			if (obj instanceof IDomainObject) {
				d_domain = (D) ((IDomainObject) obj).getDomain();
			}
		}
	}

	public boolean isManipulating() {
		return d_manipulating;
	}

	private void clearTempValues() {
		for (Map.Entry<T, T> e : d_objects.entrySet()) {
			e.setValue(null);
		}
	}

	@Override
	public void prepareForManipulationFinish(boolean commit) {
	}

	@SneakyThrows
	protected void fillTempObjects(Map<T, T> temps) {
		for (T obj : temps.keySet()) {
			// Each temp is a clone cast to the manipulator's type; a checked exception from clone
			// is rethrown unchecked through SneakyThrows.
			temps.put(obj, d_type.cast(obj.clone()));
		}
	}

	@Override
	public Class<T> getObjectType() {
		return d_type;
	}

	public boolean willModifyObjects() {
		// Reads the editing grip, which is set only between startManipulating and
		// taskFinishManipulating.
		return d_editingGrip.modifiesObjects();
	}

	@Override
	public Map<T, T> startManipulating(IHandleGrip<T> editingGrip) {
		d_manipulating = true;

		d_editingGrip = editingGrip;

		// A grip that does not modify objects gets no temps, and null is returned.
		if (d_editingGrip.modifiesObjects()) {
			fillTempObjects(d_objects);

			return d_objects;
		} else {
			return null;
		}
	}

	protected Task fillModifyingTask() {
		return new SetGeomTask(d_objects);
	}

	protected void cancelModifying() {
		/**
		 * this manipulator deals in objects, so there is no original state to
		 * undo to beyond this point, so there's nothing to do
		 */

	}

	@Override
	public Task taskFinishManipulating(boolean commit) {
		// A task is built only when there are objects and the grip modifies them.
		// fillModifyingTask runs before clearTempValues, so it can still read the temps. Both
		// branches clear the grip and the manipulating flag.
		if (!d_objects.isEmpty() && d_editingGrip.modifiesObjects()) {

			Task t = null;

			if (commit) {
				t = fillModifyingTask();
			} else {
				cancelModifying();
			}

			clearTempValues();

			d_manipulating = false;
			d_editingGrip = null;

			return t;
		} else {
			d_editingGrip = null;
			d_manipulating = false;

			return null;
		}
	}

	@Override
	public Collection<T> getRepresentativeObjects() {
		// During a manipulation the temps are returned; otherwise the originals are.
		if (d_manipulating) {
			return d_objects.values();
		} else {
			return d_objects.keySet();
		}
	}

	@Override
	public Collection<T> getAttachedObjects() {
		return d_objects.keySet();
	}

	@Override
	public Map<T, T> getOriginalToTempMap() {
		return d_objects;
	}

}
