/*
 * Geometry with nothing in it: it adds nothing to a bounding box, counts no primitives, is never
 * hit by picks or box tests, and reports nothing to searches. Optimizing and transforming return
 * the same object, so the shared INSTANCE can stand in wherever an empty shape is needed.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;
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

/** Empty primitive shape type.
 */
public class EmptyGeom implements IGeom {
	
	private static final long serialVersionUID = 1L;
	
	/** Canonical instance of this class. */
	public static final EmptyGeom INSTANCE = new EmptyGeom();

	@Override
	public AABox getBoundingBox(AABox aabox) {
		// The box is returned unchanged, so an empty shape leaves an accumulated bound as it was.
		return aabox;
	}
	@Override
	public EmptyGeom optimize(HashPool<Point3d> pool) {
		return this;
	}
	@Override
	public int getNumPrims(int primTypeMask) {
		return 0;
	}
	@Override
	public boolean canExplode() {
		return false;
	}
	@Override
	public Collection<IGeom> explode(Collection<IGeom> out) {
		return out;
	}
	@Override
	public IDOG getDOG() {
		return IDOG.FREE;
	}
	@Override
	public IGeom transform(Matrix4d xfrm, IGeom.XformOp op) {
		// With no points there is nothing to move, so the same instance is returned for any
		// matrix.
		return this;
	}
	
	@Override
	public boolean isAxisAlignedBlock(Matrix4d xform) {
		return false;
	}
	@Override
	public boolean isShell() {
		return Boolean.TRUE;
	}
	@Override
	public boolean intersectsBox(IIsectFilter filter, Box3d query) {
		return false;
	}
	/**
	 * No points are collected and the collector is left untouched.
	 */
	@Override
	public void pickPoints(IIsectCollector out, IIsectFilter filter,
			Object source, Point3d eye, Point3d closest, Vector3d ray, ITest<AABox> test)
					throws HaltException {
		//pass
	}
	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result)
			throws HaltException {
		//pass
	}
	@Override
	public void getAll(IResult<? super IPrimitive> result)
			throws HaltException {
		//pass
	}
}
