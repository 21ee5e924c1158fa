/*
 * Legacy gas-phase measurement statistic whose region is one of three serializable shapes, a grid,
 * an axis-aligned rectangle or an axis-aligned box, all behind the nested IGeom interface. Each
 * shape reports its bounds and converts itself to a current geometry object, and convert uses that
 * to build the current-domain GasMsrStat with the same name, measurement and stats. When d_geom is
 * a StatGeom.GridGeom its grid joins the dependency snapshot, and replacing that grid is allowed
 * but deleting it is not.
 */
package eltabex.legacy.v30.domain.output;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.GeomUtil;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.StatGeom;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.legacy_2006_2.geom.Geometry;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.AARectangle;
import melvotra.units.UnitAABox;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;

public class GasMsrStat extends AMsrStat
{
	static final long serialVersionUID = 1;

	private IGeom d_geom;

	public GasMsrStat( String name, Measurement msr, Collection< Integer > pctiles )
	{
		super( name, msr, pctiles );
	}
	
	public Set< Measurement > getValidMeasurements( Measurements msrs )
	{
		return msrs.getQuantities( 1, 0 );
	}
	
	public boolean takeDepSnapshot( DepSnapshot ss )
	{
		boolean ret = super.takeDepSnapshot( ss );

		// The |= keeps the result true when either the base add or this one returned true.
		if( d_geom instanceof StatGeom.GridGeom )
		{
			ret |= ss.add( this, ( (StatGeom.GridGeom) d_geom ).grid );
		}

		return ret;
	}
	
	public < T extends IPyroObject > void removeInvalidReplacements( T obj, Set< T > replacements )
	{
		if( obj instanceof Grid )
		{
			// Removing null means a grid dependency may be swapped for another grid but never
			// simply deleted.
			replacements.remove( null );
		}
		else
		{
			super.removeInvalidReplacements( obj, replacements );
		}
	}
	
	public Task taskReplaceDep( IPyroObject oldDep, IPyroObject newDep )
	{
		if( oldDep instanceof Grid )
		{
			return new AReplaceRefTask< Grid >( oldDep, newDep )
			{
				// The task wraps the new grid in a StatGeom.GridGeom and passes it to setGeom.
				protected void set( Grid grid ) { setGeom( new StatGeom.GridGeom( grid ) ); }
			};
		}
		else
		{
			return super.taskReplaceDep( oldDep, newDep );
		}
	}
	
	public eltabex.domain.output.GasMsrStat convert()
	{
		return new eltabex.domain.output.GasMsrStat( getName(), getMeasurement(), 
			d_geom.convert(), getStats() );
	}
	
	/**
	 * Shape of the region a legacy stat covers: getBounds gives its extent and convert its
	 * current-domain form.
	 */
	public static interface IGeom
	{
		UnitAABox getBounds();
		melvotra.geometry.objs.IGeom convert();
	}
	
	public static class GridGeom implements IGeom, Serializable
	{
		static final long serialVersionUID = 1;
		
		public final Grid grid;
		
		public GridGeom( Grid g ) { grid = g; }
		
		/**
		 * Equality and hash follow the wrapped grid, so two wrappers of equal grids match.
		 */
		public int hashCode() { return grid.hashCode(); }
		
		public boolean equals( Object obj )
		{
			return obj == this ||
				obj instanceof GridGeom &&
				( (GridGeom) obj ).grid.equals( grid );
		}

		public UnitAABox getBounds()
		{
			// The bounds are a box of zero size: both corners are the point Util3D.getMidPoint
			// gives for the grid's minimum and maximum points, read in Geometry.GEOM_LENGTH_UNIT.
			Point3d min = grid.getMinPoint().getPoint3dValue( Geometry.GEOM_LENGTH_UNIT ),
				max = grid.getMaxPoint().getPoint3dValue( Geometry.GEOM_LENGTH_UNIT );
			Point3d mid = Util3D.getMidPoint( min, max );
			UnitPoint3D midp = new UnitPoint3D( mid, Geometry.GEOM_LENGTH_UNIT );
			
			return new UnitAABox( midp, midp );
		}
		
		public StatGeom.GridGeom convert()
		{
			return new StatGeom.GridGeom( grid );
		}
	}
	
	public static class AreaGeom implements IGeom, Serializable
	{
		static final long serialVersionUID = 1;
		
		public final AARectangle rect;
		
		public AreaGeom( AARectangle rect ) { this.rect = rect; }
		
		public int hashCode() { return rect.hashCode(); }
		
		public boolean equals( Object obj )
		{
			return obj == this ||
				obj instanceof AreaGeom &&
				( (AreaGeom) obj ).rect.equals( rect );
		}

		public UnitAABox getBounds()
		{
			return GeomUtil.getUnitBounds( rect );
		}
		
		/**
		 * Returns the stored rectangle itself, not a copy.
		 */
		public AARectangle convert() { return rect; }
	}
	
	public static class VolumeGeom implements IGeom, Serializable
	{
		static final long serialVersionUID = 1;
		
		public final UnitAABox box;
		
		public VolumeGeom( UnitAABox box ) { this.box = box; }
		
		public int hashCode() { return box.hashCode(); }
		
		public boolean equals( Object obj )
		{
			return obj == this ||
				obj instanceof VolumeGeom &&
				( (VolumeGeom) obj ).box.equals( box );
		}

		public UnitAABox getBounds() { return box; }
		
		public AABoxGeom convert()
		{
			// The box's values are read in eltabex.geom.Geometry.LU, and the new AABoxGeom is
			// built from those numbers.
			return new AABoxGeom( box.getValue( eltabex.geom.Geometry.LU ) );
		}
	}
}
