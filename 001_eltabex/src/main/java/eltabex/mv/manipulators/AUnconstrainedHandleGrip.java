/*
 * A grip with no constraint: any point passes through unchanged, and its constraining directions
 * are the three positive axes.
 */
package eltabex.mv.manipulators;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

import melvotra.geometry.GeomConstants;

public abstract class AUnconstrainedHandleGrip<T extends IGeomSrc> extends
		AbstractHandleGrip<T> {

	private final Collection<Vector3d> d_dirs = new Vector<Vector3d>(3);

	public AUnconstrainedHandleGrip(IHandle<T> handle) {
		super(handle);

		d_dirs.add(GeomConstants.VEC3D_XPOS);
		d_dirs.add(GeomConstants.VEC3D_YPOS);
		d_dirs.add(GeomConstants.VEC3D_ZPOS);
	}

	@Override
	public Collection<Vector3d> getConstrainingDirections() {
		return d_dirs;
	}

	@Override
	public Point3d constrainPoint(Vector3d dir, Point3d loc) {
		// The dir argument is ignored.
		return loc;
	}

}
