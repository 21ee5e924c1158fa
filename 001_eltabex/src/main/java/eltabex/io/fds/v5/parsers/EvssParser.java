/*
 * Turns each EVSS record into an Evss object and adds it to the container's EVSS list. Records
 * without an ID are dropped and a clashing ID is renamed. The scalar fields are copied as
 * properties, and the mesh name is resolved to its grid object before the add and the added and
 * evacuation flags.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.GridList;
import eltabex.domain.evac.Evss;
import eltabex.domain.evac.EvssList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

/**
 * Parser for EVSS elements
 */
public class EvssParser extends AFDS5Parser {

	/**
	 * @param parsingInfo Target parsing info
	 */
	public EvssParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}
	
	@Override
	protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		if (!record.contains("ID")) {
			addWarning(
					record,
					Intl.__("Unable to process EVSS record: ID missing"),
					Intl.__("EVSS Record Ignored"));
			return false;
		}

		EvssList evss = getContainer().getEvssList();

		// Prevent duplicates
		String id = record.getString("ID");
		// The loop counts up from 1 until it finds a free name: with "S" and "S[1]" taken, the new
		// ID is "S[2]".
		if (evss.get(id) != null) {
			int i = 1;
			String baseId = id;
			do {
				id = String.format("%s[%d]", baseId, i);
				i++;
			} while (evss.get(id) != null);
			
			addWarning(
					record,
					Intl.__("Invalid EVSS record: Duplicate ID"),
					Intl.__(String.format("ID changed from \"%s\"to \"%s\"", baseId, id)));
		}

		GridList grids = getContainer().getGridManager();

		Evss entry = new Evss(id);
		entry.setProp("FYI", record.get("FYI"));
		
		if (record.contains("XB")) {
			FDSArray xb = record.getArray("XB", false);
			// XB is flattened into one UnitDouble array sized to its total element count.
			entry.setProp("XB", xb.toFlatArray(new UnitDouble[xb.getTotalLength()]));
		}
		
		entry.setProp("IOR", record.get("IOR", true));
		
		if (record.contains("MESH_ID")) {
			entry.setProp("MESH_ID", grids.get(record.getString("MESH_ID")));
		}
		
		entry.setProp("HEIGHT", record.get("HEIGHT", true));
		entry.setProp("HEIGHT0", record.get("HEIGHT0", true));
		entry.setProp("FAC_V0_UP", record.get("FAC_V0_UP", true));
		entry.setProp("FAC_V0_DOWN", record.get("FAC_V0_DOWN", true));
		entry.setProp("FAC_V0_HORI", record.get("FAC_V0_HORI", true));
		entry.setProp("ESC_SPEED", record.get("ESC_SPEED", true));
		
		evss.taskAdd(entry).run();
		flagObjectAdded(entry);
		flagEvac();
		return true;
	}

	@Override
	public void getRecordTypes(Set<String> types) {
		types.add("EVSS");
	}

	/**
	 * No EVSS field is reported as unsupported.
	 */
	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		
	}
}
