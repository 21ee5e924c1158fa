/*
 * Legacy beam-shaped measuring device that can report up to three layer quantities (height, upper
 * temperature and lower temperature), each through its own output pin. Three flags decide which
 * pins are exposed; setMeasures changes them and cuts links from dependent input pins for any
 * measure switched off. The beam segment is the device's only geometry and is replaced through
 * setBeam by transform, imprintGeom and the undo of taskSaveGeometry, each of which fires
 * changedEvt. convert builds the current-domain LayerMeasurer from the same name, flags and beam
 * and hands it the existing pins.
 */
package eltabex.legacy.v29.domain.devices.measurers;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ASourceDevice;
import eltabex.domain.devices.IBeamDevice;
import eltabex.domain.devices.measurers.LayerMeasurer.LayerPin;
import eltabex.domain.measure.Measurements;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;

import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.units.UnitLineSeg3D;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;

public class LayerMeasurer extends ASourceDevice implements IBeamDevice
{
	static final long serialVersionUID = 1;
	
	//these must exist except when getting deleted.
	private LayerPin d_heightPin, d_utPin, d_ltPin;
	private UnitLineSeg3D d_beam;
	private boolean d_height, d_upperTemp, d_lowerTemp;
	
	public LayerMeasurer( String name )
	{
		// Default: all three measures on, beam built from the coordinates (0,0,0) and (0,0,3) in
		// metres.
		this( name, true, true, true, new UnitLineSeg3D( 0, 0, 0, 0, 0, 3, SI.METER ) );
	}
	
	public LayerMeasurer( String name, boolean height, boolean utemp, boolean ltemp,
		UnitLineSeg3D beam )
	{
		super( name );
		
		d_beam = beam;
		d_height = height;
		d_upperTemp = utemp;
		d_lowerTemp = ltemp;
		
		// All three pins are created even when their measure is off, so switching a measure on
		// later only needs a flag change.
		d_heightPin = new LayerPin( this, Intl.__( "HEIGHT" ), Measurements.LAYER_HEIGHT );
		d_utPin = new LayerPin( this, Intl.__( "UTEMP" ), Measurements.UPPER_TEMPERATURE );
		d_ltPin = new LayerPin( this, Intl.__( "LTEMP" ), Measurements.LOWER_TEMPERATURE );
	}
	
	public IBeamDevice convert()
	{
		eltabex.domain.devices.measurers.LayerMeasurer ret = 
			new eltabex.domain.devices.measurers.LayerMeasurer( getName(),
				d_height, d_upperTemp, d_lowerTemp, d_beam );
		// The new device's pin info objects receive the legacy pins through legacySetPin rather
		// than making new ones.
		ret.getHeightInfo().legacySetPin( d_heightPin );
		ret.getLowerTempInfo().legacySetPin( d_ltPin );
		ret.getUpperTempInfo().legacySetPin( d_utPin );
		return ret;
	}
	
	public Object clone()
	{
		LayerMeasurer ret = (LayerMeasurer) super.clone();

		// Pins are cloned with the copy as their owner, so the copy does not share pin objects
		// with the original; the beam reference is still shared.
		ret.d_heightPin = (LayerPin) d_heightPin.clone( ret );
		ret.d_utPin = (LayerPin) d_utPin.clone( ret );
		ret.d_ltPin = (LayerPin) d_ltPin.clone( ret );

		return ret;
	}
	
	/**
	 * Takes the other device's beam reference as is; a non-LayerMeasurer argument fails the cast.
	 */
	protected void imprintGeom( Object from ) { setBeam( ( (LayerMeasurer) from ).d_beam ); }
	
	protected Task taskSaveGeometry()
	{
		return new AUndoableTask()
		{
			private UnitLineSeg3D d_beam;
			// run must come before undo: it stores a clone of the current beam, reached through
			// getBeam because this task's own d_beam field hides the device's.
			public void run() { d_beam = (UnitLineSeg3D) getBeam().clone(); }
			public void undo() { setBeam( d_beam ); }
		};
	}
	
	public IDOG getDOG() { return IDOG.FREE; }
	
	protected void transform( Matrix4d trans ) { setBeam( d_beam.transform( trans ) ); }
	
	/**
	 * Pins take no part in equality; only the base state, the three flags and the beam are
	 * compared.
	 */
	public boolean equals( Object o )
	{
		return o instanceof LayerMeasurer && super.equals( o ) &&
			d_height == ( (LayerMeasurer) o ).d_height &&
			d_upperTemp == ( (LayerMeasurer) o ).d_upperTemp &&
			d_lowerTemp == ( (LayerMeasurer) o ).d_lowerTemp &&
			d_beam.equals( ( (LayerMeasurer) o ).d_beam );
	}
	
	public IOutPin getHeightPin() { return d_heightPin; }
	public IOutPin getLowerTempPin() { return d_ltPin; }
	public IOutPin getUpperTempPin() { return d_utPin; }
		
	/**
	 * Pins appear in the order height, lower, upper and only for measures that are on; with all
	 * flags off the list is empty.
	 */
	public List<? extends IOutPin> getOutputPins()
	{
		List ret = new ArrayList( 3 );
		if( d_height ) ret.add( d_heightPin );
		if( d_lowerTemp ) ret.add( d_ltPin );
		if( d_upperTemp ) ret.add( d_utPin );
		
		return ret;
	}
	
	public void setMeasures( boolean height, boolean lower, boolean upper )
	{
		// Calling with the current flags does nothing, not even a change event.
		if( height != d_height || lower != d_lowerTemp || upper != d_upperTemp )
		{
			boolean disconnectPins = false;
			
			// only switching a measure off requires dependents to be disconnected
			if( ( height != d_height && !height ) ||
				( lower != d_lowerTemp && !lower ) ||
				( upper != d_upperTemp && !upper ) )
				disconnectPins = true;
			
			d_height = height;
			d_lowerTemp = lower;
			d_upperTemp = upper;
			
			PyroMod mod = getDomain();
			
			// Example: flags (true, true, true) changed to (true, false, true) set disconnectPins,
			// so every dependent input pin drops d_ltPin, while going from (false, ...) to (true,
			// ...) only fires changedEvt. Every measure that is off at this point is disconnected,
			// including ones already off before the call, and nothing is cut when the device has
			// no domain.
			if( disconnectPins && mod != null )
			{
				for( IDirectDependent o : mod.getDependencies( this ).getDependents( this ) )
				{
					if( o instanceof IInPin )
					{
						IInPin pin = (IInPin) o;
						
						if( !d_height )
							pin.disconnect( d_heightPin );
						
						if( !d_lowerTemp )
							pin.disconnect( d_ltPin );
						
						if( !d_upperTemp )
							pin.disconnect( d_utPin );
					}
				}
			}
			
			changedEvt();
		}
	}

	public boolean measureHeight() { return d_height; }
	public boolean measureLowerTemp() { return d_lowerTemp; }
	public boolean measureUpperTemp() { return d_upperTemp; }
	
	public void setBeam( UnitLineSeg3D beam ) { d_beam = beam; changedEvt(); }
	public UnitLineSeg3D getBeam() { return d_beam; }

	public IGeom getGeom() { return null; }
	public void setGeom( IGeom geom ) { }
	public DisplayGeom getDisplayGeom( IDisplayProps dp )
		{ return null; }
}
