/*
 * Provides the Swing editor for a vent's geometry: an embedded AARectangleEditor holds the
 * rectangle and its plane, and a combo box picks the vent's normal. The combo's items are Integer
 * codes from one of three per-plane arrays, swapped when the plane selection changes. load and
 * save pass the rectangle to the nested editor first, then move the normal through normalProp,
 * translating between combo index and constant vector with getNormalIx and getNormal.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.domain.IGeomSrc;
import eltabex.domain.geom.Vent;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IGeom;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.util.PropertyUtil;

public class VentGeomEditor extends guiPanel
   implements IGeomEditor<Vent.VentGeom>
{
   //------------------------------------------------------------
   // Variables
   //------------------------------------------------------------

   public static final String FACE_NAME = Intl.__("Face");
   /**
    * Its item array is replaced by the plane listener, so load and save work with its index rather
    * than its item.
    */
   private final guiComboBox<Integer> d_cbNormal;
   private final AARectangleEditor d_rectEditor;

   // Combo box items per plane: 0 = automatic, -n/+n = negative/positive axis n
   private final Integer[] d_aiXNormals = new Integer[]{
      new Integer(0), new Integer(-1), new Integer(1)};
   private final Integer[] d_aiYNormals = new Integer[]{
      new Integer(0), new Integer(-2),
      new Integer(2)};
   private final Integer[] d_aiZNormals = new Integer[]{
      new Integer(0), new Integer(-3),
      new Integer(3)};
   /**
    * These are slot indices shared by all three arrays: each array lists automatic, negative axis
    * and positive axis in that order, so an index means the same choice on every plane.
    */
   private static final int NORMALIX = 0;
   private static final int NEGIX = 1;
   private static final int POSIX = 2;

   //------------------------------------------------------------
   // Methods
   //------------------------------------------------------------

   public VentGeomEditor()
   {
      super(new GridBagLayout());
      d_cbNormal = new guiComboBox<Integer>(d_aiXNormals);
      d_cbNormal.setRenderer(new NormalListCellRenderer());

      d_rectEditor = new AARectangleEditor(true);

      // Plane indices 0, 1 and 2 pick the X, Y and Z arrays.
      d_rectEditor.getPlaneCB().addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            int curix = d_cbNormal.getSelectedIndex();
            int ix = d_rectEditor.getPlaneCB().getSelectedIndex();
            if(ix == 0)
               d_cbNormal.setItems(d_aiXNormals);
            else if(ix == 1)
               d_cbNormal.setItems(d_aiYNormals);
            else
               d_cbNormal.setItems(d_aiZNormals);
            // Restoring the old index keeps the same slot across planes, so "-X" at index 1
            // becomes "-Y" when the plane moves from index 0 to 1.
            d_cbNormal.setSelectedIndex(curix);
         }
      });

      int row = 0;
      GridBagUtil.add(this, new guiLabel(Intl.__("Normal Direction:")),
         0, row, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.add(this, d_cbNormal,
         1, row, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
      row++;
      GridBagUtil.add(this, d_rectEditor,
         0, row, 2, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
      GridBagUtil.addGlue(this);
   }
   public String[] getFaceNames(){
      return new String[]{ FACE_NAME };
   }
   public int getNumFaces()
   {
      return 1;
   }
   public int[] getFaceOrder(IGeom geom) {return null;}
   public String getGeomName()
   {
      return Intl.__("Vent Geometry");
   }
   public guiPanel getPanel()
   {
      return this;
   }
   public boolean validateData(
      Collection<? extends IGeomSrc> objs, boolean editOne, boolean show)
   {
      return d_rectEditor.validateData(objs, editOne, show);
   }
   public void load(Collection<? extends IGeomSrc> objs)
   {
      // The rectangle is loaded first, so getNormalIx reads the plane selection as it stands after
      // that load.
      d_rectEditor.load(objs);

      Object o = PropertyUtil.getProperty(normalProp, objs);
      // Anything not a Vector3d, including null, leaves the combo with no item selected.
      if(!(o instanceof Vector3d)) o = null;
      if(o == null)
         d_cbNormal.setSelectedItem(null);
      else if(o.equals(GeomConstants.VEC3D_ZERO))
         d_cbNormal.setSelectedIndex(0);
      else{
         Vector3d vec = (Vector3d)o;
         d_cbNormal.setSelectedIndex(getNormalIx(vec));
      }         
   }
   /**
    * The slot comes from the sign of the component along the selected plane's axis. For example,
    * with plane 1 and (0, -1, 0), y is not above zero, giving NEGIX, the "-Y" item. A plane index
    * outside 0..2 yields -1.
    */
   private int getNormalIx(Vector3d vec)
   {
      switch (d_rectEditor.getPlaneCB().getSelectedIndex()){
      case 0:
         return vec.x > 0 ? POSIX : NEGIX;
      case 1:
         return vec.y > 0 ? POSIX : NEGIX;
      case 2:
         return vec.z > 0 ? POSIX : NEGIX;
      default:
         return -1;
      }
   }
   /**
    * This is the inverse of getNormalIx. It gives the zero vector for automatic, an axis constant
    * otherwise, or null for an unknown plane index.
    */
   private Vector3d getNormal(int ix)
   {
      if(ix == NORMALIX) return GeomConstants.VEC3D_ZERO;

      switch (d_rectEditor.getPlaneCB().getSelectedIndex()){
      case 0:
         return ix == POSIX ? GeomConstants.VEC3D_XPOS : GeomConstants.VEC3D_XNEG;
      case 1:
         return ix == POSIX ? GeomConstants.VEC3D_YPOS : GeomConstants.VEC3D_YNEG;
      case 2:
         return ix == POSIX ? GeomConstants.VEC3D_ZPOS : GeomConstants.VEC3D_ZNEG;
      default:
         return null;
      }
   }

   public void save(Collection<? extends IGeomSrc> objs)
   {
      d_rectEditor.save(objs);
      int ix = d_cbNormal.getSelectedIndex();
      // With no selection, only the rectangle is saved and each normal is kept.
      if(ix < 0) return;
      Vector3d vec = getNormal(ix);
      if(vec == null) return;
      // Automatic is stored as a null normal, and normalProp.get turns that back into the zero
      // vector.
      if(vec.equals(GeomConstants.VEC3D_ZERO))
         vec = null;
      PropertyUtil.setProperty(normalProp, vec, objs);
   }

   private final PropertyUtil.IProp normalProp =
      new PropertyUtil.AProp<IGeomSrc, Vector3d>(IGeomSrc.class){
      public Object get(IGeomSrc obj)
      {
         Vent.VentGeom geom = (Vent.VentGeom)obj.getGeom();
         return geom.normal == null ? GeomConstants.VEC3D_ZERO : geom.normal;
      }
      public void set(IGeomSrc obj, Vector3d val)
      {
         Vent.VentGeom geom = (Vent.VentGeom)obj.getGeom();
         // The geometry is replaced by a new VentGeom that keeps the old fireSpread.
         obj.setGeom(new Vent.VentGeom(geom, val, geom.fireSpread));
      }
   };

   private class NormalListCellRenderer extends DefaultListCellRenderer
   {
      public Component getListCellRendererComponent(JList list,
         Object val, int index, boolean isSelected, boolean cellHasFocus)
      {
         JLabel label = (JLabel)super.getListCellRendererComponent(
            list, val, index, isSelected, cellHasFocus);

         if(val == null){
            label.setText("");
            return label;
         }

         int ci = ((Integer)val).intValue();

         // Codes outside -3..3 keep the text set by the superclass call.
         if(ci == 0)
            label.setText(Intl.__("Automatic (Recommended)"));
         else if(ci == -1)
            label.setText("-X");
         else if(ci == 1)
            label.setText("+X");
         else if(ci == -2)
            label.setText("-Y");
         else if(ci == 2)
            label.setText("+Y");
         else if(ci == -3)
            label.setText("-Z");
         else if(ci == 3)
            label.setText("+Z");
         
         return label;
      }
   }
}
