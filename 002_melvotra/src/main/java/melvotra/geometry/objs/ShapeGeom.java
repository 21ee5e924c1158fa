/*
 * Wraps a 2D java.awt Shape lying on the z = 0 plane of its local space, placed in the world by
 * the local-to-world matrix lwXform, as scene geometry. An Area is treated as one filled face
 * (AreaFace); any other shape is split at each move-to into curves, with a PolyLine for
 * straight-only subpaths and a ShapeCurve for the rest. Bounds, search and picking convert between
 * local shape coordinates and world space through lwXform and its inverse. For picking, the ray is
 * taken into local space, and vertices, nearest edge points and face hits are found in 2D, then
 * mapped back to world space.
 */
package melvotra.geometry.objs;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.delaunay.TriangulatorInfo;
import melvotra.geometry.AABox;
import melvotra.geometry.AreaUtil;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter2D;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.ShapeUtil;
import melvotra.geometry.Spline2D;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;
import melvotra.util.theUtil;

public class ShapeGeom implements IGeom {
	static final long serialVersionUID = 1L;
	/**
	 * Transient because it is written and read by ShapeUtil in writeObject and readObject rather
	 * than by default serialization.
	 */
	public final transient Shape shape;
	public final Matrix4d lwXform;
	/**
	 * Inverse of lwXform, held softly so the collector may drop it; transient, so it is null after
	 * deserialization and getWLXform rebuilds it.
	 */
	private transient SoftReference<Matrix4d> d_wlXform;

	public ShapeGeom(Shape shape, Matrix4d lwXform) {
		this.shape = shape;
		this.lwXform = lwXform;
	}

	public ShapeGeom(Shape shape, Plane3d plane) {
		this(shape, Util.getLocalToWorldXform(plane));
	}

	/**
	 * Default fields go first and the shape after them; readObject must read in exactly this
	 * order.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();

		ShapeUtil.writeShape(stream, shape);
	}

	private void readObject(ObjectInputStream stream)
	throws IOException, ClassNotFoundException {
		stream.defaultReadObject();

		Shape shape = ShapeUtil.readShape(stream);

		try
		{
			// The field is final, so it has to be set reflectively after construction; any
			// reflection failure is rethrown as an IOException so callers see a stream error.
			theUtil.assignFinalField(this, "shape", shape);
		} catch(Exception e) {
			throw new IOException(e);
		}
	}

	private static Matrix4d invert(Matrix4d mat) {
		// Inverts a copy, since Matrix4d.invert works in place and would otherwise alter the
		// caller's matrix.
		Matrix4d inv = new Matrix4d(mat);
		inv.invert();
		return inv;
	}

	public Matrix4d getWLXform() {
		// The reference is null before first use and after deserialization, and its target may
		// have been cleared by the collector; in either case the inverse is computed again and
		// cached.
		Matrix4d wlMat = (d_wlXform != null ? d_wlXform.get() : null);
		if (wlMat == null) {
			wlMat = invert(lwXform);
			d_wlXform = new SoftReference<Matrix4d>(wlMat);
		}
		return wlMat;
	}

	public boolean isAxisAlignedBlock(Matrix4d xform) { return false;  }
	public boolean isShell() { return true; }

	@Override
	public IGeom optimize(HashPool<Point3d> ptPool) {
		return this;
	}

	public AABox getBoundingBox(AABox result) {
		result.add(ShapeUtil.getBounds(shape, lwXform));
		return result;
	}

	public IDOG getDOG() { return IDOG.FREE; }
	public IGeom transform(Matrix4d mtx, XformOp op) {
		// mtx times lwXform applies the existing placement first and mtx after it; op is not used,
		// and the new object starts with no cached inverse.
		Matrix4d newXform = new Matrix4d(mtx);
		newXform.mul(lwXform);
		return new ShapeGeom(shape, newXform);
	}

	/**
	 * An Area counts as one face when bit 1 of the mask is set; any other shape counts its
	 * subpaths when bit 2 is set. For move, line, line, move, move, line the result is 2, because
	 * the empty subpath between the two moves is not counted.
	 */
	public int getNumPrims(int primTypeMask) {
		if (shape instanceof Area) {
			return ((primTypeMask & 1) != 0 ? 1 : 0);
		}

		if ((primTypeMask & 2) != 0) {
			int numSegs = 0;
			int segLen = 0;
			double[] f = new double[6];
			PathIterator iter = shape.getPathIterator(null);
			while(!iter.isDone()) {
				int type = iter.currentSegment(f);
				switch(type) {
				case PathIterator.SEG_MOVETO:
					// A move-to ends the previous subpath, which counts only if it had at least
					// one segment after its own move.
					if (segLen > 0)
						numSegs++;
					segLen = 0;
					break;
				default:
					segLen++;
					break;
				}

				iter.next();
			}

			// The last subpath is not followed by a move-to, so it is counted here.
			if (segLen > 0)
				numSegs++;

			return numSegs;
		} else {
			return 0;
		}
	}

	public boolean canExplode() { return true; }
	/**
	 * Produces one AreaFace for an Area, otherwise one curve per non-empty subpath, which matches
	 * the counts getNumPrims returns.
	 */
	public Collection<IGeom> explode(Collection<IGeom> prims) {
		if (shape instanceof Area) {
			prims.add(new AreaFace((Area)shape, lwXform, getWLXform()));
		} else {
			getCurves(prims, shape, lwXform, getWLXform());
		}
		return prims;
	}

	private static void getCurves(Collection<? super ICurve> prims, Shape shape,
								Matrix4d lwXform, Matrix4d wlXform) {
		int numElemsInSeg = 0;
		double[] f = new double[6];
		PathIterator iter = shape.getPathIterator(null);
		Path2D.Double path = new Path2D.Double();
		while(!iter.isDone()) {
			int type = iter.currentSegment(f);
			// Uses the same splitting rule as getNumPrims, so the number of curves added matches
			// the count reported there.
			if (type == PathIterator.SEG_MOVETO) {
				if (numElemsInSeg > 0) {
					prims.add(toCurve(path, lwXform, wlXform));
					// A fresh path is started so the curve just added keeps its own path; the
					// move-to itself is appended to the new path below.
					path = new Path2D.Double();
				}
				numElemsInSeg = 0;
			} else {
				numElemsInSeg++;
			}

			switch(type) {
			case PathIterator.SEG_MOVETO:
				path.moveTo(f[0], f[1]);
				break;
			case PathIterator.SEG_CUBICTO:
				path.curveTo(f[0], f[1], f[2], f[3], f[4], f[5]);
				break;
			case PathIterator.SEG_QUADTO:
				path.quadTo(f[0], f[1], f[2], f[3]);
				break;
			case PathIterator.SEG_LINETO:
				path.lineTo(f[0], f[1]);
				break;
			case PathIterator.SEG_CLOSE:
				path.closePath();
				break;
			}

			iter.next();
		}

		if (numElemsInSeg > 0) {
			prims.add(toCurve(path, lwXform, wlXform));
		}
	}

	/**
	 * One subpath as a curve: a PolyLine through its points when it is made of straight lines
	 * only, else a ShapeCurve.
	 */
	private static ICurve toCurve(Path2D.Double path, Matrix4d lwXform, Matrix4d wlXform) {
		List<Point3d> pts = new ArrayList<Point3d>();
		double[] f = new double[6];
		for (PathIterator iter = path.getPathIterator(null); !iter.isDone(); iter.next()) {
			switch(iter.currentSegment(f)) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				// Move and line points are mapped straight to world space through lwXform.
				pts.add(ShapeUtil.extract3d(lwXform, f, 0));
				break;
			case PathIterator.SEG_CLOSE:
				// Closing repeats the first point unless it is already last, so a square given as
				// four points plus a close becomes five points ending where it started.
				if (!pts.get(pts.size() - 1).equals(pts.get(0)))
					pts.add(new Point3d(pts.get(0)));
				break;
			default:
				// A single quadratic or cubic segment makes the whole subpath a ShapeCurve, even
				// if straight points were already gathered.
				return new ShapeCurve(path, lwXform, wlXform);
			}
		}
		return new PolyLine(pts.toArray(new Point3d[pts.size()]));
	}

	/**
	 * Lifts a point of the shape plane to z = 0 and maps it to world space.
	 */
	private static Point3d xform(Matrix4d xform, Point2d shapePt) {
		Point3d xformPt = new Point3d(shapePt.x, shapePt.y, 0);
		xform.transform(xformPt);
		return xformPt;
	}

	// Conservatively reports a possible hit for any box.
	public boolean intersectsBox(IIsectFilter filter, Box3d box) { return true; }

	public void find(
			ITest<AABox> sceneObjSpaceContainedBy,
			IResult<? super IPrimitive> prims)
	throws HaltException {
		// Primitives are built fresh by explode on every call; nothing is cached between searches.
		for (IGeom prim : explode(new ArrayList<IGeom>())) {
			prim.find(sceneObjSpaceContainedBy, prims);
		}
	}

	public void getAll(IResult<? super IPrimitive> prims) throws HaltException
	{
		for (IGeom prim : explode(new ArrayList<IGeom>())) {
			prim.getAll(prims);
		}
	}

	public void pickPoints(IIsectCollector out, IIsectFilter filter, Object path,
			Point3d wsRayStart, Point3d wsRayEnd, Vector3d wsRayDir,
			ITest<AABox> sceneObjSpaceContainedBy)
	throws HaltException {
		// Shares the static picking code with the primitives, passing the cached inverse.
		pickPoints(out, filter, path,
			wsRayStart, wsRayEnd, wsRayDir, sceneObjSpaceContainedBy,
			shape, lwXform, getWLXform());
	}

	public static class ShapeCurve extends ShapePrimitive<Shape> implements ICurve {
		public ShapeCurve(Shape shape, Matrix4d lwXform, Matrix4d wlXform) {
			super(shape, lwXform, wlXform);
		}

		@Override
		protected int getPrimType() { return 2; }
		public ICurve optimize(HashPool<Point3d> ptPool) {
			return this;
		}


		public Point3d project(Point3d pt, double tolerance) {
			throw new UnsupportedOperationException();
		}

		public ICurve transform(Matrix4d mtx) {
			Matrix4d newXform = new Matrix4d(mtx);
			newXform.mul(lwXform);
			// The inverse is computed right away because the primitive stores both matrices.
			return new ShapeCurve(shape, newXform, invert(newXform));
		}

		/**
		 * Flattens the curve within the tolerance, so only move, line and close segments are
		 * expected. The points are gathered in order, and consecutive pairs are then joined: three
		 * points give the indices 0,1,1,2.
		 */
		public Mesh getSegments(double tolerance) {
			double[] f = new double[6];
			Point3d start = null;
			List<Point3d> pts = new ArrayList<Point3d>();
			PathIterator iter = ShapeUtil.getPathIterator(
				shape, null, tolerance);
			while(!iter.isDone()) {
				int type = iter.currentSegment(f);

				switch(type) {
				case PathIterator.SEG_MOVETO:
					// Expects a single subpath, which is what toCurve creates.
					assert(pts.isEmpty());
					start = ShapeUtil.extract3d(lwXform, f, 0);
					pts.add(start);
					break;
				case PathIterator.SEG_LINETO:
					pts.add(ShapeUtil.extract3d(lwXform, f, 0));
					break;
				case PathIterator.SEG_CLOSE:
					pts.add(start);
					break;
				}

				iter.next();
			}

			Point3d[] tmpPts = pts.toArray(new Point3d[pts.size()]);
			// n points give n-1 segments with two indices each.
			int[] idx = new int[(tmpPts.length-1)*2];
			int w = 0;
			for (int i=0; i<tmpPts.length-1; ++i) {
				idx[w++] = i;
				idx[w++] = i+1;
			}
			return new Mesh(tmpPts, idx, (byte) 1);
		}
	}

	public static class AreaFace extends ShapePrimitive<Area> implements IPolygon {
		/**
		 * Largest distance, in shape units, between the area's curved outline and the polygon
		 * loops that stand for it.
		 */
		private static final double LOOP_FLATNESS = 0.01;

		/** The outline as polygon loops in world space, one per subpath; made on first use. */
		private transient Point3d[][] d_loops;

		public AreaFace(Area shape, Matrix4d lwXform, Matrix4d wlXform) {
			super(shape, lwXform, wlXform);
		}

		public AreaFace optimize(HashPool<Point3d> ptPool) {
			return this;
		}

		/**
		 * Flattens the area at LOOP_FLATNESS on first call and turns each closed subpath into a
		 * world-space loop, with duplicate points removed by Util3D.deleteDupPoints; the result is
		 * cached and, being transient, rebuilt after deserialization.
		 */
		private Point3d[][] loops() {
			if (d_loops == null) {
				List<Point3d[]> loops = new ArrayList<Point3d[]>();
				List<Point3d> pts = new ArrayList<Point3d>();
				double[] f = new double[6];
				for (PathIterator iter = ShapeUtil.getPathIterator(shape, null, LOOP_FLATNESS); !iter.isDone(); iter.next()) {
					int type = iter.currentSegment(f);
					if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
						pts.add(ShapeUtil.extract3d(lwXform, f, 0));
					} else if (type == PathIterator.SEG_CLOSE && !pts.isEmpty()) {
						loops.add(Util3D.deleteDupPoints(0, true, pts.toArray(new Point3d[pts.size()])));
						pts.clear();
					}
				}
				d_loops = loops.toArray(new Point3d[loops.size()][]);
			}
			return d_loops;
		}

		public int getNumLoops() {
			return loops().length;
		}

		public int getNumPoints(int loopIdx) {
			return loops()[loopIdx].length;
		}

		public Point3d getPoint(int loopIdx, int index) {
			return loops()[loopIdx][index];
		}

		/** The local +z axis in world space. */
		public Vector3d getNormal() {
			// Normalized because lwXform may scale the axis.
			Vector3d n = Util3D.xform(lwXform, new Vector3d(0, 0, 1));
			n.normalize();
			return n;
		}

		@Override
		protected int getPrimType() { return 1; }

		public PointClassify classify(Point3d pt, double tolerance) {
			// The point is taken into shape coordinates and only its x and y are tested, so a
			// point off the plane classifies by its projection; tolerance is not used.
			Point3d xformPt = Util3D.xform(wlXform, pt);
			return (shape.contains(xformPt.x, xformPt.y) ?
						PointClassify.INSIDE : PointClassify.OUTSIDE);
		}

		public void getBoundary(List<ICurve> result) {
			getCurves(result, shape, lwXform, wlXform);
		}

		public AreaFace transform(Matrix4d mtx) {
			Matrix4d newXform = new Matrix4d(mtx);
			newXform.mul(lwXform);
			return new AreaFace(shape, newXform, invert(newXform));
		}

		public Mesh triangulate(double tolerance) {
			// Triangulates in 2D shape coordinates; the points are lifted to world space
			// afterwards.
			TriangulatorInfo shapeTriangles = AreaUtil.triangulate(shape, null, tolerance, 1e-6);

			Point3d[] pts = new Point3d[shapeTriangles.points.length];
			for (int i=0; i<pts.length; ++i) {
				pts[i] = xform(lwXform, shapeTriangles.points[i]);
			}

			// The triangle indices are reused as they are, because the points keep their order
			// when transformed.
			return new Mesh(pts, shapeTriangles.triangles, (byte) 2);
		}

	}

	/**
	 * Common base for the exploded primitives: it holds the shape with both matrices and supplies
	 * bounds and picking from them.
	 */
	private abstract static class ShapePrimitive<T extends Shape> extends APrimitive {
		public final T shape;
		public final Matrix4d lwXform;
		public final Matrix4d wlXform;

		public ShapePrimitive(T shape, Matrix4d lwXform, Matrix4d wlXform) {
			this.shape = shape;
			this.lwXform = lwXform;
			this.wlXform = wlXform;
		}

		public AABox getBoundingBox(AABox result) {
			result.add(ShapeUtil.getBounds(shape, lwXform));
			return result;
		}

		public IDOG getDOG() { return IDOG.FREE; }
		/**
		 * op is ignored; each subclass supplies transform(mtx).
		 */
		public IGeom transform(Matrix4d mtx, XformOp op) { return transform(mtx); }

		// Conservatively reports a possible hit for any box.
		public boolean intersectsBox(IIsectFilter filter, Box3d box) { return true; }
		public void pickPoints(IIsectCollector out, IIsectFilter filter, Object path,
				Point3d wsRayStart, Point3d wsRayEnd, Vector3d wsRayDir,
				ITest<AABox> sceneObjSpaceContainedBy)
		throws HaltException {
			ShapeGeom.pickPoints(out, filter, path,
				wsRayStart, wsRayEnd, wsRayDir, sceneObjSpaceContainedBy,
				shape, lwXform, wlXform);
		}
	}

	/**
	 * Areas report face-kind vertices, edges and the face itself; other shapes report plain
	 * vertices and edges and have no face. Nothing is done if the filter accepts none of these
	 * kinds.
	 */
	private static void pickPoints(
			IIsectCollector out, IIsectFilter filter, Object path,
			Point3d wsRayStart, Point3d wsRayEnd, Vector3d wsRayDir,
			ITest<AABox> sceneObjSpaceContainedBy,
			Shape shape, Matrix4d lwXform, Matrix4d wlXform)
	throws HaltException {
		GeomType vertGeomType;
		GeomType edgeGeomType;
		GeomType faceGeomType;
		if (shape instanceof Area) {
			vertGeomType = GeomType.FACE_VERTEX;
			edgeGeomType = GeomType.FACE_EDGE;
			faceGeomType = GeomType.FACE;
		} else {
			vertGeomType = GeomType.VERTEX;
			edgeGeomType = GeomType.EDGE;
			faceGeomType = null;
		}

		boolean acceptVerts = filter.acceptGeomType(vertGeomType);
		boolean acceptEdges = filter.acceptGeomType(edgeGeomType);
		boolean acceptFace = (faceGeomType != null && filter.acceptGeomType(faceGeomType));
		if (!acceptVerts && !acceptEdges && !acceptFace) {
			return;
		}

		// Only edge and face tests need the ray in local space; vertices are read from the shape
		// directly. The direction is normalized again because the transform may change its length.
		if (acceptEdges || acceptFace) {
			wsRayStart = Util3D.xform(wlXform, wsRayStart);
			wsRayEnd = Util3D.xform(wlXform, wsRayEnd);
			wsRayDir = Util3D.xform(wlXform, wsRayDir);
			wsRayDir.normalize();
		}

		if (acceptVerts) {
			getVerts(out, path, vertGeomType, shape, lwXform);
		}

		if (acceptEdges) {
			getClosestToEdges(out, path, wsRayStart, wsRayEnd, wsRayDir, edgeGeomType,
				shape, lwXform);
		}

		if (acceptFace) {
			getFaceIsect(out, path, wsRayStart, wsRayEnd, wsRayDir, shape, lwXform);
		}
	}

	/**
	 * Reports every move and line endpoint in world space; control points and the ends of
	 * quadratic or cubic segments are not reported, and a close adds nothing.
	 */
	private static void getVerts(
			IIsectCollector out, Object path,
			GeomType vertGeomType,
			Shape shape,
			Matrix4d lwXform)
	throws HaltException {
		PathIterator iter = shape.getPathIterator(null);
		double[] f = new double[6];
		while(!iter.isDone()) {
			int type = iter.currentSegment(f);

			switch(type) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				out.add(path, ShapeUtil.extract3d(lwXform, f, 0), vertGeomType);
				break;
			}

			iter.next();
		}
	}

	/**
	 * Finds where the local ray meets the z = 0 plane and returns with nothing if that test fails.
	 * It then reports, for each segment, the point on it nearest that 2D click point, in world
	 * space, one point per segment.
	 */
	private static void getClosestToEdges(
			IIsectCollector out, Object path,
			Point3d raystart, Point3d rayend, Vector3d raydir,
			GeomType edgeGeomType,
			Shape shape,
			Matrix4d lwXform)
	throws HaltException {
		Point3d clickPt = new Point3d();
		if (!Inter3D.lineZPlaneIntersection(clickPt, raystart, raydir, 0, 1e-9))
			return;

		Point2d clickPt2 = new Point2d(clickPt.x, clickPt.y);

		double[] f = new double[6];
		Point2d curPt = null;
		Point2d startPt = null;
		PathIterator iter = shape.getPathIterator(null);
		while(!iter.isDone()) {
			int type = iter.currentSegment(f);

			switch(type) {
			case PathIterator.SEG_MOVETO:
				curPt = ShapeUtil.extract2d(f, 0);
				startPt = curPt;
				break;
			case PathIterator.SEG_LINETO:
				{
					Point2d endPt = ShapeUtil.extract2d(f, 0);
					Point2d closestPt = Inter2D.nearestToLineSeg(clickPt2, curPt, endPt);
					out.add(path, ShapeUtil.xform(lwXform, closestPt.x, closestPt.y), edgeGeomType);

					curPt = endPt;
				}
				break;

			case PathIterator.SEG_QUADTO:
				{
					Point2d ctrlPt = ShapeUtil.extract2d(f, 0);
					Point2d endPt = ShapeUtil.extract2d(f, 2);
					Point2d closestPt = nearestToQuadraticSpline(clickPt2, curPt, ctrlPt, endPt);
					out.add(path, ShapeUtil.xform(lwXform, closestPt.x, closestPt.y), edgeGeomType);

					curPt = endPt;
				}
				break;

			case PathIterator.SEG_CUBICTO:
				{
					Point2d cp1Pt = ShapeUtil.extract2d(f, 0);
					Point2d cp2Pt = ShapeUtil.extract2d(f, 2);
					Point2d endPt = ShapeUtil.extract2d(f, 4);
					Point2d closestPt = nearestToCubicSpline(clickPt2, curPt, cp1Pt, cp2Pt, endPt);
					out.add(path, ShapeUtil.xform(lwXform, closestPt.x, closestPt.y), edgeGeomType);

					curPt = endPt;
				}
				break;

			case PathIterator.SEG_CLOSE:
				// The closing edge is skipped when the path already ends at its start, since it
				// would have zero length.
				if (!curPt.equals(startPt))
				{
					Point2d closestPt = Inter2D.nearestToLineSeg(clickPt2, curPt, startPt);
					out.add(path, ShapeUtil.xform(lwXform, closestPt.x, closestPt.y), edgeGeomType);
				}
				break;
			}

			iter.next();
		}
	}

	private static Point2d nearestToQuadraticSpline(
			Point2d testPt, Point2d p0, Point2d p1, Point2d p2) {
		Spline2D.Quadratic spline = new Spline2D.Quadratic(p0, p1, p2);
		// Finds the parameter of the closest point and evaluates the spline there.
		return spline.get( spline.getClosestT(testPt) );
	}

	private static Point2d nearestToCubicSpline(
			Point2d testPt, Point2d p0, Point2d p1, Point2d p2, Point2d p3) {
		Spline2D.Cubic spline = new Spline2D.Cubic(p0, p1, p2, p3);
		return spline.get( spline.getClosestT(testPt) );
	}

	/**
	 * Reports the ray's crossing of the z = 0 plane, in world space, only when that point lies
	 * inside the shape.
	 */
	private static void getFaceIsect(
			IIsectCollector out, Object path,
			Point3d raystart, Point3d rayend, Vector3d raydir,
			Shape shape,
			Matrix4d lwXform)
	throws HaltException {
		Point3d clickPt = new Point3d();
		if (Inter3D.lineZPlaneIntersection(clickPt, raystart, raydir, 0, 1e-9) &&
				shape.contains(new Point2D.Double(clickPt.x, clickPt.y))) {
			out.add(path, ShapeUtil.xform(lwXform, clickPt.x, clickPt.y), GeomType.FACE);
		}
	}
}
