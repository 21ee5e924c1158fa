package eltabex.domain.devices.measurers;

import eltabex.domain.devices.ISourceDevice;
import eltabex.domain.measure.Measurement;
import eltabex.domain.signals.ILatchable;

/**
 * A source device with one or more measured outputs, each of which may carry a latching alarm.
 */
public interface IMeasurer
  extends ISourceDevice,
          ILatchable
{
	/** @return the number of measurement outputs. */
	public int getNumMeasurements();
	
	/** @return the Nth measurement output. */
	public Measurement getMeasurement( int n );
	
	/** @return the Nth measurement that represents outputs + alarms. */
	public MeasureOutInfo getMsrInfo( int n );
}
