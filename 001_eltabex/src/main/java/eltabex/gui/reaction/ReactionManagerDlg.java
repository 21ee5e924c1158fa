/*
 * Manager dialog for the reaction list. It gives ManagerDlg four actions, a ReactionConfigPanel
 * for single reactions and a list-wide editor for the CO-production setting. init stores the list,
 * passes it to the rename action and the base class, then sets which actions are enabled.
 * updateActions runs again on each selection change and after each new reaction. NewAction builds
 * the reaction from NewReactionDlg's answers, imprints a template when there is one, and runs the
 * add inside a SelectTask through the domain's task manager.
 */
package eltabex.gui.reaction;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;
import melvotra.util.Task;

public class ReactionManagerDlg extends ManagerDlg<Reaction, ReactionList>
{
  /**
   * updateActions and init reach these by index (0 new, 1 library, 2 rename, 3 delete), so the
   * order matters.
   */
  private final Action[]         d_actions = {
    new NewAction(), new LibraryAction(Reaction.class),
    new RenameAction(this, Intl.__("reaction")), new DeleteAction()
  };

  private final IEditor<Reaction> d_editor  = new ReactionConfigPanel();

  private ReactionList           d_mgr;

  public ReactionManagerDlg(JFrame parent) {
    super(parent, Intl.__("Edit Reactions"), true);
  }

  private void updateActions() {
    d_actions[0].setEnabled(d_mgr != null);
    d_actions[1].setEnabled(d_mgr != null);
    // Rename and delete need a selected row; getSelectedIx gives -1 when none is selected.
    d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    d_actions[3].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
  }

  @Override
  public void valueChanged(ListSelectionEvent ev) {
    super.valueChanged(ev);
    updateActions();
  }

  public void init(ReactionList rmgr, Reaction init) {
    d_mgr = rmgr;
    ((RenameAction) d_actions[2]).init(d_mgr);
    super.init(d_mgr, d_editor, new ReacMgrEditor(), d_actions, init);
    updateActions();
  }

  /**
   * List-wide editor whose one checkbox mirrors the predict-CO flag in the domain's misc
   * simulation parameters rather than any field of the list.
   */
  private static class ReacMgrEditor extends guiPanel
      implements IEditor<ReactionList>
  {
    private final guiCheckBox d_predictCO =
        new guiCheckBox(Intl.__("Predict CO production"));

    public ReacMgrEditor() {
      super();
      setLayout(new GridBagLayout());
      GridBagUtil.add(this, d_predictCO, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1.0, 1.0,
          17);
    }

    @Override
    public ReactionList preview(ReactionList orig) {
      // Returns null for any input.
      return null;
    }

    @Override
    public void init(ReactionList rlist) {
      // With a null list the checkbox keeps its current state.
      if(rlist != null) {
        PyroMod pmod = rlist.getDomain();
        boolean doCO = pmod.getSimParams().getMisc().predictCOProd();
        d_predictCO.setSelected(doCO);
      }
    }

    @Override
    public ReactionList commit(ReactionList orig) {
      if(orig != null) {
        boolean doCO = d_predictCO.isSelected();
        PyroMod mod = orig.getDomain();
        // The flag is set through a task run by the task manager, under its own label.
        Task task = mod.getSimParams().getMisc().taskSetPredictCOProd(doCO);
        mod.getTaskManager().exec(task, Intl.__("Save Reaction Changes"));
      }
      // Returns the same list object, since the setting lives on the domain.
      return orig;
    }

    @Override
    public guiPanel getEditorPanel() {
      return this;
    }
  }

  private class NewAction extends guiAction
  {
    public NewAction() {
      super(Intl.__("New") + "...");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      if(!preSave()) {
        return;
      }

      // get the reaction upon which to base the new reaction
      Reaction baseReac;
      // The selected reaction, if any, is passed to the dialog as its current reaction.
      int row = getList().getSelectedIx();
      if(row > -1) {
        baseReac = getList().getItem(row);
      } else {
        baseReac = null;
      }

      // present a dialog box for the user to enter new reaction info
      NewReactionDlg newReacDlg = new NewReactionDlg(d_mgr, baseReac);
      if(newReacDlg.doModal() != 1) {
        return;
      }

      // use the dialog box to create a new reaction
      String name = newReacDlg.getName();
      // The dialog's choice replaces the selection; it is null when the list was empty.
      baseReac = newReacDlg.getBaseReac();
      Reaction newReac = new Reaction(name);
      if(baseReac != null) {
        // The new reaction is imprinted only when there is a template.
        newReac.imprint(baseReac);
      }
      Task t = d_mgr.taskAdd(newReac);
      PyroMod pmod = d_mgr.getDomain();
      // The add task is placed inside the SelectTask, so a single exec call under the label "New
      // Reaction" runs both.
      SelectTask st = new SelectTask(pmod, newReac);
      st.addTask(t);
      d_mgr.getDomain().getTaskManager().exec(st, Intl.__("New Reaction"));
      // The view is rebuilt from the list before select, so the new reaction can be found.
      getList().updateModelView(d_mgr);
      getList().select(newReac);
      updateActions();
    }
  }
}
