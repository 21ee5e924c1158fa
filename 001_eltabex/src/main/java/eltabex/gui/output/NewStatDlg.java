/*
 * Builds a new output statistic from a chosen measurement and a name. The quantity combo box
 * suggests a unique name from the measurement's description each time the selection changes. The
 * first edit the user makes to the name field detaches both listeners, so the user's text is never
 * overwritten. validateData requires a non-empty name that the statistic manager does not already
 * hold. createStat then makes a gas or solid statistic depending on the measurement's type.
 */
package eltabex.gui.output;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JDialog;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.managers.Util;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.SolidMsrStat;
import eltabex.domain.output.StatisticMgr;
import eltabex.gui.comboboxes.MeasurementComboBox;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 * dialog box for creating a new statistic
 *
 */
@SuppressWarnings("serial")
public class NewStatDlg extends guiDialog {

   //--- PROPERTIES
   
   /** model being edited and associated managers */
   private final PyroMod d_model;
   /**
    * Holds the existing statistics; used both when suggesting a name and for the duplicate-name
    * check.
    */
   private final StatisticMgr d_mgr;
   
   
   //--- CONTROLS
   
   /** statistic name */ 
   private final guiTextField d_nameFld;

   /** measurement CB */
   private final MeasurementComboBox d_msrCB;

   /** stops name suggestions once the user edits the name */
   private final DocumentListener d_nameListener;
   

   //--- CREATION
   
   /**
    * create dialog
    * @param dialog parent dialog
    * @param p_model model being edited
    */
   public NewStatDlg(JDialog dialog, PyroMod p_model) {
      super(dialog, Intl.__("New Statistic"), 9);
      d_model = p_model;
      d_mgr = d_model.getMsrStatMgr();
      
      // create widgets and listeners
      d_nameFld = new guiTextField();
      // A measurement is hidden when the base type filter already hides it, or when canOutputAny
      // with the given mask returns false.
      d_msrCB = new MeasurementComboBox(d_model.getMeasurements(), new Measurements.TypeFilter(1, 0, 1) {
    	  @Override
    	  public boolean shouldFilter(Measurement msr) {
    		  boolean canOutput = msr.canOutputAny(-65536);
    		  boolean skip = super.shouldFilter(msr) || !canOutput;
    		  return skip;
    	  }
      });
      
      
      // Stays attached until the user first edits the name; until then every selection change
      // replaces the name field's text.
      ItemListener suggestNameListener = new ItemListener() {
         public void itemStateChanged(ItemEvent arg0) {
            suggestName();
         }
      };
      d_nameListener = new DocumentListener() {
         public void insertUpdate(DocumentEvent arg0) {
            changed();
         }
         public void removeUpdate(DocumentEvent arg0) {
            changed();
         }
         public void changedUpdate(DocumentEvent arg0) {
            changed();
         }
         // All three document events end here. The removal happens once, so later edits reach no
         // listener and no suggestion is made again.
         public void changed() {
            // if user monkeys with name, don't suggest anything else
            d_msrCB.removeItemListener(suggestNameListener);
            // Here 'this' is the anonymous listener itself, the same object stored in
            // d_nameListener.
            d_nameFld.getDocument().removeDocumentListener(this);
         }
      };

      // Both listeners are attached before the constructor's own suggestName call, which detaches
      // and restores the document listener around its setText.
      d_nameFld.getDocument().addDocumentListener(d_nameListener);
      d_msrCB.addItemListener(suggestNameListener);
      
      // arrange widgets on dialog
      guiPanel dialogPane = getDialogPane();
      dialogPane.setLayout(new GridBagLayout());
      int row = 0;
      guiLabel nameLbl = new guiLabel(Intl.__("Name:"));
      GridBagUtil.add(dialogPane, new guiLabel(Intl.__("Quantity:")), 0, row, 1, 1, 0, GridBagConstraints.NONE, 6, 6, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(dialogPane, d_msrCB, 1, row++, 1, 1, 0, GridBagConstraints.NONE, 6, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(dialogPane, nameLbl, 0, row, 1, 1, 0, GridBagConstraints.NONE, 6, 6, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
      GridBagUtil.add(dialogPane, d_nameFld, 1, row++, 1, 1, 0, GridBagConstraints.NONE, 6, 0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
      
      // have suggestions fill in based on selections
      suggestName();
   }


   /**
    * using the selected measurements, suggest a unique name
    * for the statistic
    */ 
   private void suggestName() {
      // Detaching first keeps the setText below from reaching changed(), which would treat the
      // suggestion as a user edit and stop further suggestions.
      d_nameFld.getDocument().removeDocumentListener(d_nameListener);
      Measurement msr = (Measurement)d_msrCB.getSelectedItem();

      // With no quantities listed, msr is null and no name is suggested.
      if (msr != null) {
         String suggestedName = msr.getDescription();
         // The description is passed together with the manager so the suggestion can be made
         // distinct from existing statistic names.
         suggestedName = Util.getUniqueName(d_mgr, suggestedName);
         d_nameFld.setText(suggestedName);
      }
      
      d_nameFld.getDocument().addDocumentListener(d_nameListener);
   }
   
   
   /**
    * create statistic
    */
   public IMeasurementStat createStat() {
      String name = d_nameFld.getText();
      Measurement msr = (Measurement)d_msrCB.getSelectedItem();
      
      // Type 0 produces a GasMsrStat; every other type produces a SolidMsrStat.
      if (msr.getType() == 0)
         return new GasMsrStat(name, msr);
      else
         return new SolidMsrStat(name, msr);
   }

   
   /** 
    * check that settings are ok
    */
   public boolean validateData(boolean p_noisy, boolean p_forSave) {
      
      // check inherited constraints
      if (!super.validateData(p_noisy, p_forSave))
         return false;
      
      // check name constraints
      String name = d_nameFld.getText();
      // An empty name is rejected first. Otherwise any name for which the manager returns an entry
      // is rejected as a duplicate.
      if (name.length() < 1) {
         showMessageBox(Intl.__("Statistics must have a name."));
         requestFocusHack();
         return false;
      } else if (d_mgr.get(name) != null) {
         showMessageBox(Intl.__("Statistic name already in use.\nEach statistic must have a unique name."));
         requestFocusHack();
         return false;
      }
      
      return true;
   }
}
