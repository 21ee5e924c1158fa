package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.util.FilteredCollection;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class GeomUtil
{
	/**
	 * Order is negative then positive for X, Y, Z, so index 2*axis+sign picks a direction.
	 */
	public static final Vector3d[]	AXIS_VECS	= new Vector3d[] {
			new Vector3d(-1, 0, 0), new Vector3d(+1, 0, 0),
			new Vector3d(0, -1, 0), new Vector3d(0, +1, 0),
			new Vector3d(0, 0, -1), new Vector3d(0, 0, +1) };

	/**
	 * See {@link #explodeToTypes(Collection, int)}.
	 */
	public static List<IPrimitive> explodeToTypes(IGeom geom, int typemask)
	{
		return explodeToTypes(Arrays.asList(geom), typemask);
	}

	/**
	 * Explodes each of the given geometry objects into the primitive types
	 * selected by the typemask.
	 */
	public static List<IPrimitive> explodeToTypes(Collection<? extends IGeom> geoms, int typemask)
	{
		@SuppressWarnings("unchecked")
		Class<? extends IPrimitive>[] types = getPrimClasses(typemask);
		// The total is counted first to presize the list; the assertion checks that explosion
		// yields exactly the count each getNumPrims reported.
		int N = 0;
		for (IGeom geom : geoms)
			N += geom.getNumPrims(typemask);
		List<IPrimitive> outPrims = new ArrayList<>(N);
		explodeToTypes(geoms, types, outPrims);
		assert (outPrims.size() == N);
		return outPrims;
	}

	/**
	 * See {@link #explode(Collection, Class[])}.
	 */
	public static <T extends IPrimitive> List<T> explode(IGeom geom, Class<? extends T>... types)
	{
		return explode(Arrays.asList(geom), types);
	}

	/**
	 * Explodes the given geometry objects into the primitive types specified.
	 * Traversal of non-primitive composite objects ends as soon as objects of
	 * the requested type are found.
	 */
	public static <T extends IPrimitive> List<T> explode(Collection<? extends IGeom> geoms,
			Class<? extends T>... types)
	{
		List<T> outPrims = new ArrayList<>();
		explodeToTypes(geoms, types, outPrims);
		return outPrims;
	}

	/**
	 * Helper to explode input geometry into primitive objects.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends IPrimitive> void explodeToTypes(Collection<? extends IGeom> geoms,
			Class<? extends T>[] types, List<T> outPrims)
	{
		for (IGeom g : geoms)
		{
			// A matching object is taken as is and not exploded further, so a composite that is
			// itself of a requested type keeps its children hidden.
			if (isType(g, types))
				outPrims.add((T) g);
			else if (g.canExplode())
				explodeToTypes(g.explode(new ArrayList<>()), types, outPrims);
		}
	}

	/**
	 * Returns true if the given geometry object represents nothing, or is one
	 * object or a composite that contains nothing.
	 */
	public static boolean isEmpty(IGeom o)
	{
		// EmptyGeom is checked by identity first so it needs no primitive count.
		return ((o == EmptyGeom.INSTANCE)
				|| (o.getNumPrims(IPrimitive.ALL_PRIMTYPES) == 0));
	}

	private static Class<? extends IPrimitive>[] getPrimClasses(int typemask)
	{
		// Bits outside the three primitive types are dropped so the array length matches the
		// number of classes filled in.
		typemask &= IPrimitive.ALL_PRIMTYPES;
		@SuppressWarnings("unchecked")
		Class<? extends IPrimitive>[] types = new Class[Integer
				.bitCount(typemask)];
		int i = 0;
		// The order face, curve, vertex fixes the order of the returned classes; e.g. a mask of
		// FACE|VERTEX (5) gives {IFace, Point}.
		if (test(typemask, IPrimitive.FACE)) types[i++] = IFace.class;
		if (test(typemask, IPrimitive.CURVE)) types[i++] = ICurve.class;
		if (test(typemask, IPrimitive.VERTEX)) types[i++] = Point.class;
		return types;
	}

	public static boolean isType(Object o, Class<?>... types)
	{
		for (int i = 0; i < types.length; i++)
			if (types[i].isInstance(o)) return true;
		return false;
	}

	public static IPolygon newPoly(Point3d[] verts)
	{
		return PolyUtil.newPoly(verts);
	}

	public static IPolygon newPoly(Point3d[] verts, int[] loopSizes)
	{
		return PolyUtil.newPoly(verts, loopSizes);
	}

	public static IPolygon newPoly(Point3d[][] loops)
	{
		return PolyUtil.newPoly(loops);
	}

	public static boolean polysEqual(IPolygon a, IPolygon b)
	{
		return PolyUtil.polysEqual(a, b);
	}

	/**
	 * Tests if a transform obeys a DOG value.
	 */
	public static boolean obeysDOG(Matrix4d t, IDOG dog)
	{
		if (dog == IDOG.FREE) return true;

		if (dog == IDOG.ALIGNED) return isAxisAlignedTransform(t);

		AxisAngle4d aa = getRotation(t);
		// A null rotation means a degenerate or non-axis-aligned matrix, which no DOG short of
		// FREE accepts.
		if (aa == null) return false; // non-rotation transforms

		if (aa.angle == 0) return true; // no rotation at all

		int[] rots = new int[] { dog.getAllowedRotation(IDOG.X), dog.getAllowedRotation(IDOG.Y),
				dog.getAllowedRotation(IDOG.Z) };

		Vector3d[][] axes = new Vector3d[][] {
				{ GeomConstants.VEC3D_XPOS, GeomConstants.VEC3D_XNEG },
				{ GeomConstants.VEC3D_YPOS, GeomConstants.VEC3D_YNEG },
				{ GeomConstants.VEC3D_ZPOS, GeomConstants.VEC3D_ZNEG } };

		Vector3d v = new Vector3d(aa.x, aa.y, aa.z);
		v.normalize();

		// we check each axis to see if the rotation is about that axis: if it
		// is, does it obey the limit on that axis?
		for (int i = 0; i < 3; i++)
		{
			// Either sign of the axis counts, since a rotation about -X is a rotation about +X by
			// the negated angle.
			if (v.epsilonEquals(axes[i][0], 1e-6) || v.epsilonEquals(axes[i][1], 1e-6))
			{
				switch (rots[i])
				{
				case IDOG.ROT_NONE:
					return (aa.angle == 0);
				case IDOG.ROT_90:
					// The angle is measured in quarter turns; e.g. pi gives q = 2, whose fraction
					// is 0, so it passes, while pi/3 gives about 0.667 and fails.
					double q = Math.abs(aa.angle / (0.5 * Math.PI));
					return theUtil.eq0(q - Math.rint(q), 1e-6);
				case IDOG.ROT_FREE:
					return true;
				default:
					// Unknown values fall through to the all-FREE check after the loop.
					break;
				}
			}
		}

		// if the axis isn't an aligned axis, the DOG value can still be
		// satisfied if the allowed rotation is FREE for all aligned axes...
		return (rots[0] == rots[1]) && (rots[0] == rots[2]) && (rots[0] == IDOG.ROT_FREE);
	}

	/**
	 * Returns true if all the bits of {@code mask} are set in {@code bits}.
	 */
	public static boolean test(int bits, int mask)
	{
		// True only when every bit of mask is set; a mask of 0 always passes.
		return (bits & mask) == mask;
	}

	/**
	 * Returns true if the given transform is a rotation about a major axis by a
	 * multiple of 90 degrees (or no rotation at all).
	 */
	public static boolean isAxisAlignedTransform(Matrix4d t)
	{
		AxisAngle4d aa = getRotation(t);
		if (aa == null) return false; // non-rotation transforms

		if (aa.angle == 0) return true; // identity transform = aligned

		Vector3d v = new Vector3d(aa.x, aa.y, aa.z); // rotation axis
		v.normalize(); // ensure axis is unit length
		boolean found = v.epsilonEquals(GeomConstants.VEC3D_XPOS, 1e-6) || v.epsilonEquals(GeomConstants.VEC3D_XNEG, 1e-6)
				|| v.epsilonEquals(GeomConstants.VEC3D_YPOS, 1e-6) || v.epsilonEquals(GeomConstants.VEC3D_YNEG, 1e-6)
				|| v.epsilonEquals(GeomConstants.VEC3D_ZPOS, 1e-6) || v.epsilonEquals(GeomConstants.VEC3D_ZNEG, 1e-6);
		if (!found) return false; // not aligned axes

		// Same quarter-turn test as in obeysDOG: angle/(pi/2) must be within 1e-6 of the
		// nearest integer.
		double q = Math.abs(aa.angle / (0.5 * Math.PI));
		return theUtil.eq0(q - Math.rint(q), 1e-6); // multiple of 90 degrees?
	}

	/**
	 * Returns a list of the outlines of all faces of the given geometry object,
	 * paired with the index of their parent face.
	 */
	public static List<Pair<ICurve, Integer>> getFaceOutlines(IGeom g)
	{
		List<ICurve> outline = new ArrayList<>();
		// Presized with the face count only; faces usually have several outline curves, so the
		// list may still grow.
		List<Pair<ICurve, Integer>> lines = new ArrayList<>(g.getNumPrims(IPrimitive.FACE));

		List<IPrimitive> faces = explodeToTypes(g, IPrimitive.FACE);
		for (int i = 0; i < faces.size(); i++)
		{
			IFace face = ((IFace) faces.get(i));
			if (face == null) continue;
			outline.clear();
			face.getBoundary(outline);
			for (ICurve l : outline)
				lines.add(new Pair<>(l, i));
		}
		return lines;
	}

	public static void getBoundary(List<ICurve> into, IPolygon poly)
	{
		PolyUtil.getBoundary(into, poly);
	}

	public static Point3d[] getAllVerts(IPolygon poly)
	{
		return PolyUtil.getAllVerts(poly);
	}

	public static Point3d[][] getLoops(IPolygon poly)
	{
		return PolyUtil.getLoops(poly);
	}

	public static int[] getLoopOffsets(IPolygon poly)
	{
		return PolyUtil.getLoopOffsets(poly);
	}

	public static void flatten(IGeom g, List<IGeom> into)
	{
		// Only GeomGroup is unpacked; other composites are added whole.
		if (g instanceof GeomGroup)
		{
			GeomGroup cg = (GeomGroup) g;
			for (IGeom child : cg.children)
				flatten(child, into);
		}
		else
			into.add(g);
	}

	public static List<IGeom> flatten(IGeom g)
	{
		List<IGeom> into = new ArrayList<>();
		flatten(g, into);
		return into;
	}

	/**
	 * Gets the axis/angle rotation of a {@link Matrix4d}. When the built-in
	 * conversion reports no rotation, the diagonal is checked for axis-aligned
	 * reflections; {@code null} is returned if the matrix is not axis-aligned
	 * or has a zero scale.
	 */
	public static AxisAngle4d getRotation(Matrix4d t)
	{
		AxisAngle4d aa = new AxisAngle4d();
		aa.set(t);
		// This exact axis (0,1,0) with angle 0 is taken to mean the conversion found no rotation,
		// which is what makes reflections and zero scales need the diagonal check below.
		if ((aa.x == 0) && (aa.y == +1) && (aa.z == 0) && (aa.angle == 0))
		{
			double scaleX = Math.signum(t.m00);
			double scaleY = Math.signum(t.m11);
			double scaleZ = Math.signum(t.m22);
			// The off-diagonal terms must be near zero, so only a diagonal (axis-aligned) matrix
			// with no zero scale goes on.
			if ((scaleX != 0) && (scaleY != 0) && (scaleZ != 0)
					&& theUtil.eq0(t.m01, 1e-12) && theUtil.eq0(t.m10, 1e-12)
					&& theUtil.eq0(t.m20, 1e-12) && theUtil.eq0(t.m02, 1e-12)
					&& theUtil.eq0(t.m21, 1e-12) && theUtil.eq0(t.m12, 1e-12))
			{
				// the xform is axis-aligned: check reflections by comparing
				// the signs of the diagonal
				if ((scaleX != scaleY) && (scaleY == scaleZ))
					aa.set(1, 0, 0, Math.PI); // anti-x
				else if ((scaleX != scaleY) && (scaleX == scaleZ))
					aa.set(0, 1, 0, Math.PI); // anti-y
				else if ((scaleX == scaleY) && (scaleY != scaleZ))
					aa.set(0, 0, 1, Math.PI); // anti-z
				else
					aa.set(0, 0, 1, 0); // eg. 180 rotate/180 rotate again
			}
			else
			{
				return null; // we think it's an invalid scale
			}
		}
		return aa;
	}

	/**
	 * Simple transform of an array of vertices.
	 * 
	 * @param p
	 * @param t
	 * @return new instances
	 */
	public static Point3d[] xformVerts(Point3d[] p, Matrix4d t)
	{
		Point3d[] out = new Point3d[p.length];
		for (int i = 0; i < p.length; i++)
			out[i] = Util3D.xform(t, p[i]);
		return out;
	}

	/**
	 * Get the closest major axis to the given vector.
	 * 
	 * @param v
	 * @return origin-relative axis vector, will be one of: ZNEG, ZPOS, YNEG,
	 *         YPOS, XNEG, XPOS
	 */
	public static Vector3d getClosestAxis(Vector3d v)
	{
		Vector3d best = GeomConstants.VEC3D_XNEG;
		// Any real vector beats MAX_VALUE on the first test, so the XNEG default is returned only
		// if all errors are NaN.
		double bestErr = Double.MAX_VALUE;
		// dot products of the vector with each direction indicates which is most
		// closely aligned
		double x = v.dot(GeomConstants.VEC3D_XPOS);
		double y = v.dot(GeomConstants.VEC3D_YPOS);
		double z = v.dot(GeomConstants.VEC3D_ZPOS);
		// lowest of these values corresponds with the closest axis
		double xx = Math.abs(Math.abs(x) - 1);
		double yx = Math.abs(Math.abs(y) - 1);
		double zx = Math.abs(Math.abs(z) - 1);
		if (xx < bestErr)
		{
			bestErr = xx;
			// Strict less-than means ties keep the earlier axis, X before Y before Z.
			best = x < 0 ? GeomConstants.VEC3D_XNEG : GeomConstants.VEC3D_XPOS;
		}
		if (yx < bestErr)
		{
			bestErr = yx;
			best = y < 0 ? GeomConstants.VEC3D_YNEG : GeomConstants.VEC3D_YPOS;
		}
		if (zx < bestErr)
		{
			bestErr = zx;
			best = z < 0 ? GeomConstants.VEC3D_ZNEG : GeomConstants.VEC3D_ZPOS;
		}
		return best;
	}

	/**
	 * Converts {@link ICurve}s to line segment (2 points) representation.
	 * 
	 * @param r tesselation ratio
	 * @param curves input ICurves to convert
	 * @return resulting line segments
	 */
	public static List<LineSeg> getLineSegs(double r, ICurve... curves)
	{
		return getLineSegs(r, Arrays.asList(curves));
	}
	
	/**
	 * Converts {@link ICurve}s to line segment (2 points) representation.
	 * 
	 * @param r tesselation ratio
	 * @param curves input ICurves to convert
	 * @return resulting line segments
	 */
	public static List<LineSeg> getLineSegs(double r, Collection<? extends ICurve> curves)
	{
		List<LineSeg> lines = new ArrayList<LineSeg>();
		for (ICurve l : curves)
		{
			Mesh mesh = l.getSegments(r);
			int i = 0;
			// Indices are read in pairs, so each mesh must hold an even count of indices.
			while (i < mesh.indices.length)
			{
				Point3d p1 = mesh.vertices[mesh.indices[i++]];
				Point3d p2 = mesh.vertices[mesh.indices[i++]];
				lines.add(new LineSeg(p1, p2));
			}
		}
		return lines;
	}
	
	/**
	 * Converts all {@link ICurve}s in the given geometry to line segment (2
	 * point) representation.
	 * 
	 * @param r tesselation ratio
	 * @param g input geometry to convert
	 * @return resulting line segments
	 */
	public static List<LineSeg> convertToLineSegs(double r, IGeom g)
	{
		return convertToLineSegs(r, Arrays.asList(g));
	}
	
	/**
	 * Converts all {@link ICurve}s in the given geometries to line segment (2
	 * point) representation.
	 * 
	 * @param r tesselation ratio
	 * @param g input geometry to convert
	 * @return resulting line segments
	 */
	public static List<LineSeg> convertToLineSegs(double r, Collection<? extends IGeom> g)
	{
		List<IPrimitive> list = explodeToTypes(g, IPrimitive.CURVE);
		// The filter keeps only ICurve objects, since the curve mask alone is typed as IPrimitive.
		return getLineSegs(r, new FilteredCollection<ICurve>(list, ICurve.class));
	}
	
	/**
	 * Converts all {@link IFace}s in the given geometry to triangle (3 points)
	 * representation.
	 * 
	 * @param r tesselation ratio
	 * @param g input geometry to convert
	 * @return resulting triangles
	 */
	public static List<Triangle> convertToTriangles(double r, IGeom g)
	{
		return convertToTriangles(r, Arrays.asList(g));
	}
	
	/**
	 * Converts all {@link IFace}s in the given geometries to triangle (3 points)
	 * representation.
	 * 
	 * @param r tesselation ratio
	 * @param g input geometry to convert
	 * @return resulting triangles
	 */
	public static List<Triangle> convertToTriangles(double r, Collection<? extends IGeom> g)
	{
		List<IPrimitive> list = explodeToTypes(g, IPrimitive.FACE);
		return getTriangles(r, new FilteredCollection<IFace>(list, IFace.class));
	}
	
	/**
	 * Converts {@link IFace}s to triangle (3 points) representation.
	 * 
	 * @param r tesselation ratio
	 * @param faces input faces to convert
	 * @return resulting triangles
	 */
	public static List<Triangle> getTriangles(double r, IFace... faces)
	{
		return getTriangles(r, Arrays.asList(faces));
	}
	
	/**
	 * Converts {@link IFace}s to triangle (3 points) representation.
	 * 
	 * @param r tesselation ratio
	 * @param faces input faces to convert
	 * @return resulting triangles
	 */
	public static List<Triangle> getTriangles(double r, Collection<? extends IFace> faces)
	{
		List<Triangle> tris = new ArrayList<Triangle>();
		for (IFace f : faces)
		{
			Mesh mesh = f.triangulate(r);
			int i = 0;
			// Indices are read in triples; the count must be a multiple of three.
			while (i < mesh.indices.length)
			{
				Point3d p1 = mesh.vertices[mesh.indices[i++]];
				Point3d p2 = mesh.vertices[mesh.indices[i++]];
				Point3d p3 = mesh.vertices[mesh.indices[i++]];
				tris.add(new Triangle(p1, p2, p3));
			}
		}
		return tris;
	}
	
	/**
	 * Returns a geometry group with the given children. If zero children given,
	 * the returned object will be an instance of {@link EmptyGeom}, and if one
	 * child, that child will be returned.
	 * 
	 * @param g children
	 * @return a group or {@link EmptyGeom#INSTANCE}
	 */
	public static IGeom group(IGeom... g)
	{
		// A single argument is returned as is, not wrapped in a group.
		return (g.length == 0) ? EmptyGeom.INSTANCE : (g.length == 1) ? g[0] : new GeomGroup(Arrays.asList(g));
	}
	
	/**
	 * Returns a geometry group with the given children. If zero children given,
	 * the returned object will be an instance of {@link EmptyGeom}, and if one
	 * child, that child will be returned.
	 * 
	 * @param g children
	 * @return a group or {@link EmptyGeom#INSTANCE}
	 */
	public static IGeom group(Collection<? extends IGeom> g)
	{
		return g.isEmpty() ? EmptyGeom.INSTANCE : (g.size() == 1) ? g.iterator().next() : new GeomGroup(g);
	}
	
	/**
	 * Filters the given input geometry obj, returning only the primitives
	 * specified in the typemask.
	 * 
	 * @param g input obj to filter
	 * @param typemask allowed primitive types
	 * @return new geometry object with specified primitives retained
	 */
	public static IGeom filter(IGeom g, int typemask)
	{
		// Primitives not in the mask are dropped; zero matches give EmptyGeom and one match gives
		// that primitive alone.
		return group(explodeToTypes(g, typemask));
	}
}
