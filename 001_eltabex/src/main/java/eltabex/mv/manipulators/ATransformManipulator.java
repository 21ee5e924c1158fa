/*
 * Drives transform-style editing of geometry sources through one handle, whose subclass-built
 * matrix is applied when the manipulation is committed. The constructor creates exactly one
 * TransformHandle through createHandle. getTransform, the location accessors and the memento all
 * go through that handle. During a drag the temp objects are the originals themselves, so nothing
 * is cloned early. On commit, fillModifyingTask builds one of two tasks: an undoable in-place
 * transform of the representative objects, or, in copy mode, a selection task that clones,
 * transforms and adds each object. Commit and cancel both reach finishModifying, which clears the
 * handle's accumulated changes; in copy mode that happens only once the selection task begins.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import lombok.SneakyThrows;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.util.GeomUtil;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IGeom;
import melvotra.gui.Application;
import melvotra.util.AUndoableTask;
import melvotra.util.IMemorable;
import melvotra.util.Memento;
import melvotra.util.Task;

public abstract class ATransformManipulator extends
		AbstractManipulator<IGeomSrc, PyroMod> implements IMemorable {

	public abstract class TransformHandle extends AbstractHandle<IGeomSrc>
			implements IMemorable {

		private final Collection<Vector3d> d_faceNormals;

		/**
		 * Final and updated in place by setLocation, so the Point3d returned by getLocation is the
		 * same instance for the handle's life and reflects later moves.
		 */
		private final Point3d d_location = new Point3d();

		public TransformHandle() {
			super(ATransformManipulator.this);

			d_faceNormals = new ArrayList<Vector3d>(6);

			d_faceNormals.add(GeomConstants.VEC3D_XNEG);
			d_faceNormals.add(GeomConstants.VEC3D_XPOS);

			d_faceNormals.add(GeomConstants.VEC3D_YNEG);
			d_faceNormals.add(GeomConstants.VEC3D_YPOS);

			d_faceNormals.add(GeomConstants.VEC3D_ZNEG);
			d_faceNormals.add(GeomConstants.VEC3D_ZPOS);

		}

		public void setLocation(Point3d p) {
			d_location.set(p);
		}

		@Override
		public Point3d getLocation() {
			return d_location;
		}

		public void resetLocationToCenterOfObjects() {
			resetLocationToCenterOfObjects(getAttachedObjects());
		}

		public void resetLocationToCenterOfObjects(
				Collection<? extends IGeomSrc> objects) {
			// The center is converted to a Point3d in Geometry.LU units, so the handle location is
			// held in that unit.
			Unit du = Geometry.LU;
			setLocation(GeomUtil.getCenter(objects).getPoint3dValue(du));
		}

		/**
		 * The matrix accumulated since the last resetChanges; fillModifyingTask reads it before
		 * finishModifying clears it.
		 */
		protected abstract Matrix4d getTransform();

		protected abstract void resetChanges();

		@Override
		public Collection<Vector3d> getAttachedFaceNormals() {
			return d_faceNormals;
		}

	}

	protected abstract TransformHandle createHandle();

	protected abstract IHandleGrip<IGeomSrc> getDefaultGrip();

	/**
	 * Undoable task that applies one matrix to a fixed list of objects and keeps their earlier
	 * geometry for undo.
	 */
	private static class TransformManyTask extends AUndoableTask {

		private final List<IGeomSrc> d_objs;

		private List<IGeom> d_oldGeom;

		private final Matrix4d d_xform;

		public TransformManyTask(Collection<IGeomSrc> objs, Matrix4d xform) {
			d_objs = new ArrayList<IGeomSrc>(objs);
			d_xform = xform;
		}

		@Override
		public void run() {
			// Old geometry is captured only when none is held. Undo clears it, so a redo
			// recaptures from the restored geometry. Because the matrix is always applied to the
			// captured geometry and not to the current one, repeated runs do not compound it.
			if (d_oldGeom == null) {
				d_oldGeom = new ArrayList<IGeom>(d_objs.size());

				for (IGeomSrc obj : d_objs) {
					d_oldGeom.add(obj.getGeom());
				}
			}

			EltaBex.getApp().getMediator().pauseUpdates();

			for (int i = 0; i < d_objs.size(); ++i) {
				d_objs.get(i).setGeom(
						d_oldGeom.get(i).transform(d_xform,
								IGeom.XformOp.RETAINED));
			}

			EltaBex.getApp().getMediator().resumeUpdates();
		}

		@Override
		public void undo() {
			EltaBex.getApp().getMediator().pauseUpdates();

			for (int i = 0; i < d_objs.size(); ++i) {
				d_objs.get(i).setGeom(d_oldGeom.get(i));
			}

			d_oldGeom = null;
			EltaBex.getApp().getMediator().resumeUpdates();
		}

	}

	private final Collection<IHandle<IGeomSrc>> d_handles;

	private final TransformHandle d_handle;

	private boolean d_copyMode = false;

	public ATransformManipulator() {
		this(new Vector<IGeomSrc>(0));
	}

	public ATransformManipulator(Collection<IGeomSrc> objs) {
		super(objs, IGeomSrc.class);

		// createHandle runs after the superclass constructor but before any subclass constructor
		// body or field initializer, so implementations cannot rely on subclass fields.
		this.d_handle = createHandle();

		this.d_handles = new ArrayList<IHandle<IGeomSrc>>(1);

		this.d_handles.add(this.d_handle);
	}

	@Override
	public Collection<? extends IHandle<IGeomSrc>> getHandles() {
		return d_handles;
	}

	public TransformHandle getDefaultHandle() {
		return d_handle;
	}

	public Point3d getLocation() {
		return d_handle.getLocation();
	}

	public void setLocation(Point3d p) {
		d_handle.setLocation(p);
	}

	public void setCopyMode(boolean mode) {
		d_copyMode = mode;
	}

	@Override
	protected void fillTempObjects(Map<IGeomSrc, IGeomSrc> temps) {
		/**
		 * temp objects are the original objects themselves; copies are only
		 * made when the modifying task is built in copy mode
		 */
		for (Map.Entry<IGeomSrc, IGeomSrc> objPair : temps.entrySet()) {
			// Each value is set to its own key, so getRepresentativeObjects returns the originals
			// during a drag.
			objPair.setValue(objPair.getKey());
		}
	}

	@Override
	public void prepareForManipulationFinish(boolean commit) {
		/**
		 * manipulation is finished automatically with transform manipulations
		 */
	}

	@Override
	public Memento memento() {
		return getDefaultHandle().memento();
	}

	@Override
	public void restore(Memento m) {
		getDefaultHandle().restore(m);
	}

	@Override
	protected Task fillModifyingTask() {
		EltaBex app = (EltaBex) Application.getApp();

		final PyroMod mod = app.getMediator();

		Task t;

		// The matrix is read before either branch calls finishModifying, which resets the handle;
		// reading it afterwards would lose the drag.
		final Matrix4d xform = getTransform();

		if (d_copyMode) {
			// In copy mode the work is deferred until the select task begins. At that point each
			// attached object that has a manager is cloned, the clone's geometry is transformed,
			// and make-unique and add tasks are queued for it. Objects without a manager are
			// skipped, and the clones become the selection.
			t = new SelectTask(mod) {

				@Override
				@SneakyThrows
				protected void queueBeginRuntimeTasks() {
					Collection<IGeomSrc> created = new ArrayList<IGeomSrc>(
							getAttachedObjects().size());

					for (IGeomSrc obj : getAttachedObjects()) {
						IPyroManager man = GeomUtil.getManager(mod, obj);

						if (man == null) {
							continue;
						}

						IGeomSrc newObj = (IGeomSrc) obj.clone();

						newObj.setGeom(newObj.getGeom().transform(xform,
								IGeom.XformOp.RETAINED));

						created.add(newObj);

						addTask(man.taskMakeUnique(newObj));
						addTask(man.taskAdd(newObj));

					}

					setObjectsToSelect(created);

					// The handle is reset only when this select task begins, not when
					// fillModifyingTask returns.
					finishModifying();
				}
			};
		} else {
			// getRepresentativeObjects yields the temp values here, which fillTempObjects set to
			// the originals, so the originals themselves are transformed.
			t = new TransformManyTask(getRepresentativeObjects(), xform);
			finishModifying();
		}

		return t;
	}

	@Override
	protected void cancelModifying() {
		/**
		 * this manipulator deals in objects, so there is no original
		 * transformation to undo to beyond this point, so just clear the
		 * transform just like we would if we were modifying the objects
		 */
		finishModifying();
	}

	protected void finishModifying() {
		d_handle.resetChanges();
	}

	public Matrix4d getTransform() {
		return d_handle.getTransform();
	}

}
