/*
 * Represents a single-loop, four-corner face whose corners are stored in fixed fields. Its loop
 * queries, transform and pooling work directly on those four points, while boundary extraction,
 * picking, box testing and point classification hand the quad to PolyUtil's shared multi-loop
 * routines through the IPolygon accessors.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

/**
 * Four-point polygon face.
 */
public class Quad extends AFace implements IPolygon {
	static final long serialVersionUID = 1L;

	public final Point3d p1;
	public final Point3d p2;
	public final Point3d p3;
	public final Point3d p4;
	
	
	public Quad(Point3d p1, Point3d p2, Point3d p3, Point3d p4) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
	}

	/**
	 * Swaps each corner for the pooled equal instance; when the pool hands back the very same four
	 * objects, this quad is reused instead of allocating a copy.
	 */
	@Override
	public Quad optimize(HashPool<Point3d> pool) {
		Point3d tp0 = pool.getExisting(p1);
		Point3d tp1 = pool.getExisting(p2);
		Point3d tp2 = pool.getExisting(p3);
		Point3d tp3 = pool.getExisting(p4);
		if(tp0 == p1 && tp1 == p2 && tp2 == p3 && tp3 == p4)
			return this;
		return new Quad(tp0, tp1, tp2, tp3);
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		box.add(p1);
		box.add(p2);
		box.add(p3);
		box.add(p4);
		return box;
	}
	
	@Override
	public IDOG getDOG() {
		return IDOG.FREE;
	}

	@Override
	public Quad transform(Matrix4d xform) {
		return new Quad(Util3D.xform(xform, p1),
						Util3D.xform(xform, p2), 
						Util3D.xform(xform, p3), 
						Util3D.xform(xform, p4));
	}
	
	@Override
	public int getNumLoops() {
		return 1;
	}

	@Override
	public int getNumPoints(int loop) {
		return 4;
	}

	/**
	 * The loop argument is ignored because there is only one loop; any index outside 0 to 3 falls
	 * through to null.
	 */
	@Override
	public Point3d getPoint(int loop, int i) {
		switch(i) {
		case 0:
			return this.p1;
		case 1:
			return this.p2;
		case 2:
			return this.p3;
		case 3:
			return this.p4;
		}
		return null;
	}

	/**
	 * Produces one closed polyline of five points, p1, p2, p3, p4 and p1 again.
	 */
	@Override
	public void getBoundary(List<ICurve> curves) {
		PolyUtil.getBoundary(curves, this);
	}
	
	

	/**
	 * Passes the corners to the shared polygon-normal routine with a 1e-6 tolerance and
	 * substitutes the zero vector when that routine yields null.
	 */
	@Override
	public Vector3d getNormal() {
		Vector3d norm = Util3D.simplePolygonNormal(Arrays.asList(new Point3d[] {p1, p2, p3, p4}), 1.0E-6); 
		return norm == null ? GeomConstants.VEC3D_ZERO : norm;
	}

	@Override
	public Mesh triangulate(double distanceTolerance) {
		Point3d[] corners = {p1, p2, p3, p4};
		// Splits along the p2-p4 diagonal into triangles (p1, p2, p4) and (p4, p2, p3).
		int[] buff1 = {0,1, 3, 3, 1, 2};
		return new Mesh(corners, buff1, (byte) 2);
	}
	
	@Override
	public boolean intersectsBox(IIsectFilter filter, Box3d box3d) {
		return PolyUtil.intersectsBox(this, filter, box3d);
	}

	@Override
	public void pickPoints(IIsectCollector result, IIsectFilter filter,
			Object owner, Point3d linePoint0, Point3d linePoint1,
			Vector3d rayUnitVector, ITest<AABox> localSpaceSubTest) throws HaltException {
		PolyUtil.pickPoints(this, result, filter, owner, linePoint0, linePoint1, rayUnitVector, localSpaceSubTest);
	}
	
	@Override
	public PointClassify classify(Point3d point, double tol) {
		return PolyUtil.classify(this, point, tol);
	}
}
