/*
 * Modal dialog that plugs a ZonePnl editor and new, rename and delete actions into the ManagerDlg
 * list and editor base, for zones held by a ZoneMgr. init must be called with the manager before
 * the actions become usable, and each selection change re-evaluates which actions are enabled.
 * Creating a zone runs an add task nested in a select task through the mediator's task manager,
 * then refreshes the list and selects the new zone.
 */
package eltabex.gui.zones;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.guiAction;
import melvotra.units.UnitAABox;
import melvotra.util.Task;

public class ZoneDlg extends ManagerDlg<Zone, ZoneMgr> {
    private final ZonePnl d_pnl;
    /**
     * Null until init is called; while null, updateActions disables all three actions.
     */
    private ZoneMgr d_mgr;
    private final Action[] d_actions;

    // actions
    private final Action d_new = new NewAction();
    private final Action d_rename = new RenameAction<>(this,
                                                    Intl.__("zone"));
    private final Action d_delete = new DeleteAction();

    public ZoneDlg(JFrame owner) {
        super(owner, Intl.__("Edit Zones"), true);
        // The array order is the order in which the actions are handed to the base class in init.
        d_actions = new Action[]{d_new, d_rename, d_delete};

        d_pnl = new ZonePnl();
        setResizable(true);
    }

    private void updateActions() {
        // A selected index of -1 means no row is selected, so rename and delete stay disabled
        // while new needs only a manager.
        int i = getList().getSelectedIx();
        d_new.setEnabled(d_mgr != null);
        d_rename.setEnabled(d_mgr != null && i > -1);
        d_delete.setEnabled(d_mgr != null && i > -1);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The base class handles the selection first, then the action states are updated to match
        // it.
        super.valueChanged(e);
        updateActions();
    }

    public void init(ZoneMgr mgr, Zone obj) {
        d_mgr = mgr;
        ((RenameAction) d_rename).init(d_mgr);
        super.init(d_mgr, d_pnl, d_actions, obj);
        updateActions();
    }

/*---------------------------------------------------------------------------*\
                               ACTIONS
\*---------------------------------------------------------------------------*/
    private class NewAction extends guiAction {
        public NewAction() {
            super(Intl.__("New")+"...");
        }

        public void actionPerformed(ActionEvent e) {
            // If preSave reports failure, no new zone is created.
            if (!preSave()) {
                return;
            }

            // get name for new object
            int i = getList().getSelectedIx();
            Zone old = (i >= 0 ? getList().getItem(i) : null);

            NewDlg ndlg = new NewDlg<>(d_mgr, Intl.__("ZONE"),
                                       Intl.__("zone"), true);
            // Only a result of 1 from the name dialog creates a zone; any other result leaves
            // everything unchanged.
            if (ndlg.doModal() == 1) {
                // create the new zone
                Zone obj = new Zone(ndlg.getName(),
                                    new UnitAABox(0,0,0,10,10,10, SI.METER));

                // create task to add zone and select it
                PyroMod mediator = d_mgr.getDomain();
                Task t_add = d_mgr.taskAdd(obj);
                SelectTask t_sel = new SelectTask(mediator, obj);
                // The add task is nested inside the select task, so one executed task both adds
                // the zone and selects it.
                t_sel.addTask(t_add);

                // execute the undoable task
                mediator.getTaskManager().exec(t_sel, Intl.__("New Zone"));

                // update the gui
                getList().updateModelView(d_mgr);
                getList().select(obj);
                // Marked unmodified so that the freshly selected zone's loaded values do not count
                // as user edits.
                d_pnl.getEditorPanel().setModified(false);

                updateActions();
            }
        }
    }
}
