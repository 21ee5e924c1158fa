/*
 * Writes one CORR record per Corr from its property map and passes it to the record renderer,
 * returning true. ID and FYI are always set; the other keys are set only when their property is
 * present. Each geometry property (XB1, XB2) is a six-element array whose even indices form one
 * corner and odd indices the other. It goes through UnitAABox, whose min and max corners are
 * written by renderXB.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Corr;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class CorrRenderer extends AFDS5Renderer {

   public CorrRenderer() {
   }
   //-----------------------------------------------------------------------------

   public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
      types.add(Corr.class);
   }
   //-----------------------------------------------------------------------------

   public boolean render(IFDSRecordRenderer renderer, IPyroObject pyroObj) {
      Corr corr = (Corr)pyroObj;

      FDSRenderRecord corrRec = FDS5Const.newRenderRecord("CORR");

      corrRec.setValue("ID", corr.getName());
      corrRec.setValue("FYI", corr.getProp("FYI"), false);

      // Each property is cast to a fixed type, so a property stored with another type throws
      // ClassCastException here.
      Integer maxHumans = (Integer)corr.getProp("MAX_HUMANS_INSIDE");
      if (maxHumans != null) {
         corrRec.setValue("MAX_HUMANS_INSIDE", maxHumans);
      }

      // Only the target node's name is written.
      NamedPyroObject toNode = (NamedPyroObject)corr.getProp("TO_NODE");
      if (toNode != null) {
         corrRec.setValue("TO_NODE", toNode.getName(), false);
      }

      UnitDouble[] xb1 = (UnitDouble[])corr.getProp("XB1");
      if (xb1 != null) {
         UnitAABox box = new UnitAABox(new UnitPoint3D(xb1[0], xb1[2], xb1[4]), 
                                       new UnitPoint3D(xb1[1], xb1[3], xb1[5]));
         // A lone XB1 is written under the plain XB key; when XB2 also exists, the keys are XB1
         // and XB2.
         String xbKey = corr.getProp("XB2") == null ? "XB" : "XB1";
         renderXB(corrRec, xbKey, box.getMin(), box.getMax());
      }

      UnitDouble[] xb2 = (UnitDouble[])corr.getProp("XB2");
      if (xb2 != null) {
         UnitAABox box = new UnitAABox(new UnitPoint3D(xb2[0], xb2[2], xb2[4]), 
                                       new UnitPoint3D(xb2[1], xb2[3], xb2[5]));
         renderXB(corrRec, "XB2", box.getMin(), box.getMax());
      }

      // FAC_SPEED is a plain Double, while EFF_LENGTH is written with its unit.
      Double facSpeed = (Double)corr.getProp("FAC_SPEED");
      if (facSpeed != null) {
         corrRec.setValue("FAC_SPEED", facSpeed, false);
      }

      UnitDouble effLength = (UnitDouble)corr.getProp("EFF_LENGTH");
      if (effLength != null) {
         corrRec.setValue("EFF_LENGTH", effLength, false);
      }

      renderer.render(corrRec, pyroObj);

      return true;
   }
   //-----------------------------------------------------------------------------
}
