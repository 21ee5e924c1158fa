/*
 * Maps the HEAD, MISC, TIME, DUMP and RADI records of an FDS 5 input onto the container's
 * SimParams object and its nested sections. process dispatches each record by type to one handler.
 * Every handler except processHead first stores the record's custom values under its type name,
 * then copies individual fields into a SimParams section and flags SimParams as added. processMisc
 * also rewrites the d_obstDefaults bits, which callers read through getObstDefaults once parsing
 * is over; a file with no MISC record keeps the initial 0x10.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.ExSpecList;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.measure.Measurement;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class SimParamsParser extends AFDS5Parser {

	// Bit flags: 0x10 = boundary output on exterior faces, 0x1 = thicken obstructions
	private int d_obstDefaults = 0x10;

	public SimParamsParser(FDS5ParsingInfo info) {
		super(info);
	}


	/**
	 * Reflects the parsed MISC values only after all records have been processed; before that it
	 * returns the initial 0x10 or an earlier record's bits.
	 */
	public int getObstDefaults() {
		return d_obstDefaults;
	}


	@Override
	public void getRecordTypes(Set<String> recordTypes) {
		recordTypes.add("HEAD");
		recordTypes.add("MISC");
		recordTypes.add("TIME");
		recordTypes.add("DUMP");
		recordTypes.add("RADI");
	}


	@Override
	public void getUnsupportedFields(String recordType, Set<String> unsupportedFields) {
		if (recordType.equals("MISC")) {
			unsupportedFields.add("ASSUMED_GAS_TEMPERATURE");
			unsupportedFields.add("CONDUCTIVITY");
			unsupportedFields.add("H_FIXED");
			unsupportedFields.add("MW");
			unsupportedFields.add("NOISE");
			unsupportedFields.add("RAMP_GX");
			unsupportedFields.add("RAMP_GY");
			unsupportedFields.add("RAMP_GZ");
			unsupportedFields.add("SOLID_PHASE_ONLY");
		}
		else if (recordType.equals("DUMP")) {
			unsupportedFields.add("FLUSH_FILE_BUFFERS");
		}
	}


	@Override
	public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
		// A type not matched here falls through to return true, although getRecordTypes registers
		// only these five types.
		if (rec.getType().equals("HEAD"))
			return processHead(rec);
		else if (rec.getType().equals("MISC"))
			return processMisc(rec);
		else if (rec.getType().equals("TIME"))
			return processTime(rec);
		else if (rec.getType().equals("DUMP"))
			return processDump(rec);
		else if (rec.getType().equals("RADI"))
			return processRadi(rec);
		return true;
	}


	private boolean processHead(FDSParseRecord rec) throws FDSRecordFormatException
	{
		SimParams params = getContainer().getSimParams();

		String title = rec.getString("TITLE");
		// A HEAD record without TITLE keeps the current job title, but SimParams is still flagged
		// as added.
		if (title != null)
			params.setJobTitle(title);

		this.flagObjectAdded(params);

		return true;
	}


	private boolean processTime(FDSParseRecord rec) throws FDSRecordFormatException
	{
		// Custom values are stored before the typed fields are read, so they are kept even if a
		// later read throws.
		this.getContainer().getSimParams().setCustomFDSProps("TIME", this.getCustomVals(rec));
		SimParams.Time timeProps = this.getContainer().getSimParams().getTime();

		// Time Step Locks
		timeProps.setTimeStepLocks(rec.getBoolean("LOCK_TIME_STEP", true), rec.getBoolean("RESTRICT_TIME_STEP", true));

		// Initial time step
		timeProps.setInitTimeStep(rec.getUnitDouble("DT", true));

		// Simulation time
		timeProps.setStartTime(rec.getUnitDouble("T_BEGIN", true));
		// When a record has both TWFIN and T_END, TWFIN sets the stop time and T_END is ignored.
		if (rec.contains("TWFIN"))
			timeProps.setStopTime(rec.getUnitDouble("TWFIN", true));
		else
			timeProps.setStopTime(rec.getUnitDouble("T_END", true));

		// Wall increment
		timeProps.setWallIncrement(rec.getInteger("WALL_INCREMENT", true));

		this.flagObjectAdded(this.getContainer().getSimParams());
		return true;
	}

	private boolean processMisc(FDSParseRecord rec) throws FDSRecordFormatException
	{
		// As in the other handlers, the record's custom values are saved under the MISC key before
		// any typed field is applied.
		this.getContainer().getSimParams().setCustomFDSProps("MISC", this.getCustomVals(rec));

		// Calculation record.
		SimParams.Calculations calcs = this.getContainer().getSimParams().getCalculations();
		calcs.setCorrectBaroclinicTorque(rec.getBoolean("BAROCLINIC", true));
		calcs.setUseMLTurbulentModel(rec.getBoolean("H_EDDY", true));
		calcs.setCflRange(rec.getDouble("CFL_MIN", true), rec.getDouble("CFL_MAX", true));
		calcs.setCsmag(rec.getDouble("CSMAG", true));
		calcs.setCalcDNS(rec.getBoolean("DNS", true));
		calcs.setCalcIsothermal(rec.getBoolean("ISOTHERMAL", true));
		calcs.setPrandtlNum(rec.getDouble("PR", true));
		calcs.setSchmidtNum(rec.getDouble("SC", true));
		calcs.setCForced(rec.getDouble("C_FORCED", true));
		calcs.setCHorizontal(rec.getDouble("C_HORIZONTAL", true));
		calcs.setCVertical(rec.getDouble("C_VERTICAL", true));
		calcs.setGPFlameExtinction(rec.getBoolean("SUPPRESSION", true));
		calcs.setVnRange(rec.getDouble("VN_MIN", true), rec.getDouble("VN_MAX", true));

		// Environment record.
		SimParams.Environment env = this.getContainer().getSimParams().getEnvironment();

		// GVEC is flattened into three UnitDoubles giving the x, y and z of gravity; when GVEC is
		// absent, gravity is left unchanged.
		FDSArray<UnitDouble> arr = rec.getArray("GVEC", true);
		if (arr != null)
			env.setGravityAccel(new UnitPoint3D(arr.toFlatArray(new UnitDouble[3])));
		env.setGroundLevel(rec.getUnitDouble("GROUND_LEVEL", true));
		env.setRelHumidity(rec.getDouble("HUMIDITY", true));
		env.setAtmLapseRate(rec.getUnitDouble("LAPSE_RATE", true));
		env.setAmbPressure(rec.getUnitDouble("P_INF", true));
		env.setAmbTemp(rec.getUnitDouble("TMPA", true));

		UnitDouble u0 = rec.getUnitDouble("U0", true);
		UnitDouble v0 = rec.getUnitDouble("V0", true);
		UnitDouble w0 = rec.getUnitDouble("W0", true);
		// All three components are required together; the calculation and environment setters
		// above have already run when this throws, so a rejected record leaves SimParams partly
		// updated.
		if (u0 == null || v0 == null || w0 == null)
			throw new FDSRecordFormatException(rec, Intl.__("Prevailing velocity must have three values."));
		else
			env.setAmbVel(new UnitPoint3D(u0, v0, w0));

		// Particles
		SimParams.Particles parts = this.getContainer().getSimParams().getParticles();
		parts.setPourousFloor(rec.getBoolean("POROUS_FLOOR", true));
		parts.setAllowUndersideDroplets(rec.getBoolean("ALLOW_UNDERSIDE_DROPLETS", true));

		// Radi
		SimParams.RadiationTransport radi = this.getContainer().getSimParams().getRadiTransport();
		radi.setRadiationOn(rec.getBoolean("RADIATION", true));

		// Misc
		SimParams.Misc misc = this.getContainer().getSimParams().getMisc();

		// The default surface must already be known to the parsing info; an unknown name throws
		// and the rest of this record is not applied.
		String defaultSurfName = rec.getString("SURF_DEFAULT", true);
		if (defaultSurfName != null) {
			Surface defaultSurf = this.getParsingInfo().findSurface(defaultSurfName);
			if(defaultSurf == null) {
				throw new FDSRecordFormatException(rec, "The specified default surface, \"" + defaultSurfName + ",\" does not exist.");
			}
			misc.setSurfDefault(defaultSurf);
		}

		// The evacuation default follows the same lookup rule, but it is stored as an evacuation
		// property keyed by the field name.
		String defaultEvacSurfName = rec.getString("EVAC_SURF_DEFAULT", true);
		if (defaultEvacSurfName != null) {
			Surface defaultSurf = this.getParsingInfo().findSurface(defaultEvacSurfName);
			if (defaultSurf == null) {
				throw new FDSRecordFormatException(rec, "The specified default surface, \"" + defaultEvacSurfName + ",\" does not exist.");
			}
			misc.setEvacProp("EVAC_SURF_DEFAULT", defaultSurf);
		}

		arr = rec.getArray("TEXTURE_ORIGIN", true);
		if (arr != null)
			misc.setTextureOrigin(new UnitPoint3D(arr.toFlatArray(new UnitDouble[3])));

		// This setter returns a task, which is run at once so the change takes effect during
		// parsing.
		misc.taskSetPredictCOProd(rec.getBoolean("CO_PRODUCTION", true)).run();

		String backgroundSpecies = rec.getString("BACKGROUND_SPECIES", true);
		// An unknown species only produces a warning; the setter is skipped, so the background
		// species already in SimParams stays.
		if (!ExSpecList.PREDEFINED.containsKey(backgroundSpecies)){
			this.addWarning(rec,
					String.format(Intl.__("Unknown background species, %s."), backgroundSpecies),
					Intl.__("Using default background species."));
		}
		else
			misc.taskSetBackgroundSpecies(backgroundSpecies).run();

		boolean defBNDF = rec.getBoolean("BNDF_DEFAULT", true);
		boolean thicken = rec.getBoolean("THICKEN_OBSTRUCTIONS", true);

		// Worked example: starting from 0x10, BNDF_DEFAULT false with THICKEN_OBSTRUCTIONS true
		// clears 0x10 and sets 0x1, giving 0x01; both true gives 0x11.
		if (defBNDF)
			d_obstDefaults |= 0x10;
		else
			d_obstDefaults &= (~0x10);
		if (thicken)
			d_obstDefaults |= 1;
		else
			d_obstDefaults &= (~1);

		this.flagObjectAdded(this.getContainer().getSimParams());
		return true;
	}


	private boolean processRadi(FDSParseRecord rec) throws FDSRecordFormatException
	{
		// Turning radiation on or off comes from MISC in processMisc; this handler sets only the
		// transport details.
		this.getContainer().getSimParams().setCustomFDSProps("RADI", this.getCustomVals(rec));
		SimParams.RadiationTransport radi = this.getContainer().getSimParams().getRadiTransport();

		radi.setAngleIncrement(rec.getInteger("ANGLE_INCREMENT", true));
		radi.setIncludeExtraFuelBands(rec.getBoolean("CH4_BANDS", true));
		radi.setConstAbsorptionCoef(rec.getUnitDouble("KAPPA0", true));
		radi.setNumPolarAngles(rec.getInteger("NMIEANG", true));
		radi.setNumSolidAngles(rec.getInteger("NUMBER_RADIATION_ANGLES", true));
		radi.setRadCalcPathLen(rec.getUnitDouble("PATH_LENGTH", true));
		radi.setRadiativeLossFraction(rec.getDouble("RADIATIVE_FRACTION", true));
		radi.setAssumedRadSourceTemp(rec.getUnitDouble("RADTMP", true));
		radi.setTimeStepInc(rec.getInteger("TIME_STEP_INCREMENT", true));
		radi.setNonGrayGasAssumption(rec.getBoolean("WIDE_BAND_MODEL", true));

		this.flagObjectAdded(this.getContainer().getSimParams());

		return true;
	}


	private boolean processDump(FDSParseRecord rec) throws FDSRecordFormatException
	{
		this.getContainer().getSimParams().setCustomFDSProps("DUMP", this.getCustomVals(rec));
		SimParams.FileOutput dump = this.getContainer().getSimParams().getFileOutput();

		dump.setLimitCSVColumns(rec.getBoolean("COLUMN_DUMP_LIMIT", true));
		dump.setDtBoundaryFile(rec.getUnitDouble("DT_BNDF", true));
		dump.setDtDeviceFiles(rec.getUnitDouble("DT_DEVC", true));
		dump.setDtHeatReleaseRateFiles(rec.getUnitDouble("DT_HRR", true));
		dump.setDtIsofFiles(rec.getUnitDouble("DT_ISOF", true));
		dump.setDtMassFiles(rec.getUnitDouble("DT_MASS", true));
		dump.setDtParticleFiles(rec.getUnitDouble("DT_PART", true));
		dump.setDtPlot3dFile(rec.getUnitDouble("DT_PL3D", true));
		dump.setDtProfileDumpInterval(rec.getUnitDouble("DT_PROF", true));
		dump.setDtRestartFile(rec.getUnitDouble("DT_RESTART", true));
		dump.setDtSliceFiles(rec.getUnitDouble("DT_SLCF", true));
		dump.setNumOutputFrames(rec.getInteger("NFRAMES", true));
		dump.setVisualize3dSmoke(rec.getBoolean("SMOKE3D", true));
		dump.setWriteSpeciesMassFile(rec.getBoolean("MASS_FILE", true));
		dump.setWritePlot3dXYZFile(rec.getBoolean("WRITE_XYZ", true));

		// A null result leaves the smoke quantity unchanged.
		Measurement msr = this.parseQuantity(rec,
				"SMOKE3D_QUANTITY", null, "SMOKE3D_SPEC_ID", null,
				0, Intl.__("Ignoring custom smoke."), false, false);

		if (msr != null){
			// A quantity that parses but fails isValidSmokeQuantity is reported with a warning and
			// dropped, keeping the previous smoke quantity.
			if (SimParams.FileOutput.isValidSmokeQuantity(msr))
				dump.setSmokeQuantity(msr);
			else
				addWarning(rec,
						String.format(Intl.__("%s is not a valid Smoke3D quantity."), rec.getString("SMOKE3D_QUANTITY")),
						Intl.__("Ignoring custom smoke."));
		}

		// MAXIMUM_DROPLETS is read from the DUMP record but stored in the Particles section rather
		// than FileOutput.
		this.getContainer().getSimParams().getParticles().setMaxParticlesPerMesh(rec.getInteger("MAXIMUM_DROPLETS", true));

		this.flagObjectAdded(this.getContainer().getSimParams());

		return true;
	}

}
