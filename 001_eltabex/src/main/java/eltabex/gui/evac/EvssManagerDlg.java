/*
 * Runs the manager dialog for Evss entries. init binds it to an EvssList, builds an EvssEditor
 * over the domain's grids, and passes the list, editor and New/Rename/Delete actions to
 * ManagerDlg. Action enablement is recomputed after init, after each selection change and after a
 * new entry is added.
 */
package eltabex.gui.evac;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.evac.Evss;
import eltabex.domain.evac.EvssList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.guiAction;
import melvotra.util.Task;

/**
 * Dialog for managing evss.
 */
public class EvssManagerDlg extends ManagerDlg<Evss, EvssList> {

	
	//-- Attributes ---------------------------

	/** supported actions */
	private final Action[] d_actions = {
		new NewAction(),
		new RenameAction<>(this, Intl.__("EVSS")),
		new ManagerDlg.DeleteAction()
		};
	
	/** The evsses. */
	private EvssList d_mgr = null;
	
	
	//-- Construction/destruction -------------
	
	/**
	 * Initializes a EvssManagerDlg.
	 */
	public EvssManagerDlg(JFrame parent) {
		super(parent, Intl.__("Incline/Stairs"));
	}
	
	
	//-- Action updates -----------------------
	
	/**
	 * Enables the actions according to the current state.
	 */
	public void updateActions() {
		// The indexes follow d_actions: 0 is New, 1 is Rename, 2 is Delete. Before init sets
		// d_mgr, all three stay disabled, and Rename and Delete also need a selected row.
		d_actions[0].setEnabled(d_mgr != null);
		d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
		d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1); 
	}

	
	//-- Initialization -----------------------
	
	/**
	 * Initializes this manager.
	 */
	public void init(EvssList domainDb, UnitSystem uSys, Evss selectedItem) {
		// Must be set before the rename action is bound and before super.init, since both use this
		// list.
		d_mgr = domainDb;
		PyroMod domain = d_mgr.getDomain();
		EvssEditor editor =
			new EvssEditor(uSys, domain.getGridManager());
		((RenameAction)d_actions[1]).init(d_mgr);
		super.init(d_mgr, editor, d_actions, selectedItem);
		updateActions();
	}
	
	
	//-- ManagerDlg methods -------------------
	
	/**
	 * @see ManagerDlg
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The superclass handles the selection first, so the action states reflect the new row.
		super.valueChanged(e);
		updateActions();
	}

	
	//-- Actions ------------------------------
	
	/**
	 * Represents a new command.
	 */
	private class NewAction extends guiAction {
		
		/**
		 * Initializes a NewAction.
		 */
		public NewAction() {
			super(Intl.__("New"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// A false result from preSave stops the action before the name dialog opens.
			if(!preSave()) 
				return;
			NewDlg newDlg =
				new NewDlg<>(d_mgr, Intl.__("EVSS"), Intl.__("Incline/Stairs"));
			// Any result other than 1 leaves the list untouched.
			if(newDlg.doModal() != 1)
				return;
			
			Evss evss = new Evss(newDlg.getName());
			// The entry is added through a task run by the domain's task manager under the label
			// "New EVSS", not by changing the list directly.
			Task task = d_mgr.taskAdd(evss);
			d_mgr.getDomain().getTaskManager().exec(task,
				Intl.__("New EVSS"));
			
			// The view is refreshed before selecting, so the new entry is present in the list when
			// it is selected.
			getList().updateModelView(d_mgr);
			getList().select(evss);
			updateActions();
		}
	}

}
