/*
 * Value range over int values, created through the static factories, which set an unused bound to
 * 0 and switch off its check. Values are formatted with toString, and an exclusive bound clamps to
 * the nearest integer inside it.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.io.Serializable;

public class IntValueRange extends AbstractValueRange<Integer> implements Serializable
{
    static final long serialVersionUID = 1;
	
	private IntValueRange( int min, int max, boolean checkMin, boolean checkMax, boolean minInclusive, boolean maxInclusive )
	{
		super( min, max, checkMin, checkMax, minInclusive, maxInclusive );
	}
	
	public static IntValueRange createUncheckedRange()
	{
		return new IntValueRange(0, 0, false, false, false, false );	
	}

	public static IntValueRange createCheckedMin( int min, boolean minInclusive )
	{
		return new IntValueRange( min, 0, true, false, minInclusive, false );
	}

	public static IntValueRange createCheckedMax( int max, boolean maxInclusive )
	{
		return new IntValueRange( 0, max, false, true, false, maxInclusive );
	}

	/**
	 * E.g. createCheckedMinAndMax(1, 5, true, false) accepts 1 through 4 and is described as "an
	 * integer >= 1 and < 5".
	 */
	public static IntValueRange createCheckedMinAndMax( int min, int max, boolean minInclusive, boolean maxInclusive )
	{
		return new IntValueRange( min, max, true, true, minInclusive, maxInclusive );
	}
    
	public String getDataType()
	{
		return "integer";
	}
    
    public String format( Object obj )
    {
        return obj.toString();
    }
    
    /**
     * Equal min and max, both checked, leave no integer strictly inside; otherwise the nearest
     * integer inside is one step from the bound, e.g. min 4 exclusive clamps to 5.
     */
    protected Integer clampMinUnincl( Integer unclampedVal )
    {
        if( checksMin() && checksMax() && getMinValue().equals( getMaxValue() ) )
            return null;
        else
            return getMinValue().intValue() + 1;
    }
    
    /**
     * Mirror of the min case: max 10 exclusive clamps 12 to 9, and equal checked bounds give null.
     */
    protected Integer clampMaxUnincl( Integer unclampedVal )
    {
        if( checksMin() && checksMax() && getMinValue().equals( getMaxValue() ) )
            return null;
        else
            return getMaxValue().intValue() - 1;
    }
}
