/*
 * A modal dialog that lets the user choose which measured quantities get animated isosurfaces and
 * which contour values each one uses, edited in a four-column table. The inner table model keeps
 * per-row enable flags and contour lists in arrays indexed by each measurement's position in a
 * sorted list. It is filled from the isosurface manager when the dialog opens and written back
 * only when the dialog closes with result 1. A model listener links the two editable columns and
 * the velocity-sign combo box. Contours are shown and typed as semicolon-separated text in the
 * unit the unit system gives for each measurement's unit type.
 */
package eltabex.gui.output;

import static eltabex.Intl.__;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiTable;
import melvotra.units.UnitDouble;
import melvotra.util.CompositeTask;
import melvotra.util.Global;

public class IsofDialog extends guiDialog
  {
      private final PyroMod             d_pyroMod;
      private final UnitSystem          d_unitSystem;
      private final IsosurfaceMgr       d_isofList;
      private final guiTable            d_table;
      private final IsofTableModel      d_model;
      private final guiComboBox<Measurements.VelocitySign>  d_velSignCB;

      public IsofDialog(JFrame owner)
       {
          super(owner,__("Animated Isosurfaces"),9);

          // The mediator supplies both the measurement catalogue that defines the table rows and
          // the isosurface manager that is read on open and replaced on save.
          d_pyroMod       = EltaBex.getApp().getMediator();
          d_unitSystem    = EltaBex.getApp().getUnitSystem();
          d_isofList      = d_pyroMod.getIsofList();
          d_model         = new IsofTableModel(d_pyroMod.getMeasurements());
          d_table         = new guiTable(d_model,0);

          // The contour column holds List<UnitDouble> values, so it needs its own renderer and
          // editor to show and accept them as text instead of the list's default string form.
          TableColumn contourCol = d_table.getColumnModel().getColumn(IsofTableModel.CONTOUR_COL_ID);
          contourCol.setCellRenderer(new UnitDoubleListRenderer());
          contourCol.setCellEditor(new UnitDoubleListEditor());

          JScrollPane               scroller = new JScrollPane(d_table);
          final TableColumn         col = d_table.getColumnModel().getColumn(0);
          // Pins the first (check box) column to its preferred width so extra space goes to the
          // other columns.
          col.setMaxWidth(col.getPreferredWidth());
          contourCol.setPreferredWidth(200);
          d_table.autoSizeColumns(true,200);

          final guiLabel velSignLbl         = new guiLabel(__("Velocity Sign:"));
          velSignLbl.setToolTipText( "VELO_INDEX" );
          d_velSignCB               = new guiComboBox<Measurements.VelocitySign>(Measurements.VelocitySign.values());

          guiPanel                  dPan = getDialogPane();

          dPan.setLayout(new GridBagLayout());
          {  // Add components
              guiLabel lbl = new guiLabel(__("Multiple contour values must be separated by a semi-colon (;)."));
              int                       row = 0;

              GridBagUtil.add(dPan,scroller,0,row++,2,1,0,18,6,12,1,1.,1.,17);
              GridBagUtil.add(dPan,lbl,     0,row++,2,1,0,18,12,6,0,0.,0.,17);
              GridBagUtil.add(dPan,velSignLbl,0,row,1,1,0,18,6,6,0,0.,0.,17);
              GridBagUtil.add(dPan,d_velSignCB,1,row++,1,1,0,0,6,6,0,0.,0.,17);
          }

          // Must run after d_velSignCB exists, because loading a velocity isosurface selects its
          // sign in the combo box. It also runs before the listener below is attached, so loading
          // does not trigger the column coupling.
          d_model.loadValues();
          // Prepare the window layout:
          setResizable(true);
          setMinimumSizeEnabled(true);
          loadPreferredSize(PyroPrefs.LastIsofDlgSizeX.key, PyroPrefs.LastIsofDlgSizeY.key);

          d_model.addTableModelListener(new TableModelListener()
             {
                public void tableChanged(TableModelEvent e)
                 {
                      // Events from fireTableCellUpdated carry a single cell, so the first row and
                      // the column identify the edited cell.
                      int row = e.getFirstRow();
                      int col = e.getColumn();

                      if (col==IsofTableModel.MEASURE_COL_ID)
                       {
                            // Only ticking a row moves the selection to its contour cell;
                            // unticking leaves the selection where it is.
                            if (((Boolean)d_model.getValueAt(row,col)).booleanValue())
                                d_table.changeSelection(row,IsofTableModel.CONTOUR_COL_ID,false,false);
                          // Handle dependant enabling conditions:
                            updateVelIndexComps(velSignLbl,d_velSignCB);
                       }
                      else
                      if (col==IsofTableModel.CONTOUR_COL_ID)
                       {
                            @SuppressWarnings("unchecked")
                                    List<UnitDouble> contours = (List<UnitDouble>)d_model.getValueAt(row,col);
                            // A row counts as enabled exactly when it has at least one contour
                            // value, so clearing the text unticks the row.
                            boolean enStatus = contours!=null && !contours.isEmpty();

                            // This fires a second event for the measure column, which re-enters
                            // this listener and refreshes the velocity-sign controls.
                            d_model.setValueAt(enStatus,row,IsofTableModel.MEASURE_COL_ID);
                       }
                 };
         });

          // Brings the velocity-sign controls in line with the state loaded before the listener
          // existed.
          updateVelIndexComps(velSignLbl,d_velSignCB);
      }
      private void updateVelIndexComps(Component ...comps)
       {
          // Requires VELOCITY to be among the table's quantities; otherwise the lookup returns
          // null and unboxing it throws.
          int            ixVel = d_model.d_ixMap.get(Measurements.VELOCITY);
          boolean        enStatus = d_model.d_enableStatus[ixVel];

          for(Component c : comps)
              c.setEnabled(enStatus);
       }
      /**
       * Displays the dialog in a modal mode. Only updates the internal
       * mediator if user confirmed the changes.
       */
      public int doModal()
       {
          // A result of 1 means the user confirmed; any other result discards the edits.
          int result = super.doModal();

          // The window size is remembered whether the dialog was confirmed or cancelled.
          savePreferredSize(PyroPrefs.LastIsofDlgSizeX.key, PyroPrefs.LastIsofDlgSizeY.key);
          if (result==1)
              d_model.saveValues();
          return result;
       }
      /**
       * Called to validate internal data elements. Shows an error message
       * if necessary.
       *
       * Overridden to check that each enabled row has contour values.
       */
      public boolean validateData(boolean inBatch, boolean showUI)
       {
          // Base-class checks run first; the model's own check runs only if they pass.
          if (super.validateData(inBatch,showUI)==false)
              return false;

          return d_model.validateData();
       }
      /**
       * Converts each value into the measurement's current display unit and joins the values with
       * "; ". For example, two contours give "a; b", and an empty list gives an empty string.
       */
      private String renderUDList(JTable aTable, int rowIx, int colIx,
                                  List<UnitDouble> contours)
       {
          Measurement   msr = d_model.d_availMsr[rowIx];
          Unit          unit = d_unitSystem.getUnit(msr.getUnitType());
          StringBuffer  buf = new StringBuffer();

          if (!contours.isEmpty())
           {
             for (int ix=0;ix<contours.size();ix++)
              {
                 if (ix!=0)
                     buf.append("; ");
                 buf.append(Global.format(contours.get(ix).getValue(unit)));
              }
           }
          return buf.toString();
       }
      /**
       * Spaces and semicolons both act as separators, and runs of them yield no empty tokens. So
       * "1.5;2", "1.5 ; 2" and "1.5 2" each give two values, and blank text gives an empty list.
       * If any token fails to parse, the whole result is null.
       */
      private List<UnitDouble> parseUDList(Measurement msr, String text)
       {
          Unit                  unit = d_unitSystem.getUnit(msr.getUnitType());
          List<UnitDouble>      result = new ArrayList<UnitDouble>();
          StringTokenizer       tokenizer = new StringTokenizer(text," ;");

          while (tokenizer.hasMoreTokens())
           {
              String            token = tokenizer.nextToken().trim();
              double            value;

              try { value = Global.parseDouble(token); }
              catch(ParseException e)
               { return null; }

              result.add(new UnitDouble(value,unit));
           }
          return result;
       }
    /**
     * Cell editor which edits a list of contour values as text.
     */
      private class UnitDoubleListEditor extends DefaultCellEditor
        {
            /**
             * Recorded when editing starts so stopCellEditing can parse the text in that row's
             * unit.
             */
            private Measurement         d_editingMeasure;
            private List<UnitDouble>    d_list;

            public UnitDoubleListEditor()
             {
                super(new JTextField());

                JTextField tf = (JTextField)getComponent();

                tf.setHorizontalAlignment(JTextField.RIGHT);
             }
            public Component getTableCellEditorComponent(JTable table, Object value,
                                                         boolean isSelected, int rowIx, int colIx)
             {
                JTextField tf = (JTextField)getComponent();

                // The row index here is a view index and is used directly as a model index, so
                // rows must not be sorted or filtered.
                d_editingMeasure = d_model.d_availMsr[rowIx];
                d_list           = (List<UnitDouble>)value;
                tf.setText(renderUDList(table,rowIx,colIx,d_list));
                return tf;
             }
            public boolean stopCellEditing()
             {
                JTextField                  tf = (JTextField)getComponent();
                List<UnitDouble>            list = parseUDList(d_editingMeasure,tf.getText());

                // Returning false keeps the editor open with the invalid text, so the model is not
                // changed.
                if (list==null)
                    return false;
                   else
                    {
                      // d_list must be set before the superclass call, because that call notifies
                      // the table, which then reads getCellEditorValue and passes the value to
                      // setValueAt.
                      d_list = list;
                      super.stopCellEditing();
                      return true;
                    }
             }
            public Object getCellEditorValue()
             {
                return d_list;
             }

        }
    /**
     * Specialized cell rendered for cells corresponding to a measurement and unit.
     */
      private class UnitDoubleListRenderer extends DefaultTableCellRenderer
        {
            public UnitDoubleListRenderer()
             { setHorizontalAlignment(JLabel.RIGHT); }

            public Component getTableCellRendererComponent(JTable table, Object value,
                                boolean isSelected, boolean hasFocus, int rowIx, int colIx)
             {
                // The superclass sets selection colours and focus state; the text it derived from
                // the list's toString is then replaced.
                Component                   comp = super.getTableCellRendererComponent(table,value,isSelected,
                                                                hasFocus,rowIx,colIx);
                List<UnitDouble>            contourList = (List<UnitDouble>)value;
                String                      text = renderUDList(table,rowIx,colIx,contourList);

                setText(text);
                return comp;
             }
        }
    /**
     * Data model for this table
     */
      private class IsofTableModel extends AbstractTableModel
        {
            /**
             * Column indices are shared with the dialog's listener, renderer and editor setup.
             */
            public static final int       MEASURE_COL_ID = 0;
            public static final int       DESCRIPT_COL_ID = 1;
            public static final int       CONTOUR_COL_ID = 2;
            public static final int       UNIT_COL_ID = 3;

            /**
             * Inverse of d_availMsr: gives the row index for a measurement when loading
             * isosurfaces or looking up velocity.
             */
            private final Map<Measurement,Integer>          d_ixMap;
            private final Measurement[]                     d_availMsr;
            private final boolean[]                         d_enableStatus;
            /**
             * One list per row, never null: each starts empty, and setValueAt turns null into an
             * empty list.
             */
            private final List<UnitDouble>[]                d_contours;

            public IsofTableModel(Measurements measurements)
             {
                Collection<Measurement> msrs;

                msrs = measurements.getQuantities(32);
                // The sorted order fixes the row order and so every index used by the arrays
                // below.
                msrs = Measurements.sort(msrs);
                d_availMsr = msrs.toArray(new Measurement[msrs.size()]);
                d_ixMap    = new HashMap<Measurement,Integer>();

                int     ix = 0;

                for(Measurement msr : d_availMsr)
                    d_ixMap.put(msr,ix++);
                d_enableStatus = new boolean[d_availMsr.length];
                Arrays.fill(d_enableStatus,false);
                // create contours lists for various items:
                d_contours = new List[d_availMsr.length];
                for (int i = 0; i < d_availMsr.length; i++)
                    d_contours[i] = new ArrayList<UnitDouble>();
             }
            public boolean validateData()
             {
                for(int ix=0;ix<getRowCount();ix++)
                 {
                    boolean enStatus = ((Boolean)getValueAt(ix,MEASURE_COL_ID)).booleanValue();

                    if (enStatus)
                      {
                        List<UnitDouble> contours = (List<UnitDouble>)getValueAt(ix,CONTOUR_COL_ID);

                        // An enabled row with an empty list fails validation, which stops the
                        // dialog from accepting the changes.
                        if (contours.isEmpty())
                         {
                            showMessageBox(__("Each enabled quantity must have a list of contour values."));
                            return false;
                         }
                      }
                 }

                return true;
             }
            public void loadValues()
             {
                Collection<? extends Isosurface>   isofs = d_isofList.toCollection();

                for(Isosurface isof : isofs)
                 {
                    // Each existing isosurface's measurement must be among the available
                    // quantities, or this unboxing of a null lookup throws.
                    int         ix = d_ixMap.get(isof.getMeasurement());

                    setValueAt(true,ix,MEASURE_COL_ID);
                    // setValueAt copies the list, so later edits in the table do not alter the
                    // isosurface's own list.
                    setValueAt(isof.getContours(),ix,CONTOUR_COL_ID);
                    if (isof.getMeasurement().equals(Measurements.VELOCITY))
                        d_velSignCB.setSelectedItem(isof.getVelocitySign());
                 }
             }
            public void saveValues()
             {
                int                         ix = 0;
                List<Isosurface>            isofs = new ArrayList<Isosurface>();

                for (ix = 0; ix < getRowCount(); ix++)
                 {
                    // Reads the flag array directly, which holds the same value the measure column
                    // reports.
                    if (d_enableStatus[ix])
                     {
                        Measurement     msr = d_availMsr[ix];
                        @SuppressWarnings("unchecked") List<UnitDouble>      contours = (List<UnitDouble>)getValueAt(ix,CONTOUR_COL_ID);
                        // The isosurface receives the model's own list for that row.
                        Isosurface      isof = new Isosurface(msr,contours);

                        // special case for velocity:
                        if (msr.equals(Measurements.VELOCITY))
                            isof.setVelocitySign((Measurements.VelocitySign)d_velSignCB.getSelectedItem());

                        isofs.add(isof);
                     }
                 }

                // Submit request:
                CompositeTask           cTask = new CompositeTask(d_pyroMod);

                // Clearing first and then adding all as one composite task replaces the manager's
                // contents rather than merging with them.
                cTask.addTask(d_isofList.taskClear());
                cTask.addTask(d_isofList.taskAddAll(isofs));
                d_pyroMod.getTaskManager().exec(cTask,__("Save Isosurfaces"));
             }
            public int getColumnCount()
             { return 4; }
            public int getRowCount()
             { return d_availMsr.length; }
            public String getColumnName(int colId)
             {
                switch (colId)
                 {
                    case MEASURE_COL_ID:
                        return __("Output");

                    case DESCRIPT_COL_ID:
                        return __("Quantity");

                    case CONTOUR_COL_ID:
                        return __("Contour Values");

                    case UNIT_COL_ID:
                        return __("Unit");
                 }
                // An unknown column gets a null header.
                return null;
             }
            public Class getColumnClass(int col)
             {
                switch (col)
                 {
                    case MEASURE_COL_ID:
                        return Boolean.class;

                    case DESCRIPT_COL_ID:
                        return String.class;

                    case CONTOUR_COL_ID:
                        return List.class;

                    case UNIT_COL_ID:
                        return Unit.class;
                 }
                // Columns outside 0 to 3 are not expected; with assertions disabled the method
                // returns null.
                assert false;
                return null;
             }
            public Object getValueAt(int ix, int col)
             {
                switch (col)
                 {
                    case MEASURE_COL_ID:
                        return d_enableStatus[ix];

                    case DESCRIPT_COL_ID:
                        return d_availMsr[ix].getDescription();

                    case CONTOUR_COL_ID:
                        return d_contours[ix];

                    case UNIT_COL_ID:
                        return d_unitSystem.getUnit(d_availMsr[ix].getUnitType());
                 }
                assert false;
                return null;
             }
            public boolean isCellEditable(int ix, int col)
             {
                // Description and unit are derived from the measurement and are read-only.
                return col==MEASURE_COL_ID || col==CONTOUR_COL_ID;
             }
            public void setValueAt(Object value, int ix, int col)
             {
                boolean     fireUpdate = true;

                switch (col)
                 {
                    case MEASURE_COL_ID:
                        // A null value leaves the flag unchanged, but an update event is still
                        // fired.
                        if (value!=null)
                            d_enableStatus[ix] = ((Boolean)value).booleanValue();
                        break;

                    case CONTOUR_COL_ID:
                     {
                        List<UnitDouble>      contours;

                        if (value==null)
                            contours = new ArrayList<UnitDouble>(0);
                           else
                            contours = new ArrayList<UnitDouble>((List<UnitDouble>)value);

                        // ensure all units are compatible:
                        Measurement     msr = d_availMsr[ix];
                        Unit            unit = d_unitSystem.getUnit(msr.getUnitType());
                        UnitDouble      ud;

                        // Compatible values keep their own unit and are converted only when
                        // rendered. An incompatible one keeps its raw number but is relabelled
                        // with the row's unit, so 3 in a foreign unit becomes 3 in the display
                        // unit.
                        for(int i=0;i<contours.size();i++)
                         {
                            ud = contours.get(i);
                            if (UnitDouble.areCompatible(ud.getUnit(),unit)==false)
                                contours.set(i,new UnitDouble(ud.getValueNoUnit(),unit));
                         }

                        d_contours[ix] = contours;
                     } break;

                    default:
                        assert false;
                        // Unknown columns change nothing and fire no event.
                        fireUpdate = false;
                 }
                // The event drives the dialog's listener, which couples the enable flag with the
                // contour list.
                if (fireUpdate)
                    fireTableCellUpdated(ix,col);
             }
        }
  }
