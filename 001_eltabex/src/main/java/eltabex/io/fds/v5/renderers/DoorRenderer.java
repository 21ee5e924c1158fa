/*
 * Writes one DOOR record per Door from its property map and hands it to the record renderer,
 * returning true. The XB geometry is required: it is indexed without a null check, so a door
 * lacking XB throws NullPointerException. Every other property is optional: grids and nodes are
 * written by name, flags and IOR are set from their properties, and the colour is handled by the
 * inherited renderColor.
 */
package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Door;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class DoorRenderer extends AFDS5Renderer {

   public DoorRenderer() {
   }
   //-----------------------------------------------------------------------------

   public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
      types.add(Door.class);
   }
   //-----------------------------------------------------------------------------

   public boolean render(IFDSRecordRenderer renderer, IPyroObject pyroObj) {
      Door door = (Door)pyroObj;

      FDSRenderRecord doorRec = FDS5Const.newRenderRecord("DOOR");

      doorRec.setValue("ID", door.getName());
      doorRec.setValue("FYI", door.getProp("FYI"), false);

      UnitDouble[] xb = (UnitDouble[])door.getProp("XB");
      // Indices 0, 2, 4 form one corner and 1, 3, 5 the other; the box's min and max corners are
      // what is written.
      UnitAABox box = new UnitAABox(new UnitPoint3D(xb[0], xb[2], xb[4]), 
                                    new UnitPoint3D(xb[1], xb[3], xb[5]));
      renderXB(doorRec, "XB", box.getMin(), box.getMax());

      UnitDouble[] xyz = (UnitDouble[])door.getProp("XYZ");
      // Optional XYZ point from a three-element array in x, y, z order.
      if (xyz != null) AFDS5Renderer.renderLoc(doorRec, "XYZ", new UnitPoint3D(xyz[0], xyz[1], xyz[2]));

      // The grid variable is reused for MESH_ID, VENT_FFIELD and FLOW_FIELD_ID, each written only
      // when that property holds a Grid.
      Grid grid = (Grid)door.getProp("MESH_ID");
      if (grid != null) {
         doorRec.setValue("MESH_ID", grid.getName());
      }

      doorRec.setValue("IOR", (Integer)door.getProp("IOR"), false);

      NamedPyroObject toNode = (NamedPyroObject)door.getProp("TO_NODE");
      if (toNode != null) {
         doorRec.setValue("TO_NODE", toNode.getName());
      }

      doorRec.setValue("EXIT_SIGN", (Boolean)door.getProp("EXIT_SIGN"), false);
      doorRec.setValue("KEEP_XY", (Boolean)door.getProp("KEEP_XY"), false);

      grid = (Grid)door.getProp("VENT_FFIELD");
      if (grid != null) {
         doorRec.setValue("VENT_FFIELD", grid.getName());
      }

      grid = (Grid)door.getProp("FLOW_FIELD_ID");
      if (grid != null) {
         doorRec.setValue("FLOW_FIELD_ID", grid.getName());
      }

      // The RGB colour goes to the inherited renderColor along with both candidate key names, RGB
      // and COLOR.
      renderColor(doorRec, true, (Color)door.getProp("RGB"), "RGB", "COLOR", null);

      // TIME_OPEN and TIME_CLOSE use the two-argument setValue, unlike the other optional keys.
      doorRec.setValue("TIME_OPEN", (UnitDouble)door.getProp("TIME_OPEN"));
      doorRec.setValue("TIME_CLOSE", (UnitDouble)door.getProp("TIME_CLOSE"));

      renderer.render(doorRec, pyroObj);
      
      return true;
   }
}
