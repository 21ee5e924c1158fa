/*
 * A beam measurer along a 3D line segment that is fixed to the path obscuration measurement.
 * setMeasurement stores nothing and only asserts that it was given that same measurement.
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitLineSeg3D;

public class PathObscurationMeasurer extends ABeamMeasurer {
  static final long serialVersionUID = 1L;

  public PathObscurationMeasurer(String name, UnitLineSeg3D d_line) {
    super(name, Measurements.PATH_OBSCURATION, d_line);
  }

  public boolean equals(Object o) {
    return o instanceof PathObscurationMeasurer && super.equals(o);
  }

  public void setMeasurement(Measurement msr) {
    assert msr.equals(Measurements.PATH_OBSCURATION);
  }
}
