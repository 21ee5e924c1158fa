package melvotra.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Formats floating point numbers.
 *
 * This class was written to provide some extra control over the output of
 * floating point values. In particular, it provides methods to truncate
 * the output to the specified width.
 */
public class Formatter
{
    private final Locale d_locale;
    private final DecimalFormatSymbols d_symbols;
    private final ArrayList<DecimalFormat> d_decFormats; 

    public Formatter()
    {
        this(Locale.getDefault());
    }

    public Formatter(Locale locale)
    {
        d_locale = locale;
        d_symbols = DecimalFormatSymbols.getInstance(d_locale);
	d_decFormats = new ArrayList<DecimalFormat>();
    }

    protected Locale getLocale()
    {
        return d_locale;
    }

    protected DecimalFormatSymbols getFormatSymbols()
    {
        return d_symbols;
    }

    /**
     * Floor of log10 of the magnitude, e.g. 0.05 gives -2, because the int cast truncates toward
     * zero and is corrected down.
     */
    private static int getSciExp(double d)
    {	
	if(d == 0.0)
	    return 0;
	double log;
	if(d < 0.0)
	    log = Math.log10(-d);
	else
	    log = Math.log10(d);

	int exp = (int)log;
	if(log < exp)
	    exp--;
	return exp;
    }
    
    private static int getSciExp2(double d)
    {	
	if(d == 0.0)
	    return 0;
	else if(d < 0.0)
	    d = -d;

	// Repeated division or multiplication avoids log10 rounding near exact powers in the common
	// range; outside it log10 is used.
	if(d < 1e6 && d >= 1)
	{
	    int exp  = 0;
	    while(d >= 10.0)
	    {
		exp++;
		d /= 10.0;
	    }
	    return exp;
	}
	else if(d < 1 && d >= 1e-6)
	{
	    int exp  = 0;
	    while(d < 1.0)
	    {
		exp++;
		d *= 10.0;
	    }
	    return -exp;
	}
	else
	{
	    return (int)Math.floor(Math.log10(d));
	}
    }

    
    private static final double[] POW10;
    static
    {
	// Exact powers 10^0 to 10^14 looked up to avoid Math.pow for common scales.
	POW10 = new double[15];
	for(int i = 0; i < POW10.length; i++)
	    POW10[i] = Math.pow(10.0, i);
    }
    
    private static double pow10(int p)
    {
	if(p >= 0 && p < POW10.length)
	    return POW10[p];
	else
	    return Math.pow(10.0, p);
    }

    private static int chars(double d)
    {
	// Characters left of the point including sign, at least 1, e.g. -123.4 gives 4.
	int l = Math.max((int)Math.log10(Math.abs(d)) + 1, 1);
	if(d < 0.0)
	    l++;
	return l;
    }

    public String formatFixedWidth(double d, int width)
    {
        return isFloatPreferred(d, width) ? formatFloat(d, width) : formatSci(d, width);
    }

    private static boolean isFloatPreferred(double d, int width)
    {
	int floatSigDigs = getSigDigitsFloat(d, width);
	int sciSigDigs = getSigDigitsSci(d, width);
	// Inside this range ties go to plain notation; outside, sci is kept unless plain shows
	// strictly more digits.
	if(d == 0.0)
	    return true;
	else if(0.0001 < d && d < 100000.0)
	{	    
	    if (sciSigDigs <= floatSigDigs)
		return true;
	    else
		return false;
	}
	else
	{
	    if (sciSigDigs < floatSigDigs)
		return true;
	    else
		return false;
	}
    }

    private static int getSigDigitsFloat(double d, int width)
    {
	// Width minus the point and sign; e.g. width 8 for -3.5 leaves 6 places.
	int maxSpaceLeftOfDecPoint = width-1; //minus 1 for the period
	if(d < 0.0)
	    maxSpaceLeftOfDecPoint--;
	int maxSigFigExp = maxSpaceLeftOfDecPoint - 2;
	int minSigFigExp = -maxSpaceLeftOfDecPoint+1;
	int defExp = getSciExp(d);
	if((defExp < minSigFigExp) || (defExp > maxSigFigExp))
	    return 0;
	int actSigFigExp = Math.max(minSigFigExp, defExp-(maxSpaceLeftOfDecPoint-1));
	// If rounding carries into a new leading digit, e.g. 9.99 to 10.0, one more place is taken on
	// the left.
	if(expandsWhenRounded(d, maxSpaceLeftOfDecPoint-Math.max(0, defExp+1)))
	    defExp++;
	if(maxSigFigExp < defExp)
	    return 0;
	return defExp - actSigFigExp;
    }
    
    private static int getSigDigitsSci(double d, int width)
    {
	int digs = 2 /* exponent E */ + chars(getSciExp(d));
	if(d < 0.0)
	    digs++;
	return width - digs - 1;  //minus 1 for period
    }

    /**
     * True when rounding to sigvalues decimals raises the exponent, e.g. 9.96 at 1 decimal becomes
     * 10.0.
     */
    private static boolean expandsWhenRounded(double d, int sigvalues)
    {
        double p = pow10(sigvalues);
	double r = Math.round(d*p);
	return getSciExp(d) < getSciExp(r/p);
    }
    
    public String formatFloat(double d, int width)
    {
        if(Double.isInfinite(d) || Double.isNaN(d))
        {
            String val = Double.toString(d);
            return pad(val, width);
        }
	else if(d == -0.0)
	{
	    d = 0.0;
	}

        int chars = chars(d);
        int digits = Math.max(0, width - chars - 1); //minus 1 for the .
	//check for change in digits, due to rounding, as this might adjust some of the magnitude,
	//so we can fit in another digit
	if(expandsWhenRounded(d, digits))
	{
	    chars++;
	    digits--;
	}
        if(digits < 1) //if there cannot be a single decimal value, then let's do our best
        {
            // Too narrow for any decimal, a placeholder zero is padded instead.
            return pad("0" + getFormatSymbols().getDecimalSeparator() + "0", width);
        }
	else
        {
	    String result = getFloatFormat(digits).format(d);
	    result = convertTrailingZerosToLeadingSpaces(pad(result, width));
            return result;
        }
    }
    
    /**
     * Right-aligns s in width; longer input is cut on the right to exactly width.
     */
    private String pad(String s, int width)
    {
	try
	{
	    //pre-processing
	    if(width <= s.length())
		return s.substring(0, width);

	    //do our own padding instead of using String.format
	    int padAll = width - s.length();
	    char[] buf = new char[width];
	    for(int i = 0; i < padAll; i++)
		buf[i] = ' ';
	    for(int i = padAll; i < width; i++)
		buf[i] = s.charAt(i-padAll);
	    
	    return new String(buf);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    System.err.println("Error on: " + String.format("pad(%s, %d)", s, width));
	    String format = "%" + width + "s";
	    return String.format(this.getLocale(), format, s);
	}
    }
	

    /**
     * Formats are built lazily and cached per decimal count, e.g. 3 gives pattern "0.000".
     */
    private DecimalFormat getFloatFormat(int digits)
    {
	if(digits >= d_decFormats.size())
	{
	    for(int s = d_decFormats.size(); s <= digits; s++)
		d_decFormats.add(null);
	}
	
	DecimalFormat f = d_decFormats.get(digits);
	if(f == null)
	{
	    char[] buf = new char[2+digits];
	    buf[0] = '0';
	    buf[1] = '.';
	    for(int i = 2; i < 2+digits; i++)
		buf[i] = '0';
	    f = new DecimalFormat(new String(buf), getFormatSymbols());
	    d_decFormats.set(digits, f);
	}
	
	return f;
    }

    private String convertTrailingZerosToLeadingSpaces(String s)
    {
	int radix = s.indexOf(getFormatSymbols().getDecimalSeparator());
	if(radix != -1)
	{
	    //Replace trailing zeros with leading spaces
	    int len = s.length();
	    StringBuilder rightSide = new StringBuilder(len);
	    // Trailing zeros are dropped but one digit is always kept after the separator, e.g. "
	    // 1.500" becomes "   1.5".
	    for(int i = len-1; radix+1 < i && s.charAt(i) == '0'; i--)
		rightSide.append(" ");
	    String leftSide = s;
	    int lastNonTrailingDigit = len - rightSide.length();
	    for(int i = 0; i < lastNonTrailingDigit; i++) //add non-trailing digits
		rightSide.append(leftSide.charAt(i));
	    
	    return rightSide.toString();
	}

	return s;
    }
    
    public String formatSci(double d, int width)
    {
        if(Double.isInfinite(d) || Double.isNaN(d))
        {
            String val = Double.toString(d);
            return pad(val, width);
        }
	else if(d == -0.0)
	{
	    d = 0.0;
	}       
	
        int exp = getSciExp(d);
        int chars = 2 /* exponent E */ + chars(exp);
        if(d < 0.0)
            chars++;

        // Mantissa in [1, 10), e.g. 12345 with exp 4 gives 1.2345.
        double actualD = d/pow10(exp);

        int digits = Math.max(0, width - chars - 1); // minus 1 for the .
	//check for change in digits, due to rounding, as this might adjust some of the magnitude,
	//so we can fit in another digit
        if(expandsWhenRounded(actualD, digits))
        {
            exp++;
            chars = 2 /* exponent E */ + chars(exp);
            if(d < 0.0)
                chars++;
            actualD = d/pow10(exp);
            digits = Math.max(0, width - chars - 1); // minus 1 for the .
        }

	if(Double.isInfinite(actualD) || Double.isNaN(actualD))
	{
	    // reached when d is so large or small that the scaled value
	    // can no longer be represented
	    String val = Double.toString(actualD);
	    return pad(val, width);
	}

	String fmt = convertTrailingZerosToLeadingSpaces(getFloatFormat(digits).format(actualD));
	// The exponent is written unpadded, e.g. "1.23E-5"; only the mantissa part is aligned.
	String result = fmt + "E" + exp;
        return result;
    }

    public String format(double d, int numDisplaySigDigs)
    {
	if(Double.isNaN(d) || Double.isInfinite(d))
	    return Double.toString(d);

	double ad = Math.abs(d);
	if(d == 0.0 || (ad >= 0.001 && ad < 10000.0))
	{
	    int width = numDisplaySigDigs + 1;
	    if(d < 0.0)
		width++;
	    // Widths grow from numDisplaySigDigs+1 until the plain form shows enough digits; trim
	    // removes the alignment padding.
	    for(int decDigs = width; decDigs < 14; decDigs++)
	    {
		//conversion to float will hide least significant digits, which aren't important anyway
		int usedDigs = getSigDigitsFloat(d, decDigs) + 1; //+1 to take into account the leading zero
		if(usedDigs >= numDisplaySigDigs)
		    return formatFloat(d, decDigs).trim();
	    }
	}
	else
	{
	    for(int sciDigs = numDisplaySigDigs; sciDigs < 14; sciDigs++)
	    {
		//conversion to sci will hide least significant digits, which aren't important anyway
		int usedDigs = getSigDigitsSci(d, sciDigs) + 1; //+1 to take into account the leading zero
		if(usedDigs >= numDisplaySigDigs)
		    return formatSci(d, sciDigs).trim();
	    }
	}

	//fallback
	return NumberFormat.getInstance(getLocale()).format(d);
    }
}
