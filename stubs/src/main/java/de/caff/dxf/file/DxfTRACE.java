/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfTRACE, used by eltabex.dxf:
 * a 2D trace (corners in the entity's plane), with the corners of DxfCornerEntity.
 */
package de.caff.dxf.file;

public class DxfTRACE extends DxfCornerEntity {
	DxfTRACE() {
		super("TRACE", "AcDbTrace");
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
