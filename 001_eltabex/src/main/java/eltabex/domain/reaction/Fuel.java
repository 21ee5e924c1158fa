/*
 * Describes a fuel by its counts of carbon, hydrogen, oxygen, nitrogen and other atoms, and by the
 * molecular weight of the other part. It also holds the ambient oxygen mass fraction and the fuel
 * mass fraction. The default is a C3H8 fuel with an ambient O2 mass fraction of 0.23 and a fuel
 * mass fraction of 1.0.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class Fuel implements Serializable
{
	static final long			serialVersionUID	= 1L;
	
	public final double			d_carbon;
	public final double			d_hydrogen;
	public final double			d_oxygen;
	public final double			d_nitrogen;
	public final double			d_other;
	public final UnitDouble				d_mwOther;
	public final double			d_ambMassFracO2;
	public final double			d_massFracFuel;
	/**
	 * The only non-final field, and no constructor sets it. equals ignores it, and
	 * Reaction.readObject only reads it from older streams.
	 */
	public UnitDouble			d_hrrpuaUpperLimit;
	
	public Fuel()
	{
		this(3, 8, 0, 0, 0, SIUS.newud(28.0, 17), .23, 1.0);
	}
	
	public Fuel(double nC, double nH, double nO, double nN, double nOther,
			UnitDouble mwOther, double ambMassFracO2, double massFracFuel)
	{
		d_carbon = nC;
		d_hydrogen = nH;
		d_oxygen = nO;
		d_nitrogen = nN;
		d_other = nOther;
		d_mwOther = mwOther;
		d_ambMassFracO2 = ambMassFracO2;
		d_massFracFuel = massFracFuel;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Fuel))
		{
			return false;
		}
		Fuel that = (Fuel) o;
		// Compares with ==, so NaN atom counts or fractions never match. d_mwOther may be null
		// through theUtil.equal.
		return	this.d_carbon == that.d_carbon &&
				this.d_hydrogen == that.d_hydrogen &&
				this.d_oxygen == that.d_oxygen &&
				this.d_nitrogen == that.d_nitrogen &&
				this.d_other == that.d_other &&
				theUtil.equal(this.d_mwOther, that.d_mwOther) &&
				this.d_ambMassFracO2 == that.d_ambMassFracO2 &&
				this.d_massFracFuel == that.d_massFracFuel;
	}
}
