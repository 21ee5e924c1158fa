/*
 * Builds an EVHO record from an Evho object and hands it to the record renderer. The record holds
 * the name, the FYI note, the XB box and the names of the referenced mesh, person type and Evac
 * object. Each reference keyword is written only when that reference is set, so a missing link
 * leaves the keyword out rather than failing.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.Evho;
import eltabex.domain.evac.Pers;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class EvhoRenderer extends AFDS5Renderer {

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Evho.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		Evho evho = (Evho)obj;

		FDSRenderRecord rec = FDS5Const.newRenderRecord("EVHO");
		rec.setValue("ID", evho.getName());
		rec.setValue("FYI", evho.getProp("FYI"), false);

		// The extents use the same six-value layout as the other evacuation renderers, with min
		// and max per axis, so indexes 0/2/4 form one corner and 1/3/5 the other.
		UnitDouble[] extents = (UnitDouble[])evho.getProp("XB");
		UnitAABox aabb = new UnitAABox(new UnitPoint3D(extents[0], extents[2], extents[4]),
									   new UnitPoint3D(extents[1], extents[3], extents[5]));
		renderXB(rec, "XB", aabb.getMin(), aabb.getMax());

		Grid grid = (Grid)evho.getProp("MESH_ID");
		if (grid != null)
			rec.setValue("MESH_ID", grid.getName());

		Pers pers = (Pers)evho.getProp("PERS_ID");
		if (pers != null)
			rec.setValue("PERS_ID", pers.getName());

		// The Evac link is written by its name, the same name EvacRenderer puts in that object's
		// ID field.
		Evac evac = (Evac)evho.getProp("EVAC_ID");
		if (evac != null)
			rec.setValue("EVAC_ID", evac.getName());

		renderer.render(rec, obj);
		return true;
	}
}
