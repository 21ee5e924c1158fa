/*
 * Collects the measurement quantities named by BNDF records and, once parsing ends, merges them
 * into the container's boundary output. Each record's quantity is parsed and kept in an
 * insertion-ordered set, so a quantity repeated across records is stored once. The record's
 * PROP_ID is resolved through the shared PropParser, falling back to the default PROP.
 * Pressure-coefficient and gauge-heat-flux records also push a PROP value straight into the
 * boundary output. done must run after all records, because only then are the gathered
 * measurements written out.
 */
package eltabex.io.fds.v5.parsers;

import java.util.LinkedHashSet;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

public class BoundaryParser extends AFDS5Parser {

	private final Set<Measurement> d_measurements;
	private final PropParser d_propParser;

	public BoundaryParser(FDS5ParsingInfo parsingInfo, PropParser propParser) {
		super(parsingInfo);

		d_measurements = new LinkedHashSet<Measurement>();
		d_propParser = propParser;
	}

	@Override
	public void getRecordTypes(Set<String> recordTypes) {
		recordTypes.add("BNDF");
	}

	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		// no-unsupported fields
	}

	@Override
	public void done() throws FDSRecordFormatException {
		// If we saw no measurements, just exit
		if (d_measurements.isEmpty())
			return;

		Boundaries out = getContainer().getBoundaryOutput();
		// Existing measurements are appended after the parsed ones and the set drops any already
		// present, so parsed quantities come first and none repeats.
		d_measurements.addAll(out.getMeasurements());

		out.setMeasurements(d_measurements);
		flagObjectAdded(out);
	}

	@Override
	public boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		Measurement m = parseQuantity(record, "QUANTITY", "PART_ID", "SPEC_ID", null, 16, Intl.__("BNDF record ignored"), true, false);

		if (m == null)
			return false;

		d_measurements.add(m);

		// Need to find a PROP if there is one
		FDSParseRecord prop = null;
		{
			String propId = (String) record.get("PROP_ID");
			if (propId != null) {
				prop = d_propParser.getProp(propId);

				if (prop == null)
					addWarning(record, String.format(Intl.__("Could not find PROP record: %s"), propId), Intl.__("Ignoring properties."));
			}

			// Both a missing PROP_ID and one the PropParser cannot find end here, so prop is
			// non-null below.
			if (prop == null)
				prop = PropParser.getDefaultProp();
		}

		// Determine if we need to modify our default values
		if (m.equals(Measurements.PRESSURE_COEFFICIENT)) {
			UnitDouble ud = (UnitDouble) prop.get("CHARACTERISTIC_VELOCITY", true);
			// Each matching record overwrites this shared setting, so with several such records
			// the last one processed wins.
			getContainer().getBoundaryOutput().setPressCoeffCharVel(ud);
		} else if (m.equals(Measurements.GAUGE_HEAT_FLUX)) {
			UnitDouble ud = (UnitDouble) prop.get("GAUGE_TEMPERATURE", true);
			getContainer().getBoundaryOutput().setGaugeTemperature(ud);
		}

		return true;
	}
}
