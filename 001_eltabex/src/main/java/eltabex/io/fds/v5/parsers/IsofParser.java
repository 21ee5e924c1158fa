/*
 * Turns each ISOF record into an isosurface in the container's iso list. The record's quantity is
 * resolved first and its VALUE list is read in that quantity's SI unit. The values then either
 * start a new Isosurface or are merged into the one already held for the same measurement.
 * Velocity isosurfaces also get a sign taken from VELO_INDEX. A false return means no object was
 * produced from the record.
 */
package eltabex.io.fds.v5.parsers;

import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Isosurface;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * Parse ISOF records into Isosurface.
 */
public class IsofParser extends AFDS5Parser {
    public IsofParser(FDS5ParsingInfo parsingInfo) {
        super(parsingInfo);
    }

    @Override public void getRecordTypes(Set<String> rtn) {
        rtn.add("ISOF");
    }
    @Override public void getUnsupportedFields(String recTyp, Set<String> fieldset) {}

    @Override public boolean process(final FDSParseRecord rec)
                                                throws FDSRecordFormatException {
        final Measurement meas = parseQuantity(rec, "QUANTITY", null,"SPEC_ID",
                                 null, 32,
                                 Intl.__("ISOF ignored"), true, false);
        // A null measurement means the quantity could not be resolved, so the record is dropped
        // before any values are read.
        if (meas == null) {
            return false;
        }
        // The values are converted to the SI unit of the measurement's unit type, so merged
        // contours share one unit.
        final List<UnitDouble> values = rec.getUnitDoubleList("VALUE",
                        SIUS.unit(meas.getUnitType()), false);
        if (values == null) {
            addWarning(rec,
                Intl.__("No values specified for ISOF record."),
                Intl.__("ISOF record ignored"));
            return false;
        }

        // Lookup is by measurement, so a second ISOF with the same quantity extends the first
        // rather than adding another isosurface.
        Isosurface iso = getContainer().getIsofList().getIso(meas);
        if (iso == null) {
            iso = new Isosurface(meas, values);
            getContainer().getIsofList().taskAdd(iso).run();
        }
        else {
            // Add values to existing
            values.addAll(iso.getContours());
            iso.setContours(values);
        }

        // Flag VELO_SIGN
        if (meas.equals(Measurements.VELOCITY)) {
            // VELO_INDEX is read only for velocity isosurfaces.
            final int idx = rec.getInteger("VELO_INDEX", true);
            iso.setVelocitySign(parseVelocitySign(rec, idx));
        }

        // The object is flagged as added whether it is new or merged.
        flagObjectAdded(iso);
        return true;
    }
}
