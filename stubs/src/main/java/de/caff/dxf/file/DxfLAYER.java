/*
 * Stand-in for the DXF library's layer table entry, used by eltabex.dxf through
 * DxfEntity.getLayer(): a layer's color index and line type.
 */
package de.caff.dxf.file;

public class DxfLAYER {
	private short d_color = 7;
	private String d_ltype = "CONTINUOUS";

	void group(int code, String value) {
		if (code == 62)
			d_color = (short)Integer.parseInt(value);
		else if (code == 6)
			d_ltype = value;
	}

	/** @return the AutoCAD color index; negative when the layer is off */
	public short getColor() {
		return d_color;
	}

	public String getLineTypeName() {
		return d_ltype;
	}
}
