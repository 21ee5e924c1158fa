package eltabex.gui;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.hvac.HvacComponent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacFan;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.hvac.HvacNode;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.util.Task;

/**
 * Manager dialog for the HVAC list: a list of components on one side, the shared HvacEditor on the
 * other.
 */
public class HvacManagerDlg  extends ManagerDlg<HvacComponent,HvacList> {

	/**
	 * Fixed order: 0 is New, 1 is Rename, 2 is Delete; updateActions and init index into it by
	 * position.
	 */
	private final Action[] d_actions;
	private final IEditor d_editor = new HvacEditor();
	private HvacList  d_mgr = null;
	/**
	 * Create a new HVACManagerDlg.
	 * 
	 * @param parent The parent frame
	 * @param unitSystem The unit system
	 */
	public HvacManagerDlg(JFrame parent, UnitSystem unitSystem) {
		super(parent, Intl.__("Edit HVAC"));
		d_actions = new Action[] {
				new NewAction(),
				new RenameAction<>(this,Intl.__("HVAC Component")),
				new DeleteAction()
		};
		// Called before init has supplied a list, so all three actions start disabled.
		updateActions();
	}
	/**
	 * Enable or disable the actions based on the list and its selection.
	 */
	public void updateActions() {
		// New needs only a list; Rename and Delete also need a selected row (index -1 means none).
		d_actions[0].setEnabled(d_mgr != null);
		d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
		d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
	}


	/** {@inheritDoc} */
	@Override
    public void valueChanged(ListSelectionEvent e) {
		// The superclass handles the selection change first, so getSelectedIx already reflects the
		// new row.
		super.valueChanged(e);

		updateActions();
	}
	/**
	 * Load all entries from the specified model and initialize the GUI controls in
	 * this dialog with values from the currently selected HvacComponent.
	 * 
	 * @param m  The HvacList
	 * @param h  The initially selected model entry (null to select the first item).
	 */
	public void init(HvacList m, HvacComponent h) {
		// The list is stored before the rename action and the superclass see it, and updateActions
		// runs last so the buttons match the loaded list.
		d_mgr = m;
		((RenameAction<?>)d_actions[1]).init(d_mgr);
		super.init(d_mgr, d_editor, d_actions, h);
		updateActions();
	}
	/**
	 * Represent a Dialog box used to create new HVAC item
	 */
	private static class NewDlgHvac extends NewDlg<HvacComponent,HvacList> {

		private guiComboBox<String> d_optType;
		/**
		 * Create a new NewDlgHvac
		 * 
		 * @param mgr The HVAC list
		 */
		public NewDlgHvac(HvacList mgr) {
			super(mgr, 
					Intl.__("hvac"), Intl.__("Hvac Component"));
			guiPanel dialog = getDialogPane();
			// These strings must match the ones NewAction compares against when it builds the
			// component.
			d_optType = new guiComboBox<String>(new String[] { "NODE", "DUCT", "FAN" });;
			GridBagUtil.add (dialog, new guiLabel(Intl.__("Type:")), 0, 1, 1, 1, 0, 0, 6, 12, 
					GridBagConstraints.NONE,0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add (dialog, d_optType, 1, 1, 1, 1, 0, 0, 0, 0, 
					GridBagConstraints.HORIZONTAL,0.0, 0.0, GridBagConstraints.WEST);
		}

		/** @return The currently selected HVAC type */
		public String getSelectedType() { return (String) d_optType.getSelectedItem(); }
	
	}
	/** Action that causes the user to create a new HVAC component. */
	private class NewAction extends guiAction {

		/** Create a new NewAction. */
		public NewAction() { super(Intl.__("New...")); }

		/** {@inheritDoc} */
		@Override
        public void actionPerformed(ActionEvent e) {
			// Get information about the HVAC
			if (!preSave()) return;
			NewDlgHvac dlg = new NewDlgHvac(d_mgr);

			// Any result other than 1 means the dialog was cancelled; nothing is created.
			if (dlg.doModal() != 1) return;

			HvacComponent newModel = null;
			String name = dlg.getName();
			String type = dlg.getSelectedType();
			if (type.equals("NODE")) {
				newModel = new HvacNode(name);
			} else if (type.equals("DUCT")) {
				newModel = new HvacDuct(name);
			} else if (type.equals("FAN")) {
				newModel = new HvacFan(name);
			}
			// Only holds while the combo box offers exactly the three types tested above.
			assert(newModel != null);

			// Add the entry
			Task t = d_mgr.taskAdd(newModel);
			d_mgr.getDomain().getTaskManager().exec(t, Intl.__("New HVAC Component"));

			// Select the added entry and update actions
			getList().updateModelView(d_mgr);
			// The view is refreshed from the list first so the new model is present when it is
			// selected.
			getList().select(newModel);
			updateActions();
		}
	}
	
}
