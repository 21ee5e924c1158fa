/*
 * Presents the materials of a MaterialManager in a list, with an editor panel for the selected
 * material and four actions: New, Library, Rename and Delete. The dialog has no manager until init
 * supplies one; init wires the rename action, hands everything to ManagerDlg, then sets which
 * actions are enabled. Every list selection change and every material creation re-runs
 * updateActions. The New action takes a template from a NewMaterialDlg and adds the resulting
 * material through the task manager, which also selects it.
 */
package eltabex.gui.boundcond;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class MaterialManagerDlg extends ManagerDlg
{
    /**
     * Null until init is called; while it is null, updateActions keeps New, Rename and Delete
     * disabled.
     */
    private MaterialManager d_matMgr;
    private final Action[] d_actions;
    private final IEditor d_editor;
    
    private JFrame d_owner;
    
    public MaterialManagerDlg(JFrame parent)
    {
        super(parent, Intl.__("Edit Materials"), true);
        
        d_owner = parent;
        
        // updateActions and init find these actions by position, so reordering the array changes
        // which action gets enabled or initialised.
        d_actions = new Action[] {
                new NewAction(),
                new ManagerDlg.LibraryAction(Material.class),
                new RenameAction<Material>(this, Intl.__("material")),
                new ManagerDlg.DeleteAction()};

        d_editor = new MaterialPanel(this);
    }
    
    /**
     * The Library action at index 1 keeps whatever state ManagerDlg gives it; Rename and Delete
     * additionally need selIx > -1, that is, a selected list entry.
     */
    private void updateActions()
    {
        int selIx = getList().getSelectedIx();
        
        d_actions[0].setEnabled(d_matMgr != null);
        d_actions[2].setEnabled(d_matMgr != null && selIx > -1);
        d_actions[3].setEnabled(d_matMgr != null && selIx > -1);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Base handling runs first, then the action states are recomputed for the new selection.
        super.valueChanged(e);
        updateActions();
    }

    public void init(MaterialManager matMgr, Material selected)
    {
        // Stored first because the rename init and updateActions below both read d_matMgr.
        d_matMgr = matMgr;

        ((RenameAction<Material>)d_actions[2]).init(d_matMgr);
        
        super.init(d_matMgr, d_editor, d_actions, selected);
        updateActions();
    }

    private class NewAction extends guiAction
    {
        public NewAction()
        {super(Intl.__("New") + "...");}

        public void actionPerformed(ActionEvent ev)
        {
            // If preSave reports false, the action stops before any dialog is shown.
            if(!preSave())
                return;
            
            Material material = null;
            
            // The selected material, if there is one, is passed to the dialog as its default
            // template.
            int idx = getList().getSelectedIx();
            
            if(idx >= 0) 
                material = (Material)getList().getItem(idx);
            
            NewMaterialDlg dlg = new NewMaterialDlg(d_matMgr, material);
            PyroMod pyroMod = d_matMgr.getDomain();
            
            int res = dlg.doModal();
            
            // Only a result of 1 from doModal goes on; any other result abandons creation with
            // nothing changed.
            if(res != 1)
                return;
            
            Material baseMat = dlg.getBaseMat(); 
            
            if(baseMat == null) 
                return;

            String newName = dlg.getName();

            // The new material gets the entered name and the pyrolysis and thermal property
            // objects returned by the template's getters.
            material = new Material(
                    newName, 
                    baseMat.getPyrolysis(), 
                    baseMat.getThermalProps());
            
            // The add task is attached to a SelectTask, and the two are executed through the task
            // manager under the single label New Material.
            Task add = d_matMgr.taskAdd(material);
            SelectTask sel = new SelectTask(pyroMod, material);
            
            sel.addTask(add);
            
            pyroMod.getTaskManager().exec(sel, 
                    Intl.__("New Material"));
            
            // The list is rebuilt from the manager before select is called, so the new material is
            // present when it is selected.
            getList().updateModelView(d_matMgr);
            getList().select(material);
            
            // The freshly added material should not leave the editor marked
            // as modified.
            d_editor.getEditorPanel().setModified(false);
            
            updateActions();
        }
    }
}
