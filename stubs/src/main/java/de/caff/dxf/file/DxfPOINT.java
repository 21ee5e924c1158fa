/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfPOINT, used by eltabex.dxf:
 * a point (group 10).
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class DxfPOINT extends DxfEntity {
	DxfPOINT() {
		super("POINT", "AcDbPoint");
	}

	public Point3D getPosition() {
		return point(10);
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		b.add(getPosition());
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
