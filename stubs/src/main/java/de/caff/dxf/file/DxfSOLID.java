/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfSOLID, used by eltabex.dxf:
 * a filled 2D solid (corners in the entity's plane), with the corners of DxfCornerEntity.
 */
package de.caff.dxf.file;

public class DxfSOLID extends DxfCornerEntity {
	DxfSOLID() {
		super("SOLID", "AcDbTrace");
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
