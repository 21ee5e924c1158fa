/*
 * A grip that moves only along one normalized direction through its handle, placed at a set
 * distance along that direction.
 */
package eltabex.mv.manipulators;

import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

public class DirectionalHandleGrip<T extends IGeomSrc> extends
		AbstractHandleGrip<T> {

	public static final double DEFAULT_GRIP_DISTANCE = 1.0;

	private Vector3d d_direction;

	public DirectionalHandleGrip(IHandle<T> handle, Vector3d dir) {
		this(handle, dir, DEFAULT_GRIP_DISTANCE);
	}

	public DirectionalHandleGrip(IHandle<T> handle, Vector3d dir, double dist) {
		super(handle);

		if (dir != null) {
			d_direction = new Vector3d(dir);
			d_direction.normalize();
		} else {
			d_direction = null;
		}

		setDistFromHandle(dist);
	}

	public void setDirection(Vector3d dir) {
		// Like the constructor, this copies and normalizes the vector.
		if (dir != null) {
			d_direction = new Vector3d(dir);
			d_direction.normalize();
		} else {
			d_direction = null;
		}
	}

	@Override
	public Point3d getLocation() {
		// For example, direction (0,0,2) normalizes to (0,0,1); with distance 1 and the handle at
		// (1,1,1), the grip sits at (1,1,2).
		Point3d orgn = new Point3d(getConstrainingDirections().iterator()
				.next());

		orgn.scale(getDistFromHandle());
		orgn.add(getAttachedHandle().getLocation());

		return orgn;
	}

	@Override
	public Collection<Vector3d> getConstrainingDirections() {
		return Arrays.asList(d_direction);
	}

	@Override
	public Point3d constrainPoint(Vector3d dir, Point3d ptIn) {
		// Projects the point onto the line through the handle along the direction, ignoring dir.
		// For example, with the handle at (1,0,0), direction +X and point (4,2,7), the offset is
		// (3,2,7), the dot product is 3, and the result is (4,0,0).
		Point3d handleOrigin = getAttachedHandle().getLocation();

		Vector3d handleOriginToPoint = new Vector3d();
		handleOriginToPoint.sub(ptIn, handleOrigin);

		Vector3d ourDir = getConstrainingDirections().iterator().next();

		double dotProd = ourDir.dot(handleOriginToPoint);

		Point3d ptOut = new Point3d(ourDir);

		ptOut.scale(dotProd);

		ptOut.add(handleOrigin);

		return ptOut;
	}

}
