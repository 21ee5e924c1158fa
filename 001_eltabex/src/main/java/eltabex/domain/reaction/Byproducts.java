/*
 * Records the yields of carbon monoxide, hydrogen and soot for a reaction, along with the soot
 * properties and a model of the energy released. The energy model is an abstract Energy with an
 * ideal flag and two variants. FuelEnergy is given by a heat of combustion, and OxygenEnergy by
 * the value d_epumo2. Each equals first checks that the other object has the same type and then
 * compares its fields. The subclasses call super.equals so that the ideal flag is checked as well.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class Byproducts implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public final double			d_coYield;
	public final double			d_h2Yield;
	public final double			d_sootYield;
	public final Soot			d_soot;
	public final Energy			d_energy;
	
	public Byproducts()
	{
		// Defaults to zero CO and H2 yields, a soot yield of 0.01, default Soot properties and the
		// default OxygenEnergy.
		this(0, 0, 0.01, new Soot(), new OxygenEnergy());
	}
	
	public Byproducts(double yieldCO, double yieldH2, double yieldSoot,
			Soot soot, Energy energyReleased)
	{
		d_coYield = yieldCO;
		d_h2Yield = yieldH2;
		d_sootYield = yieldSoot;
		d_soot = soot;
		d_energy = energyReleased;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Byproducts))
		{
			return false;
		}
		Byproducts that = (Byproducts) o;
		// Yields are compared with ==, so NaN never matches and 0.0 matches -0.0. The soot may be
		// null through theUtil.equal, but d_energy is dereferenced, so this object's energy must
		// be non-null.
		return	this.d_coYield == that.d_coYield &&
				this.d_h2Yield == that.d_h2Yield &&
				this.d_sootYield == that.d_sootYield &&
				theUtil.equal(this.d_soot, that.d_soot) &&
				this.d_energy.equals(that.d_energy);
	}
	
	public abstract static class Energy implements Serializable
	{
		static final long	serialVersionUID	= 1L;
		
		public final boolean	d_ideal;
		
		public Energy()
		{
			this(false);
		}
		
		public Energy(boolean ideal)
		{
			d_ideal = ideal;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof Energy))
			{
				return false;
			}
			Energy that = (Energy) o;
			return this.d_ideal == that.d_ideal;
		}
	}
	
	public static class FuelEnergy extends Energy
	{
		static final long	serialVersionUID	= 1L;
		
		public final UnitDouble	d_heatOfCombustion;
		
		public FuelEnergy(UnitDouble heatOfCombustion, boolean ideal)
		{
			super(ideal);
			d_heatOfCombustion = heatOfCombustion;
		}
		
		@Override
		public boolean equals(Object o)
		{
			// Checks the exact variant first, so a FuelEnergy never equals an OxygenEnergy even
			// when their ideal flags match.
			if (!(o instanceof FuelEnergy))
			{
				return false;
			}
			FuelEnergy that = (FuelEnergy) o;
			return super.equals(o) && this.d_heatOfCombustion.equals(that.d_heatOfCombustion);
		}
	}
	
	public static class OxygenEnergy extends Energy
	{
		static final long	serialVersionUID	= 1L;
		
		public final UnitDouble	d_epumo2;
		
		public OxygenEnergy()
		{
			// Default is 13100.0 in the SIUS unit numbered 48, and not ideal.
			this(SIUS.newud(13100.0, 48), false);
		}
		
		public OxygenEnergy(UnitDouble epumo2, boolean ideal)
		{
			super(ideal);
			d_epumo2 = epumo2;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof OxygenEnergy))
			{
				return false;
			}
			OxygenEnergy that = (OxygenEnergy) o;
			return super.equals(o) && this.d_epumo2.equals(that.d_epumo2);
		}
	}
}
