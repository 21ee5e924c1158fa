/*
 * Shows a one-row dialog in which the user names a new heat link model. The text field starts with
 * a default from Util.getUniqueName over the PyroMod's existing heat link models. validateData
 * rejects the entry if it is empty or matches the name of any of those models. After validation
 * passes, the caller reads the accepted name with getHeatLinkName.
 */
package eltabex.gui.devices;

import java.awt.GridLayout;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.managers.Util;

import melvotra.gui.Application;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 * Dialog that is used to create a new heat link model.
 */
public class NewHeatLinkModelDlg extends guiDialog {
    /**
     * validateData checks this field's getText, while getHeatLinkName returns its getValue.
     */
    private final guiTextField d_name;
    /**
     * Kept so validateData can compare the entry against the current heat link model list when the
     * user confirms, not the list as it was at construction.
     */
    private final PyroMod d_pyMod;


    public NewHeatLinkModelDlg(PyroMod pyMod) {
        super(Application.getApp().getActiveFrame(), Intl.__("New Heat Detector Model"),
                9);

        d_pyMod = pyMod;

        // The default is built against the same list that validateData later checks for
        // duplicates.
        String dft = Util.getUniqueName(pyMod.getHeatLinkModels(), Intl.__("HD_MOD"));
        d_name = new guiTextField(dft);

        guiLabel lab = new guiLabel(Intl.__("Heat Detector Model Name") + ":   ");

        guiPanel pane = getDialogPane();
        pane.setLayout(new GridLayout(1, 2));
        pane.add(lab);
        pane.add(d_name);
    }


    public String getHeatLinkName() {
        return d_name.getValue();
    }


    public boolean validateData(boolean showMsg, boolean makeFocused) {
        // The superclass checks run first, and their failure ends validation before the name is
        // examined.
        if (!super.validateData(showMsg, makeFocused)) {
            return false;
        }

        if (d_name.getText().length() < 1) {
            showInvalidEntryMessage(this, Intl.__("Please enter a name."));
            d_name.requestFocus();
            return false;
        }

        for (HeatLinkModel m : d_pyMod.getHeatLinkModels()) {
            // String.equals makes the match exact, so names that differ only in letter case or
            // surrounding spaces are accepted as distinct.
            if (m.getName().equals(d_name.getText())) {
                String fmt = Intl.__("There is already a heat link model named %s.\n"
                        + "Please choose another name.");

                String msg = String.format(fmt, d_name.getText());
                showInvalidEntryMessage(this, msg);

                d_name.requestFocus();
                return false;
            }
        }

        return true;
    }
}
