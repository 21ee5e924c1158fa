package eltabex.domain.tasks;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.Util;
import melvotra.units.UnitPoint3D;

/**
 * Scales objects about a base point; copy k is scaled by the factor raised to k, so a factor of 2
 * gives 2, 4, 8 for three copies.
 */
public class ScaleTask extends TransformTask {

	private final Point3d d_base;
	private final Tuple3d d_scale;
	
	private static class Transform {
		private Tuple3d d_scale;
		private Matrix4d d_matrix;
	} //class Transform
	
	protected Matrix4d getXFormForIteration( int nthCopy ) {
		// A factor of zero on any axis flattens every copy onto the base plane; negative factors
		// mirror the odd copies.
		double scaleX = Math.pow( d_scale.x, nthCopy);
		double scaleY = Math.pow( d_scale.y, nthCopy );
		double scaleZ = Math.pow( d_scale.z, nthCopy );
		// Translate, scale, translate back, composed right to left, keeps the base point fixed
		// while scaling around it.
		Matrix4d xForm = Util.translateMat( 
				d_base.x, d_base.y, d_base.z );
		xForm.mul( Util.scaleMat( scaleX, scaleY, scaleZ ));
		xForm.mul( Util.translateMat( -d_base.x, -d_base.y, -d_base.z ));
		return xForm;
	} //getXFormForIteration

	/**
	 * @param mediator
	 * @param objs
	 * @param mode - TransformTask.MODE_MOVE or TransformTask.MODE_COPY
	 * @param n - if TransformTask.MODE_MOVE, then n must be 1
	 *        - if TransformTask.MODE_COPY, then n must be > 0
	 * @param base - center point of scaling
	 * @param scale - scale of each transform
	 * @see TransformTask
	 */
	public ScaleTask( PyroMod mediator, 
					  Collection<? extends IGeomSrc> objs, 
					  int mode, int n,
					  UnitPoint3D base, Tuple3d scale ) {
		super( mediator, objs, mode, n );

		d_base = base.getPoint3dValue(Geometry.LU);
		// The scale is copied so later edits to the caller's tuple leave this task unchanged.
		d_scale = new Vector3d(scale);
	} //constructor
	
} //class ScaleTask
