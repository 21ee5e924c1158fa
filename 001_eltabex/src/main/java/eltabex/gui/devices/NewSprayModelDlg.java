/*
 * Shows a one-row dialog in which the user names a new spray model. The text field starts with a
 * default from Util.getUniqueName over the given SprayModelMgr. validateData rejects an empty name
 * and any name already used by a model in that manager. After validation passes, the caller reads
 * the result from getSprayModelName.
 */
package eltabex.gui.devices;

import java.awt.GridLayout;

import eltabex.Intl;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.managers.Util;

import melvotra.gui.Application;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 * Dialog that is used to create a new spray model.
 */
public class NewSprayModelDlg extends guiDialog {
    /**
     * The manager is iterated directly by validateData's for-each loop, so it serves both as the
     * source of the default name and as the duplicate-check list.
     */
    private final SprayModelMgr d_sprayModels;
    private final guiTextField d_name;


    public NewSprayModelDlg(SprayModelMgr sprayModels) {
        super(Application.getApp().getActiveFrame(), Intl.__("New Spray Model"),
                9);

        d_sprayModels = sprayModels;

        // The unique default is computed once, at construction, from the models present at that
        // moment.
        String dft = Util.getUniqueName(d_sprayModels, Intl.__("SPRAY_MOD"));
        d_name = new guiTextField(dft);

        guiLabel lab = new guiLabel(Intl.__("Spray Model Name") + ":   ");

        guiPanel pane = getDialogPane();
        pane.setLayout(new GridLayout(1, 2));
        pane.add(lab);
        pane.add(d_name);
    }


    public String getSprayModelName() {
        return d_name.getValue();
    }


    public boolean validateData(boolean showMsg, boolean makeFocused) {
        // A failure in the inherited checks ends validation before the name checks run.
        if (!super.validateData(showMsg, makeFocused)) {
            return false;
        }

        // Empty text is caught before the duplicate scan, so an empty name can never be reported
        // as a duplicate.
        if (d_name.getText().length() < 1) {
            showInvalidEntryMessage(this, Intl.__("Please enter a name."));
            d_name.requestFocus();
            return false;
        }

        for (SprayModel m : d_sprayModels) {
            // The comparison is exact and case-sensitive, and whitespace is not trimmed.
            if (m.getName().equals(d_name.getText())) {
                String fmt = Intl.__("There is already a spray model named %s.\n"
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
