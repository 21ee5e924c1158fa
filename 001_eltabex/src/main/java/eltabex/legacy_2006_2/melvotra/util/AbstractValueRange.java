/*
 * Holds an optional lower and upper bound for a comparable type; each bound is inclusive or
 * exclusive and is switched on by its own check flag. checkValue tests a value against the
 * switched-on bounds. clampValue moves an out-of-range value onto the nearest allowed one through
 * protected hooks, which subclasses override for the exclusive cases. describeRange builds
 * readable text from getDataType and format. A bound whose check flag is off is ignored
 * everywhere, so its stored value does not matter.
 */
package eltabex.legacy_2006_2.melvotra.util;

import melvotra.util.ValueRange;

public abstract class AbstractValueRange<T extends Comparable> implements ValueRange<T>
{
	private T d_min, d_max;
	private boolean d_minInclusive, d_maxInclusive, d_checkMin=false, d_checkMax=false;
	
	public abstract String getDataType();
	
	public abstract String format( Object obj );
	
	protected AbstractValueRange( T min, T max, boolean checkMin, boolean checkMax, boolean minInclusive, boolean maxInclusive )
	{
		d_min = min;
		d_max = max;
		d_minInclusive = minInclusive;
		d_maxInclusive = maxInclusive;
		d_checkMin = checkMin;
		d_checkMax = checkMax;
	}

    
	public boolean isMinInclusive()
	{
		return d_minInclusive;
	}

	public boolean isMaxInclusive()
	{
		return d_maxInclusive;
	}

	public T getMinValue() { return d_min; }
	public void setMinValue( T min ) { d_min = min; }
	public T getMaxValue() { return d_max; }
	public void setMaxValue( T max ) { d_max = max; }

	public boolean checksMin() { return d_checkMin; }
	public boolean checksMax() { return d_checkMax; }

	/**
	 * A side whose check is off counts as passed; e.g. min 0 inclusive and max 10 exclusive accept
	 * 0 and 9 but reject 10.
	 */
	public boolean checkValue( T value )
	{
		boolean minOk=true, maxOk=true;
		if( d_checkMin )
		{
			if( d_minInclusive )
				minOk = value.compareTo( d_min ) >= 0;
			else
				minOk = value.compareTo( d_min ) > 0;
		}
		if( d_checkMax )
		{
			if( d_maxInclusive )
				maxOk = value.compareTo( d_max ) <= 0;
			else
				maxOk = value.compareTo( d_max ) < 0;
		}
		return( minOk && maxOk );
	}
    
    /**
     * The inclusive hooks return the bound itself, while the exclusive hooks return null here, so
     * a subclass supplies the nearest value inside an exclusive bound.
     */
    protected T clampMinIncl( T unclampedVal ) { return d_min; }
    protected T clampMinUnincl( T unclampedVal ) { return null; }
    protected T clampMaxIncl( T unclampedVal ) { return d_max; }
    protected T clampMaxUnincl( T unclampedVal ) { return null; }

    /**
     * The min side is tested first and its result returned at once, so the max side is only tried
     * when the value passes the min; an in-range value comes back unchanged.
     */
    public T clampValue( T value )
    {
        T ret = value;
        if( d_checkMin )
        {
            // An exclusive min returns the clamped value when the input is at or below it;
            // callers then get the bound plus a step, not their value.
            if( !d_minInclusive && value.compareTo( d_min ) <= 0 )
            {
                return clampMinUnincl( value );          
            }
            else if( value.compareTo( d_min ) < 0 )
            {
                return clampMinIncl( value );
            }
        }
        if( d_checkMax )
        {
            if( !d_maxInclusive && value.compareTo( d_max ) >= 0 )
            {
                return clampMaxUnincl( value );          
            }
            else if( value.compareTo( d_max ) > 0 )
            {
                return clampMaxIncl( value );
            }
        }
        return ret;
    }
	
	/**
	 * Example: type "integer" with min 1 inclusive and max 5 exclusive gives "an integer >= 1 and
	 * < 5"; the article is "an" when the type starts with a lower-case vowel.
	 */
	public String describeRange()
	{
		String type = getDataType();
		String s = ( ( type.charAt( 0 ) == 'a' || type.charAt( 0 ) == 'e' || 
					   type.charAt( 0 ) == 'i' || type.charAt( 0 ) == 'o' || 
					   type.charAt( 0 ) == 'u' ) ?
					 "an " : "a " ) + type;
		if( d_checkMin )
			s += ( d_minInclusive ? " >= " : " > " ) +format( d_min );
		if( d_checkMin && d_checkMax )
			s += " and";
		if( d_checkMax )
			s += ( d_maxInclusive ? " <= " : " < " ) + format( d_max );
		return s;
	}
}
