/*
 * Couples a model-view tool to one ATransformManipulator, created in the constructor and reused
 * for every selection. createManipulator loads geometry sources into that manipulator and hands it
 * out. Pressing the left button where no grip is found grabs the manipulator by its default handle
 * and grip, and holding Ctrl switches copy mode. A one-permit semaphore marks a copy-mode restart
 * in progress; while the permit is held, createManipulator returns the manipulator without
 * replacing its objects.
 */
package eltabex.mv.manipulators;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.domain.IGeomSrc;
import eltabex.mv.ModelView;

import melvotra.util.CollectionMetrics;
import melvotra.util.FilteredCollection;
import melvotra.util.Memento;

public abstract class ATransformTool extends AManipulationTool {

	private final Semaphore d_manipSema;

	private final ATransformManipulator d_geomManip;

	private boolean d_copyMode = false;

	protected abstract ATransformManipulator createManipulator();

	public ATransformTool(ModelView mv, ManipulatorManager manipMan) {
		super(mv, manipMan);

		this.d_manipSema = new Semaphore(1);
		// createManipulator is called from the constructor, before any subclass constructor body
		// or field initializer has run.
		this.d_geomManip = createManipulator();
	}

	protected ATransformManipulator getManipulator() {
		return d_geomManip;
	}

	@Override
	public Matrix4d getTransform() {
		return d_geomManip.getTransform();
	}

	@Override
	public boolean shouldSnap() {
		// Snapping is always requested outside a manipulation; during one the superclass decides.
		if (!isManipulating()) {
			return true;
		} else {
			return super.shouldSnap();
		}
	}

	@Override
	public <T extends IGeomSrc> IManipulator<T> createManipulator(
			Collection<? extends T> objs, Class<T> type) {
		CollectionMetrics<T> metrics = new CollectionMetrics<T>(objs);

		if (metrics.isExclusive(IGeomSrc.class)) {
			if (!d_manipSema.tryAcquire()) {
				return (IManipulator<T>) d_geomManip;
			}

			d_geomManip
					.setObjects(new FilteredCollection<IGeomSrc>(objs,
							IGeomSrc.class));
			d_manipSema.release();

			// An empty collection still clears the manipulator's objects before null is returned.
			if (objs.isEmpty()) {
				return null;
			} else {
				return (IManipulator<T>) d_geomManip;
			}
		} else {
			return null;
		}
	}

	@Override
	protected boolean transformsOnly() {
		return true;
	}

	@Override
	protected void performMousePressed(MouseEvent e) {
		if ((MouseEvent.BUTTON1 == e.getButton())
				&& (getCurrentGrip() == null) && (d_geomManip != null)) {

			/**
			 * no grip under the cursor: grab the manipulator by its default
			 * handle
			 */

			Point3d pt = getView().constrainPointToView(
					d_geomManip.getLocation(), getP0());

			// The location is first constrained to the view relative to getP0, so the drag starts
			// from a point consistent with the view.
			d_geomManip.setLocation(pt);

			manipulateWith(d_geomManip.getDefaultHandle(),
					d_geomManip.getDefaultGrip());
		}

		super.performMousePressed(e);
	}

	@Override
	protected void startManipulating(InputEvent e) {
		checkCopyMode(e);

		super.startManipulating(e);
	}

	@Override
	protected void performKeyPressed(KeyEvent e) {
		super.performKeyPressed(e);

		checkCopyMode(e);
	}

	@Override
	protected void performKeyReleased(KeyEvent e) {
		super.performKeyReleased(e);

		checkCopyMode(e);
	}

	private void checkCopyMode(InputEvent e) {
		boolean currMode = d_copyMode;

		// Copy mode follows whether Ctrl is held in the extended modifiers; other modifiers are
		// ignored.
		final boolean newMode = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);

		if (newMode != currMode) {
			updateAfterCopyModeChange(e, newMode);
		}
	}

	private void updateAfterCopyModeChange(final InputEvent e,
			final boolean newMode) {
		// The manipulation is restarted so the new copy mode takes effect. The handle state is
		// saved before stopping without commit, because the manipulator's cancel path resets the
		// handle, and it is restored afterwards. The same handles and grip are then resumed. The
		// permit is held throughout, so createManipulator keeps the current objects.
		if (isManipulating()) {
			boolean success = d_manipSema.tryAcquire();

			assert (success);

			Set<? extends IHandle> currHandles = getCurrentHandles();
			IHandleGrip<?> currGrip = getCurrentGrip();

			Memento mem = d_geomManip.memento();

			super.stopManipulating(false);

			d_copyMode = newMode;
			d_geomManip.setCopyMode(d_copyMode);

			d_geomManip.restore(mem);

			manipulateWith(currHandles, currGrip);

			super.startManipulating(e);

			d_manipSema.release();
		} else {
			d_copyMode = newMode;
			d_geomManip.setCopyMode(d_copyMode);
		}
	}

	@Override
	protected boolean cloneMode() {
		return d_copyMode;
	}

}
