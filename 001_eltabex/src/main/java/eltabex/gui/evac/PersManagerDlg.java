package eltabex.gui.evac;

import static eltabex.Intl.__;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.PyroMod;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.domain.managers.Util;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

/**
 * Manages a set of PERS.
 * The PersManagerDlg manages the display of, changes to, and generation of the 
 * PERS in a PersList.
 * 
 */
public class PersManagerDlg 
    extends ManagerDlg<Pers, PersList>
{
    // cmd buttons
    private final Action[] d_actions;

    // editor
    private final IEditor d_editor;

    // managed objects
    private PersList d_mgr;

    /**
     * Constructor.
     * 
     * @param frm parent frame
     */
    public PersManagerDlg(JFrame frm) {
        super(frm, __("Edit PERS"));
        d_editor = new PersEditor(this);
        d_actions = new Action[] {
                new NewAction(),
                new RenameAction<>(this, __("person")),
                new DeleteAction()
        };
        // The dialog starts with no list, so updateActions leaves every action disabled until init
        // supplies one.
        d_mgr = null;
        updateActions();
    }

    public void updateActions() {
        // The actions are indexed by their position in the constructor's array: 0 is New, 1 is
        // Rename, 2 is Delete. New needs only a managed list; Rename and Delete also need a
        // selected row.
        d_actions[0].setEnabled(d_mgr != null);
        d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateActions();
    }

    /**
     * Initializes the dialog: loads data for the given PersList and Pers.
     * 
     * @param mgr the list of PERS to be managed
     * @param indiv the pers to select in the list
     */
    public void init(PersList mgr, Pers indiv) {
        d_mgr = mgr;
        ((RenameAction<?>)d_actions[1]).init(d_mgr);
        // The Rename action is given the list before the base init runs, so it is ready by the
        // time the base class shows the list and selection.
        super.init(d_mgr, d_editor, d_actions, indiv);
        updateActions();
    }

    /////////
    // NESTED TYPES
    

    private class NewAction 
        extends guiAction
    {

        public NewAction() {
            super(__("New..."));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A pending edit of the current person has to be saved first; if preSave fails, no new
            // person is made.
            if (!preSave()) {
                return;
            } else {
                // determine unique name
                String def = Util.getUniqueName(d_mgr, __("person"));

                
                NewPersDlg dlg = new NewPersDlg(PersManagerDlg.this, d_mgr, def);

                // show pers dlg
                if (dlg.doModal() != 1)
                    return;

                // make new pers
                Pers pers = new Pers(dlg.getName(), dlg.getDefaults());

                // each pers made is added immediately
                Task t = d_mgr.taskAdd(pers);
                d_mgr.getDomain().getTaskManager().exec(t,__("New PERS"));
                // The view is refreshed before select, so that the new person already has a row to
                // select.
                getList().updateModelView(d_mgr);
                getList().select(pers);
                updateActions();
            }
        }

    }
}
