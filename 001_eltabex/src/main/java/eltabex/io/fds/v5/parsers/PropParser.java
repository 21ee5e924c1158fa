/*
 * Turns each PROP record into detector and spray model objects and registers them with the
 * container. process warns about and returns false for a record without an ID, with a warning
 * saying it goes to the additional records section. It warns about and skips a repeated ID, keeps
 * the first record per ID in d_propMap, then hands it to processProp. There, a PART_ID yields a
 * spray model and the QUANTITY value picks a heat, sprinkler or smoke link model, so one record
 * may yield a spray model and one link model. Each parse method caches its model by ID, so a
 * repeat call returns the existing object without adding it again.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.INamed;
import eltabex.domain.TimeFunction;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Particle;
import eltabex.domain.ramp.Ramp;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class PropParser extends AFDS5Parser
{
	/**
	 * One shared record built from the PROP record spec; getDefaultProp hands out this same
	 * instance to every caller.
	 */
	private final static FDSParseRecord s_defPropRec;
	static
	{
		s_defPropRec = new FDSParseRecord(
				FDS5Const.getRecordSpecs().get("PROP"), true);
	}
	
	//fields
    private final Map<String, FDSParseRecord> d_propMap = new HashMap<>();
    /**
     * One cache per model kind, keyed by PROP ID; each parse method checks its cache first, so an
     * ID yields at most one model of each kind.
     */
    private final Map<String, HeatLinkModel> d_heatLinkModels = new HashMap<>();
    private final Map<String, SmokeLinkModel> d_smokeLinkModels = new HashMap<>();
    private final Map<String, SprayModel> d_sprayModels = new HashMap<>();
    private final Map<String, SprinklerLinkModel> d_sprkLinkModels = new HashMap<>();
    
    
	public PropParser(FDS5ParsingInfo parsingInfo)
	{
		super(parsingInfo);
	}

	
	@Override
	public void getRecordTypes(Set<String> rTypes)
	{
		rTypes.add("PROP");
	}

	/**
	 * Reports no unsupported PROP fields; the given set is left unchanged.
	 */
	@Override
	public void getUnsupportedFields(String rType, Set<String> fields)
	{
		
	}
	
	@Override
	protected void done() throws FDSRecordFormatException
	{
		super.done();
	}
	
	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		String propID = rec.get("ID");
		
		// An ID that is null, empty or only whitespace counts as missing.
		if(propID == null || propID.trim().equals(""))
		{
			addWarning(rec, 
					String.format(Intl.__("%s has no ID."), "PROP"), 
					String.format(Intl.__("Adding %s to additional records section."), "PROP"));
			return false;
		}
		
		// Check if this prop name is a duplicate.
		if (d_propMap.containsKey(propID))
		{
			String note = String.format(Intl.__("Duplicate %1$s ID found: %2$s"), "PROP", propID);
			String comment = String.format(Intl.__("Ignoring %s."), "PROP");
			addWarning(rec, note, comment);
			// Returns true although the record is dropped: only the first record with an ID is
			// stored and turned into models.
			return true;
		}
		
		// Stored before processProp runs, so getProp finds the record even if model parsing then
		// throws.
		d_propMap.put(propID, rec);
		
		processProp(propID, rec);
		
		return true;
	}
	
	protected boolean processProp(String id, FDSParseRecord rec) throws FDSRecordFormatException
	{
		// Spray parsing runs first and may throw FDSRecordFormatException, in which case no link
		// model is built for this record.
		if(rec.contains("PART_ID"))
			parseSprayModel(rec);
		
		// A record with no QUANTITY makes no link model, only a spray model if PART_ID is present.
		String quant = rec.get("QUANTITY", false);
		
		if (quant != null)
		{
			// QUANTITY strings are compared exactly and case-sensitively, except spot obscuration,
			// which may be in any case; any other spelling or quantity makes no link model.
			if (quant.equals("SPRINKLER LINK TEMPERATURE"))
				parseSprinklerLinkModel(rec);
			else if (quant.equals("LINK TEMPERATURE"))
				parseHeatLinkModel(rec);
			else if (quant.equalsIgnoreCase("spot obscuration") 
					|| quant.equals("CHAMBER OBSCURATION"))
				parseSmokeLinkModel(rec);
		}
		
		return true;
	}
	
	/**
	 * Returns a PROP record for the given
	 * ID.
	 * 
	 * @param id 	The id of the prop record to
	 * 				find.
	 * @return		The PROP record, if it exists;
	 * 				or <code>null</code> if it
	 * 				does not.
	 */
	public FDSParseRecord getProp(String id)
	{
		return d_propMap.get(id);
	}
	
	public static FDSParseRecord getDefaultProp()
	{
		return s_defPropRec;
	}
	
	/**
	 * Adds the model by running the container's add task at once, flags it as added, then caches
	 * it under getName(); the parse methods name each model with its PROP ID, so later lookups by
	 * ID find it.
	 */
	private <T extends INamed> void addModel(
			IPyroManager<T> container, 
			Map<String, T> managerModels, 
			T model)
	{
		container.taskAdd(model).run();
		flagObjectAdded(model);
		managerModels.put(model.getName(), model);
	}
	
	/**
	 * Returns the cached heat link model for this ID if there is one; otherwise builds it from RTI
	 * and the initial and activation temperatures and registers it.
	 */
	protected HeatLinkModel parseHeatLinkModel(FDSParseRecord rec)
	{
		final String name =    rec.get("ID");
		HeatLinkModel hlink = d_heatLinkModels.get(name);
		if(hlink != null) return hlink;
		
		//required properties
		final UnitDouble init_temp =
				rec.get("INITIAL_TEMPERATURE", true);
		
		final UnitDouble act_temp =  
				rec.get("ACTIVATION_TEMPERATURE", true);
		
		final UnitDouble rti =       rec.get("RTI", true);
		
		hlink = new HeatLinkModel(name, rti, init_temp, act_temp);
		
		addModel(getContainer().getHeatLinkModels(), d_heatLinkModels, hlink);
		
		return hlink;		
	}
	
	protected SmokeLinkModel parseSmokeLinkModel(FDSParseRecord rec)
	{
		final String name = rec.get("ID");
		SmokeLinkModel slink = d_smokeLinkModels.get(name);
		if(slink != null) return slink;
		
		//required properties
		final UnitDouble act_obsc = 
				rec.get("ACTIVATION_OBSCURATION", true);
		
		//optional difference
		ExSpec smoke = null;
		// SPEC_ID is optional; a name matching no ExSpec leaves smoke null with a warning, the
		// same result as when SPEC_ID is absent.
		final String smokeName = rec.get("SPEC_ID", false);
		if(smokeName != null)
		{
			smoke = findObject(ExSpec.class, smokeName);
			if(smoke == null)
			{
				String note = String.format(
						Intl.__("Could not find custom smoke species, \"%s.\""), 
						smokeName);
				String comment = String.format(
						Intl.__("Tracking default smoke."));
				
				addWarning(rec, note, comment);
			}
		}

		SmokeLinkModel.ISpec model;
		
		// Any one of the four coefficients selects the Cleary model, and then all four are read;
		// otherwise the Heskestad model needs only LENGTH.
		if(rec.contains("ALPHA_C") || rec.contains("ALPHA_E") ||
		   rec.contains("BETA_C") || rec.contains("BETA_E"))
		{
			//Model 2 (Cleary et al.)
			final double ac = rec.getDouble("ALPHA_C", true),
				         ae = rec.getDouble("ALPHA_E", true), 
				         bc = rec.getDouble("BETA_C", true), 
				         be = rec.getDouble("BETA_E", true);
	
			// Constructor order is alpha_c, beta_c, alpha_e, beta_e, which differs from the order
			// the values are read.
			model = new SmokeLinkModel.Cleary(ac, bc, ae, be);
		}
		else
		{
			//Model 1 (Heskestad)
			final UnitDouble length = rec.get("LENGTH", true);
			
			model = new SmokeLinkModel.Heskestad(length);
		}
		
		slink = new SmokeLinkModel(name, act_obsc, smoke, model);
		
		addModel(getContainer().getSmokeLinkModels(), d_smokeLinkModels, slink);
		
		return slink;
	}
	
	/**
	 * Same inputs as parseHeatLinkModel plus C_FACTOR, cached separately in d_sprkLinkModels.
	 */
	protected SprinklerLinkModel parseSprinklerLinkModel(FDSParseRecord rec)
	{
		final String name = rec.get("ID");
		SprinklerLinkModel hlink = d_sprkLinkModels.get(name);
		if(hlink != null) return hlink;
		
		//required properties
		final UnitDouble init_temp =
				rec.get("INITIAL_TEMPERATURE", true);
		
		final UnitDouble act_temp =  
				rec.get("ACTIVATION_TEMPERATURE", true);
		
		final UnitDouble rti =       rec.get("RTI", true);
		final UnitDouble c =         rec.get("C_FACTOR", true);
						
		hlink = new SprinklerLinkModel(name, rti, init_temp, act_temp, c);
		
		addModel(getContainer().getSprinklerLinkModels(), d_sprkLinkModels, hlink);
		
		return hlink;
	}
	
	protected SprayModel parseSprayModel(FDSParseRecord rec) throws FDSRecordFormatException
	{
		final String name =    rec.get("ID");
		SprayModel spray = d_sprayModels.get(name);
		if(spray != null) return spray;
		
		//required properties
		final UnitDouble offset = 
				rec.get("OFFSET", true);
		
		//optional properties
		final String partName = rec.get("PART_ID", false);
		// A PROP with no PART_ID or an unknown particle name fails as a whole with
		// FDSRecordFormatException.
		if(partName == null)
			throw new FDSRecordFormatException(rec, String.format(
						Intl.__("%s was not specified."), "PART_ID"));
				
		final Particle part = getParsingInfo().findParticle(partName);
		if(part == null)
			throw new FDSRecordFormatException(rec, String.format(
					Intl.__("Particle %s could not be found."), partName));
		
		final List<SprayModel.Jet> jets = parseJets(rec, name);
		
		int partsPerSec = rec.getInteger("DROPLETS_PER_SECOND", true);
		
		// The value read above is kept when the record has DROPLETS_PER_SECOND; otherwise a
		// generic particle description with d_dropsPerSec of, say, 5000 replaces it, while -1
		// leaves it unchanged.
		if(!rec.contains("DROPLETS_PER_SECOND"))
		{
			IParticleDesc desc = part.getDescription();
			
			if(desc instanceof GenericPartDesc)
			{
				GenericPartDesc gdesc = (GenericPartDesc) desc;
				
				if(gdesc.d_dropsPerSec != -1)
					partsPerSec = gdesc.d_dropsPerSec;
			}
		}
		
		UnitDouble dtInsert = rec.getUnitDouble("DT_INSERT", false);
		
		// Without DT_INSERT on the PROP, the insertion interval from the particle description's
		// output settings is used.
		if(dtInsert == null)
			dtInsert = part.getDescription().getOutput().d_dtInsert;
		

		final SprayModel.FlowRate flowRate = parseFlowRate(rec);
		
		spray = new SprayModel(name, 
				part, 
				offset,
				flowRate, 
				partsPerSec, 
				dtInsert, 
				jets);
		
		addModel(getContainer().getSprayModels(), d_sprayModels, spray);
		
		return spray;
	}
	
	/**
	 * Counts the non-null arguments, e.g. (k, null, f) gives 2; no arguments gives 0.
	 */
	private static <T> int countNonNull(T... vals)
	{
		int count = 0;
		for(T item : vals)
			if(item != null) count++;
		
		return count;
	}
	
	/**
	 * Picks one flow-rate form in order: PRESSURE_RAMP gives a varying rate, else FLOW_RATE an
	 * explicit rate, else K_FACTOR and OPERATING_PRESSURE a pressurized rate; all three share the
	 * FLOW_TAU/FLOW_RAMP time function.
	 */
	private SprayModel.FlowRate parseFlowRate(FDSParseRecord rec) throws FDSRecordFormatException
	{
		final TimeFunction tf = parseTimeFunction(rec, 
				"FLOW_TAU", "FLOW_RAMP", true);
		
		if(rec.contains("PRESSURE_RAMP"))
		{
			String rampName = rec.getString("PRESSURE_RAMP");
			
			Ramp ramp = getParsingInfo().getRamp(rampName, 
					SprayModel.VaryingFlowRate.DEF_RAMP_INPUT, 
					39, 
					true, false);
			
			// A missing ramp is an error, not a warning, so the whole PROP fails.
			if(ramp == null)
				throw new FDSRecordFormatException(rec, 
						String.format(Intl.__("The RAMP, \"%s\", does not exist."), 
								rampName));
			
			final UnitDouble k = rec.get("K_FACTOR", false);
			final UnitDouble p = rec.get("OPERATING_PRESSURE", false);
			final UnitDouble f = rec.get("FLOW_RATE", false);
			
			// Any two of the three suffice, e.g. K_FACTOR and FLOW_RATE without OPERATING_PRESSURE
			// pass with p null, which is passed on as is.
			if(countNonNull(k, p, f) < 2)
				throw new FDSRecordFormatException(rec, 
						String.format(Intl.__(
								"Sprinklers and nozzles with varying pipe pressure must specify at least two of"
								+ "\nthese properties: %1$s, %2$s, and %3$s."), 
								"K_FACTOR", "OPERATING_PRESSURE", "FLOW_RATE"));
			
			return new SprayModel.VaryingFlowRate(ramp, p, k, f, tf);
		}
		else if(rec.contains("FLOW_RATE"))
		{
			// contains() above guarantees FLOW_RATE is present here.
			final UnitDouble f = rec.get("FLOW_RATE", false);
			
			return new SprayModel.ExplicitFlowRate(f, tf);
		}
		else
		{
			final UnitDouble k = rec.get("K_FACTOR", true);
			final UnitDouble p = rec.get("OPERATING_PRESSURE", true);
			
			return new SprayModel.PressurizedFlowRate(p, k, tf);
		}
	}
	
	/**
	 * Builds either one jet per spray pattern table row, or a single jet carrying the whole flow
	 * from droplet velocity or orifice diameter plus SPRAY_ANGLE.
	 */
	private List<SprayModel.Jet> parseJets(FDSParseRecord rec, String propName) 
			throws FDSRecordFormatException
	{
		if(rec.contains("SPRAY_PATTERN_TABLE"))
		{
			final String tableName = (String) rec.get("SPRAY_PATTERN_TABLE");
			
			final List<List<Double>> table = getParsingInfo().getTable(tableName);
			
			if(table == null)
				throw new FDSRecordFormatException(rec, 
						String.format(Intl.__("Table %s could not be found."), tableName));
			
			final List<SprayModel.Jet> jets = new ArrayList<>( table.size() );
			double total_flow_fraction = 0.0;
			
			for(List<Double> row : table)
			{
				// Each row needs at least six columns and only the first six are used: column 5 is
				// the flow fraction, column 4 is the first jet argument, and columns 2, 3, 0 and 1
				// follow in that order.
				if(row.size() < 6)
					throw new FDSRecordFormatException(rec, 
							String.format(Intl.__("%s must have 6 columns."), "SPRAY_PATTERN_TABLE"));
				
				final double flowFrac = row.get(5);
				if(flowFrac < 0.0 || flowFrac > 1.0)
					throw new FDSRecordFormatException(rec, 
							Intl.__("Flow fraction must be between 0 and 1 inclusive."));
				
				SprayModel.Jet jet = new SprayModel.Jet(
						SIUS.newud(row.get(4), 8), 
						null, 
						flowFrac, 
						SIUS.newud(row.get(2), 29), 
						SIUS.newud(row.get(3), 29), 
						SIUS.newud(row.get(0), 29), 
						SIUS.newud(row.get(1), 29));
				
				jets.add(jet);
				
				total_flow_fraction += flowFrac;
			}
			
			// Fractions are summed over all rows, and the small margin above 1 absorbs rounding:
			// 0.33333, 0.33333 and 0.33334 pass, while 0.5 and 0.6 (1.1) fail; an empty table
			// gives an empty list.
			if(total_flow_fraction > 1.00001)
				throw new FDSRecordFormatException(rec,
						Intl.__("Total flow fraction must be "
								+ "less than or equal to 1."));
			
			return jets;
		}
		else
		{
			UnitDouble dv = rec.get("DROPLET_VELOCITY", true);
			UnitDouble od = rec.getUnitDouble("ORIFICE_DIAMETER", false);
			
			// With both fields, droplet velocity wins and the orifice diameter is dropped with a
			// warning; with only ORIFICE_DIAMETER, dv is cleared so the jet carries od alone.
			if(od != null && rec.contains("DROPLET_VELOCITY"))
			{
				String note = String.format(
						Intl.__("PROP %1$s specifies both %2$s and %3$s."), 
						propName, "ORIFICE_DIAMETER", "DROPLET_VELOCITY");
				String comment = String.format(
						Intl.__("Ignoring %s."), "ORIFICE_DIAMETER");
				
				addWarning(rec, note, comment);
				od = null;
			}
			else if(od != null)
			{
				dv = null; //use the orifice diam to calculate dv
			}
				
			final FDSArray sprayAngle = rec.getArray("SPRAY_ANGLE", true);
			
			// SPRAY_ANGLE elements 0 and 1 become the jet's two angles, and the single jet takes
			// flow fraction 1.0.
			return Arrays.asList(
					new SprayModel.Jet(dv, 
							od, 
							1.0, 
							(UnitDouble) sprayAngle.get(0), 
							(UnitDouble) sprayAngle.get(1)));
		}
	}
}
