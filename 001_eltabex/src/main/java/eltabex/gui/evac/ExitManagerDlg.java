/*
 * A manager dialog that lists the Exit objects of an ExitList, shows the selected one in a shared
 * ExitEditor, and offers New, Rename and Delete actions. init must be called to attach a list;
 * until then d_mgr is null and all three actions are disabled. updateActions runs again after
 * init, after each selection change and after a new exit is created, and it enables Rename and
 * Delete only while a row is selected.
 */
package eltabex.gui.evac;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.GridList;
import eltabex.domain.evac.Exit;
import eltabex.domain.evac.ExitList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class ExitManagerDlg extends ManagerDlg<Exit, ExitList> {

	/**
	 * A single editor is created once and reused by every init call.
	 */
	private final IEditor d_editor;
	/**
	 * The order is fixed: index 0 is New, 1 is Rename and 2 is Delete. updateActions and init
	 * address the actions by these positions.
	 */
	private final Action[] d_actions;

	// The list manager for the currently displayed collection.
	private ExitList d_mgr;

	public ExitManagerDlg(JFrame parent, UnitSystem unitSystem, GridList grids) {
		super(parent, Intl.__("Edit Exits"));
		d_editor = new ExitEditor(unitSystem, grids);
		d_actions = new Action[] {
			new NewAction(),
			new RenameAction<Exit>(this, Intl.__("EXIT")),
			new DeleteAction()
		};
		d_mgr = null;

		// Disables the actions until a list manager is set.
		updateActions();
	}

	public void updateActions() {
		d_actions[0].setEnabled(d_mgr != null);
		d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
		d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		updateActions();
	}

	public void init(ExitList mgr, Exit initValue) {
		d_mgr = mgr;
		((RenameAction<?>)d_actions[1]).init(d_mgr);
		super.init(d_mgr, d_editor, d_actions, initValue);
		updateActions();
	}

	///	Implements the NEW action for EXIT instances.
	private class NewAction extends guiAction {
		public NewAction() {
			super(Intl.__("New..."));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Stops before any dialog opens when preSave returns false.
			if (!preSave()) return;

			NewDlg dlg = new NewDlg<>(d_mgr, Intl.__("exit"), Intl.__("Exit"));
			// Only a result of 1 from doModal goes on to create the exit.
			if (dlg.doModal() != 1) return;

			Exit exit = new Exit(dlg.getName());
			// The exit is added by running a task through the domain's task manager under the "New
			// EXIT" label, rather than by adding it to the list directly.
			Task task = d_mgr.taskAdd(exit);
			d_mgr.getDomain().getTaskManager().exec(task, Intl.__("New EXIT"));

			// The view is refreshed before selecting, so the new exit is already in the list when
			// select looks for it; the editor then shows it.
			getList().updateModelView(d_mgr);
			getList().select(exit);
			updateActions();
		}
	}
}
