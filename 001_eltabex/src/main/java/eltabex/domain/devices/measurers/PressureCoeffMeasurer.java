/*
 * A solid point measurer for the pressure coefficient that also carries a characteristic velocity.
 * Without a velocity argument, the constructor uses SIUS.newud(1.0, 8).
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurements;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class PressureCoeffMeasurer extends SolidPointMeasurer {
  static final long serialVersionUID = 1L;

  private UnitDouble d_charVel;

  public PressureCoeffMeasurer(String name, AttachedPointLoc d_loc) {
    this(name, SIUS.newud(1.0, 8), d_loc);
  }

  public PressureCoeffMeasurer(String name, UnitDouble d_charVel, AttachedPointLoc d_loc) {
    super(name, Measurements.PRESSURE_COEFFICIENT, d_loc);

    this.d_charVel = d_charVel;
  }

  public boolean equals(Object o) {
    return o instanceof PressureCoeffMeasurer
        && super.equals(o)
        && d_charVel.equals(((PressureCoeffMeasurer) o).d_charVel);
  }

  public void setCharacteristicVel(UnitDouble d_charVel) {
    this.d_charVel = d_charVel;

    // The event fires after the assignment, so listeners read the new velocity.
    changedEvt();
  }

  public UnitDouble getCharacteristicVel() {
    return d_charVel;
  }
}
