package melvotra.geometry;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector4d;

import melvotra.geometry.search.ITest;
import melvotra.util.theUtil;

/**
 * definition of a simple convex-hull
 *
 * NOTE::: a point is treated as inside when it lies on the negative side of
 * every bounding plane.
 *
 * <p>this is NOT verified or tested at time of creation!</p>
 */
public class ConvexHull implements ITest<AABox> {
	/**
	 * The plane's offset is so large that every finite point gives a dot of at least 0, so no
	 * point ever counts as inside.
	 */
	public static final ConvexHull ACCEPT_NONE = new ConvexHull(new Plane3d(0,0,-1, Double.MAX_VALUE));
	
	/** points on hull */
	private final Point3d[] d_verts;
	/** faces on hull */
	private final Quad3d[] d_faces;
	/** planes that bound the region */
	private final Plane3d[] d_planes;

	/**
	 * construct a convex hull from verts and indices
	 *
	 * @param verts supplied verts
	 * @param indices supplied indices (should be a single-dimensional array where
	 * each four elements are a quad.
	 */
	public ConvexHull(int[] indices, Point3d... verts) {
		// Only the array is cloned; the points are shared with the caller, and transform later
		// moves them in place.
		d_verts = verts.clone();
		d_faces = createFaces(d_verts, indices);
		// Planes are indexed to match faces, which transform relies on when it rebuilds
		// d_planes[i] from d_faces[i].
		d_planes = extractPlanesFromFaces(d_faces);
	}

	/**
	 * Constructor.
	 *
	 * @param planes explicit planes to describe a polyhedron. NOTE: it is
	 *               assumed these planes completely bound a region in 3 space.
	 */
	public ConvexHull(Plane3d... planes) {
		d_planes = planes.clone();
		d_verts = null;
		d_faces = null;
	}

	/**
	 * Constructor.
	 *
	 * @param planes explicit planes to describe a polyhedron. NOTE: it is
	 *               assumed these planes completely bound a region in 3 space.
	 */
	public ConvexHull(Collection<? extends Plane3d> planes) {
		// The planes are copied into a new array, but the Plane3d objects are shared, and
		// transform changes them in place.
		d_planes = planes.toArray(new Plane3d[planes.size()]);
		d_verts = null;
		d_faces = null;
	}

	/**
	 * create faces from supplied verts and indices.
	 *
	 * @param verts vertices
	 * @param indices supplied indices (should be a single-dimensional array where
	 * each four elements are a quad.
	 * @return list of faces.
	 */
	private static Quad3d[] createFaces(Point3d[] verts,
					   int[] indices) {
		// Only checked with assertions on; without them a trailing group of 1 to 3 indices is
		// dropped by the shift below.
		assert indices.length % 4 == 0;

		// Example: 24 indices >> 2 gives 6 quads.
		Quad3d[] ret = new Quad3d[indices.length >> 2];
		for (int i = 0, j = 0; i < indices.length; i += 4) {
			ret[j++] = new Quad3d(verts[indices[i]], verts[indices[i + 1]],
					      verts[indices[i + 2]], verts[indices[i + 3]]);
		}
		return ret;
	}

	/**
	 * extract list of planes from list of faces.
	 *
	 * @param faces geometry
	 * @return array of planes.
	 */
	private static Plane3d[] extractPlanesFromFaces(Quad3d[] faces) {
		Plane3d[] ret = new Plane3d[faces.length];
		for (int i = 0; i < faces.length; i++) {
			ret[i] = faces[i].getPlane();
		}
		return ret;
	}

	/**
	 * may be null
	 * @return explicit vertices defining convex hull. See also: getFaces.
	 */
	public Point3d[] getVerts() {
		return d_verts;
	}

	/**
	 * may be null
	 * @return quadrilateral faces defining the polyhedron.
	 */
	public Quad3d[] getFaces() {
		return d_faces;
	}

	/**
	 * @return planes that form the boundary of the region
	 */
	public Plane3d[] getPlanes() {
		return d_planes;
	}

	/**
	 * answer the question as to whether a vector of points are inside the
	 * convex hull or not (behind all relevant hull planes).
	 *
	 * @param points a test vector.
	 * @return 1 if inside, 0 if mixed, -1 if outside.
	 *
	 */
	public int contains(Point3d... points) {
		// Converts the enum to 1, 0 or -1 for callers that want an int.
		return Containment.convert(test(points));
	}

	public melvotra.geometry.search.Containment test(Point3d... points) {
		// An empty points array gives OUTSIDE, because insideCount == 0 is tested before
		// insideCount == points.length.
		int insideCount = 0;

		for (Point3d point : points) {
			if (this.contains(point)) {
				insideCount++;
			}
		}

		if (insideCount == 0) {
			return melvotra.geometry.search.Containment.OUTSIDE;
		} else if (insideCount == points.length) {
			return melvotra.geometry.search.Containment.INSIDE;
		} else {
			return melvotra.geometry.search.Containment.INTERSECTS;
		}
	}

	/**
	 * Conveniance
	 *
	 * @param points a test vector.
	 * @return true if one or more points is inside hull
	 */
	public boolean containsAtLeastPart(Point3d... points) {
		return test(points) != melvotra.geometry.search.Containment.OUTSIDE;
	}

	/**
	 * test whether a point is definitely behind all relevant hull planes
	 *
	 * @param point a test point.
	 * @return true containment is enforced, false = can't say for sure
	 *
	 */
	public boolean contains(Point3d point) {
		for (int i = 0; i < d_planes.length; i++) {
			// A dot of exactly 0 counts as outside, so points on a face are not contained.
			if (d_planes[i].dot(point) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * test whether a point is definitely behind all relevant hull planes, within
	 * tolerance
	 *
	 * @param point a test point.
	 * @param thresh tolerance
	 * @return true containment is enforced, false = can't say for sure
	 *
	 */
	public boolean contains(Point3d point, double thresh) {
		for (int i = 0; i < d_planes.length; i++) {
			// Unlike the overload above, values within thresh of 0 are not rejected by this test.
			if (theUtil.gt0(d_planes[i].dot(point), thresh)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * answer the question as to whether a box is inside the
	 * convexhull or not.
	 *
	 * @param box
	 * @return 1 if all inside, 0 if mixed, -1 if all outside.
	 *
	 */
	public int contains(AABox box) {
		return Containment.convert(test(box));
	}

	@Override
	public melvotra.geometry.search.Containment test(AABox box) {
		// A degenerate box is tested as a single point, so a result of INTERSECTS can't arise for
		// it.
		if (box.getMin().equals(box.getMax())) {
			return this.contains(box.getMin()) ? melvotra.geometry.search.Containment.INSIDE
							   : melvotra.geometry.search.Containment.OUTSIDE;
		}

		int behindPlanes = 0;
		Point3d min = box.getMin(), max = box.getMax();

		for (int p = 0; p < d_planes.length; p++) {
			// numOut counts corners not yet found on the positive side; numIn stays 1 only if all
			// eight corners are behind this plane.
			int numOut = 8;
			int numIn = 1; // numbers of verts that are all in
			Plane3d pl = d_planes[p];

			if (pl.dot(min.x, min.y, min.z) >= 0) {
				numIn = 0;
				numOut--;
			}

			if (pl.dot(min.x, min.y, max.z) >= 0) {
				numIn = 0;
				numOut--;
			}

			if (pl.dot(min.x, max.y, min.z) >= 0) {
				numIn = 0;
				numOut--;
			}

			if (pl.dot(min.x, max.y, max.z) >= 0) {
				numIn = 0;
				numOut--;
			}

			if (pl.dot(max.x, min.y, min.z) >= 0) {
				numIn = 0;
				numOut--;
			}

			if (pl.dot(max.x, min.y, max.z) >= 0) {
				numIn = 0;
				numOut--;
			}

			if (pl.dot(max.x, max.y, min.z) >= 0) {
				numIn = 0;
				numOut--;
			}

			if (pl.dot(max.x, max.y, max.z) >= 0) {
				numIn = 0;
				numOut--;
			}

			// All eight corners are on the positive side of one plane, so the whole box is
			// outside.
			if (numOut == 0) {
				return melvotra.geometry.search.Containment.OUTSIDE;
			}

			behindPlanes += numIn;
		}

		// if we have behind all the planes we're definitely in
		//otherwise mixed
		return behindPlanes == d_planes.length ? melvotra.geometry.search.Containment.INSIDE :
			       melvotra.geometry.search.Containment.INTERSECTS;
	}

	/**
	 * Conveniance
	 *
	 * @param box
	 * @return true if at least part of the box is inside the hull
	 */
	public boolean containsAtLeastPart(AABox box) {
		return this.test(box).positive;
	}

	/**
	 *
	 * @param sphere Bounding Sphere
	 * @return int
	 */
	public int contains(BoundingSphere sphere) {
		return Containment.convert(test(sphere));
	}

	public melvotra.geometry.search.Containment test(BoundingSphere sphere) {
		int numOut = 0;

		for (int i = 0; i < d_planes.length; i++) {
			Plane3d pl = d_planes[i];
			double dot = pl.dot(sphere.center);

			// A dot of at least the radius means the sphere is wholly beyond this plane; a dot
			// within the radius of 0 means it straddles the plane.
			if (dot >= sphere.radius) {
				return melvotra.geometry.search.Containment.OUTSIDE;
			} else if (dot > -sphere.radius) {
				numOut++;
			}
		}

		return numOut == 0 ? melvotra.geometry.search.Containment.INSIDE :
			       melvotra.geometry.search.Containment.INTERSECTS;
	}

	/**
	 * Conveniance
	 *
	 * @param sphere
	 * @return true if at least part of the sphere is inside the hull
	 */
	public boolean containsAtLeastPart(BoundingSphere sphere) {
		return this.test(sphere).positive;
	}

	/**
	 * Transform ConvexHull by supplied Matrix
	 *
	 * @param m4 Matrix4d
	 * @return ConvexHull
	 */
	public ConvexHull transform(Matrix4d m4) {
		// Vertex-built hulls transform their points and rebuild the planes from the faces.
		// Plane-only hulls transform the plane coefficients directly.
		if (d_verts != null && d_faces != null) {
			for (Point3d pt : d_verts) {
				// The points are changed in place, and the points passed to the constructor are
				// these same objects.
				m4.transform(pt);
			}

			for (int i=0;i<d_faces.length;i++) {
				// Face caches must be reset before getPlane, or the plane would come from the old
				// points.
				d_faces[i].invalidatePoints();
				d_planes[i] = d_faces[i].getPlane();
			}
		} else {
			for (int i = 0; i < d_planes.length; i++) {
				Plane3d pl = d_planes[i];
				Vector4d v4 = new Vector4d(pl.x, pl.y, pl.z, pl.w);
				// The coefficients are multiplied by m4 as given. To move a plane along with the
				// points, the caller must pass the matrix suited to planes, not the point matrix.
				m4.transform(v4);
				pl.set(v4.x, v4.y, v4.z, v4.w);
			}
		}

		// Returns this, which has been changed, not a copy.
		return this;
	}
}
