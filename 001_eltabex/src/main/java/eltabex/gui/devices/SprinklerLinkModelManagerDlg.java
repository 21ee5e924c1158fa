/*
 * Manages the SprinklerLinkModels of a SprinklerLinkModelMgr in a list dialog. It offers New,
 * Library, Rename and Delete actions and a SprinklerLinkModelPanel editor. init must be called to
 * bind the manager before New, Rename or Delete can be enabled. updateActions recomputes their
 * state on init and on every list selection change. NewAction asks for a name, then runs the add
 * task together with a SelectTask through the domain's task manager, and finally refreshes and
 * selects the new entry.
 */
package eltabex.gui.devices;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class SprinklerLinkModelManagerDlg extends ManagerDlg {
    /**
     * Order matters: updateActions and init address these by index as 0 New, 1 Library, 2 Rename,
     * 3 Delete.
     */
    private final Action[]                      d_actions;
    private final IEditor                       d_editor;
    private SprinklerLinkModelMgr d_sprinklerMgr;
    private JFrame                              d_owner;

    public SprinklerLinkModelManagerDlg(JFrame owner) {
        super(owner,Intl.__("Sprinkler Link Models"));
        d_owner = owner;

        d_actions = new Action[] { new NewAction(),
                                   new LibraryAction(SprinklerLinkModel.class),
                                   new RenameAction<SprinklerLinkModel>(this,Intl.__("sprinkler link model")),
                                   new DeleteAction() };

        d_editor = new SprinklerLinkModelPanel(this);
    }

    private void updateActions() {
        int selIx = getList().getSelectedIx();
        d_actions[0].setEnabled(d_sprinklerMgr!=null);
        // Rename and Delete need both a bound manager and a selected row (an index above -1); New
        // needs only the manager. Library is not changed here.
        d_actions[2].setEnabled(d_sprinklerMgr!=null && selIx>-1);
        d_actions[3].setEnabled(d_sprinklerMgr!=null && selIx>-1);
    }

    public void valueChanged(ListSelectionEvent ev) {
        super.valueChanged(ev);
        updateActions();
    }

    public void init(SprinklerLinkModelMgr sprinklerMgr,
                     SprinklerLinkModel    initSprinkler) {
        d_sprinklerMgr = sprinklerMgr;
        ((RenameAction)d_actions[2]).init(d_sprinklerMgr);
        super.init(d_sprinklerMgr,d_editor,d_actions,initSprinkler);
        updateActions();
    }

    private class NewAction extends guiAction {
        public NewAction() {
            super(Intl.__("New")+"...");
        }

        public void actionPerformed(ActionEvent ev) {
            // If preSave returns false, nothing is created.
            if (!preSave())
                return;

            PyroMod mod = d_sprinklerMgr.getDomain();
            NewSprinklerLinkModelDlg dlg = new NewSprinklerLinkModelDlg(mod);
            // A model is created only when the name dialog's doModal returns 1.
            if (dlg.doModal()==1) {
            	SprinklerLinkModel sprinkler = new SprinklerLinkModel(dlg.getSprinklerLinkName());
                Task      task   = d_sprinklerMgr.taskAdd(sprinkler);
                SelectTask seltask = new SelectTask(mod,sprinkler);
                // The add task is placed inside the SelectTask, so one exec call with one label
                // runs both the add and the selection of the new model.
                seltask.addTask(task);
                mod.getTaskManager().exec(seltask,Intl.__("New Sprinkler Link Model"));

                getList().updateModelView(d_sprinklerMgr);
                getList().select(sprinkler);

                // After the list selects the new model, the editor is marked unmodified, so the
                // fresh entry does not count as an unsaved edit.
                d_editor.getEditorPanel().setModified(false);
                updateActions();
            }
        }
    }
}
