/*
 * Presents the stretch of a base parametric curve between two base parameters as a curve of its
 * own over local t from 0 to 1. Each query maps t linearly to the base parameter and passes it on,
 * and results that come back as base parameters are mapped into local t and clamped or filtered to
 * [0, 1]. Swapping the two bounds runs the curve the other way.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class TrimmedCurve3D implements IParametric3D, Serializable {
	static final long serialVersionUID = 1L;
	
	private final IParametric3D d_baseCurve;
	private final double d_t1, d_t2;
	
	public TrimmedCurve3D(IParametric3D baseCurve, double newT1, double newT2) {
		d_baseCurve = baseCurve;
		d_t1 = newT1;
		d_t2 = newT2;
	}
	
	public boolean isLinear() {
		return d_baseCurve.isLinear();
	}
	
	public IParametric3D getBaseCurve() {
		return d_baseCurve;
	}
	
	/**
	 * With bounds 0.2 and 0.6, t = 0.5 gives 0.5 * 0.4 + 0.2 = 0.4; if the first bound is larger,
	 * t = 0 maps to the larger base value.
	 */
	private double baseT(double t) {
		return (t * (d_t2 - d_t1) + d_t1);
	}
	
	private double localT(double baseT) {
		return ((baseT - d_t1) / (d_t2 - d_t1));
	}
	
	public Point3d get(double t) {
		return d_baseCurve.get(baseT(t));
	}
	
	public double getClosestT(Point3d p) {
		return Util.clampT(localT(d_baseCurve.getClosestT(p)), 0.0, 1.0);
	}
	
	public double[] getIsects(Plane3d plane, double tolerance) {
		double[] baseIsects = d_baseCurve.getIsects(plane, tolerance);
		
		double[] isects = new double[baseIsects.length];
		int i = 0;
		for (double baseT : baseIsects) {
			// Base hits beyond the trimmed span by more than tolerance come back as NaN and are
			// dropped, and the array is then shrunk to the kept count.
			double clampT = Util.clampTIfValid(localT(baseT), 0.0, 1.0, tolerance);
			if (!Double.isNaN(clampT)) {
				isects[i++] = clampT;
			}
		}
		
		if (isects.length != i) {
			double[] trimmedIsects = new double[i];
			for (int j = 0; j < trimmedIsects.length; ++j) {
				trimmedIsects[j] = isects[j];
			}
			isects = trimmedIsects;
		}
		
		return isects;
	}
	
	public double length() {
		return d_baseCurve.length() * Math.abs(d_t2 - d_t1);
	}
	
	public Vector3d getTangent(double t) {
		Vector3d tangent = d_baseCurve.getTangent(baseT(t));
		// A reversed trim runs the base curve backwards, so the tangent is flipped to follow
		// increasing local t.
		if (d_t2 < d_t1) {
			tangent.negate();
		}
		return tangent;
	}
	
	public IParametric2D projectToPlane(Plane3d plane, Matrix4d worldToPlaneXform) {
		return d_baseCurve.projectToPlane(plane, worldToPlaneXform).subsegment(d_t1, d_t2);
	}
	
	public IParametric3D transform(Matrix4d transform) {
		return new TrimmedCurve3D(d_baseCurve.transform(transform), d_t1, d_t2);
	}
	
	public IParametric2D transform2D(Matrix4d transform) {
		return d_baseCurve.transform2D(transform).subsegment(d_t1, d_t2);
	}
	
	public IParametric3D reverse() {
		return new TrimmedCurve3D(d_baseCurve, d_t2, d_t1);
	}
	
	public String toString() {
		return ("TrimmedCurve: " + get(0.0) + " -> " + get(1.0));
	}
}
