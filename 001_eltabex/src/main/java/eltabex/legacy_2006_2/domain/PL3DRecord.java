package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import melvotra.util.ValueRange;

/**
 * Encapsulates FDS PL3D line.
 */
public class PL3DRecord extends ADomainObject<PyroMod> implements Serializable, IFDSRenderable, IPyroObject {
  /**
   * Bumping this value makes earlier saved records unreadable.
   */
  static final long serialVersionUID = 1;

  /** Maximum number of quantities */
  public static final int MAX_QUANTITIES = 5;

  /** Minimum number of quantities */
  public static final int MIN_QUANTITIES = 1;

  /**
   * Keys and values are the same quantity name, so the table works as a set; duplicates are
   * rejected by key.
   */
  protected Hashtable d_hQuantities = new Hashtable(MAX_QUANTITIES);
  protected UnitDouble d_udDTSam;
  protected boolean d_bEnabled = true;
  protected boolean d_bWriteXYZ = false;

  private static final Hashtable<String, ValueRange> d_ranges;

  static {
    UnitSystem si = FdsSISystem.getInstance();

    d_ranges = new Hashtable<String, ValueRange>(2);
    // DTSAM is checked against a minimum of 0 s in FDS SI time units; the range is also used to
    // clean values read from older streams.
    d_ranges.put("DTSAM", UnitDoubleValueRange.createCheckedMin(0.0, si.getTimeUnit(), false));
  }

  public static ValueRange getValueRange(String att) {
    return d_ranges.get(att);
  }

  public PL3DRecord(UnitDouble i_udDTSam) {
    // default quantities
    d_hQuantities.put("TEMPERATURE", "TEMPERATURE");
    d_hQuantities.put("U-VELOCITY", "U-VELOCITY");
    d_hQuantities.put("V-VELOCITY", "V-VELOCITY");
    d_hQuantities.put("W-VELOCITY", "W-VELOCITY");
    d_hQuantities.put("HRRPUV", "HRRPUV");

    d_udDTSam = i_udDTSam;
  }

  /**
   * Handles an invalid DTSAM value on the PL3D line read from streams
   * older than version 13:
   * If the value is invalid:
   * (1) set a null DTSAM value
   * (2) assume that other properties have been set correctly since these
   *     properties are less likely to be incorrect (e.g. booleans, predefined strings).
   */
  private void readObject(ObjectInputStream i_ois) throws IOException, ClassNotFoundException {
    i_ois.defaultReadObject();

    // Streams that are not EltaBex streams are treated like versions below 13, so their out of
    // range DTSAM is cleared too; version 13 and later keep the value as read.
    if (!(i_ois instanceof EltaBexObjectInputStream)
        || i_ois instanceof EltaBexObjectInputStream
        && ((EltaBexObjectInputStream) i_ois).getVersion() < 13) {
      // clear a DTSAM value that is out of range
      if (d_udDTSam != null && !getValueRange("DTSAM").checkValue(d_udDTSam)) {
        d_udDTSam = null;
      }
    }
  }

  /**
   * WARNING: equals() ONLY checks hashtables, boolean values, and dTSam values (NOT THE OWNER)
   */
  public boolean equals(Object i_obj) {
    if (!(i_obj instanceof PL3DRecord)) {
      return false;
    }

    PL3DRecord pl3dRec = (PL3DRecord) i_obj;

    // Two records with the same quantities, flags and DTSAM are equal even with different owners;
    // no matching hashCode is defined here.
    return d_hQuantities.equals(pl3dRec.d_hQuantities)
      && d_bEnabled == pl3dRec.d_bEnabled
      && d_bWriteXYZ == pl3dRec.d_bWriteXYZ
      && (d_udDTSam == null ? pl3dRec.d_udDTSam == null : d_udDTSam.equals(pl3dRec.d_udDTSam));
  }

  public void setDTSam(UnitDouble i_udDTSam) {
    d_udDTSam = i_udDTSam;
    fireDomainEvent(new PyroDomainEvent(this, PL3DRecord.class, 5));
  }

  public UnitDouble getDTSam() {
    return d_udDTSam;
  }

  public void setWriteXYZ(boolean i_bWriteXYZ) {
    d_bWriteXYZ = i_bWriteXYZ;
    fireDomainEvent(new PyroDomainEvent(this, PL3DRecord.class, 5));
  }

  public boolean getWriteXYZ() {
    return d_bWriteXYZ;
  }

  public String[] getQuantities() {
    // The order of the names follows the Hashtable, not the order in which they were added.
    return (String[]) (d_hQuantities.values().toArray(new String[d_hQuantities.size()]));
  }

  /**
   * return false if String already in hashtable >> should be unique so duplicated cannot be added
   */
  public boolean addQuantity(String i_strQuant) {
    // A name already present is rejected without an event.
    if ((String) d_hQuantities.get(i_strQuant) != null) {
      return false;
    } else {
      d_hQuantities.put(i_strQuant, i_strQuant);
      fireDomainEvent(new PyroDomainEvent(this, PL3DRecord.class, 5));
      return true;
    }
  }

  /**
   * return false if String not in hashtable >> can't remove if not there
   */
  public boolean removeQuantity(String i_strQuant) {
    if (d_hQuantities.remove(i_strQuant) == null) {
      return false;
    } else {
      fireDomainEvent(new PyroDomainEvent(this, PL3DRecord.class, 5));
      return true;
    }
  }

  public void clearQuantities() {
    d_hQuantities.clear();
    fireDomainEvent(new PyroDomainEvent(this, PL3DRecord.class, 5));
  }

  // IFDSRenderable
  public String getFDSType() {
    return "PL3D";
  }

  public void getInputRecords(Collection<FDSInputRecord> io_v) {
    FDSInputRecord r = new FDSInputRecord();

    r.setType("PL3D");

    // copy the quantities out of the Hashtable d_hQuantities
    String[] strs = getQuantities();
    Vector<String> quants = new Vector<String>(d_hQuantities.size());
    for (int i = 0; i < strs.length; ++i) {
      quants.add(strs[i]);
    }
    r.setValue("QUANTITIES", quants);

    // we are safe even if d_udDTSam is null
    UnitSystem si = FdsSISystem.getInstance();
    if (d_udDTSam != null) {
      // DTSAM is written in SI time units and left out entirely when null.
      r.setValue("DTSAM", new Double(d_udDTSam.getValue(si.getTimeUnit())));
    }
    r.setValue("WRITE_XYZ", new Boolean(d_bWriteXYZ));

    io_v.add(r);
  }

  /**
   * If the user tries to set Enabled while the quants hashtable is empty,
   * setEnabled will have no effect
   */
  public boolean isEnabled() {
    return d_bEnabled;
  }

  public void setEnabled(boolean i_bEnabled) {
    // With no quantities the flag stays as it was, yet the change event still fires.
    if (d_hQuantities.size() > 0) {
      d_bEnabled = i_bEnabled;
    }
    fireDomainEvent(new PyroDomainEvent(this, PL3DRecord.class, 5));
  }

  public String getTypeDescription() { return "Plot3D Record"; }

  public Object clone() {
    // The DTSAM value and the quantity table are copied, so changing the clone does not touch this
    // record; the owner is not carried over.
    PL3DRecord c = new PL3DRecord(d_udDTSam != null ? (UnitDouble) d_udDTSam.clone() : null);
    c.d_bEnabled = d_bEnabled;
    c.d_bWriteXYZ = d_bWriteXYZ;
    c.d_hQuantities = (Hashtable) d_hQuantities.clone();
    return c;
  }
}
