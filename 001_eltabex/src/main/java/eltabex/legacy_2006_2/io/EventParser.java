/*
 * Turns event parameters of an FDS record into activation events on an Activatable, with event
 * kind 0 for on and 1 for off. parseEvents first reads two lists of numeric parameters, where
 * non-negative values become timed events and negative values pick a heat detector by one-based
 * index. It then reads two detector-name parameters that name a detector or "ALL".
 * getCorrectObject is a separate lookup that replaces an activatable with an override registered
 * under its property hash string.
 */
package eltabex.legacy_2006_2.io;

import java.util.Map;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.domain.Activatable;
import eltabex.legacy_2006_2.domain.HeatActivationEvent;
import eltabex.legacy_2006_2.domain.HeatDetector;
import eltabex.legacy_2006_2.domain.HeatDetectorList;
import eltabex.legacy_2006_2.domain.TimeActivationEvent;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class EventParser
{

	public static Activatable getCorrectObject(
	    Map objectOverrides,
	    Activatable activatable)
	{
		// An empty map skips the lookup; with no matching override the original activatable is
		// returned.
		if (objectOverrides.size() > 0)
		{
			Activatable activatableOverride =
			    (Activatable)objectOverrides.get(
			        activatable.getPropertyHashString());

			// Use the override registered for this activatable, if any
			if (activatableOverride != null)
			{
				activatable = activatableOverride;
			}
		}
		return activatable;
	}

	/**
	 * Parse the event specifications for the given activatable.
	 * Event kind 0 is the on event, 1 the off event.
	 */
	public static void parseEvents(
	    AFDSRecordProcessor recordProcessor,
	    Activatable activatable,
	    FDSInputRecord inputRecord,
	    String[] onTimeParams,
	    String[] offTimeParams,
	    String onDLT,
	    String offDLT,
	    HeatDetectorList heatDetectors)
	        throws FDSRecordFormatException, ClassCastException
	{
		int i;
		Unit timeUnit = FdsSISystem.getInstance().getTimeUnit();
		// Every listed parameter that is present adds its own event, so one record can add several
		// on events.
		for (i = 0; i < onTimeParams.length; i++)
		{
			Double value = (Double)inputRecord.getValue(onTimeParams[i]);
			if (value != null)
			{
				// Zero counts as a time, so it creates a timed event at time zero.
				if (value.doubleValue() >= 0.0)
				{
					TimeActivationEvent onEvent =
					    new TimeActivationEvent(
					        new UnitDouble(value.doubleValue(), timeUnit),
					        0);
					activatable.addEvent(onEvent);
				}
				else
				{
					// A value of -3 gives index 2, the third detector; -2.7 truncates to -2,
					// giving index 1. A non-Double value throws ClassCastException, which the
					// method declares.
					HeatDetector newDetector =
					    heatDetectors
					        .getAt(Math.abs(value.intValue()) - 1);
					// A detector index that cannot be resolved falls back to triggering from any
					// heat detector rather than failing.
					if (newDetector == null)
					{
						activatable.setCanBeTriggeredByAnyHeatDetector(
						        true,
						        0);
					}
					else
					{
						activatable.addEvent(
						    new HeatActivationEvent(
						        newDetector,
						        0));
					}
				}
			}
		}

		// Mirrors the on loop, creating off events with kind 1.
		for (i = 0; i < offTimeParams.length; i++)
		{
			Double value = (Double)inputRecord.getValue(offTimeParams[i]);
			if (value != null)
			{
				if (value.doubleValue() >= 0.0)
				{
					TimeActivationEvent offEvent =
					    new TimeActivationEvent(
					        new UnitDouble(value.doubleValue(), timeUnit),
					        1);
					activatable.addEvent(offEvent);
				}
				else
				{
					HeatDetector newDetector =
					    heatDetectors
					        .getAt(Math.abs(value.intValue()) - 1);
					if (newDetector == null)
					{
						activatable.setCanBeTriggeredByAnyHeatDetector(
						        true,
						        1);
					}
					else
					{
						activatable.addEvent(
						    new HeatActivationEvent(
						        newDetector,
						        1));
					}
				}
			}
		}

		// Check for detectors.
		final String ALL = "ALL";
		// A named detector must already exist as a resource, so an unknown name throws, unlike an
		// unresolved numeric index.
		String detectorName = (String)inputRecord.getValue(onDLT);
		if (detectorName != null)
		{
			if (detectorName.equals(ALL))
			{
				activatable.setCanBeTriggeredByAnyHeatDetector(
				    true,
				    0);
			}
			else
			{
				HeatDetector detector =
				    recordProcessor.getResource(
				        detectorName,
				        HeatDetector.class);
				if (detector == null)
				{
					throw new FDSRecordFormatException(
					    inputRecord,
					    "The heat detector, \"" + detectorName
					        + ",\" does not exist in the model.");
				}
				else
				{
					// We have found a detector!
					activatable.addEvent(
					    new HeatActivationEvent(
					        detector,
					        0));
				}
			}
		}

		// Same lookup for the off detector, adding events of kind 1.
		detectorName = (String)inputRecord.getValue(offDLT);
		if (detectorName != null)
		{
			if (detectorName.equals(ALL))
			{
				activatable.setCanBeTriggeredByAnyHeatDetector(
				    true,
				    1);
			}
			else
			{
				HeatDetector detector =
				    recordProcessor.getResource(
				        detectorName,
				        HeatDetector.class);
				if (detector == null)
				{
					throw new FDSRecordFormatException(
					    inputRecord,
					    "The heat detector, \"" + detectorName
					        + ",\" does not exist in the model.");
				}
				else
				{
					// We have found a detector!
					activatable.addEvent(
					    new HeatActivationEvent(
					        detector,
					        1));
				}
			}
		}
	}

}
