package melvotra.geometry;

import java.util.Random;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

import melvotra.delaunay.GeomTests;
import melvotra.util.theUtil;

/**
 * hold intersection routines for 2d space
 */
public class Inter2D {
	/** The ISECT_TOL. */
	public static double ISECT_TOL = 1e-7;

	/**
	 * find intersection points of <this> line segment with a supplied line segment
	 *
	 * @param r Point2d
	 * @param s Point2d
	 * @param p Point2d
	 * @param q Point2d
	 * @param tol intersection tolerance
	 *
	 * @return t intersections along this line, or null if no coincident
	 * intersection
	 */
	public static double[] isectLinesegLineseg(Point2d r, Point2d s, Point2d p,
			Point2d q,
			double tol) {
		// The parallel tolerance is fixed at 1e-12 here, and tol is used only when clamping to the
		// 0..1 range.
		double[] tu = isectLineLine(r, Util2D.vector(r, s), p,
				Util2D.vector(p, q), 1e-12);

		if (tu == null) {
			return null;
		}

		// Returns null when either t falls outside [0,1] by more than tol. Otherwise the t values
		// are clamped in place.
		if (!Util.clampTIfValid(tu, 0, 1, tol)) {
			return null;
		}

		return tu;
	}

	/**
	 * find intersection points of two coplanar line segments to the precision of
	 * supplied doubles
	 *
	 * @param a line segment start point
	 * @param b line segment end point
	 * @param p query segment start point
	 * @param q query segment end point
	 *
	 * @return true if there is an intersection or touch point
	 */
	public static boolean copLineSegLineSegCrossExact(Point2d a, Point2d b,
			Point2d p, Point2d q) {
		return copLineSegLineSegCrossExact(a.x, a.y, b.x, b.y, p.x, p.y, q.x, q.y);
	}

	/**
	 * find intersection points of two coplanar line segments to the precision of
	 * supplied doubles. <p>Only uses primitives, to allow inlining, and
	 * reduce memory usage.</p>
	 *
	 * @param a1 line segment start x
	 * @param a2 line segment start y
	 * @param b1 line segment end x
	 * @param b2 line segment end y
	 * @param p1 query segment start x
	 * @param p2 query segment start y
	 * @param q1 query segment end x
	 * @param q2 query segment end y
	 *
	 * @return true if there is an intersection or touch point
	 */
	public static boolean copLineSegLineSegCrossExact(double a1, double a2,
			double b1, double b2, double p1, double p2, double q1, double q2) {
		//line seg a-b must be crossing either side of the line through p-q
		double result00 = GeomTests.orient2d(p1, p2, q1, q2, a1, a2);
		double result01 = GeomTests.orient2d(p1, p2, q1, q2, b1, b2);

		// Both ends strictly on one side of the line means no crossing. Both ends on the line
		// (collinear) is also rejected.
		if (((result00 < 0) && (result01 < 0))
				|| ((result00 > 0) && (result01 > 0))
				|| ((result00 == 0) && (result01 == 0))) {
			return false;
		}

		//line seg p-q must be crossing either side of the line through a-b
		double result10 = GeomTests.orient2d(a1, a2, b1, b2, p1, p2);
		double result11 = GeomTests.orient2d(a1, a2, b1, b2, q1, q2);
		// Can't hold here, since the collinear case has already returned false.
		assert !((result10 == 0) && (result11 == 0));

		// A zero on either side counts, so an endpoint touching the other segment is a hit.
		return ((result10 >= 0) && (result11 <= 0))
				|| ((result10 <= 0) && (result11 >= 0));
	}

	/**
	 * find intersection points of <this> line with a supplied line.
	 *
	 * @param p the point on the line
	 * @param pDir the direction of line
	 * @param q the point of the supplied line
	 * @param qDir the direction of the supplied line
	 * @param tol the tolerance to known when parallel
	 *
	 * @return the t params of intersects
	 */
	public static double[] isectLineLine(Point2d p, Vector2d pDir, Point2d q,
					     Vector2d qDir,
					     double tol) {
		//supplied lines are assumed not to be start/end points
		double D = qDir.y * pDir.x - qDir.x * pDir.y;

		// D is the 2D cross product of the directions; near zero means the lines are parallel, so
		// there is no single crossing.
		if (theUtil.eq0(D, tol)) {
			return null; //parallel
		} // NOTE: no safety check if length is 0 or NaN values

		double DInv = 1 / D;
		// diffX holds the y difference and diffY holds the x difference; t1 and t2 depend on this
		// swap.
		double diffX = p.y - q.y;
		double diffY = p.x - q.x;
		// t1 is the parameter on p's line and t2 the parameter on q's line, each in units of its
		// own direction vector.
		double t1 = ((qDir.x * diffX) - (qDir.y * diffY)) * DInv;
		double t2 = ((pDir.x * diffX) - (pDir.y * diffY)) * DInv;

		return new double[] {t1, t2};
	}

	/**
	 * find intersection points of <this> line seg with a supplied line segment
	 *
	 * @param p Point2d
	 * @param q Point2d
	 * @param s Point2d
	 * @param t Point2d
	 * @param tol intersection tolerance
	 *
	 * @return t intersections along this line, or null if no coincident
	 * intersection
	 */
	public static double[] isectLineSegLineSeg(Point2d p, Point2d q, Point2d s,
			Point2d t,
			double tol) {
		double[] tu = isectLineLine(p, Util2D.vector(p, q), s,
				Util2D.vector(s, t), tol);

		if (tu == null) {
			return null;
		}

		if (!Util.clampTIfValid(tu, 0, 1, tol)) {
			return null;
		}

		return tu;
	}

	/**
	 * extend a line segment by a line's function
	 *
	 * @return may be return same points if and only if possible to extend 0
	 * length line segments!
	 */
	public static Point2d[] extendSeg(Point2d p0, Point2d p1, Point2d q,
			Vector2d qSeg,
			double tol) {
		Vector2d pSeg = Util2D.vector(p0, p1);
		double[] tu = isectLineLine(p0, pSeg, q, qSeg, tol);

		if (tu != null) {
			// Only the end nearest the crossing moves. For example, t = -0.5 moves p0 back by half
			// the segment, and a t in [0,1] leaves the segment as it is.
			if (tu[0] < 0)
			{
				//extend p0
				return new Point2d[] {Util2D.linePoint(p0, pSeg, tu[0]), p1};
			} else if (tu[0] > 1) {
				//extend p1
				return new Point2d[] {p0, Util2D.linePoint(p0, pSeg, tu[0])};
			}
		}

		return new Point2d[] {p0, p1};
	}

	/**
	 * find intersection points of coincident <this> line seg with a supplied line
	 * segment return the first segment must always be positive (i.e. p ->q)
	 *
	 * @param p0 the p0
	 * @param p1 the p1
	 * @param q0 the q0
	 * @param q1 the q1
	 * @param tol the tol
	 *
	 * @return double[2][] 0..1 if overlap, else null
	 */
	public static double[][] lineSeglineSegOverlap(Point2d p0, Point2d p1,
			Point2d q0, Point2d q1, double tol) {
		//check they are straight
		Vector2d pSeg = Util2D.vector(p0, p1), qSeg = Util2D.vector(q0, q1);

		if (!Util2D.areLinesAligned(p0, pSeg, q0, qSeg, tol)) {
			return null;
		}

		double t0 = Util2D.tOnLine(p0, pSeg, q0), t1 = Util2D.tOnLine(p0, pSeg, q1);

		// Puts q's t values in order along p, so t0 <= t1 whatever way q runs.
		if (t0 > t1) {
			double tmp = t0;

			t0 = t1;
			t1 = tmp;
		}

		// No overlap when q's span begins after p's end or ends before p's start, allowing tol.
		if (theUtil.gt(t0, 1.0, tol) || theUtil.lt0(t1, tol)) {
			return null;
		}

		//clamp to known positions
		t0 = Util.clampT(t0, 0, 1);
		t1 = Util.clampT(t1, 0, 1);

		//find the corresponding qt params, always clamping first onto p (so that we always get 0..1
		double qt0 = Util2D.tOnLine(q0, qSeg, Util2D.linePoint(p0, pSeg, t0));
		double qt1 = Util2D.tOnLine(q0, qSeg, Util2D.linePoint(p0, pSeg, t1));

		qt0 = Util.clampT(qt0, 0, 1);
		qt1 = Util.clampT(qt1, 0, 1);
		return new double[][] { {t0, t1}, {qt0, qt1}
		};
	}

	/**
	 * nearest point on line segment relative to query point
	 *
	 * @param pt Point2d
	 * @param l Point2d
	 * @param r Point2d
	 * @return nearest point on segment
	 */
	public static Point2d nearestToLineSeg(Point2d pt, Point2d l, Point2d r) {
		return Util2D.linePoint(l, r, nearestTOnLineSeg(pt, l, r));
	}

	/**
	 * nearest point on line relative to query point
	 *
	 * @param l Point2d
	 * @param lineDirection Vector2d
	 * @param qpt Point2d
	 * @return t nearest point on segment
	 */
	public static Point2d nearestPtOnLine(Point2d l, Vector2d lineDirection,
			Point2d qpt) {
		return Util2D.linePoint(l, lineDirection,
				nearestTOnLine(l, lineDirection, qpt));
	}

	/**
	 * nearest t param on line relative to query point
	 *
	 * @param l Point2d
	 * @param lineDirection Vector2d
	 * @param qpt Point2d
	 * @return t nearest point on segment
	 */
	public static double nearestTOnLine(Point2d l, Vector2d lineDirection,
			Point2d qpt) {
		return nearestTOnLine(l.x, l.y, lineDirection.x, lineDirection.y, qpt.x,
				qpt.y);
	}

	/**
	 * smallest distance squared from the point to any point on segment
	 *
	 * @param x0 segment start x.
	 * @param y0 segment start y.
	 * @param x1 segment end x.
	 * @param y1 segment end y.
	 * @param qptx query point x.
	 * @param qpty query point y.
	 * @return distance squared
	 */
	public static double distSqToNearestPtOnLineSeg(double x0, double y0,
			double x1, double y1, double qptx, double qpty) {
		double dx = x1 - x0;
		double dy = y1 - y0;

		// The squared length is used to avoid a square root.
		double lengthSq = dx * dx + dy * dy; // d^2
		// Difference between start and query point
		double diffX = qptx - x0;
		double diffY = qpty - y0;

		if (lengthSq == 0) {
			return diffX * diffX + diffY * diffY; // zero length segment
		}

		// The line direction dotted by the start-query vector
		double t = dx * diffX + dy * diffY;

		// The projection, scaled by lengthSq, lies before the start, so the start point is the
		// nearest.
		if (t <= 0) {
			return diffX * diffX + diffY * diffY; // Before the start of the segment
		} else if (t >= lengthSq) { // Beyond the end of the segment
			diffX = qptx - x1; // recalculate difference
			diffY = qpty - y1; // recalculate difference
			return diffX * diffX + diffY * diffY;
		}

		// Projection falls on the segment
		return Math.max(0,
					 (diffX * diffX) + (diffY * diffY) - (t * t / lengthSq));
	}

	/**
	 * smallest distance squared from the point to infinite line
	 *
	 * @param x0
	 * @param y0
	 * @param dx
	 * @param dy
	 * @param qptx
	 * @param qpty
	 * @return
	 */
	public static double distSqToNearestPtOnLine(double x0, double y0,
			double dx, double dy, double qptx, double qpty) {
		double lengthSq = dx * dx + dy * dy; // d^2
		// Difference between start and query point
		double diffX = qptx - x0;
		double diffY = qpty - y0;

		// The line direction dotted by the start-query vector
		double t = dx * diffX + dy * diffY;

		// No check for zero length: a zero direction gives NaN, and rounding can give a small
		// negative result.
		return (diffX * diffX) + (diffY * diffY) - (t * t / lengthSq);
	}

	/**
	 * smallest distance squared from the point to infinite line
	 *
	 * @param x0
	 * @param y0
	 * @param x1
	 * @param y1
	 * @param qptx
	 * @param qpty
	 * @return
	 */
	public static double distSqToNearestPtOnLine2(double x0, double y0,
			double x1, double y1, double qptx, double qpty) {
		return distSqToNearestPtOnLine(x0, y0, x1 - x0, y1 - y0, qptx, qpty);
	}

	/**
	 * nearest t param on line relative to query point
	 *
	 * @param x0 line start x
	 * @param y0 line start y
	 * @param dx line direction x
	 * @param dy line direction y
	 * @param qptx query point x
	 * @param qpty query point y
	 * @return t nearest t on line. NaN indicates line 0-length.
	 */
	public static double nearestTOnLine(double x0, double y0, double dx,
			double dy, double qptx, double qpty) {
		final double denom = (dx * dx) + (dy * dy);

		// A zero-length line has no single nearest t, so NaN is returned.
		if (denom == 0) {
			return Double.NaN;
		}

		// Example: a line from (0,0) with direction (2,0) and query point (1,5) gives t = 2/4 =
		// 0.5.
		return (dx * (qptx - x0) + dy * (qpty - y0)) / denom;
	}

	/**
	 * nearest t param on line segment relative to query point
	 *
	 * @param qpt
	 * @param p
	 * @param q
	 * @return
	 */
	public static double nearestTOnLineSeg(Point2d qpt, Point2d p, Point2d q) {
		double t = nearestTOnLine(p, Util2D.vector(p, q), qpt);

		if (Double.isNaN(t)) {
			// A zero-length segment maps every query point to its start.
			return 0;
		}

		return (Util.clampT(t, 0, 1));
	}

	/**
	 * test of point lies on within tolerance
	 *
	 * @param p point on the line
	 * @param l line direction
	 * @param q query point
	 * @param epsilon numerical tolerance
	 * @return t param of point on line if exists, else NaN
	 */
	public static double pointOnLine(Point2d p, Vector2d l, Point2d q,
					 double epsilon) {
		final Vector2d qp = Util2D.vector(p, q);

		// Tests whether the direction to q is parallel to l, meaning q lies on the line through p.
		if (!Util2D.areLinesParallel(l, qp, epsilon)) {
			return Double.NaN;
		} else {
			return nearestTOnLine(p, l, q);
		}
	}

	/**
	 * test of point lies on line segment, within tolerance
	 *
	 * @param p segment start
	 * @param l segment end
	 * @param q query point
	 * @param epsilon
	 * @return clamped t param of point on line if exists, else NaN
	 */
	public static double pointOnLineSeg(Point2d p, Point2d l, Point2d q,
					    double epsilon) {
		double t = pointOnLine(p, Util2D.vector(p, l), q, epsilon);

		if (Double.isNaN(t)) {
			return t;
		}

		double[] ts = new double[] {t};
		if (Util.clampTIfValid(ts, 0, 1, epsilon)) {
			return ts[0];
		} else {
			return Double.NaN;
		}
	}

	/**
	 * test for overlap of 2 2D bounding boxes, with numerical tolerance.
	 *
	 * @param a0x
	 * @param a0y
	 * @param a1x
	 * @param a1y
	 * @param b0x
	 * @param b0y
	 * @param b1x
	 * @param b1y
	 * @param offsetTol
	 * @return
	 */
	public static boolean aabbAABBIntersect(double a0x, double a0y, double a1x,
						double a1y, double b0x, double b0y, double b1x, double b1y,
						double offsetTol) {
		// Each box is grown by offsetTol, so boxes up to twice offsetTol apart still count as
		// overlapping.
		return ((b0x - offsetTol) <= (a1x + offsetTol)) &&
			       ((b1x + offsetTol) >= (a0x - offsetTol)) &&
			       ((b0y - offsetTol) <= (a1y + offsetTol)) &&
			       ((b1y + offsetTol) >= (a0y - offsetTol));
	}

	/**
	 * test for overlap of 2 2D bounding boxes, without numerical tolerance.
	 *
	 * @param a0x
	 * @param a0y
	 * @param a1x
	 * @param a1y
	 * @param b0x
	 * @param b0y
	 * @param b1x
	 * @param b1y
	 * @return
	 */
	public static boolean aabbAABBIntersect(double a0x, double a0y, double a1x,
						double a1y, double b0x, double b0y, double b1x, double b1y) {
		return (b0x <= a1x) && (b1x >= a0x) && (b0y <= a1y) && (b1y >= a0y);
	}

	/**
	 * line circle intersection algorithm
	 *
	 * @param p0x 2d point (x) on line (non zero direction).
	 * @param p0y 2d point (y) on line (non zero direction).
	 * @param ldx direction (x) of line (non zero direction).
	 * @param ldy direction (y)  of line (non zero direction).
	 * @param c0x centre of circle (x).
	 * @param c0y centre of circle (y).
	 * @param radius radius of circle
	 * @param epsilon tolerance on checking inside, or exit/entry or outside
	 *
	 * @return double[2] ts of the isects or null if line misses circle
	 */
	public static double[] lineCircleIsect(double p0x, double p0y, double ldx,
					       double ldy, double c0x, double c0y, double radius, double epsilon) {
		//a, b and c coefficients of quadratic. Equation expanded into Ax^2+Bx+c
		double qa, qb, qc, det;
		final double p0c0x, p0c0y;

		// a is the direction dotted with itself
		qa = (ldx * ldx) + (ldy * ldy);

		// b is twice the dot product of the direction and the centre-to-point offset
		p0c0x = p0x - c0x;
		p0c0y = p0y - c0y;
		qb = 2 * ((ldx * p0c0x) + (ldy * p0c0y));

		// c is the length squared of the centre-to-point offset
		// minus the circle radius squared
		qc = ((p0c0x * p0c0x) + (p0c0y * p0c0y)) - (radius * radius);

		// Calculate the discriminant
		det = (qb * qb) - (4 * (qa * qc));

		// A discriminant below -epsilon means no real root, so the line misses the circle.
		if (theUtil.lt0(det, epsilon)) {
			return null;
		} else if (theUtil.le0(det, epsilon)) {
			// means 1 solution so entry/exit same point so sare 1 t value
			final double t = -qb / (2 * qa);

			return new double[] {t, t};
		} else {
			// 2 valid solutions
			double t1, t2;
			final double inv2a = 0.5 / qa, rootB = Math.sqrt(det);

			t1 = (-qb + rootB) * inv2a;
			t2 = (-qb - rootB) * inv2a;

			// Ordered so the first t is the entry point and the second the exit point along the
			// direction.
			if (t1 <= t2) {
				return new double[] {t1, t2};
			} else {
				return new double[] {t2, t1};
			}
		}
	}

	/**
	 * simple point in poly test for simple polys (non-intersecting edges) DOES
	 * ALLOW touching
	 *
	 * @param tol tolerance
	 * @param querypt query point
	 * @param poly polygon
	 * @return true if inside, else false
	 */
	public static boolean pointInSimplePoly(double tol, Point2d querypt,
						Point2d... poly) {
		// The fixed seed makes the ray directions, and so the results, the same on every run.
		Random r = new Random(0);

		//try testing using 15 directions
		boolean[] result = new boolean[2];

		for (int n = 0; n < 15; n++) {
			if (testPointInSimplePoly(poly, querypt, Util2D.newRandomVec2D(r), tol,
						  result)) {
				// True when the point is either on an edge or inside.
				return result[0] || result[1];
			}
		}

		//probbly a super thin poly, raise flag that we need to check edge cases
		System.err.println(
				"Could not complete Inter2D.pointInSimplePoly using test point = " +
				querypt.toString());
		// When all 15 rays hit a vertex or fail in some other way, the point counts as outside.
		return false;
	}

	/**
	 * test point in simple poly by random ray test several times until success.
	 *
	 * @param poly polygon edges to check
	 * @param qp query point
	 * @param dir query direction
	 * @param tol tolerance
	 * @param result where to put answers - 1st element touching, 2nd inside
	 * @return true if able to make clear decision
	 */
	private static boolean testPointInSimplePoly(Point2d[] poly, Point2d qp,
			Vector2d dir,
			double tol, boolean[] result) {
		assert result.length >= 2;

		int numIntersects = 0;
		double[] ttu;

		//test point a ray
		for (int n = 0; n < poly.length; n++) {
			Point2d po = poly[n];
			// The edge from the last vertex wraps around to poly[0], closing the polygon.
			ttu = isectLineLine(qp, dir, po,
					    Util2D.vector(po, poly[(n + 1) % poly.length]), tol);

			// Skips rays parallel to an edge and hits outside the edge's 0..1 range.
			if ((ttu == null) || !Util.checkRange(0, 1, ttu[1], tol)) {
				continue;
			}

			final double t = ttu[0], u = ttu[1];

			// The edge lies at the query point itself, so the point touches the boundary.
			if (theUtil.eq0(t, tol)) {
				//hit on edge
				result[0] = true;
				result[1] = false;
				return true;
			} else if (t < 0) {
				continue; //disregard behind ray
			} else if (!theUtil.eq0(u, tol) && !theUtil.eq(u, 1, tol)) {
				numIntersects++;
			} else {
				return false; //need to do this test again - foiled
			}
		}

		//not touching
		result[0] = false;
		//determine whether inside or outside
		result[1] = (numIntersects % 2) != 0;
		return true;
	}

	/**
	 * simple point in poly test for convex polys DOES NOT ALLOW touching
	 *
	 * @param tol tolerance
	 * @param querypt query point
	 * @param poly polygon
	 * @return true if inside, else false
	 */
	public static boolean pointInConvexPoly(double tol, Point2d querypt,
						Point2d... poly) {
		assert poly.length >= 3;

		Vector2d fromVert = new Vector2d(), vert = new Vector2d();
		fromVert.sub(querypt, poly[0]);
		vert.sub(poly[1], poly[0]);

		// The sign of the cross product shows which side of the edge the point is on, and every
		// edge must give the same sign.
		double lastAngle = Util2D.cross(vert, fromVert); //reference angle from the first edge
		double deltaAngle;

		//deal with 0 angle cases
		if (theUtil.eq0(lastAngle, tol)) {
			//angle can be either +ve or - ve
			double proj = fromVert.dot(vert);
			// The point lies on the line of this edge, so it is inside only if its projection is
			// between the edge's ends.
			return Util.checkRange(0, vert.dot(vert), proj, tol);
		}

		//every other edge must have the same sign as the first edge
		for (int s = 1; s < poly.length; s++) {
			int e = (s + 1) % poly.length;

			fromVert.sub(querypt, poly[s]);
			vert.sub(poly[e], poly[s]);

			deltaAngle = Util2D.cross(vert, fromVert);

			//if at near 0 then the point is on the line through this edge
			if (theUtil.eq0(deltaAngle, tol)) {
				//angle can be either +ve or - ve
				double proj = fromVert.dot(vert);
				return Util.checkRange(0, vert.dot(vert), proj, tol);
			} else if (
					(lastAngle < 0 && deltaAngle > 0) || (lastAngle > 0 && deltaAngle < 0)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * test for when shape plus point are all coplanar.
	 *
	 * @param tol tolerance
	 * @param convexBias assume shape is convex regardless.
	 * @param querypt test point
	 * @param poly coplanar shape
	 * @return true if inside poly
	 */
	public static boolean pointInPoly(double tol, Point2d querypt,
					  boolean convexBias, Point2d... poly) {
		// convexBias picks the convex test, which uses the sign of edge cross products; otherwise
		// the random-ray parity test is used.
		return (convexBias && Inter2D.pointInConvexPoly(tol, querypt, poly)) ||
			       (!convexBias && Inter2D.pointInSimplePoly(tol, querypt, poly));
	}
}
