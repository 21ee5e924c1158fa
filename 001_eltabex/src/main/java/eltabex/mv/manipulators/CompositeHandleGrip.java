/*
 * A grip made of several sub-grips on one handle. Its location is the handle's, its directions are
 * those of all sub-grips combined, and both activation and point constraint are passed to every
 * sub-grip.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

public class CompositeHandleGrip<T extends IGeomSrc> extends AbstractHandleGrip<T> {

	private Collection<? extends IHandleGrip<T>> d_grips;

	public CompositeHandleGrip(IHandle<T> handle,
			Collection<? extends IHandleGrip<T>> grips) {
		super(handle);

		d_grips = grips;
	}

	public void setGrips(Collection<IHandleGrip<T>> grips) {
		d_grips = grips;
	}

	@Override
	public Point3d getLocation() {
		return getAttachedHandle().getLocation();
	}

	@Override
	public Collection<Vector3d> getConstrainingDirections() {
		Collection<Vector3d> dirs = new ArrayList<Vector3d>();

		for (IHandleGrip<T> grip : d_grips) {
			dirs.addAll(grip.getConstrainingDirections());
		}

		return dirs;
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);

		for (IHandleGrip<T> grip : d_grips) {
			grip.setActive(active);
		}
	}

	@Override
	public Point3d constrainPoint(Vector3d dir, Point3d loc) {
		// Sums each sub-grip's offset from the handle. For example, X and Y directional grips on a
		// handle at the origin map (2,3,5) to (2,0,0) and (0,3,0), giving (2,3,0). Null results
		// are skipped; if all are null, the handle location is returned.
		Point3d origin = new Point3d(getLocation());
		Point3d locSum = new Point3d(0, 0, 0);

		for (IHandleGrip<T> grip : d_grips) {
			Point3d newLoc = grip.constrainPoint(dir, loc);

			if (newLoc == null) {
				continue;
			}

			newLoc.sub(origin);
			locSum.add(newLoc);
		}

		locSum.add(origin);

		return locSum;
	}

}
