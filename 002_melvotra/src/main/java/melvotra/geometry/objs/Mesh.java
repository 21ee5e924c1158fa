package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class Mesh implements IGeom {
	static final long serialVersionUID = 1L;

	public static final byte PT_POINTS = 0;
	public static final byte PT_LINESEGS = 1;
	public static final byte PT_TRIANGLES = 2;
	public static final byte PT_QUADS = 3;
	
	public static final int FLAG_SMOOTHNORMALS = 1<<1;
	public static final int FLAG_SOLID = 1<<2;

	public final byte primtype;
	public final Point3d[] vertices;
	public final int[] indices; // list of vertex indices
	public final int flags;
	
	public Mesh(Point3d[] vertices, int[] indices, byte primtype) {
		this(vertices, indices, primtype, 0);
	}
	
	public Mesh(Point3d[] vertices, int[] indices, byte primtype, int flags) {
		// For example, 6 indices with PT_TRIANGLES pass (6 % 3 == 0). An unknown primtype gives 0,
		// so this check throws ArithmeticException when assertions are on.
		assert (indices.length % getNumVertsPerElement(primtype) == 0); // Make sure num vertices is integer multiple of vertices per element
		this.vertices = vertices;
		this.indices = indices;
		this.flags = flags;
		this.primtype = primtype;
	}
	
	public Mesh optimize(HashPool<Point3d> pool) {
		boolean changed = false;
		Point3d[] newVerts = new Point3d[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			newVerts[i] = pool.getExisting(vertices[i]);
			// Any single vertex that the pool replaces forces a new Mesh; the index array is
			// shared with this mesh, not copied.
			changed |= newVerts[i] != vertices[i];
		}
		if (changed) {
			return new Mesh(newVerts, indices, primtype, flags);
		} else {
			return this;
		}
	}
	
	/**
	 * Mark this Mesh as representing a solid object in some case where the distinction between 
	 * shell and volume would otherwise be ambiguous. Has no effect on functionality when used 
	 * in geometry search routines itself, but may be used or ignored by callers in non-geometry 
	 * related ways (e.g. rendering).
	 */
	public Mesh toSolid() {
		if (testFlag(FLAG_SOLID)) {
			return this;
		}
		return new Mesh(vertices, indices, primtype, flags | FLAG_SOLID);
	}
	
	/**
	 * Mark this IGeom as shell, so it is not treated as a solid volume object even if 
	 * it satisfies all the closure and orientation constraints. 
	 * Has no effect on functionality when used 
	 * in geometry search routines itself, but may be used or ignored by callers in non-geometry 
	 * related ways (e.g. rendering).
	 */
	public Mesh toShell() {
		if (!testFlag(FLAG_SOLID)) {
			return this;
		}
		return new Mesh(vertices, indices, primtype, flags & ~FLAG_SOLID);
	}
	
	public boolean testFlag(int flagConstant) {
		// True only if every bit of flagConstant is set, so a combined mask needs all of its bits.
		return (flags & flagConstant) == flagConstant;
	}
	
	/**
	 * Number of vertices per primitive, e.g. 3 for triangle-based mesh,<br> 
	 * 1 for point cloud, or 2 for line segments; -1 for an unknown primitive type.
	 */
	public int getNumVertsPerPrim() {
		int numPointsPerLine;
		switch (primtype) {
		case PT_POINTS:
			numPointsPerLine = 1;
			break;
		case PT_LINESEGS:
			numPointsPerLine = 2;
			break;
		case PT_TRIANGLES:
			numPointsPerLine = 3;
			break;
		case PT_QUADS:
			numPointsPerLine = 4;
			break;
		default:
			numPointsPerLine = -1;
		}
		return numPointsPerLine;
	}
	
	public AABox getBoundingBox(AABox box) {
		box.add(vertices);
		return box;
	}

	public IDOG getDOG() {
		return IDOG.FREE;
	}

	public IGeom transform(Matrix4d xform, XformOp op) {
		Point3d[] newverts = GeomUtil.xformVerts(vertices, xform);
		return new Mesh(newverts, indices, primtype, flags);
	}

	public boolean isAxisAlignedBlock(Matrix4d coordFrame) {
		return false;
	}

	public boolean isShell() {
		return !testFlag(FLAG_SOLID);
	}

	private static int getNumVertsPerElement(byte primtype) {
		switch (primtype) {
		case PT_POINTS: return 1;
		case PT_LINESEGS: return 2;
		case PT_TRIANGLES: return 3;
		case PT_QUADS: return 4;
		default: return 0;
		}
	}

	public boolean canExplode() {
		return true;
	}

	// flags: 1 = triangles/quads, 2 = line segments, 4 = points
	public int getNumPrims(int flags) {
		if ((flags & 2) != 0 && (primtype == PT_LINESEGS)) {
			return indices.length / 2;
		}
		if ((flags & 1) != 0 && (primtype == PT_TRIANGLES || primtype == PT_QUADS)) {
			return indices.length / getNumVertsPerElement(primtype);
		}
		if ((flags & 4) != 0 && (primtype == PT_POINTS)) {
			return indices.length;
		}
		return 0;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> prims) {
		Point3d[] verts = vertices;
		switch (primtype) {
		case PT_POINTS:
			// Every loop assumes the index count is a whole multiple of the element size; a
			// trailing partial element would read past the end of indices.
			for (int i = 0; i < indices.length; ) {
				Point3d p1 = verts[indices[i++]];
				prims.add(new Point(p1));
			}
			break;
		case PT_LINESEGS:
			for (int i = 0; i < indices.length; ) {
				Point3d p1 = verts[indices[i++]];
				Point3d p2 = verts[indices[i++]];
				prims.add(new LineSeg(p1, p2));
			}
			break;
		case PT_TRIANGLES:
			for (int i = 0; i < indices.length; ) {
				Point3d p1 = verts[indices[i++]];
				Point3d p2 = verts[indices[i++]];
				Point3d p3 = verts[indices[i++]];
				prims.add(new Triangle(p1, p2, p3));
			}
			break;
		case PT_QUADS:
			for (int i = 0; i < indices.length; ) {
				Point3d p1 = verts[indices[i++]];
				Point3d p2 = verts[indices[i++]];
				Point3d p3 = verts[indices[i++]];
				Point3d p4 = verts[indices[i++]];
				prims.add(new Quad(p1, p2, p3, p4));
			}
			break;
		}
		return prims;
	}

	/** Return true if all index values are non-negative and less than the number of vertices in the mesh/geometry. 
	 *  Does not catch some degenerate cases, like zero-area triangles or unreferenced vertices.
	 */
	public boolean isValid() {
		for(int i : indices) {
			if (i >= vertices.length || i < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calculates whether this mesh is closed, which means that every edge 
	 * occurs in at least two faces.
	 */
	public boolean isClosed() {
		return testClosed().v1 == ClosedTest.CLOSED;		
	}
	
	public enum ClosedTest {
		CLOSED, WRONG_TYPE, ONE_FACE, EDGE_OPEN
	}
	
	/**
	 * Test whether this Mesh represents a closed solid object.
	 * @return Pair: {@link ClosedTest} enum indicating high-level result, plus (if relevant) open edge in result. 
	 * 		   (e.g. has only 1 face?, open edge?, wrong geometry type (e.g. line segs), or closed.)
	 */
	public Pair<ClosedTest, Object> testClosed() {
		if (primtype != PT_TRIANGLES && primtype != PT_QUADS) {
			return new Pair<ClosedTest, Object>(ClosedTest.WRONG_TYPE, null);
		}

		// Check that there are multiple faces, because single closed face doesn't make for a 3d solid.
		int verticesPerPrim = (primtype == PT_TRIANGLES) ? 3 : 4;
		// This only catches an index list of exactly one face. An empty list skips every loop and
		// is reported as CLOSED.
		if (indices.length == verticesPerPrim)
			return new Pair<ClosedTest, Object>(ClosedTest.ONE_FACE, null);

		// Use a single closed triangle as example input.
		// Vertices of triangle, A, B, C:
		// e1, e2: A->B B->C C->A
		Map<EdgeHash,Integer> edges = new HashMap<EdgeHash,Integer>();
		for (int i = 0; i < indices.length; i+=verticesPerPrim) {
			for (int e = 0; e < verticesPerPrim; e++) {
				int e1 = indices[i+e]; // e1 A B C
				// The modulo wraps the last vertex back to the first. For a triangle A,B,C the
				// edges are A-B, B-C and C-A.
				int e2 = indices[i + ((e+1) % verticesPerPrim)]; // e2 B C A
				EdgeHash edgeHash = new EdgeHash(e1, e2);
				Integer count = edges.get(edgeHash);
				if (count == null) {  // new edge, register at 1
					count = 1;
				}
				else {				  // increment reference count
					count += 1;
				}
				edges.put(edgeHash, count);
			}
		}

		for (Map.Entry<EdgeHash, Integer> edge : edges.entrySet()) {
			// The test is only a count of at least two faces per edge. Three faces on one edge, or
			// two faces with the same winding, still count as closed.
			if (edge.getValue() <= 1) {
				// if any edge has only one face, there is no closed solid
				Point3d p1 = vertices[edge.getKey().e1];
				Point3d p2 = vertices[edge.getKey().e2];
				return new Pair<ClosedTest, Object>(ClosedTest.EDGE_OPEN, new Point3d[] {p1, p2});
			}
		}
		return new Pair<ClosedTest, Object>(ClosedTest.CLOSED, null);
	}

	/**
	 * Helper class for efficiently determining whether a pair of mesh vertices is an edge
	 * and whether two edges are shared by 2 different faces (meaning they are not open edges).
	 */
	private static class EdgeHash {
		private int e1, e2;
		/** Constructor for empty hash, use {@link #set(int, int)} to fill it in. */
		public EdgeHash() {
		}
		public EdgeHash(int e1, int e2) {
			this.e1 = e1;
			this.e2 = e2;
		}
		public void set(int e1, int e2) {
			this.e1 = e1;
			this.e2 = e2;
		}
		@Override
		public int hashCode() {
			// The sum does not depend on order, so (a,b) and (b,a) hash alike, which equals()
			// relies on. Distinct edges such as (1,4) and (2,3) also collide but stay unequal.
			return e1 + e2;
		}
		
		/**
		 * @return true if edge vertices are equal, including equality when directions are swapped, 
		 * 		   i.e. {@code equals(a, b) <=> equals(b, a)}
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof EdgeHash))
				return false;
			EdgeHash other = (EdgeHash)o;
			return (other instanceof EdgeHash && other.e1 == e1 && other.e2 == e2)
					|| (other.e1 == e2 && other.e2 == e1);
		}
	}
	
	/**
	 * Returns a new Mesh based on the input data.<br>
	 * Vertices are merged when they are equal.
	 * @param meshes Input Meshes, of which first is used to determine primtype of output
	 * @return Mesh
	 */
	public static Mesh merge(Mesh... meshes) {
		if (meshes.length == 0)
			return new Mesh(new Point3d[0], new int[0], Mesh.PT_POINTS);
		// The output uses the primtype of the first mesh only. When assertions are off, meshes of
		// another type are merged with no check.
		byte primtype = meshes[0].primtype;

		// Equal points from any mesh get one shared index; insertion order makes the key order
		// below match the assigned indices 0, 1, 2 and so on.
		Map<Point3d, Integer> vertMap = new LinkedHashMap<Point3d, Integer>();
		List<Integer> mergedIndices = new ArrayList<Integer>();
		
		for(Mesh mesh : meshes) {
			assert mesh.primtype == primtype;
			// Map vertices from old->new indices
			int[] reindices = new int[mesh.vertices.length];
			for (int i = 0; i < mesh.vertices.length; i++) {
				Point3d v = mesh.vertices[i];
				Integer i2 = vertMap.get(v);
				if (i2 == null) {
					i2 = vertMap.size();
					vertMap.put(v, i2);
				}
				reindices[i] = i2;
			}
			// Transform index list
			for(int i : mesh.indices) {
				// Indices are shifted into the merged vertex numbering, e.g. a second mesh's
				// vertex 0 that equals an earlier point reuses that point's index.
				i = reindices[i];
				mergedIndices.add(i);
			}
		}
		// Create vertex list from values in map
		Point3d[] verts = vertMap.keySet().toArray(new Point3d[vertMap.size()]);
		// Create index list
		int[] indices = theUtil.toIntArray(mergedIndices);
		return new Mesh(verts, indices, primtype);
	}

	public boolean intersectsBox(IIsectFilter intFilter, Box3d box) {
		return true;
	}
	
	public void pickPoints(IIsectCollector ic, IIsectFilter filt, Object owner, Point3d rayPos, Point3d rayEnd,
			Vector3d rayDir, ITest<AABox> t) throws HaltException {
		
		GeomType vertexType = null, edgeType = null, faceType = null;
		
		switch (primtype) {
		case Mesh.PT_POINTS:
			vertexType = GeomType.VERTEX;
			break;
		case Mesh.PT_LINESEGS:
			vertexType = GeomType.VERTEX;
			edgeType = GeomType.EDGE;
			break;
		case Mesh.PT_QUADS:
		case Mesh.PT_TRIANGLES:
			vertexType = GeomType.FACE_VERTEX;
			edgeType = GeomType.FACE_EDGE;
			faceType = GeomType.FACE;
			break;
		}
		
		// An unknown primtype leaves all three types null, so nothing is picked.
		if (vertexType != null) {
			if (filt.acceptGeomType(vertexType)) {
				pickVerts(ic, owner, vertexType);
			}
		}
		if (edgeType != null) {
			if (filt.acceptGeomType(edgeType)) {
				pickEdges(ic, owner, rayPos, rayEnd, rayDir, t);
			}
		}
		if (faceType != null) {
			if (filt.acceptGeomType(faceType)) {
				pickFaces(ic, owner, rayPos, rayEnd, rayDir, t);
			}
		}
	}
	
	private void pickVerts(IIsectCollector ic, Object owner, GeomType type) throws HaltException {
		for (Point3d v : vertices) {
			ic.add(owner, v, type);
		}
	}
	
	private void pickEdges(IIsectCollector ic, Object owner, Point3d rayPos, Point3d rayEnd, Vector3d rayDir, ITest<AABox> t) throws HaltException {
		AABox box = new AABox();
		if (primtype == PT_LINESEGS) {
			for (int i = 0; i < indices.length; ) {
				Point3d p1 = vertices[indices[i++]];
				Point3d p2 = vertices[indices[i++]];
				box.reset();
				box.add(p1, p2);
				// The box test cheaply skips edges the search region excludes before the costlier
				// ray proximity test runs.
				if (!t.test(box).positive) {
					continue;
				}
				double[] params = Inter3D.lineSegLineSegProximityT(rayPos, rayEnd, p1, p2, 1e-06);
				if (params != null) {
					Point3d isect = Util3D.linesegPoint(p1, p2, params[1]);
					ic.add(owner, isect, GeomType.EDGE);
				}
			}
			return;
		}
		// If we got here we know there is a triangle or quad based mesh, not point or line segs only.
		int vertsPerPrim = getNumVertsPerPrim();
		for (int i = 0; i < indices.length; i += vertsPerPrim) {
			for (int j = 0; j < vertsPerPrim; j++) {
				// 'i' advances one whole face at a time; j walks the n vertices of this triangle/quad,
				// and each pair of adjacent indices forms a face edge.
				
				// get indices: a, b and their associated vertices p1, p2
				int a = indices[i+j];
				// Edges shared by two faces are tested once per face, so the same edge hit can be
				// added more than once.
				int b = indices[i+((j+1) % vertsPerPrim)]; // never index past end of current triangle/quad
				
				Point3d p1 = vertices[a];
				Point3d p2 = vertices[b];
				box.reset();
				box.add(p1, p2);
				if (!t.test(box).positive) {
					continue;
				}
				
				double[] params = Inter3D.lineSegLineSegProximityT(rayPos, rayEnd, p1, p2, 1e-06);
				if (params != null) {
					Point3d isect = Util3D.linesegPoint(p1, p2, params[1]);
					ic.add(owner, isect, GeomType.FACE_EDGE);
				}
			}
		}
	}

	/**
	 * Pick the triangle or quad faces that the ray segment passes through.<br>
	 * Faces whose plane cannot be determined are skipped.
	 */
	private void pickFaces(IIsectCollector ic, Object owner, Point3d rayPos, Point3d rayEnd, Vector3d rayDir, ITest<AABox> t) throws HaltException {
		Plane3d testPlane = new Plane3d();
		int vertsPerPrim = getNumVertsPerPrim();
		Point3d[] facePoints = new Point3d[vertsPerPrim];
		for (int i = 0; i < indices.length; i += vertsPerPrim) {
			for (int j = 0; j < vertsPerPrim; j++) {
				facePoints[j] = vertices[indices[i+j]];
			}
			// A degenerate or collinear face gives an invalid plane and is skipped.
			testPlane.set(1e-06, facePoints);
			if (!testPlane.isValid())
				continue;
			Point3d iPoint = Inter3D.lineSegPlaneIntersection(rayPos, rayEnd, testPlane, 1e-06);
			if (iPoint != null) {
				// The plane hit is kept only if it also lies inside the face polygon.
				if (Inter3D.pointInPoly(1e-06, iPoint, facePoints)) {
					ic.add(owner, iPoint, GeomType.FACE);
				}
			}
		}
	}

	public void find(ITest<AABox> test, IResult<? super IPrimitive> result)
			throws HaltException {
		AABox temp = new AABox();
		// Flag 7 counts every primitive type, so the list is presized to the exact number explode
		// adds.
		ArrayList<IGeom> exploded = new ArrayList<IGeom>(getNumPrims(7));
		for (IGeom prim : explode(exploded)) {
			temp.reset();
			prim.getBoundingBox(temp);
			Containment result1 = test.test(temp);
			if (result1.positive) {
				result.mark((IPrimitive)prim, result1);
			}
		}
	}

	public void getAll(IResult<? super IPrimitive> result) throws HaltException {
		ArrayList<IGeom> exploded = new ArrayList<IGeom>(getNumPrims(7));
		for (IGeom prim : explode(exploded)) {
			result.mark((IPrimitive)prim, Containment.INSIDE);
		}
	}
	
	/**
	 * Splits quads into triangles (cuts one diagonal) if any quad is degenerate or has non-coplanar vertices.
	 * @return a new triangle mesh if required, otherwise self
	 */
	public Mesh fix() {
		if (primtype != PT_QUADS) {
			return this;
		}
		
		// check for any problem quads
		boolean fix = false;
		for (int i = 0; i < indices.length; ) {
			Point3d p1 = vertices[indices[i++]];
			Point3d p2 = vertices[indices[i++]];
			Point3d p3 = vertices[indices[i++]];
			Point3d p4 = vertices[indices[i++]];
			// Only adjacent equal corners count as degenerate; equal opposite corners (p1 and p3)
			// are not caught here.
			if (p1.equals(p2) || p2.equals(p3) || p3.equals(p4) || p4.equals(p1)) {
				// degenerate quad
				fix = true;
				break;
			}
			if (!Util3D.areCoplanar(1e-06, p1, p2, p3, p4)) {
				fix = true;
				break;
			}
		}
		if (!fix) {
			return this;
		}
		// Room for two triangles per quad: 8 quad indices become 12. Degenerate quads yield one
		// triangle, so the array is trimmed afterwards.
		int[] newInds = new int[indices.length / 4 * 2 * 3];
		int n = 0;
		for (int i = 0; i < indices.length; ) {
			int a1 = indices[i++];
			int a2 = indices[i++];
			int a3 = indices[i++];
			int a4 = indices[i++];
			Point3d p1 = vertices[a1];
			Point3d p2 = vertices[a2];
			Point3d p3 = vertices[a3];
			Point3d p4 = vertices[a4];
			// check for degenerate quads and add the non-degenerate 
			// tris.
			if (p1.equals(p2)) {
				// add a1, a3, a4
				n = addTri(newInds, n, a1, a3, a4);
			} else if (p2.equals(p3)) {
				// add a1, a2, a4
				n = addTri(newInds, n, a1, a2, a4);
			} else if (p3.equals(p4)) {
				// add a1, a2, a3
				n = addTri(newInds, n, a1, a2, a3);
			} else if (p4.equals(p1)) {
				// add 	a1, a2, a3
				n = addTri(newInds, n, a1, a2, a3);
			} else {
				// Split along the a1-a3 diagonal; both triangles keep the quad's winding order.
				n = addTri(newInds, n, a1, a2, a3);
				// add a1, a3, a4
				n = addTri(newInds, n, a1, a3, a4);
			}
		}
		if (n < newInds.length) {
			newInds = Arrays.copyOf(newInds, n);
		}
		// Once any quad needs fixing, every quad is split, and the vertex array and flags are kept
		// as they were.
		return new Mesh(vertices, newInds, PT_TRIANGLES, flags);
	}
	
	private static int addTri(int[] newInds, int n, int a1, int a2, int a3) {
		// Returns the next free slot, always n + 3.
		newInds[n++] = a1;
		newInds[n++] = a2;
		newInds[n++] = a3;
		return n;
	}
}
