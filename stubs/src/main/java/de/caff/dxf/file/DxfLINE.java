/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfLINE, used by eltabex.dxf:
 * a line from its start point (group 10) to its end point (group 11).
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class DxfLINE extends DxfEntity {
	DxfLINE() {
		super("LINE", "AcDbLine");
	}

	public Point3D getStartPoint() {
		return point(10);
	}

	public Point3D getEndPoint() {
		return point(11);
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		b.add(getStartPoint());
		b.add(getEndPoint());
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
