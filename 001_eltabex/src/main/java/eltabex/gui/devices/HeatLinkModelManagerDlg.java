package eltabex.gui.devices;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

/**
 * <p>Title: HeatLinkModelManagerDlg</p>
 *
 * <p>Description: manager of the heat detector models</p>
 *
 */

public class HeatLinkModelManagerDlg
        extends ManagerDlg {
    /** list of actions (new, rename, delete ...) */
    private final Action[] d_actions;
    /** editor */
    private final IEditor d_editor;
    /** list manager */
    private HeatLinkModelMgr d_heatMgr;
    /** dialog owner */
    private JFrame d_owner;

    /**
     * Creates a HeatLinkModelManagerDlg.
     *
     * A heat detector model or 'heat link model' determines the characteristics
     * of the devices which can be an initial temperature, an activation
     * temperature (when the device switch from inactive to active state) or the
     * response time of the device.
     *
     * @param owner the frame that owns this dialog.
     */
    public HeatLinkModelManagerDlg(JFrame owner) {
        super(owner, Intl.__("Heat Detector Models"));
        d_owner = owner;
        d_actions = new Action[] {
                new NewAction(),
                new LibraryAction(HeatLinkModel.class),
                new RenameAction<>(this, Intl.__("heat link model")),
                new DeleteAction()
        };
        // The actions array is indexed by position in updateActions and init: 0 new, 1 library, 2
        // rename, 3 delete. Keep this order if entries are added.
        d_editor = new HeatLinkModelPanel(this);
    }

    /**
     * Set enabled actions
     */
    private void updateActions() {
        // Rename and delete need both a manager and a selected row (index -1 means none); new
        // needs only a manager. The library action is never toggled here.
        int ix = this.getList().getSelectedIx();
        d_actions[0].setEnabled(d_heatMgr != null);
        d_actions[2].setEnabled((d_heatMgr != null) && (ix > -1));
        d_actions[3].setEnabled((d_heatMgr != null) && (ix > -1));
    }

    /**
     * Called whenever the value of the selection changes.
     * @param e the event that characterizes the change.
     */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateActions();
    }

    /**
     * Initializes the Heat detector manager
     *
     * @param mgr a manager (heat detector model manager)
     * @param sel a heat detector model selected
     */
    public void init(HeatLinkModelMgr mgr, HeatLinkModel sel) {
        d_heatMgr = mgr;
        ((RenameAction) d_actions[2]).init(d_heatMgr);
        // The manager is stored and handed to rename before the base init, which shows the list
        // and selection that updateActions reads.
        super.init(d_heatMgr, d_editor, d_actions, sel);
        updateActions();
    }

    /**
     * Action to create a new heat detector model
     */
    private class NewAction
            extends guiAction {
        /**
         * Creates a NewAction
         */
        public NewAction() {
            super(Intl.__("New") + "...");
        }

        /**
         * Creates a heat detector model
         * @param e the ActionEvent.
         */
        public void actionPerformed(ActionEvent e) {
            // Pending edits in the current model are saved first; if that fails the new model is
            // not created.
            if (!preSave()) {
                return;
            }
            PyroMod m =
                    d_heatMgr.getDomain();
            NewHeatLinkModelDlg d = new NewHeatLinkModelDlg(
                    m);
            if (d.doModal() == 1) {
                HeatLinkModel hlm = new HeatLinkModel(d.
                        getHeatLinkName());
                // The add task is nested inside a select task so creation and selection run, and
                // undo, as one step.
                Task t1 = d_heatMgr.taskAdd(hlm);
                SelectTask t2 = new SelectTask(m, hlm);
                t2.addTask(t1);
                m.getTaskManager().exec(t2, Intl.__(
                        "New Heat Detector Link Model"));
                // After the list is refreshed and the new model selected, the editor is marked
                // unmodified so the freshly loaded model does not count as an unsaved change.
                getList().updateModelView(d_heatMgr);
                getList().select(hlm);
                d_editor.getEditorPanel().setModified(false);
                updateActions();
            }
        }

    }

}
