/*
 * A manager dialog that lists the doors of a DoorList and shows a DoorEditor for the selected
 * door. It holds three actions, New, Rename and Delete, and updateActions enables them from
 * whether a list is bound and whether an item is selected. Until init binds a DoorList, d_mgr
 * stays null and every action is disabled.
 */
package eltabex.gui.evac;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.GridList;
import eltabex.domain.evac.Door;
import eltabex.domain.evac.DoorList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class DoorManagerDlg extends ManagerDlg<Door,DoorList> {
	
    private final Action[] d_actions;
	private final IEditor  d_editor;
	
	private DoorList  d_mgr;
	
	public DoorManagerDlg(JFrame parent, UnitSystem us, GridList grids) {
		super(parent,Intl.__("Edit Doors"));
		d_editor = new DoorEditor(us,grids);
		d_actions = new Action[] {
			new NewAction(),
			new RenameAction<Door>(this,Intl.__("DOOR")),
			new DeleteAction()
		};
		d_mgr = null;
		updateActions();
	}
	
	public void updateActions() {
		// New needs only a bound list; Rename and Delete also need a selection, where
		// getSelectedIx() returns -1 for none.
		d_actions[0].setEnabled(d_mgr!=null);
		d_actions[1].setEnabled(d_mgr!=null&&getList().getSelectedIx()>-1);
		d_actions[2].setEnabled(d_mgr!=null&&getList().getSelectedIx()>-1);
	}
	
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		updateActions();
	}
	
	public void init(DoorList mgr, Door selected) {
		d_mgr = mgr;
		((RenameAction)d_actions[1]).init(d_mgr);
		super.init(d_mgr,d_editor,d_actions,selected);
		updateActions();
	} 
	
	////////////////////////////////////////////////////////////
	//              A C T I O N   C L A S S E S               //
	////////////////////////////////////////////////////////////
	
	private class NewAction extends guiAction {
		public NewAction() {
			super(Intl.__("New..."));
		}
		public void actionPerformed(ActionEvent e) {
			// If preSave returns false, no new door is created.
			if(preSave()==false) return;
			NewDlg dlg = new NewDlg<>(d_mgr,Intl.__("door"),Intl.__("Door"));
			// Only a dialog result of 1 continues; any other result leaves the list unchanged.
			if(dlg.doModal()!=1) return;
			Door obj = new Door(dlg.getName());
			// The new door is added as a Task run by the domain's task manager under the label
			// "New DOOR"; the list view is then refreshed so the new door can be selected.
			Task t = d_mgr.taskAdd(obj);
			PyroMod mod = d_mgr.getDomain();
			mod.getTaskManager().exec(t,Intl.__("New DOOR"));
			getList().updateModelView(d_mgr);
			getList().select(obj);
			updateActions();
		}
	}
	
}
