package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * A planar quadrilateral over four shared points; its plane is worked out on first use and kept
 * until invalidatePoints.
 */
public class Quad3d implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The points are stored as given, so moving them in place changes this quad but leaves a
	 * cached plane stale.
	 */
	private final Point3d p1, p2, p3, p4;
	private Plane3d d_plane;

	public Quad3d(Point3d p1, Point3d p2, Point3d p3, Point3d p4) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
	}

	/**
	 * The plane of the quad, its normal following the corner order (right-hand rule).
	 */
	public Plane3d getPlane() {
		// The plane is built once from the corners at that moment and reused until
		// invalidatePoints clears it.
		if (d_plane == null)
			d_plane = new Plane3d(p1, p2, p3, p4);
		return d_plane;
	}

	/**
	 * To be called after the points have been moved, so the plane is worked out again.
	 */
	public void invalidatePoints() {
		d_plane = null;
	}
}
