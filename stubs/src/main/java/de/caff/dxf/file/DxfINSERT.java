/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfINSERT, used by eltabex.dxf:
 * a block reference: block name (group 2), insert point (10, in the entity's plane), scales (41-43), rotation (50, degrees in the file, given in radians) and a grid of columns and rows (70, 71) at distances (44, 45).
 */
package de.caff.dxf.file;

import de.caff.trafo.Point3D;

public class DxfINSERT extends DxfEntity {
	DxfINSERT() {
		super("INSERT", "AcDbBlockReference");
	}

	public String getBlockName() {
		return str(2, "");
	}

	public Point3D getInsertPoint() {
		return point(10);
	}

	public double getScaleX() {
		return dbl(41, 1);
	}

	public double getScaleY() {
		return dbl(42, 1);
	}

	public double getScaleZ() {
		return dbl(43, 1);
	}

	public double getRotation() {
		return Math.toRadians(dbl(50, 0));
	}

	public int getColumns() {
		return integer(70, 1);
	}

	public int getRows() {
		return integer(71, 1);
	}

	public double getColumnDistance() {
		return dbl(44, 0);
	}

	public double getRowDistance() {
		return dbl(45, 0);
	}

	/** @return the inserted block as a set of one entity; empty when the file has no such block */
	public DxfEntitySet getSubEntities(DxfFile df) {
		DxfEntitySet set = new DxfEntitySet();
		DxfBLOCK block = df.getBlock(getBlockName());
		if (block != null)
			set.add(block);
		return set;
	}

	protected void addBounds(BoundingBox b, DxfFile df) {
		b.add(getInsertPoint());
	}

	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		cvt.convert(this, df, data);
	}
}
