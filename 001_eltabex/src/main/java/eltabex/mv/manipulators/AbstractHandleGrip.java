/*
 * Base grip that holds its handle, an active flag and a model-space distance, and turns pointer
 * moves into handle moves through the subclass's constrainPoint.
 */
package eltabex.mv.manipulators;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

import melvotra.util.KeyableObject;

public abstract class AbstractHandleGrip<T extends IGeomSrc> extends
		KeyableObject implements IHandleGrip<T> {

	private IHandle<T> d_attachedHandle = null;

	private boolean d_active = false;

	private double d_distFromHandle = 0.0;

	private static final double GRIP_PIXEL_DISTANCE = 30.0;

	public AbstractHandleGrip(IHandle<T> handle) {
		d_attachedHandle = handle;
	}

	public IHandle<T> getAttachedHandle() {
		return d_attachedHandle;
	}

	@Override
	public double getDistFromHandle() {
		return d_distFromHandle;
	}

	public void setDistFromHandle(double dist) {
		d_distFromHandle = dist;
	}

	@Override
	public void setActive(boolean active) {
		d_active = active;
	}

	@Override
	public boolean isActive() {
		return d_active;
	}

	@Override
	public boolean modifyHandleLocation(Vector3d dir, Point3d loc) {
		loc = constrainPoint(dir, loc);

		// A null from constrainPoint rejects the move, and false is returned.
		if (loc == null) {
			return false;
		}

		return getAttachedHandle().modifyHandleLocation(dir, loc);
	}

	@Override
	public boolean modifyGripLocation(Vector3d dir, Point3d loc) {
		// The handle moves by the same offset as the constrained grip point. For example, a grip
		// at (1,0,0) dragged to a constrained (3,0,0) gives a translation of (2,0,0), so a handle
		// at (0,0,0) is asked to move to (2,0,0). No move is requested when the point is rejected
		// or unchanged.
		final Point3d oldLoc = getLocation();

		loc = constrainPoint(dir, loc);

		if ((loc != null) && (!loc.equals(oldLoc))) {
			Vector3d translation = new Vector3d();
			translation.sub(loc, oldLoc);

			Point3d newHandleLoc = getAttachedHandle().getLocation();

			newHandleLoc.add(translation);

			return getAttachedHandle().modifyHandleLocation(dir, newHandleLoc);
		} else {
			return false;
		}
	}

	@Override
	public double getPixelDistFromHandle() {
		// A fixed pixel offset, separate from the model-space distance set by setDistFromHandle.
		return GRIP_PIXEL_DISTANCE;
	}

	@Override
	public boolean modifiesObjects() {
		return true;
	}

}
