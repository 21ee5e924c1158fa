package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Static 3D intersection and proximity routines. Planes are {@link Plane3d}s, with
 * plane.dot(p) = 0 on the plane.
 */
public class Inter3D {

	/**
	 * How a point stands relative to a polygon.
	 */
	public static enum PointClassify {
		INSIDE, ON_BOUNDARY, OUTSIDE
	}

	/**
	 * Sets result to where the line p + t * dir meets the plane, for any t. False, leaving result
	 * untouched, when the line runs parallel to the plane (|dir . normal| &lt;= epsilon).
	 */
	public static boolean linePlaneIntersection(Point3d result, Point3d p, Vector3d dir, Plane3d plane, double epsilon) {
		// epsilon is tested against normal . dir unscaled, so its meaning depends on the lengths
		// of dir and the normal.
		double denom = plane.dot(dir);
		if (Math.abs(denom) <= epsilon)
			return false;
		// Solves n . (p + t dir) + w = 0. For the plane z = 0 with p (0,0,4) and dir (0,0,-2): t =
		// -4 / -2 = 2, giving (0,0,0).
		double t = -plane.dot(p) / denom;
		result.scaleAdd(t, dir, p);
		return true;
	}

	/**
	 * Where the ray origin + t * dir, t &gt;= 0, meets the plane; null if it runs parallel to it
	 * or points away from it.
	 */
	public static Point3d rayPlaneIntersection(Point3d origin, Vector3d dir, Plane3d plane, double epsilon) {
		double denom = plane.dot(dir);
		if (Math.abs(denom) <= epsilon)
			return null;
		double t = -plane.dot(origin) / denom;
		// A negative t means the plane lies behind the origin. At t = 0 the origin itself is
		// returned.
		if (t < 0)
			return null;
		return Util3D.linePoint(origin, dir, t);
	}

	/**
	 * Where the segment p0-p1 crosses the plane, or null if it does not reach it. Ends within
	 * epsilon of the plane count as crossing; a segment lying in the plane gives null.
	 */
	public static Point3d lineSegPlaneIntersection(Point3d p0, Point3d p1, Plane3d plane, double epsilon) {
		double d0 = plane.dot(p0), d1 = plane.dot(p1);
		// Both ends on the plane: the segment lies in it, with no single crossing point.
		if (Math.abs(d0) <= epsilon && Math.abs(d1) <= epsilon)
			return null;
		if (Math.abs(d0) <= epsilon)
			return new Point3d(p0);
		if (Math.abs(d1) <= epsilon)
			return new Point3d(p1);
		// Both ends strictly on the same side.
		if ((d0 > 0) == (d1 > 0))
			return null;
		// The signs differ, so d0 - d1 is nonzero. With d0 = 2 and d1 = -6 the crossing is a
		// quarter of the way from p0.
		return Util3D.linesegPoint(p0, p1, d0 / (d0 - d1));
	}

	/**
	 * Sets result to where the line start + t * dir meets the plane z = zVal. False when the line
	 * runs parallel to it (|dir.z| &lt;= epsilon).
	 */
	public static boolean lineZPlaneIntersection(Point3d result, Point3d start, Vector3d dir, double zVal, double epsilon) {
		if (Math.abs(dir.z) <= epsilon)
			return false;
		double t = (zVal - start.z) / dir.z;
		result.scaleAdd(t, dir, start);
		// Set exactly, so rounding in scaleAdd cannot leave z slightly off the plane.
		result.z = zVal;
		return true;
	}

	/**
	 * The point of the line p + t * dir nearest q.
	 */
	public static Point3d nearestPointOnLine(Point3d p, Vector3d dir, Point3d q) {
		// Dividing by lengthSquared lets dir be any length; a zero dir gives NaN.
		double t = Util3D.vector(p, q).dot(dir) / dir.lengthSquared();
		return Util3D.linePoint(p, dir, t);
	}

	/**
	 * The point of the segment a-b nearest q; a when the segment has no length.
	 */
	public static Point3d nearestPointOnLineSeg(Point3d a, Point3d b, Point3d q) {
		double t = Util3D.tOnLineSeg(a, b, q);
		// NaN comes from a zero-length segment and maps to a.
		if (Double.isNaN(t) || t < 0)
			t = 0;
		else if (t > 1)
			t = 1;
		return Util3D.linesegPoint(a, b, t);
	}

	/**
	 * True if q lies on the line p + t * dir (dir of unit length): its squared distance from the
	 * line is at most epsilon.
	 */
	public static boolean linePointIntersect(Point3d p, Vector3d dir, Point3d q, double epsilon) {
		Vector3d pq = Util3D.vector(p, q);
		double along = pq.dot(dir);
		// |pq|^2 - along^2 is the squared distance only for a unit dir. epsilon bounds the squared
		// distance, so 1e-6 allows a distance of 1e-3.
		return pq.lengthSquared() - along * along <= epsilon;
	}

	/**
	 * True if the projection of q on the direction dir falls between a and b.
	 */
	public static boolean pointWithinSeg(Point3d q, Point3d a, Point3d b, Vector3d dir) {
		double dq = Util3D.vector(a, q).dot(dir);
		double db = Util3D.vector(a, b).dot(dir);
		// A negative db means b lies behind a along dir, so the range is reversed. Both ends count
		// as within.
		return db >= 0 ? dq >= 0 && dq <= db : dq <= 0 && dq >= db;
	}

	/**
	 * Parameters {s, t} of the points of the segments p0-p1 and q0-q1 that come nearest each
	 * other, both clamped to 0..1 (0 at p0 or q0). Null when either segment has no length or the
	 * two run parallel (the squared sine of their angle is at most epsilon).
	 */
	public static double[] lineSegLineSegProximityT(Point3d p0, Point3d p1, Point3d q0, Point3d q1, double epsilon) {
		Vector3d d1 = Util3D.vector(p0, p1);
		Vector3d d2 = Util3D.vector(q0, q1);
		Vector3d r = Util3D.vector(q0, p0);
		double a = d1.dot(d1), e = d2.dot(d2);
		if (a == 0 || e == 0)
			return null;
		double b = d1.dot(d2), c = d1.dot(r), f = d2.dot(r);
		double denom = a * e - b * b;
		// denom equals a * e * sin^2 of the angle, so this tests the sine independent of the
		// segment lengths.
		if (denom <= epsilon * a * e)
			return null;
		// s comes from the unclamped solution and t is derived from it. If t leaves 0..1, t is
		// clamped and s is solved again for that end.
		double s = clamp01((b * f - c * e) / denom);
		double t = (b * s + f) / e;
		if (t < 0) {
			t = 0;
			s = clamp01(-c / a);
		} else if (t > 1) {
			t = 1;
			s = clamp01((b - c) / a);
		}
		return new double[] { s, t };
	}

	/**
	 * Nearest points of the line linePt + t * lineDir and the segment segP0-segP1: lineRes (if not
	 * null) is set to the point on the line, segRes (if not null) to the point on the segment,
	 * clamped to its ends. False when the two run parallel.
	 */
	public static boolean lineLineSegProximity(Point3d lineRes, Point3d segRes, Point3d linePt, Vector3d lineDir, Point3d segP0, Point3d segP1) {
		Vector3d d2 = Util3D.vector(segP0, segP1);
		Vector3d r = Util3D.vector(segP0, linePt);
		double a = lineDir.dot(lineDir), e = d2.dot(d2);
		if (a == 0 || e == 0)
			return false;
		double b = lineDir.dot(d2), c = lineDir.dot(r), f = d2.dot(r);
		double denom = a * e - b * b;
		// Same relative parallel test as lineSegLineSegProximityT, with a fixed 1e-12.
		if (denom <= 1e-12 * a * e)
			return false;
		// Only the segment parameter needs clamping, since the line has no ends.
		double t = clamp01((a * f - b * c) / denom);
		// the line point nearest the clamped segment point
		Point3d onSeg = Util3D.linesegPoint(segP0, segP1, t);
		if (segRes != null)
			segRes.set(onSeg);
		if (lineRes != null)
			lineRes.set(nearestPointOnLine(linePt, lineDir, onSeg));
		return true;
	}

	/**
	 * Parameters t (distances along dir, in units of dir's length) where the line origin + t * dir
	 * enters and leaves the box min..max, {tEnter, tLeave}; null if it misses the box. An axis
	 * the line runs parallel to (|dir| &lt;= epsilon on it) only needs origin within the box.
	 */
	public static double[] lineAABoxIsect(Point3d origin, Vector3d dir, Point3d min, Point3d max, double epsilon) {
		// Slab method: each non-parallel axis narrows this interval.
		double tNear = Double.NEGATIVE_INFINITY, tFar = Double.POSITIVE_INFINITY;
		double[] o = { origin.x, origin.y, origin.z };
		double[] d = { dir.x, dir.y, dir.z };
		double[] lo = { min.x, min.y, min.z };
		double[] hi = { max.x, max.y, max.z };
		for (int i = 0; i < 3; i++) {
			if (Math.abs(d[i]) <= epsilon) {
				// On a parallel axis the line stays at origin's coordinate, so it must lie within
				// that slab (padded by epsilon).
				if (o[i] < lo[i] - epsilon || o[i] > hi[i] + epsilon)
					return null;
				continue;
			}
			double t1 = (lo[i] - o[i]) / d[i];
			double t2 = (hi[i] - o[i]) / d[i];
			// A negative direction makes the hi slab the entry, so the two are swapped.
			if (t1 > t2) {
				double tmp = t1;
				t1 = t2;
				t2 = tmp;
			}
			tNear = Math.max(tNear, t1);
			tFar = Math.min(tFar, t2);
			// The epsilon slack lets a line grazing an edge or corner count as a hit.
			if (tNear > tFar + epsilon)
				return null;
		}
		// Left infinite only when every axis was parallel, that is when dir is within epsilon of
		// zero. The result is null even when origin lies in the box.
		if (Double.isInfinite(tNear) || Double.isInfinite(tFar))
			return null;
		return new double[] { tNear, tFar };
	}

	/**
	 * Classifies p against the convex polygon poly (given in order around it): ON_BOUNDARY within
	 * epsilon of an edge, INSIDE, or OUTSIDE (also when p lies off the polygon's plane by more than
	 * epsilon).
	 */
	public static PointClassify classifyConvexPolyPoint(double epsilon, Point3d p, Point3d... poly) {
		Plane3d plane = Util3D.simplePolygonPlane(java.util.Arrays.asList(poly), 0);
		// A null plane (points not spanning a plane) gives OUTSIDE.
		if (plane == null || Math.abs(plane.dot(p)) > epsilon)
			return PointClassify.OUTSIDE;
		Vector3d n = plane.getNormal();
		for (int i = 0; i < poly.length; i++) {
			// Wraps so the last edge closes back to the first point.
			Point3d a = poly[i], b = poly[(i + 1) % poly.length];
			if (nearestPointOnLineSeg(a, b, p).distance(p) <= epsilon)
				return PointClassify.ON_BOUNDARY;
		}
		// Points on an edge were already returned above. Because n comes from poly's own winding,
		// either winding passes this test.
		for (int i = 0; i < poly.length; i++) {
			Point3d a = poly[i], b = poly[(i + 1) % poly.length];
			// inside lies to the left of every edge, seen along the normal
			if (Util3D.cross(Util3D.vector(a, b), Util3D.vector(a, p)).dot(n) < 0)
				return PointClassify.OUTSIDE;
		}
		return PointClassify.INSIDE;
	}

	/**
	 * True if p lies inside or on the boundary of the convex polygon poly.
	 */
	public static boolean pointInPoly(double epsilon, Point3d p, Point3d... poly) {
		return classifyConvexPolyPoint(epsilon, p, poly) != PointClassify.OUTSIDE;
	}

	/**
	 * Classifies p against a polygon with holes lying in plane: ON_BOUNDARY within epsilon of an
	 * edge of any loop, INSIDE when a ray from p crosses the loops an odd number of times, else
	 * OUTSIDE (also when p lies off the plane by more than epsilon).
	 */
	public static PointClassify classifySimplePolyPoint(double epsilon, Point3d p, Plane3d plane, Point3d[][] loops) {
		if (Math.abs(plane.dot(p)) > epsilon)
			return PointClassify.OUTSIDE;
		// work in the coordinate plane the polygon projects onto best
		double ax = Math.abs(plane.x), ay = Math.abs(plane.y), az = Math.abs(plane.z);
		int u, v;
		// The axis of the largest normal component is dropped so the projected polygon does not
		// collapse. z dominant uses (x, y), y dominant (z, x), x dominant (y, z).
		if (az >= ax && az >= ay) { u = 0; v = 1; }
		else if (ay >= ax) { u = 2; v = 0; }
		else { u = 1; v = 2; }
		double pu = coord(p, u), pv = coord(p, v);
		// One parity is shared by all loops, so a point inside a hole flips back to outside,
		// whatever the loops' windings.
		boolean inside = false;
		for (Point3d[] loop : loops) {
			for (int i = 0; i < loop.length; i++) {
				Point3d a = loop[i], b = loop[(i + 1) % loop.length];
				if (nearestPointOnLineSeg(a, b, p).distance(p) <= epsilon)
					return PointClassify.ON_BOUNDARY;
				double au = coord(a, u), av = coord(a, v), bu = coord(b, u), bv = coord(b, v);
				// half-open rule, so a ray through a vertex counts it once
				if ((av > pv) != (bv > pv)) {
					// The straddle test ensures bv != av. cu is where the edge meets the line v =
					// pv; only crossings on the +u side of p count.
					double cu = au + (pv - av) * (bu - au) / (bv - av);
					if (cu > pu)
						inside = !inside;
				}
			}
		}
		return inside ? PointClassify.INSIDE : PointClassify.OUTSIDE;
	}

	private static double coord(Point3d p, int axis) {
		return axis == 0 ? p.x : axis == 1 ? p.y : p.z;
	}

	private static double clamp01(double t) {
		return t < 0 ? 0 : t > 1 ? 1 : t;
	}
}
