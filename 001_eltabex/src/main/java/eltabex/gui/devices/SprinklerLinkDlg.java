/*
 * Edits a SprinklerLink detector through a dialog. Below the inherited part, it stacks a type
 * panel, a TripFlagsPanel, a separator and a FreePointLocPanel. load fills these from the
 * detector, and save updates it or, when given null, creates one from the selected model and
 * location. Trip flags are written on both paths. SprinklerLinkDataPanel picks the
 * SprinklerLinkModel, offers an edit button, and requires a selection.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.gui.comboboxes.SprinklerLinkModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class SprinklerLinkDlg extends ADeviceDlg<SprinklerLink> {
    private       UnitSystem              d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
    private final SprinklerLinkDataPanel d_dataPanel;
    private final FreePointLocPanel      d_pointLocPanel;
    private final TripFlagsPanel         d_tripPanel;
    
    public SprinklerLinkDlg(JFrame owner, PyroMod mod) {
        super(owner,Intl.__("Sprinkler Link"),mod,Intl.__("Link Name"),Intl.__("SLINK"));
        
        //---- controls
        d_dataPanel     = new SprinklerLinkDataPanel(mod);
        d_pointLocPanel = new FreePointLocPanel();
        d_tripPanel     = new TripFlagsPanel();
        
        //---- layout
        guiPanel panel = getDialogPane();
        
        final int fill   = GridBagConstraints.NONE;
        final int anchor = GridBagConstraints.WEST;
        final int pad    = 6;
        
        // Fixed rows 1 to 4, each spanning three columns; nothing here takes row 0.
        GridBagUtil.add(panel,d_dataPanel,     0,1,3,1,0,0,pad,12,fill,0.0,0.0,anchor);
        GridBagUtil.add(panel,d_tripPanel,     0,2,3,1,0,0,pad,12,fill,0.0,0.0,anchor);
        GridBagUtil.add(panel,new JSeparator(),0,3,3,1,
                        6,0,12,0,
                        GridBagConstraints.HORIZONTAL,0.0,0.0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(panel,d_pointLocPanel, 0,4,3,1,0,0,0,0,fill,0.0,0.0,GridBagConstraints.WEST);
    }
    
    public void load(SprinklerLink detector) {
        super.load(detector);
        d_dataPanel.setSprinklerLinkModel(detector.getModel());
        d_pointLocPanel.load(detector.getLocation());
        d_tripPanel.load(detector.getTripFlags());
    }
    
    public SprinklerLink save(SprinklerLink detector) {
    	// A new link gets its name through the constructor instead of super.save. An existing one
    	// gets the inherited save plus the model and location setters.
    	if (detector==null)
    		 detector = new SprinklerLink(getDevcName(),d_dataPanel.getSprinklerLinkModel(),
    									  d_pointLocPanel.getFreePointLoc());
    	else {
	        super.save(detector);
	        detector.setModel(d_dataPanel.getSprinklerLinkModel());
	        detector.setLocation(d_pointLocPanel.getFreePointLoc());
    	}
    	// Set on both paths because the constructor takes no trip flags.
    	detector.setTripFlags(d_tripPanel.save());
    	return detector;
    }
    
    //======================================================================
    
    public static class SprinklerLinkDataPanel extends guiPanel {
    	private final guiComboBox<SprinklerLinkModel> d_typeCombo;
    	
    	public SprinklerLinkDataPanel(PyroMod mod) {
            setLayout(new GridBagLayout());
            
            guiLabel              tlabel = new guiLabel(Intl.__("Type") + ":");
            
            d_typeCombo = new SprinklerLinkModelComboBox(mod.getSprinklerLinkModels());
            // Using the preferred size as the minimum stops GridBagLayout from shrinking the combo
            // below its preferred width when space is short.
            d_typeCombo.setMinimumSize(d_typeCombo.getPreferredSize());
            
            JButton 						  edit_btn  = new JButton(Intl.__("Edit") + "...");
            edit_btn.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent ev) {
            		// If editing leaves the combo with no selection while models remain, index 0
            		// is chosen, so validateData does not fail on an empty type.
            		Actions.editSprinklerLinkModels((SprinklerLinkModel)d_typeCombo.getSelectedItem());
            		
            		// reset selection
            		if ((d_typeCombo.getSelectedItem() == null) && (d_typeCombo.getItemCount() > 0))
            			d_typeCombo.setSelectedIndex(0);
            	}
            });
            
            // layout
            final int pad    = 12;
            final int fill   = GridBagConstraints.NONE;
            final int anchor = GridBagConstraints.WEST;
            
            int y = 0;
            GridBagUtil.add(this,tlabel,    0,y,1,1,0,0,0,pad,fill,0.0,0.0,anchor);
            GridBagUtil.add(this,d_typeCombo, 1,y,1,1,0,0,0,pad,fill,0.0,0.0,anchor);
            GridBagUtil.add(this,edit_btn,  2,y,1,1,0,0,0,0,fill,0.0,0.0,anchor);
    	}
    	
    	// sprinklerLink model
    	public SprinklerLinkModel getSprinklerLinkModel() {
    		return (SprinklerLinkModel)d_typeCombo.getSelectedItem();
    	}
    	public void setSprinklerLinkModel(SprinklerLinkModel model) {
    		d_typeCombo.setSelectedItem(model);
    	}
    	
    	// validate data
    	public boolean validateData(boolean setMessage, boolean setFocus) {
    		// The inherited check runs first; a type must then be selected, or the dialog shows a
    		// message and/or moves focus as the flags request.
    		if (!super.validateData(setMessage,setFocus))
    			return false;
    		
    		if (d_typeCombo.getSelectedItem() == null) {
    			if (setMessage) guiDialog.showInvalidEntryMessage(this,Intl.__("Please choose a type."));
    			if (setFocus)   d_typeCombo.requestFocus();
    			return false;
    		}
    		
    		return true;
    	}
    }
}
