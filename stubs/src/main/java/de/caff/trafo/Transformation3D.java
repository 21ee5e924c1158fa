/*
 * Stand-in for the DXF library's de.caff.trafo.Transformation3D, used by eltabex.dxf:
 * an affine 3D transformation held as a 4x4 matrix, row by row.
 */
package de.caff.trafo;

public class Transformation3D {
	private final double[] d_m;

	/** The unity transformation. */
	public Transformation3D() {
		this(new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 });
	}

	/** @param m the 16 matrix components, row by row */
	public Transformation3D(double[] m) {
		d_m = m.clone();
	}

	/** @return a copy of the 16 matrix components, row by row */
	public double[] getComponents() {
		return d_m.clone();
	}

	/** Transforms a point in place (rotation, scale and translation). */
	public void transform(Point3D p) {
		double x = d_m[0] * p.x + d_m[1] * p.y + d_m[2] * p.z + d_m[3];
		double y = d_m[4] * p.x + d_m[5] * p.y + d_m[6] * p.z + d_m[7];
		double z = d_m[8] * p.x + d_m[9] * p.y + d_m[10] * p.z + d_m[11];
		p.x = x;
		p.y = y;
		p.z = z;
	}

	/** Transforms a direction in place (no translation). */
	public void transform(Vector3D v) {
		double x = d_m[0] * v.x + d_m[1] * v.y + d_m[2] * v.z;
		double y = d_m[4] * v.x + d_m[5] * v.y + d_m[6] * v.z;
		double z = d_m[8] * v.x + d_m[9] * v.y + d_m[10] * v.z;
		v.x = x;
		v.y = y;
		v.z = z;
	}

	/** @return the inverse transformation (Gauss-Jordan elimination with partial pivoting) */
	public Transformation3D getInverse() {
		double[] a = d_m.clone();
		double[] inv = new Transformation3D().d_m;
		for (int c = 0; c < 4; c++) {
			int p = c;
			for (int r = c + 1; r < 4; r++)
				if (Math.abs(a[r * 4 + c]) > Math.abs(a[p * 4 + c]))
					p = r;
			if (a[p * 4 + c] == 0)
				throw new ArithmeticException("singular transformation");
			for (int k = 0; k < 4; k++) {
				double t = a[c * 4 + k]; a[c * 4 + k] = a[p * 4 + k]; a[p * 4 + k] = t;
				t = inv[c * 4 + k]; inv[c * 4 + k] = inv[p * 4 + k]; inv[p * 4 + k] = t;
			}
			double d = a[c * 4 + c];
			for (int k = 0; k < 4; k++) {
				a[c * 4 + k] /= d;
				inv[c * 4 + k] /= d;
			}
			for (int r = 0; r < 4; r++) {
				if (r == c)
					continue;
				double f = a[r * 4 + c];
				for (int k = 0; k < 4; k++) {
					a[r * 4 + k] -= f * a[c * 4 + k];
					inv[r * 4 + k] -= f * inv[c * 4 + k];
				}
			}
		}
		return new Transformation3D(inv);
	}
}
