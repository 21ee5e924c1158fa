package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.DblLessThanOp;
import eltabex.domain.controls.DeadbandCtrl;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.IntEqualOp;
import eltabex.domain.controls.IntGreaterThanOp;
import eltabex.domain.controls.IntLessThanOp;
import eltabex.domain.controls.IntNotEqualOp;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.SumOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.devices.simctrl.ASimCtrlDevice;
import eltabex.domain.devices.simctrl.KillDevice;
import eltabex.domain.devices.simctrl.RestartFileDevc;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.Pair;

/**
 * Builds control networks from CTRL records, wiring inputs through the pin connection manager and
 * collecting double-input controls for a later unit change.
 */
public class ControlParser extends AFDS5Parser {

	private final PinConnParser d_pinConns;
	private final List<IControl> d_doubleInCtrls;

	public ControlParser(FDS5ParsingInfo parsingInfo, PinConnParser pinConns) {
		super(parsingInfo);

		d_pinConns = pinConns;
		d_doubleInCtrls = new ArrayList<IControl>();
	}

	@Override
	public void getRecordTypes(Set<String> recordTypes) {
		recordTypes.add("CTRL");
	}

	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		// no unsupported fields.
	}

	@Override
	public boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		String ctrlId = (String) record.get("ID");

		// Having an ID is essential
		if (ctrlId == null || ctrlId.trim().equals("")) {
			addWarning(record, Intl.__("Control has no ID."), Intl.__("Adding control to additional records section."));
			return false;
		}

		// Make sure this id doesn't conflict with an existing one
		if (d_pinConns.outputNameExists(ctrlId)) {
			addWarning(record, Intl.__("CTRL ID is not unique across all controls and devices."), Intl.__("Ignoring control."));

			// We specifically return here so its not added to "other records"
			return true;
		}

		String functionType = (String) record.get("FUNCTION_TYPE");

		// If it has no function type, specified, forget it.
		if (functionType == null) {
			addWarning(record, Intl.__("Control has no function type specified."), Intl.__("Adding control to additional records section."));
			return false;
		}

		//
		// For KILL and RESTART, we just create dummy devices
		//
		if (functionType.equals("KILL") || functionType.equals("RESTART")) {
			// KILL and RESTART produce devices that are only printed, never added to the model.
			ASimCtrlDevice dev;
			if (functionType.equals("KILL"))
				dev = parseKill(record, ctrlId);
			else
				dev = parseRestart(record, ctrlId);

			// The device is not used further; it is only reported.
			System.out.println("Parsed unused kill or restart device: " + dev);

			return true;
		}

		// Otherwise, we parse out the control
		IControl c = null;
		if (functionType.equals("ANY"))
			c = parseAny(record);
		else if (functionType.equals("ALL"))
			c = parseAll(record);
		else if (functionType.equals("ONLY"))
			c = parseOnly(record);
		else if (functionType.equals("AT_LEAST"))
			c = parseAtLeast(record);
		else if (functionType.equals("TIME_DELAY"))
			c = parseTimeDelay(record);
		else if (functionType.equals("CUSTOM"))
			c = parseCustom(record);
		else if (functionType.equals("DEADBAND"))
			c = parseDeadBand(record);
		else {
			addWarning(record, String.format(Intl.__("Unknown control function type, %s."), functionType), Intl.__("Adding control to additional records section."));
			return false;
		}

		// A null control has already produced a warning; the record goes to additional records.
		if (c == null)
			return false;
		if (c != null) {
			// Name the control
			c.taskSetName(ctrlId).run();
			
			// Map the output name into our pin connections manager
			d_pinConns.addOutputName((IOutPin) c.getOutputPins().get(0), ctrlId);
				
			
		}
			
		return true;
	}

	/**
	 * Must run after every CTRL record has been processed, since it walks all collected
	 * double-input controls.
	 */
	public void finish() throws FDSRecordFormatException {
		// Inputs of double-in controls are interpreted in SI units.
		for (IControl c : d_doubleInCtrls)
			((IDoubleInPin) c.getInputPin()).changeInputUnits(SIUS.getInstance());
	}

	private RestartFileDevc parseRestart(FDSParseRecord record, String ctrlId) {
		RestartFileDevc d = new RestartFileDevc(ctrlId);
		return d;
	}

	private KillDevice parseKill(FDSParseRecord record, String ctrlId) {
		KillDevice d = new KillDevice(ctrlId);
		return d;
	}

	private IControl parseDeadBand(FDSParseRecord record) {
		// ON_BOUND is fetched with a default, so it is expected to be non-null here.
		String oBs = (String) record.get("ON_BOUND", true);

		// 0 = on at lower bound, 1 = on at upper bound
		int on = 0;
		if (oBs.equals("LOWER"))
			on = 0;
		else if (oBs.equals("UPPER"))
			on = 1;
		else {
			addWarning(record, String.format(Intl.__("Unknown on-bound, %s."), oBs), Intl.__("Adding control to additional records."));
			return null;
		}

		if (!record.contains("SETPOINT")) {
			addWarning(record, Intl.__("Deadband control has no setpoint."), Intl.__("Adding control to additional records."));
			return null;
		}

		FDSArray arr = record.getArray("SETPOINT", true);
		// SETPOINT must hold at least two values, taken as lower then upper bound; both are
		// dimensionless.
		DeadbandCtrl dbc = new DeadbandCtrl(on, new UnitDouble((Double) arr.get(0), Unit.ONE), new UnitDouble((Double) arr.get(1), Unit.ONE));
		markInputRetrieval(record, dbc);

		d_doubleInCtrls.add(dbc);

		return parseInvertAndLatch(record, dbc);
	}

	private IControl parseCustom(FDSParseRecord record) throws FDSRecordFormatException {
		// Try to find the ramp
		String rampId = (String) record.get("RAMP_ID");
		if (rampId == null)
			throw new FDSRecordFormatException(record, Intl.__("Custom control has no ramp function."));

		IRampInput iri = new IRampInput() {

			@Override
			public int getUnitType() {
				// Unit type 28 is passed again to the ramp lookup below and must match it.
				return 28;
			}

			@Override
			public String getName() {
				return "";
			}
		};

		// This ramp is dimensionless.
		Ramp ramp = getParsingInfo().getRamp(rampId, iri, 28, false, false);
		if (ramp == null)
			throw new FDSRecordFormatException(record, String.format(Intl.__("Could not find ramp with id, %s."), rampId));

		// v1 holds the zero-crossings in ascending order, v2 whether the ramp starts non-negative.
		Pair<List<UnitDouble>, Boolean> pair = parseCustomRamp(ramp);

		// It is possible that the custom ramp has no zero-crossings.  In this case, it will never
		// transition.
		if (pair.v1.isEmpty())
			throw new FDSRecordFormatException(record, Intl.__("Custom ramp contains no zero-crossings."));

		//
		// The sign of the first ramp value tells us if the custom ramp represents positive or negative. If we
		// have just one zero-crossing, use a double-in less-than/greater-than. Otherwise, make a
		// custom double in control
		//
		AControl ctrl;
		// With a single crossing the control is a plain threshold; which side counts as true
		// depends on the starting sign.
		if (pair.v1.size() == 1) {
			UnitDouble zc = pair.v1.iterator().next();
			if (pair.v2)
				ctrl = new DblLessThanOp(zc);
			else
				ctrl = new DblGreaterThanOp(zc);
		} else {
			ctrl = new CustomCtrl(pair.v2, pair.v1);
		}

		markInputRetrieval(record, ctrl);
		d_doubleInCtrls.add(ctrl);

		return ctrl;
	}

	/**
	 * Returns an empty crossing list with sign false for an empty ramp. Entries are sorted by
	 * time, and a repeated time keeps the last value.
	 */
	private Pair<List<UnitDouble>, Boolean> parseCustomRamp(Ramp ramp) {
		Collection<Ramp.Entry> entrs = ramp.getRecords();

		if (entrs.isEmpty())
			return new Pair<List<UnitDouble>, Boolean>(new ArrayList<UnitDouble>(), false);

		SortedMap<Double, Double> map = new TreeMap<Double, Double>();
		for (Ramp.Entry entry : entrs)
			map.put(entry.t.getValueNoUnit(), entry.f.getValueNoUnit());

		// All we really have to do is find zero crossings.
		List<UnitDouble> zeroCrossings = new ArrayList<UnitDouble>();
		// The first value by time decides the starting sign; zero counts as positive.
		boolean trueSign = map.values().iterator().next() >= 0.0;

		Iterator<Map.Entry<Double, Double>> it = map.entrySet().iterator();
		Map.Entry<Double, Double> prevEntry = it.next();
		while (it.hasNext()) {
			Map.Entry<Double, Double> thisEntry = it.next();

			// If we cross zero... interpolate
			if ((thisEntry.getValue() < 0.0 && prevEntry.getValue() >= 0.0) || (thisEntry.getValue() >= 0.0 && prevEntry.getValue() < 0.0)) {
				// dy/(y1-y0) = dx/(x1 - x0)
				// -> dy * (x1 - x0) / (y1 - y0) = dx
				double dx = (thisEntry.getKey() - prevEntry.getKey()) / (thisEntry.getValue() - prevEntry.getValue());

				// The zero-crossing is either x2 = x1 - dx * y1 or x2 = x0 - dx * y0 (they should be the same)
				double x2 = thisEntry.getKey() - dx * thisEntry.getValue();

				zeroCrossings.add(new UnitDouble(x2, Unit.ONE));
			}

			prevEntry = thisEntry;
		}

		return new Pair<List<UnitDouble>, Boolean>(zeroCrossings, trueSign);
	}

	private IControl parseTimeDelay(FDSParseRecord record) {
		UnitDouble delay = (UnitDouble) record.get("DELAY", true);

		// Using the parameter, build the time delay control.
		TimeDelayCtrl time = new TimeDelayCtrl(delay);

		markInputRetrieval(record, time);
		return parseInvertAndLatch(record, time);
	}

	private IControl parseAll(FDSParseRecord record) {
		AndOp op = new AndOp();
		markInputRetrieval(record, op);

		return parseInvertAndLatch(record, op);
	}

	private IControl parseAny(FDSParseRecord record) {
		OrOp op = new OrOp();
		markInputRetrieval(record, op);

		return parseInvertAndLatch(record, op);
	}

	private IControl parseAtLeast(FDSParseRecord record) {
		SumOp sum = new SumOp();
		markInputRetrieval(record, sum);

		// INITIAL_STATE inverts the test rather than adding a NotOp, so parseLatch is used instead
		// of parseInvertAndLatch.
		boolean outputNot = (Boolean) record.get("INITIAL_STATE", true);
		int trueNum = record.getInteger("N", true);

		IControl op;
		if (outputNot)
			op = new IntLessThanOp(trueNum);
		else
			op = new IntGreaterThanOp(trueNum - 1);

		op.getInputPin().connect((IOutPin) sum.getOutputPins().get(0));

		return parseLatch(record, op);
	}

	private IControl parseOnly(FDSParseRecord record) {
		SumOp sum = new SumOp();
		markInputRetrieval(record, sum);

		boolean outputNot = (Boolean) record.get("INITIAL_STATE", true);
		// ONLY means exactly N inputs are true; the inverted form is any count other than N.
		int trueNum = ((Integer) record.get("N", true)).intValue();

		IControl op;
		if (outputNot)
			op = new IntNotEqualOp(trueNum);
		else
			op = new IntEqualOp(trueNum);

		op.getInputPin().connect((IOutPin) sum.getOutputPins().get(0));

		return parseLatch(record, op);
	}

	/**
	 * The latch wraps the operator before the inversion, so the NotOp inverts the latched output.
	 */
	private IControl parseInvertAndLatch(FDSParseRecord record, IControl op) {
		op = parseLatch(record, op);
		op = parseInvert(record, op);

		return op;
	}

	private IControl parseLatch(FDSParseRecord record, IControl op) {
		boolean latch = record.getBoolean("LATCH", true);

		if (latch) {
			// Add a latch to this
			LatchCtrl latchCtrl = new LatchCtrl();
			latchCtrl.getInputPin().connect((IOutPin) op.getOutputPins().get(0));
			op = latchCtrl;

		}

		return op;
	}

	private IControl parseInvert(FDSParseRecord record, IControl op) {
		boolean outputNot = record.getBoolean("INITIAL_STATE", true);

		if (outputNot) {
			NotOp notOp = new NotOp();
			notOp.getInputPin().connect((IOutPin) op.getOutputPins().get(0));
			op = notOp;
		}

		return op;
	}

	private void markInputRetrieval(FDSParseRecord record, IControl ctrl) {
		// INPUT_ID may be absent; the connection manager resolves the IDs later.
		@SuppressWarnings("unchecked")
		List<String> ids = record.getList("INPUT_ID", false);

		d_pinConns.markInputForRetrieval(record, ctrl.getInputPin(), ids);
	}
}
