/*
 * Holds the delay and pressure of a pipe record, each a UnitDouble, and writes them as a PIPE line
 * of name/value pairs into a collection of FDSInputRecord. A static table maps the tags DELAY and
 * PRESSURE to value ranges built on a zero minimum, in the SI time unit and the pipe pressure
 * unit. Callers reach that table through getValueRange, and the deserializer uses it to reset
 * out-of-range values from older streams to zero. clone copies both values, so the copy shares no
 * UnitDouble with the source.
 */
package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;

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

/**
 * Represents a PIPE input record
 */
public class PipeRecord extends ADomainObject<PyroMod> implements Serializable, IFDSRenderable, IPyroObject {
    private static final long serialVersionUID = 1L;
    private UnitDouble d_delay;
    private UnitDouble d_pressure;
    /**
     * Filled once in the static block and keyed by the same tag strings that getInputRecords
     * writes.
     */
    private static final Hashtable<String,ValueRange> d_ranges;
    static {
        UnitSystem us = FdsSISystem.getInstance();
        Unit time = us.getTimeUnit();
        Unit press = us.getPipePressureUnit();
        
        d_ranges = new Hashtable<String,ValueRange>(2);
        d_ranges.put("DELAY", UnitDoubleValueRange.createCheckedMin(new UnitDouble(0,time),true) );
        d_ranges.put("PRESSURE", UnitDoubleValueRange.createCheckedMin(new UnitDouble(0,press),true) );
    }
    
    public PipeRecord(UnitDouble delay, UnitDouble pressure) {
        d_delay = delay;
        d_pressure = pressure;
    }
    
    /**
     * Returns null for any tag other than DELAY or PRESSURE.
     */
    public static ValueRange getValueRange( String tag ) {
        return d_ranges.get(tag);
    }
    
    public UnitDouble getDelay() {
        return d_delay;
    }

    public UnitDouble getPressure() {
        return d_pressure;
    }
    
    /**
     * @see IFDSRenderable#getFDSType()
     */
    public String getFDSType() {
        return "PIPE";
    }
    
    public String getTypeDescription() { return "Pipe Record";   }
    
    /**
     * @see IFDSRenderable#getInputRecords(Collection)
     */
    public void getInputRecords(Collection<FDSInputRecord> records) {
        FDSInputRecord r = new FDSInputRecord();
        r.setType("PIPE");
        Unit timeUnit = FdsSISystem.getInstance().getTimeUnit();
        // DELAY is written only when it is non-null and strictly above zero in the time unit, so a
        // zero delay is left out; PRESSURE below is written whenever it is non-null, zero
        // included.
        if ( (d_delay != null) && (d_delay.getValue(timeUnit) > 0) )
            r.setValue("DELAY",
                new Double(d_delay.getValue(FdsSISystem.getInstance().getTimeUnit())));
        if ( d_pressure != null )
            r.setValue("PRESSURE", 
                new Double(d_pressure.getValue(FdsSISystem.getInstance().getPipePressureUnit())));
        // Nothing is added when neither value was written; for example, a delay of 0 s with a null
        // pressure gives no keys and no record.
        if ( r.getKeys().length > 0 )
            records.add(r);
    }
    
    public boolean equals( Object obj ) {
        if ( !(obj instanceof PipeRecord) ) return false;
        PipeRecord rhs = (PipeRecord) obj;
      
        // The fields are compared in a null-safe way: two nulls match, but null against a value
        // does not.
        return  (d_delay == null ? rhs.d_delay == null : d_delay.equals( rhs.d_delay ) ) &&
                (d_pressure == null ? rhs.d_pressure == null : d_pressure.equals( rhs.d_pressure ) );
    }
    
    /**
     * Deserialize a PipeRecord. Streams older than version 13 get out-of-range
     * values reset to zero.
     */
    private void readObject(java.io.ObjectInputStream oin) throws IOException, ClassNotFoundException {
 	// The default read must fill the fields first, because the range checks below inspect them.
 	oin.defaultReadObject();            
        // Any stream that is not a EltaBexObjectInputStream is treated as an old version and gets
        // the range check.
        if ( !(oin instanceof EltaBexObjectInputStream) ||
            (((EltaBexObjectInputStream)oin).getVersion() < 13) ) {
            UnitSystem us = FdsSISystem.getInstance();
            Unit time = us.getTimeUnit();
            Unit press = us.getPipePressureUnit();
        
            ValueRange vrDelay = getValueRange("DELAY");
            // A value that fails its check is replaced by zero in the current SI unit; the
            // pressure check below does the same in the pipe pressure unit.
            if ( !vrDelay.checkValue(d_delay)) {
                d_delay = new UnitDouble(0,time);
            }
            
            ValueRange vrPress = getValueRange("PRESSURE");
            if ( !vrPress.checkValue(d_pressure)) {
                d_pressure = new UnitDouble(0,press);
            }
        }
    }
    

    public Object clone() {
        // A null field stays null in the copy; a non-null one is cloned.
        UnitDouble nd = d_delay != null ? (UnitDouble)d_delay.clone() : null;
        UnitDouble np = d_pressure != null ? (UnitDouble)d_pressure.clone() : null;
        return new PipeRecord(nd,np);
    }
}
