package eltabex.domain.devices.measurers;

import org.jscience.physics.units.SI;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitDouble;

/**
 * A solid point measurer for temperature inside a wall, at a given depth.
 */
public class InnerTempMeasurer
	extends SolidPointMeasurer
{

	static final long serialVersionUID = 1L;
	/** depth of sensor. */
	private UnitDouble d_depth;
	
	/** create a new innertemp measurer. */
	public InnerTempMeasurer( String name, AttachedPointLoc loc )
	{
		// The depth defaults to zero metres.
		this( name, new UnitDouble( 0.0, SI.METER ), loc );
	}
	
	/** create a new innertemp measurer. */
	public InnerTempMeasurer( String name, UnitDouble depth, AttachedPointLoc loc )
	{
		super( name, Measurements.INSIDE_WALL_TEMPERATURE, loc );
		d_depth = depth;
	}
	
	/** @return {@code true} if equal. */
	public boolean equals( Object obj )
	{
		if( !(obj instanceof InnerTempMeasurer) )
			return false;
		InnerTempMeasurer dev = (InnerTempMeasurer)obj;
		// The depth is compared with equals, so it must not be null.
		return super.equals( dev )
		    && d_depth.equals( dev.d_depth );
	}
	
	/** @return depth of sensor. */
	public UnitDouble getDepth()
	{
		return d_depth;
	}
	
	/** @set depth of sensor. */
	public void setDepth( UnitDouble depth )
	{
		d_depth = depth;
		changedEvt();
	}
}
