/*
 * Manages the list of Evho objects. init wires an EvhoList and a new EvhoEditor, fed with the
 * domain's Pers, grid and Evac lists, into the inherited manager dialog. updateActions enables
 * New, Rename and Delete from whether a list is bound and a row is selected. New asks for a name,
 * adds a bare Evho through a task, then reloads the list and selects the new entry.
 */
package eltabex.gui.evac;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.evac.Evho;
import eltabex.domain.evac.EvhoList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.guiAction;
import melvotra.util.Task;

public class EvhoManagerDlg extends ManagerDlg<Evho, EvhoList> {

    private EvhoList d_mgr;
    
    /**
     * Indexed by position in updateActions and init: 0 New, 1 Rename, 2 Delete.
     */
    private final Action[] d_actions = { new NewAction(),
        new RenameAction<>(this, Intl.__("EVHO")),
        new DeleteAction() };

    public EvhoManagerDlg(JFrame parent) {
        super(parent, Intl.__("Evac Holes"));

        d_mgr = null;
    }

    public void updateActions() {
        d_actions[0].setEnabled(d_mgr != null);
        d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    }

    /**
     * mgr must be non-null, because its domain provides the three lists the editor's combos are
     * filled from; the rename action is bound to mgr before the base init receives the actions.
     */
    public void init(EvhoList mgr, UnitSystem unitSystem, Evho selected) {
        d_mgr = mgr;

        PyroMod doc = d_mgr.getDomain();
        EvhoEditor editor = new EvhoEditor(unitSystem,
            doc.getPersList(),
            doc.getGridManager(),
            doc.getEvacList());

        ((RenameAction)d_actions[1]).init(d_mgr);
        super.init(d_mgr,
            editor,
            d_actions,
            selected);

        updateActions();
    }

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
                Intl.__("EVHO"),
                Intl.__("Evac Hole"));

            if (dlg.doModal() == 1) {

                // The new Evho starts with only its name; the other properties are filled in later
                // through EvhoEditor.commit.
                Evho evho = new Evho(dlg.getName());

                // The add runs as a task through the domain's task manager under the "New EVHO"
                // label; the list is then refreshed so that select can find the new item.
                Task task = d_mgr.taskAdd(evho);
                d_mgr.getDomain().getTaskManager()
                    .exec(task, Intl.__("New EVHO"));

                getList().updateModelView(d_mgr);
                getList().select(evho);
                updateActions();
            }
        }
    }
}
