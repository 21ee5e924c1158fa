/*
 * Value range over doubles, built only through the static factories, which set any bound not asked
 * for to 0 and switch off its check. It formats values for range descriptions. For an exclusive
 * bound, it clamps to a point a small offset inside that bound.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class DoubleValueRange extends AbstractValueRange<Double> implements Serializable
{
    static final long serialVersionUID = 1;
	
	private DoubleValueRange( double min, double max, boolean checkMin, boolean checkMax, boolean minInclusive, boolean maxInclusive )
	{
		super( min, max, checkMin, checkMax, minInclusive, maxInclusive );
	}
	
	public static DoubleValueRange createUncheckedRange()
	{
		return new DoubleValueRange(0, 0, false, false, false, false );	
	}

	public static DoubleValueRange createCheckedMin( double min, boolean minInclusive )
	{
		return new DoubleValueRange( min, 0, true, false, minInclusive, false );
	}

	public static DoubleValueRange createCheckedMax( double max, boolean maxInclusive )
	{
		return new DoubleValueRange( 0, max, false, true, false, maxInclusive );
	}

	public static DoubleValueRange createCheckedMinAndMax( double min, double max, boolean minInclusive, boolean maxInclusive )
	{
		return new DoubleValueRange( min, max, true, true, minInclusive, maxInclusive );
	}
    
    /**
     * With both bounds checked, the offset is a millionth of the span, e.g. min 0 and max 10 give
     * 1e-5; with one side open it is a fixed 0.01.
     */
    private double getClampOffset()
    {
   		if( checksMin()&& checksMax()  )
        {
            return ( getMaxValue().doubleValue() - getMinValue().doubleValue() )*1.e-6;
        }
        else
        {
            return 1.e-2;
        }
    }

	public String getDataType()
	{
		return "floating-point number";
	}
    
    /**
     * Whole values print as the integer plus ".0", e.g. 5.0 gives "5.0"; other values use the
     * default-locale DecimalFormat with the exponent pattern. The argument must be a Double.
     */
    public String format( Object obj )
    {
        Double dobj = (Double)obj;
        if (dobj.intValue() == dobj.doubleValue())
        {
            return "" + dobj.intValue() + ".0";
        }
        else
        {
            DecimalFormat f = (DecimalFormat)NumberFormat.getInstance();
            f.applyPattern("##0.0####E0##");
            return f.format(obj);                
        }
    }
    
    /**
     * An exclusive max clamps to max minus the offset, e.g. max 10 with min 0 gives 10 - 1e-5.
     * When both bounds are checked and equal there is no point inside, so null is returned.
     */
    protected Double clampMaxUnincl( Double unclampedVal )
    {
        if( !checksMin() || !checksMax() || !getMinValue().equals( getMaxValue() ) )
            return getMaxValue().doubleValue() - getClampOffset();
        else
            return null;
    }
    
    /**
     * Mirror of the max case: min plus the offset, or null when both checked bounds are equal.
     */
    protected Double clampMinUnincl( Double unclampedVal )
    {
        if( !checksMin() || !checksMax() || !getMinValue().equals( getMaxValue() ) )
            return getMinValue().doubleValue() + getClampOffset();
        else
            return null;
    }
}
