package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * simple convex polygon
 */
public class ConvexPolygon {
	
	/** The d points. */
	public final Point3d[] d_points;
	
	/** The d plane. */
	public final Plane3d d_plane;

	/**
	 * Constructor.
	 * @param points the points
	 */
	public ConvexPolygon(Point3d... points) {
		// Only checked with assertions on; the plane is built from these same points.
		assert points.length >= 3 : "ConvexPoly must have at least 3 points but had only " + points.length;

		// The caller's array is kept, not copied.
		d_points = points;
		d_plane = new Plane3d(points);
	}

	/**
	 * Normal dot.
	 *
	 * @param normal the normal
	 * @return the double
	 */
	public double normalDot(Vector3d normal) {
		// Uses only the plane's normal part and ignores w.
		return normal.x * d_plane.x + normal.y * d_plane.y + normal.z * d_plane.z;
	}
}
