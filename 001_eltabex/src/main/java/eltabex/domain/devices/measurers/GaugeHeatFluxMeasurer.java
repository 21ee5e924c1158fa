/*
 * Defines a solid-point measuring device whose measurement is fixed to gauge heat flux and which
 * also carries a gauge temperature; equality adds that temperature to the parent's comparison.
 */
package eltabex.domain.devices.measurers;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class GaugeHeatFluxMeasurer
	extends SolidPointMeasurer
{

	static final long serialVersionUID = 1L;
	/** Gauge temperature. */
	private UnitDouble d_gaugeTemperature;

	/** Create a new gauge heat flux measurer. */
	public GaugeHeatFluxMeasurer( 
		String name, UnitDouble gaugeTemperature, AttachedPointLoc loc 
	)
	{
		// The measurement is fixed here, so callers supply only the name, location and gauge
		// temperature.
		super( name, Measurements.GAUGE_HEAT_FLUX, loc );
	    d_gaugeTemperature = gaugeTemperature;
	}
	
	/** @return {@code true} if equal. */
	public boolean equals( Object obj )
	{
		if( !(obj instanceof GaugeHeatFluxMeasurer) )
		    return false;
		GaugeHeatFluxMeasurer dev = (GaugeHeatFluxMeasurer)obj;
		// The temperature is compared only when the parent comparison already matches.
		return super.equals( dev ) 
		    && theUtil.equal( d_gaugeTemperature, dev.d_gaugeTemperature );
	}
	
	/** Change gauge temp. */
	public void setGaugeTemperature( UnitDouble temp )
	{
		d_gaugeTemperature = temp;
		// The change event follows the assignment so listeners see the new temperature.
		changedEvt();
	}
	
	/** @return gauge temp. */
	public UnitDouble getGaugeTemperature()
	{
		return d_gaugeTemperature;
	}
}
