package eltabex.domain.devices.measurers;

import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;

import melvotra.units.UnitDouble;
import melvotra.util.IdentityHashSet;

/**
 * Provides the density and depth of a material inside a solid.
 *
 * @see Material
 */
public class SolidDensityMeasurer extends SolidPointMeasurer {
  static final long serialVersionUID = 1L;

  private UnitDouble d_depth;

  /**
   * Creates a SolidDensityMeasurer and sets its depth to zero.
   *
   * @param name The name of measurer (if any)
   * @param measurement The actual quantity to measure
   * @param d_loc The point to measure at (including attachment info)
   * @see ObjectMsr
   */
  public SolidDensityMeasurer(String name, ObjectMsr<Material> measurement, AttachedPointLoc d_loc) {
    this(name, measurement, new UnitDouble(0.0, SI.METER), d_loc);
  }

  /**
   * Creates a SolidDensityMeasurer.
   *
   * @param name The name of measurer (if any)
   * @param measurement The actual quantity to measure
   * @param d_depth The location of this measurer inside of the solid body.
   * @param d_loc The point to measure at (including attachment info)
   */
  public SolidDensityMeasurer(
      String name, ObjectMsr<Material> measurement, UnitDouble d_depth, AttachedPointLoc d_loc) {
    super(name, measurement, d_loc);

    this.d_depth = d_depth;

    // Only object measurements of type 1 are accepted, matching isMeasurementValid.
    assert measurement.getType() == 1;
  }

  public boolean equals(Object o) {
    return o instanceof SolidDensityMeasurer
        && super.equals(o)
        && d_depth.equals(((SolidDensityMeasurer) o).d_depth);
  }

  /**
   * Get the depth of this measurer inside the solid body
   *
   * @return The depth
   */
  public UnitDouble getDepth() {
    return d_depth;
  }

  /**
   * Set the depth of this measurer.
   *
   * @param d_depth The depth
   */
  public void setDepth(UnitDouble d_depth) {
    // Fires a change event so listeners see the new depth.
    this.d_depth = d_depth;

    changedEvt();
  }

  /**
   * Construct minimal collection of acceptable measurements from a collection.
   *
   * @param c the collection to examine
   * @return The set of valid measurement
   */
  public static Set<Measurement> getValidMeasurements(Measurements c) {
    // An identity set, so measurements are kept by reference and two equal but distinct instances
    // both stay.
    Set ss = new IdentityHashSet();

    for (Measurement r : c) {
      if (isMeasurementValid(r)) {
        ss.add(r);
      }
    }

    return ss;
  }

  /**
   * Determines whether a measurement is valid for this measurer.
   *
   * @param r the measurement to examine
   * @return Whether the measurement is valid.
   */
  public static boolean isMeasurementValid(Measurement r) {
    // Both the source being a Material and a type of 1 are needed; any other measurement is
    // rejected.
    return r instanceof ObjectMsr
        && ((ObjectMsr) r).getSource() instanceof Material
        && ((ObjectMsr) r).getType() == 1;
  }
}
