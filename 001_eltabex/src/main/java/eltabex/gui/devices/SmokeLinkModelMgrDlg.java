/*
 * Manager dialog that lists the smoke link models of a SmokeLinkModelMgr and edits the selected
 * one with a single shared SmokeLinkModelEditor. Its actions are New, Library, Rename and Delete.
 * updateActions enables New only when a manager is set, and Rename and Delete only when a list row
 * is also selected. init must supply the manager before New can work. NewAction asks for a name in
 * NewSMDlg, adds the model through the domain's task manager and selects it in the list.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.managers.Util;
import eltabex.gui.ManagerDlg;
import eltabex.gui.RenameAction;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.util.TaskManager;

/**
 * Smoke link model manager dialog.
 */
public class SmokeLinkModelMgrDlg extends ManagerDlg<SmokeLinkModel, SmokeLinkModelMgr> {

  /**
   * One editor instance is created per dialog and handed to the base class in init; NewAction
   * casts it back to the concrete editor type.
   */
  private final IEditor d_editor;
  private SmokeLinkModelMgr d_mgr;
  /**
   * The code uses positions in this array: 0 is New, 2 is Rename and 3 is Delete. Both
   * updateActions and the cast in init depend on this order.
   */
  private final Action d_actions[] = {new NewAction(), // New action
      new ManagerDlg.LibraryAction(SmokeLinkModel.class),
      new RenameAction<SmokeLinkModel>(this, Intl.__("smoke link model")),
      new ManagerDlg.DeleteAction()};

  /**
   * Constructor.
   */
  public SmokeLinkModelMgrDlg(JFrame jf) {
    super(jf, Intl.__("Smoke Detector Models"));
    d_editor = new SmokeLinkModelEditor();
    // The manager is still null here, so New, Rename and Delete start disabled.
    updateActions();
  }
  
  /**
   * Update all the actions: enables and disables.
   */
  public void updateActions() {
    d_actions[0].setEnabled(d_mgr != null);
    d_actions[2].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
    d_actions[3].setEnabled(d_mgr != null && getList().getSelectedIx() > -1);
  }
  
  /**
   * Updates the actions after the list selection changes.
   */
  @Override
  public void valueChanged(ListSelectionEvent event) {
    super.valueChanged(event);
    updateActions();
  }

  /**
   * Stores the manager before the base init and updateActions run, because both the actions and
   * the enable checks read d_mgr.
   */
  public void init(SmokeLinkModelMgr mgr, SmokeLinkModel smm) {
    d_mgr = mgr;
    ((RenameAction<SmokeLinkModel>) d_actions[2]).init(mgr);
    super.init(d_mgr, d_editor, d_actions, smm);

    updateActions();
  }

  private class NewAction extends guiAction {

    public NewAction() {
      super(Intl.__("New"));
    }

    @Override
    public void actionPerformed(ActionEvent event) {

      // If preSave returns false, no dialog opens and no model is created.
      if( !preSave() )
        return;

      NewSMDlg dialog = new NewSMDlg((SmokeLinkModelEditor) d_editor);
      PyroMod domain = d_mgr.getDomain();
      // Only an accepted dialog creates a model; Cancel adds nothing.
      if (dialog.doModal() != 1) {
        return;
      }

      SmokeLinkModel m = new SmokeLinkModel(dialog.getName());
      d_mgr.taskMakeUnique(m).run();

      TaskManager tm = (TaskManager) domain.getTaskManager();
      tm.exec(d_mgr.taskAdd(m),
          Intl.__("New Smoke Detector Link Model"));
      
      // The list is refreshed from the manager before select, so the new model is already in the
      // list when it is selected.
      getList().updateModelView(d_mgr);

      getList().select(m);
      updateActions();
    }
  }

  private class NewSMDlg extends guiDialog { 

    SmokeLinkModelEditor d_editor = null;
    private guiTextField d_name = null;

    public NewSMDlg(SmokeLinkModelEditor editor) {
      super(Application.getApp().getActiveFrame(), 
          Intl.__("New Model"), 9);

      d_editor = editor;

      // The name field is prefilled with a name from Util.getUniqueName with the prefix "SD_MOD",
      // so accepting the default passes the uniqueness check.
      d_name = new guiTextField(generateUniqueName());
      guiPanel pane = getDialogPane();
      pane.setLayout(new GridBagLayout());

      int col = 0;

      GridBagUtil.add(pane, new guiLabel(Intl.__("Model Name") + ":"),
          col, 0, 1, 1, 0, 0, 6, 12, 0, 0, 0,
          GridBagConstraints.WEST);
      col++;
      GridBagUtil.add(pane, d_name, col, 0, 1, 1, 0, 0, 6, 0);

    }

    @Override
    public boolean validateData(boolean okPressed, 
        boolean mustBeValid) {

      // Checks run in order: the base validation, then uniqueness, then emptiness; the first
      // failure shows its message and keeps the dialog open.
      if (!super.validateData(okPressed, mustBeValid))
        return false;

      //Check for unique name
      if (nameInUse(d_name.getText())) {
        String message = Intl.__("Model name already in use.") + "\n"
            + Intl.__("Each model must have a unique name.");

        showMessageBox(message);
        requestFocusHack();
        return false;
      }

      //Check for an empty name
      if (d_name.getText().length() < 1) {
        String message = Intl.__("You must name the model.");

        showMessageBox(message);
        requestFocusHack();
        return false;
      }

      return true;
    }

    @Override
    public int doModal() {
      return super.doModal();
    }

    @Override
    public String getName() {
      // NewAction uses this value as the new model's name after the dialog is accepted.
      return d_name.getValue();
    }

    /**
     * Generate a unique name for the model.
     * @return String with a unique name.
     */
    private String generateUniqueName() {

      return Util.getUniqueName(d_mgr, "SD_MOD");
    }

    /**
     * Checks if the name already is in use.
     * @param name the name to check
     * @return true if a model with this name exists
     */
    private boolean nameInUse(String name) {

      // Look to see if the name already exists.
      SmokeLinkModel c = d_mgr.get(name);
      // A name counts as taken only when the manager returns a model for that exact name.
      if (c != null) {
        return true;
      }

      return false;
    }

    /**
     * Renders materials by name in a list.
     */
    protected class typeCBRenderer extends DefaultListCellRenderer {

      /**
       * Values are cast to Material and shown by name in an 11-point bold font; a null value keeps
       * the default rendering.
       */
      private Font d_normalFont = new Font("Sans Serif", Font.BOLD, 11);

      @Override
      public Component getListCellRendererComponent (JList list,
          Object value, int index, boolean isSelected,
          boolean cellHasFocus) {

        super.getListCellRendererComponent(list, value, index, isSelected, 
            cellHasFocus);

        Material m = (Material) value;
        if (m == null)
          return this;
        setText(m.getName());
        setFont(d_normalFont);

        return this;
      }
    }
  }
}
