/*
 * Builds a form for editing a sprinkler link model: a read-only ID, a description, an optional
 * initial temperature switched on by a checkbox, then activation temperature, response time index
 * and C factor, each shown with a unit label. The units come from the application's unit system.
 * init copies a model into the fields and clears the modified flag. commit calls save to write the
 * fields back into the model it is given, clears the task manager's history and clears the
 * modified flag. The constructor ends disabled, showing a blank model.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;

/**
 * Editor for sprinkler link model properties
 */
public class SprinklerLinkModelPanel extends guiPanel 
                              implements IEditor<SprinklerLinkModel>{
    
    /**
     * Units are fixed when the fields are built, and the unit labels read them once, so the labels
     * keep the units that were current at construction.
     */
    private final guiConstUnitDoubleField d_initTemp,
                                          d_activTemp,
                                          d_respTimeInd,
                                          d_cFactor;
    private final guiTextField d_name,
                               d_fyi;
    private final guiCheckBox d_initTempCB;

    private final SprinklerLinkModelMgr d_sprinklerLMMgr;
    private final guiDialog d_parent;
    private final UnitSystem d_currentUS;

    /**
     * Constructor 
     * @param parent guiDialog parent panel
     */
    public SprinklerLinkModelPanel(guiDialog parent){
        EltaBex app = EltaBex.getApp();
        d_sprinklerLMMgr = app.getMediator().getSprinklerLinkModels();
        d_currentUS = app.getUnitSystem();

        d_parent = parent;
        // Set up editing widgets.
        d_name = new guiTextField();
        // The ID is shown only; save never writes the name, so this panel cannot rename a model.
        d_name.setEditable(false);

        d_fyi = new guiTextField();

        setLayout( new GridBagLayout());

        d_initTempCB = new guiCheckBox(Intl.__("Initial Temperature") + ":");
        d_initTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
        d_activTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
        d_respTimeInd = new guiConstUnitDoubleField(d_currentUS.getRtiUnit());
        d_cFactor = new guiConstUnitDoubleField(d_currentUS.getUnit(60));

        guiLabel actTempL = new guiLabel(Intl.__("Activation Temperature") + ":" );
        guiLabel rtiL = new guiLabel(Intl.__("Response Time Index") + ":" );
        guiLabel initTempUnits = new guiLabel(d_initTemp.getUnit().toString());
        guiLabel actTempUnits = new guiLabel(d_activTemp.getUnit().toString());
        guiLabel respTimeUnits = new guiLabel(d_respTimeInd.getUnit().toString());
        guiLabel c_lbl = new guiLabel(Intl.__("C Factor") + ":");
        guiLabel c_units = new guiLabel(d_cFactor.getUnit().toString());

	// Labels go in column 0, fields in column 1 and unit labels in column 2; name and description
	// span three columns. The post-increment on each row's last widget moves the next widgets down
	// one grid row.
	int row = 0;
        GridBagUtil.add(this,new guiLabel( Intl.__("Sprinkler Link Model ID") + ":"  ),
                0,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST  );
        GridBagUtil.add(this,d_name,
                1,row++,3,1,0,0,6,1,2,1,0, GridBagConstraints.WEST  );
            
        GridBagUtil.add(this,new guiLabel( Intl.__("Description") + ":"  ),
                0,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST  );
        GridBagUtil.add(this,d_fyi,
                1,row++,3,1,0,0,6,1,2,1,0, GridBagConstraints.WEST);
            
        GridBagUtil.add(this,d_initTempCB,
                0,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST);
        GridBagUtil.add(this,d_initTemp,
                1,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST  );
        GridBagUtil.add(this,initTempUnits,
                2,row++,1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST  );
            
        GridBagUtil.add(this, actTempL,
                0,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST   );
        GridBagUtil.add(this,d_activTemp,
                1,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST   );
        GridBagUtil.add(this,actTempUnits,
                2,row++,1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST  );
            
        GridBagUtil.add(this, rtiL,
                0,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST   );
        GridBagUtil.add(this,d_respTimeInd,
                1,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST   );
        GridBagUtil.add(this,respTimeUnits,
                2,row++,1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST  );
            
        GridBagUtil.add(this, c_lbl,
                0,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST   );
        GridBagUtil.add(this,d_cFactor,
                1,row, 1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST   );
        GridBagUtil.add(this,c_units,
                2,row++,1,1,0,0,6,12,0,0,0, GridBagConstraints.WEST  );
            
            
        GridBagUtil.addGlue(this);

        // Ties both the initial temperature field and its unit label to the checkbox, the same one
        // save checks before it reads that field.
        LinkStatus.link(d_initTempCB, new Component[]{d_initTemp});
        LinkStatus.link(d_initTempCB, new Component[]{initTempUnits});

        //Set up blank properties
        init(new SprinklerLinkModel(""));
        // init enables the panel for any non-null model, so it is disabled again here until a real
        // model is loaded.
        setEnabled( false );
        setModified( false );
    }

    /**
     * Commit any edits made to the property fields.
     * @return SprinklerLinkModel
     */
    @Override
    public SprinklerLinkModel commit(SprinklerLinkModel sprinklerLM){
        // The model is changed in place, and the object that was passed in is also the return
        // value.
        save( sprinklerLM );
        EltaBex.getApp().getMediator().getTaskManager().clearHistory();
        setModified( false );
        return sprinklerLM;
    }
    
    /**
     * Preview is not supported by this editor.
     * @return always null
     */
    @Override
    public SprinklerLinkModel preview(SprinklerLinkModel sprinklerLM){
	return null;
    }
    
    /**
     * Save the given sprinklerLM object
     * @param sprinklerLM SprinklerLinkModel object to be saved
     * 
    */
    private void save(SprinklerLinkModel sprinklerLM) {
        sprinklerLM.setFYI(d_fyi.getText());
        // Stays null while the checkbox is cleared, so the model stores no initial temperature;
        // init reads null back as an unchecked box.
        UnitDouble temp = null;
        if (d_initTempCB.isSelected()) {
            temp = d_initTemp.getValue();
        }
        sprinklerLM.setCFactor(d_cFactor.getValue());
        sprinklerLM.setActivationTemp(d_activTemp.getValue());
        sprinklerLM.setRti(d_respTimeInd.getValue());
        sprinklerLM.setInitialTemp(temp);
    }

    /**
     * Return this sprinklerLM panel
     * @return guiPanel this panel
    */
    @Override
    public guiPanel getEditorPanel(){
        return this;
    }


    /**
     * Initializes the dialog with the state of the given SprinkerLinkModel
     * @param sprinklerLM SprinklerLinkModel object for which dialog is initialized
     */
    @Override
    public void init(SprinklerLinkModel sprinklerLM) {
        // A null model disables the panel and leaves the fields holding whatever they showed
        // before; the modified flag is still cleared below.
        setEnabled(sprinklerLM != null);
        if (sprinklerLM != null) {
            d_name.setText(sprinklerLM.getName());
            d_fyi.setText(sprinklerLM.getFYI());
            if (sprinklerLM.getInitialTemp() != null) {
                d_initTempCB.setSelected(true);
                d_initTemp.setValue(sprinklerLM.getInitialTemp());
            } else {
                d_initTempCB.setSelected(false);
                // This 20 °C is only a placeholder in the field; save reads the field only when
                // the box is checked, so the value reaches the model only if the user ticks it.
                d_initTemp.setValue(new UnitDouble(20, SI.CELSIUS));
            }
            d_activTemp.setValue(sprinklerLM.getActivationTemp());
            d_respTimeInd.setValue(sprinklerLM.getRti());
            d_cFactor.setValue(sprinklerLM.getCFactor());
       }

        // Runs last, so the setValue and setText calls above do not leave the panel marked as
        // modified.
        setModified(false);
 
    }
}
