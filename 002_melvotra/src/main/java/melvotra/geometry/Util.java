/*
 * Static helpers for the geometry package: unit conversions through JScience, ordering and
 * clamping curve parameters with optional tolerance, and building rotation, scale, translation and
 * reflection matrices. They also pick the world axis nearest a direction, find the point nearest a
 * cursor in screen space through a View, and convert between world space and a frame attached to a
 * plane. Both plane matrices use the same private axis routine, so they are inverses of each other
 * when the plane normal has unit length.
 */
package melvotra.geometry;

import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import melvotra.scene3d.nativebuffered.View;
import melvotra.util.theUtil;

public class Util {
	public static final double DBL_EPSILON = 1e-9;
	
	//axis indices, as returned by getClosestAxis()
	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;
	public static final int Z_AXIS = 2;
	
	public static double metersToFeet(double meters) {
		return SI.METER.getConverterTo(NonSI.FOOT).convert(meters);
	}
	
	public static double feetToMeters(double feet) {
		return NonSI.FOOT.getConverterTo(SI.METER).convert(feet);
	}
	
	public static double inchesToMeters(double inches) {
		return NonSI.INCH.getConverterTo(SI.METER).convert(inches);
	}
	
	public static double metersToInches(double meters) {
		return SI.METER.getConverterTo(NonSI.INCH).convert(meters);
	}
	
	/**
	 * Sorts a two-element array in place and returns that same array, so rectify(5, 2) yields {2,
	 * 5}.
	 */
	public static double[] rectify(double... vals) {
		assert vals.length == 2;
		if (vals[0] > vals[1]) {
			double tmp = vals[1];
			vals[1] = vals[0];
			vals[0] = tmp;
		}
		return vals;
	}
	
	public static double clampT(double t, double lo, double hi) {
		assert lo <= hi;
		
		if (t < lo) t = lo;
		else if (t > hi) t = hi;
		return t;
	}
	
	public static void clampTs(double[] t, double lo, double hi) {
		assert lo <= hi;
		
		for (int i = 0; i < t.length; ++i) {
			if (t[i] < lo) {
				t[i] = lo;
			} else if (t[i] > hi) {
				t[i] = hi;
			}
		}
	}
	
	/**
	 * Orders the pair before clamping to [0, 1], so (0.7, -0.3) becomes {0, 0.7}.
	 */
	public static double[] clampTRange(double t0, double t1) {
		if (t0 > t1) {
			double tmp = t0;
			t0 = t1;
			t1 = tmp;
		}
		if (t0 < 0) {
			t0 = 0;
		}
		if (t1 > 1) {
			t1 = 1;
		}
		return new double[] { t0, t1 };
	}
	
	public static boolean checkRange(double lo, double hi, double t, double tolerance) {
		return theUtil.ge(t, lo, tolerance) && theUtil.le(t, hi, tolerance);
	}
	
	/**
	 * Snaps values just outside [lo, hi] onto the nearest bound and rejects the rest with NaN.
	 * With lo 0, hi 1 and tolerance 0.01, 1.005 gives 1, 0.5 stays and -0.02 gives NaN.
	 */
	public static double clampTIfValid(double t, double lo, double hi, double tolerance) {
		if (t >= hi && t - hi <= tolerance) {
			return hi;
		} else if (t <= lo && lo - t <= tolerance) {
			return lo;
		} else if (t >= lo && t <= hi) {
			return t;
		} else {
			return Double.NaN;
		}
	}
	
	/**
	 * Snaps each entry in place as the single-value version does, but stops at the first entry
	 * still out of range and returns false, leaving earlier entries snapped and later ones
	 * untouched.
	 */
	public static boolean clampTIfValid(double[] ts, double lo, double hi, double tolerance) {
		for (int i = 0; i < ts.length; ++i) {
			double t = ts[i];
			
			if (t >= hi && t - hi <= tolerance) {
				ts[i] = hi;
			} else if (t <= lo && lo - t <= tolerance) {
				ts[i] = lo;
			}
			
			if (ts[i] < lo || ts[i] > hi) {
				return false;
			}
		}
		return true;
	}
	
	public static Matrix4d rotMatZ(double angle) {
		Matrix4d ret = new Matrix4d();
		ret.rotZ(angle);
		return ret;
	}
	
	public static Matrix4d rotMat(double x, double y, double z, double angle) {
		AxisAngle4d rot = new AxisAngle4d(x, y, z, angle);
		
		Matrix4d ret = new Matrix4d();
		ret.set(rot);
		
		return ret;
	}
	
	public static Matrix4d scaleMat(double x, double y, double z) {
		Matrix4d ret = new Matrix4d();
		ret.m00 = x;
		ret.m11 = y;
		ret.m22 = z;
		ret.m33 = 1.0;
		
		return ret;
	}
	
	public static Matrix4d translateMat(double x, double y, double z) {
		Matrix4d ret = new Matrix4d();
		ret.m03 = x;
		ret.m13 = y;
		ret.m23 = z;
		ret.m33 = 1.0;
		ret.m22 = 1.0;
		ret.m11 = 1.0;
		ret.m00 = 1.0;
		
		return ret;
	}
	
	/**
	 * Builds I - 2nn^T with translation -2dn, which reflects points across ax + by + cz + d = 0;
	 * this is a true reflection only when (a, b, c) has unit length.
	 */
	public static Matrix4d mirrorMat(double a, double b, double c, double d) {
		//can easily come up with this matrix by solving some equations involving the reflection
		//about the plane (a,b,c,d)
		
		double a2 = a*2;
		double b2 = b*2;
		double c2 = c*2;
		
		Matrix4d mat = new Matrix4d(
			1 - a2*a,    -a2*b,    -a2*c, (  -a2*d),
			   -b2*a, 1 - b2*b,    -b2*c, (  -b2*d),
			   -c2*a,    -c2*b, 1 - c2*c, (  -c2*d),
			       0,        0,        0,        1);
		
		return mat;
	}
	
	/**
	 * Does not work properly with reverse-axis directions... consequently, it will return X_AXIS
	 * when something aligned with -X is passed in (unless there is some skew, but then maybe the result
	 * should be unexpected)
	 */
	public static int getClosestAxis(Vector3d d) {
		// Comparisons are strict, so a tie between X and Y picks Y, and Z is chosen only when
		// strictly closer than the better of the two.
		Vector3d dirNorm = new Vector3d();
		dirNorm.normalize(d);
		
		double xDot = dirNorm.dot(s_worldX);
		double yDot = dirNorm.dot(s_worldY);
		double zDot = dirNorm.dot(s_worldZ);
		
		double xDiff = Math.abs(Math.abs(xDot) - 1);
		double yDiff = Math.abs(Math.abs(yDot) - 1);
		double zDiff = Math.abs(Math.abs(zDot) - 1);
		
		int axis;
		double minDiff;
		if (xDiff < yDiff) {
			axis = X_AXIS;
			minDiff = xDiff;
		} else {
			axis = Y_AXIS;
			minDiff = yDiff;
		}
		
		if (zDiff < minDiff) {
			axis = Z_AXIS;
		}
		
		return(axis);
	}
	
	public static Point3d getClosestPoint(View view, Point3d to, double pickThreshHalf, Point3d... possiblePoints) {
		return(getClosestPoint(view, to, pickThreshHalf, Arrays.asList(possiblePoints)));
	}
	

	public static Point3d getClosestPoint(View view, Point3d toWorld, double pickThreshHalf, Collection<Point3d> possiblePoints) {
		Point3d to = view.worldToScreen(toWorld);
		// The squared threshold seeds the best distance, so only candidates within pickThreshHalf
		// of the cursor on screen can be chosen, and null is returned when none are.
		double closestDiffSq = (pickThreshHalf * pickThreshHalf);
		
		Point3d ret = null;
		
		for (Point3d thisWorld : possiblePoints) {
			if (thisWorld == null) continue;
			
			Point3d thisPt = view.worldToScreen(thisWorld);
			
			//distance measured in screen (pixel) coordinates
			double dx = (thisPt.x - to.x);
			double dy = (thisPt.y - to.y);
			double diffSq = (dx*dx + dy*dy);
			
			// Using <= lets a later candidate at the same distance replace an earlier one.
			if (diffSq <= closestDiffSq) {
				ret = thisWorld;
				closestDiffSq = diffSq;
			}
		}
		
		return(ret);
	}
	
	
	private static final Vector3d s_worldX = new Vector3d(1, 0, 0);
	private static final Vector3d s_worldY = new Vector3d(0, 1, 0);
	private static final Vector3d s_worldZ = new Vector3d(0, 0, 1);
	private static final Plane3d s_zPlane = new Plane3d(0, 0, 1, 0); //plane at z=0, normal = +z
	
	/**
	 * Builds a frame whose Z is the plane normal; X comes from crossing a world axis with the
	 * normal, and Y = Z x X completes a right-handed frame.
	 */
	private static void getLocalAxes(Plane3d plane, Vector3d localX, Vector3d localY, Vector3d localZ) {
		//get our axes
		plane.getNormal(localZ);
		
		//determine how to calculate X axis, based on Z
		if (Math.abs(localZ.x) < 0.015625 && Math.abs(localZ.y) < 0.015625) {
			// When the normal is close to world Z, crossing it with world Z would give a near-zero
			// vector, so world Y is used instead.
			localX.cross(s_worldY, localZ);
		} else {
			localX.cross(s_worldZ, localZ);
		}
		localX.normalize();
		
		localY.cross(localZ, localX);
		localY.normalize();
	}
	
	public static Matrix4d getWorldToLocalXform(Plane3d plane) {
		Vector3d x = new Vector3d();
		Vector3d z = new Vector3d();
		Vector3d y = new Vector3d();
		
		getLocalAxes(plane, x, y, z);
		
		// Because X and Y are perpendicular to the normal, the translation column reduces to (0,
		// 0, w|n|^2); with a unit normal a point's local z is n·p + w.
		double pDx = z.x * plane.w;
		double pDy = z.y * plane.w;
		double pDz = z.z * plane.w;
		
		Matrix4d mat = new Matrix4d(
				x.x, x.y, x.z, x.x * pDx + x.y * pDy + x.z * pDz,
				y.x, y.y, y.z, y.x * pDx + y.y * pDy + y.z * pDz,
				z.x, z.y, z.z, z.x * pDx + z.y * pDy + z.z * pDz,
				0, 0, 0, 1);
		return mat;
	}
	
	public static Matrix4d getLocalToWorldXform(Plane3d plane) {
		Vector3d x = new Vector3d();
		Vector3d z = new Vector3d();
		Vector3d y = new Vector3d();
		
		getLocalAxes(plane, x, y, z);
		
		// The translation of -w times the normal undoes the shift applied in getWorldToLocalXform.
		double pDx = -z.x * plane.w;
		double pDy = -z.y * plane.w;
		double pDz = -z.z * plane.w;
		
		Matrix4d mat = new Matrix4d(
				x.x, y.x, z.x, pDx,
				x.y, y.y, z.y, pDy,
				x.z, y.z, z.z, pDz,
				0, 0, 0, 1);
		return mat;
	}
	
	/**
	 * Treats the XY plane of the local frame as the plane the matrix describes.
	 */
	public static Plane3d getPlane(Matrix4d localToWorld) {
		return s_zPlane.transformBy(localToWorld);
	}
}
