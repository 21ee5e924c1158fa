/*
 * Named, reusable parameter set for heat detectors: an rti value, an optional initial temperature,
 * an activation temperature and a free-text note. The defaults are rti 100 in the SIUS rti unit,
 * 74 °C activation and no initial temperature. Every setter fires changedEvt. propEquals and
 * propHash cover only the three physical values and leave out the note.
 */
package eltabex.domain.devices.detectors;

import org.jscience.physics.units.SI;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.devices.IDeviceModel;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class HeatLinkModel extends NamedPyroObject implements IDeviceModel {
  static final long serialVersionUID = 1L;
  
  private String d_fyi;
  private UnitDouble	d_rti,
                      d_initTemp,
                      d_activationTemp;
  
  public HeatLinkModel(final String name) {
    this(name,new UnitDouble(100,SIUS.getInstance().getRtiUnit()),
      null,new UnitDouble(74,SI.CELSIUS));
  }
  public HeatLinkModel(final String name, final UnitDouble rti, final UnitDouble tActivate) {
    this(name,rti,null,tActivate);
  }
  public HeatLinkModel(final String name, final UnitDouble rti,
    final UnitDouble tInitial, final UnitDouble tActivate)
  {
    super(name);
    d_rti = rti;
    d_activationTemp=tActivate;
    d_initTemp=tInitial;
  }
  
  /**
   * Never returns null; an unset note reads as an empty string.
   */
  public String getFYI() {return d_fyi==null?"":d_fyi;}
  public void setFYI(final String fyi) {
    d_fyi=fyi;
    changedEvt();
  }

  public boolean equals(final Object o) {
    // Needs both the inherited NamedPyroObject check and matching properties, unless o is this
    // very object.
    return (o==this) || (super.equals(o) && propEquals(o));
  }
  
  public boolean propEquals(final Object o) {
    if (!(o instanceof HeatLinkModel)) return false;
    
    final HeatLinkModel r = (HeatLinkModel)o;
    
    return
      d_rti.equals(r.d_rti) &&
      d_activationTemp.equals(r.d_activationTemp) &&
      theUtil.equal(d_initTemp,r.d_initTemp);
  }
  
  /**
   * Built from the same three fields as propEquals, so models equal by properties hash alike; the
   * nullable initial temperature goes through theUtil.
   */
  public int propHash() {return d_rti.hashCode() + d_activationTemp.hashCode() + theUtil.hashCode(d_initTemp);}

  public UnitDouble getRti() {return d_rti;}
  public void setRti(final UnitDouble rti) {
    d_rti=rti;
    changedEvt();
  }
  
  public UnitDouble getInitialTemp() {return d_initTemp;}
  public void setInitialTemp(final UnitDouble tInitial) {
    d_initTemp=tInitial;
    changedEvt();
  }
  
  public UnitDouble getActivationTemp() {return d_activationTemp;}
  public void setActivationTemp(final UnitDouble tActivate) {
    d_activationTemp=tActivate;
    changedEvt();
  }
}
