/*
 * Writes one EXIT record per Exit object through the record renderer. The record holds the name,
 * note, XB box and count-only flag, a color in RGB or named form, an optional XYZ point and the
 * IOR. It also names three grid references (mesh, vent flow field, flow field) and gives the open
 * and close times. Grid links are written only when set, and XYZ only when present.
 */
package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.evac.Exit;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class ExitRenderer extends AFDS5Renderer {

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Exit.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer renderer, IPyroObject obj) {
		Exit exit = (Exit)obj;

		FDSRenderRecord rec = FDS5Const.newRenderRecord("EXIT");
		rec.setValue("ID", exit.getName());
		rec.setValue("FYI", exit.getProp("FYI"), false);

		// XB holds six values ordered min/max per axis, so indexes 0/2/4 form the lower corner and
		// 1/3/5 the upper corner.
		UnitDouble[] extents = (UnitDouble[])exit.getProp("XB");
		UnitAABox aabb = new UnitAABox(new UnitPoint3D(extents[0], extents[2], extents[4]),
									   new UnitPoint3D(extents[1], extents[3], extents[5]));

		renderXB(rec, "XB", aabb.getMin(), aabb.getMax());

		rec.setValue("COUNT_ONLY", (Boolean)exit.getProp("COUNT_ONLY"), false);

		renderColor(rec, true, (Color)exit.getProp("RGB"), "RGB", "COLOR", null);

		// XYZ is optional. When present, its three values are taken in x, y, z order as one point.
		UnitDouble[] loc = (UnitDouble[])exit.getProp("XYZ");
		if (loc != null) renderLoc(rec, "XYZ", new UnitPoint3D(loc[0], loc[1], loc[2]));

		rec.setValue("IOR", (Integer)exit.getProp("IOR"), false);

		Grid grid = (Grid)exit.getProp("MESH_ID");
		if (grid != null)
			rec.setValue("MESH_ID", grid.getName());

		// The same local is reused for each of the three grid references, and each is written by
		// name only if it is non-null.
		grid = (Grid)exit.getProp("VENT_FFIELD");
		if (grid != null)
			rec.setValue("VENT_FFIELD", grid.getName());

		grid = (Grid)exit.getProp("FLOW_FIELD_ID");
		if (grid != null)
			rec.setValue("FLOW_FIELD_ID", grid.getName());

		// The open and close times use the two-argument setValue, unlike most fields in this
		// record, which pass a flag.
		rec.setValue("TIME_OPEN", (UnitDouble)exit.getProp("TIME_OPEN"));
		rec.setValue("TIME_CLOSE", (UnitDouble)exit.getProp("TIME_CLOSE"));

		renderer.render(rec, obj);

		return true;
	}
}
