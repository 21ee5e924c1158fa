/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfEntities, used by eltabex.dxf:
 * the ENTITIES section of a file, split into model and paper space.
 */
package de.caff.dxf.file;

public class DxfEntities {
	private final DxfEntitySet d_model = new DxfEntitySet();
	private final DxfEntitySet d_paper = new DxfEntitySet();

	void add(DxfEntity e) {
		// group 67 = 1 marks paper space entities
		if (e.integer(67, 0) == 1)
			d_paper.add(e);
		else
			d_model.add(e);
	}

	public DxfEntitySet getModelSpaceEntitySet() {
		return d_model;
	}

	public BoundingBox getBoundingBox(DxfFile df) {
		return d_model.getBoundingBox(df);
	}
}
