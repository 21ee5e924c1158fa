/*
 * A gas point measurer for the thermocouple measurement that also holds bead properties: diameter,
 * emissivity, density and specific heat. The short constructor fills in defaults: a 1 mm diameter,
 * emissivity 0.85, and SIUS values for density and specific heat. Each setter stores its value and
 * then fires the change event. Deserialization fills density and specific heat with those same
 * defaults when the stream version is below 38.
 */
package eltabex.domain.devices.measurers;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.jscience.physics.units.SI;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurements;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * A simulated thermocouple measurer.
 */
public class Thermocouple extends GasPointMeasurer {
  static final long serialVersionUID = 1L;

  private UnitDouble d_beadDiameter;
  private double d_emissivity;
  private UnitDouble d_beadDensity;
  private UnitDouble d_beadSpecHeat;

  public Thermocouple(String name, FreePointLoc loc) {
    this(name, new UnitDouble(1E-3, SI.METER), 0.85,
        SIUS.newud(8908.0, 4), SIUS.newud(0.44, 11), loc);
  }

  public Thermocouple(String name, UnitDouble d_beadDiameter, double d_emissivity,
      UnitDouble d_beadDensity, UnitDouble d_beadSpecHeat, FreePointLoc loc) {
    super(name, Measurements.THERMOCOUPLE, loc);

    this.d_beadDiameter = d_beadDiameter;
    this.d_emissivity = d_emissivity;
    this.d_beadDensity = d_beadDensity;
    this.d_beadSpecHeat = d_beadSpecHeat;
  }

  public boolean equals(Object o) {
    if(o instanceof Thermocouple) {
      Thermocouple t = (Thermocouple)o;

      return super.equals(o)
            && d_emissivity == t.d_emissivity
            && d_beadDiameter.equals(t.d_beadDiameter)
            && d_beadDensity.equals(t.d_beadDensity)
            && d_beadSpecHeat.equals(t.d_beadSpecHeat);
    }

    return false;
  }

  /**
   * Java serialization calls this private hook while reading a Thermocouple.
   */
  private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException {
    // Fields present in the stream are restored first. Fields absent from older streams are left
    // null until the defaults below replace them.
    oin.defaultReadObject();

    // older files have no bead density or specific heat; use the defaults
    if (EltaBexObjectInputStream.getVersion(oin) < 38) {
      // These are the same values the short constructor uses, so old and new objects start out
      // alike.
      d_beadDensity = SIUS.newud(8908.0, 4);
      d_beadSpecHeat = SIUS.newud(0.44, 11);
    }
  }

  public void setBeadDiameter(UnitDouble d_beadDiameter) {
    this.d_beadDiameter = d_beadDiameter;

    changedEvt();
  }

  public UnitDouble getBeadDiameter() {
    return d_beadDiameter;
  }

  public void setEmissivity(double d_emissivity) {
    this.d_emissivity = d_emissivity;

    changedEvt();
  }

  public double getEmissivity() {
    return d_emissivity;
  }

  public void setBeadDensity(UnitDouble d_beadDensity) {
    this.d_beadDensity = d_beadDensity;

    changedEvt();
  }

  public UnitDouble getBeadDensity() {
    return d_beadDensity;
  }

  public void setBeadSpecHeat(UnitDouble d_beadSpecHeat) {
    this.d_beadSpecHeat = d_beadSpecHeat;

    changedEvt();
  }

  public UnitDouble getBeadSpecHeat() {
    return d_beadSpecHeat;
  }
}
