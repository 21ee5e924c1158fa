/*
 * Renames the item selected in the owning ManagerDlg's list. After the owner's preSave succeeds,
 * it keeps prompting until the name is non-blank and either unchanged or not found in the manager,
 * and stops early if the prompt is cancelled. It then runs the manager's rename task through the
 * domain's task manager and refreshes the owner's item view and list. init must supply the manager
 * before the action fires.
 */
package eltabex.gui;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import static eltabex.Intl.__;
import eltabex.PyroMod;
import eltabex.domain.INamed;
import eltabex.domain.managers.IUniquePyroManager;

import melvotra.gui.guiAction;

/**
 * Renames an item, changing the name used to identify it.
 */
public class RenameAction<T extends INamed> extends guiAction
{
    private final ManagerDlg<T, ?> d_owner;
    /**
     * Stays null until init is called.
     */
    private IUniquePyroManager<T> d_mgr;
    private final String d_desc;

    /**
     * @param owner  The parent dialog whom contains this action
     * @param desc   The description of the item to be renamed.
     */
    public RenameAction(ManagerDlg<T, ?> owner, String desc)
    {
        super(__("Rename") + "...");
        d_owner = owner;
        d_desc = desc;
    }

    public void init(IUniquePyroManager<?> mgr)
    {
        // Unchecked cast; the caller must pass a manager whose items are of type T.
        d_mgr = (IUniquePyroManager<T>)mgr;
    }

    public void actionPerformed(ActionEvent e)
    {
        // When the owner's preSave fails, nothing is renamed.
        if(!d_owner.preSave()) {
            return;
        }

        final PyroMod mod = d_mgr.getDomain();
        int ix = d_owner.getList().getSelectedIx();

        T target = d_owner.getList().getItem(ix);
        String name;
        String msg;

        // Repeats until the name is valid; a cancelled prompt returns null and ends the action.
        for(;;) {
            name = JOptionPane.showInputDialog(
                d_owner, __("Name") + ": ", target.getName());

            if(name == null) {
                return;
            }

            // Whitespace-only names are rejected, but the name is kept untrimmed, so " Foo" is
            // stored with its space.
            boolean ok = name.trim().length() > 0;
            // Keeping the same name is accepted even though get(name) finds the target itself; the
            // rename task still runs.
            boolean same = target.getName().equals(name);
            boolean exists = d_mgr.get(name) != null;

            if(!ok) {
                msg = String.format(__("You must assign a name to the %s."),
                                    d_desc);
                JOptionPane.showMessageDialog(
                    d_owner, msg, __("Invalid Entry"),
                    JOptionPane.ERROR_MESSAGE);
            }
            else if(!same && exists) {
                msg = String.format(__("The name, \"%s,\" is already in use."),
                                    name);
                JOptionPane.showMessageDialog(
                    d_owner, msg, __("Invalid Entry"),
                    JOptionPane.ERROR_MESSAGE);
            }

            if(ok && (same || !exists)) {
                break;
            }
        }

        mod.getTaskManager().exec(d_mgr.taskRename(target, name),
                                  __("Rename"));
        ((ManagerDlg)d_owner).initItem(target);
        ((ManagerDlg)d_owner).getList().updateModelView(d_mgr);
    }
}
