/*
 * Shows a one-row dialog in which the user names a new sprinkler link model. The field is
 * prefilled with a unique default derived from the PyroMod's existing sprinkler link models.
 * validateData rejects blank names and names already held by any of those models. Once the dialog
 * validates, the caller takes the name from getSprinklerLinkName.
 */
package eltabex.gui.devices;

import java.awt.GridLayout;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.managers.Util;

import melvotra.gui.Application;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 * Dialog that is used to create a new sprinkler link model.
 */
public class NewSprinklerLinkModelDlg extends guiDialog {
    private final guiTextField d_name;
    /**
     * validateData re-reads getSprinklerLinkModels from this reference each time, so any model
     * added after the dialog opened still counts as a duplicate.
     */
    private final PyroMod d_pyMod;


    public NewSprinklerLinkModelDlg(PyroMod pyMod) {
        super(Application.getApp().getActiveFrame(),
                Intl.__("New Sprinkler Link Model"), 9);

        d_pyMod = pyMod;

        // The default name is chosen against the same model list that validateData scans.
        String dft = Util.getUniqueName(pyMod.getSprinklerLinkModels(),
                Intl.__("SLINK_MOD"));
        d_name = new guiTextField(dft);

        guiLabel lab = new guiLabel(Intl.__("Sprinkler Link Model Name") + ":   ");

        guiPanel pane = getDialogPane();
        pane.setLayout(new GridLayout(1, 2));
        pane.add(lab);
        pane.add(d_name);
    }


    public String getSprinklerLinkName() {
        return d_name.getValue();
    }


    public boolean validateData(boolean showMsg, boolean makeFocused) {
        // The base dialog's validation must pass before this class's name rules are applied.
        if (!super.validateData(showMsg, makeFocused)) {
            return false;
        }

        // A zero-length name fails at this point; a name made only of spaces passes this test.
        if (d_name.getText().length() < 1) {
            showInvalidEntryMessage(this, Intl.__("Please enter a name."));
            d_name.requestFocus();
            return false;
        }

        for (SprinklerLinkModel m : d_pyMod.getSprinklerLinkModels()) {
            // A case-sensitive equals check against each existing model name; the first match
            // stops the loop and returns false.
            if (m.getName().equals(d_name.getText())) {
                String fmt = Intl.__("There is already a sprinkler link model named %s.\n"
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
