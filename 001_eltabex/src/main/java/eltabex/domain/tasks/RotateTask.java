package eltabex.domain.tasks;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.Util;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Rotates objects about an axis through a base point; copy k is turned by k times the angle, so 3
 * copies at 90 degrees land at 90, 180 and 270.
 */
public class RotateTask extends TransformTask {

	private final Point3d d_base;
	private final Vector3d d_rotateAxis;
	private final double d_angle; // radians
	
	protected Matrix4d getXFormForIteration( int nthCopy ) {
		double angle = d_angle *nthCopy;
		// Matrices compose right to left: shift the base to the origin, rotate, then shift back,
		// so the base point itself never moves.
		Matrix4d xForm = Util.translateMat( 
				d_base.x, d_base.y, d_base.z );
		xForm.mul( Util.rotMat( d_rotateAxis.x, d_rotateAxis.y, d_rotateAxis.z, angle ));
		xForm.mul( Util.translateMat( -d_base.x, -d_base.y, -d_base.z ));
		return xForm;
	} //getXFormForIteration

	/**
	 * @param mediator
	 * @param objs
	 * @param mode - TransformTask.MODE_MOVE or TransformTask.MODE_COPY
	 * @param n - if TransformTask.MODE_MOVE, then n must be 1
	 *        - if TransformTask.MODE_COPY, then n must be > 0
	 * @param base - center point of rotation
	 * @param rotateAxis - axis of rotation
	 * @param angle - angle of rotation
	 */
	public RotateTask( PyroMod mediator, 
					   Collection<? extends IGeomSrc> objs, 
					   int mode, int n,
					   UnitPoint3D base, Vector3d rotateAxis, UnitDouble angle ) {
		super( mediator, objs, mode, n );

		// Base is stored in the geometry's length units and the angle in radians, so later math
		// needs no unit conversion.
		d_base = base.getPoint3dValue(Geometry.LU);
		d_rotateAxis = new Vector3d(rotateAxis);
		d_angle = angle.getValue(SI.RADIAN);
	} //constructor
	
} //class RotateTask
