/*
 * Describes how a quantity evolves in time. The abstract base keeps one final value. TanH and
 * TSquared keep a time constant that defaults to one second, and Custom keeps a Ramp that it
 * checks on construction. Equality compares the stored value, while each subclass also requires
 * the same subclass and adds its own constant to the hash.
 */
package eltabex.domain;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.domain.ramp.Ramp;

import melvotra.units.UnitDouble;

public abstract class TimeFunction< ValType > implements Serializable
{
	static final long serialVersionUID = 1;

	public static TimeFunction newDefault()
	{
		return new TanH();
	}
	
	public TimeFunction( ValType val )
	{
		this.val = val;
	}
	
	public boolean equals( Object o )
	{
		if( !( o instanceof TimeFunction ) )
			return false;
		
		TimeFunction rhs = (TimeFunction)o;
		
		// Compares only val; the subclass equals adds the type check, so a TanH and a TSquared
		// with the same tau are not equal.
		return val.equals( rhs.val );
	}
	
	public int hashCode()
	{
		return 9581714 + val.hashCode();
	}
	
	
	public final ValType val;


	/** REGULAR TIME FUNCTIONS ******************************************/
	
	public static class TanH extends TimeFunction< UnitDouble >
	{
		static final long serialVersionUID = 1;

		public TanH()
		{
			this( new UnitDouble(1, SI.SECOND ) );
		}
		
		public TanH( UnitDouble tau )
		{
			super( tau );
		}
		
		public boolean equals( Object o )
		{
			return o instanceof TanH && super.equals( o );
		}
		
		public int hashCode()
		{
			return super.hashCode() + 337972;
		}
	}
	
	public static class TSquared extends TimeFunction< UnitDouble >
	{
		static final long serialVersionUID = 1;

		public TSquared()
		{
			this( new UnitDouble(1, SI.SECOND ) );
		}
		
		public TSquared( UnitDouble tau )
		{
			super( tau );
		}
		
		public boolean equals( Object o )
		{
			return o instanceof TSquared && super.equals( o );
		}
		
		public int hashCode()
		{
			return super.hashCode() + 36999738;
		}
	}
	
	/** RAMP TIME FUNCTIONS *********************************************/
	
	public static class Custom extends TimeFunction< Ramp >
	{
		static final long serialVersionUID = 1;

		public Custom( Ramp ramp )
		{
			super( ramp );
			
			// An invalid ramp is still stored; only a message on standard error reports it.
			boolean valid = isRampValid( ramp, true );
			
			if( !valid )
				System.err.println( "Invalid ramp.  Detected but not " +
					"fixed." );
		}
		
		// make sure the ramp is of a valid type for time -> custom...
		public static boolean isRampValid( Ramp ramp,
			boolean needsInitialTRec )
		{
			// we return false because this ramp can't be converted into
			// a time function...
			if( ramp.getTUnitType() != 2 ||
				ramp.getFUnitType() != 28 )
				return false;
				
			// With needsInitialTRec false, matching unit types alone are enough. Otherwise a
			// record must sit at exactly zero seconds: records at 0 s and 10 s pass, and records
			// at 5 s and 10 s fail.
			if( !needsInitialTRec )
				return true;
			
			// a lack of a record at T = 0 means the ramp is invalid
			
			UnitDouble zero = new UnitDouble( 0, SI.SECOND );
			
			for( Ramp.Entry r : ramp.getRecords() )
				if( r.t.equals( zero ) )
					return true;
			
			return false;
		}
		
		public boolean equals( Object o )
		{
			return o instanceof Custom && super.equals( o );
		}
		
		public int hashCode()
		{
			return super.hashCode() + 374809418;
		}
	}
}
