package eltabex.dxf;

import java.util.Hashtable;
import java.util.Observable;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.unitsystem.EnglishUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;

/** Keeper of settings for converting DXF files to simulation.
 * 
 *
 */
public class Settings extends Observable {
	/**
	 * Maps each key constant below to its current value; keys absent from the map read as null, so
	 * getBoolVal on such a key throws rather than returning false.
	 */
	final private Hashtable d_map = new Hashtable(); 
    
    /** key for Unit representing the length unit in the DXF file */
    public static final String SRC_LENGTH_UNIT = "dxf.import.unit";
    /** key for Unit representing the native length unit to store in */
    public static final String DST_LENGTH_UNIT = "dxf.store.unit";
    
    /** key for whether to use colors */
    public static final String USE_COLORS = "dxf.import.colors";
    /** key for whether to import empty layers */
    public static final String ADD_EMPTY_LAYERS = "dxf.import.emptylayers";
    /** key for whether to import DXF background images */
    public static final String ADD_BG_IMAGE = "dxf.import.bgimage";
    
    /* for conversion of lines/polylines into walls: */
        
    /** key for whether to convert lines (etc.) into walls */
    public static final String WALL_CVT_LINES = "dxf.import.linesToWalls";
    /** key for default wall height (UnitDouble) */
    public static final String WALL_HT        = "dxf.import.wallht";
    /** key for default wall width (UnitDouble) */
    public static final String WALL_WID       = "dxf.import.wallwid";
    /** key for default wall material */
    public static final String WALL_MATERIAL  = "dxf.import.material";
    

    /** whether to import 3DFACEs */
    public static final String USE_3DFACE  = "dxf.import.3dface";
    /** whether to import ARCs */
    public static final String USE_ARC     = "dxf.import.arc";
    /** whether to import BLOCKs */
    public static final String USE_BLOCK   = "dxf.import.block";
    /** whether to import CIRCLEs */
    public static final String USE_CIRCLE  = "dxf.import.circle";
    /** whether to import ELLIPSEs */
    public static final String USE_ELLIPSE = "dxf.import.ellipse";
    /** whether to import LINEs */
    public static final String USE_LINE    = "dxf.import.line";
    /** whether to import LWPOLYLINEs */
    public static final String USE_LWPOLYLINE = "dxf.import.lwpolyline";
    /** whether to import POINTs */
    public static final String USE_POINT   = "dxf.import.point";
    /** whether to import POLYLINEs */
    public static final String USE_POLYLINE = "dxf.import.polyline";
    /** whether to import SOLIDs */
    public static final String USE_SOLID   = "dxf.import.solid";
    /** whether to import SPLINEs */
    public static final String USE_SPLINE  = "dxf.import.spline";
    /** whether to import TRACEs */
    public static final String USE_TRACE   = "dxf.import.trace";
    
    
    /** constructor, with default values */
	public Settings() {
        set(SRC_LENGTH_UNIT, SI.CENTI(SI.METER));
        set(DST_LENGTH_UNIT, SI.METER);
        
        // Booleans come from the stored preferences when present, so these defaults apply only on
        // first use; the other settings always start from the values given here.
        initBool(USE_COLORS, Boolean.TRUE);
        initBool(ADD_EMPTY_LAYERS, Boolean.FALSE);
        initBool(ADD_BG_IMAGE, Boolean.TRUE);
        
        // walls
        initBool(WALL_CVT_LINES, Boolean.TRUE);
        set(WALL_HT, new UnitDouble(96.0, NonSI.INCH));
        set(WALL_WID, new UnitDouble(3.0, NonSI.INCH));
        set(WALL_MATERIAL, EltaBex.getApp().getMediator().getDefaultSurface());
        
        // entities
        initBool(USE_3DFACE, Boolean.TRUE);
        initBool(USE_ARC, Boolean.TRUE);
        initBool(USE_BLOCK, Boolean.TRUE);
        initBool(USE_CIRCLE, Boolean.TRUE);
        initBool(USE_ELLIPSE, Boolean.TRUE);
        initBool(USE_LINE, Boolean.TRUE);
        initBool(USE_LWPOLYLINE, Boolean.TRUE);
        initBool(USE_POINT, Boolean.TRUE);
        initBool(USE_POLYLINE, Boolean.TRUE);
        initBool(USE_SOLID, Boolean.TRUE);
        initBool(USE_SPLINE, Boolean.TRUE);
        initBool(USE_TRACE, Boolean.TRUE);
            
        // then clear the "changed" flag
        clearChanged();
	}
    
    /**
     * Picks inch for the English US unit system and centimeter otherwise.
     */
    private static Unit getULenDefault() {
        final UnitSystem us = EltaBex.getApp().getUnitSystem();
        if (EnglishUS.getInstance().equals(us))
            return NonSI.INCH;
        else
            return SI.CENTI(SI.METER);
    }
	
	/**
	 * After the constructor clears the flag, this notifies observers only once some set call has
	 * recorded a real change.
	 */
	public void notifyObservers() {
		super.notifyObservers();
	}

    /** based on the value of "key" in the preferences, sets its value in this
     *  Settings object
     */
    private void initBool(String key, Object defaultValue) {
        // A preference string other than "true" (ignoring case) parses as false, so a malformed
        // stored value turns the option off.
        final String pref = EltaBex.getApp().getPreference(key);
        if (pref != null)
            set(key, Boolean.parseBoolean(pref));
        else
            set(key, defaultValue);
    }
    
    /** Sets a value, ensuring that the event model isn't "dirty" unless the value truly changes.
     *  Values are compared by identity and then with <tt>equals</tt>.
     * 
     * @param key the associated key
     * @param value the value
     */
    public void set(String key, Object value) {
        // The change flag is set only when the new value differs by both identity and equals, so
        // observers are not notified for a repeated save of the same value. Storing null over a
        // non-null value counts as a change.
        final Object oldVal = d_map.get(key);
        if (oldVal == value)
            ; // no op means no need to dirty the change
        else if (oldVal != null && oldVal.equals(value))
            d_map.put(key, value);// no op also means no need to dirty the change 
        else {
            // A value equal to the old one is still stored, replacing the old instance with the
            // new one.
            d_map.put(key, value);
            setChanged();           // only dirty with a true change
        }
        
        // for booleans, also set them in the preferences
        if (value instanceof Boolean) {
            // Every Boolean is written back to the preferences even when it did not change, which
            // is how initBool finds it on the next start.
            EltaBex.getApp().setPreference(key, value.toString());
        }
    }
    
	public String toString() {
		return d_map.toString();
	}

    public Unit getUnitVal(Object key) {
        return (Unit)d_map.get(key);
    }
    
    public boolean getBoolVal(Object key) {
        // Throws if the key holds no value or a non-Boolean one.
        return ((Boolean) d_map.get(key)).booleanValue();
    }
    
    public UnitDouble getUDVal(Object key) {
        return (UnitDouble) d_map.get(key);
    }
    
    public <T>T getVal(Object key, Class<T> _type) {
        // Throws ClassCastException when the stored value is not of the requested type; a missing
        // key yields null.
        return _type.cast(d_map.get(key));
    }
}
