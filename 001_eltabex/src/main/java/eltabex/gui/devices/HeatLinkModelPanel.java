package eltabex.gui.devices;

import java.awt.Component;
import java.awt.GridBagLayout;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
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
 * <p>Title: HeatLinkModelPanel</p>
 *
 * <p>Description: GUI for creating or editing a heat link model</p>
 *
 */

public class HeatLinkModelPanel
        extends guiPanel
        implements IEditor<HeatLinkModel> {
    /** heat detector model manager */
    private final HeatLinkModelMgr d_heatLMMgr;
    /** dialog in which is placed the heat link model panel */
    private final guiDialog d_parent;
    /** current unit system */
    private final UnitSystem d_currentUS;
    /** check box for enabling the initial temperature */
    private final guiCheckBox d_initTempCB;
    /** initial temperature, activation temperature and response time index */
    private final guiConstUnitDoubleField
            d_initTemp, d_activTemp, d_respTimeInd;
    /** name of the model */
    private final guiTextField d_name;
    /** description  of the model */
    private final guiTextField d_fyi;

    /**
     * Creates a HeatLinkModelPanel
     *
     * @param parent a dialog
     */
    public HeatLinkModelPanel(guiDialog parent) {
        EltaBex app = EltaBex.getApp();
        // The manager is fetched from the running application, not passed in, so this panel must
        // be built after the application is set up.
        d_heatLMMgr = app.getMediator().getHeatLinkModels();
        d_currentUS = app.getUnitSystem();
        d_parent = parent;
        d_name = new guiTextField();
        d_name.setEditable(false);
        d_fyi = new guiTextField();

        this.setLayout(new GridBagLayout());
        d_initTempCB = new guiCheckBox(Intl.__("Initial Temperature") + ":");
        // Field units are fixed from the unit system at construction; the unit labels below are
        // built from them and will not follow a later change of unit system.
        d_initTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
        d_activTemp = new guiConstUnitDoubleField(d_currentUS.getTempUnit());
        d_respTimeInd = new guiConstUnitDoubleField(d_currentUS.getRtiUnit());
        guiLabel activTempLabel = new guiLabel(Intl.__("Activation Temperature") +
                                               ":");
        guiLabel respTimeIndLabel = new guiLabel(Intl.__("Response Time Index") +
                                                 ":");

        guiLabel initTempUnitLabel = new guiLabel(d_initTemp.getUnit().toString());
        guiLabel activTempUnitLabel = new guiLabel(d_activTemp.getUnit().
                                                   toString());
        guiLabel respTimeIndUnitLabel = new guiLabel(d_respTimeInd.getUnit().
                                                   toString());
        int y = 0;
        this.setLayout(new GridBagLayout());

        // Name and description span three columns and take all extra width; the other rows put
        // label, field and unit in columns 0, 1 and 2.
        GridBagUtil.add(this, new guiLabel(Intl.__("Heat Detector Model ID") + ":"),
                        0, y, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        // y++ inside the call moves to the next row only after this row's last cell is placed.
        GridBagUtil.add(this, d_name,
                        1, y++, 3, 1, 0, 0, 6, 1, 2, 1.0,
                        0.0, 17);
        GridBagUtil.add(this, new guiLabel(Intl.__("Description") + ":"),
                        0, y, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, d_fyi,
                        1, y++, 3, 1, 0, 0, 6, 1, 2, 1.0,
                        0.0, 17);

        GridBagUtil.add(this, d_initTempCB,
                        0, y, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, d_initTemp,
                        1, y, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, initTempUnitLabel,
                        2, y++, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, activTempLabel,
                        0, y, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, d_activTemp,
                        1, y, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, activTempUnitLabel,
                        2, y++, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, respTimeIndLabel,
                        0, y, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, d_respTimeInd,
                        1, y, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);
        GridBagUtil.add(this, respTimeIndUnitLabel,
                        2, y++, 1, 1, 0, 0, 6, 12,
                        0, 0.0, 0.0,
                        17);

        GridBagUtil.addGlue(this);
        // The initial temperature field and its unit label follow the checkbox's enabled state.
        LinkStatus.link(d_initTempCB, new Component[] {d_initTemp});
        LinkStatus.link(d_initTempCB, new Component[] {initTempUnitLabel});
        // A blank model fills every field with a value, then the panel is disabled and unmodified
        // until a real model is loaded.
        this.init(new HeatLinkModel(""));
        this.setEnabled(false);
        this.setModified(false);
    }

    /**
     * Commits the heat link model parameters
     * @param hlm the heat link model which will modified
     * @return the heat link model changed
     */
    public HeatLinkModel commit(HeatLinkModel hlm) {
        save(hlm);
        // Committing clears the whole undo history, so earlier edits can no longer be undone after
        // a model is saved.
        EltaBex.getApp().getMediator().getTaskManager().clearHistory();
        this.setModified(false);
        return hlm;
    }

    /**
     * Saves the heat link model parameters
     * @param hlm the heat link model which will modified
     */
    private void save(HeatLinkModel hlm) {
        hlm.setFYI(d_fyi.getText());
        UnitDouble initTemp=null;
        // An unchecked box saves a null initial temperature, whatever the field shows.
        if (d_initTempCB.isSelected())
            initTemp=d_initTemp.getValue();
        hlm.setActivationTemp(d_activTemp.getValue());
        hlm.setRti(d_respTimeInd.getValue());
        hlm.setInitialTemp(initTemp);
    }

    /**
     * Get the editor component for the heat link model
     * @return this panel
     */
    public guiPanel getEditorPanel() {
        return this;
    }

    /**
     * Loads the heat link model
     * @param hlm the heat link model
     */
    public void init(HeatLinkModel hlm) {
        // A null model disables the panel and leaves the fields as they were.
        this.setEnabled(hlm != null);
        if (hlm != null) {
            d_name.setText(hlm.getName());
            d_fyi.setText(hlm.getFYI());
            if (hlm.getInitialTemp()!=null){
                d_initTempCB.setSelected(true);
                d_initTemp.setValue(hlm.getInitialTemp());
            }
            else{
                d_initTempCB.setSelected(false);
                // With no stored initial temperature the hidden field is filled with 20 °C, so
                // checking the box later starts from that value instead of an empty field.
                d_initTemp.setValue(new UnitDouble(20.0,SI.CELSIUS));
            }
            d_activTemp.setValue(hlm.getActivationTemp());
            d_respTimeInd.setValue(hlm.getRti());
        }
        this.setModified(false);
    }

    /**
     * Get the heat link model previewed in the GUI
     * @param selectedItem the heat link model
     * @return always null
     */
    public HeatLinkModel preview(HeatLinkModel selectedItem) {
        // No preview is offered for heat link models.
        return null;
    }

}
