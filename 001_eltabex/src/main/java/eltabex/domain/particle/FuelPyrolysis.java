/*
 * Extends pyrolysis data for fuel with a heat of combustion. Fuel always evaporates and never
 * names a vaporization species.
 */
package eltabex.domain.particle;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class FuelPyrolysis extends Pyrolysis {
	static final long serialVersionUID = 1L;
	public final UnitDouble d_heatOfCombustion;

	public FuelPyrolysis() {
		// The no-argument form keeps Pyrolysis's default values and adds only a heat of
		// combustion.
		d_heatOfCombustion = SIUS.newud(500.0, 48);
	}

	public FuelPyrolysis(
		UnitDouble meltingTemp,
		UnitDouble vaporizationTemp,
		UnitDouble heatOfVaporization,
		UnitDouble heatOfCombustion)
	{
		// Evaporation is forced on and the species is null, so the superclass assertion requires
		// non-null vaporization temperature and heat.
		super(meltingTemp, true, vaporizationTemp, heatOfVaporization, null);

		d_heatOfCombustion = heatOfCombustion;
	}

	public boolean equals(Object o) {
		return (o instanceof FuelPyrolysis &&
			super.equals(o) &&
			d_heatOfCombustion.equals(((FuelPyrolysis)o).d_heatOfCombustion));
	}

	public int hashCode() {
		return super.hashCode() + 0x0ffea324 + d_heatOfCombustion.hashCode();
	}
}
