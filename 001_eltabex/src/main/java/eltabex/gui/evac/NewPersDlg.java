/*
 * A dialog that asks for the name of a new PERS person type and for the predefined type it is
 * based on. validateData rejects a blank name or a name already in the PersList, shows a message
 * and puts the focus back. After the dialog closes, getName returns the trimmed name and
 * getDefaults returns the chosen predefined Pers.
 */
package eltabex.gui.evac;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;

import eltabex.Intl;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewPersDlg extends guiDialog {

	private PersList d_mgr;
	private guiComboBox d_defaults;
	private guiTextField d_name;

	public NewPersDlg(JDialog parent, PersList mgr, String initName) {
		super(parent, Intl.__("New PERS"), 9);
		d_mgr = mgr;

		guiLabel lblDefaults = new guiLabel(Intl.__("Based On:"));
		// The combo lists the keys of PersList.PREDEFINED, and getDefaults maps the selected key
		// back to its Pers.
		d_defaults = new guiComboBox(PersList.PREDEFINED.keySet());

		guiLabel lblName = new guiLabel(Intl.__("Name:"));
		d_name = new guiTextField(initName);

		guiPanel pnl = getDialogPane();
		pnl.setLayout(new GridBagLayout());
		GridBagUtil.add(pnl, lblName, 0, 0, 1, 1, 0, 0, 12, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnl, d_name, 1, 0, 1, 1, 0, 0, 12, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnl, lblDefaults, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
		GridBagUtil.add(pnl, d_defaults, 1, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.WEST);
	}

	@Override
	public boolean validateData(boolean ok, boolean cancel) {
		// The base class's checks run first, and a failure there ends validation.
		if (!super.validateData(ok, cancel)) return false;

		// A name made only of whitespace counts as empty.
		if (d_name.getValue().trim().isEmpty()) {
			showMessageBox(Intl.__("Please enter a name for the person type."));
			requestFocusHack();
			return false;
		}

		// The lookup uses the trimmed name, so " crowd " collides with an existing "crowd".
		if (null != d_mgr.get(d_name.getValue().trim())) {
			showMessageBox(Intl.__("PERS name is already in use.") + "\n"
			             + Intl.__("Each person type must have a unique name."));
			requestFocusHack();
			return false;
		}

		return true;
	}

	public Pers getDefaults() {
		return PersList.PREDEFINED.get((String)d_defaults.getSelectedItem());
	}

	@Override
	public String getName() {
		// Trims in the same way as validateData, so the name returned is the one that was checked
		// for uniqueness.
		return d_name.getValue().trim();
	}
}
