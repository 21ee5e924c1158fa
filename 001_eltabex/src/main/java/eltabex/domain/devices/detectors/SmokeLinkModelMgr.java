/*
 * Keyed collection of SmokeLinkModels. addDefaults seeds five models, with no smoke species, that
 * share the activation obscuration of a default-built model. Four use Cleary specs: two labelled
 * ionization and two labelled photoelectric. The fifth uses a Heskestad spec of 1.8 m. Each
 * taskAdd task runs immediately.
 */
package eltabex.domain.devices.detectors;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;

import melvotra.units.UnitDouble;

public class SmokeLinkModelMgr extends ADepPyroUniqueMap<SmokeLinkModel> implements Serializable {
  static final long serialVersionUID = 1L;

  public SmokeLinkModelMgr() {
    super(false);
  }

  public Class<SmokeLinkModel> getType() {return SmokeLinkModel.class;}
 
  public void addDefaults() {
    // Built only to borrow the constructor's default activation obscuration, so the seeded models
    // stay in line with that default.
    final SmokeLinkModel m = new SmokeLinkModel("default");
    final UnitDouble actObsc = m.getActivationObscuration();
    
    super.taskAdd(new SmokeLinkModel(Intl.__("Cleary Ionization I1"),actObsc,null,new SmokeLinkModel.Cleary(0.8, -0.9, 2.5, -0.7))).run();
    super.taskAdd(new SmokeLinkModel(Intl.__("Cleary Ionization I2"),actObsc,null,new SmokeLinkModel.Cleary(1, -0.8, 1.8, -1.1))).run();
    super.taskAdd(new SmokeLinkModel(Intl.__("Cleary Photoelectric P1"),actObsc,null,new SmokeLinkModel.Cleary(1, -0.8, 1.8, -1))).run();
    super.taskAdd(new SmokeLinkModel(Intl.__("Cleary Photoelectric P2"),actObsc,null,new SmokeLinkModel.Cleary(0.8, -0.8, 1.8, -0.8))).run();
    super.taskAdd(new SmokeLinkModel(Intl.__("Heskestad Ionization"),actObsc,null,new SmokeLinkModel.Heskestad(new UnitDouble(1.8,SI.METER)))).run();
  }
}
