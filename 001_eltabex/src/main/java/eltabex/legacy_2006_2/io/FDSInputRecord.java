package eltabex.legacy_2006_2.io;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.IntValueRange;

/**
 * One record of an FDS 4 input file, such as <code>&amp;OBST XB=0,1,0,1,0,1 / Table</code>:
 * its type, its fields and the comment after the closing slash.
 * <p>
 * Field values are kept as read: a number is a Double, a quoted text a String, .TRUE. or
 * .FALSE. a Boolean, and a list of values a Vector of those.
 */
public class FDSInputRecord implements Cloneable
{
    /**
     * Every default below is in the units of this system.
     */
    private static final UnitSystem SI = FdsSISystem.getInstance();

    // FDS 4 defaults of the MISC and TIME fields, in FDS (SI) units.
    public static final UnitDouble DEF_DT0DZ = new UnitDouble(0.0, SI.getAtmGradUnit());
    public static final UnitDouble DEF_AMBIENT_TEMP = new UnitDouble(20.0, SI.getTempUnit());
    public static final UnitDouble DEF_AMBIENT_PRESSURE = new UnitDouble(101325.0, SI.getAmbientPressureUnit());
    public static final UnitDouble DEF_OUTSIDE_TEMP = new UnitDouble(20.0, SI.getTempUnit());
    public static final UnitDouble DEF_GAUGE_TEMPERATURE = new UnitDouble(20.0, SI.getTempUnit());
    public static final UnitDouble DEF_CHARACTERISTIC_VELOCITY = new UnitDouble(1.0, SI.getVelocityUnit());
    public static final UnitPoint3D DEF_INIT_VEL = new UnitPoint3D(0.0, 0.0, 0.0, SI.getVelocityUnit());
    public static final UnitPoint3D DEF_GVEC = new UnitPoint3D(0.0, 0.0, -9.81, SI.getAccelUnit());
    public static final UnitDouble DEF_DTSPAR = new UnitDouble(0.01, SI.getTimeUnit());
    public static final UnitDouble DEF_DTPAR = new UnitDouble(0.05, SI.getTimeUnit());
    public static final UnitDouble DEF_NPPS = new UnitDouble(100.0, SI.getTimeUnit());
    public static final UnitDouble DEF_TWFIN = new UnitDouble(1.0, SI.getTimeUnit());

    private String d_type;
    private String d_comment = "";
    /**
     * Keeps fields in read order. Setting a field that is already there replaces its value but
     * keeps its place.
     */
    private Map<String, Object> d_values = new LinkedHashMap<String, Object>();
    private FDSInputRecordDebugInfo d_debugInfo;

    public FDSInputRecord()
    {
    }

    public FDSInputRecord(String type, FDSInputRecordDebugInfo debugInfo)
    {
        d_type = type;
        d_debugInfo = debugInfo;
    }

    /** A copy with its own fields, so they can be changed without changing this record. */
    public Object clone()
    {
        try {
            FDSInputRecord copy = (FDSInputRecord)super.clone();
            // Only the map is copied. Values such as Vectors are shared, so changing one in the
            // copy changes it here too.
            copy.d_values = new LinkedHashMap<String, Object>(d_values);
            return copy;
        }
        catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public String getType() { return d_type; }

    public void setType(String type) { d_type = type; }

    /** The text after the closing slash, "" when there is none. */
    public String getComment() { return d_comment; }

    /**
     * null is stored as "", so getComment never returns null.
     */
    public void setComment(String comment) { d_comment = (comment == null) ? "" : comment; }

    public FDSInputRecordDebugInfo getDebugInfo() { return d_debugInfo; }

    /** The value of a field, or null if the record does not have it. */
    public Object getValue(String key) { return d_values.get(key); }

    /**
     * A null value then reads back as missing.
     */
    public void setValue(String key, Object value) { d_values.put(key, value); }

    public void removeValue(String key) { d_values.remove(key); }

    /** The fields of the record, in the order read. */
    public String[] getKeys() { return d_values.keySet().toArray(new String[d_values.size()]); }

    /** True if the record has no fields. */
    public boolean empty() { return d_values.isEmpty(); }

    /**
     * A number field in the given unit, or def if the record does not have it.
     * @throws FDSRecordFormatException if the value is not a number or out of range
     */
    public UnitDouble extractDouble(String key, Unit unit, UnitDouble def,
                                    UnitDoubleValueRange range) throws FDSRecordFormatException
    {
        return extractDouble(key, unit, def, range, false);
    }

    /**
     * As above; with defaultOnError, a value that is not a number or out of range gives def
     * instead of an error.
     */
    public UnitDouble extractDouble(String key, Unit unit, UnitDouble def,
                                    UnitDoubleValueRange range, boolean defaultOnError)
        throws FDSRecordFormatException
    {
        try {
            return extractUnitDouble(key, unit, def, range);
        }
        catch (FDSRecordFormatException e) {
            // defaultOnError covers only a bad or out-of-range value. A missing field always gives
            // def.
            if (defaultOnError)
                return def;
            throw e;
        }
    }

    private UnitDouble extractUnitDouble(String key, Unit unit, UnitDouble def,
                                         UnitDoubleValueRange range) throws FDSRecordFormatException
    {
        Object v = d_values.get(key);
        // def is returned without a range check and may be null.
        if (v == null)
            return def;
        // The number is taken as already in unit; no conversion is done.
        UnitDouble ud = new UnitDouble(toDouble(key, v), unit);
        if (range != null && !range.checkValue(ud))
            throw outOfRange(key, range.describeRange());
        return ud;
    }

    /** As above, for a number without unit. */
    public double extractDouble(String key, double def, DoubleValueRange range)
        throws FDSRecordFormatException
    {
        Object v = d_values.get(key);
        if (v == null)
            return def;
        double d = toDouble(key, v);
        if (range != null && !range.checkValue(new Double(d)))
            throw outOfRange(key, range.describeRange());
        return d;
    }

    public int extractInt(String key, int def, IntValueRange range) throws FDSRecordFormatException
    {
        return extractInt(key, def, range, false);
    }

    /**
     * An integer field, or def if the record does not have it. A value such as 10.0 is taken as
     * 10; 10.5 is refused.
     * @param defaultOnError true to get def instead of an error for a bad value
     */
    public int extractInt(String key, int def, IntValueRange range, boolean defaultOnError)
        throws FDSRecordFormatException
    {
        try {
            Object v = d_values.get(key);
            if (v == null)
                return def;
            double d = toDouble(key, v);
            // 10.0 passes and 10.5 is refused.
            if (d != Math.rint(d))
                throw new FDSRecordFormatException(this, key + " must be an integer.");
            // The cast clamps values beyond the int range, e.g. 1e12 becomes 2147483647, before
            // the range check.
            int i = (int)d;
            if (range != null && !range.checkValue(new Integer(i)))
                throw outOfRange(key, range.describeRange());
            return i;
        }
        catch (FDSRecordFormatException e) {
            if (defaultOnError)
                return def;
            throw e;
        }
    }

    /** A logical field, or def if the record does not have it. */
    public boolean extractBoolean(String key, boolean def) throws FDSRecordFormatException
    {
        Object v = d_values.get(key);
        if (v == null)
            return def;
        // Only an unquoted logical value is a Boolean. A quoted 'T' is a String and is refused.
        if (!(v instanceof Boolean))
            throw new FDSRecordFormatException(this, key + " must be .TRUE. or .FALSE.");
        return ((Boolean)v).booleanValue();
    }

    private double toDouble(String key, Object v) throws FDSRecordFormatException
    {
        // A String, a Boolean or a Vector of several values is refused here.
        if (!(v instanceof Double))
            throw new FDSRecordFormatException(this, key + " must be a number.");
        return ((Double)v).doubleValue();
    }

    private FDSRecordFormatException outOfRange(String key, String range)
    {
        return new FDSRecordFormatException(this, key + " is out of range: " + range);
    }
}
