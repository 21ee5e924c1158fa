/*
 * A modal dialog that lets the user choose between a predefined species, picked from a combo box,
 * and a custom name typed into a text field. A ButtonGroup makes the two radio buttons exclusive,
 * and initWidgets always selects one of them. So after doModal the caller checks isPredefined or
 * isCustom, then reads the matching getter. With no predefined names, the predefined row is
 * disabled and Custom is selected.
 */
package eltabex.gui;

import static eltabex.Intl.__;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;

public class ExSpecNewDlg extends guiDialog {

	guiRadioButton d_rbPredef;
	guiRadioButton d_rbCustom;
	guiComboBox    d_cbPredef;
	guiTextField   d_custom;

	public ExSpecNewDlg(JDialog parent, String defaultCustom, List<String> predefinedNames) {
		super(parent,"New",9);
		initWidgets(defaultCustom,predefinedNames);
		addWidgets(getDialogPane());
	}

	/**
	 * LinkStatus.link pairs each radio button with the input component it governs.
	 */
	private void initWidgets(String defaultCustom, List<String> predefinedNames) {
		d_rbPredef = new guiRadioButton(__("Predefined:"));
		d_rbCustom = new guiRadioButton(__("Custom:"));
		d_cbPredef = new guiComboBox(predefinedNames);
		d_custom = new guiTextField(defaultCustom);
		LinkStatus.link(d_rbPredef,new Component[]{d_cbPredef});
		LinkStatus.link(d_rbCustom,new Component[]{d_custom});
		ButtonGroup grp = new ButtonGroup();
		grp.add(d_rbPredef);
		grp.add(d_rbCustom);
		// Example: an empty predefinedNames leaves only Custom usable. Callers should therefore
		// consult isPredefined before calling getSpeciesPredef.
		if (predefinedNames.size() > 0) {
			d_rbPredef.setSelected(true);
		} else {
			d_rbPredef.setEnabled(false);
			d_cbPredef.setEnabled(false);
			d_rbCustom.setSelected(true);
		}
	}

	private void addWidgets(Container cnt) {
		cnt.setLayout(new GridBagLayout());
		// Row 0 holds the predefined choice and row 1 the custom one. The inputs in column 1 fill
		// horizontally.
		GridBagUtil.add(cnt,d_rbPredef,0,0,1,1,0,0,12,12,0,0.0,0.0,GridBagConstraints.WEST);
		GridBagUtil.add(cnt,d_cbPredef,1,0,1,1,0,0,12,0,GridBagConstraints.HORIZONTAL,0.0,0.0,GridBagConstraints.WEST);
		GridBagUtil.add(cnt,d_rbCustom,0,1,1,1,0,0,0,12,0,0.0,0.0,GridBagConstraints.WEST);
		GridBagUtil.add(cnt,d_custom,  1,1,1,1,0,0,0,0,GridBagConstraints.HORIZONTAL,0.0,0.0,GridBagConstraints.WEST);
	}

	public boolean isPredefined() {
		return d_rbPredef.isSelected();
	}

	public boolean isCustom() {
		return d_rbCustom.isSelected();
	}

	public String getSpeciesPredef() {
		return d_cbPredef.getSelectedItem().toString();
	}

	/**
	 * Returns the raw field text, untrimmed and possibly empty.
	 */
	public String getSpeciesCustom() {
		return d_custom.getText();
	}

}
