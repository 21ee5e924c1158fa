/*
 * Groups entities by layer name in a TreeMap, so getLayers returns the names sorted and each list
 * keeps the entities in set order.
 */
package eltabex.dxf;

import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfEntitySet;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class Layers {

	private final TreeMap<String, List<DxfEntity>> d_map;

	public Layers(DxfEntitySet entSet) {

		d_map = new TreeMap<String, List<DxfEntity>>();

		for( Object o : (Collection)entSet.getEntities() ) {

			DxfEntity e = (DxfEntity)o;

			this.addEnt(e.getLayerName(), e);

		}

	}

	/**
	 * The list for a layer is created when its first entity arrives.
	 */
	private void addEnt(String layerName, DxfEntity entity) {

		if( !d_map.containsKey(layerName) ) {

			d_map.put(layerName, new LinkedList<DxfEntity>());

		}

		List<DxfEntity> l = d_map.get(layerName);

		l.add(entity);

	}

	public String[] getLayers() {
		return d_map.keySet().toArray(new String[d_map.size()]);
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up here; an unknown layer gets
	 * the shared immutable empty list.
	 */
	public List<DxfEntity> getEntities(String layer) {

		if( d_map.containsKey(layer) ) {

			return d_map.get(layer);

		} else {

			return Collections.EMPTY_LIST;

		}

	}

}
