package eltabex.domain.tasks;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.Util;
import melvotra.units.UnitPoint3D;

/**
 * Moves objects by an offset; copy k is shifted by k times the offset, so offset 2 gives 2, 4, 6.
 */
public class TranslateTask extends TransformTask {

	private final Point3d d_offset;
	
	protected Matrix4d getXFormForIteration( int nthCopy ) {
		Point3d offset = new Point3d(d_offset);
		// A new point is scaled so the stored offset stays unchanged across steps.
		offset.scale(nthCopy);
		return Util.translateMat( offset.x, offset.y, offset.z );
	} //getXFormForIteration

	/**
	 * @param mediator
	 * @param objs
	 * @param mode - TransformTask.MODE_MOVE or TransformTask.MODE_COPY
	 * @param n - if TransformTask.MODE_MOVE, then n must be 1
	 *        - if TransformTask.MODE_COPY, then n must be > 0
	 */
	public TranslateTask( PyroMod mediator, 
			  			  Collection<? extends IGeomSrc> objs, 
						  int mode, int n,
						  UnitPoint3D offset ) {
		super( mediator, objs, mode, n );

		// Stored in geometry length units so the matrix can use it directly.
		d_offset = offset.getPoint3dValue(Geometry.LU);
	} //constructor
	
} //class TranslateTask
