/*
 * Stand-in for the DXF library's de.caff.dxf.file.Dxf3DFACE, used by eltabex.dxf:
 * a 3D face (corners in world coordinates), with the corners of DxfCornerEntity.
 */
package de.caff.dxf.file;

public class Dxf3DFACE extends DxfCornerEntity {
	Dxf3DFACE() {
		super("3DFACE", "AcDbFace");
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
