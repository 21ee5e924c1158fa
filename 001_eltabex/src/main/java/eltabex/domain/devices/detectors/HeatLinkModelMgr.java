/*
 * Keyed collection of HeatLinkModels. addDefaults seeds one model named Default through Intl with
 * HeatLinkModel's default values, running taskAdd's task at once.
 */
package eltabex.domain.devices.detectors;

import java.io.Serializable;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;

public class HeatLinkModelMgr extends ADepPyroUniqueMap<HeatLinkModel> implements Serializable {
  static final long serialVersionUID = 1L;

  public HeatLinkModelMgr() {
    super(false);
  }

  public Class<HeatLinkModel> getType() {return HeatLinkModel.class;}
  
  public void addDefaults() {
    super.taskAdd(new HeatLinkModel(Intl.__("Default"))).run();
  }
}
