/*
 * Modal dialog that asks for the name and description type of a new particle. The name field
 * starts with a name from Util.getUniqueName. validateData turns down a name that is blank after
 * trimming or that the particle list already holds. After the dialog is accepted, create builds
 * the Particle, picking its description from the combo's selected string, which it compares by
 * reference with the PartDescCombo constants.
 */
package eltabex.gui.particle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.domain.managers.Util;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class NewParticleDlg extends guiDialog
{
  private ParticleList  d_partMgr  = null;
  private guiTextField  d_name     = null;
  private PartDescCombo d_partType = null;

  public NewParticleDlg(ParticleList partMgr) {
    super(Application.getApp().getActiveFrame(), Intl.__("New Particle"), 9);
    d_partMgr = partMgr;
    // The starting name comes from Util.getUniqueName, given the current list and the prefix PART.
    d_name    = new guiTextField(Util.getUniqueName(d_partMgr, "PART"));
    d_partType = new PartDescCombo();

    guiPanel panel = getDialogPane();
    panel.setLayout(new GridBagLayout());
    // row moves on only after each value field is placed, so each label shares a row with its
    // field.
    int row = 0;
    final int labelFlag = GridBagConstraints.WEST;
    GridBagUtil.add(panel, new guiLabel(Intl.__("Particle Name") + ":"),
        0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, labelFlag);
    GridBagUtil.add(panel, d_name, 1, row++, 1, 1, 0, 0, 6, 0);
    GridBagUtil.add(panel, new guiLabel(Intl.__("Particle Type") + ":"),
        0, row, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, labelFlag);
    GridBagUtil.add(panel, d_partType, 1, row++, 1, 1, 0, 0, 6, 0);
  }

  @Override
  public boolean validateData(boolean showMessage, boolean setFocus) {
    if(!super.validateData(showMessage, setFocus)) {
      return false;
    }

    // Trimming makes a name of only spaces fail the length check below.
    String name = d_name.getText().trim();
    if(name.length() < 1) {
      showMessageBox(Intl.__("You must name the particle."));
      requestFocusHack();
      return false;
    }

    // A lookup that finds anything means the trimmed name is taken.
    if(d_partMgr.get(name) != null) {
      showMessageBox(Intl.__("Particle name is already in use.")
          + "\n" + Intl.__("Each particle must have a unique name."));
      requestFocusHack();
      return false;
    }
    return true;
  }

  public Particle create() {
    IParticleDesc pdesc;
    String type = (String) d_partType.getSelectedItem();
    // The == test works because getSelectedItem returns the same String object that PartDescCombo
    // added from its constants.
    if(type == PartDescCombo.MASSLESS_TRACER) {
      pdesc = new TracerPartDesc();
    } else if(type == PartDescCombo.FUEL) {
      // use the default fuel's description
      pdesc = ParticleList.getDefaultFuel().getDescription();
    } else if(type == PartDescCombo.WATER) {
      pdesc = new WaterPartDesc();
    } else {  // PartDescCombo.GENERIC
      // Any item not matched above ends here, GENERIC included.
      pdesc = new GenericPartDesc();
    }
    return new Particle(d_name.getText(), pdesc);
  }
}
