package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * 3 Dimensional Parametric Object
 */
public interface IParametric3D {

	/**
	 * Get x,y,z coordinates given a parametric value 0.0 to 1.0
	 * @param t parametric value 0.0 to 1.0
	 * @return resulting coordinates
	 */
	public Point3d get(double t);

	/**
	 * Return the tangent vector of the curve at a given parametric location.
	 * @param t
	 * @return
	 */
	public Vector3d getTangent(double t);

	/**
	 * Gets the length of the curve
	 * @return curve length
	 */
	public double length();

	/**
	 * Get nearest parametric position on the curve given a point in 3 space.
	 * @param pt Point3d
	 * @return parametric value 0.0 to 1.0
	 */
	public double getClosestT(Point3d pt);

	/**
	 * Get all intersections between a plane and the curve within a given tolerance.
	 * 
	 * @param plane
	 * @param tol tolerance
	 * @return array of doubles being parametric locations on the curve 0.0 to1.0 where intersections occur - if no intersections occur array will be 0 length.
	 */
	public double[] getIsects(Plane3d plane, double tol);

	/**
	 * Project curve to a 2D plane using a transformation matrix.
	 * 
	 * @param plane
	 * @param mat4toPlane 4X4 matrix to transform points to plane
	 * @return 2d representation of curve projected to parametric curve on given plane
	 */
	public IParametric2D projectToPlane(Plane3d plane, Matrix4d mat4toPlane);

	/**
	 * Transform 3D parametric object (modify and return same reference)
	 * 
	 * @param mat4
	 * @return
	 */
	public IParametric3D transform(Matrix4d mat4);

	/**
	 * project to 2D parameteric, without restricting to a plane.
	 * @param mat4 transformation matrix
	 * @return transformed 2d object.
	 */
	public IParametric2D transform2D(Matrix4d mat4);

	/**
	 * Reverse the direction of the curve, without modifying the path nor the physical nor parametric results.
	 * Reversal can be hidden (i.e. v=1.0 still returns point at end of original curve
	 * @return this object
	 */
	public IParametric3D reverse();

	/**
	 * Return true if this curve retains linear properties from source.
	 * @return whether it is linear or not
	 */
	public boolean isLinear();
}
