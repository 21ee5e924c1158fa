package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.TimeFunction;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.signals.ISignalSink;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseWarning;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.IFDSRecordParser;
import eltabex.io.fds.v5.FDS5Colors;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.io.fds.v5.MeasurementMap;
import eltabex.legacy_2006_2.geom.Geometry;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.units.GeomUtil;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitLineSeg3D;
import melvotra.units.UnitPoint3D;

/**
 * Base for FDS 5 record parsers: runs records one at a time, collects those left unhandled, and
 * gives shared helpers for colors, geometry, names and warnings.
 */
public abstract class AFDS5Parser implements IFDSRecordParser {

    /** Import as usual. **/
    protected static final int VALID = 0;
    /** Ignore the record. **/
    protected static final int IGNORE = 1;
    /** Import an additional record. **/
    protected static final int ADDITIONAL_RECORD = 2;
    
	/**
	 * Color that represents an invisible color. It is returned when the FDS color name
	 * is INVISIBLE.
	 */
	protected static final Color INVISIBLE_COLOR = new InvsColor();
	
	private FDS5ParsingInfo d_parsingInfo;

    public AFDS5Parser(FDS5ParsingInfo parsingInfo) {
        d_parsingInfo = parsingInfo;
    }
    
    @Override
    public void process(final Collection<FDSParseRecord> records, final Collection<FDSParseRecord> unprocessedOut) throws FDSRecordFormatException {
        // Order matters: done() runs only after every record has been tried, and any failure stops
        // the loop before done() is reached.
        for(FDSParseRecord record : records) {
            final boolean processed;
            try {
                processed = process(record);
            } catch(FDSRecordFormatException eRecordFormat) {
                // Rethrown unchanged so the record's own message is kept; only other exceptions
                // are wrapped.
                throw eRecordFormat;
            } catch(Exception e) {
                e.printStackTrace();
                throw new FDSRecordFormatException(record);
            }
            // Records the parser did not take are passed back to the caller.
            if(!processed) unprocessedOut.add(record);
        }
        done();
    }
    
    /**
     * Process this record. If processed, return <code>true</code>. If no
     * processing was done, i.e., the record wasn't handled, return
     * <code>false</code>. If an error occurs during processing, throw an
     * <code>FDSRecordFormatException</code>.
     * 
     * @param record
     * @return <code>true</code> if processed.
     */
    protected abstract boolean process(FDSParseRecord record) throws FDSRecordFormatException;
    
    /**
     * At the end, this method is called to finalize processing. This method
     * is <strong>optional</strong>. Most parsers can simply ignore this method.
     * 
     * Example implementation:
     * 
     * <pre>
	 * {@code @Override}
	 * protected void done() throws FDSRecordFormatException {
	 * 	getAdder().release();
	 * }
	 * </pre>
     * 
     * @throws FDSRecordFormatException
     */
    protected void done() throws FDSRecordFormatException {
    }
    
    public PyroMod getContainer() {
        return d_parsingInfo.getContainer();
    }
    
    public FDS5ParsingInfo getParsingInfo() {
        return d_parsingInfo;
    }
    
    public void flagObjectAdded(IPyroObject o) {
        d_parsingInfo.getParseResult().extractedObjs.add(o);
    }

    public void flagObjectsAdded(Collection<? extends IPyroObject> objs) {
        for(IPyroObject o : objs) {
            flagObjectAdded(o);
        }
    }
    
    public void unflagObjectAdded(IPyroObject o) {
        d_parsingInfo.getParseResult().extractedObjs.remove(o);
    }
    
    public void flagEvac() {
        getContainer().setEvacEnabled(true);
    }
    
    public void addWarning(FDSParseWarning warning) {
        d_parsingInfo.addWarning(warning);
    }
    
    public void addWarning(FDSParseRecord rec, String summary, String details) {
        d_parsingInfo.addWarning(new FDSParseWarning(rec, summary, details));
    }
    
    public MeasurementMap getMeasurementMap() {
    	return d_parsingInfo.getMeasurementMap();
    }
    
    /**
     * Parses a information and returns a measurement object.
     * 
     * This will add a warning to the record automatically.
     *  
     * @param record
     * @param quantity
     * @param qualifier
     * @param complex
     * @param id
     * @param requiredOutput
     * @param additionalRecordWarning
     * @param throwOnError
     * @param isRequired - If false will add the warning to the parse result. Otherwise, it will throw the error.
     * @return
     * @throws FDSRecordFormatException 
     */
    public Measurement parseQuantity(FDSParseRecord record, String quantity, String qualifier, String complex, String id, int requiredOutput, String additionalRecordWarning, boolean throwOnError, boolean isRequired) throws FDSRecordFormatException {
    	// Returns null, never throws, when the quantity is missing, cannot produce requiredOutput,
    	// or is invalid and not required.
    	Measurement m = null;
    	try {
    		m = getMeasurementMap().parseMeasurement(record, quantity, qualifier, complex, id, throwOnError);
			if(m == null) {
				return null;
			} else if(!m.canOutputAll(requiredOutput)) {
				addWarning(record, String.format(Intl.__("Quantity %s is invalid for output."), record.getString(quantity)), additionalRecordWarning);
				return null;
			}
			return m;
    	} catch(FDSRecordFormatException e) {
    		// Only a required quantity stops the parse; otherwise the problem becomes a warning
    		// and null is returned.
    		if(isRequired) {
    			throw e;
    		} else {
    			addWarning(record, e.getError(), additionalRecordWarning);
    		}
    	}
    	return null;
    }
    
    /**
     * Parses a color from an FDS record. When parsing, we check in the following order:
     * <ol>
     * <li>RGB: the red, green, blue fields.
     * <li>name: a color name such as the ones defined in FDS5Colors.
     * 		     If a color name is invalid, we import a default color.
     * </ol>
     * If no color was found and <tt>forSlice</tt> is <tt>false</tt>, <tt>null</tt> is returned.
     * Otherwise the fields are read again allowing null values.
     * 
     * This method also checks for invisible colors. If the FDS color is INVISIBLE, we return
     * {@link #INVISIBLE_COLOR}.
     * 
     * Some defaults:
     * <ul>
     * <li>The default color is gray.
     * <li>Alpha is 255 unless the alpha field is given.
     * </ul>
     * 
     * @param record
     * @param rgbField
     * @param nameField
     * @param alphaField
     * @param forSlice
     * @return
     */
    protected Color parseColor(FDSParseRecord record, String rgbField, String nameField, String alphaField, boolean forSlice) {
    	return parseColor(getParsingInfo(), record, rgbField, nameField, alphaField, forSlice);
    }
    
    protected static Color parseColor(FDSParsingInfo parsingInfo, FDSParseRecord record, String rgbField, String nameField, String alphaField, boolean forSlice) {
    	
    	Color c = null;
    	
    	//1. Parse RGB Field if it exists
    	if(rgbField != null && record.contains(rgbField)) {
	    	// The RGB field takes priority; when it is present, the name field is never read.
	    	final FDSArray rgbVals = record.getArray(rgbField, false);    	
	    	// Assumes three entries that are Doubles; a shorter or null-filled array would fail
	    	// here.
	    	c = interpColor(parsingInfo, record, (Double) rgbVals.get(0), (Double) rgbVals.get(1), (Double) rgbVals.get(2));
    	}
    	
    	//2. Parse the name if it exists and the color is not already set.
		else if(nameField != null && record.contains(nameField)) {
			final String colorName = (String) record.get(nameField);
			// Returned at once, so the alpha field is never applied to an invisible color.
			if(colorName.equals("INVISIBLE")) {
				return INVISIBLE_COLOR;
			}
			c = FDS5Colors.getColor(colorName);
			if(c == null) {
				parsingInfo.addWarning(record, String.format(Intl.__("%s is not a valid FDS color name."), colorName), String.format(Intl.__("Using default color.")));
			}
		}
    	
    	//3. If there were problems, use defaults.
    	if(c == null) {
    		// For non-slice records, null means "no color given", not gray.
    		if(!forSlice) return null;
    		//First check to see if we can use the RGB field even though it is a slice.
	    	final FDSArray rgbVals = record.getArray(rgbField, true);	   //Null values are okay for slices. 	
	    	if(rgbVals != null) {
	    		c = interpColor(parsingInfo, record, (Double) rgbVals.get(0), (Double) rgbVals.get(1), (Double) rgbVals.get(2));
	    	} else {
	    		//OK, now check to get the surface color
	    		final String colorName = (String) record.get(nameField, true);
	    		if(colorName != null)
	    			c = FDS5Colors.getColor(colorName);
	    	}	
    	}
    	
    	//4. Some final little bits
		int alpha = 255;
		if(alphaField != null && record.contains(alphaField)) {
			// Alpha is read as a fraction; for example 0.5 gives (int)127.5 = 127.
			alpha = (int)((Double) record.get(alphaField) * 255.0);
		}
    	
    	// Gray 128,128,128 is the fallback when nothing resolved; it keeps the parsed alpha.
    	if(c == null)
    		return new Color(128, 128, 128, alpha);
    	else
    		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }
    
    /**
     * Builds a color from RGB values. Values strictly between 0 and 1 are treated
     * as the old fractional range.
     * 
     * @param parsingInfo
     * @param r
     * @param red
     * @param green
     * @param blue
     * @return
     */
    private static Color interpColor(FDSParsingInfo parsingInfo, FDSParseRecord r, double red, double green, double blue) {
    	// If any channel lies strictly between 0 and 1, all three are read as fractions, so
    	// 0.5,0,0 becomes about 128,0,0. Exact 0 or 1 alone counts as the 0..255 scale.
    	if(0.0 < red && red < 1.0 || 0.0 < green && green < 1.0 || 0.0 < blue && blue < 1.0) {
    		parsingInfo.addWarning(r, Intl.__("Old-style RGB value detected."), Intl.__("Converted to new range [0...255]."));
    		return new Color((float)red, (float)green, (float)blue);
    	} else {
    		return new Color((int)red, (int)green, (int)blue);
    	}
    }
    
    /**
     * Parses an XB translated into an axis aligned box. The object
     * requires that <tt>x1 <= x2</tt>, <tt>y1 <= y2</tt>, and <tt>z1 <= z2</tt>. The
     * parser rectifies out-of-order values.
     * 
     * @param r
     * @param id
     * @param ensureExists
     * @return
     * @throws FDSRecordFormatException 
     */
    protected static AABoxGeom parseXBGeom(FDSParseRecord r, String name, String id, boolean ensureExists) throws FDSRecordFormatException {
    	// parseXB already returns the points in min/max order, so the box corners are ordered.
    	final UnitPoint3D[] mins = parseXB(r, name, id, ensureExists);
    	if(mins == null)
    		return null;
    	return new AABoxGeom(mins[0].getPoint3dValue(Geometry.GEOM_LENGTH_UNIT), mins[1].getPoint3dValue(Geometry.GEOM_LENGTH_UNIT), 0);
    }
    
    /**
     * Returns the first point in the bounding box and the second point in the bounding box (minPoint, maxPoint).
     * 
     * @param r
     * @param name
     * @param id
     * @param ensureExists
     * @return first - minPoint, second - maxPoint
     * @throws FDSRecordFormatException
     */
    protected static UnitPoint3D[] parseXB(FDSParseRecord r, String name, String id, boolean ensureExists) throws FDSRecordFormatException {
    	final UnitPoint3D[] corners = parseCorners(r, name, id, ensureExists);
    	// rectify puts the corners in min/max order.
    	return corners == null ? null : GeomUtil.rectify(corners[0], corners[1]);
    }

    private static UnitPoint3D[] parseCorners(FDSParseRecord r, String name, String id, boolean ensureExists) throws FDSRecordFormatException {
    	final FDSArray f_xb;
    	if(r.contains(id)) {
    		// Null entries are allowed here, but the casts below expect six UnitDouble values.
    		f_xb = r.getArray(id, true);
    	} else {
    		f_xb = null;
    	}
    	
    	if(f_xb == null) {
    		if(ensureExists) {
    			throw new FDSRecordFormatException(r, String.format(Intl.__("%s must specify geometry."), name));
    		}
    		return null;
    	}
    	
    	// XB is laid out as x1,x2,y1,y2,z1,z2, so the even indices make one corner and the odd
    	// indices the other, kept as given.
    	return new UnitPoint3D[] { new UnitPoint3D(
				(UnitDouble) f_xb.get(0),
				(UnitDouble) f_xb.get(2),
				(UnitDouble) f_xb.get(4)
				), new UnitPoint3D(
				(UnitDouble) f_xb.get(1),
				(UnitDouble) f_xb.get(3),
				(UnitDouble) f_xb.get(5)
				) };
    }

    /**
     * Parses an XB translated into an axis aligned box. The object
     * requires that <tt>x1 <= x2</tt>, <tt>y1 <= y2</tt>, and <tt>z1 <= z2</tt>. The
     * parser rectifies out-of-order values.
     * 
     * @param r
     * @param id
     * @param ensureExists
     * @return
     * @throws FDSRecordFormatException 
     */
    protected static UnitAABox parseAABox(FDSParseRecord r, String name, String id, boolean ensureExists) throws FDSRecordFormatException {
    	final UnitPoint3D[] bounds = parseXB(r, name, id, ensureExists);
    	return bounds == null ? null : new UnitAABox(bounds[0], bounds[1]);
    }

    protected static UnitLineSeg3D parseLineSeg3D(FDSParseRecord r, String name, String id, boolean ensureExists) throws FDSRecordFormatException {
    	// The endpoints are kept as given; rectifying per axis would turn the segment into the
    	// other diagonal of its box.
    	final UnitPoint3D[] ends = parseCorners(r, name, id, ensureExists);
    	if(ends == null) return null;
    	return new UnitLineSeg3D(ends[0], ends[1]);
    }
    
    /**
     * A simplified {@link #parseLoc(FDSParseRecord, String, String, boolean, boolean)}. This is
     * useful for basic usages.
     * 
     * @param r
     * @param name
     * @param id
     * @param ensureExists
     * @return
     * @throws FDSRecordFormatException
     */
    protected static UnitPoint3D parseLoc(FDSParseRecord r, String name, String id, boolean ensureExists) throws FDSRecordFormatException {
    	return parseLoc(r, name, id, true, ensureExists);
    }
    
    protected static UnitPoint3D parseLoc(FDSParseRecord r, String name, String id, boolean nullOnIncomplete, boolean ensureExists) throws FDSRecordFormatException {
		final FDSArray f_xyz = r.getArray(id, nullOnIncomplete);
    	// A partial location is treated like a missing one and is never half built.
    	if(f_xyz == null || f_xyz.get(0) == null || f_xyz.get(1) == null || f_xyz.get(2) == null) {
    		if(ensureExists)
    			throw new FDSRecordFormatException(r, String.format(Intl.__("%s is missing a location."), name));
    		return null;
    	}

		return new UnitPoint3D((UnitDouble) f_xyz.get(0), (UnitDouble) f_xyz.get(1), (UnitDouble) f_xyz.get(2));
    }
    
    protected static TexOrigin parseTexLoc(FDSParseRecord r, Point3d mOrigin, String name, String id) throws FDSRecordFormatException {
    	final UnitPoint3D loc = parseLoc(r, name, id, false);
    	// Without a location, or with the default one, the texture origin falls back to world
    	// space.
    	if(loc == null || loc.equals(TexOrigin.DEF_LOC)) {
    		return TexOrigin.defaultWorld();
    	}
    	// A location equal to the model origin mOrigin is stored as local default rather than as
    	// an absolute point.
    	if(loc.getPoint3dValue(Geometry.GEOM_LENGTH_UNIT).equals(mOrigin)) {
    		return TexOrigin.defaultLocal();
    	}
    	return new TexOrigin(loc, false);
    }
    
    /**
     * Returns -1 when the field is absent; an unknown face name is an error.
     */
    protected static int getMeshFace(FDSParseRecord r, String f) throws FDSRecordFormatException {
    	final String str = (String) r.get(f, false);
    	if(str == null)
    		return -1;
    	final Integer i = FDS5Const.GRID_MB_MAP.get(str);
    	if(i == null) {
    		throw new FDSRecordFormatException(r, Intl.__("Invalid mesh face specified."));
    	}
    	return i.intValue();
    }
    
    /**
     * Counts the axes on which min and max are equal; this is the number of flat axes, not of
     * dimensions spanned. For example a plane at z=1 gives 1.
     */
    protected static int countDimensions(UnitPoint3D min, UnitPoint3D max) {
    	int count = 0;
    	if(min.xu().equals(max.xu())) count++;
    	if(min.yu().equals(max.yu())) count++;
    	if(min.zu().equals(max.zu())) count++;
    	return count;
    }
    
	protected <T extends IPyroObject> T findObject(Class<T> c, String name) {
		try {
			return findObject(null, c, name, false);
		} catch (FDSRecordFormatException e) {
			// With throwException false the callee never throws, so this branch cannot run.
			assert false; //Should never reach here since we didn't specify to throw an exception.
			return null;
		}
	}
    
    protected <T extends IPyroObject> T findObject(FDSParseRecord r, Class<T> c, String name, boolean throwException) throws FDSRecordFormatException {
    	final T o = getParsingInfo().findObject(c, name);
    	if(o == null && throwException) {
    		throw new FDSRecordFormatException(r, String.format(Intl.__("Could not find %s."), name));
    	}
		return o;
	}

    protected <T extends IPyroObject> T findReplacementObject(Class<T> c, String name) {
    	return getParsingInfo().findReplacementObject(c, name);
    }

    protected boolean checkName(FDSParseRecord r, final String name) {
		// Blank or whitespace-only names fail, so such records go to the additional records
		// section.
		if(name == null || name.trim().equals("")) {
			addWarning(r, String.format(Intl.__("%s has no ID."), r.getType()), String.format(Intl.__("Adding %s to additional records section."), r.getType()));
			return false;
		}
		return true;
	}
    
    /**
     * VALID when no object with this name exists yet, IGNORE when an equal one exists, and
     * ADDITIONAL_RECORD when the name clashes with a different object.
     */
    protected <T extends INamed> int existsStatus(FDSParseRecord r, final T o, final Class<T> clazz) {
		if(findReplacementObject(clazz, o.getName()) == null) {
			return VALID;
		} else {
			final T oo = findObject(clazz, o.getName());
			if(oo != null && oo.equals(o)) {
				return IGNORE;
			} else {
				addWarning(r, String.format(Intl.__("Duplicate %1$s ID found: %2$s"), r.getType(), o.getName()), String.format(Intl.__("Adding to additional records section."), r.getType()));
				return ADDITIONAL_RECORD;
			}
		}
    }
    
    /**
     * Converts to a return value for <code>process</code>.
     * @param status
     * @return
     */
    protected boolean convertToReturn(int status) {
		// Only IGNORE counts as handled. VALID and ADDITIONAL_RECORD both return false, so the
		// caller must still handle those records.
		switch(status) {
			case VALID: return false;
			case IGNORE: return true;
			case ADDITIONAL_RECORD: return false;
			default: return false;
		}
    }
    
	protected TimeFunction parseTimeFunction(FDSParseRecord r, String param, String f_rampID, boolean addWarning) {
		UnitDouble td = param != null ? r.getUnitDouble(param, true) : null;
		String f_ramp = f_rampID != null ? r.getString(f_rampID, false) : null;

		return parseTimeFunction(r, td, f_ramp, addWarning);
	}
	
    protected TimeFunction parseTimeFunction(FDSParseRecord r, UnitDouble ud, String f_ramp, boolean addWarning) {
    	TimeFunction timeFunction = null;
    	
    	if(f_ramp != null) { //User defined function. Use that.
			// The ramp is asked for with TIME as input; the 28 is passed as it stands.
			final Ramp ramp = getParsingInfo().getRamp(f_ramp, RampInputs.TIME, 28, true, addWarning);
	    	if(ramp == null) {
				addWarning(r, String.format(Intl.__("Ramp %s could not be found."), f_ramp), Intl.__("Using the default ramp function."));
			} else {
				timeFunction = new TimeFunction.Custom(ramp);
			}
    	} //Else fall through.
		
    	// A ramp that is missing falls back to TAU-style handling instead of failing.
    	if(timeFunction == null) { //No ramp found.
    		if(ud != null) {
		    	// The sign selects the curve: -5 gives a t-squared curve with time 5, while 5
		    	// gives tanh.
		    	if(ud.getValueNoUnit() < 0) { //Negative value selects a t-squared function.
		    		timeFunction = new TimeFunction.TSquared(ud.negate());
		    	} else {
		    		timeFunction = new TimeFunction.TanH(ud);
		    	}
    		} else { //ud == null
    			timeFunction = TimeFunction.newDefault();
    		}
    	}
    	
    	assert timeFunction != null;
		return timeFunction;
    }
    
    protected static String getInputID(FDSParseRecord r, String id1, String id2) {
		// id1 wins; id2 is read only when id1 is absent.
		String id = r.getString(id1);
		if(id != null) return id;
		return r.getString(id2);
    }
    
    protected static void markSingleInputForRetrieval(FDSParseRecord r, ISignalSink s1, PinConnParser pinParser, String id1, String id2) {
    	final String i = getInputID(r, id1, id2);
		if(i != null) {
			pinParser.markInputForRetrieval(r, s1.getInputPin(), Arrays.asList(i));
		}
    }
    
    /**
     * Velocity index values:
     * 
		0 ALWAYS POSITIVE (default)
		1 Same direction as U
		2 Same direction as V
		3 Same direction as W

     * @param rec
     * @param vs
     * @return
     */
    protected Measurements.VelocitySign parseVelocitySign(FDSParseRecord rec, final Integer vs) {
		// A missing index means the default, ALWAYS_POSITIVE.
		if(vs == null) return Measurements.VelocitySign.ALWAYS_POSITIVE;
    	switch(vs) {
    		case 0: return Measurements.VelocitySign.ALWAYS_POSITIVE;
    		case 1: return Measurements.VelocitySign.MATCH_U;
    		case 2: return Measurements.VelocitySign.MATCH_V;
    		case 3: return Measurements.VelocitySign.MATCH_W;
    		// Unknown indices warn and fall back to the default instead of failing.
    		default: {
    			addWarning(new FDSParseWarning(rec, String.format(Intl.__("Unknown Velocity Index: %d"), vs), Intl.__("Ignoring Velocity Index")));
    			return Measurements.VelocitySign.ALWAYS_POSITIVE;
    		}
    	}
    }
    
    protected CustomFDSProps getCustomVals(FDSParseRecord rec) {
    	// Linked map keeps field order stable in the output; a later put for the same key replaces
    	// the earlier one.
    	final Map<String, String> customVals = new LinkedHashMap<String, String>();

		final FDSRenderProps p = EltaBex.getApp().getFDSRenderProps();
    	
    	final Set<String> unsupKeys = new HashSet<String>();
		getUnsupportedFields(rec.getType(), unsupKeys);
    	
    	for(String key : unsupKeys) {
    		final Object o = rec.get(key);
    		if(o == null) continue;
    		final FDSRecordSpec.Field f = rec.getSpec().fields.get(key);
    		// An unsupported key with no spec entry cannot be rendered, so it is dropped.
    		if(f == null) continue; //Skip unknown fields.
    		final String val = f.render(p, o);
    		collectCustomVal(customVals, val);
    	}
    	
    	// Unknown properties are added last, so they override rendered fields with the same key.
    	for(FDSRecord.UnknownProp p2 : rec.getUnknownProps()) {
    		customVals.put(p2.key, p2.renderVal());
    	}
    	
    	return new CustomFDSProps(customVals);
    }
    
	/**
	 * Adds a custom value to the given map.
	 * 
	 * @param customVals
	 * @param val
	 */
	private void collectCustomVal(Map<String, String> customVals, String val) {
		final int eq = val.indexOf('=');
		// Needs "key=value" with both sides non-empty; for example "A=" or "=B" is dropped. Only
		// the first '=' splits the text, so "A=B=C" gives key A and value "B=C".
		if(eq == -1 || eq == 0 || eq == val.length() - 1) return;
		final String k = val.substring(0, eq), v = val.substring(eq + 1);
		assert !k.isEmpty() && !v.isEmpty();
		customVals.put(k, v);
	}
	
	/**
	 * A subtype so an invisible color can be told apart by its type, although it is black.
	 */
	private static class InvsColor extends Color {public InvsColor() {super(0,0,0);}}
}
