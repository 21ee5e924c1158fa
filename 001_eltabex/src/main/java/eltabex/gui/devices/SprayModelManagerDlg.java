/*
 * Manages spray models through a list, an editor panel and four actions held at fixed positions in
 * d_actions: new, library, rename and delete. init must run before the actions can work, because
 * it supplies the manager they act on. updateActions enables new only once a manager is set, and
 * rename and delete only when a list row is also selected. NewAction picks a particle for the new
 * model, creating a default water particle when no suitable one exists, then adds and selects the
 * model through undoable tasks.
 */
package eltabex.gui.devices;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.FilteredSet;
import melvotra.util.Task;

/**
 * Manager for spray models.
 */
public class SprayModelManagerDlg
        extends ManagerDlg {

    private SprayModelMgr d_sprayMgr;

    /**
     * Indexes 0 to 3 are relied on by updateActions and by the cast in init, so the order must not
     * change.
     */
    private final Action[] d_actions;
    private final IEditor d_editor;
    private JFrame d_owner;

    public SprayModelManagerDlg(JFrame owner) {
        super(owner, Intl.__("Spray Models"));

        d_owner = owner;
        d_actions = new Action[]{
                new NewAction(), new LibraryAction(SprayModel.class),
                new RenameAction(this, Intl.__("spray model")),
                new DeleteAction()
        };

        d_editor = new SprayModelPanel(this);
    }

    private void updateActions() {
        int ix = getList().getSelectedIx();
        // The library action at index 1 is never toggled here.
        d_actions[0].setEnabled(d_sprayMgr != null);
        d_actions[2].setEnabled(d_sprayMgr != null && ix > -1);
        d_actions[3].setEnabled(d_sprayMgr != null && ix > -1);
    }

    /**
     * @override
     */
    public void valueChanged(ListSelectionEvent ev) {
        super.valueChanged(ev);
        updateActions();
    }

    /**
     * Initialize dialog.
     */
    public void init(SprayModelMgr mgr, SprayModel selected) {
        // The manager is set before super.init so that the updateActions call afterwards sees it.
        d_sprayMgr = mgr;
        ((RenameAction) d_actions[2]).init(mgr);

        super.init(mgr, d_editor, d_actions, selected);
        updateActions();
    }

    /**
     * New action.
     */
    private class NewAction
            extends guiAction {

        public NewAction() {
            super(Intl.__("New") + "...");
        }

        /**
         * @override
         */
        public void actionPerformed(ActionEvent ev) {
            // When preSave returns false, nothing is created.
            if (!preSave()) {
                return;
            }


            NewSprayModelDlg newModelDlg = new NewSprayModelDlg(d_sprayMgr);
            PyroMod md = d_sprayMgr.getDomain();
            if (newModelDlg.doModal() == 1) {
                String sprayModelName = newModelDlg.getSprayModelName();

                Particle particle = null;

                // Keeps only the model's particles that pass the spray model's particle filter.
                FilteredSet ets = new FilteredSet(
                        md.getPartList().toCollection(), Particle.class,
                        SprayModel.getParticleFilter());

                // No suitable particle exists, so a water particle is added and selected as its
                // own undoable step before the spray model.
                if (ets.isEmpty()) {
                    particle
                            = new Particle(Intl.__("PART"), new WaterPartDesc());

                    Task a2 = md.getPartList().taskAdd(particle);
                    SelectTask st2 = new SelectTask(md, particle);
                    st2.addTask(a2);
                    md.getTaskManager().exec(st2, Intl.__("New Particle"));
                } else {
                    // Uses the first suitable particle in iteration order.
                    particle = (Particle) ets.iterator().next();
                }
                SprayModel sprayModel = new SprayModel(sprayModelName,
                                                       particle);

                // Wrapping the add in a SelectTask makes one executed step both add and select the
                // model under a single label.
                Task a = d_sprayMgr.taskAdd(sprayModel);
                SelectTask st = new SelectTask(md, sprayModel);
                st.addTask(a);
                md.getTaskManager().exec(st, Intl.__("New Spray Model"));

                // The list is refreshed and the model selected, then the editor is marked
                // unmodified so the fresh model is not treated as an unsaved edit.
                getList().updateModelView(d_sprayMgr);
                getList().select(sprayModel);
                d_editor.getEditorPanel().setModified(false);
                updateActions();
            }
        }
    }
}
