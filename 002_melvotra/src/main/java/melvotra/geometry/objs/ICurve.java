package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.util.HashPool;

/**
 * Representation of a 3D curve.
 */
public interface ICurve extends IPrimitive
{
	/**
	 * Orientation of a curve, either positive or negative.
	 */
	public static enum Orient
	{
		POSITIVE,
		NEGATIVE
	}

	/**
	 * Applies the given transform to this shape, creating a new shape.
	 */
	public abstract ICurve transform(Matrix4d t);

	/**
	 * Applies optimization methods to this {@link ICurve}, returning a more
	 * efficient curve (or the same one if no further optimization is
	 * warranted).
	 * 
	 * @param vertCache
	 * @return {@link ICurve}, ideally one with fewer vertices
	 */
	public abstract ICurve optimize(HashPool<Point3d> vertCache);

	/**
	 * Returns a mesh of line segments that approximates this curve; the
	 * tesselation ratio controls how fine the approximation is.
	 * 
	 * @param tesselationRatio
	 * @return polyline approximating the curve
	 */
	public abstract Mesh getSegments(double tesselationRatio);

	/**
	 * Projects a point to this curve.
	 * 
	 * @param p
	 * @param epsilon
	 * @return point on this curve closest to {@code p}
	 */
	public abstract Point3d project(Point3d p, double epsilon);
}
