/*
 * Collects named output pins and pending input requests, then connects each pending input to the
 * first compatible output registered under each requested name. The constructor registers the
 * outputs of every device in the source containers. Each layer-measurer info group is registered
 * under one joined name, and every other signal source under its device name. addOutputName and
 * markInputForRetrieval are public, so code handling records can add to both tables before the
 * group process runs. PinConnFinisher later reads the retrieval list and the pin-to-name map. The
 * per-record process does nothing, and all the work is in the group method.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.renderers.PinConnectionRenderer;

/**
 * Handles Pin connectability logic in FDS. Control bridges are added in
 * PinConnFinisher.
 */
public class PinConnParser extends AFDS5Parser {

	/**
	 * One input pin waiting to be connected, together with the record it came from (used in error
	 * messages) and the names of the outputs it reads.
	 */
	public static class InputRetrieval {
		public final FDSParseRecord rec;
		public final IInPin inPin;
		public final List<String> inputIDs;
		public InputRetrieval(FDSParseRecord rec, IInPin inPin, List<String> inputIDs) {
			this.rec = rec;
			this.inPin = inPin;
			this.inputIDs = inputIDs;
		}
	}

	/**
	 * Several pins can share one name, as happens for a layer-measurer group.
	 */
	private final Map<String, List<IOutPin>> d_idPinMap = new HashMap<>();
	private final List<InputRetrieval> d_retrievalList = new ArrayList<>();
	/**
	 * The reverse lookup uses pin identity. A pin registered twice keeps only its latest name
	 * here, while it appears in both name lists.
	 */
	private final Map<IOutPin, String> d_outPinCtrlNameMap = new IdentityHashMap<>();

	public PinConnParser(FDS5ParsingInfo ps) {
		super(ps);

		for (PyroMod pm : ps.getSourceContainers()) {
			for (IDevice dev : pm.getDevices()) {
				if (dev instanceof LayerMeasurer) {
					LayerMeasurer lm = (LayerMeasurer)dev;
					addMsrInfoNames(lm.getHeightInfo());
					addMsrInfoNames(lm.getLowerTempInfo());
					addMsrInfoNames(lm.getUpperTempInfo());
				} else if (dev instanceof ISignalSource) {
					ISignalSource src = (ISignalSource)dev;
					for (IOutPin pin : src.getOutputPins()) {
						addOutputName(pin, dev.getName());
					}
				}
			}
		}
	}

	private void addMsrInfoNames(MeasureOutInfo moi) {
		List<IOutPin> pins = moi.getPins();
		// An info group with no pins adds no name. Otherwise all its pins share the single joined
		// name returned by the renderer.
		if (pins.isEmpty()) {
			return;
		}

		String joinedName = PinConnectionRenderer.getOutPinName(
				pins.toArray(new IOutPin[pins.size()]),
				""
				);

		for (IOutPin pin : pins) {
			addOutputName(pin, joinedName);
		}
	}

	/**
	 * The retrieval list is given out as a read-only view, but the name map is returned live.
	 */
	public List<InputRetrieval> getRetrievals() { return Collections.unmodifiableList(d_retrievalList); }
	public Map<IOutPin, String> getPinFDSNameMap() { return d_outPinCtrlNameMap; }

	public boolean outputNameExists(String name) {
		return d_idPinMap.containsKey(name);
	}

	/**
	 * No duplicate check is made. Registering the same pin under the same name twice appends it
	 * twice, and the method always returns true.
	 */
	public boolean addOutputName(IOutPin pin, String name) {
		List<IOutPin> pinList = d_idPinMap.get(name);
		if (pinList == null) {
			pinList = new ArrayList<>();
			d_idPinMap.put(name, pinList);
		}
		d_outPinCtrlNameMap.put(pin, name);
		pinList.add(pin);
		return true;
	}

	public List<IOutPin> getPins(String id) {
		// Returns null for a name that was never registered.
		return d_idPinMap.get(id);
	}

	public void markInputForRetrieval(
			FDSParseRecord rec,
			IInPin inPin,
			List<String> inputIDs
			) {

		if (inputIDs == null) {
			// A null list becomes empty, so the process loop does nothing for this input.
			inputIDs = new ArrayList<>(0);
		}

		d_retrievalList.add(new InputRetrieval(rec, inPin, inputIDs));
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("CTRL");
		recTypes.add("DEVC");
		recTypes.add("OBST");
		recTypes.add("VENT");
		recTypes.add("HOLE");
	}

	@Override
	public void getUnsupportedFields(String recType, Set<String> forGroup) {}

	@Override
	public void process(Collection<FDSParseRecord> recs, Collection<FDSParseRecord> forGroup)
			throws FDSRecordFormatException {

		for (InputRetrieval ir : d_retrievalList) {
			for (String inputID : ir.inputIDs) {
				List<IOutPin> outPins = d_idPinMap.get(inputID);

				// The first unknown name throws and stops all remaining retrievals. Connections
				// already made stay in place.
				if (outPins == null) {
					throw new FDSRecordFormatException(
							ir.rec,
							String.format(Intl.__("Could not find control input: %s"), inputID)
					);
				}

				boolean connected = false;
				// Pins are tried in registration order, and only the first one the input accepts
				// is connected.
				for (IOutPin outp : outPins) {
					if (ir.inPin.canConnect(outp)) {
						ir.inPin.connect(outp);
						connected = true;
						break;
					}
				}

				if (!connected) {
					throw new FDSRecordFormatException(
							ir.rec,
							String.format(Intl.__("Invalid input, %s."), inputID)
					);
				}
			}
		}
	}

	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
		// The per-record path does no work and reports false for every record.
		return false;
	}
}
