/*
 * A line segment primitive that holds two end points, a normal vector and optional properties. Its
 * equality compares all three of these.
 */
package eltabex.legacy_2006_2.geom;

import java.io.Serializable;
import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Line implements Serializable, Primitive {

	
	static final long serialVersionUID = 1L;

	private PrimProps d_props;

	/**
	 * A fixed array of two slots. The constructor fills it with the start point at index 0 and the
	 * end point at index 1.
	 */
	private Point3d[] d_points = new Point3d[2];

	private Vector3d d_normal;
	
	public Line(Point3d point1, Point3d point2, Vector3d normal, PrimProps props) {
		d_points[0] = point1;
		d_points[1] = point2;
		
		d_normal = normal;
		
		d_props = props;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Line)) return false;
		
		Line l = (Line) o;
		
		// Properties are compared in a null-safe way. The points are compared slot by slot, so the
		// same segment with its ends swapped is not equal.
		if (l == this) return true;
		else return (
			(d_props != null ? d_props.equals(l.d_props) : l.d_props == null) &&
			Arrays.deepEquals(d_points, l.d_points) &&
			d_normal.equals(l.d_normal)
		);
	}

	/**
	 * @return Returns the start point.
	 */
	public Point3d getP1() {
		return d_points[0];
	}

	/**
	 * @return Returns the end point.
	 */
	public Point3d getP2() {
		return d_points[1];
	}

	@Override
	public Point3d[] getPoints() {
		// Returns the internal array itself, so writing into it moves this line's end points.
		return d_points;
	}
	
	@Override
	public Vector3d getNormal() {
		return d_normal;
	}

	/**
	 * @return Returns the properties.
	 */
	@Override
	public PrimProps getProps() {
		return d_props;
	}

	/**
	 * Set the properties.
	 *
	 * @param properties The properties to set.
	 */
	@Override
	public void setProps(PrimProps properties) {
		d_props = properties;
	}
}
