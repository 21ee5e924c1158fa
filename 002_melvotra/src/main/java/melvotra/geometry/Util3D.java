package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Static 3D helpers. Every method returns a new object and leaves its arguments unchanged,
 * except rectify, which orders its arguments in place.
 */
public class Util3D {

	public static Vector3d vector(Point3d from, Point3d to) {
		Vector3d v = new Vector3d();
		v.sub(to, from);
		return v;
	}

	/**
	 * Unit vector from from to to.
	 */
	public static Vector3d vectorN(Point3d from, Point3d to) {
		return normalize(vector(from, to));
	}

	public static Point3d add(Point3d p, Vector3d v) {
		Point3d r = new Point3d();
		r.add(p, v);
		return r;
	}

	public static Point3d sub(Point3d p, Vector3d v) {
		Point3d r = new Point3d();
		r.sub(p, v);
		return r;
	}

	public static Vector3d cross(Vector3d a, Vector3d b) {
		Vector3d r = new Vector3d();
		r.cross(a, b);
		return r;
	}

	public static Vector3d negate(Vector3d v) {
		Vector3d r = new Vector3d();
		r.negate(v);
		return r;
	}

	public static Vector3d normalize(Vector3d v) {
		Vector3d r = new Vector3d();
		r.normalize(v);
		return r;
	}

	public static Vector3d scale(Vector3d v, double s) {
		Vector3d r = new Vector3d();
		r.scale(s, v);
		return r;
	}

	public static Point3d getMidPoint(Point3d a, Point3d b) {
		return lerp(a, b, 0.5);
	}

	public static Point3d lerp(Point3d a, Point3d b, double t) {
		Point3d r = new Point3d();
		r.interpolate(a, b, t);
		return r;
	}

	/**
	 * The point at t along the segment p1-p2: p1 at 0, p2 at 1.
	 */
	public static Point3d linesegPoint(Point3d p1, Point3d p2, double t) {
		return lerp(p1, p2, t);
	}

	/**
	 * The point p + t * dir.
	 */
	public static Point3d linePoint(Point3d p, Vector3d dir, double t) {
		Point3d r = new Point3d();
		r.scaleAdd(t, dir, p);
		return r;
	}

	/**
	 * The parameter of the projection of point on the line through p1 and p2: 0 at p1, 1 at p2.
	 * Not clamped to the segment. NaN when p1 equals p2.
	 */
	public static double tOnLineSeg(Point3d p1, Point3d p2, Point3d point) {
		Vector3d d = vector(p1, p2);
		// Example: p1 = (0,0,0), p2 = (2,0,0) and point = (3,1,0) give 1.5.
		return vector(p1, point).dot(d) / d.lengthSquared();
	}

	/**
	 * Signed angle turning from into to, in -PI..PI, positive counter-clockwise about normal.
	 */
	public static double angle(Vector3d from, Vector3d to, Vector3d normal) {
		Vector3d c = cross(from, to);
		// The cross product's length is the unsigned sine times both lengths, and its side of
		// normal sets the sign. Parallel vectors give 0 and opposite ones give PI.
		double sin = c.length();
		if (c.dot(normal) < 0)
			sin = -sin;
		return Math.atan2(sin, from.dot(to));
	}

	/**
	 * Spherical interpolation of direction: turns a toward b by the fraction t of the angle
	 * between them, with the length interpolated linearly.
	 */
	public static Vector3d slerp(Vector3d a, Vector3d b, double t) {
		double la = a.length(), lb = b.length();
		double th = a.angle(b);
		double sin = Math.sin(th);
		Vector3d r = new Vector3d();
		// Zero, parallel and opposite vectors fall back to linear interpolation, since sin near 0
		// would blow up the division below.
		if (la == 0 || lb == 0 || sin < 1e-9) {
			r.interpolate(a, b, t);
			return r;
		}
		Vector3d an = normalize(a), bn = normalize(b);
		// These weights keep the result on the unit arc between an and bn, and the next line sets
		// its length. Example: la = 1, lb = 3 and t = 0.5 give length 2.
		r.scale(Math.sin((1 - t) * th) / sin, an);
		r.scaleAdd(Math.sin(t * th) / sin, bn, r);
		r.scale(la + (lb - la) * t);
		return r;
	}

	/**
	 * Orders min and max in place, axis by axis, so min holds the smaller value.
	 */
	public static void rectify(Point3d min, Point3d max) {
		double t;
		if (min.x > max.x) { t = min.x; min.x = max.x; max.x = t; }
		if (min.y > max.y) { t = min.y; min.y = max.y; max.y = t; }
		if (min.z > max.z) { t = min.z; min.z = max.z; max.z = t; }
	}

	public static Point3d xform(Matrix4d m, Point3d p) {
		Point3d r = new Point3d();
		m.transform(p, r);
		return r;
	}

	/**
	 * A vector moves by the linear part of m only, not by its translation.
	 */
	public static Vector3d xform(Matrix4d m, Vector3d v) {
		Vector3d r = new Vector3d();
		m.transform(v, r);
		return r;
	}

	/**
	 * x and y of p transformed by m; z is dropped.
	 */
	public static Point2d xform2d(Matrix4d m, Point3d p) {
		Point3d r = xform(m, p);
		return new Point2d(r.x, r.y);
	}

	public static Vector3d simplePolygonNormal(List<Point3d> pts) {
		return simplePolygonNormal(pts, 1e-06);
	}

	/**
	 * Unit normal of a simple polygon by Newell's method, following its winding (right-hand
	 * rule). Null when the polygon spans no area, i.e. the summed cross products are shorter than
	 * epsilon.
	 */
	public static Vector3d simplePolygonNormal(List<Point3d> pts, double epsilon) {
		Vector3d n = newellSum(pts);
		double len = n.length();
		// The check is written negated so that a NaN length also returns null.
		if (!(len > epsilon))
			return null;
		n.scale(1.0 / len);
		return n;
	}

	public static Plane3d simplePolygonPlane(List<Point3d> pts) {
		return simplePolygonPlane(pts, 1e-06);
	}

	/**
	 * The plane of a simple polygon, through the centroid of its corners, with the normal of
	 * simplePolygonNormal. Null when the polygon is degenerate.
	 */
	public static Plane3d simplePolygonPlane(List<Point3d> pts, double epsilon) {
		Plane3d plane = new Plane3d();
		plane.set(epsilon, pts.toArray(new Point3d[pts.size()]));
		return plane.isValid() ? plane : null;
	}

	/**
	 * Signed area of a simple polygon seen along normal: positive when its corners run
	 * counter-clockwise about normal.
	 */
	public static double simplePolygonArea(List<Point3d> pts, Vector3d normal) {
		Vector3d n = newellSum(pts);
		double nl = normal.length();
		// A zero normal gives no direction to measure along.
		if (nl == 0)
			return 0;
		// Dividing by the normal's length lets callers pass a normal of any non-zero length.
		return 0.5 * n.dot(normal) / nl;
	}

	/** Sum of the cross products of consecutive corners: twice the polygon's vector area. */
	private static Vector3d newellSum(List<Point3d> pts) {
		Vector3d n = new Vector3d();
		int size = pts.size();
		for (int i = 0; i < size; i++) {
			Point3d a = pts.get(i);
			// Wraps around to close the polygon through the first corner. An empty list gives a
			// zero vector.
			Point3d b = pts.get((i + 1) % size);
			// Example: the unit square (0,0), (1,0), (1,1), (0,1) at z = 0 sums to (0, 0, 2),
			// which is twice its area, along +z.
			n.x += (a.y - b.y) * (a.z + b.z);
			n.y += (a.z - b.z) * (a.x + b.x);
			n.z += (a.x - b.x) * (a.y + b.y);
		}
		return n;
	}

	/**
	 * Indices of the points that lie farther than epsilon from the plane of the polygon they
	 * form. Empty when all are coplanar, or when they span no plane (all on a line).
	 */
	public static int[] getNonCoplanar(double epsilon, Point3d... pts) {
		Plane3d plane = simplePolygonPlane(Arrays.asList(pts), epsilon);
		if (plane == null)
			return new int[0];
		List<Integer> off = new ArrayList<Integer>();
		for (int i = 0; i < pts.length; i++) {
			if (Math.abs(plane.dot(pts[i])) > epsilon)
				off.add(i);
		}
		int[] r = new int[off.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = off.get(i);
		return r;
	}

	public static boolean areCoplanar(double epsilon, Point3d... pts) {
		return getNonCoplanar(epsilon, pts).length == 0;
	}

	/**
	 * Drops each point within epsilon of the point kept before it; when closed, the last points
	 * are also dropped while they repeat the first one.
	 */
	public static Point3d[] deleteDupPoints(double epsilon, boolean closed, Point3d... pts) {
		List<Point3d> out = new ArrayList<Point3d>(pts.length);
		for (Point3d p : pts) {
			// Compares with the last kept point, not the previous input. Example: with epsilon =
			// 1, points at 0, 0.6 and 1.2 on a line keep 0 and 1.2.
			if (out.isEmpty() || out.get(out.size() - 1).distance(p) > epsilon)
				out.add(p);
		}
		if (closed) {
			// size > 1 keeps at least one point even when every point coincides.
			while (out.size() > 1 && out.get(out.size() - 1).distance(out.get(0)) <= epsilon)
				out.remove(out.size() - 1);
		}
		return out.toArray(new Point3d[out.size()]);
	}
}
