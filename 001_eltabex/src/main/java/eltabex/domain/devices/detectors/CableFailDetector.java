/*
 * Point detector carrying a CableInfo that describes the monitored cable as unit-bearing values:
 * mass per length, failure temperature, diameter and jacket thickness. It also publishes a shared
 * StaticMsr for cable temperature and draws itself as a blue vertex of size 10. setCableInfo fires
 * changedEvt only when the new info differs by value. Equality combines the base detector's check
 * with a value comparison of the cable info.
 */
package eltabex.domain.devices.detectors;

import java.awt.Color;
import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.StaticMsr;

import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitDouble;

public class CableFailDetector extends APointDetector {
  static final long serialVersionUID = 1L;
  
  public static final StaticMsr CABLE_TEMPERATURE = new StaticMsr(
    36690154, Intl.__("Cable Temperature"), 1, 0, 1, false);
  
  private CableInfo d_cableInfo;
  
  public CableFailDetector(final String name, final FreePointLoc loc, final CableInfo cableInfo) {
    super(name,1,loc);
    d_cableInfo=cableInfo;
  }
  
  public boolean equals(final Object o) {
    if (o==this) return true;
    if (!(o instanceof CableFailDetector)) return false;
    final CableFailDetector det = (CableFailDetector)o;
    
    // super.equals already compares trip flags and base state; the cable info is compared by
    // value, which requires d_cableInfo to be non-null.
    return super.equals(o) && d_cableInfo.equals(det.d_cableInfo);
  }
  
  public CableInfo getCableInfo() {return d_cableInfo;}
  public void setCableInfo(final CableInfo info) {
    // Skipping an equal value avoids a needless change event; a null info throws
    // NullPointerException here.
    if (info.equals(d_cableInfo)) return;
    d_cableInfo=info;
    changedEvt();
  }
  
  protected IPrimProps getPrimProps() {return s_primProps;}
  
  public static class CableInfo implements Serializable {
    static final long serialVersionUID = 1L;
    
    public final UnitDouble massPerLength; // CabMass / CabLength
    public final UnitDouble failureTemp;
    public final UnitDouble diameter;
    public final UnitDouble jacketThickness;
    
    /**
     * Default cable: 0.5 kg/m, failing at 400 °C, 20 mm across with a 2 mm jacket.
     */
    public CableInfo() {
      this(
        new UnitDouble(0.5,SI.KILOGRAM.divide(SI.METER)),
        new UnitDouble(400,SI.CELSIUS),
        new UnitDouble(0.02,SI.METER),
        new UnitDouble(0.002,SI.METER)
      );
    }
    public CableInfo(
      final UnitDouble massPerLength, final UnitDouble failureTemp,
      final UnitDouble diameter, final UnitDouble jacketThickness
    ) {
      this.massPerLength=massPerLength;
      this.failureTemp=failureTemp;
      this.diameter=diameter;
      this.jacketThickness=jacketThickness;
    }
    
    /**
     * Value equality over all four fields; each field on this side must be non-null or the
     * comparison throws.
     */
    public boolean equals(final Object o) {
      if (o==this) return true;
      if (!(o instanceof CableInfo)) return false;
      final CableInfo i = (CableInfo)o;
      return
        massPerLength.equals(i.massPerLength) &&
        failureTemp.equals(i.failureTemp) &&
        diameter.equals(i.diameter) &&
        jacketThickness.equals(i.jacketThickness);
    }
  }
  
  private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.BLUE,10.0);
}
