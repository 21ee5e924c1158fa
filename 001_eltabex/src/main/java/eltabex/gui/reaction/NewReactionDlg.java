/*
 * Modal dialog that asks for a new reaction's name and, when the list already holds reactions, a
 * template reaction. The name field starts with a name from Util.getUniqueName with the prefix
 * REAC. validateData turns down a name already in the list or an empty one. After acceptance,
 * getName and getBaseReac give the caller the input it needs to build the reaction.
 */
package eltabex.gui.reaction;

import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.domain.managers.Util;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.gui.comboboxes.ReactionComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewReactionDlg extends guiDialog
{
  private ReactionList d_reacList = null;
  private guiTextField d_name     = null;
  private guiComboBox<Reaction> d_baseReac = null;

  public NewReactionDlg(ReactionList rlist, Reaction curReac) {
    super(Application.getApp().getActiveFrame(), Intl.__("New Reaction"), 9);
    d_reacList = rlist;
    // The combo is built from the list, with curReac passed as the current reaction.
    d_baseReac = getReacCombo(d_reacList, curReac);
    d_name     = new guiTextField(generateUniqueName());

    guiPanel panel = getDialogPane();
    panel.setLayout(new GridBagLayout());
    GridBagUtil.add(panel, new guiLabel(Intl.__("Reaction Name") + ":"),
        0, 0, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, 17);
    GridBagUtil.add(panel, d_name, 1, 0, 1, 1, 0, 0, 6, 0);

    // only ask for base reaction if we have anything to base the new
    // reaction on
    if(d_reacList.size() > 0) {
      // The extra item is a newly built Reaction, so choosing it gives a fresh reaction as the
      // template.
      d_baseReac.addItem(new Reaction(Intl.__("Default")));
      GridBagUtil.add(panel, new guiLabel(Intl.__("Template Reaction") + ":"),
          0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, 17);
      GridBagUtil.add(panel, d_baseReac, 1, 1, 1, 1, 0, 0, 0, 0);
    }
  }

  @Override
  public boolean validateData(boolean showMessage, boolean setFocus) {
    if(!super.validateData(showMessage, setFocus)) {
      return false;
    }
    // The text is checked as typed, with no trimming.
    String name = d_name.getText();
    if(d_reacList.get(name) != null) {
      showMessageBox(Intl.__("Reaction name already in use.\nEach reaction must have a unique name."));
      requestFocusHack();
      return false;
    }

    if(d_name.getText().length() < 1) {
      showMessageBox(Intl.__("You must name the reaction."));
      requestFocusHack();
      return false;
    }
    return true;
  }

  private guiComboBox<Reaction> getReacCombo(ReactionList rlist, Reaction curReac) {
    return new ReactionComboBox(rlist, curReac);
  }

  @Override
  public int doModal() {
    return super.doModal();
  }

  /**
   * Overrides Component.getName, so the dialog's component name is the entered reaction name.
   */
  @Override
  public String getName() {
    return d_name.getValue();
  }

  public Reaction getBaseReac() {
    // Mirrors the constructor's test: an empty list had no template choice.
    if(d_reacList.size() == 0) {
      return null;
    }
    return (Reaction) d_baseReac.getSelectedItem();
  }

  private String generateUniqueName() {
    return Util.getUniqueName(d_reacList, "REAC");
  }

  private boolean nameInUse(String name) {
    if(d_reacList.get(name) != null) {
      return true;
    }
    return false;
  }
}
