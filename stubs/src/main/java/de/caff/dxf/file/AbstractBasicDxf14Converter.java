/*
 * Stand-in for the DXF library's de.caff.dxf.file.AbstractBasicDxf14Converter, subclassed by
 * eltabex.dxf.ADxfImportCvt: a converter with one method per entity
 * type, reached from DxfEntity.convert; each does nothing until a subclass overrides it.
 */
package de.caff.dxf.file;

public abstract class AbstractBasicDxf14Converter {

	/** Converts each entity of a set. */
	public void convert(DxfEntitySet set, DxfFile df, Object data) {
		set.convert(this, df, data);
	}

	public void convert(Dxf3DFACE e, DxfFile df, Object data) {}
	public void convert(DxfARC e, DxfFile df, Object data) {}
	public void convert(DxfBLOCK e, DxfFile df, Object data) {}
	public void convert(DxfCIRCLE e, DxfFile df, Object data) {}
	public void convert(DxfELLIPSE e, DxfFile df, Object data) {}
	public void convert(DxfINSERT e, DxfFile df, Object data) {}
	public void convert(DxfLINE e, DxfFile df, Object data) {}
	public void convert(DxfLWPOLYLINE e, DxfFile df, Object data) {}
	public void convert(DxfPOINT e, DxfFile df, Object data) {}
	public void convert(DxfPOLYLINE e, DxfFile df, Object data) {}
	public void convert(DxfSOLID e, DxfFile df, Object data) {}
	public void convert(DxfSPLINE e, DxfFile df, Object data) {}
	public void convert(DxfTRACE e, DxfFile df, Object data) {}
}
