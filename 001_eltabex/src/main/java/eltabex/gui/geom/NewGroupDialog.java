package eltabex.gui.geom;

import java.awt.GridBagLayout;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.FDSComposite;
import eltabex.gui.comboboxes.FDSCompositeComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 * NewGroupDialog: Dialog to set parameters of a the new group to be created.
 */
public class NewGroupDialog extends guiDialog {
  /**
   * The mediator comes from the running application, so the dialog must only be built after the
   * application exists.
   */
  private PyroMod d_mediator = ((EltaBex)Application.getApp()).getMediator();
  private FDSCompositeComboBox d_group = null;    // display of parent group
  /**
   * The name field starts filled with a default name, so the dialog can be accepted without
   * typing.
   */
  private guiTextField d_newGroupFld = new guiTextField(Intl.__("New Group")); // name of new group
  
  // constructor: create a new dialog for creating a new named group
  // parentGroup is the default group chosen for the new object (can be null if 
  // the object should be added to the top level only
  public NewGroupDialog(JFrame parent, FDSComposite parentGroup) {
    super(parent, Intl.__("Create Group"), 9);

    // The parent choices are built from the obstruction composites.
    d_group = new FDSCompositeComboBox(d_mediator.getObstructions());
    // When parentGroup is null, the combo box keeps its own default selection.
    if(parentGroup != null)
      d_group.setSelectedComposite(parentGroup);
    
    guiPanel pane = getDialogPane();
    pane.setLayout(new GridBagLayout());
    int y = 0;
    GridBagUtil.add(pane, new guiLabel(Intl.__("Parent Group") + ":"),
      0, y, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, 17);
    GridBagUtil.add(pane, d_group,
      1, y++, 1, 1, 0, 6, 0, 0, 1, 1.0, 1.0, 17);
    GridBagUtil.add(pane, new guiLabel(Intl.__("Group Name") + ":"),
      0, y, 1, 1, 6, 0, 0, 0, 0, 0.0, 0.0, 17);
    GridBagUtil.add(pane, d_newGroupFld,
      1, y, 1, 1, 6, 6, 0, 0, 1, 1.0, 1.0, 17);
  }
  
  // getParentComposite: get selected parent group, or null if none
  public FDSComposite getParentComposite() {
    return d_group.getSelectedComposite();
  }

  // getCompositeDescription: new composite group description
  public String getCompositeDescription() {
    return d_newGroupFld.getText();
  }
  
  //----------------------------------------------------------------------------
  // Overrides of virtual functions
  //----------------------------------------------------------------------------
  
  // validateData: return true when there is valid data to be saved
  public boolean validateData(boolean tell, boolean query) {
    // Only an exactly empty name is rejected. A name made only of spaces still passes this check.
    if(getCompositeDescription().equals("")) {
      showMessageBox(Intl.__("Error: Please enter a name for the group."));
      // Focus is returned to the dialog after the error box so the user can correct the name.
      requestFocusHack();
      return false;
    }
    return super.validateData(tell, query);
  }
}
