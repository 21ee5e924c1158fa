/*
 * Provides the Swing editor for a wall, given by two plan points A and B, a bottom and a top
 * height, and a thickness, each in its own length field. Fields get default values in metres,
 * converted to the application's length unit. load and save move the seven values between the
 * fields and the objects through GeomGuiUtil, with WallProp packing a WallGeom into and out of a
 * seven-element array in a fixed order. validateData checks the bottom and top pair, and a custom
 * focus policy sets the Tab order of the fields.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.JLabel;
import javax.vecmath.Point2d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.WallGeom;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

public class WallGeomEditor extends guiPanel
   implements IGeomEditor<WallGeom>
{
   //------------------------------------------------------------
   // Variables
   //------------------------------------------------------------

   public static final String[] FACE_NAMES = new String[]{
      Intl.__("Side 1"), Intl.__("Side 2"), Intl.__("Side 3"),
      Intl.__("Side 4"), Intl.__("Bottom"), Intl.__("Top")
   };
   /**
    * The seven fields map by position to WallProp's data array: A x, A y, B x, B y, bottom, top,
    * thickness.
    */
   private final guiUnitDoubleField d_ptAX;
   private final guiUnitDoubleField d_ptAY;
   private final guiUnitDoubleField d_ptBX;
   private final guiUnitDoubleField d_ptBY;
   private final guiUnitDoubleField d_bottomZ;
   private final guiUnitDoubleField d_topZ;
   private final guiUnitDoubleField d_thickness;

   //------------------------------------------------------------
   // Methods
   //------------------------------------------------------------

   public WallGeomEditor()
   {
      super(new GridBagLayout());
      // Together these two calls make Tab move through the seven fields in the order CoordsFocusTP
      // gives.
      setFocusTraversalPolicy(new CoordsFocusTP());
      setFocusTraversalPolicyProvider(true);

      // The default wall runs from (0, 0) to (2, 0) metres, is 3 metres high and is 0.2 metres
      // thick.
      d_ptAX = newField(0, SI.METER);
      d_ptAY = newField(0, SI.METER);
      d_ptBX = newField(2, SI.METER);
      d_ptBY = newField(0, SI.METER);
      d_bottomZ = newField(0, SI.METER);
      d_topZ = newField(3, SI.METER);
      d_thickness = newField(0.2, SI.METER);

      guiLabel ptA = new guiLabel(Intl.__("Point A") + ":");
      guiPanel ptAPanel = new guiPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
      ptAPanel.add(new JLabel("x:"));
      ptAPanel.add(d_ptAX);
      ptAPanel.add(new JLabel("y:"));
      ptAPanel.add(d_ptAY);

      guiLabel ptB = new guiLabel(Intl.__("Point B") + ":");
      guiPanel ptBPanel = new guiPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
      ptBPanel.add(new JLabel("x:"));
      ptBPanel.add(d_ptBX);
      ptBPanel.add(new JLabel("y:"));
      ptBPanel.add(d_ptBY);

      guiLabel bottomLabel = new guiLabel(Intl.__("Bottom Z") + ":");
      guiLabel topLabel = new guiLabel(Intl.__("Top Z") + ":");
      guiLabel thicknessLabel = new guiLabel(Intl.__("Thickness") + ":");

      int row = 0;
      // The row is bumped before the first add, so the grid starts at row 1 and row 0 stays empty.
      row++;
      GridBagUtil.add(this, ptA,
         0, row, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.add(this, ptAPanel,
         1, row, 5, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      row++;
      GridBagUtil.add(this, ptB,
         0, row, 1, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.add(this, ptBPanel,
         1, row, 5, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      row++;
      GridBagUtil.add(this, bottomLabel,
         0, row, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_bottomZ,
         1, row, 1, 1, 0, 6, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      row++;
      GridBagUtil.add(this, topLabel,
         0, row, 1, 1, 0, 0, 12, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_topZ,
         1, row, 1, 1, 0, 6, 12, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      row++;
      GridBagUtil.add(this, thicknessLabel,
         0, row, 1, 1, 0, 0, 0, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_thickness,
         1, row, 1, 1, 0, 6, 0, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.addGlue(this);
   }
   /**
    * The default is converted from the given unit into the application's length unit, so the field
    * shows it in that unit; with feet, for example, 3 m becomes about 9.84 ft.
    */
   private static guiUnitDoubleField newField(double val, Unit unit)
   {
      Unit preferredUnit = EltaBex.getApp().getUnitSystem().getLengthUnit();
      val = UnitDouble.convert(val, unit, preferredUnit);
      guiUnitDoubleField field = new guiUnitDoubleField(val, preferredUnit);
      field.setColumns(8);
      field.setEmptyAllowed(true);
      return field;
   }

   public String getGeomName()
   {
      return Intl.__("Wall");
   }
   public guiPanel getPanel()
   {
      return this;
   }
   public String[] getFaceNames(){
      return FACE_NAMES;
   }
   public int[] getFaceOrder(IGeom geom) {return null;}
   /**
    * The count matches the six entries of FACE_NAMES.
    */
   public int getNumFaces() { return 6; }
   public boolean validateData(
      Collection<? extends IGeomSrc> d_objs, boolean _editOne, boolean _show)
   {
      // indices 4 and 5 are bottom and top in the WallProp data array
      if(!GeomGuiUtil.validateMinMax(getParent(), d_bottomZ, d_topZ,
         Intl.__("Bottom Z"), Intl.__("Top Z"),
         true, new WallProp(), 4, 5,
         d_objs, _editOne, _show))
         return false;
      return true;
   }
   public void load(Collection<? extends IGeomSrc> d_objs)
   {
      // The count 7 must equal the length of the array WallProp.saveData builds, and vals is read
      // back in that same order.
      UnitDouble[] vals = GeomGuiUtil.getDataVals(d_objs, new WallProp(), 7);
      d_ptAX.setValue(vals[0]);
      d_ptAY.setValue(vals[1]);
      d_ptBX.setValue(vals[2]);
      d_ptBY.setValue(vals[3]);
      d_bottomZ.setValue(vals[4]);
      d_topZ.setValue(vals[5]);
      d_thickness.setValue(vals[6]);
   }
   public void save(Collection<? extends IGeomSrc> d_objs)
   {
      // Values are passed in the order of WallProp's array, so constructGeom receives each one at
      // the matching index.
      GeomGuiUtil.setDataVals(d_objs, new WallProp(),
         d_ptAX.getValue(), d_ptAY.getValue(),
         d_ptBX.getValue(), d_ptBY.getValue(),
         d_bottomZ.getValue(), d_topZ.getValue(),
         d_thickness.getValue());
   }

   /**
    * Bridges WallGeom and the flat value array used by GeomGuiUtil: saveData flattens a wall and
    * constructGeom rebuilds one.
    */
   private static class WallProp extends GeomGuiUtil.AGeomProp<WallGeom>
   {
      public WallProp()
      {
      }
      protected WallGeom constructGeom(WallGeom src, double[] vals)
      {
         // The source geometry is not read; the new wall is built from vals alone, so every value
         // it needs must be in the array.
         return new WallGeom(new Point2d(vals[0], vals[1]),
            new Point2d(vals[2], vals[3]),
            vals[4], vals[5], vals[6]);
      }
      protected double[] saveData(WallGeom src)
      {
         // For example, the default wall flattens to [0, 0, 2, 0, 0, 3, 0.2].
         double[] vals = new double[7];
         vals[0] = src.a.x;
         vals[1] = src.a.y;
         vals[2] = src.b.x;
         vals[3] = src.b.y;
         vals[4] = src.bottom;
         vals[5] = src.top;
         vals[6] = src.thickness;
         return vals;
      }
   }

   /**
    * The order is fixed and components are matched by equals. Any other component, and the two
    * ends of the chain (after thickness, before point A's x), give null.
    */
   private class CoordsFocusTP extends FocusTraversalPolicy
   {
      public Component getComponentAfter(Container root, Component comp)
      {
         if(comp.equals(d_ptAX))
            return d_ptAY;
         if(comp.equals(d_ptAY))
            return d_ptBX;
         if(comp.equals(d_ptBX))
            return d_ptBY;
         if(comp.equals(d_ptBY))
            return d_bottomZ;
         if(comp.equals(d_bottomZ))
            return d_topZ;
         if(comp.equals(d_topZ))
            return d_thickness;
         return null;
      }
      public Component getComponentBefore(Container root, Component comp)
      {
         if(comp.equals(d_ptAX))
            return null;
         if(comp.equals(d_ptAY))
            return d_ptAX;
         if(comp.equals(d_ptBX))
            return d_ptAY;
         if(comp.equals(d_ptBY))
            return d_ptBX;
         if(comp.equals(d_bottomZ))
            return d_ptBY;
         if(comp.equals(d_topZ))
            return d_bottomZ;
         if(comp.equals(d_thickness))
            return d_topZ;
         return null;
      }
      /**
       * Focus starts at point A's x field, which is also the first component; thickness is the
       * last.
       */
      public Component getDefaultComponent(Container root)
      {
         return d_ptAX;
      }
      public Component getFirstComponent(Container root)
      {
         return d_ptAX;
      }
      public Component getLastComponent(Container root)
      {
         return d_thickness;
      }
   }
}
