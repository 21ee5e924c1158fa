/*
 * Writes one EVSS record per Evss object and passes it to the record renderer. The XB extents are
 * rebuilt as a min/max box. The mesh reference is written by name. IOR, HEIGHT, HEIGHT0, the three
 * FAC_V0 factors and ESC_SPEED are copied unchanged from the property map.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.evac.Evss;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class EvssRenderer extends AFDS5Renderer {

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Evss.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		Evss evss = (Evss)obj;

		FDSRenderRecord rec = FDS5Const.newRenderRecord("EVSS");
		rec.setValue("ID", evss.getName());
		rec.setValue("FYI", evss.getProp("FYI"), false);

		// The six extents are paired per axis into min and max corners, following the layout used
		// by the other evacuation renderers here.
		UnitDouble[] extents = (UnitDouble[])evss.getProp("XB");
		UnitAABox aabb = new UnitAABox(new UnitPoint3D(extents[0], extents[2], extents[4]),
									   new UnitPoint3D(extents[1], extents[3], extents[5]));
		renderXB(rec, "XB", aabb.getMin(), aabb.getMax());

		// IOR and the later numeric fields pass false as the third argument, the same flag used
		// for FYI.
		rec.setValue("IOR", evss.getProp("IOR"), false);

		// MESH_ID is the only object reference in this record, so it is the only value written by
		// name and guarded against null.
		Grid mesh = (Grid)evss.getProp("MESH_ID");
		if (mesh != null)
			rec.setValue("MESH_ID", mesh.getName());

		rec.setValue("HEIGHT", evss.getProp("HEIGHT"), false);
		rec.setValue("HEIGHT0", evss.getProp("HEIGHT0"), false);
		rec.setValue("FAC_V0_UP", evss.getProp("FAC_V0_UP"), false);
		rec.setValue("FAC_V0_DOWN", evss.getProp("FAC_V0_DOWN"), false);
		rec.setValue("FAC_V0_HORI", evss.getProp("FAC_V0_HORI"), false);
		rec.setValue("ESC_SPEED", evss.getProp("ESC_SPEED"), false);

		renderer.render(rec, obj);
		return true;
	}
}
