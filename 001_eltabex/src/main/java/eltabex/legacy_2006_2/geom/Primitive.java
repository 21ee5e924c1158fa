package eltabex.legacy_2006_2.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A drawable piece of geometry (point, line, triangle or quad) with its drawing properties.
 */
public interface Primitive {
	/**
	 * One point for a point, two for a line, three or four for a triangle or quad.
	 */
	public Point3d[] getPoints();

	public Vector3d getNormal();

	public PrimProps getProps();

	public void setProps(PrimProps props);
}
