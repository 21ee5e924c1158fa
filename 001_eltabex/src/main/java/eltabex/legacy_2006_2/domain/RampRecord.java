/*
 * Holds one RAMP line: a ramp name, a T and F pair (each a UnitDouble), and two integer unit
 * codes. Through UnitSystem.getUnit, the codes pick the units that T and F are written in.
 * getInputRecords always adds exactly one record, carrying ID, T and F.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * This object represents a single FDS RAMP command line. Note that a ramp can
 * be composed of many RampRecords.
 */
public class RampRecord implements Serializable, Cloneable, IFDSRenderable {
    static final long serialVersionUID = 1L;
    
    private String d_name;
    private UnitDouble d_t;
    private UnitDouble d_f;
    /**
     * Passed to the SI unit system's getUnit when T is written; the code is stored as given and is
     * not checked here.
     */
    private int d_tUnit;
    private int d_fUnit;
    
    /**
     * Creates a fully-defined RampRecord object.
     * @param name
     * @param t
     * @param f
     */
    public RampRecord(String name, UnitDouble t, UnitDouble f, int tUnit, int fUnit) {
        d_name = name;
        d_t = t;
        d_f = f;
        d_tUnit = tUnit;
        d_fUnit = fUnit;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the name and the unit codes; T and F are cloned, so changing them in
        // the copy leaves the source untouched.
        RampRecord r = (RampRecord) super.clone();
        r.d_t = (UnitDouble)d_t.clone();
        r.d_f = (UnitDouble)d_f.clone();
        return r;
    }
  
    public boolean equals( Object o ) {
        if ( !(o instanceof RampRecord) ) return false;
        RampRecord rhs = (RampRecord)o;
        // The unit codes are not compared, so two records that differ only in d_tUnit or d_fUnit
        // are equal.
        return rhs.d_name.equals( getName() ) && rhs.d_t.equals( d_t ) && rhs.d_f.equals( d_f );
    }
    
    public String getName() {
        return d_name;
    }
    
    public void setName( String newName ) {
        d_name = newName;
    }

    public int getTUnit() {
        return d_tUnit;
    }
    
    public int getFUnit() {
        return d_fUnit;
    }
    
    public UnitDouble getT() {
        return d_t;
    }
    
    public UnitDouble getF() {
        return d_f;
    }
    
    // IFDSRenderable methods
    public String getFDSType() {
        return "RAMP";
    }
    
    public void getInputRecords(Collection<FDSInputRecord> records ) {
        FDSInputRecord r = new FDSInputRecord();
        r.setType("RAMP");
        r.setValue("ID",getName());
        UnitSystem us = FdsSISystem.getInstance();
        // Each value is converted to the unit its code selects, and T is written as a Double in
        // whichever unit d_tUnit maps to.
        r.setValue("T",new Double(getT().getValue(us.getUnit(d_tUnit))));
        r.setValue("F",new Double(getF().getValue(us.getUnit(d_fUnit))));
        records.add(r);
    }

}
