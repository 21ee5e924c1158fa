/*
 * Builds the form used to create or edit a nozzle. The form combines ADeviceDlg's name field, an
 * inner data panel and a free-point location panel. The data panel holds a spray model combo with
 * an Edit button and a ControlSelPnl for picking the control that drives the nozzle. load copies
 * an existing nozzle's model, location and input pin into these panels. save builds a new Nozzle
 * when given null, or writes the panel values onto the nozzle it receives. In both cases save then
 * stores the control selection on the nozzle's input pin and calls changedEvt only if that
 * selection changed.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.domain.signals.OneLogicInPin;
import eltabex.gui.comboboxes.SprayModelComboBox;
import eltabex.gui.controls.ControlSelPnl;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * Dialog box to create or edit a nozzle.
 */
public class NozzleDlg extends ADeviceDlg<Nozzle> {
    private UnitSystem d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();

    /**
     * Inner, not static, panel, because it needs the outer dialog's getDevcName and getNameFld to
     * wire up the control name source.
     */
    private final NozzleDataPanel d_dataPanel;
    private final FreePointLocPanel d_pointLocPanel;


    public NozzleDlg(JFrame frame, PyroMod pyMod) {
        super(frame, Intl.__("Nozzle"), pyMod, Intl.__("Nozzle Name"), Intl.__("NOZZLE"));

        d_dataPanel = new NozzleDataPanel(pyMod);
        d_pointLocPanel = new FreePointLocPanel();

        guiPanel pane = getDialogPane();
        pane.setLayout(new GridBagLayout());

        // The data panel, separator and location panel sit at rows 1, 3 and 4, each spanning three
        // columns.
        GridBagUtil.add(pane, d_dataPanel, 0, 1, 3, 1, 6, 0, 6, 0, 2, 1.0, 0.0,
                GridBagConstraints.WEST);

        GridBagUtil.add(pane, new JSeparator(), 0, 3, 3, 1, 0, 0, 6, 0, 2, 1.0,
                0.0, GridBagConstraints.WEST);

        GridBagUtil.add(pane, d_pointLocPanel, 0, 4, 3, 1, 0, 0, 0, 0, 0, 0.0, 0.0,
                GridBagConstraints.WEST);
    }


    public void load(Nozzle nozzle) {
        super.load(nozzle);

        // setSprayModel does more than select the model: it also points the control panel's name
        // source at this nozzle in place of the placeholder made at construction.
        d_dataPanel.setSprayModel(nozzle);
        d_pointLocPanel.load(nozzle.getLocation());
        // The nozzle's single input pin is cast to OneLogicInPin and wrapped in a one-element list
        // because ControlSelPnl loads and saves lists of pins.
        d_dataPanel.d_eventPanel.load(
                Arrays.asList(((OneLogicInPin) nozzle.getInputPin())));
    }


    public Nozzle save(Nozzle nozzle) {
        // A null argument means create mode: the constructor takes the name, spray model and
        // location directly.
        if (nozzle == null) {
            nozzle = new Nozzle(getDevcName(), d_dataPanel.getSprayModel(),
                    d_pointLocPanel.getFreePointLoc());

        } else {
            // super.save runs only in edit mode, because a new nozzle already received its name
            // through the constructor.
            super.save(nozzle);
            nozzle.setSprayModel(d_dataPanel.getSprayModel());
            nozzle.setLocation(d_pointLocPanel.getFreePointLoc());
        }

        // The control selection is saved after the nozzle exists in either mode, so a newly built
        // nozzle also gets its pin configured.
        boolean changed = d_dataPanel.d_eventPanel.save(
                Arrays.asList((OneLogicInPin) (nozzle.getInputPin())));

        if (changed) {
            // changedEvt fires only when the control selection actually changed, not when only the
            // model or location changed.
            nozzle.changedEvt();
        }

        return nozzle;
    }


    public class NozzleDataPanel extends guiPanel {
        private final SprayModelComboBox d_sprayCombo;
        private final ControlSelPnl d_eventPanel;


        public NozzleDataPanel(PyroMod pyMod) {
            setLayout(new GridBagLayout());

            // setup the spray model selection combo box & edit button
            guiLabel sprayLbl = new guiLabel(Intl.__("Spray Type") + ":");

            d_sprayCombo = new SprayModelComboBox(pyMod.getSprayModels());
            d_sprayCombo.setMinimumSize(d_sprayCombo.getPreferredSize());

            JButton btn = new JButton(Intl.__("Edit") + "...");
            // Opens the spray model editor on the current selection; the editor may create a
            // model, so afterwards an empty selection is filled with the first water-type model if
            // the combo has any items.
            btn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Actions.editSprayModel((SprayModel) d_sprayCombo.getSelectedItem());

                    // select a model if none is selected (possible b/c user
                    // may have just created a model)
                    if ((d_sprayCombo.getSelectedItem() == null)
                            && (d_sprayCombo.getItemCount() > 0)) {
                        d_sprayCombo.selectFirstOfType(WaterPartDesc.class);
                    }
                }
            });

            d_eventPanel = new ControlSelPnl(pyMod.getControls());

            // setups the nozzle name source (for controls)
            Nozzle temp = new Nozzle(getDevcName(), new SprayModel("", null));
            d_eventPanel
                    .setNameSrc(getNameFld(), Arrays.asList(temp));

            // select the first water spray model by default
            d_sprayCombo.selectFirstOfType(WaterPartDesc.class);

            GridBagUtil.add(this, sprayLbl, 0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0,
                    GridBagConstraints.WEST);

            GridBagUtil.add(this, d_sprayCombo, 1, 0, 1, 1, 0, 0, 6, 12, 0, 0.0,
                    0.0, GridBagConstraints.WEST);

            GridBagUtil.add(this, btn, 2, 0, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0,
                    GridBagConstraints.WEST);

            // ControlSelPnl adds its own components to this panel, starting at row 1 below the
            // spray row.
            d_eventPanel.add(this, 0, 1, 0, 0, 0, 0);
        }


        public SprayModel getSprayModel() {
            return (SprayModel) d_sprayCombo.getSelectedItem();
        }


        public void setSprayModel(Nozzle nozzle) {
            d_eventPanel.setNameSrc(getNameFld(), Arrays.asList(nozzle));
            d_sprayCombo.setSelectedItem(nozzle.getSprayModel());
        }


        /**
         * Unlike the name dialogs, this check honours showMsg and makeFocused separately, so it
         * can fail silently or without moving focus.
         */
        public boolean validateData(boolean showMsg, boolean makeFocused) {
            if (!super.validateData(showMsg, makeFocused)) {
                return false;
            }

            if (d_sprayCombo.getSelectedItem() == null) {
                if (showMsg) {
                    guiDialog.showInvalidEntryMessage(this,
                            Intl.__("Please choose a spray type."));
                }

                if (makeFocused) {
                    d_sprayCombo.requestFocus();
                }

                return false;
            }

            return true;
        }
    }
}
