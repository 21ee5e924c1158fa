/*
 * Runs after control parsing and puts ControlBridge objects between logic outputs and logic
 * inputs, using the retrievals and the pin-name map that PinConnParser collected. For each
 * retrieved input, it either marks its logic sources as needing no bridge (the sink is a control
 * or the input is not a logic pin) or routes each connection through a bridge. Each source pin
 * gets at most one bridge. Any remaining registered logic output whose source is not a device, or
 * is a Timer, then gets its own bridge. Every bridge is added to the container's controls and to
 * the parse result's extracted objects.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.IControl;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.signals.ILogicInPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParsingInfo;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.IFDSRecordParser;

/**
 * Handles context level pin connection tasks, done after the control parser is
 * complete. Should be used in conjunction with PinConnParser.
 */
public class PinConnFinisher implements IFDSRecordParser {

	private final FDSParsingInfo d_pi;
	private final PinConnParser d_pinConns;
	private final ControlParser d_ctrlParser;

	public PinConnFinisher(FDSParsingInfo pi,
			PinConnParser pinConns,
			ControlParser ctrlParser
			) {
		d_pi = pi;
		d_pinConns = pinConns;
		d_ctrlParser = ctrlParser;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("CTRL");
	}

	@Override
	public void getUnsupportedFields(String recType, Set<String> forGroup) {}

	@Override
	public void process(Collection<FDSParseRecord> recs, Collection<FDSParseRecord> forGroup)
			throws FDSRecordFormatException {

		d_ctrlParser.finish();

		// The map is keyed by pin identity. A key mapped to null only makes the final loop skip
		// that pin. A later logic input reading the same pin still gets a bridge, because get
		// returns null in both cases.
		Map<ILogicOutPin, ControlBridge> bridgeMap = new IdentityHashMap<>();

		/* hook up delayed pins */
		for (PinConnParser.InputRetrieval ir : d_pinConns.getRetrievals()) {
			Set<? extends IOutPin> allConn = ir.inPin.getConnections();

			// Control sinks and non-logic inputs keep their direct connections, and their logic
			// sources are recorded so that no standalone bridge is made for them.
			if (ir.inPin.getAttachedSink() instanceof IControl
					|| !(ir.inPin instanceof ILogicInPin)) {
				for (IOutPin pin : allConn) {
					if (pin instanceof ILogicOutPin) {
						if (!bridgeMap.containsKey(pin)) {
							bridgeMap.put((ILogicOutPin)pin, null);
						}
					}
				}

				continue;
			}

			/* must be an analog or delay bridge to connect a logic pin. */
			for (IOutPin pin : new ArrayList<IOutPin>(allConn)) {
				ControlBridge cbr = bridgeMap.get(pin);
				if (cbr == null) {
					cbr = addBridge(
							(ILogicOutPin)pin,
							d_pinConns.getPinFDSNameMap().get(pin)
							);
					assert pin instanceof ILogicOutPin;
					bridgeMap.put((ILogicOutPin)pin, cbr);
				}

				ir.inPin.disconnect(pin);
				// The input is reconnected to the bridge's first output in place of the original
				// source.
				ir.inPin.connect(cbr.getOutputPins().get(0));
			}
		}

		/* continue the chain and hook up remaining pins */
		for (Map.Entry<IOutPin, String> ent : d_pinConns.getPinFDSNameMap().entrySet()) {
			IOutPin op = ent.getKey();
			String ctrlName = ent.getValue();

			// Skips non-logic outputs and any pin already in the map, whether it was bridged above
			// or marked as fed to a control.
			if (!(op instanceof ILogicOutPin) || bridgeMap.containsKey(op)) {
				continue;
			}

			// Outputs of ordinary devices stay unbridged. Timers, and sources that are not
			// devices, get a bridge.
			if (!(op.getAttachedSource() instanceof IDevice)
					|| op.getAttachedSource() instanceof Timer) {
				ControlBridge cbr = addBridge((ILogicOutPin)op, ctrlName);
				bridgeMap.put((ILogicOutPin)op, cbr);
			}
		}
	}

	private ControlBridge addBridge(ILogicOutPin op, String ctrlName) {

		ControlBridge ctrl = new ControlBridge(getBridgeName(op, ctrlName));
		assert ctrl.getInputPin().isCompatible(op);
		ctrl.getInputPin().connect(op);

		d_pi.getContainer().getControls().taskAdd(ctrl).run();
		d_pi.getParseResult().extractedObjs.add(ctrl);

		return ctrl;
	}

	private String getBridgeName(ILogicOutPin pin, String ctrlName) {

		int numOut = 0;
		// Counts only the logic outputs on the pin's source, not all of its outputs.
		for (IOutPin op : pin.getAttachedSource().getOutputPins()) {
			if (op instanceof ILogicOutPin) {
				numOut++;
			}
		}

		// use the ctrl ID if there is only one logic output on this source
		if (numOut == 1) {
			return ctrlName;
		}

		// For example, control "C1" with two logic outputs and pin "out2" gives "C1->out2". With
		// one logic output the name is just "C1".
		return ctrlName + "->" + pin.getName();
	}
}
