/*
 * A primitive for a single location, with a normal and properties.
 */
package eltabex.legacy_2006_2.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Point implements Primitive {

	private Point3d d_location;
	
	private Vector3d d_normal;
	
	private PrimProps d_props;
	
	public Point(final Point3d p, final Vector3d n, final PrimProps props) {
		d_location = p;
		d_normal = n;
		d_props = props;
	}
	
	@Override
	public boolean equals(final Object o) {
		// Only the location decides equality. Two points at the same place with different normals
		// or properties count as equal.
		if (!(o instanceof Point)) return false;
		else return ((Point) o).d_location.equals(d_location);
	}
	
	@Override
	public Point3d[] getPoints() {
		// Builds a new one-element array on each call.
		return new Point3d[] { d_location };
	}

	@Override
	public Vector3d getNormal() {
		return d_normal;
	}

	@Override
	public PrimProps getProps() {
		return d_props;
	}

	@Override
	public void setProps(PrimProps props) {
		d_props = props;
	}
}
