/*
 * Base for legacy measurement statistics: it holds one measurement and a set of integer statistic
 * selectors, and has no geometry or display of its own. Its dependency on the measurement's source
 * is registered in takeDepSnapshot. Losing that source leads to the stat being removed through the
 * domain's stat manager rather than repointed.
 */
package eltabex.legacy.v30.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.IMeasurementStat;

import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

public abstract class AMsrStat extends NamedPyroObject
	implements IMeasurementStat, IDirectDependent
{
	static final long serialVersionUID = 1;
	
	private final Measurement d_msr;
	private final Set< Integer > d_stats;
	
	public AMsrStat( String name, Measurement msr, Collection< Integer > stats )
	{
		super( name );
		
		d_msr = msr;
		// Copied into a new set, so later changes to the caller's collection do not reach this
		// stat and duplicates collapse.
		d_stats = new HashSet( stats );
	}
	
	public DisplayGeom getDisplayGeom( IDisplayProps props ) { return null; }
	
	public void setVisible( boolean visible ) { }
	
	public boolean isVisible() { return true; }
	
	public IGeom getGeom() { return null; }
	
	public void setGeom( IGeom geom ) { }
	
	public boolean equals( Object obj )
	{
		if( obj == this )
			return true;
		
		if( !( obj instanceof AMsrStat ) )
			return false;
		
		AMsrStat stat = (AMsrStat) obj;
		
		// The name is not compared, so stats that differ only in name are equal.
		return d_msr.equals( stat.d_msr ) &&
			d_stats.equals( stat.d_stats );
	}
		
	public abstract Set< Measurement > getValidMeasurements( Measurements msrs );

	public Measurement getMeasurement() { return d_msr; }
	
	public void setStats( Collection< Integer > stats )
	{
		d_stats.clear();
		d_stats.addAll( stats );
		changedEvt();
	}
	
	public Set< Integer > getStats()
	{
		// A read-only view over the live set, so it reflects later setStats calls.
		return Collections.unmodifiableSet( d_stats );
	}
	
	public boolean takeDepSnapshot( DepSnapshot ss )
	{
		return ss.add( this, d_msr.getSource() );
	}

	public < T extends IPyroObject > void removeInvalidReplacements( T obj, Set< T > replacements )
	{
		// For a measurement producer every non-null candidate is dropped, leaving at most null:
		// the producer can only be removed, never swapped, which the assertion in taskReplaceDep
		// relies on.
		if( obj instanceof IMsrProducer )
		{
			Iterator< T > it = replacements.iterator();
			
			while( it.hasNext() )
			{
				IPyroObject r = it.next();
				if( r != null )
					it.remove();
			}
		}
	}
	
	public Task taskReplaceDep( IPyroObject oldDep, IPyroObject newDep )
	{
		if( oldDep instanceof IMsrProducer )
		{
			assert newDep == null;
			
			// Outside a domain there is no stat manager to remove from, so an empty task is
			// returned.
			if( getDomain() != null )
				return getDomain().getMsrStatMgr().taskRemove( this, null );
			else
				return EmptyTask.INSTANCE;
		}
		else
		{
			return EmptyTask.INSTANCE;
		}
	}
	
	public boolean isMixFracOnly() { return d_msr.isMixFracOnly(); }
}
