/*
 * Static entry points for turning numbers into text and back: formatting calls go to one shared
 * Formatter built for the default locale, and parsing turns user text into a double or a
 * UnitDouble. format(UnitDouble) and format(double, Unit) print the value with the default
 * significant-digit count followed by a space and the unit.
 */
package melvotra.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.units.UnitDouble;

public class Global
{
    public static String s_engLenFormat = "ft;in;"; 

    public static final int NUM_DISPLAY_SIG_DIGS = 6; // see also format()
    public static final Formatter FORMATTER = new Formatter();
    
    private static Map<Unit, String> s_unitDisplays = new HashMap<Unit, String>();
    static
    {
	s_unitDisplays.put(NonSI.FOOT, "'");
	s_unitDisplays.put(NonSI.INCH, "\"");
    }
    
    public static String formatFixedWidth(double d, int width)
    {
        return FORMATTER.formatFixedWidth(d, width);
    }
    
    /**
     * The int is passed on as the output width.
     */
    public static String formatFloat(double d, int digits)
    {
        return FORMATTER.formatFloat(d, digits);
    }

    public static String formatSci(double d, int digits)
    {
        return FORMATTER.formatSci(d, digits);
    }

    public static String format(double d)
    {
	return format(d, NUM_DISPLAY_SIG_DIGS);
    }
    
    public static String format(double d, int digits)
    {
        return FORMATTER.format(d, digits);
    }

    /**
     * Specific for graph formattting
     * @param d the number to be formatted
     * @return the formatted string
     */
    public static String formatGraph(double d)
    {
        // Pattern chosen by magnitude: 0, [1, 100), [100, 9999) and (0.099, 1) get fixed decimals,
        // everything else scientific; in a locale using '.', 12.5 gives "12.50" and 0.5 gives
        // ".500" because of the leading '#'.
        DecimalFormat df = new DecimalFormat();
        if(Math.abs(d) == 0.0)
            df.applyPattern("##0.0");
        else if(Math.abs(d) < 9999 && Math.abs(d) >= 100)
            df.applyPattern("###0.0");
        else if(Math.abs(d) < 100 && Math.abs(d) >= 1)
            df.applyPattern("#0.00");
        else if(Math.abs(d) < 1 && Math.abs(d) > .099)
            df.applyPattern("#.000");
        else
            df.applyPattern("0.0##E00");
    
        return df.format(d);
    }

    public static double parseDouble(String d) throws ParseException
    {
	NumberFormat fmt = NumberFormat.getInstance();
	ParsePosition pos = new ParsePosition(0);
	String orig = d;
	
	// Upper-casing turns an 'e' exponent into the 'E' the parser expects, and both '+' signs are
	// stripped; in a locale using '.', "+1.5e+3" becomes "1.5E3" and parses to 1500.0.
	d = d.toUpperCase();
	if(d.startsWith("+") && d.length() > 1) //remove + sign
	    d = d.substring(1);
	int eIndex = d.indexOf("E+"); //remove the positive sign in an exponent
	if(eIndex > 0 && d.length() > eIndex+1)
	    d = d.substring(0, eIndex) + "E" + d.substring(eIndex+2, d.length());
	Number number = fmt.parse(d.toUpperCase(), pos);
	// Text the parser did not consume counts as an error, so "12abc" is rejected rather than read
	// as 12; the error offset refers to the adjusted string.
	if(number == null || pos.getIndex() != d.length())
	{
	    throw new ParseException(String.format(Intl.__("Unparseable number: %s"), orig), pos.getIndex());
	}
	return number.doubleValue();
    }

    public static UnitDouble parseUnitDouble(String d) throws ParseException
    {
	return parseUnitDouble(d, null);
    }

    public static UnitDouble parseUnitDouble(String d, Unit expected) throws ParseException
    {
	StringTokenizer token = new StringTokenizer(d, " ");
	int n = token.countTokens();
	if(n == 0) //nothing is a valid way to enter an unspecified dimension
	    return null; 
	else if(n == 1)
	{
	    // A bare number takes the expected unit, or the dimensionless Unit.ONE when none is given.
	    if(expected == null)
		expected = Unit.ONE;
	    return new UnitDouble(Global.parseDouble(token.nextToken()), expected);
	}
	else
	{
	    // Tokens after the second are ignored; this ParseException propagates directly because it
	    // is outside the try.
	    double dbl = Global.parseDouble(token.nextToken());
	    String unitRef = token.nextToken();
	    try
	    {
		Unit unit = Unit.valueOf(unitRef);
		if(expected != null && !UnitDouble.areCompatible(unit, expected))
		    throw new ParseException(String.format(Intl.__("Incompatible unit: %s"), unitRef), 0);
		return new UnitDouble(dbl, unit);
	    }
	    catch(ParseException e)
	    {
		// The incompatibility error is rethrown as is, so only other failures from Unit.valueOf or
		// the check become "Unrecognized unit".
		throw e;
	    }
	    catch(Throwable e)
	    {
		throw new ParseException(String.format(Intl.__("Unrecognized unit: %s"), unitRef), 0);
	    }
	}
    }

    public static String format(UnitDouble d)
    {
	return format(d.getValueNoUnit(), d.getUnit());
    }
    
    public static String format(double d, Unit unit)
    {
	return format(d) + " " + unit;
    }
}
