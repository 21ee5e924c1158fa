package melvotra.geometry;

import java.io.Serializable;
import java.util.Arrays;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The plane x*px + y*py + z*pz + w = 0. Planes built from a normal or from points keep (x, y, z)
 * unit length, so dot() gives the signed distance, positive on the side the normal points to.
 */
public class Plane3d implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * (x, y, z) is the normal and w the offset. All four zero marks an invalid plane.
	 */
	public double x, y, z, w;

	public Plane3d() {
	}

	public Plane3d(double x, double y, double z, double w) {
		set(x, y, z, w);
	}

	public Plane3d(Plane3d p) {
		set(p.x, p.y, p.z, p.w);
	}

	/**
	 * The plane through pt with the given normal, used as given (not normalised).
	 */
	public Plane3d(Vector3d normal, Point3d pt) {
		set(normal.x, normal.y, normal.z, -(normal.x * pt.x + normal.y * pt.y + normal.z * pt.z));
	}

	/**
	 * The plane of a simple polygon; its normal follows the polygon's winding (right-hand rule).
	 * Degenerate points give an invalid plane.
	 */
	public Plane3d(Point3d... points) {
		set(1e-06, points);
	}

	public void set(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/**
	 * Sets this to the plane of a simple polygon, or to the invalid all-zero plane when the points
	 * do not span a plane (normal shorter than epsilon).
	 */
	public void set(double epsilon, Point3d... points) {
		Vector3d n = Util3D.simplePolygonNormal(Arrays.asList(points), epsilon);
		if (n == null) {
			set(0, 0, 0, 0);
			return;
		}
		// the centroid keeps the offset stable when the points are not exactly coplanar
		double cx = 0, cy = 0, cz = 0;
		for (Point3d p : points) {
			cx += p.x;
			cy += p.y;
			cz += p.z;
		}
		int len = points.length;
		set(n.x, n.y, n.z, -(n.x * cx + n.y * cy + n.z * cz) / len);
	}

	/**
	 * False for a plane whose normal is zero or not finite.
	 */
	public boolean isValid() {
		double l = x * x + y * y + z * z;
		// An infinite w passes; only a NaN w fails.
		return l > 0 && !Double.isInfinite(l) && !Double.isNaN(l) && !Double.isNaN(w);
	}

	public double dot(double px, double py, double pz) {
		return x * px + y * py + z * pz + w;
	}

	public double dot(Point3d p) {
		return dot(p.x, p.y, p.z);
	}

	/**
	 * The normal part only, without the offset.
	 */
	public double dot(Vector3d v) {
		return x * v.x + y * v.y + z * v.z;
	}

	/**
	 * Signed distance of p, scaled by the normal's length (a true distance for a unit normal).
	 */
	public double distance(Point3d p) {
		// Identical to dot(p).
		return dot(p);
	}

	public Vector3d getNormal() {
		return new Vector3d(x, y, z);
	}

	public Vector3d getNormal(Vector3d into) {
		// Writes into the caller's vector and returns it, so no new vector is made.
		into.set(x, y, z);
		return into;
	}

	public Plane3d negate() {
		return new Plane3d(-x, -y, -z, -w);
	}

	public void negateEq() {
		set(-x, -y, -z, -w);
	}

	public boolean epsilonEquals(Plane3d p, double epsilon) {
		// Componentwise, so the same plane negated or scaled is not equal.
		return Math.abs(x - p.x) <= epsilon && Math.abs(y - p.y) <= epsilon
				&& Math.abs(z - p.z) <= epsilon && Math.abs(w - p.w) <= epsilon;
	}

	/**
	 * The plane that holds the points of this plane moved by m (a point transform). The normal is
	 * kept unit length when this plane's is.
	 */
	public Plane3d transformBy(Matrix4d m) {
		Vector3d n = getNormal();
		double len2 = n.lengthSquared();
		// The plane point nearest the origin, -w n / |n|^2. For (0, 0, 1, -2) this is (0,0,2). A
		// zero normal gives NaN.
		Point3d p0 = new Point3d(-w * x / len2, -w * y / len2, -w * z / len2);
		m.transform(p0);
		// normals move by the inverse transpose of the linear part
		Matrix4d it = new Matrix4d(m);
		// Translation is cleared so only the linear part is inverted. A singular m makes invert
		// throw.
		it.setTranslation(new Vector3d());
		it.invert();
		it.transpose();
		it.transform(n);
		double len = n.length();
		// Restores the original normal length, so a unit normal stays unit. A zero normal is left
		// as it is.
		if (len > 0)
			n.scale(Math.sqrt(len2) / len);
		return new Plane3d(n, p0);
	}

	@Override
	public Plane3d clone() {
		return new Plane3d(this);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Plane3d))
			return false;
		Plane3d p = (Plane3d) o;
		// Exact comparison; use epsilonEquals for rounded values.
		return x == p.x && y == p.y && z == p.z && w == p.w;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new double[] { x, y, z, w });
	}

	@Override
	public String toString() {
		return "Plane3d(" + x + ", " + y + ", " + z + ", " + w + ")";
	}
}
