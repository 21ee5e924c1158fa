/*
 * Turns each EXIT record into an Exit object and adds it to the container's EXIT list. A missing
 * or already used ID drops the record. Otherwise coordinates, scalar fields and colour are copied,
 * and mesh and flow-field names are resolved to grid objects. The exit is then added and the added
 * and evacuation flags are raised.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.GridList;
import eltabex.domain.evac.Exit;
import eltabex.domain.evac.ExitList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

/**
 * Parses an EXIT record in an FDS file
 */
public class ExitParser extends AFDS5Parser {

	/**
	 * @param parsingInfo Target parsing info
	 */
	public ExitParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}
	
	@Override
	protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		if (!record.contains("ID")) {
			addWarning(
					record,
					Intl.__("Unable to process EXIT record: ID missing"),
					Intl.__("EXIT Record Ignored"));
			return false;
		}

		ExitList exits = getContainer().getExitList();
		
		String id = record.getString("ID");
		// Duplicate exit IDs are rejected rather than renamed, so the first EXIT with a given ID
		// is kept.
		if (exits.get(id) != null) {
			addWarning(
					record,
					Intl.__("Unable to process EXIT record: Duplicate ID"),
					Intl.__("EXIT Record Ignored"));
			return false;
		}

		Exit ex = new Exit(id);
		ex.setProp("FYI", record.get("FYI"));
		
		if (record.contains("XB")) {
			FDSArray xb = record.getArray("XB", false);
			// XB and XYZ are each flattened into one UnitDouble array sized to their total element
			// count.
			ex.setProp("XB", xb.toFlatArray(new UnitDouble[xb.getTotalLength()]));
		}
		
		if (record.contains("XYZ")) {
			FDSArray xyz = record.getArray("XYZ", false);
			ex.setProp("XYZ", xyz.toFlatArray(new UnitDouble[xyz.getTotalLength()]));
		}
		
		ex.setProp("IOR", record.get("IOR"));
		ex.setProp("COUNT_ONLY", record.get("COUNT_ONLY"));
		
		GridList grids = getContainer().getGridManager();
		if (record.contains("MESH_ID")) {
			ex.setProp("MESH_ID", grids.get(record.getString("MESH_ID")));
		}
		
		if (record.contains("VENT_FFIELD")) {
			// VENT_FFIELD, like MESH_ID and FLOW_FIELD_ID, stores the grid object found by name.
			ex.setProp("VENT_FFIELD", grids.get(record.getString("VENT_FFIELD")));
		}
		
		if (record.contains("FLOW_FIELD_ID")) {
			ex.setProp("FLOW_FIELD_ID", grids.get(record.getString("FLOW_FIELD_ID")));
		}
		
		ex.setProp("RGB", parseColor(record, "RGB", "COLOR", null, false));
		ex.setProp("TIME_OPEN", record.get("TIME_OPEN"));
		ex.setProp("TIME_CLOSE", record.get("TIME_CLOSE"));
		
		// The add runs at once as a task, before the flags are raised.
		exits.taskAdd(ex).run();
		flagObjectAdded(ex);
		flagEvac();
		return true;
	}

	@Override
	public void getRecordTypes(Set<String> types) {
		types.add("EXIT");
	}

	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		
	}
}
