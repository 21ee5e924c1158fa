/*
 * Turns each CORR record into a corridor and adds it to the container's corridor list. A record
 * without an ID is refused with a warning, while a duplicate ID is renamed rather than dropped.
 * Optional fields are copied onto the corridor as properties. TO_NODE is resolved against the
 * objects already held in the container's door, exit, corridor and entrance lists when the record
 * is processed. Each added corridor is then flagged as a new object and as evacuation content.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Corr;
import eltabex.domain.evac.CorrList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

public class CorrParser extends AFDS5Parser {

	public CorrParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {

		// ID is required as per the specification
		if (record.contains("ID") == false) {
			addWarning(record, Intl.__("Unable to process CORR record: ID missing"), Intl.__("CORR Record Ignored"));
			return false;
		}

		// We add the record to our list of corridors
		CorrList corrList = getContainer().getCorrList();
		String id = record.getString("ID");

		int counter = 1;
		String origId = id;

		// The counter keeps rising across attempts: if A and A[1] are both taken, the loop tries
		// A[1], then A[2], and keeps A[2].
		while (corrList.get(id) != null)
			id = String.format("%s[%d]", origId, counter++);

		if (id.equals(origId) == false)
			addWarning(record, Intl.__("Invalid CORR record: Duplicate ID"), String.format(Intl.__("ID changed from \"%s\"to \"%s\""), origId, id));

		Corr corr = new Corr(id);
		corr.setProp("FYI", record.get("FYI"));

		if (record.contains("MAX_HUMANS_INSIDE"))
			corr.setProp("MAX_HUMANS_INSIDE", record.getInteger("MAX_HUMANS_INSIDE"));

		if (record.contains("TO_NODE")) {
			String toID = record.getString("TO_NODE");

			NamedPyroObject pyroObj = null;

			// Lists are searched in the order doors, exits, corridors, entrances, and the first
			// list holding toID supplies the target.
			if (pyroObj == null)
				pyroObj = getContainer().getDoorList().get(toID);

			if (pyroObj == null)
				pyroObj = getContainer().getExitList().get(toID);

			if (pyroObj == null)
				pyroObj = getContainer().getCorrList().get(toID);

			if (pyroObj == null)
				pyroObj = getContainer().getEntrList().get(toID);

			if (pyroObj != null)
				corr.setProp("TO_NODE", pyroObj);
			else
				addWarning(record, String.format(Intl.__("Invalid CORR record: Unknown TO_NODE \"%s\""), toID), Intl.__("TO_NODE record dropped."));
		}

		if (record.contains("XB")) {
			FDSArray arr = record.getArray("XB", false);
			corr.setProp("XB1", arr.toFlatArray(new UnitDouble[arr.getTotalLength()]));
		}

		// XB1 is read after XB into the same XB1 property, so when both are present XB1's value
		// replaces XB's.
		if (record.contains("XB1")) {
			FDSArray arr = record.getArray("XB1", false);
			corr.setProp("XB1", arr.toFlatArray(new UnitDouble[arr.getTotalLength()]));

			if (record.contains("XB"))
				addWarning(record, Intl.__("Invalid CORR record: Cannot define both XB and XB1"), Intl.__("Ignoring value for XB"));
		}

		if (record.contains("XB2")) {
			FDSArray arr = record.getArray("XB2", false);
			corr.setProp("XB2", arr.toFlatArray(new UnitDouble[arr.getTotalLength()]));
		}

		if (record.contains("FAC_SPEED"))
			corr.setProp("FAC_SPEED", record.getDouble("FAC_SPEED"));

		if (record.contains("EFF_LENGTH"))
			corr.setProp("EFF_LENGTH", record.getUnitDouble("EFF_LENGTH"));

		// The corridor joins the list only at this point, after every lookup above, and is then
		// flagged as added and as evacuation content.
		corrList.taskAdd(corr).run();
		flagObjectAdded(corr);
		flagEvac();

		return true;
	}

	@Override
	public void getRecordTypes(Set<String> recordTypes) {
		recordTypes.add("CORR");
	}

	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		// no-unsupported fields
	}
}
