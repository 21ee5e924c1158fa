/*
 * A liquid reaction: the inherited byproducts plus a Rate holding the boiling temperature, 100 °C
 * by default.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class LiquidReaction extends Reaction
{
	static final long serialVersionUID = 1;

	public LiquidReaction()
	{
		// Defaults to zero yields, no residue and a zero heat value, so the non-null heat check
		// below passes.
		this( new Rate(), new ReacByproducts( 0, 0, 0, null,
			SIUS.newud( 0, 46 ) ) );
	}
	
	public LiquidReaction( Rate rate, ReacByproducts byprods )
	{
		super( byprods );
		assert byprods.d_heat != null;
		
		d_rate = rate;
	}
	
	public boolean equals( Object o )
	{
		if( !( o instanceof LiquidReaction ) )
			return false;
		
		LiquidReaction rhs = (LiquidReaction)o;
		
		// Both the byproducts compared by Reaction and the boiling-temperature rate must match.
		return super.equals( o ) && d_rate.equals( rhs.d_rate );
	}
	
	
	public static class Rate implements Serializable
	{
		static final long serialVersionUID = 1;
	
		public Rate()
		{
			this( new UnitDouble( 100, SI.CELSIUS ) );
		}
		
		public Rate( UnitDouble boilingTemp )
		{
			d_boilingTemp = boilingTemp;
		}
		
		public boolean equals( Object o )
		{
			return o instanceof Rate && d_boilingTemp.equals( ((Rate)o)
				.d_boilingTemp );
		}
		
		public final UnitDouble d_boilingTemp;
	}
	
	public final Rate d_rate;
}
