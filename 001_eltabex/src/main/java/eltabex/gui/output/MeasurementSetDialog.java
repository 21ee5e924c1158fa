package eltabex.gui.output;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.AMeasurementSet;

import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiTable;
import melvotra.util.AUndoableTask;
import melvotra.util.TeciProps;

/**
 * A dialog box used to choose a set of measurements.
 *
 */
public class MeasurementSetDialog extends guiDialog {


   //--- PROPERTIES
   
   /** measurement set being edited */
   private final AMeasurementSet d_measurementSet;


   //--- CONTROLS

   /** quantity selection table model */
   private final MeasurementTableModel d_model;

   /** quantity selection table */
   private final guiTable d_tEnabledQuantities;
   private final JScrollPane d_spEnabledQuantities;
   
   /** clear selection button */
   private final JButton d_bClearSelection;
   
   /** number of chosen quantities label */
   private final guiLabel d_lNumberQuansChosen;

   /** velocity sign controls */
   private final guiLabel d_velSignLbl;
   private final guiComboBox<Measurements.VelocitySign> d_velSignCB;

   
   
   //--- OTHER DATA

   /** maximum number of quantities allowed */
   private final int d_maxQuantities;

   /** preferences for size of dialog */
   private final TeciProps.Prop<Integer> d_prefSizeX, d_prefSizeY;


   //--- CREATION

   public MeasurementSetDialog(JFrame p_parent, String p_title,
         	Measurements p_allMsr, AMeasurementSet p_measurementSet,
       		int p_maxQuantities, TeciProps.Prop<Integer> p_prefSizeX, TeciProps.Prop<Integer> p_prefSizeY) {
      // Both size preference keys are read once here and written back after every doModal call, so
      // they must be non-null for the whole life of the dialog.
      super(p_parent, p_title, 9);

      d_measurementSet = p_measurementSet;
      d_maxQuantities = p_maxQuantities;
      d_prefSizeX = p_prefSizeX;
      d_prefSizeY = p_prefSizeY;

      guiPanel dialogPane = getDialogPane();
      dialogPane.setLayout(new GridBagLayout());

      // create our widgets
      d_model = new MeasurementTableModel(p_allMsr, d_measurementSet.getOutputType());
      d_tEnabledQuantities = new guiTable(d_model, 0);
      d_tEnabledQuantities.setCellSelectionEnabled(false);
      d_tEnabledQuantities.setShowVerticalLines(false);
      d_spEnabledQuantities = new JScrollPane(d_tEnabledQuantities);

      d_bClearSelection = new JButton(Intl.__("Clear Selection"));
      d_bClearSelection.addActionListener(new ClearSelectionListener());

      String desc;
      // Integer.MAX_VALUE means there is no limit, and in that case the title and the counter
      // label leave out the maximum.
      if (d_maxQuantities < Integer.MAX_VALUE)
         desc = String.format(Intl.__("Quantities to Output (Choose no more than %d)"), d_maxQuantities);
      else
         desc = String.format(Intl.__("Quantities to Output"));
      TitleSeparator quansTitle = new TitleSeparator(desc);
      d_lNumberQuansChosen = new guiLabel(Intl.__("0 Quantities Chosen"));
      d_lNumberQuansChosen.setForeground(Color.BLUE);
      // Sizing runs after the model is filled, so column widths fit the real descriptions, capped
      // at 200; the checkbox column is then pinned to its preferred width so that only the
      // quantity column grows.
      d_tEnabledQuantities.autoSizeColumns(true, 200);
      TableColumn enableCol = d_tEnabledQuantities.getColumnModel().getColumn(0);
      enableCol.setMaxWidth(enableCol.getPreferredWidth());

      d_velSignLbl = new guiLabel(Intl.__("Velocity Sign:"));
      d_velSignCB = new guiComboBox<Measurements.VelocitySign>(Measurements.VelocitySign.values());
      d_velSignLbl.setToolTipText("PLOT3D_VELO_INDEX");

      // arrange on dialog
      int row = 0;
      GridBagUtil.add(dialogPane, quansTitle, 0, row++, 10, 1, 0, 6, 6, 12);
      GridBagUtil.add(dialogPane, d_spEnabledQuantities, 0, row++, 10, 1,
    		  0, 18, 6, 12, GridBagConstraints.BOTH, 1, 1, GridBagConstraints.WEST);
      {
    	  JPanel _bpanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 0));
    	  _bpanel.add(d_lNumberQuansChosen);
    	  _bpanel.add(d_bClearSelection);
    	  GridBagUtil.add(dialogPane, _bpanel, 0, row++, 10, 1,
    			  0, 12, 6, 12, GridBagConstraints.NONE, 1, 0, GridBagConstraints.CENTER);
      }

      // The velocity sign row is only laid out when VELOCITY is one of the quantities listed for
      // this output type; updateVelSign and loadValues both rely on the same condition.
      if (d_model.d_ixMap.containsKey(Measurements.VELOCITY)) {
         GridBagUtil.add(dialogPane, d_velSignLbl, 0, row, 1, 1, 0, 12, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
         // The column and row are taken from the label's row, and only then is row advanced, so
         // the label and the combo box share one grid row.
         GridBagUtil.add(dialogPane, d_velSignCB, 1, row++, 1, 1, 0, GridBagConstraints.NONE, 6, 12, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      }
      
      // load values from model and update status logic etc.
      loadValues();

	  // respond to table changes
	  d_model.addTableModelListener(new TableModelListener() {
		  public void tableChanged(TableModelEvent p_evt) {
			  updateNumQuansSelected();
			  updateVelSign();
		   }});
      
      // other nice stuff
      setResizable(true);
      setMinimumSizeEnabled(true);
      // The size is restored last, after every widget is in place; otherwise the minimum size
      // could be worked out from an incomplete layout.
      loadPreferredSize(d_prefSizeX.key, d_prefSizeY.key);
   }


   /** 
    * get description of this task for undo queue
    */
   protected String getTaskDesc() {
      return Intl.__("Save Quantities");
   }

   /**
    * display the dialog using a modal dialog, then remember its size
    */
   public int doModal() {
	   // The size is saved however the dialog closes, cancel included, because rc is not checked.
	   int rc = super.doModal();
	   savePreferredSize(d_prefSizeX.key, d_prefSizeY.key);
	   return rc;
   }
   

   /** 
    * check that data is valid for saving
    * @return true if data valid
    */
   public boolean validateData(boolean p_noisy, boolean p_forSave) {
      // The limit is checked only on validation; the checkboxes never stop the user from ticking
      // more than the maximum, and the counter label just turns red.
      if (countSelQuantities() > d_maxQuantities) {
         JOptionPane.showMessageDialog(this,
               String.format(Intl.__("Please choose no more than %d quantities."), d_maxQuantities),
               Intl.__("Error"), JOptionPane.ERROR_MESSAGE);
         return false;
      }
      return super.validateData(p_noisy, p_forSave);
     
   }


   //--- TRANSFER FUNCTIONS

   /** 
    * load values from measurement set
    */
   public void loadValues() {
      d_model.loadValues(d_measurementSet.getMeasurements());
      if (d_measurementSet.getMeasurements().contains(Measurements.VELOCITY)) {
    	  d_velSignCB.setSelectedItem(d_measurementSet.getVelocitySign());
      }
      updateNumQuansSelected();
      updateVelSign();
   }
   
   /** 
    * save values back to measurement set.  A task is created so 
    * the action can be undone 
    */
   public void saveValues() {
      // The selection is copied before the task is built, so the task applies the state from the
      // moment of saving and not a later state of the table.
      final Collection<Measurement> measurements = d_model.saveValues();
                  
      EltaBex.getApp().getMediator().getTaskManager().exec(new AUndoableTask() {
         private List<Measurement> d_oldMeasurements;
         private Measurements.VelocitySign d_oldVelocitySign;

         public void undo() {
            d_measurementSet.setMeasurements(d_oldMeasurements);
            d_measurementSet.setVelocitySign(d_oldVelocitySign);
         }

         public void run() {
            // The old list is copied because the set's own collection may be replaced or changed
            // by setMeasurements; undo needs its own copy.
            d_oldMeasurements = new ArrayList<Measurement>(d_measurementSet.getMeasurements());
            d_measurementSet.setMeasurements(measurements);
            // The old sign is always recorded, but the new sign is applied only when VELOCITY
            // stays selected, so undo also restores a sign that was never changed.
            d_oldVelocitySign = d_measurementSet.getVelocitySign();
        	if (d_measurementSet.getMeasurements().contains(Measurements.VELOCITY)) {
        		d_measurementSet.setVelocitySign((Measurements.VelocitySign)d_velSignCB.getSelectedItem());
        	}
         }
      }, getTaskDesc());
   } 

   /**
    * count selected quantities
    */
   private int countSelQuantities() {
      int count = 0;
      for (int row = 0; row < d_tEnabledQuantities.getRowCount(); ++row)
         if ((Boolean)d_tEnabledQuantities.getValueAt(row, 0))
            ++count;
      return count;
   }
   
   /**
    * update number of quantities label based on current enabled selections
    */
   private void updateNumQuansSelected() {
      int count = countSelQuantities();
      Color c = (count > d_maxQuantities) ? Color.RED : Color.BLUE;
      d_lNumberQuansChosen.setForeground(c);
      String numQuansChosenText =  (d_maxQuantities < Integer.MAX_VALUE) ?
    		  String.format(Intl.__("%d/%d Quantities Chosen"), count, d_maxQuantities) :
    			  String.format(Intl.__("%d Quantities Chosen"), count);
      d_lNumberQuansChosen.setText(numQuansChosenText);
   }

   private void updateVelSign() {
	   // The map holds the table row of each listed measurement; a null result means VELOCITY is
	   // not offered, and the sign controls are never shown.
	   Integer iVelRow = d_model.d_ixMap.get(Measurements.VELOCITY);
	   if (iVelRow != null) {
		   boolean enab = d_model.d_enableStatus[iVelRow];
		   d_velSignCB.setEnabled(enab);
		   d_velSignLbl.setEnabled(enab);
	   }
   }

   //--- UTILITY

   /** 
    * check if a quantity should be output (i.e., is checked
    * for output in the table)
    */
   protected boolean isMsrSelected(Measurement p_msr) {
      return d_model.isMsrSelected(p_msr);
   }

   /** 
    * update measurement set based on current selected values.  base
    * implementation does nothing.  Exists so subclasses can add their
    * own selections
    */   
   protected void updateSelection() {
   } 

   /**
    * clear the selection of measurements
    */
   private void clearSelection() {
      // Each setValueAt fires a cell event only when the value really changes, so the listener
      // updates the counter once for each row that was cleared.
      for (int i = 0; i < d_tEnabledQuantities.getRowCount(); ++i)
         d_tEnabledQuantities.setValueAt(false, i, 0);
      d_tEnabledQuantities.updateUI();
      updateNumQuansSelected();
   }
   
   //--- PRIVATE CLASSES
   
   /**
    * table model for data
    */
   private class MeasurementTableModel extends AbstractTableModel {
      
      /** map measurements to table indices */
      private final Map<Measurement, Integer> d_ixMap;
      
      /** list of available measurements and status */
      private final Measurement[] d_availMsr;
      private final boolean[] d_enableStatus;
      

      /** 
       * create model based on possible measurements
       * @param p_msrs possible measurements
       * @param p_outputType type of object the measurement is applied to
       */      
      public MeasurementTableModel(Measurements p_msrs, int p_outputType) {
         // Rows are in sorted order, and d_ixMap maps each measurement back to its row, so
         // d_availMsr[i] and d_ixMap.get(d_availMsr[i]) == i always agree.
         Collection<Measurement> sortedList = Measurements.sort(p_msrs.getQuantities(p_outputType));
         d_availMsr = sortedList.toArray(new Measurement[sortedList.size()]);
         d_ixMap = new HashMap<Measurement, Integer>();
         int i = 0;
         for (Measurement p_msr : d_availMsr) {
            d_ixMap.put(p_msr, i++);
         }
         d_enableStatus = new boolean[d_availMsr.length];
         Arrays.fill(d_enableStatus, false);
      }
      

      /**
       * check if a measurement is selected
       * @param p_msr measurement to check
       */
      protected boolean isMsrSelected(Measurement p_msr) {
         // Unboxing throws if the measurement is not one of the listed quantities.
         int i = d_ixMap.get(p_msr);
         return d_enableStatus[i];
      }


      /**
       * mark the measurements of the edited measurement set as selected
       */
      public void loadValues(Set<Measurement> enableMsrs) {
         // This reads the edited set directly and ignores the parameter; every stored measurement
         // must be in d_ixMap, or unboxing null throws.
         for (Measurement msr : d_measurementSet.getMeasurements()) {
            int i = d_ixMap.get(msr);
            d_enableStatus[i] = true;
         }
      }
      
      /**
       * collect the selected measurements
       * @return selected measurements in table order
       */
      public Collection<Measurement> saveValues() {
         List<Measurement> rv = new ArrayList<Measurement>(5);
         int nrows = getRowCount();
         for (int i = 0; i < nrows; ++i) {
            boolean b = (Boolean)getValueAt(i, 0);
            if (b)
               rv.add(d_availMsr[i]);
         }
         return rv;
      }

      
      //--- AbstractTableModel OVERRIDES

      public int getColumnCount() {
         return 2;
      }

      public int getRowCount() {
         return d_availMsr.length;
      }

      public String getColumnName(int column) {
         switch (column) {
            case 0: return Intl.__("Output");
            case 1: return Intl.__("Quantity");
         }
         return null;
      }

      public Class<?> getColumnClass(int col) {
         return col == 0 ? Boolean.class : String.class;
      }

      public boolean isCellEditable(int row, int column) {
         return column == 0;
      }

      public Object getValueAt(int row, int column) {
         switch (column) {
            case 0: return d_enableStatus[row];
            case 1: return d_availMsr[row].getDescription();
         }
         return null;
      }

      public void setValueAt(Object aValue, int row, int column) {
         if (column == 0 && aValue != null) {
            // Only real changes fire an event, so setting a cell to its current value does not
            // reach the listeners.
            boolean oldVal = d_enableStatus[row];
            boolean newVal = (Boolean)aValue;
            if (oldVal != newVal) {
               d_enableStatus[row] = newVal;
               fireTableCellUpdated(row, column);
            }
         }
      }
   } 
   
   
   /**
    * action listener for clear selection buttons
    */
   private class ClearSelectionListener implements ActionListener {
      public void actionPerformed(ActionEvent evt) {
         clearSelection();
      }
   }
}
