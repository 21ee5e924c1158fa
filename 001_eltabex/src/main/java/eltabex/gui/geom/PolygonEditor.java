/*
 * Edits a single-loop polygon as a three-column table of X, Y and Z lengths, one row per vertex,
 * and offers it to the geometry editor framework as a one-face shape. load(IPolygon) fills the
 * rows from a polygon, converting from Geometry.LU to the application's length unit. save and
 * validateData both read the rows back through getPoints, which drops repeated consecutive points
 * and a closing point equal to the first. The collection forms of load and save go through
 * polyProp, and every table model event is passed on to getComm().touch.
 */
package eltabex.gui.geom;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;
import melvotra.util.PropertyUtil;

public class PolygonEditor extends guiPanel implements IGeomEditor<IPolygon> {
   /**
    * The single name returned by getFaceNames, matching getNumFaces returning 1.
    */
   public static final String FACE_NAME = Intl.__("Face");
   private final guiDefaultTableModel d_model;
   private final guiTable d_table;
   /**
    * Adapter PropertyUtil uses to read and write each source's geometry; get casts getGeom() to
    * IPolygon, and polygons are compared with PolyUtil.polysEqual.
    */
   private final PropertyUtil.IProp<IGeomSrc,IPolygon> polyProp;

   public PolygonEditor() {
      super(new GridBagLayout());
      
      this.polyProp = new PropertyUtil.AProp<IGeomSrc,IPolygon>(IGeomSrc.class) {
         public Object get(IGeomSrc p) {
            return (IPolygon) p.getGeom();
         }
         public void set(IGeomSrc p, IPolygon poly) {
            p.setGeom(poly);
         }
         public boolean equal(IPolygon poly1, IPolygon poly2) {
            return PolyUtil.polysEqual(poly1, poly2);
         }
      };
      
      Class[] ec = {UnitDouble.class, UnitDouble.class, UnitDouble.class};
      String[] en = {Intl.__("X"), Intl.__("Y"), Intl.__("Z")};
      guiTableEditor e = new guiTableEditor(guiTableUtil.fixedColumnTable(en, ec), 30);
      d_table = e.getTable();
      // One editor instance serves all three columns, fixed to the length unit current when the
      // panel is built.
      guiTable.UnitDoubleEditor lde = new guiTable.UnitDoubleEditor(EltaBex.getApp().getUnitSystem().getLengthUnit());
      d_table.getColumnModel().getColumn(0).setCellEditor(lde);
      d_table.getColumnModel().getColumn(1).setCellEditor(lde);
      d_table.getColumnModel().getColumn(2).setCellEditor(lde);
      d_table.setPreferredScrollableViewportSize(new Dimension(200, 100));
      // The cast lets load call setNumRows on the model.
      d_model = (guiDefaultTableModel) d_table.getModel();

      int y = 0;
      GridBagUtil.add(this, new guiLabel(Intl.__("Points:")), 0, y, 1, 1, 0, 0, 0, 
                              12, GridBagConstraints.NONE, 0.0, 0.0, 
                              GridBagConstraints.NORTHWEST);
      GridBagUtil.add(this, e, 1, y, 1, 1, 0, 0, 0, 0, 
                              GridBagConstraints.BOTH, 1.0, 1.0, 
                              GridBagConstraints.NORTHWEST);
      
      // add a listener so that when we are changed, we notify listeners
      d_model.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
            // Each model event, whatever caused it, is passed straight to touch.
            getComm().touch(e);
         }
      });
   }

   /**
    * Counts raw table rows, so it can exceed the point count getPoints returns after removing
    * duplicates.
    */
   public int getNumSides() {
      return d_model.getRowCount();
   }

   public String[] getFaceNames() {
     return new String[]{ FACE_NAME };
   }

   public int getNumFaces() {
     return 1;
   }
   
   public int[] getFaceOrder(IGeom g) {
     return null;
   }
   
   public String getGeomName() {
     return Intl.__("Polygon");
   }

   public guiPanel getPanel() {
     return this;
   }

   /** validate the contents of the editor against user input rules*/
   public boolean validateData(Collection<? extends IGeomSrc> srcs, boolean verbose, boolean forSave) {
      // check for blank/null contents
      Point3d[] pts = getPoints();
      // Null from getPoints means at least one cell is empty.
      if (pts == null) {
         error(verbose, Intl.__("Empty cells are not permitted."));
         return false;
      }
      // With several sources an empty table is accepted; save then gets null from save() and
      // leaves every source's polygon as it was.
      if (pts.length == 0 && srcs.size() > 1) return true;
   
      // other checks
      if (pts.length < 3) {
         // The count is taken after duplicate removal, so rows A, B, A reduce to two points and
         // fail here.
         error(verbose, Intl.__("Polygons must have at least 3 points."));
         return false;
      }

      // The returned indices are selected in the table before the message so the offending points
      // stand out.
      int[] idxs = Util3D.getNonCoplanar(1e-6, pts);
      if (idxs.length > 0) {
         d_table.getSelectionModel().clearSelection();
         for (int i : idxs)
            d_table.getSelectionModel().addSelectionInterval(i, i);
         error(verbose, Intl.__("All points must be coplanar."));
         return false;
      }
   
      return true;
   }

   /**
    * Only shows a modal dialog in verbose mode; the caller's return value is the same either way.
    */
   private void error(boolean verbose, String msg) {
      if (!verbose) return;
      JOptionPane.showMessageDialog(this, 
         msg, Intl.__("Invalid Polygon"), JOptionPane.ERROR_MESSAGE);
   }

   public void load(Collection<? extends IGeomSrc> srcs) {
     // Any result that is not an IPolygon, including null, reaches load(null) and clears the
     // table.
     Object o = PropertyUtil.getProperty(polyProp, srcs);
     if (o instanceof IPolygon) o = ((IPolygon) o);
     else o = null;
     load((IPolygon) o);
   }

   public void save(Collection<? extends IGeomSrc> srcs) {
     IPolygon poly = save();
     if (poly != null) PropertyUtil.setProperty(polyProp, poly, srcs);
   }

   /**
    * Converts every row to Geometry.LU and stops with null at the first empty cell. Rows A, A, B,
    * C, A give [A, B, C, A] from the loop, then the trailing A is removed as it equals the first.
    */
   private Point3d[] getPoints() {
      List<Point3d> pts = new ArrayList<Point3d>();
      Point3d last = null;
      for (int r = 0; r < d_model.getRowCount(); r++) {
         UnitDouble x = (UnitDouble) d_model.getValueAt(r, 0);
         UnitDouble y = (UnitDouble) d_model.getValueAt(r, 1);
         UnitDouble z = (UnitDouble) d_model.getValueAt(r, 2);
         if (x == null || y == null || z == null) return null;
         Point3d pt = new Point3d(x.getValue(Geometry.LU), 
                           y.getValue(Geometry.LU), z.getValue(Geometry.LU));
         // equals(null) is false, so the first row is always kept.
         if (!pt.equals(last)) pts.add(pt);
         last = pt;
      }
      // If every row holds the same point, the single kept point is removed too and an empty array
      // results.
      if (last != null && pts.get(0).equals(last)) pts.remove(pts.size()-1);
      return pts.toArray(new Point3d[pts.size()]);
   }

   // load a polygon (plane, any number of points)
   public void load(IPolygon poly) {
      // Null clears all rows, which the collection load uses when no polygon is found.
      if (poly == null) {
         d_model.setNumRows(0);
         return;
      }

      // Values are shown in the application's current length unit, converted from Geometry.LU.
      Unit u = EltaBex.getApp().getUnitSystem().getLengthUnit();
      // Only loop 0 is read; the assert is checked only when assertions are enabled.
      assert( poly.getNumLoops() == 1 );
   
      // Rows are sized first so each setValueAt writes to an existing row.
      d_model.setNumRows(poly.getNumPoints(0));
      for (int i = 0; i < poly.getNumPoints(0); i++) {
         Point3d pt = poly.getPoint(0, i);
         d_model.setValueAt(UnitDouble.from(pt.x, Geometry.LU, u), i, 0);
         d_model.setValueAt(UnitDouble.from(pt.y, Geometry.LU, u), i, 1);
         d_model.setValueAt(UnitDouble.from(pt.z, Geometry.LU, u), i, 2);
      }
   }

   // save a polygon (plane, any number of points)
   public IPolygon save() {
      Point3d[] pts = getPoints();
      if (pts == null || pts.length == 0) return null;
      // No count or coplanarity check happens here; that is done by validateData.
      IPolygon poly = PolyUtil.newPoly(pts);
      return poly;
   }
}
