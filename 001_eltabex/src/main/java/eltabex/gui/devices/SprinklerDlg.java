/*
 * Edits a Sprinkler device through a dialog whose inherited part handles the name. Below it, the
 * constructor stacks a SprinklerDataPanel and a FreePointLocPanel. load copies a Sprinkler's spray
 * model, link model, dry pipe and location into those panels, and save writes them back, or builds
 * a new Sprinkler when given null. SprinklerDataPanel holds the spray-model and dry-pipe combos
 * and a nested LinkModelPanel. That panel lets the user choose either a temperature link (a
 * SprinklerLinkModel) or a measured quantity with a setpoint, and turns the choice into a
 * Sprinkler.LinkModel. Each panel's validateData runs the inherited check first and then adds its
 * own.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.gui.comboboxes.DryPipeComboBox;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.comboboxes.SprayModelComboBox;
import eltabex.gui.comboboxes.SprinklerLinkModelComboBox;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.units.UnitDouble;

public class SprinklerDlg extends ADeviceDlg<Sprinkler> {
    private       UnitSystem            d_currentUS       = ((EltaBex)Application.getApp()).getUnitSystem();
    private final SprinklerDataPanel    d_sprinklerDataPanel;
    private final FreePointLocPanel     d_pointLocPanel;
    
    public SprinklerDlg(JFrame owner, PyroMod mod) {
        super(owner,Intl.__("Sprinkler"),mod,Intl.__("Sprinkler Name"),Intl.__("SPRK"));
        
        //---- controls
        d_sprinklerDataPanel = new SprinklerDataPanel(mod);
        d_pointLocPanel     = new FreePointLocPanel();
        
        //---- layout
        guiPanel panel = getDialogPane();
        
        // Rows start at 1, so nothing added here takes row 0. Each component spans three columns,
        // and y++ gives each one its own row.
        int y = 1;
        GridBagUtil.add(panel,new JSeparator(),
        			    0,y++,3,1,
                        6,0,12,0,
                        GridBagConstraints.HORIZONTAL,0.0,0.0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(panel,d_sprinklerDataPanel,         
                        0,y++,3,1,
                        0,0,0,0,
                        GridBagConstraints.NONE,0.0,0.0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(panel,new JSeparator(),
        			    0,y++,3,1,
                        6,0,12,0,
                        GridBagConstraints.HORIZONTAL,0.0,0.0,
                        GridBagConstraints.WEST);
        GridBagUtil.add(panel,d_pointLocPanel,              
                        0,y++,3,1,
                        0,0,0,0,
                        GridBagConstraints.NONE,0.0,0.0,
                        GridBagConstraints.WEST);
    }
    
    public void load(Sprinkler sprinkler) {
        // The inherited load runs first, then each sub-panel is filled from the matching getter.
        super.load(sprinkler);
        d_sprinklerDataPanel.setSprayModel(sprinkler.getSprayModel());
        d_sprinklerDataPanel.setLinkModel(sprinkler.getLinkModel());
        d_sprinklerDataPanel.setPipe(sprinkler.getDryPipe());
        
        d_pointLocPanel.load(sprinkler.getLocation());
    }
    
    public Sprinkler save(Sprinkler sprinkler) {
    	// A new Sprinkler gets its name, spray model, link model and location through the
    	// constructor, and super.save is not called on this path. An existing one is updated field
    	// by field instead.
    	if (sprinkler==null)
    		 sprinkler = new Sprinkler(getDevcName(),d_sprinklerDataPanel.getSprayModel(),
    			 						      d_sprinklerDataPanel.getLinkModel(),
    			 						      d_pointLocPanel.getFreePointLoc());
    	else {
	        super.save(sprinkler);
	        sprinkler.setLinkModel(d_sprinklerDataPanel.getLinkModel());
	        sprinkler.setSprayModel(d_sprinklerDataPanel.getSprayModel());
	        sprinkler.setLocation(d_pointLocPanel.getFreePointLoc());
    	}
    	// Applied on both paths because the constructor takes no pipe. The value is null when the
    	// dry-pipe combo has no selection, and validateData does not reject that.
    	sprinkler.setDryPipe(d_sprinklerDataPanel.getPipe());
    	return sprinkler;
    }
    
    //=====================================================================
    
    public static class LinkModelPanel extends guiPanel {
    	/**
    	 * Maps a measurement's unit type to the unit shown for the setpoint, both in the item
    	 * listener and when sizing the unit label.
    	 */
    	private       UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
    	private final guiRadioButton d_tradRB;
    	private final guiComboBox<SprinklerLinkModel> d_linkCombo;
    	private final guiRadioButton d_quantRB;
    	private final guiComboBox<Measurement> d_msrCombo;
    	private final guiConstUnitDoubleField d_setpointFld;
    	/**
    	 * Saved as the link model's d_latch flag.
    	 */
    	private final guiCheckBox d_triggerOnceCB = new guiCheckBox(Intl.__("Trigger Only Once"));
    	/**
    	 * Saved as the link model's d_initState flag.
    	 */
    	private final guiCheckBox d_initOnCB      = new guiCheckBox(Intl.__("Initially Activated"));
    	
    	public LinkModelPanel(PyroMod mod) {
    		super(new GridBagLayout());
    		
    		// controls
    		d_tradRB    = new guiRadioButton(Intl.__("Temperature Link:"));
    		d_linkCombo = new SprinklerLinkModelComboBox(mod.getSprinklerLinkModels());
    		JButton linkEditBtn = new JButton(Intl.__("Edit...")); 
    		linkEditBtn.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				// If the combo has no selection after editing but still holds models, index 0
    				// is chosen, so the temperature link is not left empty for validateData to
    				// reject.
    				Actions.editSprinklerLinkModels((SprinklerLinkModel)d_linkCombo.getSelectedItem());
    				
    				// reset selection
    				if ((d_linkCombo.getSelectedItem() == null) && (d_linkCombo.getItemCount() > 0))
    					d_linkCombo.setSelectedIndex(0);
    			}
    		});
    		LinkStatus.link(d_tradRB,new Component[] {d_linkCombo,linkEditBtn});
    		
    		d_quantRB   = new guiRadioButton(Intl.__("Quantity:"));
    		// Offers only measurements accepted by a TypeFilter built from QuantityModel's output
    		// and quantity types.
    		d_msrCombo  = new MeasurementComboBox(mod.getMeasurements(),
    											  new Measurements.TypeFilter(Sprinkler.QuantityModel.getOutputType(),Sprinkler.QuantityModel.getQuantityType()) {
    												public boolean shouldFilter(Measurement item) {
    													// don't allow TIME
    													if (item.equals(Measurements.TIME))
    														return false;
    													else
    														return super.shouldFilter(item);
    												}
    											  });
    		// Starts without a unit; the item listener below replaces it once a measurement is
    		// selected.
    		d_setpointFld = new guiConstUnitDoubleField(Unit.ONE);
    		// The label is sized once to the widest unit text of all measurements, so the row
    		// keeps its width as the unit text changes.
    		final guiLabel setpointLbl = createSetpointLbl(mod.getMeasurements());
    		// A combo fires item events for both the deselected and the newly selected item. This
    		// handler reads the current selection each time, so after one change both the field
    		// and the label show the unit of the new measurement.
    		d_msrCombo.addItemListener(new ItemListener() {
    			public void itemStateChanged(ItemEvent ev) {
    				Measurement msr = (Measurement)d_msrCombo.getSelectedItem();
    				Unit unit = d_currentUS.getUnit(msr.getUnitType());
    				d_setpointFld.setUnit(unit);
    				setpointLbl.setText(unit.toString());
    			}
    		});
    		LinkStatus.link(d_quantRB,new Component[] {d_msrCombo,d_setpointFld,setpointLbl});
    		
    		// grouping
    		ButtonGroup grp = new ButtonGroup();
    		grp.add(d_tradRB);
    		grp.add(d_quantRB);
    		
    		// layout
    		final int    fill   = GridBagConstraints.NONE;
    		final int    anchor = GridBagConstraints.WEST;
    		final int    pad    = 6;
    		
    		// Row 0 is the temperature link with its edit button. Row 1 is the quantity, setpoint
    		// and unit label. Rows 2 and 3 hold the checkboxes, each spanning two columns.
    		int y = 0;
    		GridBagUtil.add(this,d_tradRB,                            0,y,1,1,0,0,pad,pad,               fill,0.0,0.0,anchor);
    		GridBagUtil.add(this,d_linkCombo,                         1,y,1,1,0,0,pad,pad,GridBagConstraints.HORIZONTAL,0.0,0.0,anchor);
    		GridBagUtil.add(this,linkEditBtn,                         2,y,1,1,0,0,pad,pad,               fill,0.0,0.0,anchor);
    		
    		y++;
    		GridBagUtil.add(this,d_quantRB,                           0,y,1,1,0,0,pad,pad,               fill,0.0,0.0,anchor);
    		GridBagUtil.add(this,d_msrCombo,                          1,y,1,1,0,0,pad,pad,GridBagConstraints.HORIZONTAL,0.0,0.0,anchor);
    		GridBagUtil.add(this,d_setpointFld,                       2,y,1,1,0,0,pad,pad,				 fill,0.0,0.0,anchor);
    		GridBagUtil.add(this,setpointLbl,                         3,y,1,1,0,0,pad,pad,               fill,0.0,0.0,anchor);
    		
    		y++;
    		GridBagUtil.add(this,d_triggerOnceCB,                     0,y,2,1,0,0,pad,pad,               fill,0.0,0.0,anchor);
    		
    		y++;
    		GridBagUtil.add(this,d_initOnCB,                          0,y,2,1,0,0,pad,pad,               fill,0.0,0.0,anchor);
    		
    		// defaults
    		d_tradRB.setSelected(true);
    		// If this changes the selection, the item listener sets the field's unit to the
    		// unit-system temperature unit before the 74 °C default is given below.
    		d_msrCombo.setSelectedItem(Measurements.TEMPERATURE);
    		d_setpointFld.setValue(new UnitDouble(74.0,SI.CELSIUS));
    		d_triggerOnceCB.setSelected(true);
    	}
        /**
         * Sets each measurement's unit text on one label and keeps the largest preferred width.
         * That width is then fixed together with the current height. The label is left showing the
         * last measurement's unit until the listener replaces it. With no measurements, the fixed
         * width is 0.
         */
        private guiLabel createSetpointLbl(Measurements msrs) {
            int           maxWidth = 0;
            guiLabel label    = new guiLabel();
            for (Measurement msr : msrs) {
                label.setText(d_currentUS.getUnit(msr.getUnitType()).toString());

                int width = label.getPreferredSize().width;
                if (width>maxWidth) maxWidth = width;
            }

            label.setPreferredSize(new Dimension(maxWidth,label.getPreferredSize().height));
            return label;
        }
        // loading/saving
        public void load(Sprinkler.LinkModel linkModel) {
        	// Any link model that is not a TraditionalModel is cast to QuantityModel, so only
        	// these two kinds are expected here.
        	if (linkModel instanceof Sprinkler.TraditionalModel) {
        		d_tradRB.setSelected(true);
        		d_linkCombo.setSelectedItem(((Sprinkler.TraditionalModel)linkModel).d_link);
        	}
        	else {
        		Sprinkler.QuantityModel quantityModel = (Sprinkler.QuantityModel)linkModel;
        		d_quantRB.setSelected(true);
        		// Selecting the measurement first lets the listener set the field's unit before
        		// the setpoint value is put into it.
        		d_msrCombo.setSelectedItem(quantityModel.d_quantity);
        		d_setpointFld.setValue(quantityModel.d_setPoint);
        	}
        	// Both checkbox flags are shared by the two link kinds, so they are set whichever
        	// branch ran.
        	d_initOnCB.setSelected(linkModel.d_initState);
            d_triggerOnceCB.setSelected(linkModel.d_latch);
        }
        /**
         * Builds a new link model from the controls on every call. Only the controls of the
         * selected radio button are read; the other row's values are ignored.
         */
        public Sprinkler.LinkModel save() {
        	boolean initOn  = d_initOnCB.isSelected();
        	boolean trigOnc = d_triggerOnceCB.isSelected();
        	if (d_tradRB.isSelected()) {
        		// The link is null when nothing is selected; validateData rejects that case before
        		// saving.
        		return new Sprinkler.TraditionalModel((SprinklerLinkModel)d_linkCombo.getSelectedItem(),initOn,trigOnc);
        	}
        	else {
        		return new Sprinkler.QuantityModel((Measurement)d_msrCombo.getSelectedItem(),
        										   d_setpointFld.getValue(),
        										   initOn,trigOnc);
        	}
        }
        
        // validate data
        public boolean validateData(boolean setMessage, boolean setFocus) {
            // Only the temperature link needs an extra check. The quantity path adds none here.
            if (!super.validateData(setMessage,setFocus))
                return false;

            if (d_tradRB.isSelected() && (d_linkCombo.getSelectedItem()==null)) {
                if (setMessage)
                    guiDialog.showInvalidEntryMessage(this,Intl.__("Please choose a link model."));

                if (setFocus)
                    d_linkCombo.requestFocus();

                return false;
            }

            return true;
        }
    }
    
    //=====================================================================
    
    public static class SprinklerDataPanel extends guiPanel {
    	private       UnitSystem d_currentUS = ((EltaBex)Application.getApp()).getUnitSystem();
    	private final LinkModelPanel d_linkModPnl;
    	private final SprayModelComboBox d_sprayCombo;
    	private final guiComboBox<DryPipe> d_dryPipeCombo;
    	
    	public SprinklerDataPanel(PyroMod mod) {
    		setLayout(new GridBagLayout()); int y;
    		
    		// controls
    		guiLabel	  slbl  = new guiLabel(Intl.__("Spray Model") + ":");
    		d_sprayCombo = new SprayModelComboBox(mod.getSprayModels());
    		JButton edit_btn = new JButton(Intl.__("Edit") + "...");
    		edit_btn.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ev) {
    				// After editing, if the selection is gone but models remain, the first model
    				// of type WaterPartDesc is chosen, matching the default below.
    				Actions.editSprayModel((SprayModel)d_sprayCombo.getSelectedItem());
    				
    				// reset selection
    				if (d_sprayCombo.getSelectedItem() == null && d_sprayCombo.getItemCount() > 0)
    					d_sprayCombo.selectFirstOfType(WaterPartDesc.class);
    			}
    		});
    		// The default is the first spray model of type WaterPartDesc, not simply index 0.
    		d_sprayCombo.selectFirstOfType(WaterPartDesc.class); 
    		
    		// Dry Pipe
    		guiLabel							pipeLbl = new guiLabel(Intl.__("Dry Pipe:"));
    		d_dryPipeCombo  = new DryPipeComboBox(mod.getDevices());
            JButton 						  newBtn  = new JButton(Intl.__("New..."));
            // The button uses the shared NEW_DRY_PIPE_ACTION rather than a local listener, so it
            // does not change this combo's selection.
            newBtn.addActionListener(Actions.NEW_DRY_PIPE_ACTION);
            
    		// activation
    		TitleSeparator    linkSep = new TitleSeparator(Intl.__("Activator"));
    		d_linkModPnl  = new LinkModelPanel(mod);

    		// layout
    		final int    fill   = GridBagConstraints.NONE;
    		final int    anchor = GridBagConstraints.WEST;
    		final int    pad    = 6;
    		
    		y = 1;
    		GridBagUtil.add(this,slbl,                           0,y,1,1,0,0,pad,12,               fill,0.0,0.0,anchor);
    		GridBagUtil.add(this,d_sprayCombo,                  1,y,1,1,0,0,pad,12,               fill,0.0,0.0,anchor);
    		GridBagUtil.add(this,edit_btn,                       2,y,1,1,0,0,pad,12,               fill,0.0,0.0,anchor);
    		
    		y++;
    		GridBagUtil.add(this,pipeLbl,					    0,y,1,1,0,0,pad,12,               fill,0.0,0.0,anchor);
    		GridBagUtil.add(this,d_dryPipeCombo,               1,y,1,1,0,0,pad,12,               fill,0.0,0.0,anchor);
    		GridBagUtil.add(this,newBtn,                   	    2,y,1,1,0,0,pad,12,               fill,0.0,0.0,anchor);
    		
    		y++;
    		GridBagUtil.add(this,linkSep,				        0,y,3,1,0,0,pad,0,    GridBagConstraints.HORIZONTAL,1.0,0.0,anchor);

    		// ++y places the link panel on the row after the "Activator" separator.
    		GridBagUtil.add(this,d_linkModPnl,                 0,++y,3,1,0,12,pad,12,fill,0.0,0.0,anchor);
    	}
    	
    	// spray model
    	public SprayModel getSprayModel() {
    		return (SprayModel)d_sprayCombo.getSelectedItem();
    	}
    	public void setSprayModel(SprayModel model) {
    		d_sprayCombo.setSelectedItem(model);
    	}
    	// pipe
    	public DryPipe getPipe() {
    		return (DryPipe)d_dryPipeCombo.getSelectedItem();
    	}
    	public void setPipe(DryPipe pipe) {
    		d_dryPipeCombo.setSelectedItem(pipe);
    	}
    	// link model
    	public Sprinkler.LinkModel getLinkModel() {
    		// Returns a newly built link model from LinkModelPanel.save each time, not a stored
    		// object.
    		return d_linkModPnl.save();
    	}
    	public void setLinkModel(Sprinkler.LinkModel linkModel) {
    		d_linkModPnl.load(linkModel);
    	}
    	
    	// validate data
    	public boolean validateData(boolean setMessage, boolean setFocus) {
    		// The spray model is required, while the dry pipe may stay empty.
    		if (!super.validateData(setMessage,setFocus))
    			return false;
    		
    		if (d_sprayCombo.getSelectedItem() == null) {
    			if (setMessage) guiDialog.showInvalidEntryMessage(this,Intl.__("Please choose a spray model."));
    			if (setFocus)   d_sprayCombo.requestFocus();
    			return false;
    		}
    		
    		return true;
    	}
    }
}
