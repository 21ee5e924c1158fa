/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfVERTEX, used by eltabex.dxf:
 * a vertex of a POLYLINE: position (group 10), flags (70), bulge (42) and, for a polyface mesh face, the 1-based vertex indices (71-74).
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class DxfVERTEX extends DxfEntity {
	private Point3D d_position;

	DxfVERTEX() {
		super("VERTEX", "AcDbVertex");
	}

	/** @return the position in world coordinates */
	public Point3D getPosition() {
		return d_position == null ? point(10) : d_position;
	}

	/** Sets the world position of a vertex of a 2D polyline, read in the polyline's plane. */
	void setPosition(Point3D p) {
		d_position = p;
	}

	public short getType() {
		return (short)integer(70, 0);
	}

	public double getBulge() {
		return dbl(42, 0);
	}

	public int[] getReferences() {
		return new int[] { integer(71, 0), integer(72, 0), integer(73, 0), integer(74, 0) };
	}
}
