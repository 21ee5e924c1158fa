/*
 * Manages the list of evacuation initial positions. init wires an EvacList and a new EvacEditor
 * into the inherited manager dialog, and the New, Rename and Delete actions are enabled from
 * whether a list is bound and a row is selected. Creating an entry asks for a name, builds an Evac
 * tied to the first Pers if one exists, and adds it through a task before selecting it.
 */
package eltabex.gui.evac;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.EvacList;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.guiAction;
import melvotra.util.Task;

public class EvacManagerDlg extends ManagerDlg<Evac, EvacList> {

    private EvacList d_mgr;

    /**
     * The order matters: updateActions and init address these by index, with 0 New, 1 Rename and 2
     * Delete.
     */
    private final Action[] d_actions = { new NewAction(),
        new RenameAction<>(this, Intl.__("EVAC")),
        new DeleteAction() };

    public EvacManagerDlg(JFrame parent) {
        super(parent, Intl.__("Initial Positions"));

        d_mgr = null;
    }

    public void updateActions() {
        d_actions[0].setEnabled(d_mgr != null);
        d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    }

    /**
     * mgr must be non-null, because its domain supplies the Pers list and grid manager to the
     * editor; the rename action is bound to mgr before the base init receives the actions.
     */
    public void init(EvacList mgr, UnitSystem unitSystem, Evac selected) {
        d_mgr = mgr;

        PyroMod doc = d_mgr.getDomain();
        EvacEditor editor = new EvacEditor(unitSystem,
            doc.getPersList(),
            doc.getGridManager());

        ((RenameAction)d_actions[1]).init(d_mgr);
        super.init(d_mgr,
            editor,
            d_actions,
            selected);

        updateActions();
    }

    /**
     * Each selection change re-runs updateActions, so Rename and Delete follow whether a row is
     * selected (index -1 means none).
     */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateActions();
    }


    private class NewAction extends guiAction {

        public NewAction() {
            super(Intl.__("New"));
        }

        public void actionPerformed(ActionEvent event) {
            // If preSave returns false, nothing is created.
            if (!preSave()) return;

            NewDlg dlg = new NewDlg<>(
                d_mgr,
                Intl.__("EVAC"),
                Intl.__("Initial Position"));

            if (dlg.doModal() == 1) {

                PersList pes = d_mgr.getDomain().getPersList();
                // With an empty Pers list the new Evac gets a null Pers.
                Pers pe = pes.size() > 0 ? pes.iterator().next() : null;
                Evac evac = new Evac(dlg.getName(), pe);

                // The add runs as a task through the domain's task manager under the "New EVAC"
                // label; the list is then reloaded and the new item selected.
                Task task = d_mgr.taskAdd(evac);
                d_mgr.getDomain().getTaskManager()
                    .exec(task, Intl.__("New EVAC"));

                getList().updateModelView(d_mgr);
                getList().select(evac);
                updateActions();
            }
        }
    }
}
