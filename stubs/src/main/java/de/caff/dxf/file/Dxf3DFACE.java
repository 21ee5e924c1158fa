/*
 * Stand-in for the DXF library's de.caff.dxf.file.Dxf3DFACE, written from its callers in this project
 * (eltabex.dxf): a 3D face (corners in world coordinates) of four corners in file order (groups 10-13); a missing fourth corner repeats the third.
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class Dxf3DFACE extends DxfEntity {
	Dxf3DFACE() {
		super("3DFACE", "AcDbFace");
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
