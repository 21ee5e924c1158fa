/*
 * Pyrolysis of a solid as an optional heat of combustion plus any number of SolidReactions; the
 * default has a null heat and an empty list.
 */
package eltabex.domain.boundcond.mat;

import java.util.ArrayList;
import java.util.Collection;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class SolidPyrolysis implements IPyrolysis
{
	static final long serialVersionUID = 1;

	public SolidPyrolysis()
	{
		this( null, new ArrayList< SolidReaction >() );
	}
	
	public SolidPyrolysis( UnitDouble heatOfCombust,
		Collection< SolidReaction > reactions )
	{
		d_heatOfCombustion = heatOfCombust;
		d_reactions = reactions;
	}
	
	public boolean equals( Object o )
	{
		if( !( o instanceof SolidPyrolysis ) )
			return false;
		
		SolidPyrolysis rhs = (SolidPyrolysis)o;
		
		// Reaction equality follows the collection's own equals; for the default ArrayList, order
		// matters.
		return theUtil.equal( d_heatOfCombustion, rhs.d_heatOfCombustion ) &&
			d_reactions.equals( rhs.d_reactions );
	}
	
	public Collection< SolidReaction > getReactions()
	{
		// Returns the stored collection itself, so changes through it alter this pyrolysis.
		return d_reactions;
	}
	
	public final UnitDouble d_heatOfCombustion;  
	private final Collection< SolidReaction > d_reactions;
}
