/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfSPLINE, used by eltabex.dxf:
 * a spline; only its control points (group 10) count, for its bounds.
 */
package de.caff.dxf.file;

public class DxfSPLINE extends DxfEntity {
	private final BoundingBox d_bounds = new BoundingBox();

	DxfSPLINE() {
		super("SPLINE", "AcDbSpline");
	}

	protected void group(int code, String value) {
		super.group(code, value);
		if (code == 30)
			d_bounds.add(point(10));
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		b.add(d_bounds);
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
