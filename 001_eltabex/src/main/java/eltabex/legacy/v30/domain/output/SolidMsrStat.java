/*
 * Legacy solid-phase measurement statistic bound to a grid and a set of surfaces, adding both to
 * its base's dependency snapshot. Replacing a surface edits the surface set, deleting the grid
 * inside a domain removes the whole stat, and other grid changes repoint it through setGrid.
 * convert builds the current-domain SolidMsrStat with the grid wrapped in a StatGeom.GridGeom.
 */
package eltabex.legacy.v30.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.StatGeom;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.domain.tasks.SetReplacementTask;

import melvotra.util.IdentityHashSet;
import melvotra.util.Task;

public class SolidMsrStat extends AMsrStat
{
	static final long serialVersionUID = 1;
	
	private final Set< Surface > d_surfaces;
	private Grid d_grid;
	
	public SolidMsrStat( String name, Measurement msr, Grid grid )
	{
		// Starts with no surfaces and no statistics selected.
		this( name, msr, grid, Collections.EMPTY_LIST, Collections.EMPTY_LIST );
	}
	
	public SolidMsrStat( String name, Measurement msr, Grid grid,
		Collection< Surface > surfaces, Collection< Integer > pctiles )
	{
		super( name, msr, pctiles );
		
		// Surfaces are copied into an IdentityHashSet, so changes to the caller's collection do
		// not reach this stat.
		d_surfaces = new IdentityHashSet( surfaces );
		d_grid = grid;
	}
	
	public boolean equals( Object obj )
	{
		return obj == this ||
			obj instanceof SolidMsrStat &&
			super.equals( obj ) &&
			( (SolidMsrStat) obj ).d_grid.equals( d_grid ) &&
			( (SolidMsrStat) obj ).d_surfaces.equals( d_surfaces );
	}

	public void setGrid( Grid grid ) { d_grid = grid; changedEvt(); }
	public Grid getGrid() { return d_grid; }
	public Set< Measurement > getValidMeasurements( Measurements msrs )
	{
		return msrs.getQuantities( 1, 1 );
	}
	
	public Set< Surface > getSurfaces()
	{
		return Collections.unmodifiableSet( d_surfaces );
	}
	
	public void setSurfaces( Collection< Surface > surfs )
	{
		d_surfaces.clear();
		d_surfaces.addAll( surfs );
		changedEvt();
	}
	
	public boolean takeDepSnapshot( DepSnapshot ss )
	{
		// The non-short-circuit | makes all three adds run even when an earlier one returns true,
		// and the result is true if any of them is.
		return super.takeDepSnapshot( ss ) |
			ss.add( this, d_surfaces ) |
			ss.add( this, d_grid );
	}
	
	public < T extends IPyroObject > void removeInvalidReplacements( T obj, Set< T > replacements )
	{
		// Only the base rule applies, so a grid or surface may be replaced by any candidate
		// offered, including null.
		super.removeInvalidReplacements( obj, replacements );
	}
	
	public Task taskReplaceDep( IPyroObject oldDep, IPyroObject newDep )
	{
		if( oldDep instanceof Surface )
		{
			return new SetReplacementTask( this, d_surfaces, oldDep, newDep );
		}
		else if( oldDep instanceof Grid )
		{
			// A grid deleted while the stat is in a domain takes the stat with it; with no domain,
			// or with a real replacement grid, the reference is reset instead.
			if( newDep == null && getDomain() != null )
			{
				return getDomain().getMsrStatMgr().taskRemove( this, null );
			}
			else
			{
				return new AReplaceRefTask< Grid >( oldDep, newDep )
				{
					protected void set( Grid d ) { setGrid( d ); }
				};
			}
		}
		else
		{
			return super.taskReplaceDep( oldDep, newDep );
		}
	}
	
	public eltabex.domain.output.SolidMsrStat convert()
	{
		return new eltabex.domain.output.SolidMsrStat( getName(), getMeasurement(),
			new StatGeom.GridGeom( d_grid ), d_surfaces, getStats() );
	}
}
