package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Shared constant points, vectors and matrices. They are mutable vecmath objects: read them,
 * copy them, never change them.
 */
public class GeomConstants {

	/**
	 * Passing any of these as the target of set, add or a transform changes it for every user.
	 */
	public static final Point3d PNT3D_ORIGIN = new Point3d(0, 0, 0);

	public static final Vector3d VEC3D_ZERO = new Vector3d(0, 0, 0);

	// Unit vectors.
	public static final Vector3d VEC3D_XPOS = new Vector3d(1, 0, 0);
	public static final Vector3d VEC3D_XNEG = new Vector3d(-1, 0, 0);
	public static final Vector3d VEC3D_YPOS = new Vector3d(0, 1, 0);
	public static final Vector3d VEC3D_YNEG = new Vector3d(0, -1, 0);
	public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);
	public static final Vector3d VEC3D_ZNEG = new Vector3d(0, 0, -1);

	/**
	 * Row-major order, as the Matrix4d constructor takes it.
	 */
	public static final Matrix4d IDENTITY4d = new Matrix4d(
			1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1);
}
