/*
 * Stand-in for the DXF library's de.caff.trafo.Vector3D, used by eltabex.dxf:
 * a 3D direction with public coordinates.
 */
package de.caff.trafo;

public class Vector3D {
	public double x;
	public double y;
	public double z;

	public Vector3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3D(Vector3D v) {
		this(v.x, v.y, v.z);
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public void normalize() {
		double l = length();
		if (l != 0) {
			x /= l;
			y /= l;
			z /= l;
		}
	}

	public String toString() {
		return "[" + x + ", " + y + ", " + z + "]";
	}
}
