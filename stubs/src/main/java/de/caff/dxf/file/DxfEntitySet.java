/*
 * Stand-in for the DXF library's de.caff.dxf.file.DxfEntitySet, used by eltabex.dxf:
 * an ordered set of entities.
 */
package de.caff.dxf.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DxfEntitySet {
	private final List<DxfEntity> d_entities = new ArrayList<DxfEntity>();

	void add(DxfEntity e) {
		d_entities.add(e);
	}

	public int getNrOfEntities() {
		return d_entities.size();
	}

	public List<DxfEntity> getEntities() {
		return Collections.unmodifiableList(d_entities);
	}

	/** Converts each entity in turn. */
	public void convert(AbstractBasicDxf14Converter cvt, DxfFile df, Object data) {
		for (DxfEntity e : d_entities)
			e.convert(cvt, df, data);
	}

	public BoundingBox getBoundingBox(DxfFile df) {
		BoundingBox b = new BoundingBox();
		for (DxfEntity e : d_entities)
			b.add(e.getBoundingBox(df));
		return b;
	}
}
