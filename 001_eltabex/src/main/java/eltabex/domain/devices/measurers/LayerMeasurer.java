package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.signals.DoubleOutPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.geom.Geometry;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.LineSeg;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.units.UnitLineSeg3D;

/**
 * A beam device that measures layer height and the upper and lower layer temperatures, each with
 * its own enable flag and alarm.
 */
public class LayerMeasurer
	extends ASourceDevice
	implements IBeamDevice,
	           IMeasurer
{

	static final long serialVersionUID = 1L;
	/** wire measure name. */
	public static final String HEIGHT_ID     = Intl.__( "HEIGHT" );
	/** wire measure name. */
	public static final String LOWERTEMP_ID  = Intl.__( "LTEMP" );
	/** wire measure name. */
	public static final String UPPERTEMP_ID  = Intl.__( "UTEMP" );
	/** The position */
	private UnitLineSeg3D  d_beam;
	/** tuple for height. */
	private MeasureOutInfo d_height;
	/** tuple for uppertemp. */
	private MeasureOutInfo d_upperTemp;
	/** tuple for lowertemp. */
	private MeasureOutInfo d_lowerTemp;
	/** solid prim props. */
	private static final IPrimProps s_primProps = new IPrimProps.Edge( 
		new Color( 0.7f, 0.7f, 0f ), 
		1 
	);
	
	
	/** Create a new layer measuring device. */
	public LayerMeasurer( String name )
	{
	    // The default is a vertical beam 3 m long from the origin, measuring height only.
	    this( 
	        name, 
	        true, false, false, 
	        new UnitLineSeg3D( 0,0,0, 0,0,3, SI.METER )
	    );
	}	
	
	/** Create a new layer measuring device. */
	public LayerMeasurer( 
		String name, 
		boolean doHeight, boolean doUpperTemp, boolean doLowerTemp,
		UnitLineSeg3D beam 
	)
	{
	    super( name );
	    d_beam = beam;
	    d_height = new MeasureOutInfo(
	        this, doHeight,
	        new LayerPin( this, HEIGHT_ID, Measurements.LAYER_HEIGHT ),
	        Intl.__( "HT_ALARM" )
	    );
	    d_upperTemp = new MeasureOutInfo(
	        this, doUpperTemp,
	        new LayerPin( this, UPPERTEMP_ID, Measurements.UPPER_TEMPERATURE ),
	        Intl.__( "UT_ALARM" )
	    );
	    d_lowerTemp = new MeasureOutInfo(
	        this, doLowerTemp,
	        new LayerPin( this, LOWERTEMP_ID, Measurements.LOWER_TEMPERATURE ),
	        Intl.__( "LT_ALARM" )
	    );
	}
	
	/** @return {@code true} if pin latches? */
	public boolean latches( ILogicOutPin pin )
	{
		// Pins are matched by identity against the alarm pins; any other pin never latches.
		if( pin == d_height.getAlarmPin() )
			return d_height.latches();
		else if( pin == d_upperTemp.getAlarmPin() )
			return d_upperTemp.latches();
		else if( pin == d_lowerTemp.getAlarmPin() )
			return d_lowerTemp.latches();
		return false;
	}

	/** Clone this instance. */
	@SneakyThrows
	public Object clone()
	{
		// Each MeasureOutInfo is cloned against the new device so that its pins and source refer
		// to the clone, not the original.
		LayerMeasurer dev = (LayerMeasurer)super.clone();
		dev.d_height = (MeasureOutInfo)d_height.clone( dev );
		dev.d_upperTemp = (MeasureOutInfo)d_upperTemp.clone( dev );
		dev.d_lowerTemp = (MeasureOutInfo)d_lowerTemp.clone( dev );
	    return dev;
    }	
	
	/** @return {@code true} if equal. */
	public boolean equals( Object obj )
	{
		if( !(obj instanceof LayerMeasurer) )
		    return false;
		LayerMeasurer dev = (LayerMeasurer)obj;
		// The three infos are compared by enabled flag and alarm only, while the beam must also
		// match.
		return super.equals( obj ) 
			&& d_height.equals( dev.d_height )
			&& d_lowerTemp.equals( dev.d_lowerTemp )
			&& d_upperTemp.equals( dev.d_upperTemp )
		    && d_beam.equals( dev.d_beam )
		;
    }
	
	/**
		@return the number of measurements.
	*/
	public int getNumMeasurements()
	{
		// This must agree with the index cases in getMeasurement and getMsrInfo.
		return 3;
	}
	
	/** @return measurement for the given index. */
	public Measurement getMeasurement( int n )
	{
		// Index order is height, lower, upper, matching getMsrInfo and getOutputPins. An
		// out-of-range index gives null.
		switch( n )
		{
			case 0: return Measurements.LAYER_HEIGHT;
			case 1: return Measurements.LOWER_TEMPERATURE;
			case 2: return Measurements.UPPER_TEMPERATURE;
		}
		return null;
	}
	
	/** @return measure out info for the given index. */
	public MeasureOutInfo getMsrInfo( int n )
	{
		switch( n )
		{
			case 0: return d_height;
			case 1: return d_lowerTemp;
			case 2: return d_upperTemp;
		}
		return null;
	}
	
	/** @return layer height tuple. */
	public MeasureOutInfo getHeightInfo()
	{
		return d_height;
	}

	/** @return lower layer tuple. */
	public MeasureOutInfo getLowerTempInfo()
	{
		return d_lowerTemp;
	}
	
	/** @return upper layer tuple. */
	public MeasureOutInfo getUpperTempInfo()
	{
		return d_upperTemp;
	}
	
	/**
		@return pins sourced from this component.
	*/
	public List<? extends IOutPin> getOutputPins()
	{
		// Only enabled measures add pins, so the list can hold anywhere from 0 to 6 entries.
		ArrayList<IOutPin> pins = new ArrayList<IOutPin>(3);
		d_height.getPins( pins );
		d_lowerTemp.getPins( pins );
		d_upperTemp.getPins( pins );
		return pins;
	}
	
	/** Set the measures. */
	public void setMeasures( boolean height, boolean lower, boolean upper )
	{
		// Updates are paused so that toggling the three flags raises a single update.
		pauseUpdates();
		d_height.setEnabled( height );
		d_lowerTemp.setEnabled( lower );
		d_upperTemp.setEnabled( upper );
		resumeUpdates();
	}
	
	/** @return true if we're measuring height. */
	public boolean measureHeight() 
	{
		return d_height.isEnabled();
	}
	
	/** @return true if we're measuring lowerTemp. */
	public boolean measureLowerTemp() 
	{
		return d_lowerTemp.isEnabled();
	}
	
	/** @return true if we're measuring upperTemp. */
	public boolean measureUpperTemp() 
	{
		return d_upperTemp.isEnabled();
	}
	
	/** @set beam */
	public void setBeam( UnitLineSeg3D beam )
	{
		d_beam = beam;
		changedEvt();
	}
	
	/** @return beam */
	public UnitLineSeg3D getBeam() 
	{
		return d_beam;
	}
	
	/** @return graphics data for drawing and picking this value. */
	public DisplayGeom getDisplayGeom( IDisplayProps props )
	{
		return new DisplayGeom( getGeom(), s_primProps );
	}
	
	/** @return base geom. */
	public IGeom getGeom()
	{
	    // The beam is converted to plain coordinates in Geometry.LU; setGeom converts them back in
	    // the same unit.
	    return new LineSeg( 
	    	d_beam.getP1( Geometry.LU ), 
	    	d_beam.getP2( Geometry.LU ) 
	    );
	}
	
	/** @set the basic geom. */
	public void setGeom( IGeom geom )
	{
		// Geometry that is not a line segment is ignored.
		if( geom instanceof LineSeg )
		{
			LineSeg seg = (LineSeg)geom;
			setBeam( new UnitLineSeg3D( seg.p1, seg.p2, Geometry.LU ) );
		}
	}
	
	/** Output pin for one layer measurement. */
	public static class LayerPin
	    extends DoubleOutPin
	{
	
		/**
		 * An output pin that also carries the measurement it reports, which makes pins for
		 * different measurements on one device compare unequal.
		 */
		public final Measurement d_measurement;
		
		/** Create a new pin. */
		public LayerPin( 
			ISignalSource src, String idStr, Measurement measurement
		)
		{
			super( src, idStr, measurement.getUnitType() );
			d_measurement = measurement;
		}

		/** @return {@code true} if objects are equal. */
		public boolean equals( Object obj )
		{
			return obj instanceof LayerPin
			    && super.equals(obj)
			    && d_measurement.equals( ((LayerPin)obj).d_measurement );
		}
		
		/** @return hashcode. */
		public int hashCode() 
		{
		    // The hash mixes in the measurement so that it stays consistent with equals.
		    return super.hashCode() - 1719520006 
		        + d_measurement.hashCode();
		}

		/** generated serial version id. */
		static final long serialVersionUID = 5796923347439345807L;
	}
}
