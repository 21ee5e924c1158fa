package eltabex.domain.devices.measurers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.SignalInput;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;

import melvotra.util.theUtil;

/**
	Information about the state of a single measured quantity 
	out-signal.  Set on a ASourceDevice.
*/
public class MeasureOutInfo
    implements Serializable,
               Cloneable
{
	/**
	 * Holds the pair of value pin and alarm pin for one measured output, along with its enabled
	 * flag and alarm settings.
	 */
	static final long serialVersionUID = 1L;
	/** The source. */
	private ILatchable     d_src;
	/** Up or down. */
	private boolean        d_enabled;
	/** The output data pin. */
	private IDoubleOutPin  d_pin;
	/** The alarm output pin. */
	private LogicOutPin    d_alarmPin;
	/** The alarm time and state. */
	private AlarmInfo      d_alarmInfo;
	
	/** Construct the object. */
	public MeasureOutInfo( 
		ILatchable src, boolean enabled, IDoubleOutPin pin, String alarmId
	)
	{
	    d_src = src;
	    d_enabled = enabled;
	    d_pin = pin;
	    d_alarmPin = new LogicOutPin( d_src, alarmId );
	}
	
	/** Set alarm info. */
	public void setAlarmInfo( AlarmInfo alarmInfo )
	{
		// The alarm is replaced and a change raised only when checkAlarmChange accepts the new
		// value.
		if( AlarmInfo.checkAlarmChange( d_src, d_alarmInfo, alarmInfo, d_alarmPin ) )
		{
			d_alarmInfo = alarmInfo;
			d_src.changedEvt();
		}
	}
	
	/** @return {@code true} if our pin is latching. */
	public boolean latches()
	{
		// With no alarm configured, the pin never latches.
		return d_alarmInfo != null 
			? TripFlags.latch( d_alarmInfo.tripFlags ) 
			: false;
	}
	
	/**
		@return alarm time, state.
	*/
	public AlarmInfo getAlarmInfo()
	{
		return d_alarmInfo;
	}
	
	/**
		@return the signal source pin for the measured quantity.
	*/
	public IDoubleOutPin getPin()
	{
		return d_pin;
	}
	
	/**
		@return the signal source pin for the alarm state.
	*/
	public LogicOutPin getAlarmPin()
	{
		return d_alarmPin;
	}

	
	/** Kludge the pin. */
	public void legacySetPin( IDoubleOutPin pin )
	{
		d_pin = pin;
		// The replacement pin is re-pointed at this info's source.
		d_pin.setSource( d_src );
	}
	
	/** Kludge the source. */
	public void legacySetSource( ILatchable src )
	{
		d_src = src;
		d_pin.setSource( d_src );
		d_alarmPin.setSource( d_src );
	}
	
	/** @return A clone of this object, belonging to the given source. */
	public Object clone( ISignalSource src )
	{
		try{
			// The shallow copy is followed by cloning both pins against the new source, so the
			// clone shares no pins with the original.
			MeasureOutInfo info = (MeasureOutInfo)super.clone();
			info.d_pin = (IDoubleOutPin)d_pin.clone( src );
			info.d_alarmPin = (LogicOutPin)d_alarmPin.clone( src );
			assert( src instanceof ILatchable );
			info.d_src = (ILatchable)src;
			return info;
		} catch( CloneNotSupportedException exc ) {}
		return null;
	}
	
	/** @return {@code true} if our objects are equal. */
	public boolean equals( Object obj )
	{
		// The pins and source are not compared; only the enabled flag and the alarm info decide
		// equality.
		return (obj == this) || (
			   (obj instanceof MeasureOutInfo)
		    && ((MeasureOutInfo)obj).d_enabled == d_enabled
		    && theUtil.equal( ((MeasureOutInfo)obj).d_alarmInfo, d_alarmInfo )
		);
	}
	
	/**
		@return the pin-out quantity information for enabled measures 
		(both the output and corresponding alarm pin will be present, when 
		appropriate). 
	*/
	public List<IOutPin> getPins()
	{
		ArrayList<IOutPin> pins = new ArrayList<IOutPin>(2);
		getPins( pins );
		return pins;
	}
	
	/**
		Puts measure pins in given list. 
	*/
	public void getPins(List<IOutPin> pins)
	{
		// A disabled output contributes no pins. The alarm pin is added only when an alarm is
		// configured.
		if( d_enabled )
		{
			pins.add( d_pin );
			if( d_alarmInfo != null )
				pins.add( d_alarmPin );
		}
	}
	
	/** @return true if this output is enabled. */
	public boolean isEnabled()
	{
		return d_enabled;
	}
	
	/** Enable this output. */
	public void setEnabled( boolean enabled )
	{
		// Setting the same value does nothing and raises no change.
		if( enabled == d_enabled )
			return;
			
		d_enabled = enabled;
			
	    PyroMod domain = d_src.getDomain();
		// Without a domain there are no connections to undo, so only the change event is raised.
		if( domain != null )
			domain.pauseUpdates();
			
		if( !d_enabled && domain != null )
		{
			// disconnect & default.
			DepSnapshot snapshot = domain.getDependencies( d_src );
			// When disabling, every input pin is disconnected from both of this output's pins, and
			// any ramp fed by the value pin is reset to its default input.
			for( IDirectDependent dirDep : snapshot.getDependents( d_src ) )
			{
				if( dirDep instanceof IInPin )
				{
					IInPin dep = (IInPin)dirDep;
					dep.disconnect( d_pin );
					dep.disconnect( d_alarmPin );
				}
				else if( dirDep instanceof Ramp )
				{
					Ramp ramp = (Ramp)dirDep;
					// This cast assumes that any ramp depending on the source has a SignalInput.
					SignalInput input = (SignalInput)ramp.getInput();
					if( input.input == d_pin )
					{
						ramp.taskSetInput( ramp.getDefaultInput() ).run();
						// notify ancestors.
						for( Object obj : snapshot.getAncestors( IPyroObject.class, d_src ) )
							((IPyroObject)obj).changedEvt();
					}
				}
			}
		}
			
		// The change is raised before updates resume, so that it is delivered together with the
		// disconnections.
		d_src.changedEvt();
		
		if( domain != null )
			domain.resumeUpdates();
	}
	
}
