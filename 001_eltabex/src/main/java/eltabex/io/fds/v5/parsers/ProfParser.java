/*
 * Builds a ProfRec from a PROF record's ID, IOR, QUANTITY and XYZ and adds it to the container's
 * profile list. All three required fields are checked before the record is rejected, so each
 * missing one gets its own warning.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.managers.Util;
import eltabex.domain.measure.Measurement;
import eltabex.domain.output.ProfRec;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class ProfParser extends AFDS5Parser {

	public ProfParser(FDS5ParsingInfo ps) {
		super(ps);
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("PROF");
	}

	@Override
	public void getUnsupportedFields(String recType, Set<String> forGroup) {}

	@Override
	public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {

		// Each missing field sets its own bit. For example, IOR and XYZ both missing gives 2 | 8 =
		// 10, so two warnings are issued and false is returned.
		int err = 0;

		if (!rec.contains("IOR")) {
			err |= 2;
		}

		if (!rec.contains("QUANTITY")) {
			err |= 4;
		}

		if (!rec.contains("XYZ")) {
			err |= 8;
		}

		String discardMsg = Intl.__("PROF Record Ignored");

		if ((err & 2) > 0) {
			addWarning(rec,
					Intl.__("Unable to process PROF record: IOR missing"),
					discardMsg);
		}

		if ((err & 4) > 0) {
			addWarning(rec,
					Intl.__("Unable to process PROF record: QUANTITY missing"),
					discardMsg);
		}

		if ((err & 8) > 0) {
			addWarning(rec,
					Intl.__("Unable to process PROF record: XYZ missing"),
					discardMsg);
		}

		if (err > 0) {
			return false;
		}

		String id = (String)rec.get("ID");

		// A missing or blank ID is replaced by a unique name generated against the current profile
		// list.
		if (id == null || id.trim().equals("")) {
			id = Util.getUniqueName(getContainer().getProfList(), Intl.__("PROF"));
		}

		Measurement msr = parseQuantity(rec, "QUANTITY", null, null, null,
				256, discardMsg, true, false);

		// A null measurement drops the record.
		if (msr == null) {
			return false;
		}

		int ior = rec.getInteger("IOR");

		FDSArray xyzArr = rec.getArray("XYZ", true);

		// Only the first three entries of XYZ are used, each cast to UnitDouble.
		UnitPoint3D pos = new UnitPoint3D(
				(UnitDouble)xyzArr.get(0),
				(UnitDouble)xyzArr.get(1),
				(UnitDouble)xyzArr.get(2)
				);

		ProfRec prof = new ProfRec(id, ior, msr, pos);

		int exStatus = existsStatus(rec, prof, ProfRec.class);
		// A nonzero status from existsStatus stops the add and is turned into the return value.
		if (exStatus != 0) {
			return convertToReturn(exStatus);
		}

		getContainer().getProfList().taskAdd(prof).run();
		flagObjectAdded(prof);

		return true;
	}
}
