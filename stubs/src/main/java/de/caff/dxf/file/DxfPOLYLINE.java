/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfPOLYLINE, used by eltabex.dxf:
 * a polyline, polygon mesh or polyface mesh (flags in group 70) and its VERTEX entities; the vertices of a 2D polyline, read in the polyline's plane at its elevation (group 30), are given in world coordinates.
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;
import de.caff.trafo.Transformation3D;

public class DxfPOLYLINE extends DxfEntity {
	private final DxfEntitySet d_vertices = new DxfEntitySet();

	DxfPOLYLINE() {
		super("POLYLINE", "AcDbPolyline");
	}

	/** Adds the vertices read after the polyline, up to SEQEND. */
	void setVertices(Iterable<DxfVERTEX> vertices) {
		boolean is2d = (getType() & (8 | 16 | 64)) == 0;
		Transformation3D ocs = getArbitraryAxisTransformationOrUnity();
		for (DxfVERTEX v : vertices) {
			if (is2d) {
				Point3D p = v.getPosition();
				p.z = dbl(30, 0);
				ocs.transform(p);
				v.setPosition(p);
			}
			d_vertices.add(v);
		}
	}

	public DxfEntitySet getVertices() {
		return d_vertices;
	}

	public String getMainAutocadClassName() {
		int t = getType();
		return (t & 64) != 0 ? "AcDbPolyFaceMesh" : (t & 16) != 0 ? "AcDbPolygonMesh"
			: (t & 8) != 0 ? "AcDb3dPolyline" : "AcDb2dPolyline";
	}

	public short getType() {
		return (short)integer(70, 0);
	}

	public int getNrCtrlU() {
		return integer(71, 0);
	}

	public int getNrCtrlV() {
		return integer(72, 0);
	}

	public int getNrPolyMeshKnots() {
		return integer(71, 0);
	}

	public int getNrPolyMeshFaces() {
		return integer(72, 0);
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		for (DxfEntity v : d_vertices.getEntities())
			if ((((DxfVERTEX)v).getType() & 128) == 0 || (((DxfVERTEX)v).getType() & 64) != 0)
				b.add(((DxfVERTEX)v).getPosition());
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
