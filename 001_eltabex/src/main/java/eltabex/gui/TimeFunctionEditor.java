package eltabex.gui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.TimeFunction;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * Label, combo and editor for a TimeFunction: the default ramp-up (tanh, 1 s), a tanh or t-squared
 * ramp-up with its time constant, or a custom ramp of time fractions. No selection stands for
 * values that differ between the edited objects: saveFunction then returns null.
 */
public class TimeFunctionEditor {
	/**
	 * The combo items are these String instances, and selections are compared with == against
	 * them, so the combo must hold these same constants, not equal copies.
	 */
	public static final String STR_DEFAULT = Intl.__("Default");
	public static final String STR_TANH = Intl.__("Tanh");
	public static final String STR_TSQUARED = Intl.__("T Squared");
	public static final String STR_CUSTOM = Intl.__("Custom");

	private static final String CARD_TAU = "tau";
	private static final String CARD_RAMP = "ramp";

	private final guiLabel d_label;
	private final guiComboBox<String> d_combo;
	private final JPanel d_editor;
	private final guiUnitDoubleField d_tauFld;
	private final JButton d_rampBtn;
	private final RampAction d_rampAction;
	/** Gap in pixels between the label and the combo. */
	private final int d_labelGap;

	public TimeFunctionEditor(String label, int labelGap) {
		this(label, labelGap, true);
	}

	/**
	 * @param allowTau whether the tanh and t-squared ramp-ups are offered; without them only the
	 *                 default and a custom ramp can be chosen
	 */
	public TimeFunctionEditor(String label, int labelGap, boolean allowTau) {
		d_labelGap = labelGap;
		d_label = new guiLabel(label + ":");
		d_combo = new guiComboBox<String>(allowTau ?
				new String[] { STR_DEFAULT, STR_TANH, STR_TSQUARED, STR_CUSTOM } :
				new String[] { STR_DEFAULT, STR_CUSTOM });
		d_tauFld = new guiUnitDoubleField(1.0, EltaBex.getApp().getUnitSystem().getTimeUnit());
		d_rampBtn = new JButton(Intl.__("Edit Values") + "...");
		// No owner panel is given, so editing the ramp here marks nothing modified. A ramp must
		// hold a record at t = 0.
		d_rampAction = new RampAction(null, true);
		d_rampBtn.addActionListener(d_rampAction);

		d_editor = new JPanel(new CardLayout());
		d_editor.setOpaque(false);
		d_editor.add(d_tauFld, CARD_TAU);
		d_editor.add(d_rampBtn, CARD_RAMP);

		d_combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateComponents();
			}
		});
		// enabling or disabling the group (through the combo) carries over to the editor
		d_combo.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				updateComponents();
			}
		});
		d_combo.setSelectedItem(STR_DEFAULT);
		// Shows the card and the field state for the initial default selection, with the default
		// time constant in the field.
		updateComponents();
	}

	/**
	 * Places label, combo and editor on one row of a GridBagLayout panel, from column x.
	 */
	public void addToPanel(Container pnl, int x, int y, int top, int left, int bottom, int right) {
		GridBagUtil.add(pnl, d_label, x, y, 1, 1, top, left, bottom, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(pnl, d_combo, x + 1, y, 1, 1, top, d_labelGap, bottom, 0, GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		GridBagUtil.add(pnl, d_editor, x + 2, y, 1, 1, top, 6, bottom, right, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
	}

	public Component getLabel() {
		return d_label;
	}

	public Component getCombo() {
		return d_combo;
	}

	public Component getEditor() {
		return d_editor;
	}

	public Component[] getComponents() {
		return new Component[] { d_label, d_combo, d_editor };
	}

	/**
	 * Shows the time-constant field or the ramp button to match the combo; the field is editable
	 * only for tanh and t-squared while the combo is enabled.
	 */
	public void updateComponents() {
		// A null selection, and every choice except Custom, shows the time-constant card.
		Object sel = d_combo.getSelectedItem();
		((CardLayout)d_editor.getLayout()).show(d_editor, sel == STR_CUSTOM ? CARD_RAMP : CARD_TAU);
		boolean enabled = d_combo.isEnabled();
		d_tauFld.setEnabled(enabled && (sel == STR_TANH || sel == STR_TSQUARED));
		d_rampBtn.setEnabled(enabled);
		// With Default, the disabled field shows the default tanh time constant, so a later switch
		// to Tanh starts from it. This cast needs newDefault to return a TanH.
		if (sel == STR_DEFAULT) {
			d_tauFld.setValue(((TimeFunction.TanH)TimeFunction.newDefault()).val);
		}
	}

	/**
	 * @param func the function to show, or null when the edited objects differ
	 */
	public void loadFunction(TimeFunction func) {
		// The default is tested before TanH because the default is itself a TanH. Testing TanH
		// first would show the default as Tanh.
		if (func == null) {
			// An index of -1 clears the selection, so saveFunction returns null until the user
			// picks something.
			d_combo.setSelectedIndex(-1);
			d_tauFld.setValue(null);
		} else if (func instanceof TimeFunction.Custom) {
			// The time-constant field keeps whatever value it had. Only the ramp changes.
			d_rampAction.setRamp(((TimeFunction.Custom)func).val);
			d_combo.setSelectedItem(STR_CUSTOM);
		} else if (func.equals(TimeFunction.newDefault())) {
			d_combo.setSelectedItem(STR_DEFAULT);
		} else if (func instanceof TimeFunction.TanH) {
			d_combo.setSelectedItem(STR_TANH);
			d_tauFld.setValue((UnitDouble)func.val);
		} else if (func instanceof TimeFunction.TSquared) {
			d_combo.setSelectedItem(STR_TSQUARED);
			d_tauFld.setValue((UnitDouble)func.val);
		}
		// Called here as well, so the card and field match the loaded function whether or not the
		// combo fired an event.
		updateComponents();
	}

	/**
	 * @return the chosen function, or null if none is chosen (or a custom ramp has no values)
	 */
	public TimeFunction saveFunction() {
		Object sel = d_combo.getSelectedItem();
		if (sel == STR_DEFAULT) {
			return TimeFunction.newDefault();
		} else if (sel == STR_TANH) {
			return new TimeFunction.TanH(d_tauFld.getValue());
		} else if (sel == STR_TSQUARED) {
			return new TimeFunction.TSquared(d_tauFld.getValue());
		} else if (sel == STR_CUSTOM && d_rampAction.getRamp() != null) {
			return new TimeFunction.Custom(d_rampAction.getRamp());
		}
		// Reached with no selection, or with Custom chosen before any ramp was edited.
		return null;
	}

	/**
	 * Button listener that edits a custom ramp of time fractions in a RampFuncDlg and keeps the
	 * result; a change marks the owner panel modified.
	 */
	public static class RampAction implements ActionListener {
		private final guiPanel d_owner;
		private final boolean d_requireT0;
		private Ramp d_ramp;

		/**
		 * @param requireT0 whether the ramp must hold a record at t = 0
		 */
		public RampAction(guiPanel owner, boolean requireT0) {
			d_owner = owner;
			d_requireT0 = requireT0;
		}

		public Ramp getRamp() {
			return d_ramp;
		}

		public void setRamp(Ramp ramp) {
			d_ramp = ramp;
		}

		public void actionPerformed(ActionEvent e) {
			// With no ramp yet, the dialog opens on an empty time ramp.
			Ramp current = d_ramp != null ? d_ramp : new Ramp(Collections.EMPTY_LIST, RampInputs.TIME, 28);
			RampFuncDlg dlg = RampFuncDlg.newTimeFracDlg(current, d_requireT0);
			// Only a doModal result of 1 keeps the dialog's ramp. Any other result leaves the
			// current ramp as it was.
			if (dlg.doModal() == 1) {
				Ramp modified = dlg.getRamp();
				// A null result, or one equal to the current ramp, changes nothing and does not
				// mark the owner modified.
				if (modified != null && !modified.equals(d_ramp)) {
					d_ramp = modified;
					if (d_owner != null) {
						d_owner.setModified(true);
					}
				}
			}
		}
	}
}
