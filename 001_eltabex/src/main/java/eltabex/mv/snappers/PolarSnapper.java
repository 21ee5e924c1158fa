package eltabex.mv.snappers;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Snaps a position to the nearest multiple of a fixed angle around an axis through a base point,
 * keeping its distance from the axis.
 */
public class PolarSnapper implements Snapper {
	// Snapping angles in radians
	private double[] d_anglesRad;

	// Unit axis that characterizes the snapping circle. Snapping angles
	// are measured relative to this axis.
	private final Vector3d d_axis;

	// Reference vector orthogonal to d_axis. Defines a zero angle reference vector 
	// for computing snapping angles.
	private final Vector3d d_reference;

	// Base position from which snapping angles are measured.
	private final Point3d d_basePoint;

	// Is the position required to have a snapped angle value?
	private boolean d_snappedAngleRequired = true;
	/**
	 * 7.5 degrees; only applied when a snapped angle is not required.
	 */
	private static final double ANGLE_TOL_RAD = UnitDouble.convert(7.5, NonSI.DEGREE_ANGLE, SI.RADIAN); 

	/** Builds a polar snapper with an axis aligned with the positive z-axis,
	 * a reference vector along the positive x-axis, a base point of (0,0,0),
	 * and a snapping angle of PI/6 (30 degrees).
	 */
	public PolarSnapper() {
		d_axis = new Vector3d(GeomConstants.VEC3D_ZPOS);
		d_reference = new Vector3d(GeomConstants.VEC3D_XPOS);
		d_basePoint = new Point3d(0.0, 0.0, 0.0);
		// PI/6 gives angles 0, 30, ..., 330 degrees (12 entries).
		this.setAngle(new UnitDouble(Math.PI / 6.0, SI.RADIAN));
	} // end PolarSnapper()

	/** Builds a polar snapper from the supplied data.
	 * <p> See documentation in base class for parameter semantics.
	 */
	public PolarSnapper(Vector3d rAxis, Vector3d rRefVec, Point3d rBasePoint, UnitDouble dAngle) {
		d_axis = new Vector3d(rAxis);
		d_reference = new Vector3d(rRefVec);
		d_basePoint = new Point3d(rBasePoint);
		this.setAngle(dAngle);
	} // end PolarSnapper(..)


	/** Returns the snap reference vector. */
	public Vector3d getReference() {
		// Returns the live field, so callers changing it change this snapper.
		return d_reference;
	} // end getReference()


	/** Returns the snap base position. */
	public Point3d getBase() {
		return d_basePoint;
	} // end getBase()


	/** Returns the snap axis. */
	public Vector3d getAxis() {
		return d_axis;
	} // end getAxis()


	/** Sets the snap base position.
	 * @param rPos Snap base position.
	 */
	public void setBasePoint(Point3d rPos) {
		d_basePoint.set(rPos);
	} // end setBasePoint(..)


	/** Sets the snap reference vector.
	 * @param rRefVec New reference vector.
	 */
	public void setReference(Vector3d rRefVec) {
		d_reference.set(rRefVec);
		// Normalised here, but constructor arguments are copied as given.
		d_reference.normalize();
	} // end setReference(..)


	/** Sets the axis that characterizes the snapping circle.
	 * @param rAxis New axis.
	 */
	public void setAxis(Vector3d rAxis) {
		// Rotate the reference vector so as to remain orthogonal to the
		// new axis.
		Vector3d drRotAxis = new Vector3d();
		// Rotating by the angle between old and new axis about their cross product carries the
		// reference along.
		drRotAxis.cross(d_axis, rAxis);

		double dAngleRad = theUtil.angleBetweenNPIToPPI(drRotAxis, d_axis, rAxis);
		
		AxisAngle4d rotation = new AxisAngle4d(drRotAxis, dAngleRad);
		Matrix3d drRotMtx = new Matrix3d();
		drRotMtx.set(rotation);
		drRotMtx.transform(d_reference);
		d_axis.set(rAxis);
	} // end setAxis(..)


	/** Sets whether a snapped angle must be found.
	 * @param snapRequired True is set, otherwise false.
	 */
	public void setSnapRequired(boolean snapRequired) {
		d_snappedAngleRequired = snapRequired;
	} // end setSnapRequired(..)


	/** Sets the snapping angle. 
	 * @param dAngle Snapping angle measure.
	 */
	public void setAngle(UnitDouble dAngle) {
		double d = dAngle.getValue(SI.RADIAN);
		assert (d >= 0.0) && 
			(d < 2.0 * Math.PI);

		int sz;
		if (d == 0.0) {
			sz = 1;
		} else {
			// Ceil covers the full circle; e.g. 0.7 rad gives ceil(8.98) = 9 angles up to 5.6 rad.
			// A zero angle gives the single angle 0.
			sz = (int) Math.ceil((2.0 * Math.PI) / d);
		}

		d_anglesRad = new double[sz];
		for (int i = 0; i < sz; i++) {
			d_anglesRad[i] = (double) i * d;
		}
	} // end setAngle(..)


	/** Determines the snap point for the currently set snapping angle.
	 * <p> See documentation in base class for details on the semantics of the 
	 * source parameters and return value.
	 */
	public Point3d getSnapPoint(Point3d searchLoc, Vector3d searchDir, double searchRadii) {
		Vector3d vecToPt = new Vector3d(); 
		vecToPt.sub(searchLoc, d_basePoint);
		// Linear search position projected onto the plane of the snapped angle.
		Vector3d drPrjVec = theUtil.projectToPlane(d_axis, vecToPt);
		Point3d searchPlanePt = new Point3d();
		searchPlanePt.add(d_basePoint, drPrjVec);

		double dAngleRad = theUtil.angleBetween0To2PI(d_axis, d_reference, drPrjVec);
		double dSnapAngleRad = 0.0;

		// determine the snapping angle for the search position.
		for (int i = 0; i < d_anglesRad.length; i++) {
			int i1 = (i + 1) % d_anglesRad.length;
			double dAngle0Rad = d_anglesRad[i];
			double dAngle1Rad = d_anglesRad[i1];
			// Compute next angle value mod 2PI
			if (dAngle1Rad < dAngle0Rad) {
				dAngle1Rad += 2.0 * Math.PI;
			}

			if (dAngleRad < dAngle1Rad) {
				// Halfway ties go to the lower angle.
				if ((dAngleRad - dAngle0Rad) <= (dAngle1Rad - dAngleRad)) {
					dSnapAngleRad = dAngle0Rad;

				} else {
					dSnapAngleRad = dAngle1Rad;
				}
				break;
			}
		}

		// If snapping is not required and the snapping angle is not within
		// the snapping tolerance, then no snapping is permitted.
		if ((!d_snappedAngleRequired) &&	(Math.abs(dAngleRad - dSnapAngleRad) > ANGLE_TOL_RAD)) {
			return null;
		}

		Vector3d surfVec = new Vector3d(d_reference); 
		AxisAngle4d rotation = new AxisAngle4d(d_axis, dSnapAngleRad);
		Matrix4d drRotMtx = new Matrix4d();
		drRotMtx.set(rotation);
		drRotMtx.transform(surfVec);
		surfVec.normalize();
		// Keeps the distance from the axis; the axial component of the search position is dropped,
		// so the result lies in the plane through the base point.
		surfVec.scale(drPrjVec.length());
		Point3d snapPos = new Point3d();
		snapPos.add(d_basePoint, surfVec);

		return new Point3d(snapPos);
	} // end getSnapPoint(..)


	/** Determines the bounding box associated with the snapped angle.
	 * <p> See documentation in base class for details on the remaining parameter semantics.
	 * @return the bounding box for the snap region, or null if no snap
	 * box is supported.
	 */
	public AABox getSnapBox(Point3d searchLoc, Vector3d searchDir, double searchRadii) {
		return null;		
	} // end getSnapBox(..)


} // end PolarSnapper
