/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfCIRCLE, used by eltabex.dxf:
 * a circle of a center (group 10, in the entity's plane) and radius (40).
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class DxfCIRCLE extends DxfEntity {
	DxfCIRCLE() {
		this("CIRCLE", "AcDbCircle");
	}

	DxfCIRCLE(String type, String className) {
		super(type, className);
	}

	public Point3D getCenter() {
		return point(10);
	}

	public double getRadius() {
		return dbl(40, 0);
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		Point3D c = getCenter();
		double r = getRadius();
		b.add(new Point3D(c.x - r, c.y - r, c.z));
		b.add(new Point3D(c.x + r, c.y + r, c.z));
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
