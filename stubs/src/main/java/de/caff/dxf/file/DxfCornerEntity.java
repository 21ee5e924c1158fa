/*
 * Part of the stand-in for the DXF library:
 * the four corners in file order (groups 10-13) that Dxf3DFACE, DxfSOLID and DxfTRACE share; a missing
 * fourth corner repeats the third.
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

abstract class DxfCornerEntity extends DxfEntity {
	DxfCornerEntity(String name, String subclass) {
		super(name, subclass);
	}

	public Point3D[] getCorners() {
		Point3D p2 = point(12);
		return new Point3D[] { point(10), point(11), p2, str(13, null) == null ? new Point3D(p2) : point(13) };
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		for (Point3D p : getCorners())
			b.add(p);
	}
}
