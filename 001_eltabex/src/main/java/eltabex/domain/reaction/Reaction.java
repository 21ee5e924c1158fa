/*
 * A named reaction made of a Fuel, FireSuppression settings, Byproducts, a HeatReleaseRate and
 * custom properties. It also has a free-text note and an active flag. Every setter replaces one
 * reference and then fires changedEvt so that listeners hear of the change. ReactionList decides
 * which reaction is active. When an object is read back, readObject upgrades old streams: it
 * builds the heat-release settings from the fuel's former area limit and fills in custom
 * properties that are missing.
 */
package eltabex.domain.reaction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.NamedPyroObject;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class Reaction extends NamedPyroObject implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Can be null. getFYI returns an empty string in its place.
	 */
	private String					d_fyi;
	private boolean					d_active;
	/**
	 * Deserialization of this class does not run these initializers, so any field missing from a
	 * stream stays null; readObject fills those fields in.
	 */
	private Fuel					d_fuel				= new Fuel();
	private FireSuppression			d_suppression		= new FireSuppression();
	private Byproducts				d_byproducts		= new Byproducts();
	private HeatReleaseRate			d_hrr				= HeatReleaseRate.newLES();
	private CustomFDSProps			d_customFDSProps	= new CustomFDSProps();

	public Reaction(String name)
	{
		super(name);
	}

	private void readObject(ObjectInputStream ois)
		throws IOException, ClassNotFoundException
	{
		ois.defaultReadObject();

		// Streams older than version 38 have no d_hrr, so it is rebuilt from the fuel's old area
		// limit.
		if (EltaBexObjectInputStream.getVersion(ois) < 38)
		{
			assert(d_hrr == null);
			HeatReleaseRate hrr = HeatReleaseRate.newLES();
			UnitDouble hrrpuaUpperLimitOld = this.d_fuel.d_hrrpuaUpperLimit;
			final UnitDouble THE_OLD_DEFAULT = SIUS.newud(200.0, 22);
			// Example: an old limit of 200 (unit 22) gives the plain LES preset with area limit 0.
			// An old limit of 150 gives LES with area limit 150 and volume limit 2500. The fuel
			// and its limit must be non-null here.
			if (!hrrpuaUpperLimitOld.equals(THE_OLD_DEFAULT))
			{
				hrr = new HeatReleaseRate(hrr.eddyDissipation, hrr.cEdc,
					hrrpuaUpperLimitOld, hrr.hrrpuvUpperLimit);
			}
			d_hrr = hrr;
		}

		// Covers streams written before custom properties were stored.
		if (d_customFDSProps == null)
		{
			d_customFDSProps = new CustomFDSProps();
		}
	}

	public CustomFDSProps getCustomFDSProps()
	{
		return d_customFDSProps;
	}

	public void setCustomFDSProps(CustomFDSProps customFDSProps)
	{
		d_customFDSProps = customFDSProps;
		changedEvt();
	}
	
	public String getFYI()
	{
		return d_fyi == null ? "" : d_fyi;
	}
	
	public void setFYI(String fyi)
	{
		d_fyi = fyi;
		changedEvt();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Reaction))
		{
			return false;
		}

		Reaction that = (Reaction) obj;

		// Leaves out the note and the active flag, so an active reaction can equal an inactive
		// one. Suppression may be null, but the other parts must be non-null.
		return	super.equals(obj) &&
				this.d_fuel.equals(that.d_fuel) &&
				theUtil.equal(this.d_suppression, that.d_suppression) &&
				this.d_byproducts.equals(that.d_byproducts) &&
				this.d_hrr.equals(that.d_hrr) &&
				this.d_customFDSProps.equals(that.d_customFDSProps);
	}

	/**
	 * Copies every component except the name, note and active flag. It shares references with that
	 * reaction instead of copying them, and fires a single change event for the whole copy.
	 */
	public void imprint(Reaction that)
	{
		this.d_fuel = that.d_fuel;
		this.d_byproducts = that.d_byproducts;
		this.d_suppression = that.d_suppression;
		this.d_hrr = that.d_hrr;
		this.d_customFDSProps = that.d_customFDSProps;
		changedEvt();
	}

	public boolean isActive()
	{
		return d_active;
	}

	public void setActive(boolean active)
	{
		d_active = active;
		changedEvt();
	}

	public Fuel getFuel()
	{
		return d_fuel;
	}

	public void setFuel(Fuel fuel)
	{
		d_fuel = fuel;
		changedEvt();
	}

	public Byproducts getByproducts()
	{
		return d_byproducts;
	}

	public void setByproducts(Byproducts byproducts)
	{
		d_byproducts = byproducts;
		changedEvt();
	}

	public FireSuppression getSuppression()
	{
		return d_suppression;
	}

	public void setSuppression(FireSuppression suppression)
	{
		d_suppression = suppression;
		changedEvt();
	}
	
	public HeatReleaseRate getHRR()
	{
		return d_hrr;
	}
	
	public void setHRR(HeatReleaseRate hrr)
	{
		d_hrr = hrr;
		changedEvt();
	}
	
	@Override
	public boolean invokesMixFrac()
	{
		// A Reaction always invokes the mixture fraction, whatever its settings.
		return true;
	}
}
