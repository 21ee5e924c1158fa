/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfBLOCK, used by eltabex.dxf:
 * a block definition from the BLOCKS section: name (group 2), base point (10) and its entities.
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class DxfBLOCK extends DxfEntity {
	private final DxfEntitySet d_entities = new DxfEntitySet();

	DxfBLOCK() {
		super("BLOCK", "AcDbBlockBegin");
	}

	void add(DxfEntity e) {
		d_entities.add(e);
	}

	public String getBlockName() {
		return str(2, "");
	}

	public Point3D getBasePoint() {
		return point(10);
	}

	public DxfEntitySet getEntities() {
		return d_entities;
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		b.add(d_entities.getBoundingBox(df));
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
