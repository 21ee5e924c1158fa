/*
 * Solid made by sweeping a planar polygon along a vector. Bounds, transforms and primitive counts
 * come straight from the polygon and the vector. Picking and searching call explode each time to
 * build three parts (the base polygon, its swept copy and a mesh of side quads), then forward the
 * query to each part.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class ExtrudedPoly implements IGeom {
		
	private static final long serialVersionUID = 1L;

	public final IPolygon poly;
	public final Vector3d extrusion;

	public ExtrudedPoly(IPolygon poly, Vector3d extrusion) {
		this.poly = poly;
		this.extrusion = extrusion;
	}

	@Override
	public ExtrudedPoly optimize(HashPool<Point3d> pool) {
		IPolygon nupoly = poly.optimize(pool);
		if (nupoly == poly) return this;
		return new ExtrudedPoly(nupoly, extrusion);
	}

	@Override
	public AABox getBoundingBox(AABox aabox) {
		// The polygon's own box is added, then both of its corners shifted by the extrusion, so
		// the result also bounds the swept copy.
		AABox max = new AABox();
		poly.getBoundingBox(max);
		aabox.add(max);
		Point3d maxPt = max.getMin();
		maxPt.add(extrusion);
		Point3d minPt = max.getMax();
		minPt.add(extrusion);
		aabox.add(maxPt);
		aabox.add(minPt);
		return aabox;
	}

	@Override
	public IDOG getDOG() {
		return IDOG.FREE;
	}

	@Override
	public IGeom transform(Matrix4d xfrm, IGeom.XformOp op) {
		IPolygon newpoly = poly.transform(xfrm);
		Vector3d newEx = Util3D.xform(xfrm, extrusion);
		return new ExtrudedPoly(newpoly, newEx);
	}

	@Override
	public boolean canExplode() {
		return true;
	}

	@Override
	public int getNumPrims(int primTypeMask) {
		// The base and the swept copy count twice the polygon's primitives. When the lowest mask
		// bit is set, one more is added per polygon point, which matches the one side quad explode
		// builds per edge; a square with mask 1 adds 4.
		int polynp = poly.getNumPrims(primTypeMask) * 2;
		if ((primTypeMask & 1) != 0) {
			for (int i=0; i<poly.getNumLoops(); i++) {
				polynp += poly.getNumPoints(i); 
			}
		}
		return polynp;
	}
	@Override
	public Collection<IGeom> explode(Collection<IGeom> out) {
		IPolygon poly = this.poly;
		out.add(poly);
		int[] edSegs = PolyUtil.getLoopOffsets(poly);
		int numPolyPt = 0;
		for (int i=0; i<poly.getNumLoops(); i++) {
			numPolyPt += poly.getNumPoints(i);
		}
		int vidx = 0;
		// Sized for both rings: the polygon's points come first, then their extruded copies from
		// index numPolyPt onward, so side quads can index either ring.
		Point3d[] oldPts = new Point3d[numPolyPt*2];
		for (int i=0; i<poly.getNumLoops(); i++) {
			for (int j=0; j<poly.getNumPoints(i); j++) {
				oldPts[vidx++] = poly.getPoint(i, j);
			}
		}

		Vector3d extrus = extrusion;
		Point3d[] newPts = new Point3d[numPolyPt];
		// With 4 polygon points, index 5 becomes the point at index 1 plus the extrusion.
		for (int i=numPolyPt; i<oldPts.length; i++) {
			Point3d pt = new Point3d();
			pt.add(oldPts[i - numPolyPt], extrus);
			oldPts[i] = pt;
			newPts[i-numPolyPt] = pt;
		}
		
		// The swept copy reuses the base loop offsets because its points keep the same loop order.
		out.add(PolyUtil.newPoly(newPts, edSegs));
		
		int[] side = new int[numPolyPt*4];
		int sidx = 0;
		for (int i=0; i<edSegs.length; i++) {
			int start = edSegs[i];
			int numPoints = poly.getNumPoints(i);
			for (int j=0; j<numPoints; j++) {
				int p1 = start+j;
				// The modulo closes each loop by joining its last point back to the loop start.
				int p2 = start+((j+1)%numPoints);
				// Each quad lists base p1, base p2, then their swept copies in reverse, four
				// indices per edge. In a 4-point loop starting at 0, the last edge gives 3, 0, 4,
				// 7.
				side[sidx++] = p1;
				side[sidx++] = p2;
				side[sidx++] = p2 + numPolyPt;
				side[sidx++] = p1 + numPolyPt;
			}
		}
		out.add(new Mesh(oldPts, side, (byte) 3));
		return out;
	}
	
	/**
	 * Builds a fresh list of the three parts on every call; nothing is cached between queries.
	 */
	private List<IGeom> explode() {
		ArrayList<IGeom> al = new ArrayList<IGeom>(3);
		explode(al);
		return al;
	}
	
	@Override
	public boolean isAxisAlignedBlock(Matrix4d xform) {
		return false;
	}
	@Override
	public boolean isShell() {
		return Boolean.FALSE;
	}
	@Override
	public boolean intersectsBox(IIsectFilter filter, Box3d query) {
		return true; //XXX make better
	}
	@Override
	public void pickPoints(IIsectCollector out, IIsectFilter filter,
			Object source, Point3d eye, Point3d closest,
			Vector3d ray, ITest<AABox> test) throws HaltException {
		for (IGeom r : explode()) {
			r.pickPoints(out, filter, source, eye, closest, ray, test);
		}
	}
	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result)
			throws HaltException {
		for (IGeom r : explode()) {
			r.find(test, result);
		}
	}
	@Override
	public void getAll(IResult<? super IPrimitive> result)
			throws HaltException {
		for (IGeom r : explode()) {
			r.getAll(result);
		}
	}
}
