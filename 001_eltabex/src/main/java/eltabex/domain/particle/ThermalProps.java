/*
 * Holds a particle's density, specific heat and optional initial temperature as an immutable value
 * with field-based equality.
 */
package eltabex.domain.particle;

import java.io.Serializable;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class ThermalProps implements Serializable {
	static final long serialVersionUID = 1L;
	public final UnitDouble d_density;
	public final UnitDouble d_specificHeat;
	public final UnitDouble d_initTemp; // may be null

	public ThermalProps() {
		// Defaults: density 1000.0 and specific heat 4.184, in units chosen by SIUS codes 4 and
		// 11, with no initial temperature.
		this(SIUS.newud(1000.0, 4),
			SIUS.newud(4.184, 11),
			null);
	}

	public ThermalProps(UnitDouble density, UnitDouble specificHeat,
		UnitDouble initTemp)
	{
		d_density = density;
		d_specificHeat = specificHeat;
		d_initTemp = initTemp;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ThermalProps))
			return false;

		ThermalProps tp = (ThermalProps)o;

		// Density and specific heat are dereferenced directly and must not be null. Only the
		// initial temperature is null-tolerant.
		return (d_density.equals(tp.d_density) &&
			d_specificHeat.equals(tp.d_specificHeat) &&
			theUtil.equal(d_initTemp, tp.d_initTemp));
	}

	public int hashCode() {
		return 0x782fa734 +
			d_density.hashCode() +
			d_specificHeat.hashCode() +
			theUtil.hashCode(d_initTemp);
	}
}
