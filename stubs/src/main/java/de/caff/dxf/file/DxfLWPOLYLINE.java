/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfLWPOLYLINE, used by eltabex.dxf:
 * a lightweight 2D polyline: flags (group 70) and its vertices, each a position (10, 20, in the entity's plane) and bulge (42).
 */
package de.caff.dxf.file;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import de.caff.trafo.Point3D;

public class DxfLWPOLYLINE extends DxfEntity {
	private final List<LwVertex> d_vertices = new ArrayList<LwVertex>();

	DxfLWPOLYLINE() {
		super("LWPOLYLINE", "AcDbPolyline");
	}

	protected void group(int code, String value) {
		if (code == 10)
			d_vertices.add(new LwVertex(Double.parseDouble(value)));
		else if (code == 20 && !d_vertices.isEmpty())
			d_vertices.get(d_vertices.size() - 1).d_y = Double.parseDouble(value);
		else if (code == 42 && !d_vertices.isEmpty())
			d_vertices.get(d_vertices.size() - 1).d_bulge = Double.parseDouble(value);
		else
			super.group(code, value);
	}

	public LwVertex[] getVertices() {
		return d_vertices.toArray(new LwVertex[d_vertices.size()]);
	}

	public short getType() {
		return (short)integer(70, 0);
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		for (LwVertex v : d_vertices)
			b.add(new Point3D(v.getX(), v.getY(), getElevation()));
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}

	public static class LwVertex {
		private final double d_x;
		private double d_y;
		private double d_bulge;

		LwVertex(double x) {
			d_x = x;
		}

		public double getX() {
			return d_x;
		}

		public double getY() {
			return d_y;
		}

		public double getBulge() {
			return d_bulge;
		}

		public Point2D getPosition() {
			return new Point2D.Double(d_x, d_y);
		}
	}
}
