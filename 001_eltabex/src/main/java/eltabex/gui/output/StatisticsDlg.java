/*
 * Lets the user manage a StatisticMgr's statistics through the ManagerDlg list and editor, with a
 * StatisticsPanel as the editor. init must be called with the manager before the actions work;
 * until then d_mgr is null and updateActions keeps them disabled. Each selection change re-runs
 * updateActions.
 */
package eltabex.gui.output;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.StatisticMgr;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class StatisticsDlg extends ManagerDlg<IMeasurementStat, StatisticMgr>
{
	private final PyroMod d_model = EltaBex.getApp().getMediator();
	
	/**
	 * Later code finds actions by position: 0 is New, 1 is Rename (cast at init), 2 is Delete, so
	 * this order must be kept.
	 */
	private final Action d_actions[] = new Action[] { new NewAction(),
													  new RenameAction(this, Intl.__("statistic")),
													  new DeleteAction() };

	private final IEditor<IMeasurementStat> d_editor = new StatisticsPanel(d_model);
	private StatisticMgr d_mgr;
	
	public StatisticsDlg(JFrame parent) 
	{
		super(parent, Intl.__("Edit Statistics"), true);
	}
	
	public void init(StatisticMgr mgr, IMeasurementStat init)
	{
		this.d_mgr =  mgr;
		((RenameAction)d_actions[1]).init(this.d_mgr);
		super.init(this.d_mgr, d_editor, d_actions, init);
		updateActions();
	}
	
	private void updateActions()
	{
		d_actions[0].setEnabled(d_mgr != null);
		// Rename and Delete also need a selected row; an index of -1 means nothing is selected.
		d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
		d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
		updateActions();
	}
	
	private class NewAction extends guiAction
	{		
		public NewAction()
		{
			super(Intl.__("New..."));
		}
	
		public void actionPerformed(ActionEvent e)
		{
			// If preSave returns false, the dialog is not opened and nothing is added.
			if (!StatisticsDlg.this.preSave())
				return;		
			
			NewStatDlg nsd = new NewStatDlg(StatisticsDlg.this, d_model);
			if (nsd.doModal() == 1)
			{
				IMeasurementStat stat = nsd.createStat();
				Task task = StatisticsDlg.this.d_mgr.taskAdd(stat);
				d_model.getTaskManager().exec(task, Intl.__("New Statistic"));			
				// Refresh the list from the manager before selecting, so the new statistic is in
				// the view when select looks for it.
				StatisticsDlg.this.getList().updateModelView(StatisticsDlg.this.d_mgr);
				StatisticsDlg.this.getList().select(stat);				
				StatisticsDlg.this.updateActions();					
			}			
		}
	}
}
