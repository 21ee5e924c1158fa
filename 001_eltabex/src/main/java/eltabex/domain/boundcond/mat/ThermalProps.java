/*
 * Holds one material's thermal properties as immutable, serializable public fields: conductivity
 * and specific heat as heat-based values, density and absorption coefficient as unit values, and
 * emissivity as a plain number, all compared field by field in equals.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import eltabex.domain.IHeatBasedValue;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * Thermal properties {conductivity, specific heat, emissivity, density, abs. coeff.}
 */
public class ThermalProps implements Serializable {
	static final long serialVersionUID = 1L;
	public final IHeatBasedValue d_conductivity;
	public final IHeatBasedValue d_specificHeat;
	public final UnitDouble d_density;
	public final UnitDouble d_absorptionCoeff;
	public final double d_emissivity;
	
	public ThermalProps() {
		this(new IHeatBasedValue.Constant(SIUS.newud(0.1, 19)),
			 SIUS.newud(500., 4),
			 new IHeatBasedValue.Constant(SIUS.newud(1.0, 11)),
			 0.9,
			 SIUS.newud(5e4, 13));
	}
	
	/**
	 * Parameters come in the order conductivity, density, specific heat, emissivity, absorption
	 * coefficient, which differs from the field declaration order; the no-argument constructor
	 * passes its defaults in this order.
	 */
	public ThermalProps(IHeatBasedValue conductivity, UnitDouble density,
			IHeatBasedValue specificHeat, double emissivity, UnitDouble absorptionCoeff) {
		d_conductivity = conductivity;
		d_specificHeat = specificHeat;
		d_density = density;
		d_emissivity = emissivity;
		d_absorptionCoeff = absorptionCoeff;
	}

	/**
	 * @return true if this ThermalProps has elements equal to this one
	 */
	public boolean equals(Object obj) {
	    if (!(obj instanceof ThermalProps)) return false;
	    ThermalProps thermProps = (ThermalProps) obj;
		// Emissivity is a primitive compared with ==; the other four fields are called through
		// equals, so they must be non-null here.
		return d_emissivity == thermProps.d_emissivity &&
				d_density.equals(thermProps.d_density) &&
				d_absorptionCoeff.equals(thermProps.d_absorptionCoeff) &&
				d_conductivity.equals(thermProps.d_conductivity) &&
				d_specificHeat.equals(thermProps.d_specificHeat);
	}
}
