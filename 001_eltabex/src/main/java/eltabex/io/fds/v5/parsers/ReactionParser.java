/*
 * Turns each REAC record into a Reaction and adds it to the container. A record with any
 * finite-rate field is not parsed; process warns and returns false. Otherwise the name comes from
 * ID or is made unique, then fuel, heat release, byproducts, suppression and custom properties are
 * parsed in turn. existsStatus then decides whether the finished reaction is added.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.managers.Util;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.FireSuppression;
import eltabex.domain.reaction.Fuel;
import eltabex.domain.reaction.HeatReleaseRate;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.Soot;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

public class ReactionParser extends AFDS5Parser
{
	public ReactionParser(FDS5ParsingInfo parsingInfo)
	{
		super(parsingInfo);
	}

	@Override
	public void getRecordTypes(Set<String> rTypes)
	{
		rTypes.add("REAC");
	}

	@Override
	public void getUnsupportedFields(String rType, Set<String> fields)
	{
	}

	@Override
	public boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		// Any one of these six fields is enough to reject the whole record.
		if(   rec.contains("BOF")
		   || rec.contains("E")
		   || rec.contains("FUEL")
		   || rec.contains("N_S")
		   || rec.contains("NU")
		   || rec.contains("OXIDIZER"))
		{
			addWarning(rec, 
					Intl.__("EltaBex does not currently support finite-rate reactions."), 
					Intl.__("Adding reaction to additional records section."));
			return false;
		}
		
		String name = rec.get("ID");
		
		// A blank or missing ID gets a generated name built from the REAC label and unique among
		// the existing reactions.
		if(name == null || name.trim().equals(""))
			name = Util.getUniqueName(getContainer().getReactions(), Intl.__("REAC"));
			
		final Reaction reac = new Reaction(name);
		
		reac.setFYI(rec.getString("FYI", false));
		reac.setFuel(parseFuel(rec));
		
		reac.setHRR(parseHRR(rec));
		reac.setByproducts(parseByproducts(rec));
		reac.setSuppression(parseSuppression(rec));
		reac.setCustomFDSProps(getCustomVals(rec));
		
		// The fully built reaction is checked; a nonzero status returns through convertToReturn
		// without adding it.
		int status = existsStatus(rec, reac, Reaction.class);
		
		if(status != 0) return convertToReturn(status);
		
		getContainer().getReactions().taskAdd(reac).run();
		flagObjectAdded(reac);
		
		return true;
	}
	
	
	private Fuel parseFuel(FDSParseRecord rec)
	{
		final double c = rec.get("C", true);
		final double h = rec.get("H", true);
		final double o = rec.get("O", true);
		final double n = rec.get("N", true);
		
		final double other = rec.get("OTHER", true);
		UnitDouble mw_other = null;
		// MW_OTHER is read only when OTHER is positive; otherwise mw_other stays null.
		if(other > 0.0) mw_other = rec.getUnitDouble("MW_OTHER", true);
		
		final double yo2_inf =
				rec.get("Y_O2_INFTY", true);

		final double yf_inlet =
				rec.get("Y_F_INLET", true);

		//record is C, H, O, N, OTHER, MW_OTHER, Y_O2_INFTY, Y_F_INLET
		
		return new Fuel(c, h, o, n, other, mw_other, yo2_inf, yf_inlet);
	}
	
	private HeatReleaseRate parseHRR(FDSParseRecord rec)
	{
		return new HeatReleaseRate(
				//record is EDDY_DISSIPATION, C_EDC, HRRPUA_SHEET, HRRPUV_AVERAGE
				rec.getBoolean("EDDY_DISSIPATION", true),
				rec.getDouble("C_EDC", true), 
				rec.getUnitDouble("HRRPUA_SHEET", true), 
				rec.getUnitDouble("HRRPUV_AVERAGE", true));
	}
	
	private FireSuppression parseSuppression(FDSParseRecord rec)
	{
		//record is CRITICAL_FLAME_TEMPERATURE, X_O2_LL
		
		final double x_o2 = rec.get("X_O2_LL", true);
		
		// An X_O2_LL of exactly 0.0 gives no suppression object, and the critical flame
		// temperature is then not read.
		if(x_o2 == 0.0) return null;
		
		final UnitDouble crit_flame_temp = rec.get("CRITICAL_FLAME_TEMPERATURE", true);
		
		return new FireSuppression(x_o2, crit_flame_temp);
	}
	
	private Byproducts parseByproducts(FDSParseRecord rec)
	{
		//record is CO_YIELD, H2_YIELD, SOOT_YIELD, IDEAL, EPUMO2 [, HEAT_OF_COMBUSTION]
		final double co = rec.get("CO_YIELD", true);
		final double h2 = rec.get("H2_YIELD", true);
		final double soot_y = rec.get("SOOT_YIELD", true);
		
		// Soot details are parsed only for a positive soot yield; otherwise soot is null.
		final Soot soot = soot_y > 0.0 ? parseSoot(rec) : null; 
		
		boolean ideal = rec.get("IDEAL", true);
		
		final Byproducts.Energy energy;
		
		// HEAT_OF_COMBUSTION, when present, takes precedence, and EPUMO2 is then not read.
		if(rec.contains("HEAT_OF_COMBUSTION"))
		{
			final UnitDouble hoc = rec.get("HEAT_OF_COMBUSTION", false);
			energy = new Byproducts.FuelEnergy(hoc, ideal);
		}
		else
		{
			final UnitDouble epumo2 = rec.get("EPUMO2", true);
			energy = new Byproducts.OxygenEnergy(epumo2, ideal);
		}
		
		return new Byproducts(co, h2, soot_y, soot, energy);
	}
	
	private Soot parseSoot(FDSParseRecord rec)
	{
		final double soot_h = rec.get("SOOT_H_FRACTION", true);
		final UnitDouble max_vis = rec.get("MAXIMUM_VISIBILITY", true);
		
		final double vis_fac = rec.get("VISIBILITY_FACTOR", true);
		
		// The mass extinction coefficient is read only when the visibility factor is positive,
		// else null.
		final UnitDouble mass_ext_coeff = 
				vis_fac > 0.0 ? rec.getUnitDouble("MASS_EXTINCTION_COEFFICIENT", true) : null; 

		return new Soot(soot_h, max_vis, mass_ext_coeff, vis_fac);
	}
}
