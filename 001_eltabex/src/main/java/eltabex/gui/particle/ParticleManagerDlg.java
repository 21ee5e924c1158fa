/*
 * Manager dialog for the particle list that hands ManagerDlg four actions and a ParticleParamPanel
 * editor. init must supply the list before the actions can work. updateActions runs after init,
 * after each selection change and after each new particle, and enables actions by whether a list
 * is set and a row is selected. NewAction adds the particle through the domain's task manager as a
 * named task.
 */
package eltabex.gui.particle;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.util.Task;

public class ParticleManagerDlg extends ManagerDlg
{
  /**
   * updateActions and init reach these by index (0 new, 2 rename, 3 delete), so the order must
   * stay as it is.
   */
  private final Action[]       d_actions = {
    new NewAction(), new LibraryAction(Particle.class),
    new RenameAction(this, Intl.__("particle")), new DeleteAction()
  };

  private final IEditor        d_editor  = new ParticleParamPanel(this);

  private ParticleList         d_mgr;

  public ParticleManagerDlg(JFrame parent) {
    super(parent, Intl.__("Edit Particles"), true);
  }

  private void updateActions() {
    int ix = getList().getSelectedIx();
    // Index 1, the library action, is not toggled here.
    d_actions[0].setEnabled(d_mgr != null);
    d_actions[2].setEnabled(d_mgr != null && ix > -1);
    d_actions[3].setEnabled(d_mgr != null && ix > -1);
  }

  @Override
  public void valueChanged(ListSelectionEvent ev) {
    super.valueChanged(ev);
    updateActions();
  }

  public void init(ParticleList pmgr, Particle init) {
    d_mgr = pmgr;
    ((RenameAction) d_actions[2]).init(d_mgr);
    super.init(d_mgr, d_editor, d_actions, init);
    updateActions();
  }

  private class NewAction extends guiAction
  {
    public NewAction() {
      super(Intl.__("New..."));
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      if(!preSave()) {
        return;
      }

      // present a dialog box for the user to enter new part info
      NewParticleDlg newPartDlg = new NewParticleDlg(d_mgr);
      // Only a result of 1 goes on to create the particle; any other result drops the dialog's
      // input.
      if(newPartDlg.doModal() != 1) {
        return;
      }

      // use the dialog box to create a new particle
      Particle p = newPartDlg.create();
      // The add runs as a task through the task manager, then the list view is rebuilt so the new
      // particle can be selected.
      Task t = d_mgr.taskAdd(p);
      d_mgr.getDomain().getTaskManager().exec(t, Intl.__("New Particle"));
      getList().updateModelView(d_mgr);
      getList().select(p);
      updateActions();
    }
  }
}  // end ParticleManagerDlg
