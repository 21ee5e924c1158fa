/*
 * Reads a TIME record into the container's time record, setting the simulation stop time from
 * TWFIN and the initial time step from DT. Each field is read with the current value as its
 * fallback and checked against the time record's value range.
 */
package eltabex.legacy_2006_2.io;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;

public class TimeProcessor extends AFDSRecordProcessor {

	public TimeProcessor(FDSParsingInfo info) {
        super(info);
    }

    
	public String getFDSTypeParsed() {
        return "TIME";
    }

    
	public boolean process(FDSInputRecord record) throws FDSRecordFormatException {

        if (!"TIME".equals(record.getType())) {
            return false;
        }

        boolean error = false;
        try {
            Unit timeUnit = FdsSISystem.getInstance().getTimeUnit();
            
            PyroMod.TimeRecord timeRecord = getContainer().getTimeManager().getTimeRecord();
            // The current stop time is the fallback, so a record without TWFIN leaves it
            // unchanged.
            timeRecord.setSimulationStopTime(record.extractDouble("TWFIN", timeUnit, timeRecord.getSimulationStopTime(), (UnitDoubleValueRange)PyroMod.TimeRecord.getValueRange("TWFIN")));
            timeRecord.setInitialTimeStep(record.extractDouble("DT", timeUnit, timeRecord.getInitialTimeStep(), (UnitDoubleValueRange)PyroMod.TimeRecord.getValueRange("DT")));

            this.flagPyroTypeAffected(PyroMod.TimeRecord.class);
        }
        catch (ClassCastException e) {
            error = true;
        }
        if (error) {
            throw new FDSRecordFormatException(record);
        }
        return true;
    }

    
	/**
	 * Has no work to do after all records are read.
	 */
	public void done() throws FDSRecordFormatException {
    }
}
