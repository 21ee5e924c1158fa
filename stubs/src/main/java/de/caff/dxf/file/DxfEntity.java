/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfEntity, used by eltabex.dxf.
 * An entity keeps the group codes read for it (the last value of each code)
 * and answers its properties from them; entity types without a class of their own are plain
 * DxfEntity objects that convert to nothing.
 */
package de.caff.dxf.file;

import java.util.HashMap;
import java.util.Map;

import de.caff.trafo.Point3D;
import de.caff.trafo.Transformation3D;
import de.caff.trafo.Vector3D;

public class DxfEntity {
	private final String d_type;
	private final String d_className;
	private final Map<Integer, String> d_groups = new HashMap<Integer, String>();
	private DxfLAYER d_layer;

	protected DxfEntity(String type, String className) {
		d_type = type;
		d_className = className;
	}

	/** Takes one group (code and value) read for this entity. */
	protected void group(int code, String value) {
		d_groups.put(code, value);
	}

	protected String str(int code, String def) {
		String v = d_groups.get(code);
		return v == null ? def : v;
	}

	protected double dbl(int code, double def) {
		String v = d_groups.get(code);
		return v == null ? def : Double.parseDouble(v);
	}

	protected int integer(int code, int def) {
		String v = d_groups.get(code);
		return v == null ? def : Integer.parseInt(v);
	}

	/** @return the point of the coordinates with codes code, code+10 and code+20 */
	protected Point3D point(int code) {
		return new Point3D(dbl(code, 0), dbl(code + 10, 0), dbl(code + 20, 0));
	}

	void setLayer(DxfLAYER layer) {
		d_layer = layer;
	}

	/** @return the DXF entity name, e.g. "LINE" */
	public String getEntityType() {
		return d_type;
	}

	/** @return the AutoCAD class name of the entity, e.g. "AcDbLine" */
	public String getMainAutocadClassName() {
		return d_className;
	}

	public String getLayerName() {
		return str(8, "0");
	}

	public DxfLAYER getLayer() {
		return d_layer;
	}

	/** @return the line type name; empty when none is given (then the layer's applies) */
	public String getLtypeName() {
		return str(6, "");
	}

	/** @return the AutoCAD color index: 256 is "by layer", 0 "by block" */
	public short getColor() {
		return (short)integer(62, 256);
	}

	public double getElevation() {
		return dbl(38, 0);
	}

	/** @return a new vector of the extrusion direction (the z axis of the entity's plane) */
	public Vector3D getUpwardDirection() {
		return new Vector3D(dbl(210, 0), dbl(220, 0), dbl(230, 1));
	}

	/**
	 * @return the transformation from the entity's coordinate system to world coordinates by the
	 * DXF arbitrary axis algorithm, or unity for the default extrusion (0, 0, 1)
	 */
	public Transformation3D getArbitraryAxisTransformationOrUnity() {
		Vector3D n = getUpwardDirection();
		if (n.x == 0 && n.y == 0 && n.z == 1)
			return new Transformation3D();
		n.normalize();
		Vector3D ax = (Math.abs(n.x) < 1.0 / 64 && Math.abs(n.y) < 1.0 / 64)
			? cross(new Vector3D(0, 1, 0), n) : cross(new Vector3D(0, 0, 1), n);
		ax.normalize();
		Vector3D ay = cross(n, ax);
		ay.normalize();
		return new Transformation3D(new double[] {
			ax.x, ay.x, n.x, 0,
			ax.y, ay.y, n.y, 0,
			ax.z, ay.z, n.z, 0,
			0, 0, 0, 1 });
	}

	private static Vector3D cross(Vector3D a, Vector3D b) {
		return new Vector3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	/** @return the box around the entity's defining points */
	public BoundingBox getBoundingBox(DxfFile df) {
		BoundingBox b = new BoundingBox();
		addBounds(b, df);
		return b;
	}

	/** Adds the entity's defining points to a box; entities without geometry add none. */
	protected void addBounds(BoundingBox b, DxfFile df) {
	}

	/** Passes this entity to the converter's method for its type; plain entities convert to nothing. */
	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
	}

	public String toString() {
		return d_type + "[" + getLayerName() + "]";
	}
}
