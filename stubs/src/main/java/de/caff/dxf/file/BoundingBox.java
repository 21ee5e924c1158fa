/*
 * Stand-in for the DXF library's bounding box, used by eltabex.dxf through
 * getBoundingBox(DxfFile).getSphereRadius(): the axis-aligned box around points.
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class BoundingBox {
	private Point3D d_min;
	private Point3D d_max;

	public void add(Point3D p) {
		if (d_min == null) {
			d_min = new Point3D(p);
			d_max = new Point3D(p);
		} else {
			d_min = new Point3D(Math.min(d_min.x, p.x), Math.min(d_min.y, p.y), Math.min(d_min.z, p.z));
			d_max = new Point3D(Math.max(d_max.x, p.x), Math.max(d_max.y, p.y), Math.max(d_max.z, p.z));
		}
	}

	public void add(BoundingBox b) {
		if (b.d_min != null) {
			add(b.d_min);
			add(b.d_max);
		}
	}

	/** @return the radius of the sphere around the box: half its diagonal (0 when empty) */
	public double getSphereRadius() {
		if (d_min == null)
			return 0;
		double dx = d_max.x - d_min.x, dy = d_max.y - d_min.y, dz = d_max.z - d_min.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz) / 2;
	}

	public String toString() {
		return d_min == null ? "BoundingBox[empty]" : "BoundingBox[" + d_min + " - " + d_max + "]";
	}
}
