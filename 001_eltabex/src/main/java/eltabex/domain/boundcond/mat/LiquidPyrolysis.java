/*
 * Describes pyrolysis of a liquid material as an immutable heat of combustion, initial vapor flux
 * and one LiquidReaction; the no-argument form leaves heat of combustion null and gives a default
 * flux.
 */
package eltabex.domain.boundcond.mat;

import java.io.ObjectStreamException;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class LiquidPyrolysis implements IPyrolysis
{
	static final long serialVersionUID = 1;

	public LiquidPyrolysis()
	{
		this( null, SIUS.newud( 0.0005, 73 ),
			new LiquidReaction() );
	}
	
	public LiquidPyrolysis( UnitDouble heatOfCombust, UnitDouble iniVaporFlux,
		LiquidReaction reaction )
	{
		d_heatOfCombust = heatOfCombust; 
		d_iniVaporFlux = iniVaporFlux;
		d_reaction = reaction;
	}
	
	/**
	 * Heat of combustion may be null and is compared through theUtil.equal; the flux and reaction
	 * are compared with their own equals.
	 */
	public boolean equals( Object o )
	{
		return o instanceof LiquidPyrolysis && theUtil.equal( d_heatOfCombust,
			((LiquidPyrolysis)o).d_heatOfCombust ) && 
			d_iniVaporFlux.equals( ((LiquidPyrolysis)o).d_iniVaporFlux ) &&
			d_reaction.equals( ((LiquidPyrolysis)o).d_reaction );
	}
	
	/**
	 * Deserialization passes through here, so a stream whose vapor flux is null ends up with the
	 * same default the no-argument constructor uses.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		UnitDouble d_iniVF = d_iniVaporFlux == null ?
			SIUS.newud( 0.0005, 73 ) : d_iniVaporFlux;
		
		return new LiquidPyrolysis( d_heatOfCombust, d_iniVF, d_reaction );
	}
	
	public java.util.Collection< LiquidReaction > getReactions()
	{
		// Builds a new fixed-size one-element list on each call, so callers can iterate it like a
		// solid material's reactions but cannot add to it.
		return java.util.Arrays.asList( new LiquidReaction[] { d_reaction } );
	}
	
	public final UnitDouble d_heatOfCombust; 
	public final UnitDouble d_iniVaporFlux;
	public final LiquidReaction d_reaction;
}
