/*
 * Static helpers that write each ramp as RAMP records, one per ramp entry, all sharing the ramp's
 * ID, and build ramp IDs through FDSNameMap.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.SignalInput;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;

public class RampRenderer {
  public static boolean render(
      IFDSRecordRenderer out,
      Map<String, Ramp> ramps,
      PinConnectionRenderer pinRenderer
  ) {
    // Every ramp is rendered even after one succeeds; the result is true if at least one ramp
    // wrote a record, and false for an empty map.
    boolean rval = false;
    for (Map.Entry<String, Ramp> entry : ramps.entrySet()) {
      if (render(out, entry.getKey(), entry.getValue(), pinRenderer)) {
        rval = true;
      }
    }
    return rval;
  }

  public static boolean render(
      IFDSRecordRenderer out,
      String id,
      Ramp ramp,
      PinConnectionRenderer pinRenderer
  ) {
    // T and F values are converted into the units of the ramp's declared unit types before being
    // written.
    Unit<?> tUnit = SIUS.unit(ramp.getTUnitType());
    Unit<?> fUnit = SIUS.unit(ramp.getFUnitType());
    boolean isFirst = true;
    for (Ramp.Entry entry : ramp.getRecords()) {
      FDSRenderRecord rec = FDS5Const.newRenderRecord("RAMP");
      rec.setValue("ID", id);
      rec.setValue("T", entry.t.getValue(tUnit));
      rec.setValue("F", entry.f.getValue(fUnit));
      // Only the first row names the controlling device, looked up from the signal's input pin.
      if (ramp.getInput() instanceof SignalInput && isFirst) {
        String devcId = pinRenderer.getID(((SignalInput)ramp.getInput()).input);
        assert devcId != null;
        rec.setValue("DEVC_ID", devcId, false);
      }
      out.render(rec, null);
      isFirst = false;
    }

    // A ramp with no entries writes nothing and reports false.
    return !ramp.getRecords().isEmpty();
  }

  public static String createID(
      FDSNameMap nameMap,
      String rampClass,
      String devcClass
  ) {
    // Example: rampClass "A" and devcClass "B" pass "A_B" as the base name; the final ID is
    // whatever generateName returns.
    return nameMap.generateName("RAMP", rampClass + "_" + devcClass);
  }
}
