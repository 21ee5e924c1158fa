/*
 * Attaches an array of 2D texture coordinates to another geometry and forwards every geometry
 * query to it. optimize and transform build a new wrapper only when the wrapped geometry returns a
 * different object, and reuse the same texuv array. It cannot be exploded: explode returns the
 * given collection unchanged.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class TexturedGeom implements IGeom {
	static final long serialVersionUID = 1L;
	public final IGeom geom;
	/**
	 * Stored as given, not copied; every wrapper made by optimize or transform shares this array.
	 */
	public final Point2d[] texuv;

	public TexturedGeom(IGeom geom, Point2d[] texuv) {
		this.geom = geom;
		this.texuv = texuv;
	}

	public boolean canExplode() { return false; }
	public Collection<IGeom> explode(Collection<IGeom> result) { return result; }
	public AABox getBoundingBox(AABox result) { return geom.getBoundingBox(result); }
	public IDOG getDOG() { return geom.getDOG(); }
	public int getNumPrims(int primTypeMask) { return geom.getNumPrims(primTypeMask); }
	public boolean isAxisAlignedBlock(Matrix4d xform) { return geom.isAxisAlignedBlock(xform); }
	public boolean isShell() { return geom.isShell(); }

	public IGeom optimize(HashPool<Point3d> ptPool) {
		IGeom newGeom = geom.optimize(ptPool);
		// The reference comparison returns this same object when the wrapped geometry is
		// unchanged, so callers can detect a no-op by identity.
		return (newGeom == geom ? this : new TexturedGeom(newGeom, texuv));
	}

	public IGeom transform(Matrix4d mtx, XformOp op) {
		IGeom newGeom = geom.transform(mtx, op);
		// Same rule as optimize: a new wrapper is made only if the transformed geometry is a
		// different object.
		return (newGeom == geom ? this : new TexturedGeom(newGeom, texuv));
	}

	public boolean intersectsBox(IIsectFilter filter, Box3d box) {
		return geom.intersectsBox(filter, box);
	}

	public void pickPoints(
			IIsectCollector out, IIsectFilter filter, Object path,
			Point3d wsRayStart, Point3d wsRayEnd, Vector3d wsRayDir,
			ITest<AABox> sceneObjSpaceContainedBy)
	throws HaltException {
		geom.pickPoints(out, filter, path, wsRayStart, wsRayEnd, wsRayDir, sceneObjSpaceContainedBy);
	}

	public void find(
			ITest<AABox> sceneObjSpaceContainedBy,
			IResult<? super IPrimitive> prims)
	throws HaltException {
		geom.find(sceneObjSpaceContainedBy, prims);
	}

	public void getAll(IResult<? super IPrimitive> prims) throws HaltException
	{
		geom.getAll(prims);
	}
}
