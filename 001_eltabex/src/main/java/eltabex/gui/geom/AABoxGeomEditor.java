/*
 * Edits an axis-aligned box as six length fields, a minimum and a maximum for each of X, Y and Z.
 * Data moves along two paths: the overloads taking a collection of geometry sources go through
 * AABoxProp and GeomGuiUtil, which flatten each box into six doubles ordered min x, y, z then max
 * x, y, z, while the overloads taking an AABoxGeom map straight to and from one box. validateData
 * checks each axis's min against its max and stops at the first axis that fails. A nested focus
 * policy makes Tab visit min then max of each axis in turn.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class AABoxGeomEditor extends guiPanel implements IGeomEditor<AABoxGeom>
{

   /**
    * Indices run min X, max X, min Y, max Y, min Z, max Z, which is a different order from the
    * six-value arrays used by load, save and AABoxProp (all minimums first, then all maximums).
    */
   public static final String[] FACE_NAMES = new String[6];
   static {
      FACE_NAMES[0] = Intl.__("Min X");
      FACE_NAMES[1] = Intl.__("Max X");
      FACE_NAMES[2] = Intl.__("Min Y");
      FACE_NAMES[3] = Intl.__("Max Y");
      FACE_NAMES[4] = Intl.__("Min Z");
      FACE_NAMES[5] = Intl.__("Max Z");
   }

   private final guiUnitDoubleField d_minX;
   private final guiUnitDoubleField d_minY;
   private final guiUnitDoubleField d_minZ;
   private final guiUnitDoubleField d_maxX;
   private final guiUnitDoubleField d_maxY;
   private final guiUnitDoubleField d_maxZ;
   /**
    * Passed to GeomGuiUtil.validateMinMax on every axis check, so it decides whether a min equal
    * to its max is accepted.
    */
   private final boolean d_equalAllowed;

   public AABoxGeomEditor(boolean emptyAllowed, boolean equalAllowed)
   {
      setLayout(new GridBagLayout());

      d_equalAllowed = equalAllowed;

      guiLabel xmin = new guiLabel(Intl.__("Min X") + ":");
      guiLabel ymin = new guiLabel(Intl.__("Min Y") + ":");
      guiLabel zmin = new guiLabel(Intl.__("Min Z") + ":");
      guiLabel xmax = new guiLabel(Intl.__("Max X") + ":");
      guiLabel ymax = new guiLabel(Intl.__("Max Y") + ":");
      guiLabel zmax = new guiLabel(Intl.__("Max Z") + ":");

      // Each axis defaults to 0 to 1 metre, converted by newField into the application's current
      // length unit before display.
      d_minX = newField(emptyAllowed, 0.0, SI.METER);
      d_minY = newField(emptyAllowed, 0.0, SI.METER);
      d_minZ = newField(emptyAllowed, 0.0, SI.METER);
      d_maxX = newField(emptyAllowed, 1.0, SI.METER);
      d_maxY = newField(emptyAllowed, 1.0, SI.METER);
      d_maxZ = newField(emptyAllowed, 1.0, SI.METER);

      // Labels and fields alternate across six columns, with minimums in the first row and
      // maximums in the second, so the on-screen reading order differs from the Tab order set
      // below.
      int l = GridBagConstraints.WEST;
      GridBagUtil.add(this, xmin, 0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, d_minX, 1, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, ymin, 2, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, d_minY, 3, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, zmin, 4, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, d_minZ, 5, 0, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, xmax, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, d_maxX, 1, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, ymax, 2, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, d_maxY, 3, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, zmax, 4, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, l);
      GridBagUtil.add(this, d_maxZ, 5, 1, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, l);

      GridBagUtil.addGlue(this);

      // Setting the policy alone is ignored unless the container is a focus cycle root or a policy
      // provider; marking it as a provider makes AWT consult BoxTraversalPolicy without making
      // this panel its own focus cycle.
      setFocusTraversalPolicy(new BoxTraversalPolicy());
      setFocusTraversalPolicyProvider(true);
   }

   @Override
   public String[] getFaceNames()
   {
      return FACE_NAMES;
   }

   @Override
   public int getNumFaces()
   {
      return 6;
   }

   @Override
   public int[] getFaceOrder(IGeom geom)
   {
      // A null result covers two cases: a geometry that is not a box, and a box already in natural
      // order, so callers treat null as no reordering needed.
      if (!(geom instanceof AABoxGeom)) {
         return null;
      }

      AABoxGeom aabox = (AABoxGeom) geom;
      return aabox.isNaturallyOrdered() ? null : aabox.getNameToIndexFaceOrder();
   }

   public guiUnitDoubleField[] getMinFields()
   {
      return new guiUnitDoubleField[] { d_minX, d_minY, d_minZ };
   }

   public guiUnitDoubleField[] getMaxFields()
   {
      return new guiUnitDoubleField[] { d_maxX, d_maxY, d_maxZ };
   }

   private static guiUnitDoubleField newField(boolean emptyAllowed, double value, Unit units)
   {
      // The cast requires the running application to be EltaBex; any other Application subclass
      // throws ClassCastException here.
      EltaBex app = (EltaBex) Application.getApp();
      Unit festUnit = app.getUnitSystem().getLengthUnit();

      // The value arrives in the given unit and is stored converted into the unit system's length
      // unit, which also becomes the field's unit.
      guiUnitDoubleField f = new guiUnitDoubleField(UnitDouble.convert(value, units, festUnit),
                                                    festUnit);
      f.setColumns(8);
      f.setEmptyAllowed(emptyAllowed);
      return f;
   }

   @Override
   public String getGeomName()
   {
      return Intl.__("Box");
   }

   @Override
   public guiPanel getPanel()
   {
      return this;
   }

   @Override
   public void load(Collection<? extends IGeomSrc> srcs)
   {
      AABoxProp prop = new AABoxProp();
      // Six values come back in AABoxProp's order, so indices 0 to 2 are minimums and 3 to 5 are
      // maximums.
      UnitDouble[] vals = GeomGuiUtil.getDataVals(srcs, prop, 6);
      d_minX.setValue(vals[0]);
      d_minY.setValue(vals[1]);
      d_minZ.setValue(vals[2]);
      d_maxX.setValue(vals[3]);
      d_maxY.setValue(vals[4]);
      d_maxZ.setValue(vals[5]);
   }

   @Override
   public void save(Collection<? extends IGeomSrc> srcs)
   {
      // Filled in the same order that saveData produces and constructGeom reads, so setDataVals
      // can rebuild each box; changing one order without the others would swap coordinates.
      UnitDouble[] vals = new UnitDouble[6];
      vals[0] = d_minX.getValue();
      vals[1] = d_minY.getValue();
      vals[2] = d_minZ.getValue();
      vals[3] = d_maxX.getValue();
      vals[4] = d_maxY.getValue();
      vals[5] = d_maxZ.getValue();
      AABoxProp prop = new AABoxProp();
      GeomGuiUtil.setDataVals(srcs, prop, vals);
   }

   public void load(AABoxGeom geom)
   {
      // A null box clears all six fields, leaving them empty rather than keeping stale numbers.
      if (geom == null) {
         d_minX.setValue(null);
         d_minY.setValue(null);
         d_minZ.setValue(null);
         d_maxX.setValue(null);
         d_maxY.setValue(null);
         d_maxZ.setValue(null);
      } else {
         // Box coordinates are raw doubles in Geometry.LU, so each is wrapped with that unit and
         // the field handles display conversion.
         Unit u = Geometry.LU;
         d_minX.setValue(new UnitDouble(geom.min.x, u));
         d_minY.setValue(new UnitDouble(geom.min.y, u));
         d_minZ.setValue(new UnitDouble(geom.min.z, u));
         d_maxX.setValue(new UnitDouble(geom.max.x, u));
         d_maxY.setValue(new UnitDouble(geom.max.y, u));
         d_maxZ.setValue(new UnitDouble(geom.max.z, u));
      }
   }

   public AABoxGeom save()
   {
      // A single empty field yields null instead of a partially filled box.
      if (d_minX.isEmpty() || d_minY.isEmpty() || d_minZ.isEmpty() || d_maxX.isEmpty()
          || d_maxY.isEmpty() || d_maxZ.isEmpty()) {
         return null;
      }

      UnitPoint3D min = new UnitPoint3D(d_minX.getValue(),
                                        d_minY.getValue(),
                                        d_minZ.getValue());
      UnitPoint3D max = new UnitPoint3D(d_maxX.getValue(),
                                        d_maxY.getValue(),
                                        d_maxZ.getValue());
      // Both corners are converted back to Geometry.LU; the new box always gets swizzle 0, unlike
      // constructGeom, which keeps the existing box's swizzle.
      return new AABoxGeom(min.getPoint3dValue(Geometry.LU), max.getPoint3dValue(Geometry.LU), 0);
   }

   @Override
   public boolean validateData(Collection<? extends IGeomSrc> srcs, boolean isPref,
                               boolean allowUser)
   {
      // Each call pairs an axis's fields with their positions in the six-value array: X uses 0 and
      // 3, Y uses 1 and 4, Z uses 2 and 5.
      if (!validate(srcs, d_minX, d_maxX, 0, 3, Intl.__("X"), isPref, allowUser)) {
         return false;
      }
      if (!validate(srcs, d_minY, d_maxY, 1, 4, Intl.__("Y"), isPref, allowUser)) {
         return false;
      }
      if (!validate(srcs, d_minZ, d_maxZ, 2, 5, Intl.__("Z"), isPref, allowUser)) {
         return false;
      }
      return true;
   }

   private boolean validate(Collection<? extends IGeomSrc> srcs, guiUnitDoubleField min,
                            guiUnitDoubleField max, int minIdx, int maxIdx, String zone,
                            boolean isPref, boolean allowUser)
   {
      // Builds the labels such as "Min X" and "Max X" from the axis letter, passing them with the
      // field pair and the array indices to the shared min/max check.
      String minName = String.format(Intl.__("Min %s"), zone);
      String maxName = String.format(Intl.__("Max %s"), zone);
      return GeomGuiUtil.validateMinMax(getParent(), min, max, minName, maxName, d_equalAllowed,
                                        new AABoxProp(), minIdx, maxIdx, srcs, isPref, allowUser);
   }

   private static class AABoxProp extends GeomGuiUtil.AGeomProp<AABoxGeom>
   {
      public AABoxProp()
      {
      }

      @Override
      protected AABoxGeom constructGeom(AABoxGeom geom, double[] vals)
      {
         // Reads vals in the min-then-max order and copies swizzle from the given box, so geom
         // must not be null.
         return new AABoxGeom(new Point3d(vals[0], vals[1], vals[2]),
                              new Point3d(vals[3], vals[4], vals[5]), geom.swizzle);
      }

      @Override
      protected double[] saveData(AABoxGeom geom)
      {
         // The layout here must match constructGeom exactly for a save followed by a rebuild to
         // return the same box.
         double[] vals = new double[6];
         vals[0] = geom.min.x;
         vals[1] = geom.min.y;
         vals[2] = geom.min.z;
         vals[3] = geom.max.x;
         vals[4] = geom.max.y;
         vals[5] = geom.max.z;
         return vals;
      }
   }

   /** Tabs through the fields axis by axis: min then max of X, Y, Z. */
   private class BoxTraversalPolicy extends FocusTraversalPolicy
   {
      @Override
      public Component getComponentAfter(Container container, Component component)
      {
         // Forward order is minX, maxX, minY, maxY, minZ, maxZ; after maxZ it returns null, and
         // any component outside the six fields sends focus to minX.
         if (component.equals(d_minX)) {
            return d_maxX;
         }
         if (component.equals(d_maxX)) {
            return d_minY;
         }
         if (component.equals(d_minY)) {
            return d_maxY;
         }
         if (component.equals(d_maxY)) {
            return d_minZ;
         }
         if (component.equals(d_minZ)) {
            return d_maxZ;
         }
         if (component.equals(d_maxZ)) {
            return null;
         } else {
            return d_minX;
         }
      }

      @Override
      public Component getComponentBefore(Container container, Component component)
      {
         // Mirrors getComponentAfter: minX has no predecessor and returns null, while an unknown
         // component falls back to minX.
         if (component.equals(d_minX)) {
            return null;
         }
         if (component.equals(d_maxX)) {
            return d_minX;
         }
         if (component.equals(d_minY)) {
            return d_maxX;
         }
         if (component.equals(d_maxY)) {
            return d_minY;
         }
         if (component.equals(d_minZ)) {
            return d_maxY;
         }
         if (component.equals(d_maxZ)) {
            return d_minZ;
         } else {
            return d_minX;
         }
      }

      @Override
      public Component getDefaultComponent(Container container)
      {
         return d_minX;
      }

      @Override
      public Component getFirstComponent(Container container)
      {
         return d_minX;
      }

      @Override
      public Component getLastComponent(Container container)
      {
         // Matches the end of the forward chain, so the first and last components agree with the
         // order in getComponentAfter.
         return d_maxZ;
      }
   }
}
