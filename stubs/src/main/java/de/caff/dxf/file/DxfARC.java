/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfARC, used by eltabex.dxf:
 * a circular arc; its start and end angles (groups 50, 51, in degrees in the file) are given in radians.
 */
package de.caff.dxf.file;

public class DxfARC extends DxfCIRCLE {
	DxfARC() {
		super("ARC", "AcDbArc");
	}

	public double getStartAngle() {
		return Math.toRadians(dbl(50, 0));
	}

	public double getEndAngle() {
		return Math.toRadians(dbl(51, 360));
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
