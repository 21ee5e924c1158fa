/*
 * A measuring device placed at a point attached to a solid body. The location is kept as an
 * AttachedPointLoc and is exposed both unchanged and converted to a free point. The static helpers
 * pick measurements whose quantity type is 1 and whose output-type bitmask includes 1. getGeom
 * builds fresh geometry from the current location and a shared origin point, and setGeom reads a
 * location back out of such geometry.
 */
package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.devices.AttachedPointGeom;
import eltabex.domain.devices.IAttachedPointDevice;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Point;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;

public class SolidPointMeasurer extends AMeasuringDevc implements IAttachedPointDevice {
  static final long serialVersionUID = 1L;

  private AttachedPointLoc d_loc;

  private static final IPrimProps s_primProps =
      new IPrimProps.Vertex(new Color(0.7f, 0.7f, 0.0f), 10.0);
  private static final IGeom s_baseGeom = new Point(new Point3d(0, 0, 0));

  public SolidPointMeasurer(String name, Measurement msr, AttachedPointLoc d_loc) {
    super(name, msr);

    this.d_loc = d_loc;
  }

  public boolean equals(Object o) {
    return o instanceof SolidPointMeasurer
        && super.equals(o)
        && d_loc.equals(((SolidPointMeasurer) o).d_loc);
  }

  public FreePointLoc getLocation() {
    return d_loc.toFreePoint();
  }

  public AttachedPointLoc getAttachedLocation() {
    return d_loc;
  }

  public void setLocation(AttachedPointLoc d_loc) {
    this.d_loc = d_loc;

    // Fires after storing, so listeners and later getGeom calls see the new location.
    changedEvt();
  }

  public static int getQuantityType() {
    return 1;
  }

  public static int getOutputType() {
    return 1;
  }

  public static Set<Measurement> getValidMeasurements(Measurements c) {
    return c.getQuantities(getQuantityType(), getOutputType());
  }

  public static boolean isMeasurementValid(Measurement msr) {
    // Bitwise test, for example: output types 3 & 1 = 1 passes, while 2 & 1 = 0 fails.
    return (msr.getOutputTypes() & getOutputType()) == getOutputType()
        && msr.getType() == getQuantityType();
  }

  public DisplayGeom getDisplayGeom(IDisplayProps dispProps) {
    return new DisplayGeom(getGeom(), s_primProps);
  }

  public IGeom getGeom() {
    // A new wrapper on each call, so geometry returned earlier does not follow later setLocation
    // calls.
    return new AttachedPointGeom(d_loc, s_baseGeom);
  }

  public void setGeom(IGeom geom) {
    // Geometry of any other type is ignored silently and the location stays unchanged.
    if (geom instanceof AttachedPointGeom) {
      setLocation(((AttachedPointGeom) geom).loc);
    }
  }
}
