package melvotra.geometry;

import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Path2D;
import java.awt.geom.QuadCurve2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

import melvotra.util.theMath;

/**
 * A spline (in the abstract sense) is any curve that has an equation like: 
 *		P(t) = ((At + B)t + C)t + D;
 */
public interface Spline2D extends IParametric2D {
	/**
	 * Converts this spline to a java.awt Shape object
	 * 
	 * @return a new shape representing this spline
	 */
	public Shape toShape();

	/**
	 * Cubic spline, a Bezier curve with 4 control points
	 */
	public static class Cubic extends AParametric2D implements Spline2D, Serializable {
		/**
		 * The coefficients below are a cached copy of the four points and must be recomputed after
		 * any point changes; setBegin and setEnd do this.
		 */
		static final long serialVersionUID = 1L;
		// start point, start control, end control, end point
		protected final Point2d p1, c1, c2, p2;

		// The precalculated coefficients
		protected double ax, bx, cx, dx;
		/**
		 * With these coefficients P(t) = a*t^3 + b*t^2 + c*t + d is the Bernstein form of the
		 * Bezier curve expanded into powers of t.
		 */
		protected double ay, by, cy, dy;

		/**
		 * Constructs a new cubic spline (bezier) from 4 points. The points are
		 * kept, not copied.
		 * 
		 * @param p1
		 *            the starting point
		 * @param c1
		 *            control point 1
		 * @param c2
		 *            control point 2
		 * @param p2
		 *            the ending point
		 */
		public Cubic(Point2d p1, Point2d c1, Point2d c2, Point2d p2) {
			this.p1 = p1;
			this.c1 = c1;
			this.c2 = c2;
			this.p2 = p2;

			// Precalculate polynomial coefficients
			this.calcParams();
		}

		/**
		 * Returns true if this spline is equal to the given spline within the
		 * threshold
		 * 
		 * @param other
		 *            the spline to compare with
		 * @param threshold
		 *            the maximum allowable difference
		 * 
		 * @return true if all of this spline's points are the same as the given
		 *         spline's points to within the threshold, false otherwise
		 */
		public boolean epsilonEquals(IParametric2D other, double threshold) {
			if (this == other)
				return true;
			if (!(other instanceof Cubic))
				return false;
			Cubic s = (Cubic) other;
			// Only Cubic instances compare, and only point by point, so the same curve with its
			// direction reversed is not equal.
			return this.p1.epsilonEquals(s.p1, threshold) && this.p2.epsilonEquals(s.p2, threshold)
				&& this.c1.epsilonEquals(s.c1, threshold) && this.c2.epsilonEquals(s.c2, threshold);
		}

		/**
		 * Get the spline's value at this point along the spline (0 <= P(t) <=
		 * 1)
		 * 
		 * @param t
		 *            the 0-1 delta along the curve
		 * 
		 * @return a 2D point representing the value
		 */
		public Point2d get(double t) {
			// At t = 1 the end point is returned exactly, which avoids the rounding error of
			// summing the coefficients; the other endpoint is exact anyway, since t = 0 gives d =
			// p1.
			if (t == 1) {
				return new Point2d(this.p2);
			} else {
				double tt = t * t;
				double ttt = tt * t;
				return new Point2d(
					this.ax * ttt + this.bx * tt + this.cx * t + this.dx,
					this.ay * ttt + this.by * tt + this.cy * t + this.dy);
			}
		}

		/** Calculates the cached values */
		protected void calcParams() {
			// For example, p1=(0,0), c1=(1,0), c2=(2,0), p2=(3,0) gives ax=0, bx=0, cx=3, dx=0, so
			// x(t)=3t: a straight line at even speed.
			this.ax = this.p2.x - 3 * this.c2.x + 3 * this.c1.x - this.p1.x;
			this.ay = this.p2.y - 3 * this.c2.y + 3 * this.c1.y - this.p1.y;
			this.bx = 3 * this.c2.x - 6 * this.c1.x + 3 * this.p1.x;
			this.by = 3 * this.c2.y - 6 * this.c1.y + 3 * this.p1.y;
			this.cx = 3 * this.c1.x - 3 * this.p1.x;
			this.cy = 3 * this.c1.y - 3 * this.p1.y;
			this.dx = this.p1.x;
			this.dy = this.p1.y;
		}

		/**
		 * Gets the spline's tangent vector at the given point along the spline
		 * ( 0 <= t <= 1, t=0 =p1, t=1 =p2). This value isn't normalized, the
		 * length of the vector depends on how extended the spline is, i.e. how
		 * far the control points are from the end points (or the inverse). If
		 * you want a normalized vector, you will have to normalize it yourself.
		 * 
		 * @param t
		 *            the 0 to 1 point to check
		 * 
		 * @return the non-normalized tangent vector
		 */
		public Vector2d getTangent(double t) {
			double tt = t * t;
			// This is the derivative of P(t). At t=0 it equals 3*(c1-p1), so its length grows with
			// the distance from the end point to its control point.
			return new Vector2d(
				3 * this.ax * tt + 2 * this.bx * t + this.cx,
				3 * this.ay * tt + 2 * this.by * t + this.cy);
		}

		/**
		 * Gets this spline's starting point
		 * 
		 * @return the point
		 */
		public Point2d getP1() {
			return this.p1;
		}

		/**
		 * Gets this spline's ending point
		 * 
		 * @return the point
		 */
		public Point2d getP2() {
			return this.p2;
		}

		/**
		 * Gets this spline's control point at t=0 (start)
		 * 
		 * @return the point
		 */
		public Point2d getC1() {
			return this.c1;
		}
		
		/**
		 * Gets this spline's control point at t=1 (end)
		 * 
		 * @return the point
		 */
		public Point2d getC2() {
			return this.c2;
		}

		/** Sets the start point */
		public void setBegin(Point2d p1) {
			// The stored point is changed in place, so anyone else holding the Point2d passed to
			// the constructor sees the change too.
			this.p1.set(p1);
			this.calcParams();
		}

		/** Sets the end point */
		public void setEnd(Point2d p2) {
			this.p2.set(p2);
			this.calcParams();
		}

		/** The length of a spline is not calculated, always returns 0 */
		public double length() {
			return 0;
		}

		/** Returns true if this is a curved line and not just a point */
		public boolean isValid(double threshold) {
			// This sums the L-infinity lengths of the control polygon, so a curve whose four
			// points all lie within the threshold counts as a single point.
			return this.p1.distanceLinf(this.c1)
				+ this.c1.distanceLinf(this.c2)
				+ this.c2.distanceLinf(this.p2) >= threshold;
		}

		/**
		 * Gets parameters for the intersections of this parametric with another
		 * parametric
		 * 
		 * @param other
		 *            another parametric, do not change this from its initial
		 *            value
		 * @param threshold
		 *            how close (in world units) two parameters must be to be
		 *            considered the same intersection point
		 * 
		 * @return a List of double[2]s, index 0 of each double[2] is the
		 *         parameter for the point of intersection with this
		 *         parametric, index 1 if the parameter of the point of
		 *         intersection with the other parametric
		 */
		public List<double[]> getIsects(IParametric2D other, double threshold) {
			if (other instanceof LineSeg2D) {
				// Get the intersections from this spline as seen from the line
				LineSeg2D l = (LineSeg2D) other;
				// The line segment is passed as its two end points; when a LineSeg2D is passed,
				// getLinesegIsects decides which direction the second parameter runs.
				return this.getLinesegIsects(l.p1, l.p2, threshold);
			} else if (other instanceof Spline2D) {
				// Spline v. spline is not implemented
				return Collections.<double[]>emptyList();
			}

			return Collections.<double[]>emptyList();
		}

		/**
		 * Gets the sub-line segements that make up the aligned portion of
		 * this parametric and an other.
		 * 
		 * @param other
		 *            another parametric, do not change this from its initial
		 *            value
		 * @param threshold
		 *            2d coordinate difference for intersection tolerance
		 * 
		 * @return a non-null List of intersection information, each data
		 *         point is a double[2][2], which are segment parameters for
		 *         both segments, index 0 are for this segment (0 for
		 *         starting point to 1 for ending point), index 1 are for the
		 *         other segment
		 */
		public List<double[][]> getAlignedSegs(IParametric2D other, double threshold) {
			// Not implemented for splines
			return Collections.<double[][]>emptyList();
		}

		/**
		 * Gets the parameter to this curve that is closest to this point
		 * 
		 * @param p
		 *            another point
		 * 
		 * @return a double value, a parameter of this segment (0 <= t
		 *         <= 1, corresponds to an object along the segment)
		 */
		public double getClosestT(Point2d p) {
			// The curve is split into 10 chords and each candidate gets at most 12 Newton steps.
			return this.getClosestPointPW(p, 10, 12);
		}
		
		private double clamp(double t, double min, double max) {
			if (t < min) {
				return min;
			} else if (t > max) {
				return max;
			} else {
				return t;
			}
		}
		
		/**
		 * Gets the parameter on this curve that is closest to p. The curve is
		 * split into line segments, the closest point on each segment is
		 * found, and the 4 best candidates are refined with Newton's method.
		 * 
		 * @param p
		 *            the point
		 * @param subdivs
		 *            number of segments to break the spline into (at least 4
		 *            are used)
		 * @param newtonIters
		 *            maximum iterations of Newton's method for each candidate
		 * 
		 * @return parameter (0-1) of the point on the spline that is
		 *         closest to p
		 */
		private double getClosestPointPW(Point2d p, int subdivs, int newtonIters) {
			if (subdivs < 4) { subdivs = 4; }
			
			// Calculate subdivision points
			Point2d[] pts = new Point2d[subdivs + 1];
			// These two are overwritten by the loop below
			pts[0] = this.get(0); // t = 0
			// The loop below sets every slot from 0 to subdivs, so these two starting values never
			// survive.
			pts[1] = this.get(1); // t = 1
			// Then add subdivisions
			double delta = 1D / subdivs;
			for (int i = 0; i <= subdivs; ++i) {
				pts[i] = this.get(i * delta);
			}
			
			// Map the distance to each sub-segment to the t of the closest
			// point on it, sorted by distance (equal distances are all kept)
			TreeMap<Double, Double> sdist = new TreeMap<Double, Double>(s_uniqueComp);
			for (int i = 0; i < subdivs; ++i) {
				Point2d p1 = pts[i];
				Point2d p2 = pts[i + 1];
				double t = Inter2D.nearestTOnLineSeg(p, p1, p2);
				Point2d ption = Util2D.linePoint(p1, p2, t);
				// The chord's local t is mapped back into the curve range, e.g. chord 3 of 10 with
				// local t 0.5 gives 0.3 + 0.05 = 0.35.
				sdist.put(ption.distanceSquared(p), i * delta + t * delta);
			}
			
			// Refine the 4 closest candidates with Newton's method
			assert (sdist.size() >= 4);
			Iterator<Map.Entry<Double, Double>> iter = sdist.entrySet().iterator();
			double tnear = Double.MAX_VALUE;
			double dnear = Double.MAX_VALUE;
			
			// At least 4 chords are always added, so four calls to next() are safe.
			for (int i = 0; i < 4; ++i) {
				double t = iter.next().getValue();

				// If Newton leaves the 0-1 range, getClosestTNewton returns the chord estimate, so
				// every candidate is still a valid parameter.
				double hnew = getClosestTNewton(p, t, newtonIters);
				double dd = this.get(hnew).distanceSquared(p);
				if (dd < dnear) {
					dnear = dd;
					tnear = hnew;
				}
			}
			
			return tnear;
		}
		
		private static Comparator<Double> s_uniqueComp = new Comparator<Double>() {
			public int compare(Double a, Double b) {
				// Never report equality, so that entries with equal
				// distances are all kept in the map
				int c = a.compareTo(b);
				// This comparator breaks the Comparator contract, which is acceptable only because
				// the map is just inserted into and iterated in order.
				return c == 0 ? -1 : c;
			}
		};
		
		private double getClosestPointBF(Point2d p, double delta) {
			/*
			 * Algorithm: Bulk test using a per-step delta all of the values
			 * of t and get the closest point
			 */
			double close = Double.MAX_VALUE;
			double tnear = -1;
			// Adding the step again and again builds up floating error, so t = 1 may be skipped.
			// The result is -1 only if every distance is NaN.
			for (double t = 0; t <= 1; t += delta) {
				double ddist = this.get(t).distanceSquared(p);
				if (ddist < close) {
					close = ddist;
					tnear = t;
				}
			}
			
			return tnear;
		}
		
		private double getClosestTNewton(Point2d p, double t, int maxIters) {
			// Newton's method on the derivative of the squared distance
			// f(t) = (x(t)-px)^2 + (y(t)-py)^2
			double tcur = t;
			double tnear = tcur;
			double EPS = 1e-6;
			for (int i = 0; i < maxIters; ++i) {
				double tt = tcur * tcur;
				double ttt = tt * tcur;
				double tttt = ttt * tcur;
				// Second order derivative of f with respect to t
				double fpt = 2.0 * cy * cy + 2.0 * cx * cx + (-4.0 * p.x + 4.0 * dx + 12.0 * tcur * cx) * bx
					+ 12.0 * tt * bx * bx + (-12.0 * tcur * p.y + 12.0 * tcur * dy + 24.0 * tt * cy) * ay
					+ 30.0 * tttt * ay * ay
					+ (-12.0 * tcur * p.x + 12.0 * tcur * dx + 24.0 * tt * cx + 40.0 * ttt * bx) * ax
					+ 30.0 * tttt * ax * ax + (-4.0 * p.y + 4.0 * dy + 12.0 * tcur * cy + 40.0 * ttt * ay) * by
					+ 12.0 * tt * by * by;
				// Avoid division by zero
				if (fpt == 0) {
					// Returns the caller's starting value, not the latest iterate.
					return t;
				}
				// First order derivative of f with respect to t
				double ft = 2 * (ax * ttt + bx * tt + cx * tcur + dx - p.x)
					* (3 * ax * tt + 2 * bx * tcur + cx)
					+ 2 * (ay * ttt + by * tt + cy * tcur + dy - p.y)
					* (3 * ay * tt + 2 * by * tcur + cy);
				// Subtract f'/f''
				tcur -= ft / fpt;
				// If out of the 0-1 range, give up and return the start value
				if (tcur < 0 || tcur > 1) {
					return t;
				}
				// See if the difference between this and the last step is within
				// an epsilon, if so, we're done
				if (i > 0 && Math.abs(tcur - tnear) <= EPS) {
					tnear = tcur;
					break;
				}
				tnear = tcur;
			}
			return tnear;
		}
		
		/**
		 * Gets the parameter on this curve that is closest to p, using
		 * parabolic interpolation of the squared distance at three parameters
		 * followed by a Newton step
		 * 
		 * @param p
		 *            the point
		 * @param a
		 *            parameter (0-1) of one of the initial values
		 * @param b
		 *            parameter (0-1) of one of the initial values
		 * @param c
		 *            parameter (0-1) of one of the initial values
		 * @param maxIters
		 *            maximum number of iterations
		 * 
		 * @return parameter (0-1) of the point on the spline that is
		 *         closest to p, or positive infinity if it fails
		 */
		private double getClosestPointNM(Point2d p, double a, double b, double c, int maxIters) {
			double cp[] = new double[] { a, b, c };
			double q[] = new double[3];
			double hr = Double.MAX_VALUE;
			double hrl = Double.MAX_VALUE;
			double h[] = new double[4];
			double EPS = 1e-3;
			
			for (int i = 0; i < maxIters; ++i) {
				// Squared distances at the three parameters
				q[0] = this.get(cp[0]).distanceSquared(p);
				q[1] = this.get(cp[1]).distanceSquared(p);
				q[2] = this.get(cp[2]).distanceSquared(p);
				// Vertex of the parabola through the three points
				double qd = ((cp[1] - cp[2]) * q[0] + (cp[2] - cp[0]) * q[1]
					+ (cp[0] - cp[1]) * q[2]);
				// Zero happens when the three samples lie on a line in (t, q) or when two
				// parameters are equal; then the parabola has no vertex.
				if (qd == 0) {
					return Double.POSITIVE_INFINITY;
				}
				// This is the standard vertex of the interpolating parabola through (cp[i], q[i]).
				hr = 0.5 * ((cp[1]*cp[1] - cp[2]*cp[2]) * q[0]
					+ (cp[2]*cp[2] - cp[0]*cp[0]) * q[1]
					+ (cp[0]*cp[0] - cp[1]*cp[1]) * q[2])
					/ qd;

				if (hr < 0 || hr > 1) {
					return Double.POSITIVE_INFINITY;
				}
				// First order derivative of the squared distance at hr
				double firstDeriv = (-2.0 * p.y + 2.0 * dy) * cy + 2.0 * hr * cy * cy
					+ (-2.0 * p.x + 2.0 * dx) * cx + 2.0 * hr * cx * cx
					+ (-4.0 * hr * p.x + 4.0 * hr * dx + 6.0 * hr * hr * cx) * bx
					+ 4.0 * hr * hr * hr * bx * bx
					+ (-6.0 * hr * hr * p.y + 6.0 * hr * hr * dy + 8.0 * hr * hr * hr * cy) * ay
					+ 6.0 * hr * hr * hr * hr * hr * ay * ay
					+ (-6.0 * hr * hr * p.x + 6.0 * hr * hr * dx + 8.0 * hr * hr * hr * cx
					+ 10.0 * hr * hr * hr * hr * bx) * ax
					+ 6.0 * hr * hr * hr * hr * hr * ax * ax
					+ (-4.0 * hr * p.y + 4.0 * hr * dy + 6.0 * hr * hr * cy
					+ 10.0 * hr * hr * hr * hr * ay) * by
					+ 4.0 * hr * hr * hr * by * by;
				// Second order derivative of the squared distance at hr
				double secondDerivative = 2.0 * cy * cy + 2.0 * cx * cx
					+ (-4.0 * p.x + 4.0 * dx + 12.0 * hr * cx) * bx
					+ 12.0 * hr * hr * bx * bx
					+ (-12.0 * hr * p.y + 12.0 * hr * dy + 24.0 * hr * hr * cy) * ay
					+ 30.0 * hr * hr * hr * hr * ay * ay
					+ (-12.0 * hr * p.x + 12.0 * hr * dx + 24.0 * hr * hr * cx + 40.0 * hr * hr * hr * bx) * ax
					+ 30.0 * hr * hr * hr * hr * ax * ax
					+ (-4.0 * p.y + 4.0 * dy + 12.0 * hr * cy + 40.0 * hr * hr * hr * ay) * by
					+ 12.0 * hr * hr * by * by;
				// With a zero curvature the parabola estimate is kept without a Newton correction.
				if (secondDerivative != 0) {
					// Newton step
					hr = hr - (firstDeriv / secondDerivative);
					if (hr < 0 || hr > 1) { return Double.POSITIVE_INFINITY; }
				}
				// Stop when the change from the last iteration is within an
				// epsilon
				if (i > 0 && Math.abs(hr - hrl) <= EPS) {
					return hr;
				}
				hrl = hr;
				// Interpolated values at the three parameters and at hr
				h[0] = (cp[0] - cp[1]) * (cp[0] - cp[2]) / ((cp[0] - cp[1]) * (cp[0] - cp[2])) * q[0];
				h[1] = (cp[1] - cp[0]) * (cp[1] - cp[2]) / ((cp[1] - cp[0]) * (cp[1] - cp[2])) * q[1];
				h[2] = (cp[2] - cp[0]) * (cp[2] - cp[1]) / ((cp[2] - cp[0]) * (cp[2] - cp[1])) * q[2];
				h[3] = (hr - cp[1]) * (hr - cp[2]) / ((cp[0] - cp[1]) * (cp[0] - cp[2])) * q[0]
					+ (hr - cp[0]) * (hr - cp[2]) / ((cp[1] - cp[0]) * (cp[1] - cp[2])) * q[1]
					+ (hr - cp[0]) * (hr - cp[1]) / ((cp[2] - cp[0]) * (cp[2] - cp[1])) * q[2];
				// The largest of the four interpolated distances picks the sample to drop; if hr
				// itself is worst (index 3), the parameters stay the same.
				int maxIdx = 0;
				for (int j = 1; j < 4; ++j) {
					if (h[j] > h[maxIdx]) {
						maxIdx = j;
					}
				}
				// Replace the worst parameter with hr, and keep the three
				// parameters distinct
				if (maxIdx <= 2) {
					cp[maxIdx] = hr;
					for (int j = 0; j < 3; ++j) {
						for (int k = j + 1; k < 3; ++k) {
							// Equal parameters would make qd zero next time, so duplicates are
							// nudged by 0.0001 toward the middle of the range.
							if (cp[j] == cp[k]) {
								if (cp[k] < 0.5) {
									cp[k] += 0.0001;
								} else {
									cp[k] -= 0.0001;
								}
							}
						}
					}
				}
			}
			return hr;
		}

		@Override
		public IParametric2D reverse() {
			// Reversing swaps the end points and the control points, so reverse().get(t) equals
			// get(1 - t).
			return new Spline2D.Cubic(this.p2, this.c2, this.c1, this.p1);
		}
		
		@Override
		public List<double[]> getLineIsects(Point2d l, Vector2d d, double threshold) {
			List<double[]> isects = new ArrayList<double[]>();
			
			// Normalize the line direction and get its perpendicular
			double invLen = 1 / d.length();
			Vector2d dn = new Vector2d(d);
			dn.scale(invLen);
			Vector2d dp = new Vector2d();
			dp.set(-dn.y, dn.x);
			// Distance of the curve from the line along the perpendicular,
			// as a cubic in t; its roots are the intersections
			double aa = this.ax * dp.x + this.ay * dp.y;  // a
			double bb = this.bx * dp.x + this.by * dp.y;  // b
			double cc = this.cx * dp.x + this.cy * dp.y;  // c
			double dd = (this.dx-l.x) * dp.x + (this.dy-l.y) * dp.y;  // d
			
			// Find the roots
			double[] roots = theMath.solveCubic(aa, bb, cc, dd);
			
			if (roots.length == 0) {
				return isects;
			}
			
			// Position of the curve along the line direction, as a cubic in t
			double pa = this.ax * dn.x + this.ay * dn.y;
			double pb = this.bx * dn.x + this.by * dn.y;
			double pc = this.cx * dn.x + this.cy * dn.y;
			double pd = (this.dx - l.x) * dn.x + (this.dy - l.y) * dn.y;
			
			for (double root : roots) {
				// Roots slightly outside 0-1 are clamped when within the threshold; a NaN result
				// means the root is rejected.
				double t = Util.clampTIfValid(root, 0, 1, threshold);
				if (!Double.isNaN(t)) {
					double tt = t * t;
					// The second value is the position along d measured in units of d's length,
					// because the unit projection is multiplied by invLen again; e.g. d=(2,0) and
					// a crossing 4 units along the line gives 2.
					isects.add(new double[] { t, (pa * (tt * t) + pb * tt + pc * t + pd) * invLen });
				}
			}
			return isects;
		}

		@Override
		public IParametric2D subsegment(double t1, double t2) {
			CubicCurve2D cc;
			// A reversed range is handled by cutting the reversed curve with mirrored parameters,
			// e.g. (0.8, 0.2) becomes (0.2, 0.8) on the reversed curve, so the result runs from t1
			// to t2 in the original direction.
			if (t2 < t1) {
				cc = (CubicCurve2D) ((Spline2D.Cubic) reverse()).toShape();
				t1 = 1 - t1;
				t2 = 1 - t2;
			} else {
				cc = (CubicCurve2D) this.toShape();
			}
			cc = ShapeUtil.subcurve(cc, t1, t2);
			return new Spline2D.Cubic(new Point2d(cc.getX1(), cc.getY1()),
					new Point2d(cc.getCtrlX1(), cc.getCtrlY1()),
					new Point2d(cc.getCtrlX2(), cc.getCtrlY2()),
					new Point2d(cc.getX2(), cc.getY2()));
		}
		
		@Override
		public Shape toShape() {
			return new CubicCurve2D.Double(p1.x, p1.y, c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
		}
		
		@Override
		public void append(Path2D.Double path) {
			// Only the control points and end point are added; the path must already end at p1.
			path.curveTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
		}
	}

	/**
	 * Quadratic spline, with 1 control point
	 */
	public class Quadratic extends Spline2D.Cubic implements Spline2D, Serializable {
		static final long serialVersionUID = 1L;
		
		/**
		 * Constructs a new quadratic spline
		 * 
		 * @param p1 the starting point
		 * @param c the control point
		 * @param p2 the ending point
		 */
		public Quadratic(Point2d p1, Point2d c, Point2d p2) {
			// The single control point is passed for both c1 and c2, and the overridden calcParams
			// reads only c1. Sharing the same Point2d means later changes to it stay consistent.
			super(p1, c, c, p2);
		}
		
		/** Calculates the cached values */
		protected void calcParams() {
			// B(t) = (p2 - 2 * c1 + p1) * t^2 + (2 * c1 - 2 * p1) * t + p1
			this.ay = 0;
			this.ax = 0;
			// For example, p1=(0,0), c=(1,2), p2=(2,0) gives bx=0, cx=2, by=-4, cy=4, so y(0.5)=1,
			// the height of the curve's peak.
			this.bx = this.p2.x - 2 * this.c1.x + this.p1.x;
			this.by = this.p2.y - 2 * this.c1.y + this.p1.y;
			this.cx = 2 * this.c1.x - 2 * this.p1.x;
			this.cy = 2 * this.c1.y - 2 * this.p1.y;
			this.dx = this.p1.x;
			this.dy = this.p1.y;
		}
		
		@Override
		public IParametric2D reverse() { 
			return new Spline2D.Quadratic(this.p2, this.c1, this.p1);
		}
		
		@Override
		public IParametric2D subsegment(double t1, double t2) {
			QuadCurve2D qc;
			if (t2 < t1) {
				qc = (QuadCurve2D) ((Spline2D.Quadratic) reverse()).toShape();
				t1 = 1 - t1;
				t2 = 1 - t2;
			} else {
				qc = (QuadCurve2D) this.toShape();
			}
			qc = ShapeUtil.subcurve(qc, t1, t2);
			return new Spline2D.Quadratic(new Point2d(qc.getX1(), qc.getY1()),
					new Point2d(qc.getCtrlX(), qc.getCtrlY()),
					new Point2d(qc.getX2(), qc.getY2()));
		}
		
		@Override
		public Shape toShape() {
			return new QuadCurve2D.Double(p1.x, p1.y, c1.x, c1.y, p2.x, p2.y);
		}
		
		@Override
		public void append(Path2D.Double path) {
			path.quadTo(c1.x, c1.y, p2.x, p2.y);
		}
	}
}
