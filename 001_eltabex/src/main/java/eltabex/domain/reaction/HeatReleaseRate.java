/*
 * Holds the settings of the combustion heat-release model: an eddy-dissipation flag, the cEdc
 * coefficient, and upper limits on heat release per unit area and per unit volume. Two factories
 * give preset profiles. Reaction uses newLES for new reactions and when it upgrades old streams.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class HeatReleaseRate implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public final boolean				eddyDissipation;
	public final double					cEdc;
	public final UnitDouble				hrrpuaUpperLimit;
	public final UnitDouble				hrrpuvUpperLimit;
	
	public HeatReleaseRate(boolean eddy, double cEDC,
			UnitDouble hrrpuaUpperLimit, UnitDouble hrrpuvUpperLimit)
	{
		this.eddyDissipation = eddy;
		this.cEdc = cEDC;
		this.hrrpuaUpperLimit = hrrpuaUpperLimit;
		this.hrrpuvUpperLimit = hrrpuvUpperLimit;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof HeatReleaseRate))
		{
			return false;
		}

		HeatReleaseRate that = (HeatReleaseRate) obj;
		
		// Both limits are dereferenced, so this object's limits must be non-null.
		return	eddyDissipation == that.eddyDissipation &&
				cEdc == that.cEdc &&
				hrrpuaUpperLimit.equals(that.hrrpuaUpperLimit) &&
				hrrpuvUpperLimit.equals(that.hrrpuvUpperLimit);
	}
	
	public static HeatReleaseRate newLES()
	{
		// LES preset: the per-area limit is 0 and the per-volume limit is 2500 in SIUS unit 25.
		return new HeatReleaseRate(true, 0.1,
				SIUS.newud(0.0, 22),
				SIUS.newud(2500.0, 25));
	}
	
	public static HeatReleaseRate newDNS()
	{
		// DNS preset: the limits are swapped, with 200 per area in unit 22 and 0 per volume.
		return new HeatReleaseRate(true, 0.1,
				SIUS.newud(200.0, 22),
				SIUS.newud(0.0, 25));
	}
}
