/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfTRACE, written from its callers in this project
 * (eltabex.dxf): a 2D trace (corners in the entity's plane) of four corners in file order (groups 10-13); a missing fourth corner repeats the third.
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class DxfTRACE extends DxfEntity {
	DxfTRACE() {
		super("TRACE", "AcDbTrace");
	}

	public Point3D[] getCorners() {
		Point3D p2 = point(12);
		return new Point3D[] { point(10), point(11), p2, str(13, null) == null ? new Point3D(p2) : point(13) };
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		for (Point3D p : getCorners())
			b.add(p);
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
