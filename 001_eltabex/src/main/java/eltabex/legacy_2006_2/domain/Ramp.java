package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import eltabex.legacy_2006_2.io.FDSInputRecord;

/**
 * Encapsulates a FDS ramp. This object is a collection of RampRecord's 
 * (representing FDS ramp command lines) with a common ID. This represents the
 * concept of a FDS ramp, not an FDS ramp command line.
 * A Ramp can generate one or more FDS ramp input records.
 */
public class Ramp implements IFDSRenderable, Serializable, Cloneable {
    static final long serialVersionUID = 1L;

    private String d_name;
    private Collection<RampRecord> d_rampRecords;
    
    /**
     * Creates a new ramp.
     * @param name The ramp name.
     * @param records A collection of RampRecord objects.
     */
    public Ramp( String name, Collection<RampRecord> records ) {
        d_name = name;
        // Copies the given records into a new list, so later changes to the caller's collection
        // are not seen here.
        d_rampRecords = new Vector<RampRecord>(records.size());
        d_rampRecords.addAll(records);
    }
    
    /**
     * creates copy
     * @return not null
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone() needs Cloneable, which Ramp declares.
        Ramp r = (Ramp) super.clone();

        Vector<RampRecord> tmp = new Vector<RampRecord>(d_rampRecords.size());
        for ( RampRecord rr : d_rampRecords )
            tmp.add((RampRecord)rr.clone());
        // The record list is deep-copied; the name string is shared, which is fine since strings
        // are immutable.
        r.d_rampRecords = tmp;
        
        return r;
    }

    public boolean equals( Object rhsO ) {
        if ( !(rhsO instanceof Ramp) ) return false;
        Ramp rhs = (Ramp) rhsO;
        if ( !d_name.equals(rhs.getName()) ) return false;
        // Order matters here: Vector.equals compares the records by position.
        if ( !d_rampRecords.equals( rhs.d_rampRecords ) ) return false;
        return true;
    }
    
    public String getName() {
        return d_name;
    }

    /**
     * Renames every record as well, keeping the shared ID consistent across all of them.
     */
    public void setName(String s) {
        d_name = s;
        for ( RampRecord rr : d_rampRecords )
            rr.setName(d_name);
    }
    
    public Collection<RampRecord> getRecords() {
        return d_rampRecords;
    }
    
    // IFDSRenderable interface methods
    public String getFDSType() {
        return "RAMP";
    }
    
    public void getInputRecords(Collection<FDSInputRecord> records ) {
        Iterator<RampRecord> it = getRecords().iterator();
        while ( it.hasNext() ) {
            RampRecord rr = it.next();
            rr.getInputRecords(records);
        }
    }

}
