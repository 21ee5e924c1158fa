package melvotra.geometry;

import javax.vecmath.Point3d;

/**
 * simple interface for a face that can be intersected ie. that defines a plane
 * and a sequential set of points that are on the boundary.
 */
public interface IFace3d {
	/**
	 * Gets the plane.
	 *
	 * @return the plane
	 */
	public Plane3d getPlane();

	/**
	 * Gets the num points.
	 *
	 * @return the num points
	 */
	public int getNumPoints();

	/**
	 * Gets the point.
	 *
	 * @param st the st
	 * @return the point
	 */
	public Point3d getPoint(int st);
}
