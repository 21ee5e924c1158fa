/*
 * Converts one Evac object into an EVAC record and passes it to the supplied record renderer.
 * Plain values come straight from the object's property map. References to other objects, such as
 * the mesh, person type, flow field and doors, are written by their names. The XB extents are
 * rebuilt as a box before output. Evac is the only type it registers, so the enclosing
 * FDS5Renderer sends it only Evac objects.
 */
package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.Pers;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class EvacRenderer extends AFDS5Renderer {

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Evac.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		Evac evac = (Evac)obj;

		FDSRenderRecord rec = FDS5Const.newRenderRecord("EVAC");
		rec.setValue("ID", evac.getName());
		rec.setValue("FYI", evac.getProp("FYI"), false);

		// XB is stored as six values in x-min, x-max, y-min, y-max, z-min, z-max order. Pairing
		// indexes 0/2/4 and 1/3/5 into two corner points lets renderXB receive the box's min and
		// max points.
		UnitDouble[] extents = (UnitDouble[])evac.getProp("XB");
		UnitAABox aabb = new UnitAABox(new UnitPoint3D(extents[0], extents[2], extents[4]),
									   new UnitPoint3D(extents[1], extents[3], extents[5]));
		renderXB(rec, "XB", aabb.getMin(), aabb.getMax());

		Grid grid = (Grid)evac.getProp("MESH_ID");
		if (grid != null)
			rec.setValue("MESH_ID", grid.getName());

		rec.setValue("NUMBER_INITIAL_PERSONS", evac.getProp("NUMBER_INITIAL_PERSONS"));

		Pers pers = (Pers)evac.getProp("PERS_ID");
		if (pers != null)
			rec.setValue("PERS_ID", pers.getName());

		rec.setValue("ANGLE", evac.getProp("ANGLE"));

		// The avatar color is handed to the shared renderColor helper along with both the RGB
		// keyword and the named-color keyword.
		renderColor(rec, true, (Color)evac.getProp("AVATAR_RGB"), "AVATAR_RGB", "AVATAR_COLOR", null);

		grid = (Grid)evac.getProp("FLOW_FIELD_ID");
		if (grid != null)
			rec.setValue("FLOW_FIELD_ID", grid.getName());

		@SuppressWarnings("unchecked")
		Map<NamedPyroObject, Object> knownDoorProbs = (Map<NamedPyroObject, Object>)evac.getProp("KNOWN_DOOR_PROBS");
		// Door data goes out as two parallel lists filled in one pass over the keys, so entry i of
		// the names matches entry i of the probabilities. An absent or empty map writes neither
		// keyword.
		if (knownDoorProbs != null && !knownDoorProbs.isEmpty()) {
			List<String> names = new ArrayList<String>();
			List<Object> probs = new ArrayList<Object>();

			Iterator<NamedPyroObject> it = knownDoorProbs.keySet().iterator();
			while (it.hasNext()) {
				NamedPyroObject door = it.next();
				names.add(door.getName());
				probs.add(knownDoorProbs.get(door));
			}

			rec.setValue("KNOWN_DOOR_NAMES", names);
			rec.setValue("KNOWN_DOOR_PROBS", probs);
		}

		renderer.render(rec, obj);
		return true;
	}
}
