/*
 * Shows a dialog that lists the corridors of one CorrList, edits the selected one with a
 * CorrEditor, and offers New, Rename and Delete actions. init stores the list and hands list,
 * editor and actions to the ManagerDlg base. updateActions enables New once a list is set, and
 * Rename and Delete only when an entry is also selected; it runs again after every selection
 * change and every creation.
 */
package eltabex.gui.evac;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.GridList;
import eltabex.domain.evac.Corr;
import eltabex.domain.evac.CorrList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class CorrManagerDlg extends ManagerDlg<Corr,CorrList> {

	/**
	 * Index order matters: 0 is New, 1 is Rename, 2 is Delete, as updateActions and init read them
	 * by position.
	 */
	private final Action[] d_actions;
	private final IEditor  d_editor;
	private CorrList           d_mgr;
	
	public CorrManagerDlg(JFrame owner, UnitSystem units, GridList grids) {
		super(owner, Intl.__("Edit Corridors"));

        d_editor  = new CorrEditor(units, grids);
		
		d_actions = new Action[] {
			new NewAction(),
            new RenameAction<>(this, Intl.__("CORR")),
			new ManagerDlg.DeleteAction()
		};
		// Stays null until init, which keeps every action disabled.
		d_mgr     = null;
		
        updateActions();
	}
	
	public void updateActions() 
	{
		d_actions[0].setEnabled(d_mgr != null);
		d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
	}
	
	public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
		updateActions();
	}	
	
	
	public void init(CorrList mgr, Corr obj)
	{
		d_mgr = mgr;
        ((RenameAction)d_actions[1]).init(d_mgr);
		super.init(d_mgr, d_editor, d_actions, obj);

		updateActions();
	}
	
	private class NewAction extends guiAction {
		public NewAction() { super(Intl.__("New...")); }
		
		public void actionPerformed(ActionEvent e) {
			if (!preSave()) {
                return;
            }
			
			NewDlg dlg = new NewDlg<>(d_mgr, Intl.__("corr"), Intl.__("Corridor"));
			// Any result other than 1 counts as cancelled, so nothing is created.
			if (dlg.doModal() != 1) {
                return;
            }
			
			Corr    corr = new Corr(dlg.getName());
			// The add runs as a task through the domain's task manager, not as a direct list
			// change; the view is then refreshed and the new corridor selected.
			Task task = d_mgr.taskAdd(corr);
            d_mgr.getDomain().getTaskManager().exec(
                    task, Intl.__("New CORR"));

			getList().updateModelView(d_mgr);
			getList().select(corr);
		
			updateActions();
		}
	}
}
