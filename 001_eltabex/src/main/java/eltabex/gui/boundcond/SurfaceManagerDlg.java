/*
 * Runs the surface manager dialog on top of ManagerDlg. It holds a fixed array of four actions
 * (new, library, rename, delete) and a SurfacePanel editor. init must be called with the
 * SurfaceManager before the actions work: it gives the manager to the rename action, passes
 * manager, editor, actions and the first surface to ManagerDlg, and refreshes which actions are
 * enabled. Every list selection change refreshes them again. NewAction collects a name and a base
 * surface through NewSurfaceDlg, then adds and selects the new surface through the domain's task
 * manager.
 */
package eltabex.gui.boundcond;

import static eltabex.Intl.__;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class SurfaceManagerDlg extends ManagerDlg
{
    private JFrame d_owner;
    /**
     * Order matters: updateActions and init reach the actions by index, with 0 for new, 1 for
     * library, 2 for rename and 3 for delete.
     */
    private final Action[] d_actions;
    private final IEditor d_editor;
    private SurfaceManager d_surfMgr;

    public SurfaceManagerDlg(JFrame owner)
    {
        super(owner, 
              __("Edit Surfaces"), 
              true);
        d_owner = owner;
        d_actions = new Action[] {new NewAction(),
                                  new LibraryAction(Surface.class),
                                  new RenameAction<Surface>(SurfaceManagerDlg.this, 
                                                            __("surface")),
                                  new DeleteAction()};
        d_editor = new SurfacePanel(this);                     
    }
    
    /**
     * New and library need only a manager. Rename and delete also need a selected surface that is
     * not predefined; with no selection (index -1) both stay disabled.
     */
    private void updateActions()
    {
        boolean e_predefined = false;
        int selIx = getList().getSelectedIx();
        if (selIx>-1)
            e_predefined = ((Surface)getList().getItem(selIx)).isPredefined();

        d_actions[0].setEnabled(d_surfMgr!=null);
        d_actions[1].setEnabled(d_surfMgr!=null);
        d_actions[2].setEnabled(d_surfMgr!=null && selIx>-1 && !e_predefined);
        d_actions[3].setEnabled(d_surfMgr!=null && selIx>-1 && !e_predefined);
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        super.valueChanged(e);
        updateActions();
    }   
    
    /**
     * The manager is stored before updateActions runs, so the enabled states it computes see the
     * manager.
     */
    public void init(SurfaceManager surfMgr, Surface surface)
    {
        d_surfMgr = surfMgr;
        ((RenameAction<Surface>)d_actions[2]).init(d_surfMgr);
        super.init(d_surfMgr, d_editor, d_actions, surface);
        updateActions();
    }

    private class NewAction
        extends guiAction
    {
        public NewAction()
        {
            super(__("New") + "...");
        }

        public void actionPerformed(ActionEvent e)
        {
            // If current surface can't be saved, refuse to create new one.
            if (!preSave())
                return;

            int idx = getList().getSelectedIx();
            Surface newSurf = new Surface();
            Surface baseSurf;
            // The new surface copies from the selected surface; with nothing selected it copies
            // from the blank surface itself.
            if (idx >= 0)
                baseSurf = (Surface)getList().getItem(idx);
            else
                baseSurf = newSurf;

            NewSurfaceDlg dlg =
                new NewSurfaceDlg(d_surfMgr,
                                   newSurf, baseSurf);
            PyroMod domain = d_surfMgr.getDomain();
            // 1: the dialog was accepted
            if (dlg.doModal() == 1)
            {
                // If the dialog returns no base, the blank Surface supplies colour, texture and
                // description, and a fresh Surface is built with the entered name.
                Surface mat = dlg.getBaseMat();
                if (mat == null)
                    mat = newSurf;
                newSurf = new Surface(dlg.getName(),
                                mat.getColor(),
                                mat.getTextureInfo(),
                                mat.getSurfDesc());
                // The add task is nested inside a SelectTask, so one execution named "New Surface"
                // both adds the surface and selects it.
                Task task = d_surfMgr.taskAdd(newSurf);
                SelectTask s = new SelectTask(domain, newSurf);
                s.addTask(task);
                domain.getTaskManager().exec(s,
                                          __("New Surface"));

                // The list is rebuilt from the manager before the selection, so that the new
                // surface is present. Clearing the modified flag keeps the just-loaded surface
                // from counting as unsaved edits.
                getList().updateModelView(d_surfMgr);
                getList().select(newSurf);
                d_editor.getEditorPanel().setModified(false);
                updateActions();
            }
        }
    }
}
