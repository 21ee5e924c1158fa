/*
 * Holds one planar slice output request: a plane name, a position on that plane, a gas phase
 * quantity, a vector flag and an optional sampling interval (DTSAM). getInputRecords turns these
 * into a single SLCF FDSInputRecord, converting units to the FdsSISystem length and time units. A
 * static range table holds the DTSAM minimum check, which readObject applies when restoring
 * streams older than version 13. readObject reads fields by name so that older streams without a
 * UnitDouble position can still load.
 */
package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import melvotra.util.ValueRange;

public class SlcfRecord extends ADomainObject<PyroMod> implements Serializable, IFDSRenderable, IPyroObject
{
  static final long serialVersionUID = 1;
  private String d_xyzPlane;
  private UnitDouble d_udXYZValue;
  private String d_gasPhaseQuantity;
  private boolean d_useVector;
  private UnitDouble d_dtsam;
  /**
   * Keyed by field name; only "DTSAM" is registered, so getValueRange returns null for any other
   * key.
   */
  private static final Hashtable<String,ValueRange> d_ranges;
  static
  {
    UnitSystem s = FdsSISystem.getInstance(); 
    d_ranges = new Hashtable<String,ValueRange>(2);
    // Lower bound of 0.0 expressed in the FdsSISystem time unit.
    d_ranges.put("DTSAM",UnitDoubleValueRange.createCheckedMin(0.0,s.getTimeUnit(),false));
  }
  
  public static ValueRange getValueRange(String sKey)
  {
    return d_ranges.get(sKey);
  }
  
  public SlcfRecord(String xyzPlane, UnitDouble udXYZValue, String gasPhaseQuantity, boolean useVector, UnitDouble dtsam)
  {
    d_xyzPlane = xyzPlane;
    d_udXYZValue = udXYZValue;
    d_gasPhaseQuantity = gasPhaseQuantity;
    d_useVector = useVector;
    d_dtsam = dtsam;
  }
  
  /**
   * super.clone copies references, so the two UnitDouble fields are cloned separately and the copy
   * does not share them with this record.
   */
  public Object clone()
  {
    SlcfRecord r = (SlcfRecord)super.clone();
    r.d_dtsam = (d_dtsam != null) ? (UnitDouble)d_dtsam.clone() : null;
    r.d_udXYZValue = (d_udXYZValue != null) ? (UnitDouble)d_udXYZValue.clone() : null;
    return r;
  }

  public String getPlane()
  {
    return d_xyzPlane;
  }

  public UnitDouble getValue()
  {
    return d_udXYZValue;
  }

  public String getGasPhaseQuantity()
  {
    return d_gasPhaseQuantity;
  }

  public boolean getUseVector()
  {
    return d_useVector;
  }

  public UnitDouble getDtsam()
  {
    return d_dtsam;
  }

  public String getFDSType()
  {
    return "SLCF";
  }

  public void getInputRecords(Collection<FDSInputRecord> clRecs)
  {
    FDSInputRecord r = new FDSInputRecord();
    r.setType("SLCF");
    // The plane string itself is the record key, and its value is the position converted to the
    // FdsSISystem length unit; a null position would throw here.
    r.setValue(getPlane(),new Double(getValue().getValue(FdsSISystem.getInstance().getLengthUnit())));
    r.setValue("QUANTITY",getGasPhaseQuantity());
    // VECTOR is written only when true, so its absence means false.
    if (getUseVector()) r.setValue("VECTOR",Boolean.TRUE);
    UnitDouble dtsam = getDtsam();
    if (dtsam != null)
    {
      Unit tu = FdsSISystem.getInstance().getTimeUnit();
      r.setValue("DTSAM",new Double(dtsam.getValue(tu)));
    }
    clRecs.add(r);
  }
  
  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    else if (obj instanceof SlcfRecord)
    {
      SlcfRecord r = (SlcfRecord)obj;
      // The plane, position and quantity of the other record must be non-null, or this comparison
      // throws; DTSAM alone is compared with null in mind.
      return r.d_xyzPlane.equals(d_xyzPlane)
          && r.d_udXYZValue.equals(d_udXYZValue)
          && r.d_gasPhaseQuantity.equals(d_gasPhaseQuantity)
          && r.d_useVector == d_useVector
          && (d_dtsam == null ? r.d_dtsam == null : d_dtsam.equals(r.d_dtsam));
    }
    else return false;
  }

  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException 
  {
    // Reading by name returns the given default for a field missing from the stream, so older
    // layouts load instead of failing.
    ObjectInputStream.GetField fields = s.readFields();
    d_xyzPlane = (String)fields.get("d_xyzPlane",null);
    d_udXYZValue = (UnitDouble)fields.get("d_udXYZValue",null);
    d_gasPhaseQuantity = (String)fields.get("d_gasPhaseQuantity",null);
    d_useVector = fields.get("d_useVector",false);
    d_dtsam = (UnitDouble)fields.get("d_dtsam",null);
    
    // Older streams store the plane value as a plain double in meters.
    if (d_udXYZValue == null)
    {
      // Older streams supply d_xyzValue, which defaults to 0.0 if it is also absent, and it is
      // wrapped in meters.
      final double dXYZValue = fields.get("d_xyzValue",0.0);
      d_udXYZValue = new UnitDouble(dXYZValue,SI.METER);
    }
    
    // Applies to plain streams and to EltaBex streams below version 13: a version 12 file with
    // DTSAM of -1 s loads with DTSAM null, while version 13 keeps it.
    if (!(s instanceof EltaBexObjectInputStream) || (s instanceof EltaBexObjectInputStream && ((EltaBexObjectInputStream)s).getVersion() < 13))
    {
      // Files older than version 13 may hold values that fail the minimum check, so they are dropped.
      if (d_dtsam!=null && !getValueRange("DTSAM").checkValue(d_dtsam))
        d_dtsam = null;
    }
  }

  public String getTypeDescription()
  {
    return "Planar Slice";
  }
}
