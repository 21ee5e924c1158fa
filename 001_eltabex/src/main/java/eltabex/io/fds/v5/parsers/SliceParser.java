/*
 * Turns each SLCF record into a PlanarSlice on one coordinate plane and adds it to the container's
 * slice list, returning false when the record yields no slice.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.PlanarSlice;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

public class SliceParser extends AFDS5Parser {

	public SliceParser(FDS5ParsingInfo info) {
		super(info);
	}


	@Override
	public void getRecordTypes(Set<String> recordTypes) {
		recordTypes.add("SLCF");
	}


	@Override
	public void getUnsupportedFields(String recordType, Set<String> unsupportedFields) {
		unsupportedFields.add("MESH_NUMBER");
	}


	@Override
	public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
		// VECTOR is read first so that whichever axis is chosen receives the same flag.
		boolean vector = rec.getBoolean("VECTOR", true);

		Measurement msr = this.parseQuantity(rec,
				"QUANTITY", "PART_ID", "SPEC_ID", null,
				128, Intl.__("SLCF ignored"), true, false);

		// Without a usable quantity the record is rejected here, before any plane field is read.
		if (msr == null)
			return false;

		// Slice axis: 0 = X, 1 = Y, 2 = Z
		PlanarSlice slc = null;
		// PBX is checked first, then PBY, then PBZ, and only the first one present is used; a
		// record with both PBY and PBZ gives a Y slice.
		UnitDouble val = rec.getUnitDouble("PBX");
		if (val != null)
			slc = new PlanarSlice(0, val, msr, vector);
		else {
			val = rec.getUnitDouble("PBY");
			if (val != null)
				slc = new PlanarSlice(1, val, msr, vector);
			else {
				val = rec.getUnitDouble("PBZ");
				if (val != null)
					slc = new PlanarSlice(2, val, msr, vector);
			}
		}

		if (slc != null) {
			this.getContainer().getSlcfList().taskAdd(slc).run();
			this.flagObjectAdded(slc);
			return true;
		}
		else {
			// This branch is reached by records that give none of PBX, PBY or PBZ.
			this.addWarning(rec, Intl.__("Unsupported Slice type encountered."), Intl.__("Ignoring Slice record."));
			return false;
		}
	}

}
