/*
 * Writes one ENTR record per Entr from its property map and hands it to the record renderer,
 * returning true. XB is required and read without a null check. Mesh, person type and known doors
 * are written by name only when present, and scalar properties are copied through unchanged. The
 * known-door map is split into parallel name and probability lists.
 */
package eltabex.io.fds.v5.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Entr;
import eltabex.domain.evac.Pers;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class EntrRenderer extends AFDS5Renderer {

   public EntrRenderer() {
   }
   //-----------------------------------------------------------------------------

   public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
      types.add(Entr.class);
   }
   //-----------------------------------------------------------------------------

   public boolean render(IFDSRecordRenderer renderer, IPyroObject pyroObj) {
      Entr entr = (Entr)pyroObj;

      FDSRenderRecord entrRec = FDS5Const.newRenderRecord("ENTR");

      entrRec.setValue("ID", entr.getName());
      entrRec.setValue("FYI", entr.getProp("FYI"), false);

      UnitDouble[] xb = (UnitDouble[])entr.getProp("XB");
      // Indices 0, 2, 4 form one corner and 1, 3, 5 the other; renderXB receives the box's min and
      // max corners.
      UnitAABox box = new UnitAABox(new UnitPoint3D(xb[0], xb[2], xb[4]), 
                                    new UnitPoint3D(xb[1], xb[3], xb[5]));
      renderXB(entrRec, "XB", box.getMin(), box.getMax());

      Grid grid = (Grid)entr.getProp("MESH_ID");
      if (grid != null) {
         entrRec.setValue("MESH_ID", grid.getName());
      }

      // These scalar properties are copied as stored, with no cast or unit conversion.
      entrRec.setValue("IOR", entr.getProp("IOR"), false);
      entrRec.setValue("MAX_FLOW", entr.getProp("MAX_FLOW"), false);
      entrRec.setValue("MAX_HUMANS", entr.getProp("MAX_HUMANS"), false);
      entrRec.setValue("TIME_START", entr.getProp("TIME_START"), false);
      entrRec.setValue("TIME_STOP", entr.getProp("TIME_STOP"), false);

      // Only the person type's name is written.
      Pers pers = (Pers)entr.getProp("PERS_ID");
      if (pers != null) {
         entrRec.setValue("PERS_ID", pers.getName());
      }

      // The avatar colour goes to the inherited renderColor with both key names, AVATAR_RGB and
      // AVATAR_COLOR.
      renderColor(entrRec, true, (Color)entr.getProp("AVATAR_RGB"), "AVATAR_RGB", "AVATAR_COLOR", null);

      // The map cast is unchecked. A missing or empty map writes neither KNOWN_DOOR_NAMES nor
      // KNOWN_DOOR_PROBS.
      Map<NamedPyroObject, Double> knownDoors = (Map<NamedPyroObject, Double>)entr.getProp("KNOWN_DOOR_PROBS");
      if (knownDoors != null && !knownDoors.isEmpty()) {
         List<String> knownDoorNames = new ArrayList<String>();
         List<Double> knownDoorProbabilities = new ArrayList<Double>();

         // Both lists are filled in one pass over the key set, so the name at each index matches
         // the probability at that index. The shared order is the map's iteration order.
         for (NamedPyroObject door : knownDoors.keySet()) {
            knownDoorNames.add(door.getName());
            knownDoorProbabilities.add(knownDoors.get(door));
         }

         entrRec.setValue("KNOWN_DOOR_NAMES", knownDoorNames);
         entrRec.setValue("KNOWN_DOOR_PROBS", knownDoorProbabilities);
      }

      renderer.render(entrRec, pyroObj);
      
      return true;
   }
}
