/*
 * Yields of one reaction, as fuel, water and residue fractions, with an optional residue Material
 * and a heat value. As a direct dependent, it reports the residue to dependency snapshots. It can
 * swap that residue for a replacement through an undoable task, and it refuses replacements whose
 * residue chain leads back here.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;

import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class ReacByproducts implements IDirectDependent, Serializable
{
	static final long serialVersionUID = 1;

	public ReacByproducts()
	{
		this( 0, 0, 0, null, null );
	}
	
	public ReacByproducts( double nuFuel, double nuWater, double nuResidue,
		Material residue, UnitDouble heat )
	{
		// The fractions may sum to at most one, with a small margin for rounding.
		assert nuFuel + nuWater + nuResidue <= 1.000001;
		
		d_nuFuel = nuFuel;
		d_nuWater = nuWater;
		d_nuResidue = nuResidue;
		
		// A residue is kept only with a positive residue fraction; otherwise any residue passed in
		// is dropped.
		if( d_nuResidue > 0 )
		{
			assert residue != null;
			d_residue = residue;
		}
		else
			d_residue = null;
		
		d_heat = heat;
	}
	
	public boolean equals( Object o )
	{
		if( !( o instanceof ReacByproducts ) )
			return false;
		
		ReacByproducts rhs = (ReacByproducts)o;
		
		return d_nuFuel == rhs.d_nuFuel
			&& d_nuWater == rhs.d_nuWater
			&& d_nuResidue == rhs.d_nuResidue
			&& theUtil.equal( d_residue, rhs.d_residue )
			&& theUtil.equal( d_heat, rhs.d_heat );
	}
	
	public Material getResidue()
	{
		return d_residue;
	}
	
	public boolean residueCreatesCycle( Material residue )
	{
		// Follows residues recursively and returns true when some reaction along the chain owns
		// this very byproducts object, compared by reference.
		for( Reaction r : residue.getPyrolysis().getReactions() )
		{
			if( r.d_byproducts == this ||
				( r.d_byproducts.d_residue != null &&
				residueCreatesCycle( r.d_byproducts.d_residue ) ) )
				return true;
		}
		
		return false;
	}
	
	public boolean takeDepSnapshot( DepSnapshot snapshot )
	{
		return snapshot.add( this, d_residue );
	}
	
	public < ObjType extends IPyroObject > void removeInvalidReplacements(
		ObjType old, java.util.Set< ObjType > replacements )
	{
		eltabex.util.Util.removeAllNotOfType( replacements, Material.class, false );
		
		java.util.Iterator< ObjType > iter = replacements.iterator();
		
		while( iter.hasNext() )
		{
			Material r = (Material)iter.next();
			
			// The loop skips null candidates.
			if( r != null && residueCreatesCycle( r ) )
				iter.remove();
		}
	}
	
	public Task taskReplaceDep( final IPyroObject old,
		final IPyroObject replacement )
	{
		// Only the current residue can be replaced; for any other object no task is returned.
		if( old != d_residue )
			return null;
		
		return new AUndoableTask()
		{
			public void undo()
			{
				// Restores both the residue and the fraction that run saved, since run may have
				// zeroed the fraction.
				d_residue = (Material)old;
				d_nuResidue = d_oldNu;
			}
			
			public void run()
			{
				d_oldNu = d_nuResidue;
				d_residue = (Material)replacement;
				if( d_residue == null )
					d_nuResidue = 0; // we can clear nuResidue b/c it's 
						// meaningless...
			}
			
			private double d_oldNu;
		};
	}
	
	public final double d_nuFuel, d_nuWater;
	public double d_nuResidue;
	private Material d_residue;
	public final UnitDouble d_heat;
}
