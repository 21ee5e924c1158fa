/*
 * Turns each HEAT record into one HeatDetector added to the container's heat detector list.
 * process checks the label, location, RTI and activation temperature in that order and stops at
 * the first missing or invalid one. Each accepted value is wrapped in the length, RTI or
 * temperature unit taken from FdsSISystem. Any failure, including the method's own validation
 * errors, is printed and then thrown as an FDSRecordFormatException; done has no deferred work.
 */
package eltabex.legacy_2006_2.io;

import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.HeatDetector;
import eltabex.legacy_2006_2.domain.HeatDetectorList;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class HeatProcessor extends AFDSRecordProcessor {
  public HeatProcessor(FDSParsingInfo container) {
    super(container);
  }

  @Override
  public String getFDSTypeParsed() {
    return "HEAT";
  }

  /**
   * Counts up from HD1 and returns the first name the list does not contain; with HD1 and HD2
   * taken, the loop runs twice and returns HD3.
   */
  private String getAutoName(HeatDetectorList list) {
    int nameIdx = 1;
    String nameBase = "HD";

    String ret = nameBase + nameIdx;

    //find the first unused name HD1, HD2, ...
    while (list.contains(ret))
      ret = nameBase + ++nameIdx;

    return ret;
  }

  @Override
  public boolean process(FDSInputRecord rec) throws FDSRecordFormatException {
    HeatDetectorList hdetectors = getContainer().getHeatDetectors();

    //throw this exception instead of returning true in the case of an error
    boolean bThrow = false;
    // Holds a validation error raised inside the try, so its specific message survives the generic
    // rethrow below.
    FDSRecordFormatException fdserr = null;

    if (!"HEAT".equals(rec.getType())) {
      return false;
    }

    try {
      String label = (String) rec.getValue("LABEL");

      // A missing or empty LABEL gets a generated name, which the list cannot already contain, so
      // the duplicate check below passes for it.
      if (label == null || label.equals(""))
        label = getAutoName(hdetectors);

      if (label.equals("ALL"))
        throw new FDSRecordFormatException(rec,
            "A heat detector cannot be named ALL since this name is reserved by FDS.");

      if (getContainer().getHeatDetectors().contains(label))
        throw new FDSRecordFormatException(rec, "The heat detector, \"" + label
            + ",\" already exists in the model.");

      Vector xyz = (Vector) rec.getValue("XYZ");

      //a location is required
      if (xyz == null)
        throw new FDSRecordFormatException(rec,
            "A HEAT record must specify a location (XYZ).");

      Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();

      // XYZ must hold at least three Double entries: fewer makes get throw
      // ArrayIndexOutOfBoundsException, and a non-Double entry gives ClassCastException, both
      // reported as a format error.
      double x = ((Double) xyz.get(0)).doubleValue();
      double y = ((Double) xyz.get(1)).doubleValue();
      double z = ((Double) xyz.get(2)).doubleValue();

      UnitPoint3D location = new UnitPoint3D(x, y, z, lengthUnit);

      Double doublert = (Double) rec.getValue("RTI");

      if (doublert == null)
        throw new FDSRecordFormatException(rec,
            "A HEAT record must specify a response time index (RTI).");

      UnitDouble rti = new UnitDouble(doublert.doubleValue(), FdsSISystem.getInstance().getRtiUnit());

      //ACTIVATION_TEMPERATURE
      Double actTemp = (Double) rec.getValue("ACTIVATION_TEMPERATURE");

      if (actTemp == null)
        throw new FDSRecordFormatException(rec,
            "A HEAT record must specify an activation temperature (ACTIVATION_TEMPERATURE).");

      UnitDouble dActivationTemp = new UnitDouble(actTemp.doubleValue(), FdsSISystem.getInstance().getTempUnit());

      HeatDetector detector = new HeatDetector(location, rti, dActivationTemp, label);
      getContainer().getHeatDetectors().taskAdd(detector).run();
      flagPyroTypeAffected(HeatDetector.class);
    } catch (ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
      bThrow = true;
    } catch (NullPointerException e) {
      e.printStackTrace();
      bThrow = true;
    } catch (ClassCastException e) {
      e.printStackTrace();
      bThrow = true;
    } catch (FDSRecordFormatException e) {
      e.printStackTrace();
      bThrow = true;
      fdserr = e;
    }

    // A caught FDSRecordFormatException is rethrown unchanged, keeping its message; the other
    // caught exceptions become a plain FDSRecordFormatException for the record.
    if (bThrow) {
      if (fdserr != null)
        throw fdserr;
      else
        throw new FDSRecordFormatException(rec);
    }

    return true;
  }

  @Override
  public void done() {
    //don't do anything
  }
}
