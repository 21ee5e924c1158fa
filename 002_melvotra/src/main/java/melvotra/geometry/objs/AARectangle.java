/*
 * Represents a rectangle lying in a plane perpendicular to X, Y or Z, stored as the plane's offset
 * plus a 2D min/max range over the plane's two remaining axes. construct builds one from two flat
 * corners, and aligned transforms go back through it. Other transforms fall back to a Quad or a
 * retained wrapper. Corner access, bounds, quad conversion and point classification all map the 2D
 * range into 3D with the same per-plane axis order.
 */
package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;
import melvotra.util.theUtil;

public class AARectangle extends AFace implements IPolygon {

	static final long serialVersionUID = 1L;
	public static final byte X = 0, Y = 1, Z = 2;
	public final byte   	d_plane; // X, Y, Z
	public final double 	d_planeVal;// YZ->X, XZ->Y, XY->Z
	/**
	 * d_minx/d_maxx hold the first remaining axis and d_miny/d_maxy the second: (y, z) for an X
	 * plane, (x, z) for Y and (x, y) for Z.
	 */
	public final double		d_minx, d_miny, d_maxx, d_maxy;
	
	public AARectangle() {
		// Defaults to the unit square from (0, 0) to (1, 1) in the z = 0 plane.
		this(Z, 0, 0, 0, 1, 1);
	}
	public AARectangle(byte plane, double planeVal, double minx, double miny, double maxx, double maxy) {
		this.d_minx	  = minx; this.d_miny	= miny;
		this.d_maxx	  = maxx; this.d_maxy	= maxy;		
		this.d_plane  = plane;
		this.d_planeVal=planeVal;
	}

	@Override
	public IPolygon optimize(HashPool<Point3d> pointPool) {
		return this;
	}
	public static AARectangle construct(Point3d min3, Point3d max3) {
		double pval, minx, maxx, miny, maxy;
		int plane;
		// The first axis on which the corners agree within 1e-09 picks the plane, tested X, then
		// Y, then Z. For example, (0, 0, 5) and (2, 3, 5) give plane Z at 5 with x from 0 to 2 and
		// y from 0 to 3.
		restart:
		do{	
			if (theUtil.eq(min3.x, max3.x, 1e-09)) {
				plane = AARectangle.X;
				pval  = min3.x;
				// Min and max are taken per axis, so the two corners may be given in either order.
				minx = Math.min(min3.y, max3.y);
				maxx = Math.max(min3.y, max3.y);
				miny = Math.min(min3.z, max3.z);
				maxy = Math.max(min3.z, max3.z);
			}else if (theUtil.eq(min3.y, max3.y, 1e-09)) {
				plane = AARectangle.Y;
				pval  = min3.y;
				minx = Math.min(min3.x, max3.x);
				maxx = Math.max(min3.x, max3.x);
				miny = Math.min(min3.z, max3.z);
				maxy = Math.max(min3.z, max3.z);
			}else if (theUtil.eq(min3.z, max3.z, 1e-09)) {
				plane = AARectangle.Z;
				pval  = min3.z;
				minx = Math.min(min3.x, max3.x);
				maxx = Math.max(min3.x, max3.x);
				miny = Math.min(min3.y, max3.y);
				maxy = Math.max(min3.y, max3.y);
			}else {
				// Corners that differ on all three axes are not flat, so the labelled break skips
				// the return and the method yields null.
				break restart;
			}
			return new AARectangle((byte)plane, pval, minx, miny, maxx, maxy);
		} while (false);
		return null;
	}
	@Override
	public AABox getBoundingBox(AABox box) {
		switch (this.d_plane) {
		case X: box.addPoint(d_planeVal, d_minx, d_miny); box.addPoint(d_planeVal, d_maxx, d_maxy); break;
		case Y: box.addPoint(d_minx, d_planeVal, d_miny); box.addPoint(d_maxx, d_planeVal, d_maxy); break;
		case Z: box.addPoint(d_minx, d_miny, d_planeVal); box.addPoint(d_maxx, d_maxy, d_planeVal); break;
		}
		return box;
	}
	@Override
	public void getBoundary(List<ICurve> out) {
		PolyUtil.getBoundary(out, this);
	}
	public Point2d getMin() {
		return new Point2d(d_minx, d_miny);
	}
	public Point2d getMax() {
		return new Point2d(d_maxx, d_maxy);
	}

	@Override
	public IDOG getDOG() {
		return IDOG.FREE;
	}
	private AARectangle transformAligned(Matrix4d matrix) {
		AABox bnds = getBoundingBox(new AABox());
		// Aligned transforms move the two bounding corners and rebuild through construct, which
		// re-derives the plane from whichever coordinate still matches.
		return construct(Util3D.xform(matrix, bnds.getMin()), Util3D.xform(matrix, bnds.getMax()));
	}
	@Override
	public IPolygon transform(Matrix4d matrix) {
		if (GeomUtil.obeysDOG(matrix, IDOG.ALIGNED)) return transformAligned(matrix); 
		// Any matrix that breaks alignment turns the rectangle into a general Quad.
		return toQuad(matrix);
	}
	@Override
	public IGeom transform(Matrix4d matrix, XformOp op) {
		if (GeomUtil.obeysDOG(matrix, IDOG.ALIGNED)) return transformAligned(matrix); 
		switch (op) {
		case RETAINED: return new TransformedGeom(matrix, this);
		default: return toQuad(matrix);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AARectangle)) return false;
		AARectangle rc = (AARectangle)o;
		// The plane offset is compared exactly, without tolerance. hashCode combines the same four
		// parts, so equal rectangles hash alike.
		return   rc.d_plane 	== d_plane
			&&	 rc.d_planeVal  == d_planeVal
			&&	 getMin()	.equals(rc.getMin())
			&&   getMax()	.equals(rc.getMax());
	}
	@Override
	public int hashCode() {
		return  d_plane + theUtil.hashCode(d_planeVal)
				+ getMin().hashCode() + getMax().hashCode();
	}

	public Quad toQuad(Matrix4d matrix) {
		Point3d p0, p1, p2, p3;
		// Corners run (min, min), (max, min), (max, max), (min, max) in local coordinates, the
		// same order getPoint uses.
		switch (this.d_plane) {
		case X:
			p0 = new Point3d(d_planeVal, d_minx, d_miny);
			p1 = new Point3d(d_planeVal, d_maxx, d_miny);
			p2 = new Point3d(d_planeVal, d_maxx, d_maxy);
			p3 = new Point3d(d_planeVal, d_minx, d_maxy);
			break;
		case Y:	
			p0 = new Point3d(d_minx, d_planeVal, d_miny);
			p1 = new Point3d(d_maxx, d_planeVal, d_miny);
			p2 = new Point3d(d_maxx, d_planeVal, d_maxy);
			p3 = new Point3d(d_minx, d_planeVal, d_maxy);
			break;
		case Z: default:
			p0 = new Point3d(d_minx, d_miny, d_planeVal);
			p1 = new Point3d(d_maxx, d_miny, d_planeVal);
			p2 = new Point3d(d_maxx, d_maxy, d_planeVal);
			p3 = new Point3d(d_minx, d_maxy, d_planeVal);
			break;
		}
		if (matrix != null) {
			// The points are newly created, so transforming them in place leaves the rectangle
			// unchanged.
			matrix.transform(p0);
			matrix.transform(p1);
			matrix.transform(p2);
			matrix.transform(p3);
		}
		return new Quad(p0, p1, p2, p3 );
	}

	@Override
	public Vector3d getNormal() {
		// The normal always points along the positive axis of the plane, whatever the range
		// values.
		switch (d_plane) {
		case X: return new Vector3d(1, 0, 0);
		case Y: return new Vector3d(0, 1, 0);
		case Z: default: return new Vector3d(0, 0, 1);
		}
	}
	@Override
	public int getNumLoops() {
		return 1;
	}
	@Override
	public int getNumPoints(int loop) {
		assert loop == 0; return 4;
	}
	@Override
	public Point3d getPoint(int loop, int idx) {
		// With assertions disabled, any index other than 0, 1 or 2 falls through to corner 3.
		assert idx < 4 && loop == 0;
		switch (d_plane) {
		case X:
			switch (idx) {
			case 0: return new Point3d(d_planeVal, d_minx, d_miny);
			case 1: return new Point3d(d_planeVal, d_maxx, d_miny);
			case 2: return new Point3d(d_planeVal, d_maxx, d_maxy);
			case 3: default: return new Point3d(d_planeVal, d_minx, d_maxy);
			}
		case Y:
			switch (idx) {
			case 0: return new Point3d(d_minx, d_planeVal, d_miny);
			case 1: return new Point3d(d_maxx, d_planeVal, d_miny);
			case 2: return new Point3d(d_maxx, d_planeVal, d_maxy);
			case 3: default: return new Point3d(d_minx, d_planeVal, d_maxy);
			}
		case Z:
		default:
			switch (idx) {
			case 0: return new Point3d(d_minx, d_miny, d_planeVal);
			case 1: return new Point3d(d_maxx, d_miny, d_planeVal);
			case 2: return new Point3d(d_maxx, d_maxy, d_planeVal);
			case 3: default: return new Point3d(d_minx, d_maxy, d_planeVal);
			}
		}
	}

	@Override
	public Mesh triangulate(double tol) {
		return toQuad(null).triangulate(tol);
	}

	@Override
	public boolean intersectsBox(IIsectFilter filter, Box3d box) {
		return PolyUtil.intersectsBox(this, filter, box);
	}
	@Override
	public void pickPoints(IIsectCollector ray, IIsectFilter filter, Object key, Point3d rayOrigin, Point3d rayEndMax, Vector3d rayDir, ITest<AABox> bounds) throws HaltException {
		PolyUtil.pickPoints(this, ray, filter, key, rayOrigin, rayEndMax, rayDir, bounds);
	}

	@Override
	public PointClassify classify(Point3d pos, double precis) {
		// Only the two in-plane coordinates are checked and the coordinate along the normal is
		// ignored, so a point off the plane is classified by its projection.
		switch (d_plane) {
		case X:
			return classify(pos.y, pos.z, d_minx, d_maxx, d_miny, d_maxy, precis);
		case Y:
			return classify(pos.x, pos.z, d_minx, d_maxx, d_miny, d_maxy, precis);
		default:
		case Z:
			return classify(pos.x, pos.y, d_minx, d_maxx, d_miny, d_maxy, precis);
		}
	}

	private static PointClassify classify(double px, double py, double aminx, double amaxx, double aminy, double amaxy, double precis) {
		// A point within precis of the closed range is ON_BOUNDARY if it is within precis of any
		// edge, and INSIDE otherwise. For a 0..2 by 0..3 range with precis 1e-6, (1, 1) is INSIDE,
		// (2, 1) is ON_BOUNDARY and (3, 1) is OUTSIDE.
		if	   (   theUtil.ge(px, aminx, precis) && theUtil.le(px, amaxx, precis) 
				&& theUtil.ge(py, aminy, precis) && theUtil.le(py, amaxy, precis)) {
			if (   theUtil.eq(px, aminx, precis) || theUtil.eq(px, amaxx, precis) 
				|| theUtil.eq(py, aminy, precis) || theUtil.eq(py, amaxy, precis))
				return PointClassify.ON_BOUNDARY;
			else return PointClassify.INSIDE;
		}else 	return PointClassify.OUTSIDE;
	}
}
