package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A 3D line segment from p1 (t = 0) to p2 (t = 1); the points are kept, not copied.
 */
public class LineSeg3D implements IParametric3D, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * reverse, and callers keeping these points, share the same Point3d objects, so changing one
	 * changes every segment holding it.
	 */
	public final Point3d p1, p2;

	public LineSeg3D(Point3d p1, Point3d p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	public Point3d getP1() {
		return p1;
	}

	public Point3d getP2() {
		return p2;
	}

	/**
	 * The point at t: p1 at 0, p2 at 1.
	 */
	public Point3d get(double t) {
		return Util3D.linesegPoint(p1, p2, t);
	}

	/**
	 * Unit direction from p1 to p2.
	 */
	public Vector3d getDirN() {
		return Util3D.vectorN(p1, p2);
	}

	public Vector3d getTangent(double t) {
		// The same for every t and not unit length: it is the derivative of get(t).
		return Util3D.vector(p1, p2);
	}

	public double length() {
		return p1.distance(p2);
	}

	public double getClosestT(Point3d pt) {
		double t = Util3D.tOnLineSeg(p1, p2, pt);
		// A zero-length segment gives NaN, which maps to t = 0 (p1).
		return Double.isNaN(t) ? 0 : Util.clampT(t, 0, 1);
	}

	/**
	 * Where the segment crosses plane; none when it lies in the plane or misses it.
	 */
	public double[] getIsects(Plane3d plane, double tol) {
		Point3d p = Inter3D.lineSegPlaneIntersection(p1, p2, plane, tol);
		// The crossing point is turned back into t by nearest-point projection. An end lying on
		// the plane gives 0 or 1. The result is never null.
		return p == null ? new double[0] : new double[] { getClosestT(p) };
	}

	public IParametric2D projectToPlane(Plane3d plane, Matrix4d mat4toPlane) {
		return transform2D(mat4toPlane);
	}

	/**
	 * A new segment; the shared end points are not moved.
	 */
	public IParametric3D transform(Matrix4d mat4) {
		return new LineSeg3D(Util3D.xform(mat4, p1), Util3D.xform(mat4, p2));
	}

	public IParametric2D transform2D(Matrix4d mat4) {
		Point2d a = Util3D.xform2d(mat4, p1), b = Util3D.xform2d(mat4, p2);
		return new LineSeg2D(a, b);
	}

	public IParametric3D reverse() {
		return new LineSeg3D(p2, p1);
	}

	public boolean isLinear() {
		return true;
	}

	@Override
	public String toString() {
		return "LineSeg3D: " + p1 + " -> " + p2;
	}
}
