/*
 * Turns each SURF record into a Surface and adds it to the container's surface manager. process
 * reads the name, color and texture, then calls parseSurfaceDesc. That method runs every
 * sub-parser first and then picks one surface kind from the groups of fields that are present:
 * adiabatic, burner, fan, air intake, blower, constant temperature, leak, inert or layered. Zones
 * and extra species are looked up through the two parsers given to the constructor, and particles
 * and materials through the parsing info. The lookups happen while each record is processed, so a
 * SURF can only name objects already registered by then.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.TextureDBMgr;
import eltabex.domain.ExSpec;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.AirDuct;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.FanSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISlip;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.LeakSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SpecInjList;
import eltabex.domain.boundcond.surf.SpeciesInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.boundcond.surf.ZonePath;
import eltabex.domain.particle.Particle;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;
import eltabex.domain.zones.Zone;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.FDS5Const;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.Lists;

public class SurfaceParser extends AFDS5Parser {

	
	/**
	 * Resolves extra-species indexes from MASS_FRACTION and MASS_FLUX entries; index i in those
	 * lists maps to getSpec(i-1).
	 */
	private final ExSpecParser d_specParser;
	/**
	 * Resolves the integer zone IDs used by LEAK_PATH and DUCT_PATH.
	 */
	private final ZoneParser d_zoneParser;
	
	public SurfaceParser(FDS5ParsingInfo pi, ExSpecParser parser,
			ZoneParser zpp) {
		super(pi);
		d_specParser = parser;
		d_zoneParser = zpp;
	}
	
	/**
	 * Claims only the SURF record type.
	 */
	@Override
	public void getRecordTypes(Set<String> set) {
		set.add("SURF");
	}

	/**
	 * Adds to the caller's set the SURF field names this parser does not read; the type argument
	 * is not consulted.
	 */
	@Override
	public void getUnsupportedFields(String type, Set<String> fields) {
		fields.add("CELL_SIZE_FACTOR");
		fields.add("STRETCH_FACTOR");
		fields.add("EMISSIVITY_BACK");
		fields.add("SPREAD_RATE");
		fields.add("XYZ");
		
		fields.add("EXTERNAL_FLUX");
		fields.add("RAMP_EF");
		fields.add("TAU_EF");
		fields.add("H_FIXED");
	}

	@Override
	public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
		// A failed name check rejects the record before anything else is parsed, so no warnings
		// come from its other fields.
		String name = (String) rec.get("ID");
		if ( ! checkName(rec, name) )
			return false;
		
		String desc = (String) rec.get("FYI");
		Color col = parseColor(rec, "RGB", "COLOR", "TRANSPARENCY", true);
		TextureInfo tinfo = parseTexInfo(rec);
		ISurfDesc surfDesc = parseSurfaceDesc(rec);
		
		// FYI is optional and is only set when present, so a Surface built without it keeps its
		// own default.
		Surface surf = new Surface(name, col, tinfo, surfDesc);
		if ( desc != null)
			surf.setFYI(desc);
		
		surf.setCustomFDSProps(getCustomVals(rec));
		
		// The existence check runs after the full Surface is built because it receives the Surface
		// itself; a nonzero status ends processing without adding it.
		int existStatus = existsStatus(rec, surf, Surface.class);
		if ( existStatus != 0 )
			return convertToReturn(existStatus);
		
		// The add task is run at once, so the surface is registered before flagObjectAdded records
		// it.
		getContainer().getSurfaceMgr().taskAdd(surf).run();
		
		flagObjectAdded(surf);
		
		return true;
	}
	
	private TextureInfo parseTexInfo(final FDSParseRecord rec) {
		// A SURF with no TEXTURE_MAP has no texture at all, not a default one.
		String texMap = (String) rec.get("TEXTURE_MAP", false);
		if ( texMap == null )
			return null;
		
		// load the texture if necessary
		TextureInfo texInfo = null;
		
		TextureDBMgr textureMgr = getContainer().getTextureDBMgr();
		TextureDB texDB = textureMgr.getDatabase();
		
		// A texture name already in the database reuses a copy of its default info. An unknown
		// name is only loaded when a file is being parsed; otherwise texInfo stays null and no
		// warning is given.
		if ( texDB.names().contains(texMap) ) {
			// we're using a known texture
			texInfo = new TextureInfo(texDB.getDefaultInfo(texMap));
		} else if ( getParsingInfo().getParsingFile() != null ) {
			// we need to add a new texture
			try {
				FDSParsingInfo pi = getParsingInfo();
				// The texture file is resolved relative to the directory of the file being parsed,
				// so TEXTURE_MAP is treated as a path next to that input file.
				File dir = new File(pi.getParsingFile());
				dir = dir.getParentFile();
				File matlFile = new File(dir, texMap);
				texInfo = textureMgr.addToDB(matlFile);
				
				
				// The database default for the newly added texture takes the record's width and
				// height, with defaults filled in when the record gives none. Later surfaces that
				// name this texture then copy those sizes.
				TextureInfo di = texDB.getDefaultInfo(texInfo.getTexID());
				
				UnitDouble width = (UnitDouble) rec.get("TEXTURE_WIDTH", true);
				UnitDouble height = (UnitDouble) rec.get("TEXTURE_HEIGHT", true);
				
				di.setWidth(width);
				di.setHeight(height);
				
			} catch (Throwable t) {
				addWarning(rec, 
						"Unable to create texture: " + texMap, "Texture Removed");
				t.printStackTrace();
				texInfo = null;
			}
		}
		
		// Explicit TEXTURE_WIDTH or TEXTURE_HEIGHT values override the copied or loaded info on
		// this surface only.
		if ( texInfo != null ) {
			if ( rec.contains("TEXTURE_WIDTH") )
				texInfo.setWidth( rec.getUnitDouble("TEXTURE_WIDTH", false));
			
			if ( rec.contains( "TEXTURE_HEIGHT") )
				texInfo.setHeight( rec.getUnitDouble("TEXTURE_HEIGHT", false));
		
		}
		
		return texInfo;
	}
	
	private ISurfDesc parseSurfaceDesc(
			final FDSParseRecord rec) throws FDSRecordFormatException {
		// ADIABATIC short-circuits everything else. Only slip settings are read, and every other
		// thermal or flow field on the record is left unparsed.
		boolean adiabatic = (Boolean) rec.get("ADIABATIC", true);
		if ( adiabatic ) {
			ISlip slip = parseSlip(rec);
			return new SurfDescStatic.Adiabatic(slip);
		}

		// All sub-parsers run before the surface kind is chosen, so their warnings and format
		// errors are raised even for fields the chosen kind later ignores.
		ParticleInjection pinj = parsePartInj(rec);

		SpecInjList specInj = parseSpeciesInjection(rec);
		HeatRelease hrr = parseHeatRelease(rec);
		Fuel.IReaction reac = parseReaction(rec, hrr);

		SurfComposition sc = parseSurfComposition(rec);
		
		TempRegulation regulation = parseTempRegulation(rec);

		ZonePath leakPath = parseZonePath(rec, "LEAK_PATH");

		// One-element array used as an out-parameter; parseAirFlow sets it to true when the flow
		// enters through the front of the surface.
		boolean[] inflow = new boolean[1];
		// The first pass passes no species list, so species injection alone does not count as air
		// flow when deciding whether the surface is a fan.
		AirFlow airFlow = parseAirFlow(rec, null, inflow);

		// A surface is layered when it has any material layer or names any of ROUGHNESS,
		// FREE_SLIP, NO_SLIP or GEOMETRY; everything else is one of the simple kinds below.
		if ( sc.d_layers.isEmpty()
				&& ! rec.contains("ROUGHNESS") 
				&& ! rec.contains("FREE_SLIP")
				&& ! rec.contains("NO_SLIP")
				&& ! rec.contains("GEOMETRY") ) {
			// A heat release makes the surface a burner; air flow, extra species and a leak path
			// are then reported and dropped.
			if ( hrr != null ) {
				if ( airFlow != null )
					addWarning(rec, 
							Intl.__("Forced air flow information cannot be specified on burners."),
							Intl.__("Ignoring forced air flow information."));

				if ( specInj != null )
					addWarning(rec, 
							Intl.__("Burning surfaces cannot inject extra species."), 
							Intl.__("Ignoring extra species."));

				if ( leakPath != null )
					addWarning(rec, 
							Intl.__("Burners cannot have a LEAK_PATH."),
							Intl.__("Ignoring LEAK_PATH."));

				if (regulation == null) {
					// burners always get a temperature regulation
					regulation = TempRegulation.newDefault();
				}

				return new BurnerSurfDesc(regulation, hrr, pinj);

			} else {
				// Air flow on a porous surface makes a fan. A non-porous surface with air flow, or
				// any surface with species injection, goes on to the blower and air intake cases.
				boolean porous = rec.getBoolean("POROUS", true);
				if ( airFlow != null && porous) {
					// then this is a fan
					if ( specInj != null )
						addWarning(rec, Intl.__("Species injection is not allowed on porous surfaces."),
								Intl.__("Ignoring species injection."));

					if ( leakPath != null )
						addWarning(rec, Intl.__("Fans cannot have a LEAK_PATH."),
								Intl.__("Ignoring LEAK_PATH for fan surface."));

					return new FanSurfDesc(airFlow);
				} else {
					// The second pass includes the species list, so a surface with only MASS_FLUX
					// or MASS_FRACTION species still gets an AirFlow and becomes a blower.
					airFlow = parseAirFlow(rec, specInj, inflow);

					if ( airFlow != null) {
						// then this is a blower
						if ( leakPath != null )
							addWarning(rec, Intl.__("LEAK_PATH is not allowed on exhaust and supply surfaces."),
									Intl.__("Ignoring LEAK_PATH."));
						// The inflow flag comes from the sign handling in extractFlowRate; an
						// intake keeps only its air flow, and temperature and particles are not
						// used.
						if ( inflow[0] ) {
							if ( regulation != null )
								addWarning(rec, Intl.__("Temperature information is irrelevant for air intake surfaces."),
										Intl.__("Ignoring temperature information."));

							return new InFlowSurfDesc(airFlow);

						} else {
							// Blowers, like burners, always carry a temperature regulation,
							// falling back to the default one.
							if (regulation == null)
								regulation = TempRegulation.newDefault();

							return new BlowerSurfDesc(regulation, airFlow, pinj);
						}
					} else {
						// With no air flow, temperature regulation makes a constant-temperature
						// surface. Without it, a LEAK_PATH makes a leak surface, and anything else
						// is inert.
						if ( regulation != null ) {
							if ( leakPath != null )
								addWarning(rec, Intl.__("LEAK_PATH is not allowed on temperature-regulated surfaces."),
										Intl.__("Ignoring LEAK_PATH."));

							return new ConstantTempSurfDesc(regulation, pinj);

						} else {
							if ( leakPath != null )
								return new LeakSurfDesc(leakPath, porous);
							else
								return new SurfDescStatic.Inert();
						}
					}
				}
			}
		} else {
			// this is a layered surface
			if ( airFlow != null)
				addWarning(rec, 
						Intl.__("Forced air flow information cannot be specified on layered surfaces."), 
						Intl.__("Ignoring forced air flow information."));

			if ( regulation != null ) 
				addWarning(rec,  
						Intl.__("Surface temperature information cannot be specified on layered surfaces."), 
						Intl.__("Ignoring temperature information."));

			ISlip slip = parseSlip(rec);

			
			assert reac != null;
			
			// Layered surfaces take the reaction chosen by parseReaction: material-driven when
			// there is no heat release, manual when there is one.
			boolean burnAway = (Boolean) rec.get("BURN_AWAY", true);

			UnitDouble sd = rec.getUnitDouble("SURFACE_DENSITY", true);
			// A negative SURFACE_DENSITY is treated as not given and passed on as null.
			if ( sd.getValueNoUnit() < 0)
				sd = null;

			String geom = rec.getString("GEOMETRY");
			// GEOMETRY defaults to flat; an unrecognized value warns and also stays flat.
			LayeredSurfDesc.Geometry g = LayeredSurfDesc.Geometry.FLAT;
			if ( geom != null) {
				if (geom.equals("CYLINDRICAL")) {
					g = LayeredSurfDesc.Geometry.CYLINDRICAL;
				} else if ( geom.equals("SPHERICAL")){
					g = LayeredSurfDesc.Geometry.SPHERICAL;
				} else {
					String warning = String.format(
							Intl.__("Unknown GEOMETRY, %s."), geom);
					addWarning(rec, warning, Intl.__("Ignoring GEOMETRY."));
				}
			}

			return new LayeredSurfDesc(g , slip, reac, sc, specInj, pinj, burnAway, leakPath, sd);

		}

	}
	
	private ISlip parseSlip(final FDSParseRecord rec) 
			throws FDSRecordFormatException {
		
		// Both flags and ROUGHNESS are read with defaults, so the values are never null here.
		boolean freeSlip = rec.getBoolean("FREE_SLIP", true);
		boolean noSlip = rec.getBoolean("NO_SLIP", true);
		
		UnitDouble roughness = rec.getUnitDouble("ROUGHNESS", true);
		
		// NO_SLIP wins when both flags are set, as the order of checks below shows.
		if ( freeSlip == true && noSlip == true ) {
			addWarning(rec, 
					Intl.__("FREE_SLIP cannot be used in conjunction with NO_SLIP."), 
					Intl.__("Using NO_SLIP."));
		}
		
		// Roughness is only used when neither slip flag is set. For example, NO_SLIP with
		// ROUGHNESS 0.001 warns and returns NO_SLIP, while ROUGHNESS 0.001 alone returns a
		// RoughSlip of 0.001.
		if ( (freeSlip || noSlip) && roughness.getValueNoUnit() != 0) {
			addWarning(rec, 
					Intl.__("ROUGHNESS should not be used in conjection with FREE_SLIP or NO_SLIP."), 
					Intl.__("Ignoring ROUGHNESS"));
		}
		
		if ( noSlip ) {
			return ISlip.NO_SLIP;
		} else if ( freeSlip ) {
			return ISlip.FREE_SLIP;
		}else {
			return new ISlip.RoughSlip(roughness);
		}
	}

	
	/**
	 * Returns null when there is no valid DUCT_PATH; MAX_PRESSURE is read with its default
	 * whenever a duct exists.
	 */
	private AirDuct parseAirDuct(final FDSParseRecord rec) {
		ZonePath duct = parseZonePath(rec, "DUCT_PATH");
		if (duct == null)
			return null;
		
		UnitDouble pressure = rec.getUnitDouble("MAX_PRESSURE", true);
		
		return new AirDuct(duct, pressure);
	}
	
	private ZonePath parseZonePath(final FDSParseRecord rec, final String key) {
		if ( !rec.contains(key) )
			return null;

		// The array holds two zone IDs, the two ends of the path, at positions 0 and 1.
		FDSArray array = rec.getArray(key, true);

		int id1 = (Integer) array.get(0);
		int id2 = (Integer) array.get(1);

		// A path from a zone to itself is rejected with a warning rather than an error, and the
		// path is dropped.
		if (id1 == id2) {
			addWarning(rec, String.format(Intl.__("%s must specify two different ZONEs."), key),
					String.format(Intl.__("Ignoring %s"), key));
			return null;
		}

		Zone z1 = d_zoneParser.get(id1);
		Zone z2 = d_zoneParser.get(id2);

		if (z1 == null || z2 == null) {
			// When both zones are missing only the first ID is reported, since z1 is checked
			// first.
			int id = z1 == null ? id1: id2;
			addWarning(rec, String.format(Intl.__("Could not find ZONE %d."), id),
					String.format(Intl.__("Ignoring %s"), key));
			return null;
		}

		return new ZonePath(z1, z2);
	}
	
	private ParticleInjection parsePartInj(final FDSParseRecord rec) {
		String partID = (String) rec.get("PART_ID");
		
		// No PART_ID means no particle injection; an unknown particle is warned about and dropped
		// so the rest of the surface still parses.
		if ( partID == null )
			return null;
		
		Particle p = getParsingInfo().findParticle(partID);
		if ( p == null ) {
			addWarning(rec, 
					String.format(Intl.__("The particle, %s, could not be found in the model."), partID),
					Intl.__("Ignoring particle."));
			
			return null;
		}
		
		// get particle count and insertion interval
		int count = (Integer) rec.get("NPPC", true);
		// DT_INSERT on the SURF overrides the particle's own insertion interval; without it the
		// interval stored with the particle is used.
		UnitDouble interval = rec.getUnitDouble("DT_INSERT", false);
		if ( interval == null) {
			// if not specified, we use the DT_INSERT from the particle
			interval = p.getDescription().getOutput().d_dtInsert;
		}
		
		TimeBasedValue mfv = null;
		
		UnitDouble mf = (UnitDouble) rec.get("PARTICLE_MASS_FLUX", false);
		// Only a positive particle mass flux is kept. A zero or absent value leaves mfv null, and
		// a massless particle turns a positive value into a warning.
		if ( ( mf != null ) && mf.getValue(SIUS.unit(45)) > 0) {
			if ( p.isMassless() ) {
				addWarning(rec, 
						Intl.__("A mass flux is specified for the particle, but the particle is massless."), 
						Intl.__("Ignoring mass flux."));
			} else {
				TimeFunction tf = parseTimeFunction(rec, "TAU_PART", "RAMP_PART", true);
				mfv = new TimeBasedValue<>(mf, tf);
			}
		}
		
		return new ParticleInjection(p, count, mfv, interval);
	}
	
	private SpecInjList parseSpeciesInjection(final FDSParseRecord rec) {
		// first get the mass fractions and fluxes and see which exist
		List mf = rec.getList("MASS_FRACTION", false);
		List mflux = rec.getList("MASS_FLUX", false);
		
		// 1 = mass fraction, 0 = mass flux
		int type = -1;
		List mfluxesToUse = null;
		
		// MASS_FRACTION takes precedence over MASS_FLUX when it has any non-null entry; type
		// records which list was chosen and is later read as injType.
		if ( mf != null && Lists.containsNonNull(mf)) {
			mfluxesToUse = mf;
			type = 1;
		} else if ( mflux != null && Lists.containsNonNull(mflux)) {
			mfluxesToUse = mflux;
			type = 0;
		}
		
		if ( mfluxesToUse == null )
			// no injection for this surface
			return null;
		
		TimeBasedValue bkInj = null;
		List<SpeciesInjection> injections = new ArrayList<SpeciesInjection>();
		
		// The TAU_MF and RAMP_MF lists are read at the same length as the chosen list so index i
		// lines up across all three.
		List tauArray = rec.getList("TAU_MF", mfluxesToUse.size(), false);
		List rampArray = rec.getList("RAMP_MF", mfluxesToUse.size(), false);
		
		for ( int i = 0 ; i < mfluxesToUse.size() ; i++ ) {
			Object val = mfluxesToUse.get(i);
			if ( val == null )
				continue;
			
			// if val is not null, then this species injects.  So, we need
			// the corresponding ramp to see what we need to do
			TimeFunction tf = parseTimeFunction(rec, 
					(UnitDouble) tauArray.get(i), (String) rampArray.get(i), true);
			
			// Index 0 is the background species. Only a positive mass flux is kept for it; a
			// positive mass fraction is warned about and ignored.
			if ( i == 0 )  {
				// background species
				if ( type == 0
						&& ((UnitDouble)val).getValueNoUnit() > 0) 
					bkInj = new TimeBasedValue<>(val, tf);
				else if ( type == 1 
						&& ((Double)val) > 0) {
					addWarning(rec, Intl.__("Specifying a mass fraction for the background species is not supported by EltaBex."), 
							Intl.__("Ignoring mass fraction of background species."));
				}
					
			} else {
				// extra species
				ExSpec spec = d_specParser.getSpec(i-1);
				if ( spec == null ) {
					addWarning(rec, 
							String.format(Intl.__("Extra species %d could not be found."), i), 
							String.format(Intl.__("Ignoring extra species %d."), i));
				} else {

					SpeciesInjection si = new SpeciesInjection(spec, val, tf);

					injections.add(si);
				}
			}
		}
		
		// When nothing usable was collected, such as only a zero background flux or only missing
		// species, the surface reports no injection at all.
		if ( bkInj == null && injections.isEmpty() )
			return null;
		else
			return new SpecInjList(type, bkInj, injections);
	}
	
	private Backing parseBacking(final FDSParseRecord rec) {
		// BACKING always has a value here because its default is requested.
		String backingTxt = (String) rec.get("BACKING", true);
		
		// VOID is the only backing that reads TMP_BACK, since it becomes an air gap with a back
		// temperature.
		if ( backingTxt.equals("VOID") ) {
			UnitDouble temp = (UnitDouble) rec.get("TMP_BACK", true);
			return new Backing.AirGap(temp);
		} else if ( backingTxt.equals("EXPOSED") ) {
			return Backing.EXPOSED;
		}  else if ( backingTxt.equals("INSULATED") ) {
			return Backing.INSULATED;
		} else {
			addWarning(rec, String.format(Intl.__("%s is not a recognized surface backing."), backingTxt),
					String.format(Intl.__("Ignoring backing.")));
			
			return Backing.newDefault();
		}
	}
	
	private HeatRelease parseHeatRelease(final FDSParseRecord rec) {
		UnitDouble hrrparea = (UnitDouble) rec.get("HRRPUA", false);
		UnitDouble mlrparea = rec.getUnitDouble("MLRPUA", false);
		
		// Neither HRRPUA nor MLRPUA means the surface does not burn; parseReaction and
		// parseSurfaceDesc rely on this null.
		if ( hrrparea == null && mlrparea == null ) {
			return null;
		}
		
		UnitDouble ecoeff = (UnitDouble) rec.get("E_COEFFICIENT", true);
		TimeFunction timeFunc = parseTimeFunction(rec, "TAU_Q", "RAMP_Q", true);
		
		
		// With both given, HRRPUA is kept and MLRPUA is dropped, matching the branch below.
		if ( hrrparea != null && mlrparea != null ) {
			String warningF = Intl.__("%1$s and %2$s should not both be specified for a surface.");
			
			String warning = String.format(warningF, "HRRPUA", "MLRPUA");
			
			String resolutionF = Intl.__("Ignoring %s.");
			String resolution = String.format(resolutionF, "MLRPUA");
			
			addWarning(rec, warning, resolution);
		}
		
		HeatRelease.Type t;
		
		if ( hrrparea != null ) {
			t = new HeatRelease.HRRType(hrrparea, timeFunc);
		} else {
			t = new HeatRelease.MLRType(mlrparea, timeFunc);
		}
		
		return new HeatRelease(t, ecoeff);
		
	}
	
	private TempRegulation parseTempRegulation(final FDSParseRecord rec)
			throws FDSRecordFormatException {
		// Returns null unless one of TMP_FRONT, CONVECTIVE_HEAT_FLUX or NET_HEAT_FLUX appears;
		// EMISSIVITY alone does not create a regulation.
		if (!rec.contains("TMP_FRONT")
				&& !rec.contains("CONVECTIVE_HEAT_FLUX")
				&& !rec.contains("NET_HEAT_FLUX"))
			return null;
		if (rec.contains("NET_HEAT_FLUX")) {
			if (rec.contains("CONVECTIVE_HEAT_FLUX")) {
				// NET_HEAT_FLUX together with CONVECTIVE_HEAT_FLUX fails the whole record, unlike
				// the other conflicts, which only warn.
				throw new FDSRecordFormatException(
						Intl.__("SURFs may not specify both a NET_HEAT_FLUX and CONVECTIVE_HEAT_FLUX"));
			} else if (rec.contains("TMP_FRONT")
					|| rec.contains("EMISSIVITY")) {
				addWarning(rec, Intl.__("SURF records should not specify TMP_FRONT or EMISSIVITY with NET_HEAT_FLUX"), 
						Intl.__("Ignoring TMP_FRONT and EMISSIVITY"));
			}
			UnitDouble hrfa = rec.getUnitDouble("NET_HEAT_FLUX", true);
			return TempRegulation.newNetHeatFluxTR(hrfa);
		} else {
			// ok, we have a temperature regulated surface.  Get the temp,
			// convection, ramp and emissivity
			UnitDouble temp = rec.getUnitDouble("TMP_FRONT",
					true);
			UnitDouble cvHF = rec.getUnitDouble("CONVECTIVE_HEAT_FLUX",
					true);
	
			TimeFunction tf;
			{
				// default to temperature
				String tauName = "TAU_T";
				String rampName = "RAMP_T";
	
				// A nonzero convective flux means the heat-flux ramp (TAU_Q, RAMP_Q) drives the
				// regulation; otherwise the temperature ramp (TAU_T, RAMP_T) is used. This is the
				// same TAU_T and RAMP_T pair that parseSurfComposition reads.
				if (cvHF.getValueNoUnit() != 0) {
					// we are using heat flux
					tauName = "TAU_Q";
					rampName = "RAMP_Q";
				}
				tf = parseTimeFunction(rec, tauName, rampName, true);
			}
	
			Double ecoeff = (Double) rec.get("EMISSIVITY", true);
	
			return TempRegulation.newFixedHeatFluxTR(temp, cvHF, tf, ecoeff);
		}
	}

	/**
	 * Parses out the air flow information, if any.  This method will return null
	 * if no air flow information is found.
	 * 
	 * @param rec the SURF record
	 * @param specList the species injection, or null
	 * @param getInflow receives whether the surface is an air intake
	 * @return the air flow, or null
	 * @throws FDSRecordFormatException 
	 */
	private AirFlow parseAirFlow(final FDSParseRecord rec, final SpecInjList specList,
			boolean[] getInflow)
			throws FDSRecordFormatException {
		UnitDouble vel = (UnitDouble) rec.get("VEL", false);
		UnitDouble vf = (UnitDouble) rec.get("VOLUME_FLUX", false);
		UnitDouble fluxTot = (UnitDouble) rec.get("MASS_FLUX_TOTAL", false);

		rec.getBoolean("POROUS", false);
		
		// if vel, vf, fluxTot, and specList are all null, then nothing was
		// specified
		if ( vel == null && vf == null && fluxTot == null && specList == null )
			return null;
		
		// if they aren't null, warn when more than one is specified
		int nonNull = 0;
		if ( vel != null )
			nonNull++;
		if ( vf != null )
			nonNull++;
		if ( fluxTot != null )
			nonNull++;
		
		// VEL takes precedence over VOLUME_FLUX, and VOLUME_FLUX over MASS_FLUX_TOTAL, as the
		// branches below show.
		if ( nonNull > 1) {
			// more than one is specified!
			
			String warningFormat = Intl.__("Only one of %1$s, %2$s, and %3$s can be specified for a surface.");
			String warning = String.format(warningFormat, 
					"VEL", "VOLUME_FLUX", "MASS_FLUX_TOTAL");
			
			String resolutionFormat = Intl.__("Using %s.");
			String resolution = String.format(resolutionFormat, "VEL");
			
			addWarning(rec, warning, resolution);
		}
		
		TimeFunction tf = parseTimeFunction(rec, "TAU_V", "RAMP_V", true);
		
		Boolean isPorous = (Boolean) rec.get("POROUS", true);
		// if the surface is porous, then nothing comes in the front
		if ( isPorous)
			getInflow[0] = false;
		
		// VEL_T supplies the two tangential velocity components, read with defaults, for every
		// kind of rate.
		FDSArray tarray = rec.getArray("VEL_T", true);
		
		AirFlow.Rate inj;
		if ( vel != null ) {
			vel = isPorous ? vel : extractFlowRate(vel, getInflow);

			
			// The species list is checked only after the inflow flag is known, because intakes
			// drop their species.
			SpecInjList sl = validateForcedAirSpecInj(rec, specList, "VEL", getInflow[0]);

			inj = new AirFlow.NormalVel(vel, (UnitDouble) tarray.get(0),
					(UnitDouble) tarray.get(1), tf, sl);
			
		} else if ( vf != null ) {
			vf = isPorous ? vf : extractFlowRate(vf, getInflow);
			
			SpecInjList sl = validateForcedAirSpecInj(rec, specList, "VOLUME_FLUX",
					getInflow[0]);
			
			inj = new AirFlow.VolumeFlux(vf, (UnitDouble) tarray.get(0),
					(UnitDouble) tarray.get(1), tf, sl);
			
		} else if ( fluxTot != null ) {
			fluxTot = isPorous ? fluxTot : extractFlowRate(fluxTot, getInflow);
			
			SpecInjList sl = validateForcedAirSpecInj(rec, specList, "MASS_FLUX_TOTAL",
					getInflow[0]);
			
			inj = new AirFlow.TotalMassFlux(fluxTot, (UnitDouble) tarray.get(0),
					(UnitDouble) tarray.get(1), tf, sl);
			
		} else {
			// species flux
			assert (specList != null) ;
			
			getInflow[0] = false;
			
			// A mass-flux species list drives the flow by itself. A mass-fraction list needs a
			// carrier flow, so it gets a zero normal velocity.
			if ( specList.injType == 0 ) {
				
				inj = new AirFlow.ExSpecMassFlux(
						(UnitDouble) tarray.get(0), (UnitDouble) tarray.get(1), tf, specList);
				
			} else {
				// we have no normal velocity, but a mass fraction injection
				inj = new AirFlow.NormalVel(
						SIUS.newud(0.0, 8),
						(UnitDouble)tarray.get(0), 
						(UnitDouble)tarray.get(1), 
						tf, specList);
			}
		}
		
		String profName = (String) rec.get("PROFILE", true);
		
		AirFlow.IProfile prof;
		
		// A missing PROFILE or the top-hat name gives a top-hat profile; unrecognized names warn
		// and fall back to top hat.
		if ( profName == null || profName.equals(FDS5Const.TOP_HAT) ) {
			prof = new AirFlow.TopHatProf();
		} else if ( profName.equals("PARABOLIC") ) {
			prof = new AirFlow.ParabolicProf();
		} else if ( profName.equals("ATMOSPHERIC") ) {
			// get Z0 and PLE
			UnitDouble z0 = (UnitDouble) rec.get("Z0", true);
			// Z0 and PLE are only read for the atmospheric profile.
			double ple = (Double) rec.get("PLE", true);
			
			prof = new AirFlow.AtmosphericProf(ple, z0);
		} else {
			String warning = String.format(Intl.__("%s is not a recognized wind profile."), profName);
			String resolution = Intl.__("Using a top hat wind profile.");
			
			addWarning(rec, warning, resolution);
			
			prof = new AirFlow.TopHatProf();
		}
		
		AirDuct duct = parseAirDuct(rec);
				
		return new AirFlow(inj, prof, duct);
	}
	
	private UnitDouble extractFlowRate(UnitDouble flow, boolean[] inFlowFlag) {
		// compareTo gives -1, 0 or 1, so only the sign of the value matters. For example, -0.5
		// sets the flag false and returns 0.5, while 2 or 0 sets it true and returns the value
		// unchanged.
		double flowVal = new Double( flow.getValueNoUnit() ).compareTo(0d);
		
		
		if ( flowVal < 0) {
			// it's an out flow
			inFlowFlag[0] = false;
			return flow.negate();
		}
		else {
			inFlowFlag[0] = true;
			return flow;
		}
	}
	
	private SpecInjList validateForcedAirSpecInj(final FDSParseRecord rec, 
			SpecInjList specInj, final String velKey, final boolean inFlow) {
		if ( specInj == null )
			return null;
		
		// Species on an intake are dropped, because the flow enters the domain there.
		if ( inFlow ) {

			addWarning(rec, Intl.__("Extra species are irrelevant for air intake surfaces."),
					Intl.__("Ignoring extra species for surface."));
			return null;
		} else if ( specInj.injType == 0) {
			
			String errorF = Intl.__("%1$s cannot be specified with %2$s");
			
			String err = String.format(errorF, velKey, "MASS_FLUX");
			String res = Intl.__("Ignoring extra species for surface.");
			
			addWarning(rec, err, res);
			
			return null;
		}	
			
		return specInj;
	}
	
	@SuppressWarnings("unused")
	private static boolean valsEqualZero(UnitDouble ... vals) {
		for ( UnitDouble ud : vals ) {
			if ( ud != null && ud.getValueNoUnit() != 0)
				return false;
		}
		
		return true;
	}
	
	private Fuel.IReaction parseReaction(final FDSParseRecord rec, final HeatRelease hr) {
		// Without a heat release the reaction is left to the materials; with one, ignition and
		// heat of vaporization come from the SURF itself.
		if ( hr == null )
			return new Fuel.MaterialReac();
		
		// Manual Reaction
		UnitDouble igTemp = (UnitDouble) rec.get("IGNITION_TEMPERATURE", false);
		Fuel.ManualReac.IIgnition ig;
		// Without IGNITION_TEMPERATURE the burner ignites immediately.
		if ( igTemp != null )
			ig = new Fuel.ManualReac.TemperatureIgnite(igTemp);
		else
			ig = new Fuel.ManualReac.ImmediateIgnite();
		
		UnitDouble heatOfVap = (UnitDouble) rec.get("HEAT_OF_VAPORIZATION", false);
		
		return new Fuel.ManualReac(hr, heatOfVap, ig);
	}
	
	private SurfComposition parseSurfComposition(
			final FDSParseRecord rec) throws FDSRecordFormatException {
		
		List<SurfComposition.SurfLayer> layers = parseLayers(rec);
		
		UnitDouble innerTemp = (UnitDouble) rec.get("TMP_INNER", true);
		
		// The inner temperature ramp reads the same TAU_T and RAMP_T keys as a temperature
		// regulation.
		TimeFunction heatUpFunc = parseTimeFunction(rec, "TAU_T", "RAMP_T", true);
		
		Backing b = parseBacking(rec);
		
		boolean porous = rec.getBoolean("POROUS", true);
		
		Double layerDiv = rec.getDouble("LAYER_DIVIDE", true);
		if ( layerDiv != null) {
			String errorF = 
				Intl.__("LAYER_DIVIDE should be >= 0 and <= number of layers.");
			String resAdded = null;
			// A negative LAYER_DIVIDE reverts to the default (null), and one above the layer count
			// is clamped. For example, 5 with 3 layers becomes 3.0, with a warning either way.
			if ( layerDiv < 0 ) {
				resAdded = Intl.__("Using the default LAYER_DIVIDE value.");
				layerDiv = null;
			} else if ( layerDiv > layers.size() ) {
				layerDiv = (double) layers.size();
				String f = Intl.__("Clamped the LAYER_DIVIDE to %d.");
				resAdded = String.format(f, layers.size());
			}
			
			if ( resAdded != null) {
				// we got an error, report it
				addWarning(rec, errorF, resAdded);
			}
		}
		
		return new SurfComposition(innerTemp, heatUpFunc, b, porous, 
				layerDiv, layers);
		
	}
	
	private List<SurfComposition.SurfLayer> parseLayers(final FDSParseRecord rec) throws FDSRecordFormatException {
		List<SurfComposition.SurfLayer> layers = new ArrayList<SurfComposition.SurfLayer>();
		
		FDSArray layerMatIDs = rec.getArray("MATL_ID", false);
		// No MATL_ID, or one with only null entries, yields an empty list. parseSurfaceDesc then
		// treats the surface as non-layered unless a slip or geometry field is present.
		if ( layerMatIDs == null || !layerMatIDs.containsNonNull())
			// no layers to parse
			return layers;
		
		FDSArray layerThick = rec.getArray("THICKNESS", true);
		FDSArray matFracs = rec.getArray("MATL_MASS_FRACTION", true);
		
		// Iterates over the fixed layer and component dimensions rather than the given entries.
		// Layers with no material are skipped, so list positions can differ from MATL_ID row
		// numbers.
		for ( int i = 0 ; i < FDS5Const.SURF_LAYER_DIMENSIONS[0] ; i++ ) {
			UnitDouble thickness = (UnitDouble) layerThick.get(i);
			
			// figure out the material components for this layer
			
			double sum = 0;

			List<SurfComposition.SurfLayer.SurfComponent> comps = new ArrayList<SurfComposition.SurfLayer.SurfComponent>();
			List<Material> missing = new ArrayList<Material>();

			for ( int j = 0 ;
					j < FDS5Const.SURF_LAYER_DIMENSIONS[1] ; 
					j++ ) {
				String matID = (String ) layerMatIDs.get(i,j);
				if ( matID == null )
					// nothing for this component
					continue;

				Material mat = getParsingInfo().findMaterial(matID);
				// An unknown material fails the whole record, unlike unknown particles or zones,
				// which only warn.
				if ( mat == null )
					throw new FDSRecordFormatException(rec,
							String.format(Intl.__("Could not find MATL %s."), matID));
				Double matFrac = (Double) matFracs.get(i,j);

				if ( matFrac == null )
					missing.add(mat);
				else {
					sum += matFrac;
					SurfComposition.SurfLayer.SurfComponent sc = new SurfComposition.SurfLayer.SurfComponent(
							matFrac, mat);
					comps.add(sc);
				}
			}

			if ( comps.isEmpty() && missing.isEmpty() )
				// this layer doesn't include any material
				continue;

			// a single material without a mass fraction makes up the whole layer
			if ( comps.isEmpty() && missing.size() == 1) {
				SurfComposition.SurfLayer.SurfComponent sa = new SurfComposition.SurfLayer.SurfComponent(1, missing.get(0));
				comps.add(sa);
			} else {

				// The tolerance of 1e-7 absorbs rounding. For example, 0.3 + 0.7 may sum slightly
				// above or below 1 and still pass.
				if ( sum > 1.0000001) {
					// sum could be precisely 1, or really slightly over.  We
					// make sure it's not over significantly
					throw new FDSRecordFormatException(rec, 
							String.format(Intl.__("Material mass fractions in layer %d add to more than 1."), i+1));
				} else if ( sum < 0.9999999 
						&& missing.isEmpty()) {
					// then there is an error with the file.  There is less
					// than 100% specified and there is no component for
					// the remaining fraction

					throw new FDSRecordFormatException(rec,
							String.format(Intl.__("Material mass fractions in layer %d add to less than 1."), i+1));
				} else if ( ! missing.isEmpty() ) {
					// add a warning that we don't have mass fractions
					// for everything
					String errorF = Intl.__("A mass fraction was not specified for every material in layer %d.");
					String error = String.format(errorF, i+1);

					String resolution = Intl.__("Distributing remaining mass fraction evenly among materials with no specified mass fraction.");

					addWarning(rec, error, resolution);
					
					// The remainder is split evenly among unfractioned materials. For example, 0.6
					// given plus two missing gives 0.2 each, and two missing with none given gives
					// 0.5 each. When the sum is exactly 1 the missing materials are not added,
					// although the warning is still issued.
					double leftOver = (1d - sum) / (double) missing.size();
					if ( leftOver != 0  ) {
						// skip when nothing is left over
						for ( Material m : missing ) {
							SurfComposition.SurfLayer.SurfComponent sc = new SurfComposition.SurfLayer.SurfComponent(leftOver, m);
							comps.add (sc );
						}
					}
					
				}
			}

			layers.add(new SurfComposition.SurfLayer(thickness, comps));
		}
		
		return layers;
		
	}
	
	

}
