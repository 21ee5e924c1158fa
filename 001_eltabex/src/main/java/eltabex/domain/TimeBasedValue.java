/*
 * Pairs a value with the TimeFunction that governs how it changes over time; both fields are
 * final, so an instance never changes after construction.
 */
package eltabex.domain;

import java.io.Serializable;

public class TimeBasedValue< ValType > implements Serializable, Cloneable
{
	static final long serialVersionUID = 1L;

	public TimeBasedValue( ValType val, TimeFunction func )
	{
		this.val = val;
		this.func = func;
	}
	
	public TimeBasedValue< ValType > clone()
	{
		try {
			// Object.clone copies the fields shallowly, so the clone shares val and func with this
			// instance.
			return (TimeBasedValue< ValType >)super.clone();
		} catch( CloneNotSupportedException e ) { return null; /*impossible*/ }
	}
	
	public boolean equals( Object o )
	{
		if( !( o instanceof TimeBasedValue ) )
			return false;
		
		TimeBasedValue< ValType > rhs = (TimeBasedValue< ValType >)o;
		
		return( val.equals( rhs.val ) && func.equals( rhs.func ) );
	}
	
	
	public final ValType val;
	public final TimeFunction func;
}
