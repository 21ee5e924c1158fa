/*
 * Holds the measurements written on boundaries, plus a characteristic velocity for the pressure
 * coefficient and an optional gauge temperature; both setters fire a change event.
 */
package eltabex.domain.output;

import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * Used for measurements on boundaries.
 */
public class Boundaries extends AMeasurementSet {
    static final long serialVersionUID = 1;

    // Characteristic velocity for the pressure coefficient
    private UnitDouble d_pressCoeffCharVel;

    // Gauge temperature, if available
    private UnitDouble d_gaugeTemperature;

    public Boundaries(Measurement... msrs) {
        super(msrs);
        // This runs after the superclass constructor has filled the set, so the check sees the
        // given measurements. The velocity gets a default only when the pressure coefficient is
        // among them and stays null otherwise; later calls to setMeasurements do not revisit it.
        d_pressCoeffCharVel = getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT) ?
            SIUS.newud(1.0, 8) :
            null;
        d_gaugeTemperature = null;
    }

    // AMeasurementSet
    @Override
    public int getOutputType() { return 16; }

    /// Pressure coefficient

    public UnitDouble getPressCoeffCharVel() { return d_pressCoeffCharVel; }
    public void setPressCoeffCharVel(UnitDouble velocity) {
        d_pressCoeffCharVel = velocity;
        changedEvt();
    }

    /// Gauge temperature

    public UnitDouble getGaugeTemperature() { return d_gaugeTemperature; }
    public void setGaugeTemperature(UnitDouble temperature) {
        d_gaugeTemperature = temperature;
        changedEvt();
    }
}
