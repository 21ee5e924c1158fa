/*
 * Planar polygon with one or more loops stored in one flat point array, where loopOffsets holds
 * the start index of each loop and the first loop is the outer one. Loop sizes come from
 * neighbouring offsets, which getNumPoints, getPoint, getNormal and triangulate all rely on.
 * Triangulation projects the points into their plane, fills the loop edges even-odd, and maps the
 * result back to 3D points.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.delaunay.MeshBuilder;
import melvotra.delaunay.TriangulatorInfo;
import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

/**
 * capable of holding points, edges, and faces of planar polygon shapes, made
 * of one or more loops of points. Points MUST all lie in the same plane!
 */
public class GeneralPoly extends AFace implements IPolygon {
	
	static final long serialVersionUID = 1;

	public final Point3d[] points;
	/** Pointers into points for each loop */
	public final int[] loopOffsets;

	public GeneralPoly(Collection<Point3d> points, int... loopOffsets) {
		this(points.toArray(new Point3d[points.size()]), loopOffsets);
	}

	public GeneralPoly(Point3d[] points, int... loopOffsets) {
		// These run only with assertions enabled, and they range-check each offset but do not
		// check that offsets ascend.
		assert (points.length >= 3);
		assert (checkLoopOffsets(points, loopOffsets));
		this.points = points;
		this.loopOffsets = loopOffsets;
	}
	
	/** Constructor for a multi-loop {@link GeneralPoly}.
	 * @param points first array is for loops, second array is for points in each loop
	 */
	public GeneralPoly(Point3d[][] points) {
		// Loops are flattened in order; loops of 4 and 3 points give 7 points and offsets {0, 4}.
		int numPoints = 0;
		for (int i=0; i<points.length; i++) {
			numPoints += points[i].length;
		}
		this.points = new Point3d[numPoints];
		int counter = 0;
		this.loopOffsets = new int[points.length];
		for (int i=0; i<points.length; i++) {
			this.loopOffsets[i] = counter;
			Point3d[] loop = points[i];
			for (int j=0; j<loop.length; j++) {
				this.points[counter + j] = loop[j];
			}
			counter += points[i].length;
		}
	}

	/** Check if loops of points defined by the loopOffsets array make sense
	 * (ie. they're in the bounds of the points array provided). */
	public static boolean checkLoopOffsets(Point3d[] points, int... loopOffsets) {
		for (int i : loopOffsets) {
			if (!((i >= 0) && (i < points.length))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public GeneralPoly optimize(HashPool<Point3d> pool) {
		boolean needNewPoint = false;
		Point3d[] nuPoints = new Point3d[points.length];
		for (int i=0; i<points.length; i++) {
			// Each point is swapped for an equal pooled instance. A new polygon is made only if at
			// least one point differs by identity; otherwise this is returned.
			nuPoints[i] = pool.getExisting(points[i]);
			needNewPoint |= nuPoints[i] != points[i];
		}
		if (needNewPoint) {
			return new GeneralPoly(nuPoints, loopOffsets);
		}
		return this;
	}

	@Override
	public AABox getBoundingBox(AABox aabox) {
		aabox.add(points);
		return aabox;
	}

	@Override
	public IDOG getDOG() {
		return IDOG.FREE;
	}

	@Override
	public GeneralPoly transform(Matrix4d xform) {
		Point3d[] nuPoints = GeomUtil.xformVerts(points, xform);
		return new GeneralPoly(nuPoints, loopOffsets);
	}

	@Override
	public int getNumLoops() {
		return loopOffsets.length;
	}

	@Override
	public int getNumPoints(int loop) {
		assert(loop >= 0 && loop < loopOffsets.length);
		// The last loop runs to the end of the array, and the others end where the next begins.
		// With 8 points and offsets {0, 5}, loop 0 has 5 points and loop 1 has 3.
		return loop == loopOffsets.length - 1 ?
				points.length - loopOffsets[loop] :
				loopOffsets[loop + 1] - loopOffsets[loop];
	}

	@Override
	public Point3d getPoint(int loop, int index) {
		assert(loop >= 0 && loop < loopOffsets.length);
		// Callers must keep index below getNumPoints(loop), since only the loop number is
		// asserted.
		return points[loopOffsets[loop] + index];
	}

	@Override
	public Vector3d getNormal() {
		// Return outer-loop normal
		Vector3d out = Util3D.simplePolygonNormal(
				Arrays.asList(loopOffsets.length <= 1 ? points :
						Arrays.copyOf(points, loopOffsets[1])), 1e-06);
		// The outer loop is the points before loopOffsets[1], or all points for a single loop.
		// When no normal is found within 1e-06, the zero vector is returned, so callers never
		// receive null.
		return out == null ? GeomConstants.VEC3D_ZERO : out;
	}

	@Override
	public void getBoundary(List<ICurve> out) {
		PolyUtil.getBoundary(out, this);
	}

	@Override
	public Mesh triangulate(double tolerance) {
		// Maps each projected 2D point back to its original 3D point, so output vertices that
		// match input points keep those exact objects instead of being rebuilt from the plane.
		Map<Point2d, Point3d> unfix = new HashMap<>();
		// Transform points to their local planar space.
		Plane3d localPlane = Util3D.simplePolygonPlane(Arrays.asList(points), 1e-06);
		if (localPlane == null) { // Points don't define a plane (invalid)
			return null;
		}
		Matrix4d toLocal = Util.getWorldToLocalXform(localPlane);
		Matrix4d fromLocal = Util.getLocalToWorldXform(localPlane);
		Point2d[] planarPoints = new Point2d[points.length];
		MeshBuilder builder = new MeshBuilder(1e-06);
		for (int i=0; i<points.length; i++) {
			Point2d tpoint = Util3D.xform2d(toLocal, points[i]);
			unfix.put(tpoint, points[i]);
			planarPoints[i] = tpoint;
		}
		for (int i=0; i<loopOffsets.length; i++) {
			int nullLoop = getNumPoints(i);
			int offset = loopOffsets[i];
			// Each loop becomes a closed ring of edges, with the modulo joining its last point to
			// its first.
			for (int j=0; j<nullLoop; j++) {
				builder.addEdge(planarPoints[offset + j],
						planarPoints[offset+((j+1)%nullLoop)]);
			}
		}
		melvotra.delaunay.Mesh mesh = builder.build();
		// Even-odd filling leaves out areas enclosed by an even number of loops, such as holes
		// inside the outer loop. A failure gives null, as does a point set with no plane.
		if (!mesh.triangulateEvenOdd(0, 0)) {
			//Failed to triangulate
			return null;
		}
		Map<Point3d, Integer> pointIdx = new LinkedHashMap<>();
		TriangulatorInfo info = mesh.getOutput();
		int[] remap = new int[info.points.length];
		for (int i=0; i<info.points.length; i++) {
			Point2d zFixed = info.points[i];
			Point3d resolved = unfix.get(zFixed);
			// Points created by the triangulator have no original, so they are lifted back into 3D
			// through fromLocal at local z = 0.
			if (resolved == null) {
				resolved = Util3D.xform(fromLocal,
						new Point3d(zFixed.x, zFixed.y, 0));
			}
			// Equal 3D points share one index. LinkedHashMap keeps first-seen order, so these
			// indices match the key array built below.
			Integer idx = pointIdx.get(resolved);
			if (idx == null) {
				idx = pointIdx.size();
				pointIdx.put(resolved, idx);
			}
			remap[i] = idx;
		}
		//Remap point indices
		int[] lodTris = info.triangles;
		for (int i=0; i<lodTris.length; i++) {
			// Rewrites the triangulator's own triangle array in place, replacing its point indices
			// with indices into the deduplicated points.
			lodTris[i] = remap[lodTris[i]];
		}
		Point3d[] uniquePts = pointIdx.keySet().toArray(
				new Point3d[pointIdx.size()]);
		return new Mesh(uniquePts, lodTris, (byte) 2);
	}

	@Override
	public boolean intersectsBox(IIsectFilter filter, Box3d query) {
		return PolyUtil.intersectsBox(this, filter, query);
	}

	@Override
	public void pickPoints(IIsectCollector out, IIsectFilter filter,
			Object source, Point3d eye, Point3d closest,
			Vector3d ray, ITest<AABox> test) throws HaltException {
		PolyUtil.pickPoints(this, out, filter, source, eye, closest, ray, test);
	}

	@Override
	public IFace.PointClassify classify(Point3d pt, double tol) {
		return PolyUtil.classify(this, pt, tol);
	}
}
