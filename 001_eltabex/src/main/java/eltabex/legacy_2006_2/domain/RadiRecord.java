/*
 * Holds the RADI radiation settings as two maps keyed by tag: the current values and the defaults
 * they are measured against. set and imprint change the values and fire a domain event. toRecord
 * compares each of the nine known tags with its default and writes only the ones that differ. It
 * turns the three UnitDouble tags into plain numbers in the SI unit system and writes the others
 * as stored. getInputRecords adds that record to the output only when it holds at least one value,
 * and equality needs both maps to match.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * Represents a RADI input record. The following parameters are held by this
 * record:<br>
 *  
 * ANGLE_INCREMENT<br>
 * CH4_BANDS<br>
 * KAPPA0<br>
 * NMIEANG<br>
 * NUMBER_RADIATION_ANGLES<br>
 * PATH<br>
 * RADTMP<br>
 * TIME_STEP_INCREMENT<br>
 * WIDE_BAND_MODEL<br>
 * Only values that differ from their defaults are written out.
 */
public class RadiRecord extends ADomainObject<PyroMod> implements Serializable, IFDSRenderable, IPyroObject {
    private static final long serialVersionUID = 1L;
    // Records names understood by this class
    public static final String RADI = "RADI";
    public static final String ANGLE_INCREMENT = "ANGLE_INCREMENT";
    public static final String CH4_BANDS = "CH4_BANDS";
    public static final String KAPPA0 = "KAPPA0";
    public static final String NMIEANG = "NMIEANG";
    public static final String NUMBER_RADIATION_ANGLES = "NUMBER_RADIATION_ANGLES";
    public static final String PATH = "PATH";
    public static final String RADTMP = "RADTMP";
    public static final String TIME_STEP_INCREMENT = "TIME_STEP_INCREMENT";
    public static final String WIDE_BAND_MODEL = "WIDE_BAND_MODEL";
    
    /**
     * A shared, mutable table of defaults. The constructor copies it, so imprint with
     * resetDefaults leaves it intact.
     */
    public static final Map DEFAULT = new Hashtable();
    static {
        UnitSystem us = FdsSISystem.getInstance();
        DEFAULT.put( ANGLE_INCREMENT,new Integer(5) );
        DEFAULT.put( CH4_BANDS,Boolean.FALSE );
        DEFAULT.put( KAPPA0,new UnitDouble( 0, us.getKappa0Unit()) );
        DEFAULT.put( NMIEANG,new Integer(15) );
        DEFAULT.put( NUMBER_RADIATION_ANGLES,new Integer(100) );
        DEFAULT.put( PATH,new UnitDouble( 0,us.getLengthUnit()) );
        DEFAULT.put(RADTMP,new UnitDouble(900, us.getTempUnit() ) );
        DEFAULT.put(TIME_STEP_INCREMENT,new Integer(3) );
        DEFAULT.put( WIDE_BAND_MODEL,Boolean.FALSE );
    }
    /**
     * This record's own copy of the defaults, which isSet compares against; imprint can replace
     * its contents.
     */
    private final Map d_defaults;
    /**
     * Current values. Every tag that toRecord checks must be present here and in d_defaults,
     * because isSet calls equals on the looked-up value.
     */
    private final Map d_values;
    
    /**
     * The defaults map is copied, so it is not shared with the caller; values
     * start as a copy of it.
     */
    public RadiRecord( final Map defaults ) {
        d_defaults = new Hashtable( defaults );
        d_values = new Hashtable( d_defaults );
    }
    
    public void getInputRecords( Collection<FDSInputRecord> records ) {
        // A record whose values all equal their defaults yields no keys, so nothing is added.
        if ( toRecord().getKeys().length == 0 ) return;
        records.add(toRecord());
    }
    
    public void imprint( RadiRecord orig, boolean resetDefaults ) {
        if ( resetDefaults ) {
            d_values.clear();
            // Clears this record's own copy of the defaults map.
            d_defaults.clear();
        }
        // Without resetDefaults this is a merge: tags in orig overwrite matching tags here, and
        // any tag found only in this record keeps its value.
        d_values.putAll( orig.d_values );
        d_defaults.putAll( orig.d_defaults );
        fireDomainEvent( new PyroDomainEvent(this,RadiRecord.class,5));
    }
    
    public boolean equals( Object o ) {
        if ( o == this ) return true;
        if ( !(o instanceof RadiRecord) ) return false;
        RadiRecord r = (RadiRecord)o;
        // Both maps count, so two records with the same values but different defaults are not
        // equal.
        return d_values.equals( r.d_values ) && d_defaults.equals( r.d_defaults );
    }
    
    public FDSInputRecord toRecord() {
        FDSInputRecord r = new FDSInputRecord();
        r.setType("RADI");
        // Tags are written in this fixed order. For example, a record built from DEFAULT with
        // RADTMP set to 1000 in the temperature unit yields a RADI record with one key, RADTMP =
        // 1000.0.
        addIfSet(ANGLE_INCREMENT,r);
        addIfSet(CH4_BANDS,r);
        addIfSet(KAPPA0,r);
        addIfSet(NMIEANG,r);
        addIfSet(NUMBER_RADIATION_ANGLES,r);
        addIfSet(PATH,r);
        addIfSet(RADTMP,r);
        addIfSet(TIME_STEP_INCREMENT,r);
        addIfSet(WIDE_BAND_MODEL,r);
        
        return r;
    }
    
    public boolean getBool( String tag ) {
        // The stored value must be a Boolean; a missing tag or another type makes this line throw.
        return ((Boolean)d_values.get(tag)).booleanValue();
    }
    
    public int getInt( String tag ) {
        return ((Integer)d_values.get(tag)).intValue();
    }
    
    public UnitDouble getUD( String tag ) {
        return (UnitDouble)d_values.get(tag);
    }
    
    /**
     * Neither the tag nor the value's type is checked, so a wrong type only shows up later in
     * getBool, getInt, getUD or addIfSet. Returns this so calls can be chained.
     */
    public RadiRecord set( String tag, Object newValue ) {
        d_values.put(tag,newValue);
        fireDomainEvent(new PyroDomainEvent(this,RadiRecord.class,5));
        return this;
    }

    private boolean isSet( String tag ){
        return !d_values.get(tag).equals(d_defaults.get(tag));
    }
        
    
    private FDSInputRecord addIfSet(String tag, FDSInputRecord r) {
        if ( isSet(tag) ) {
            Object v;
            // The three UnitDouble tags are converted to a number in the current SI unit; any
            // other tag is written as the stored object.
            if ( tag.equals(KAPPA0) ) {
                Unit k0UD = FdsSISystem.getInstance ().getKappa0Unit();
                v = ((UnitDouble)d_values.get(tag)).getValue(k0UD);
            } else if ( tag.equals(RADTMP) ) {
                UnitSystem us = FdsSISystem.getInstance ();
                Unit temp = us.getTempUnit();
                v = ((UnitDouble)d_values.get(tag)).getValue(temp);
            } else if ( tag.equals(PATH) )  {
                Unit lu = FdsSISystem.getInstance().getLengthUnit();
                v = ((UnitDouble)d_values.get(tag)).getValue(lu);
            } else {
                v = d_values.get(tag);
            }
            r.setValue(tag,v);
        }
        return r;
    }
    
    
    // IFDSRenderable methods
    /**
     * @see IFDSRenderable#getFDSType()
     */
    public String getFDSType() {
        return "RADI";
    }
    
    public String getTypeDescription() { return "RADI Record"; }
}
