/*
 * Models an axis-aligned box as a geometry object whose six faces can be renumbered by a swizzle
 * that records which face name fills each axis slot. A transform that keeps alignment preserves
 * the box form and recomputes min, max and the swizzle. Other transforms either wrap the box or
 * convert it with toMesh, which also serves exploding, searching and collecting primitives.
 * Picking tests the ray against the faces, twelve corner pairs and the corner points, as the
 * filter allows.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class AABoxGeom implements IGeom {

	private static final long serialVersionUID = 1L;

	// [orient]_[axis]
	public static final int  MIN_X = 0, MAX_X = 1;
	public static final int  MIN_Y = 2, MAX_Y = 3;
	public static final int  MIN_Z = 4, MAX_Z = 5;
	
	/**
	 * Packs 0, 2 and 4 as 0 | 2<<4 | 4<<8 = 1056; a constructor swizzle of 0 is replaced by this
	 * value.
	 */
	private static final short NATURAL_SWIZZLE = encodeSwzl(0, 2, 4);
	
	// -axis  +axis
	// MIN_X, MAX_X, MIN_Y, MAX_Y, MIN_Z, MAX_Z
	private static final int[] NATURAL_ORDER ={ 0, 1, 2, 3, 4, 5};

	
	public final Point3d min, max;
	public final short swizzle;
	
	// swizzle packs one face index per axis, 4 bits each; 0 selects the natural order
	
	public AABoxGeom(AABox box) {
		this(box.getMin(), box.getMax(), 0);
	}
	public AABoxGeom(Point3d min, Point3d max, int swizzle) {
		this.min    = min;
		this.max    = max;
		this.swizzle= (swizzle == 0) ? NATURAL_SWIZZLE : (short)swizzle;
	}
	private static short encodeSwzl(int xIdx, int yIdx, int zIdx) {
		return (short)(xIdx | (yIdx<<4) | (zIdx<<8));
	}
	/**
	 * Reverses encodeSwzl by masking each 4-bit field, so each value must lie in 0..15; decoding
	 * 1056 gives {0, 2, 4}.
	 */
	private static int[] decodeSwzl(short s) {
		return new int[]{ 0xf & s, (0xf0 & s) >> 4, (0xf00 & s) >> 8};
	}

	public int hashCode() {
		return 4739 + min.hashCode() + max.hashCode() + swizzle;
	}
	public boolean equals(Object obj) {
		return (obj == this) || (obj instanceof AABoxGeom &&
			   ((AABoxGeom)obj).min.equals(min) && 
			   ((AABoxGeom)obj).max.equals(max) &&
			   ((AABoxGeom)obj).swizzle == this.swizzle
			   );
	}
	
	public boolean isNaturallyOrdered() {
		return swizzle == NATURAL_SWIZZLE;
	}
	/**
	 * Returns an array sizeof(6) which maps the six faces of the box
	 * into their face names, regardless of how they are swizzled.
	 * Order: -axis, +axis per axis.	*/
	public int[] getIndexToNameFaceOrder() {
		// For any other swizzle, each slot pair takes the decoded face and then its opposite, e.g.
		// a swizzle encoding (1, 2, 4) yields {1, 0, 2, 3, 4, 5}.
		if (isNaturallyOrdered()) return NATURAL_ORDER;
		
		int[] vals = decodeSwzl(swizzle);
		int axis0 = vals[0], axis0opp = oppositeIndex(axis0);
		int axis1 = vals[1], axis1opp = oppositeIndex(axis1);
		int axis2 = vals[2], axis2opp = oppositeIndex(axis2);
		
		int[] ret = new int[6];
		ret[0] = axis0;	ret[1] =  axis0opp;
		ret[2] = axis1;	ret[3] =  axis1opp;
		ret[4] = axis2;	ret[5] =  axis2opp;
		return ret;
	}
	/**
	 * Returns an array sizeof(6), which maps to the index regardless of how it is swizzled.
	 * 	Basically the "inverse" of getIndexToNameFaceOrder()	*/
	public int[] getNameToIndexFaceOrder() {
		if (isNaturallyOrdered()) return NATURAL_ORDER;
		
		int[] vals = decodeSwzl(swizzle);
		int axis0 = vals[0], axis0opp = oppositeIndex(axis0);
		int axis1 = vals[1], axis1opp = oppositeIndex(axis1);
		int axis2 = vals[2], axis2opp = oppositeIndex(axis2);
		
		int[] ret = new int[6];
		// Writes each slot number at the position of the face it holds; for decoded values (1, 2,
		// 4) this sets ret[1]=0 and ret[0]=1 and leaves the rest in place, giving {1, 0, 2, 3, 4,
		// 5}.
		ret[axis0] 	 = 0; ret[axis0opp]	= 1;
		ret[axis1] 	 = 2; ret[axis1opp] = 3;
		ret[axis2] 	 = 4; ret[axis2opp]	= 5;
		return ret;		
	}

	
	@Override
	public AABoxGeom optimize(HashPool<Point3d> pointPool) {
		// A new box is built only when the pool returns a different instance for either corner;
		// otherwise this object is returned unchanged.
		Point3d oldMin = min, possOldMin = pointPool.getExisting(oldMin);
		Point3d oldMax = max, possOldMax = pointPool.getExisting(oldMax);
		return (possOldMin != oldMin || possOldMax != oldMax) ?
				new AABoxGeom(possOldMin, possOldMax, swizzle) : this;
	}
	@Override
	public AABox getBoundingBox(AABox box) {
		box.addForMin(min);
		box.addForMax(max);
		return box;
	}

	@Override
	public IDOG getDOG() {
		return IDOG.FREE;
	}
	@Override
	public IGeom transform(Matrix4d matrix, XformOp op) {
		// A transform that does not keep axis alignment cannot stay a box. RETAINED wraps this box
		// together with the matrix, and every other op bakes the matrix into a six-face mesh.
		if (!GeomUtil.obeysDOG(matrix, IDOG.ALIGNED)) {
			switch (op) {
			case RETAINED: return new TransformedGeom(matrix, this);
			default:	 return toMesh(matrix);
			}
		}else{
			Point3d newMin = Util3D.xform(matrix, min);
			Point3d newMax = Util3D.xform(matrix, max);
			// Rectify is applied because an aligned transform such as a mirror can swap which
			// corner is smaller on an axis.
			Util3D.rectify(newMin, newMax);
			
			// Each slot's direction is pushed through the matrix and snapped back to the closest
			// axis vector, so the new swizzle records where each slot's face ended up; zero-length
			// results are left unnormalized.
			Vector3d[] minVecs = getMinVecs();
			for (int i=0; i < minVecs.length; i++) {
				minVecs[i] = Util3D.xform(matrix, minVecs[i]);
				if (minVecs[i].lengthSquared() != 0)
					minVecs[i].normalize();
			}
			short newSwzl = encodeSwzl(getAxis(minVecs[0]), getAxis(minVecs[1]), getAxis(minVecs[2]));
			return new AABoxGeom(newMin, newMax, newSwzl);
		}
	}
	private int getAxis(Vector3d v) {
		// Returns the index of the closest axis vector in GeomUtil.AXIS_VECS, and falls back to 0
		// when no entry matches.
		Vector3d ax = GeomUtil.getClosestAxis(v);
		for (int i=0; i < GeomUtil.AXIS_VECS.length; i++) {
			if (ax.equals(GeomUtil.AXIS_VECS[i]))
				return i;
		}
		return 0;
	}
	private Vector3d[] getMinVecs() {
		int[] vecs = decodeSwzl(swizzle);
		Vector3d[] ret = new Vector3d[3];
		// Swizzle values double as indices into GeomUtil.AXIS_VECS, so each decoded value picks
		// one direction per slot.
		ret[0] = GeomUtil.AXIS_VECS[vecs[0]];
		ret[1] = GeomUtil.AXIS_VECS[vecs[1]];
		ret[2] = GeomUtil.AXIS_VECS[vecs[2]];
		return ret;
	}

	
	@Override
	public boolean isAxisAlignedBlock(Matrix4d matrix) {
		// Only a null matrix or one exactly equal to the identity counts as an axis-aligned block
		// here.
		return matrix == null || GeomConstants.IDENTITY4d.equals(matrix);
	}
	@Override
	public boolean isShell() {
		return Boolean.FALSE;
	}
	@Override
	public boolean canExplode() {
		return true;
	}
	@Override
	public int getNumPrims(int flags) {
		// Bit 1 of flags requests faces, for which the box reports six; any request without that
		// bit gets zero.
		return (flags & 1) != 0 ? 6 : 0;
	}
	@Override
	public Collection<IGeom> explode(Collection<IGeom> geoms) {
		geoms.add(toMesh(null));
		return geoms;
	}
	
	// faces are emitted in the order given by the swizzle
	private Mesh toMesh(Matrix4d matrix) {
		// Corner i takes max on x when bit 2 is set, on y when bit 1 is set and on z when bit 0 is
		// set, so index 0 is min and 7 is max; s_faces relies on this numbering.
		Point3d[] verts = new Point3d[]{
			min, new Point3d(min.x, min.y, max.z), new Point3d(min.x, max.y, min.z), new Point3d(min.x, max.y, max.z),
			new Point3d(max.x, min.y, min.z), new Point3d(max.x, min.y, max.z), new Point3d(max.x, max.y, min.z),	max};
		if (matrix != null) {
			// Corners 1 to 6 are new points and are transformed in place. Corners 0 and 7 are this
			// box's own min and max, so they are replaced by transformed copies, which leaves the
			// fields untouched.
			for (int i=1; i < 7; i++) matrix.transform(verts[i]);
			verts[0] = Util3D.xform(matrix, verts[0]);
			verts[7] = Util3D.xform(matrix, verts[7]);
		}
		// Slot i of the mesh receives the face named by getIndexToNameFaceOrder()[i], so a
		// swizzled box emits its faces in its own order.
		int[] ourFaceOrder = getIndexToNameFaceOrder();
		int[] facesVIdxs = new int[4*6];
		for (int i=0; i < 6; i++) {
			setFaces(facesVIdxs, /*dstFaceIdx=*/i, s_faces[ourFaceOrder[i]]);
		}
		return new Mesh(verts, facesVIdxs, (byte) 3, 4);
	}
	private static int oppositeIndex(int i) {
		// Pairs each even face index with the next odd one and back, e.g. MIN_Y 2 with MAX_Y 3.
		return (i % 2) == 0 ? i + 1 : i - 1;
	}
	// copies the four vertex indices of one face into slot fIdx
	private static void setFaces(int[] dstFaces, int fIdx, int[] vIdxs) {
		// Face fIdx occupies entries 4*fIdx to 4*fIdx+3, so face 2 fills entries 8 to 11 of the
		// 24-entry array.
		int idx = (4 * fIdx) + 0; dstFaces[idx++] = vIdxs[0];
									dstFaces[idx++] = vIdxs[1];
									dstFaces[idx++] = vIdxs[2]; 
									dstFaces[idx++] = vIdxs[3];
	}
	@Override
	public boolean intersectsBox(IIsectFilter filter, Box3d box) {
		return true;
	}
	@Override
	public void pickPoints(IIsectCollector ray, IIsectFilter filter, Object key, Point3d rayOrigin, Point3d rayEndMax, Vector3d rayDir, ITest<AABox> bounds) throws HaltException {
		// Each feature type is read from the filter once; if none is accepted, the method returns
		// before building the corner list.
		boolean onFace = filter.acceptGeomType(GeomType.FACE),
				onEdge = filter.acceptGeomType(GeomType.FACE_EDGE),
				onVert = filter.acceptGeomType(GeomType.FACE_VERTEX);
		if (!onFace && !onEdge && !onVert)
			return;
		Point3d[] verts = new AABox(min, max).getVerts();
		if (onFace)
			getFaceIsects(ray, key, rayOrigin, rayEndMax, rayDir);
		if (onEdge)
			getEdgeIsects(ray, key, verts, rayOrigin, rayEndMax, rayDir);
		if (onVert)
			getFaceIsects(ray, key, verts);
	}
	private void getFaceIsects(IIsectCollector ray, Object key, Point3d[] verts) throws HaltException {
		for (Point3d vert : verts)
			ray.add(key, vert, GeomType.FACE_VERTEX); 
	}
	private void getEdgeIsects(IIsectCollector ray, Object key, Point3d[] verts, Point3d rayOrigin, Point3d rayEndMax, Vector3d rayDir) throws HaltException {
		Point3d scratch = new Point3d();
		for (int i=0; i < s_edgeTests.length; i++) {
			edgeIsect(ray, key, rayOrigin, rayDir, scratch, 
					verts[s_edgeTests[i][0]],
					verts[s_edgeTests[i][1]]);
		}
	}
	private void edgeIsect(IIsectCollector ray, Object key, Point3d rayOrigin, Vector3d rayDir, Point3d scratch, Point3d p0, Point3d p1)
			throws HaltException {
		// A hit is recorded only when lineLineSegProximity returns true. Its point lands in
		// scratch and is copied, because the same scratch point is reused for all twelve pairs.
		if (Inter3D.lineLineSegProximity(null, scratch, 
				rayOrigin, rayDir,
				p0, p1)) {
			ray.add(key, new Point3d(scratch), GeomType.FACE_EDGE);
		}
	}

	private void getFaceIsects(IIsectCollector ray, Object key, Point3d rayOrigin, Point3d rayEndMax,
			Vector3d rayDir) throws HaltException {
		// Parameters along rayDir come back with a 1e-06 tolerance, or null when the line misses
		// the box.
		double[] ts = Inter3D.lineAABoxIsect(rayOrigin, rayDir, min, max, 1e-06);
		if (ts == null) return;
		double maxDist2 = rayOrigin.distanceSquared(rayEndMax); 
		for (double t : ts) {
			if (t < 0) continue;
			// Squaring t avoids a square root: with rayEndMax 10 away, maxDist2 is 100, so t = 12
			// (144) is dropped. Negative t, which lies behind the origin, is also dropped.
			if ((t*t) > maxDist2) continue;
			ray.add(key, Util3D.linePoint(rayOrigin, rayDir, t), GeomType.FACE);
		}
	}
	
	@Override
	public void find(ITest<AABox> search, IResult<? super IPrimitive> collector) throws HaltException {
		// Each search builds a fresh untransformed mesh and delegates to it.
		toMesh(null).find(search, collector);
	}
	@Override
	public void getAll(IResult<? super IPrimitive> collector) throws HaltException {
		toMesh(null).getAll(collector);
	}

	// vertex indices of each face, one row per face in natural face order
	private static final int[][] s_faces = new int[][]{
		{2, 0, 1, 3},
		{4, 6, 7, 5},
		{0, 4, 5, 1},
		{6, 2, 3, 7},
		{0, 2, 6, 4},
		{5, 7, 3, 1}};
	/**
	 * Twelve corner pairs, given as indices into AABox.getVerts(), each tested against the ray as
	 * a segment when edges are picked.
	 */
	private static final int[][] s_edgeTests = {
		{0, 1}, {1, 2}, {2, 3}, {3, 0},
		{4, 5}, {5, 6}, {6, 7}, {7, 4},
		{0, 4}, {1, 5}, {2, 6}, {3, 7}};

}
