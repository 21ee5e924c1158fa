/*
 * Turns each DEVC record of an FDS 5 input into a device object and adds it to the container's
 * device list. Model parameters come from the PROP record the device names, or from a default PROP
 * when it names none. processDevc first picks the device kind by matching the QUANTITY text
 * against fixed strings, then by the Measurement that the quantity maps to. Records it cannot
 * classify raise a warning and return false. Output pins of devices with explicit IDs are
 * registered by name with the shared pin connection parser. Aspirator sampler records are held
 * until done runs, which links each sampler to its aspirator, so the aspirator may be declared
 * before or after its samplers.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.ExSpecList;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.IDetector;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.GaugeHeatFluxMeasurer;
import eltabex.domain.devices.measurers.InnerTempMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.PressureCoeffMeasurer;
import eltabex.domain.devices.measurers.SolidDensityMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.sprayers.ASprayer;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.managers.Util;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.common.GeomUtil;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.objs.AARectangle;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitLineSeg3D;
import melvotra.units.UnitPoint3D;

/**
 * Parses devices, which include measurers, sprayers, and detectors.
 */
public class DeviceParser extends AFDS5Parser {
	/**
	 * Shared pin connection parser. Output pins of each named device are registered here under the
	 * device ID, and nozzles mark their control input here so it can be resolved by name later.
	 */
	private final PinConnParser d_pinConns;
	/**
	 * Supplies PROP records by ID and builds the sprinkler, spray, smoke and heat link models from
	 * them.
	 */
	private final PropParser d_propParser;
	/**
	 * DEVC records of aspirator samplers, in parse order, held so that done can resolve their
	 * DEVC_ID once all devices are in the container.
	 */
	private final List<FDSParseRecord> d_aspSamplerRecs = new ArrayList<FDSParseRecord>();

	/**
	 * Creates a device parser.
	 * @param parsingInfo parsing info.
	 * @param pinConns pin connection parser.
	 * @param propParser prop parser.
	 */
	public DeviceParser(FDS5ParsingInfo parsingInfo, PinConnParser pinConns, PropParser propParser) {
		super(parsingInfo);

		d_pinConns = pinConns;
		d_propParser = propParser;
	}

	@Override
	public void getRecordTypes(Set<String> strings) {
		// DEVC is the only record type this parser claims.
		strings.add("DEVC");
	}

	/**
	 * Reports no unsupported fields, so the given set is left unchanged.
	 */
	@Override
	public void getUnsupportedFields(String recType, Set<String> unsupp) {
	}

	@Override
	protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		return processDevc(record);
	}

	@Override
	protected void done() throws FDSRecordFormatException {
		// Runs once after all records are processed, so any aspirator named by a sampler is
		// already in the device list whatever its position in the input.
		for (FDSParseRecord rec : d_aspSamplerRecs) {
			String aspId = (String) rec.get("DEVC_ID");
			// A sampler routed here only because it had FLOWRATE or DELAY has no aspirator to join
			// and is skipped.
			if (aspId == null) {
				continue;
			}

			String devcId = (String) rec.get("ID");

			UnitDouble flow = (UnitDouble) rec.get("FLOWRATE", true);
			UnitDouble delay = (UnitDouble) rec.get("DELAY", true);

			// The sampler was added under its ID when its own record was processed.
			AspiratorSampler devcSampler = (AspiratorSampler)getContainer().getDevices().get(devcId);

			Aspirator aspDevc = (Aspirator)getContainer().getDevices().get(aspId);
			// A DEVC_ID that names no device stops parsing with an error that quotes the ID.
			if (aspDevc == null) {
				throw new FDSRecordFormatException(rec, 
						String.format(Intl.__("Could not find aspirator: %s"), aspId));
			}

			// Attaches the sampler to the aspirator together with this record's flow rate and
			// transport delay.
			aspDevc.setSamplerLine(new Aspirator.SamplerLine(devcSampler, flow, delay));
		}
	}

	/**
	 * Reads QUANTITY from the DEVC record, falling back to the PROP record, and returns null when
	 * neither has one. It then passes the field names for whichever record supplied the quantity
	 * to the inherited overload. When the PROP record supplies it, the material field name stays
	 * null, so only a DEVC record can name a material.
	 */
	private Measurement parseQuantity(FDSParseRecord devcRec, FDSParseRecord propRec, 
			String addWarnMsg, boolean createMsr, boolean convertToAlarm) throws FDSRecordFormatException {
		String quantity = (String) devcRec.get("QUANTITY", false);
		FDSParseRecord rec = devcRec;
		if (quantity == null) {
			quantity = (String) propRec.get("QUANTITY", false);
			rec = propRec;
			if (quantity == null) {
				return null;
			}
		}

		String spec_id_field, prt_id_field, matl_id_field, quant_field;
		spec_id_field = prt_id_field = matl_id_field = quant_field = null;

		if (rec.getType().equals("DEVC")) {
			spec_id_field = "SPEC_ID";
			prt_id_field = "PART_ID";
			matl_id_field = "MATL_ID";
			quant_field = "QUANTITY";
		}
		else {
			spec_id_field = "SPEC_ID";
			prt_id_field = "PART_ID";
			quant_field = "QUANTITY";
		}

		return parseQuantity(rec, quant_field, prt_id_field, spec_id_field, 
				matl_id_field, 0, addWarnMsg, createMsr, convertToAlarm);
	}

	/**
	 * Returns true when the record is consumed and false when it is left as an additional record.
	 * Order matters: a PROP with PART_ID makes the device a sprayer whatever its quantity. So
	 * SPRINKLER LINK TEMPERATURE yields a Sprinkler only with PART_ID, and a bare SprinklerLink
	 * otherwise.
	 */
	protected boolean processDevc(FDSParseRecord devcRec) throws FDSRecordFormatException {
		// Records with STATISTICS are reported as handled without building any device.
		if (devcRec.get("STATISTICS", false) != null) {
			return true;
		}

		String id = (String) devcRec.get("ID");
		boolean idGenerated = false;

		// A missing or blank ID gets a generated unique name so the device can still be stored.
		// Such devices skip pin registration below, since no other record can refer to them by
		// that name.
		if (id == null || id.trim().equals("")) {
			id = Util.getUniqueName(getContainer().getDevices(), Intl.__("DEVC"));
			idGenerated = true;
		}

		FDSParseRecord propRec = null;
		String propId = (String) devcRec.get("PROP_ID");
		if (propId == null) {
			propRec = PropParser.getDefaultProp();
		} else {
			propRec = d_propParser.getProp(propId);
			if (propRec == null) {
				throw new FDSRecordFormatException(devcRec, 
						String.format(Intl.__("PROP record, %s, could not be found."), propId));
			}
		}

		// Same fallback as parseQuantity, but the raw text is needed here for the string-based
		// dispatch that follows.
		String rawQuantity = (String) devcRec.get("QUANTITY", false);
		if (rawQuantity == null) {
			rawQuantity = (String) propRec.get("QUANTITY", false);
			if (rawQuantity == null) {
				addWarning(devcRec, Intl.__("The device type could not be determined from the DEVC or PROP record."), 
						Intl.__("Adding device to additional records section."));
				return false;
			}
		}

		IDevice decObj = null;
		
		// PART_ID on the PROP record marks any device as a sprayer.
		if (propRec.contains("PART_ID")) {
			decObj = parseSprayer(devcRec, propRec, id, rawQuantity);
		}
		else if(rawQuantity.equals("SPRINKLER LINK TEMPERATURE")) {
			decObj = parseSprinklerLink(devcRec, propRec, id);
		}
		else if(rawQuantity.equals("LINK TEMPERATURE")) {
			decObj = parseHeatDetector(devcRec, propRec, id);
		}
		else if(rawQuantity.equalsIgnoreCase("spot obscuration") || 
				rawQuantity.equals("CHAMBER OBSCURATION")) {
			// "spot obscuration" is matched ignoring case, while CHAMBER OBSCURATION must match
			// exactly.
			decObj = parseSmokeDetector(devcRec, propRec, id);
		} 
		else if (rawQuantity.equalsIgnoreCase("ASPIRATION")) {
			decObj = parseAspirator(devcRec, propRec, id);
		}
		else if (rawQuantity.equals("CABLE TEMPERATURE")) {
			decObj = parseCableMeasurer(devcRec, propRec, id);
		}
		else if (rawQuantity.startsWith("MASS FLOW") ||
				rawQuantity.startsWith("HEAT FLOW") ||
				rawQuantity.startsWith("VOLUME FLOW")) {
			
			// A prefix match is used because flow quantities may end in + or -, which
			// parseFlowMeasurer strips to get the direction.
			decObj = parseFlowMeasurer(devcRec, propRec, id, rawQuantity);
		}
		else {
			// Every other quantity is mapped to a Measurement. If the mapping fails, the record is
			// returned as unhandled and this method adds no second warning.
			Measurement msr = parseQuantity(devcRec, propRec, 
					Intl.__("Adding to additional records section."), true, false);

			if (msr == null) {
				return false;
			}

			// Soot is tested before the generic gas-point check so that soot records with sampler
			// fields become aspirator samplers.
			if (msr.equals(ExSpecList.MixFrac.SOOT.getMsr(6))) {
				decObj = parseSootDensityDevice(devcRec, propRec, id);
			}
			else if (msr.equals(Measurements.PATH_OBSCURATION)) {
				decObj = parsePathObscurationMeasurer(devcRec, propRec, id);
			}
			else if (msr.equals(Measurements.LAYER_HEIGHT)) {
				decObj = parseLayerInfoMeasurer(devcRec, propRec, id, true, false, false);
			}
			else if (msr.equals(Measurements.UPPER_TEMPERATURE)) {
				decObj = parseLayerInfoMeasurer(devcRec, propRec, id, false, true, false);
			}
			else if (msr.equals(Measurements.LOWER_TEMPERATURE)) {
				decObj = parseLayerInfoMeasurer(devcRec, propRec, id, false, false, true);
			}
			else if (GasPointMeasurer.isMeasurementValid(msr)) {
				decObj = parseGasPointMeasurer(devcRec, propRec, id, msr);
			}
			else if (SolidPointMeasurer.isMeasurementValid(msr)) {
				decObj = parseSolidPointMeasurer(devcRec, propRec, id, msr);
			}
			else if (AABoxMeasurer.isMeasurementValid(msr)) {
				decObj = parseAABoxMeasurer(devcRec, propRec, id, msr);
			}
		}

		// Also reached when a sprayer or measuring nozzle could not be built and null came back.
		if (decObj == null) {
			addWarning(devcRec, 
					Intl.__("Unknown device type encountered."), 
					Intl.__("Adding device to additional records section."));
			return false;
		}

		// Each output pin is named by the device ID so that control and input fields in other
		// records can link to it.
		if (!idGenerated && decObj instanceof ISignalSource) {
			ISignalSource localRefs = (ISignalSource)decObj;

			List<? extends IOutPin> pins = localRefs.getOutputPins();
			for (IOutPin pin : pins) {
				d_pinConns.addOutputName(pin, id);
			}

			//if it is a timer instance it needs to be added to the clock pin. 
			// this will hook it up to the system clock
			if (decObj instanceof eltabex.domain.devices.detectors.Timer) {
				d_pinConns.addOutputName(Clock.INSTANCE.getMsrInfo().getPin(), id);
			}
		}
		
		// A TIME device without SETPOINT resolves to the shared Clock singleton. Its pin is still
		// registered above, but the singleton itself is not added to the device list.
		if(decObj != Clock.INSTANCE) {
			// A nonzero status from existsStatus ends processing before the add, with the result
			// that convertToReturn maps it to.
			int status = existsStatus(devcRec, decObj, IDevice.class);
			if (status != 0) {
				return convertToReturn(status);
			}

			// taskAdd yields a task that is run at once, so the device is in the list before the
			// next record is processed.
			getContainer().getDevices().taskAdd(decObj).run();
			flagObjectAdded(decObj);
		}

		return true;
	}


	/**
	 * When LATCH is set, feeds the pin through a new LatchCtrl and returns the latch's first
	 * output. The original pin is returned when LATCH is not set or the latch cannot accept it.
	 */
	private IOutPin parseLatch(FDSParseRecord devcRec, IOutPin in) {
		boolean latchRaw = devcRec.getBoolean("LATCH", true);
		
		if(latchRaw){
			LatchCtrl lCtl = new LatchCtrl();
			
			if (!lCtl.getInputPin().canConnect(in)) {
				return in;
			}
			
			lCtl.getInputPin().connect(in);

			return (IOutPin) lCtl.getOutputPins().get(0);
		}		
		
		return in;
	}
	
	/**
	 * Same as parseLatch, but INITIAL_STATE puts a NotOp in front of the pin.
	 */
	private IOutPin parseInvert(FDSParseRecord devcRec, IOutPin in) {
		boolean invert = devcRec.getBoolean("INITIAL_STATE", true);
		
		if(invert){
			NotOp invertCtl = new NotOp();
			
			if (!invertCtl.getInputPin().canConnect(in)) {
				return in;
			}
			
			invertCtl.getInputPin().connect(in);

			return (IOutPin) invertCtl.getOutputPins().get(0);
		}		
		
		return in;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// IMeasurer
	//
	////////////////////////////////////////////////////////////////////////////////

	private IDevice parseAABoxMeasurer(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id, Measurement msr) throws FDSRecordFormatException {
		// The box comes from XB, and the alarm uses the unit of the box measurement.
		UnitAABox aabox = parseAABox(devcRec, "DEVC", "XB", true);
		AABoxMeasurer am = new AABoxMeasurer(id, msr, aabox);

		am.getMsrInfo().setAlarmInfo(parseAlarm(devcRec, am.getMeasurement()));

		return am;
	}


	private FlowMeasurer parseFlowMeasurer(FDSParseRecord devcRec,
			FDSParseRecord propRec, String name, String rawQuantity) throws FDSRecordFormatException {
		// Direction comes from the last character. For example, "MASS FLOW +" becomes direction 0
		// with quantity "MASS FLOW", "VOLUME FLOW-" becomes direction 1, and "HEAT FLOW" with no
		// sign becomes net direction 2.
		String quantityTrim = rawQuantity.trim();

		// direction: 0 = positive, 1 = negative, 2 = net
		int direction;
		String quantity;
		switch(quantityTrim.charAt(quantityTrim.length()-1)) {
		case '-':
			direction = 1;
			quantity = quantityTrim.substring(0,quantityTrim.length()-1).trim();
			break;
		case '+':
			direction = 0;
			quantity = quantityTrim.substring(0,quantityTrim.length()-1).trim();
			break;
		default:
			direction = 2;
			quantity = quantityTrim;
		}

		// The base quantity, with its sign removed, must map to a measurement that FlowMeasurer
		// accepts. Otherwise an error is thrown.
		Measurement msr = getMeasurementMap().getMeasurement(quantity, null);

		if (msr == null || !FlowMeasurer.isMeasurementValid(msr)) {
			throw new FDSRecordFormatException(devcRec, Intl.__("Invalid flow direction specified."));			
		}

		// Flow is measured through an axis-aligned rectangle, so XB must describe a plane.
		AARectangle aaRect = parseAARectangle(devcRec);

		FlowMeasurer retObj = new FlowMeasurer(name, msr, aaRect, direction);
		
		retObj.getMsrInfo().setAlarmInfo(parseAlarm(devcRec, retObj.getMeasurement()));

		return retObj;
	}


	private IDevice parseLayerInfoMeasurer(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id, boolean wantsHeight,
			boolean wantsUpper, boolean wantsLower) throws FDSRecordFormatException {
		// processDevc sets exactly one of the three flags, so each DEVC record yields one layer
		// output along the XB line segment.
		UnitLineSeg3D linesSeg3D = parseLineSeg3D(devcRec, "DEVC", "XB", true);
		LayerMeasurer lm = new LayerMeasurer(id, wantsHeight, wantsUpper, wantsLower, linesSeg3D);

		if (wantsHeight) {
			// Each requested output gets its own AlarmInfo, built from the same SETPOINT in that
			// output's unit.
			lm.getHeightInfo().setAlarmInfo(parseAlarm(devcRec, lm.getHeightInfo().getPin()));
		}

		if (wantsUpper) {
			lm.getUpperTempInfo().setAlarmInfo(parseAlarm(devcRec, lm.getUpperTempInfo().getPin()));
		}

		if (wantsLower) {
			lm.getLowerTempInfo().setAlarmInfo(parseAlarm(devcRec, lm.getLowerTempInfo().getPin()));
		}

		return lm;
	}


	private PathObscurationMeasurer parsePathObscurationMeasurer(
			FDSParseRecord devcRec, FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		// Path obscuration is measured along the XB line segment.
		UnitLineSeg3D linesSeg3D = parseLineSeg3D(devcRec, "DEVC", "XB", true);
		PathObscurationMeasurer pom = new PathObscurationMeasurer(id, linesSeg3D);
		pom.getMsrInfo().setAlarmInfo(parseAlarm(devcRec, pom.getMeasurement()));

		return pom;
	}
	
	/**
	 * The two overloads only differ in where they take the unit type from, the pin or the
	 * measurement.
	 */
	private static AlarmInfo parseAlarm(FDSParseRecord devcRec, IDoubleOutPin pin) {
		return parseAlarm(devcRec, pin.getUnitType());
	}
	
	private static AlarmInfo parseAlarm(FDSParseRecord devcRec, Measurement msr) {
		return parseAlarm(devcRec, msr.getUnitType());
	}
	
	/**
	 * Without SETPOINT there is no alarm and null is returned. Otherwise the raw number is read in
	 * the SI unit for the unit type and combined with the trip flags.
	 */
	private static AlarmInfo parseAlarm(FDSParseRecord rec, int unitType) {
		Double db = rec.getDouble("SETPOINT", false);
		if (db == null) {
			return null;
		}

		Unit u = SIUS.unit(unitType);
		UnitDouble setpoint = new UnitDouble(db, u);

		int tripFlags = parseTripFlags(rec);
		return new AlarmInfo(setpoint, tripFlags);
	}

	/**
	 * Packs the flags as bits, with INITIAL_STATE as 2 and LATCH as 1. A record with both set
	 * gives 3, and one with neither gives 0.
	 */
	private static int parseTripFlags(FDSParseRecord rec) {
		int flags = 0;

        Boolean b = rec.getBoolean("INITIAL_STATE", true);
		if(b){
			// initially on
			flags |= 2;
		}

		b = rec.getBoolean("LATCH", true);
		if(b){
			// latch
			flags |= 1;
		}
		
		return flags;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// IDetector
	//
	////////////////////////////////////////////////////////////////////////////////

	private CableFailDetector parseCableMeasurer(FDSParseRecord devcRec, FDSParseRecord propRec, 
			String id) throws FDSRecordFormatException {

		//Get cable info
		CableFailDetector.CableInfo cableInfo = new CableFailDetector.CableInfo(
				propRec.getUnitDouble("CABLE_MASS_PER_LENGTH", true),
				propRec.getUnitDouble("CABLE_FAILURE_TEMPERATURE", true),
				propRec.getUnitDouble("CABLE_DIAMETER", true),
				propRec.getUnitDouble("CABLE_JACKET_THICKNESS", true));

		// Cable properties come from the PROP record, while the position and orientation come from
		// the DEVC record.
		FreePointLoc freeLoc = parseFreePointLoc(devcRec);
		CableFailDetector cfd = new CableFailDetector(id, freeLoc, cableInfo);
		// Detectors take raw trip flags rather than an AlarmInfo because they have no SETPOINT.
		cfd.setTripFlags(parseTripFlags(devcRec));

		return cfd;
	}

	private Aspirator parseAspirator(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		// BYPASS_FLOWRATE is the aspirator's own flow. The sampler lines are attached later by
		// done.
		UnitDouble bypassTotalFlow = (UnitDouble) devcRec.get("BYPASS_FLOWRATE", true);

		FreePointLoc freeLoc = parseFreePointLoc(devcRec);
		Aspirator aspDevc = new Aspirator(id, bypassTotalFlow, freeLoc);
		aspDevc.getMsrInfo().setAlarmInfo(parseAlarm(devcRec, aspDevc.getMeasurement()));

		return aspDevc;
	}

	private AspiratorSampler parseAspiratorSampler(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		FreePointLoc freeLoc = parseFreePointLoc(devcRec);
		
		AspiratorSampler devcSampler = new AspiratorSampler(id, freeLoc);
		devcSampler.getMsrInfo().setAlarmInfo(parseAlarm(devcRec, devcSampler.getMeasurement()));

		// Queued for done, which reads DEVC_ID, FLOWRATE and DELAY from this record.
		d_aspSamplerRecs.add(devcRec);

		return devcSampler;
	}

	private IDevice parseSootDensityDevice(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		// Any one of these sampler fields is enough to treat a soot device as an aspirator sampler
		// instead of a point measurer.
		if (devcRec.contains("FLOWRATE") ||
				devcRec.contains("DELAY") ||
				devcRec.contains("DEVC_ID")) {
			return parseAspiratorSampler(devcRec, propRec, id);
		}

		return parseGasPointMeasurer(devcRec, propRec, id, ExSpecList.MixFrac.SOOT.getMsr(6));
	}

	private IDevice parseGasPointMeasurer(FDSParseRecord devcRec,
			FDSParseRecord propRec, String name, Measurement msr) throws FDSRecordFormatException {
		FreePointLoc freeLoc = parseFreePointLoc(devcRec);

		// Thermocouple bead properties are read from the PROP record.
		if (msr.equals(Measurements.THERMOCOUPLE)) {
			UnitDouble beadDiameter = propRec.getUnitDouble("BEAD_DIAMETER", true);

			double beadEmissivity = propRec.getDouble("BEAD_EMISSIVITY", true);

			UnitDouble beadDensity = propRec.getUnitDouble("BEAD_DENSITY", true);

			UnitDouble beadHeat = propRec.getUnitDouble("BEAD_SPECIFIC_HEAT", true);

			Thermocouple retTC = new Thermocouple(name, beadDiameter, beadEmissivity, beadDensity, beadHeat, freeLoc);
			retTC.getMsrInfo().setAlarmInfo(parseAlarm(devcRec, retTC.getMeasurement()));
			return retTC;
		}
		else if (msr.equals(Measurements.TIME)) {
			// TIME without SETPOINT returns the Clock singleton. With a SETPOINT, a Timer is built
			// from it and from TripFlags.initiallyOn applied to the parsed flags.
			AlarmInfo ai = parseAlarm(devcRec, Measurements.TIME);
			
			if(ai == null)
				return Clock.INSTANCE;
			
			return new Timer(name, ai.setpoint, TripFlags.initiallyOn(ai.tripFlags));
		}

		GasPointMeasurer retObj = new GasPointMeasurer(name, msr, freeLoc);
		retObj.getMsrInfo().setAlarmInfo(parseAlarm(devcRec, retObj.getMeasurement()));		
		return retObj;
	}

	private IDevice parseSolidPointMeasurer(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id, Measurement msr) throws FDSRecordFormatException {

		// Solid-point devices sit on a surface, so the IOR field is required.
		AttachedPointLoc attLoc = parseAttachedPointLoc(devcRec);

		SolidPointMeasurer sm;
		// The specialised subclasses are checked first, and any other valid solid measurement
		// falls through to a plain SolidPointMeasurer.
		if(msr.equals(Measurements.INSIDE_WALL_TEMPERATURE)) {
			//Attach to wall
			sm = new InnerTempMeasurer(id, devcRec.getUnitDouble("DEPTH", true), attLoc);
		}
		else if(msr.equals(Measurements.PRESSURE_COEFFICIENT)) {
			UnitDouble charVel = propRec.getUnitDouble("CHARACTERISTIC_VELOCITY", true);
			sm = new PressureCoeffMeasurer(id, charVel, attLoc);
		}
		else if (msr.equals(Measurements.GAUGE_HEAT_FLUX)){
			UnitDouble gaugeTmp = propRec.getUnitDouble("GAUGE_TEMPERATURE", true);
			sm = new GaugeHeatFluxMeasurer(id, gaugeTmp, attLoc);
		}
		else if (SolidDensityMeasurer.isMeasurementValid(msr)) {
			UnitDouble depth = devcRec.getUnitDouble("DEPTH", true);

			sm = new SolidDensityMeasurer(id, (ObjectMsr)msr, depth, attLoc);
		}
		else {
			sm = new SolidPointMeasurer(id, msr, attLoc);
		}

		sm.getMsrInfo().setAlarmInfo(parseAlarm(devcRec, sm.getMeasurement()));		

		return sm;
	}

	/**
	 * parses a sprayer of some sort.
	 * Requires the quantity field to already be parsed.
	 * 
	 * @param devcRec  the devc record
	 * @param propRec the prop record
	 * @param id the id of the sprinker
	 * @param quantity the quantity string from the devc/prop recrod
	 * 
	 * @return an ASprayer instance.
	 * @throws FDSRecordFormatException thrown if there is an error parsing the sprayer.
	 */
	private ASprayer parseSprayer(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id, String quantity) throws FDSRecordFormatException {

		if (quantity.equals("SPRINKLER LINK TEMPERATURE")) {
			return parseSprinkler(devcRec, propRec, id);
		}
		else if (quantity.equals("CONTROL")) {
			return parseGenericNozzle(devcRec, propRec, id);
		}
		
		// Any quantity other than the two above is treated as a setpoint-driven nozzle. That path
		// may return null, which processDevc then reports as an unknown device.
		return parseMeasuringNozzle(devcRec, propRec, id);
	}

	/**
	 * Parses the explicitly declared sprinkler.
	 * @param devcRec devc record
	 * @param propRec prop record
	 * @param id the id of the sprinkler
	 * 
	 * @return a sprinkler instances
	 * @throws FDSRecordFormatException  if there is an error parsing the sprinkler.
	 */
	private Sprinkler parseSprinkler(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		SprinklerLinkModel linkModel = d_propParser.parseSprinklerLinkModel(propRec);
		SprayModel sprayModel = d_propParser.parseSprayModel(propRec);

		FreePointLoc freeLoc = parseFreePointLoc(devcRec);

		// Unlike detectors, the traditional model takes INITIAL_STATE and LATCH as separate
		// booleans rather than packed flags.
		Sprinkler.TraditionalModel model = new Sprinkler.TraditionalModel(linkModel, 
				devcRec.getBoolean("INITIAL_STATE", true),
				devcRec.getBoolean("LATCH", true));

		return new Sprinkler(id, sprayModel, model, freeLoc);
	}

	/**
	 * parses a nozzle that is controlled by another device or control.
	 * @param devcRec devc record
	 * @param propRec prop record
	 * @param id the id of the nozzle
	 * 
	 * @return a nozzle instances
	 * @throws FDSRecordFormatException  if there is an error parsing the sprinkler.
	 */
	private Nozzle parseGenericNozzle(FDSParseRecord devcRec, FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		SprayModel sprayModel = d_propParser.parseSprayModel(propRec);
		FreePointLoc freeLoc = parseFreePointLoc(devcRec);

		Nozzle nozzle = new Nozzle(id, sprayModel, freeLoc);

		// The control source named by DEVC_ID or CTRL_ID is recorded with the pin connection
		// parser and resolved by name after all devices exist.
		markSingleInputForRetrieval(devcRec, nozzle, d_pinConns, "DEVC_ID", "CTRL_ID");

		return nozzle;
	}

	/**
	 * parses the sprayer that is balanced by some control quantity.
	 * @param devcRec devc record
	 * @param propRec prop record
	 * @param id the id of the sprayer
	 * 
	 * @return a Sprinkler instances
	 * @throws FDSRecordFormatException  if there is an error parsing the sprinkler.
	 */
	private ASprayer parseMeasuringNozzle(FDSParseRecord devcRec, FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		SprayModel sprayModel = d_propParser.parseSprayModel(propRec);
		// An empty warning message is passed, and createMsr is false.
		Measurement msr = parseQuantity(devcRec, propRec, "", false, false);

		if (msr != null && Sprinkler.QuantityModel.isMeasurementValid(msr)) {
			Double setVal = (Double) devcRec.get("SETPOINT", true);
			// Without a SETPOINT no sprinkler is built, and null is returned.
			if (setVal == null) {
				return null;
			}

			// The setpoint is read in the SI unit of the measured quantity.
			UnitDouble setPoint = new UnitDouble(setVal, SIUS.unit(msr.getUnitType()));

			FreePointLoc freeLoc = parseFreePointLoc(devcRec);

			Sprinkler.QuantityModel model = new Sprinkler.QuantityModel(msr, setPoint, 
					devcRec.getBoolean("INITIAL_STATE", true),
					devcRec.getBoolean("LATCH", true));

			return new Sprinkler(id, sprayModel, model, freeLoc);
		}

		return null;
	}

	private SprinklerLink parseSprinklerLink(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		SprinklerLinkModel linkModel = d_propParser.parseSprinklerLinkModel(propRec);

		FreePointLoc freeLoc = parseFreePointLoc(devcRec);
		SprinklerLink retSl = new SprinklerLink(id, linkModel, freeLoc);
		// Same packed trip flags as the detectors below.
		retSl.setTripFlags(parseTripFlags(devcRec));
		return retSl;
	}

	private IDetector parseSmokeDetector(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		SmokeLinkModel linkModel = d_propParser.parseSmokeLinkModel(propRec);
		FreePointLoc freeLoc = parseFreePointLoc(devcRec);

		IDetector retDetector = new SmokeDetector(id, linkModel, freeLoc);
		retDetector.setTripFlags(parseTripFlags(devcRec));

		return retDetector;
	}

	private IDetector parseHeatDetector(FDSParseRecord devcRec,
			FDSParseRecord propRec, String id) throws FDSRecordFormatException {
		HeatLinkModel linkModel = d_propParser.parseHeatLinkModel(propRec);

		FreePointLoc freeLoc = parseFreePointLoc(devcRec);

		IDetector retDetector = new HeatDetector(id, linkModel, freeLoc);
		retDetector.setTripFlags(parseTripFlags(devcRec));

		return retDetector;
	}

	////////////////////////////////////////////////////////////////////////////////
	//
	// utility
	//
	////////////////////////////////////////////////////////////////////////////////


	private AARectangle parseAARectangle(FDSParseRecord devcRec) throws FDSRecordFormatException {
		// The axis is the first coordinate the two corners share. For corners (1,0,0) and (1,2,3),
		// x matches, giving axis 0 at x 1 with in-plane corners (0,0) and (2,3). If several
		// coordinates match, X wins over Y, and Y wins over Z.
		melvotra.units.UnitPoint3D[] plane = parseXB(devcRec, "DEVC", "XB", true);

		// plane axis: 0 = X, 1 = Y, 2 = Z
		if (plane[0].x() == plane[1].x()) {
			return new AARectangle((byte) 0, plane[0].x(), 
					plane[0].y(), plane[0].z(), plane[1].y(), plane[1].z());
		}
		else if (plane[0].y() == plane[1].y()) {
			return new AARectangle((byte) 1, plane[0].y(), 
					plane[0].x(), plane[0].z(), plane[1].x(), plane[1].z());
		}
		else if (plane[0].z() == plane[1].z()) {
			return new AARectangle((byte) 2, plane[0].z(), 
					plane[0].x(), plane[0].y(), plane[1].x(), plane[1].y());
		}

		// Corners that share no coordinate describe a box, not a plane, so an error is thrown.
		throw new FDSRecordFormatException(devcRec, Intl.__("XB must specify a plane."));
	}

	private FreePointLoc parseFreePointLoc(
			FDSParseRecord devcRec) throws FDSRecordFormatException {
		// Location comes from XYZ, with the roll angle from ROTATION.
		UnitPoint3D loc = parseLoc(devcRec, "DEVC", "XYZ", true);

		UnitDouble roll = (UnitDouble) devcRec.get("ROTATION", true);

		FDSArray arr = devcRec.getArray("ORIENTATION", true);
		// The three ORIENTATION components become a direction vector used as they are.
		Vector3d oriVec = new Vector3d((Double)arr.get(0), (Double)arr.get(1), (Double)arr.get(2));

		return new FreePointLoc(loc, oriVec, roll);
	}

	private AttachedPointLoc parseAttachedPointLoc(
			FDSParseRecord devcRec) throws FDSRecordFormatException {
		UnitPoint3D loc = parseLoc(devcRec, "DEVC", "XYZ", true);

		UnitDouble roll = (UnitDouble) devcRec.get("ROTATION", true);

		// Unlike free points, attached points get their direction from the integer IOR, which
		// GeomUtil converts to a world vector.
		Integer ior = (Integer) devcRec.get("IOR");
		if (ior == null) {
			throw new FDSRecordFormatException(devcRec, Intl.__("Device must specify orientation using IOR."));
		}

		Vector3d oriVec = GeomUtil.toWorldVec(ior);
		return new AttachedPointLoc(loc, oriVec, roll);
	}
}
