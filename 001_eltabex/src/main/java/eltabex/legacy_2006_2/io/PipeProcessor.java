/*
 * Reads a PIPE record into a PipeRecord holding a delay in the time unit and a pressure in the
 * pipe pressure unit, and passes the PipeManager's current record together with the new one to
 * taskRemove. At least one of DELAY or PRESSURE must be present. Format exceptions are rethrown
 * unchanged, and cast failures become a generic format error for the record.
 */
package eltabex.legacy_2006_2.io;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.domain.PipeManager;
import eltabex.legacy_2006_2.domain.PipeRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;

/**
 * Parses PIPE records. Assumes only one record.
 * 
 */
public class PipeProcessor extends AFDSRecordProcessor {

	private Unit d_timeUnit;

	private Unit d_barUnit;

	public PipeProcessor(FDSParsingInfo info) {
		super(info);

		d_timeUnit = FdsSISystem.getInstance().getTimeUnit();
		d_barUnit = FdsSISystem.getInstance().getPipePressureUnit();
	}

	/**
	 * Returns the type of record parsed by this objct.
	 */
	@Override
	public String getFDSTypeParsed() {
		return "PIPE";
	}

	/**
	 * Parses the recrod <code>cur</code>.
	 * 
	 */
	@Override
	public boolean process(FDSInputRecord cur) throws FDSRecordFormatException {
		boolean error = false;
		FDSRecordFormatException exc = null;

		// make sure that this record is of the proper type
		if (!cur.getType().equals("PIPE"))
			return false;

		try {
			Object delay = cur.getValue("DELAY");
			Object pressure = cur.getValue("PRESSURE");

			// Only a record with neither field is rejected; with just one given, the other is
			// extracted using its default.
			if (delay == null && pressure == null) {
				throw new FDSRecordFormatException(
						"You must enter DELAY and/or PRESSURE for the PIPE record.");
			} else {
				// try to extract the info
				UnitDouble udDelay = cur
						.extractDouble(
								"DELAY",
								d_timeUnit,
								new UnitDouble(0.0, d_timeUnit),
								(UnitDoubleValueRange) PipeRecord
										.getValueRange("DELAY"));
				// Unlike DELAY, which defaults to 0 in the time unit, PRESSURE gets null as its
				// default when absent.
				UnitDouble udPressure = cur.extractDouble("PRESSURE",
						d_barUnit, null, (UnitDoubleValueRange) PipeRecord
								.getValueRange("PRESSURE"));
				PipeRecord pipe = new PipeRecord(udDelay, udPressure);

				PipeManager pipeManager = getContainer().getPipeManager();
				pipeManager.taskRemove(pipeManager.getPipeRecord(), pipe).run();
				flagPyroTypeAffected(PipeRecord.class);
			}
		} catch (FDSRecordFormatException fe) {
            exc = fe;
            error = true;
        } catch (ClassCastException cce) {
			error = true;
		}

		// A caught format exception keeps its own message; a cast failure gets a generic one for
		// the record.
		if (error) {
            if (exc != null) {
                throw exc;
            }
            throw new FDSRecordFormatException(cur);
		}

		return true;
	}

	@Override
	public void done() {
	}

}
