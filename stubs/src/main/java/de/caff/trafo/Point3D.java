/*
 * Stand-in for the DXF library's de.caff.trafo.Point3D, used by eltabex.dxf:
 * a 3D point with public coordinates.
 */
package de.caff.trafo;

public class Point3D {
	public double x;
	public double y;
	public double z;

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point3D(Point3D p) {
		this(p.x, p.y, p.z);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Point3D))
			return false;
		Point3D p = (Point3D)o;
		return x == p.x && y == p.y && z == p.z;
	}

	public int hashCode() {
		return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
