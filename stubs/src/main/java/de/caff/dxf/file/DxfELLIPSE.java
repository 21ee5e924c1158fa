/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfELLIPSE, used by eltabex.dxf:
 * an ellipse of a center (group 10), major axis end relative to the center (11), ratio of minor to major axis (40) and start and end parameters in radians (41, 42).
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;
import de.caff.trafo.Vector3D;

public class DxfELLIPSE extends DxfEntity {
	DxfELLIPSE() {
		super("ELLIPSE", "AcDbEllipse");
	}

	public Point3D getCenter() {
		return point(10);
	}

	public Vector3D getAxisDir() {
		return new Vector3D(dbl(11, 1), dbl(21, 0), dbl(31, 0));
	}

	public double getAspectRatio() {
		return dbl(40, 1);
	}

	public double getStartAngle() {
		return dbl(41, 0);
	}

	public double getEndAngle() {
		return dbl(42, 2 * Math.PI);
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		Point3D c = getCenter();
		double r = getAxisDir().length();
		b.add(new Point3D(c.x - r, c.y - r, c.z - r));
		b.add(new Point3D(c.x + r, c.y + r, c.z + r));
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
