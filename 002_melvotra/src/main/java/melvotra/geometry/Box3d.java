package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * A convex hexahedron given by its eight corners, such as a view frustum: the four corners of
 * one face in order around it, then the four of the opposite face in the same order. Its planes
 * face outward, so a point is inside when it lies behind all six.
 */
public class Box3d extends ConvexHull {

	/** The six quads: the two given faces, then the four sides. */
	private static final int[] s_quads = {
		0, 1, 2, 3,
		4, 7, 6, 5,
		0, 4, 5, 1,
		1, 5, 6, 2,
		2, 6, 7, 3,
		3, 7, 4, 0 };

	public Box3d(Point3d p0, Point3d p1, Point3d p2, Point3d p3,
			Point3d p4, Point3d p5, Point3d p6, Point3d p7) {
		super(s_quads, p0, p1, p2, p3, p4, p5, p6, p7);
		// The winding of the given corners depends on the handedness of where they came from, so
		// each plane is turned to put the centre behind it.
		Point3d c = new Point3d();
		for (Point3d p : getVerts())
			c.add(p);
		// The mean of the eight corners lies inside a convex box, so it tells each plane's inner
		// side.
		c.scale(1.0 / 8);
		for (Plane3d pl : getPlanes()) {
			// A plane passing exactly through the centre (dot 0) is left as it is.
			if (pl.dot(c) > 0)
				pl.negateEq();
		}
	}

	/**
	 * A new box with the corners of this one moved by m; this box is left unchanged.
	 */
	@Override
	public Box3d transform(Matrix4d m) {
		Point3d[] v = getVerts();
		Point3d[] t = new Point3d[v.length];
		for (int i = 0; i < v.length; i++)
			t[i] = Util3D.xform(m, v[i]);
		// The constructor reorients the planes, so a mirroring m, which reverses the winding,
		// still gives outward planes.
		return new Box3d(t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7]);
	}
}
