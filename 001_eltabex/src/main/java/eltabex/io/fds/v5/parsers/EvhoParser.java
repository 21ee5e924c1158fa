/*
 * Turns each EVHO record into an Evho object and adds it to the container's EVHO list. After the
 * ID checks it copies FYI and XB and links mesh, person and EVAC objects by name. Each lookup sees
 * only objects already in those lists, so the records it refers to must appear earlier in the
 * file.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.GridList;
import eltabex.domain.evac.EvacList;
import eltabex.domain.evac.Evho;
import eltabex.domain.evac.EvhoList;
import eltabex.domain.evac.PersList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

/**
 * Parses an EVHO record in an FDS file
 */
public class EvhoParser extends AFDS5Parser {

	/**
	 * @param parsingInfo Target parsing info
	 */
	public EvhoParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}
	
	@Override
	protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		if (!record.contains("ID")) {
			addWarning(
					record,
					Intl.__("Unable to process EVHO record: ID missing"),
					Intl.__("EVHO Record Ignored"));
			return false;
		}

		EvhoList evhoList = getContainer().getEvhoList();

		// Prevent duplicates
		String id = record.getString("ID");
		// A clashing ID is renamed with the first free suffix, so "H" becomes "H[1]", and a
		// warning records the change.
		if (evhoList.get(id) != null) {
			int i = 1;
			String baseId = id;
			do {
				id = String.format("%s[%d]", baseId, i);
				i++;
			} while (evhoList.get(id) != null);
			
			addWarning(
					record,
					Intl.__("Invalid EVHO record: Duplicate ID"),
					Intl.__(String.format("ID changed from \"%s\"to \"%s\"", baseId, id)));
		}

		GridList grids = getContainer().getGridManager();
		PersList people = getContainer().getPersList();
		EvacList evac = getContainer().getEvacList();
		Evho evho = new Evho(id);
		evho.setProp("FYI", record.get("FYI"));
		
		if (record.contains("XB")) {
			FDSArray xb = record.getArray("XB", false);
			evho.setProp("XB", xb.toFlatArray(new UnitDouble[xb.getTotalLength()]));
		}
				
		if (record.contains("MESH_ID")) {
			evho.setProp("MESH_ID", grids.get(record.getString("MESH_ID")));
		}
		
		if(record.contains("PERS_ID")) {
			evho.setProp("PERS_ID", people.get(record.getString("PERS_ID")));
		}

		if (record.contains("EVAC_ID")) {
			// The property holds the EVAC object found by name, not the ID string.
			evho.setProp("EVAC_ID", evac.get(record.getString("EVAC_ID")));
		}

		// The add runs at once as a task, and then the added and evacuation flags are raised.
		evhoList.taskAdd(evho).run();
		flagObjectAdded(evho);
		flagEvac();
		return true;
	}

	@Override
	public void getRecordTypes(Set<String> types) {
		types.add("EVHO");
	}

	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		
	}
}
