/*
 * Manages the list of entrances in a dialog built on the generic manager dialog. init stores the
 * entrance list, builds an EntrEditor from the model's person list and grid manager, and hands the
 * list, editor, actions and initial selection to the base class. updateActions enables New once a
 * list is set, and the rename and delete actions only while a row is selected. It reruns after
 * init, after each selection change and after each creation.
 */
package eltabex.gui.evac;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.evac.Entr;
import eltabex.domain.evac.EntrList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.NewDlg;
import eltabex.gui.RenameAction;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.guiAction;
import melvotra.util.Task;

public class EntrManagerDlg extends ManagerDlg<Entr, EntrList>
{
    /**
     * Order matters: updateActions reaches New, rename and delete by index 0, 1 and 2, so
     * reordering this array means changing those indexes.
     */
    private final Action d_actions[] =
    {
        new NewAction(),
        new RenameAction<>(this, Intl.__("ENTR")),
        new DeleteAction()
    };

    /**
     * Stays null until init runs, which keeps every action disabled before then.
     */
    private EntrList d_mgr = null;

    public EntrManagerDlg(JFrame parent)
    {
        super(parent, Intl.__("Entrances"));
    }

    public void updateActions()
    {
        d_actions[0].setEnabled(d_mgr != null);
        d_actions[1].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
        d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    }

    public void init(EntrList mgr, UnitSystem us, Entr sel)
    {
        d_mgr = mgr;

        PyroMod mod = mgr.getDomain();
        EntrEditor ed = new EntrEditor(us, mod.getPersList(), mod.getGridManager());
        ((RenameAction)d_actions[1]).init(mgr);

        // updateActions runs after the base init because it reads the list selection that init
        // sets up.
        super.init(d_mgr, ed, d_actions, sel);
        updateActions();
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
            super(Intl.__("New"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // A false result from preSave stops creation before the name dialog opens.
            if(!preSave())
                return;

            NewDlg dlg = new NewDlg<>(d_mgr, Intl.__("ENTR"), Intl.__("Entrance"));
            // Any result other than 1 is treated as cancel and nothing is added.
            if(dlg.doModal() != 1)
                return;

            Entr entr = new Entr(dlg.getName());
            // The entrance is added by a task run through the model's task manager, not by
            // changing d_mgr directly.
            Task up = d_mgr.taskAdd(entr);

            PyroMod mod = d_mgr.getDomain();
            mod.getTaskManager().exec(up, Intl.__("New ENTR"));

            // The view is refreshed from d_mgr first, so the new entrance is in the list when
            // select looks for it.
            getList().updateModelView(d_mgr);
            getList().select(entr);
            updateActions();
        }
    }
}
