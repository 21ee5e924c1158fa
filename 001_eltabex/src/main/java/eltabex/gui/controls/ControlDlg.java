/*
 * Modal manager dialog for activation controls. It shows a ControlPnl editor beside the list kept
 * by ManagerDlg, with action buttons. init must be called with the ControlMgr before use. It hands
 * the manager to the rename action and the base dialog, then sets which actions are enabled.
 * Creating a control asks for a name, then runs the add and a selection change as one named task.
 * Finally it refreshes the list and selects the new entry.
 */
package eltabex.gui.controls;

import static eltabex.Intl.__;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.PyroMod;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.guiAction;
import melvotra.util.Task;

public class ControlDlg extends ManagerDlg<ControlBridge, ControlMgr>
{
	private final ControlPnl		d_controlPnl;
	private final Action[] 			d_actions;
	/**
	 * Stays null until init; while it is null, updateActions disables every action.
	 */
	private 	  ControlMgr		d_mgr;

	private final Action 			d_new 		= new NewAction();
	private final Action 			d_rename = new RenameAction<ControlBridge>(this, __("control"));
	private final Action 			d_delete = new DeleteAction();

	public ControlDlg(JFrame frame)
	{
		super(frame, __("Activation Controls"), true);
		
		d_actions = new Action[] { d_new, d_rename, d_delete };
		
		d_controlPnl = new ControlPnl();
		
		setResizable(true);
	}
	
	private void updateActions()
	{
		// get the selected control if any
		int selIx = getList().getSelectedIx();
		
		d_new.setEnabled(d_mgr != null);
		// Rename and Delete need a selected row (index above -1), while New only needs a manager.
		d_rename.setEnabled(d_mgr != null && (selIx > -1));
		d_delete.setEnabled(d_mgr != null && (selIx > -1));
	}
	
	// override from ListSelectionListener interface
	//
	public void valueChanged(ListSelectionEvent evt)
	{
		// The base class reacts to the new selection first, then button states are updated to
		// match it.
		super.valueChanged(evt);
		updateActions();
	}
	
	public void init(ControlMgr mgr, ControlBridge ctrl)
	{
		d_mgr = mgr;
		((RenameAction) d_rename).init(d_mgr);

		super.init(d_mgr, d_controlPnl, d_actions, ctrl);
		// Sets the action states for the selection passed in, once the list has been filled.
		updateActions();
	}
	
	// -------------------------------------------------------------------------
	// privates
	// -------------------------------------------------------------------------

	private class NewAction extends guiAction
	{
		public NewAction()
		{
			super(__("New") + "...");
		}

		// override from AbstractAction class
		//
		public void actionPerformed(ActionEvent evt)
		{
	    	// preSave returns false if we are in the middle of editing and the name
			// is invalid
			if (!preSave())
			{
				// Stops the new-control flow so that a pending invalid edit is not lost.
				return;
			}
			
		    // get the selected control
			int selIx = getList().getSelectedIx();
			ControlBridge ctrl = null;
			if (selIx >= 0)
				ctrl = getList().getItem(selIx);
			
			// get the name
			NewControlDlg		dlg   = new NewControlDlg(d_mgr);
			int  				result = dlg.doModal();
			
			// 1 is the OK result; any other value closes the flow without adding anything.
			if (result == 1)
			{
				// create the new control
				ControlBridge newCtrl = 
					new ControlBridge(dlg.getName());
				
				// create new control
				PyroMod				domain = d_mgr.getDomain();
				// The add task is wrapped in a SelectTask, so a single exec named "New Control"
				// both adds and selects the control.
				Task addTask = d_mgr.taskAdd(newCtrl);
				
				// select the new control
				SelectTask selectTask = new SelectTask(domain, newCtrl);
				selectTask.addTask(addTask);
				
				domain.getTaskManager().exec(selectTask, __("New Control"));
				
				// Rebuilds the list from the manager so the new control is present before select
				// looks for it.
				getList().updateModelView(d_mgr);
				getList().select(newCtrl);
				
				// Marks the editor as unmodified so the control that was just loaded does not
				// count as a pending edit.
				d_controlPnl.getEditorPanel().setModified(false);
				
				updateActions();
			}	
		}
	}
}
