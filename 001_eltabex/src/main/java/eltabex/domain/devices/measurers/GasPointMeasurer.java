package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Point;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;

/**
 * A gas-phase measuring device placed at a free point location.
 */
public class GasPointMeasurer
	extends AMeasuringDevc
	implements IFreePointDevice
{

	static final long serialVersionUID = 1L;
	/** Location of point. */
	private FreePointLoc           d_location;
	/** Renderable data. */
	private static final IPrimProps s_primProps = new IPrimProps.Vertex( 
		new Color( 0.7f, 0.7f, 0f ), 
		10.0
	);
	/** base geometry. */
	private static final IGeom s_baseGeom = new Point( new Point3d( 0,0,0 ) );
	
	/** Create a new gas point measurer. */
	public GasPointMeasurer( String name, Measurement msr, FreePointLoc loc )
	{
		super( name, msr );
	    d_location = loc;
	}
		
	/** @return {@code true} if equal. */
	public boolean equals( Object obj )
	{
		if( !(obj instanceof GasPointMeasurer) )
		    return false;
		GasPointMeasurer dev = (GasPointMeasurer)obj;
		// The locations are compared with equals, so d_location must not be null.
		return super.equals( dev ) && d_location.equals( dev.d_location );
	}
	
	/** @return location. */
	public FreePointLoc getLocation()
	{
		return d_location;
	}
	
	/** Change location. */
	public void setLocation( FreePointLoc loc )
	{
		d_location = loc;
		changedEvt();
	}
	
	/** @return the quantity type. */
	static public int getQuantityType()
	{
		return 0;
	}
	
	/** @return the output type. */
	static public int getOutputType()
	{
		return 1;
	}
	
	/** @return the valid measurements. */
	static public Set<Measurement> getValidMeasurements( Measurements msrCat )
	{
		return msrCat.getQuantities( getOutputType(), getQuantityType() );
	}
	
	/** @return {@code true} if valid. */
	static public boolean isMeasurementValid( Measurement msr )
	{
		// The output type must be present in the measurement's output-type bit mask, and the
		// quantity type must match exactly.
		return ( msr.getOutputTypes() & getOutputType() ) == getOutputType()
			&&   msr.getType() == getQuantityType();
	}

	/**
		@return the display geometry, used for picking, rendering, etc.  
		depending upon options flags.
	*/
	public DisplayGeom getDisplayGeom( IDisplayProps props )
	{
		return new DisplayGeom( getGeom(), s_primProps );
	}
	
	/**
		@return the base geometry.
	*/
	public IGeom getGeom()
	{
		// A new geometry is built on each call; changes to it take effect only through setGeom.
		return new FreePointGeom( d_location, s_baseGeom );
	}
	
	/**
		@set the base geometry.
	*/
	public void setGeom( IGeom geom )
	{
		// Geometry of any other type is silently ignored.
		if( geom instanceof FreePointGeom )
			setLocation( ((FreePointGeom)geom).loc );
	}
}
