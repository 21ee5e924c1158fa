package melvotra.geometry;

import java.util.Random;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

/**
 * Static 2D helpers; each returns a new object and leaves its arguments unchanged.
 */
public class Util2D {

	public static Vector2d vector(Point2d from, Point2d to) {
		Vector2d v = new Vector2d();
		v.sub(to, from);
		return v;
	}

	/**
	 * z of the 3D cross product: positive when b turns counter-clockwise from a.
	 */
	public static double cross(Vector2d a, Vector2d b) {
		return a.x * b.y - a.y * b.x;
	}

	/**
	 * Signed angle turning from a into b, in -PI..PI, positive counter-clockwise.
	 */
	public static double angle(Vector2d a, Vector2d b) {
		return sAngle(a.x, a.y, b.x, b.y);
	}

	/**
	 * Signed angle turning from (ax, ay) into (bx, by), in -PI..PI, positive counter-clockwise.
	 */
	public static double sAngle(double ax, double ay, double bx, double by) {
		// The lengths of both vectors cancel in atan2, so neither needs normalizing. Two zero
		// vectors give 0.
		return Math.atan2(ax * by - ay * bx, ax * bx + ay * by);
	}

	public static Point2d lerp(Point2d a, Point2d b, double t) {
		Point2d r = new Point2d();
		r.interpolate(a, b, t);
		return r;
	}

	/**
	 * The point p + t * dir.
	 */
	public static Point2d linePoint(Point2d p, Vector2d dir, double t) {
		Point2d r = new Point2d();
		r.scaleAdd(t, dir, p);
		return r;
	}

	/**
	 * The point at t along the segment p1-p2: p1 at 0, p2 at 1.
	 */
	public static Point2d linePoint(Point2d p1, Point2d p2, double t) {
		return lerp(p1, p2, t);
	}

	/**
	 * The parameter of the projection of q on the line p + t * dir; NaN for a zero dir.
	 */
	public static double tOnLine(Point2d p, Vector2d dir, Point2d q) {
		// Example: p = (0, 0), dir = (2, 0) and q = (1, 5) give 0.5.
		return ((q.x - p.x) * dir.x + (q.y - p.y) * dir.y) / dir.lengthSquared();
	}

	/**
	 * True when the tip of b lies within epsilon of the line along a, i.e. b runs along a, either
	 * way. A zero b is parallel to anything.
	 */
	public static boolean areLinesParallel(Vector2d a, Vector2d b, double epsilon) {
		// |a x b| / |a| is the distance of b's tip from the line along a, so epsilon works as a
		// distance. A zero a makes any b count as parallel.
		return Math.abs(cross(a, b)) <= epsilon * a.length();
	}

	/**
	 * True when both ends of the segment q0 + qSeg lie within epsilon of the line through p0
	 * along pSeg.
	 */
	public static boolean areLinesAligned(Point2d p0, Vector2d pSeg, Point2d q0, Vector2d qSeg, double epsilon) {
		Vector2d d0 = vector(p0, q0);
		// A copy, so d0 keeps the start offset while d1 becomes the end offset.
		Vector2d d1 = new Vector2d(d0);
		d1.add(qSeg);
		return areLinesParallel(pSeg, d0, epsilon) && areLinesParallel(pSeg, d1, epsilon);
	}

	/**
	 * A unit vector in a direction drawn from r.
	 */
	public static Vector2d newRandomVec2D(Random r) {
		double a = r.nextDouble() * 2 * Math.PI;
		return new Vector2d(Math.cos(a), Math.sin(a));
	}
}
