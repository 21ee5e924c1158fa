/*
 * Turns each ENTR record into an Entr object and adds it to the container's ENTR list. process
 * drops records without an ID and renames a clashing ID. It then copies the scalar fields as
 * properties and resolves mesh, person, flow-field and door names against the container's lists.
 * Only after all of that does it add the object and raise the added and evacuation flags. Name
 * lookups see only objects already in those lists when the record is handled, so the order of
 * records in the file matters.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.GridList;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.DoorList;
import eltabex.domain.evac.Entr;
import eltabex.domain.evac.EntrList;
import eltabex.domain.evac.ExitList;
import eltabex.domain.evac.PersList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

/**
 * Parses an ENTR record in a FDS file
 */
public class EntrParser extends AFDS5Parser {

	/**
	 * @param parsingInfo Target parsing info
	 */
	public EntrParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}
	
	@Override
	protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		if (!record.contains("ID")) {
			addWarning(
					record,
					Intl.__("Unable to process ENTR record: ID missing"),
					Intl.__("ENTR Record Ignored"));
			return false;
		}

		EntrList entries = getContainer().getEntrList();

		// Prevent duplicates
		String id = record.getString("ID");
		// A clashing ID gets the first free numbered suffix: if "E" and "E[1]" already exist, the
		// loop tries "E[1]" and then settles on "E[2]".
		if (entries.get(id) != null) {
			int i = 1;
			String baseId = id;
			do {
				id = String.format("%s[%d]", baseId, i);
				i++;
			} while (entries.get(id) != null);
			
			addWarning(
					record,
					Intl.__("Invalid ENTR record: Duplicate ID"),
					Intl.__(String.format("ID changed from \"%s\"to \"%s\"", baseId, id)));
		}

		GridList grids = getContainer().getGridManager();
		PersList people = getContainer().getPersList();
		Entr entry = new Entr(id);
		entry.setProp("FYI", record.get("FYI"));
		
		if (record.contains("XB")) {
			FDSArray xb = record.getArray("XB", false);
			// XB is flattened into one UnitDouble array sized to its total element count.
			entry.setProp("XB", xb.toFlatArray(new UnitDouble[xb.getTotalLength()]));
		}
				
		if (record.contains("MESH_ID")) {
			// The property holds the grid object found by name, not the name itself.
			entry.setProp("MESH_ID", grids.get(record.getString("MESH_ID")));
		}
		
		entry.setProp("IOR", record.get("IOR", true));
		entry.setProp("MAX_FLOW", record.get("MAX_FLOW", true));
		entry.setProp("MAX_HUMANS", record.get("MAX_HUMANS", true));
		entry.setProp("TIME_START", record.get("TIME_START", true));
		entry.setProp("TIME_STOP", record.get("TIME_STOP", true));
		
		if(record.contains("PERS_ID")) {
			entry.setProp("PERS_ID", people.get(record.getString("PERS_ID")));
		}
		
		entry.setProp("AVATAR_RGB", parseColor(record, "AVATAR_RGB", "AVATAR_COLOR", null, false));

		if (record.contains("FLOW_FIELD_ID")) {
			entry.setProp("FLOW_FIELD_ID", grids.get(record.getString("FLOW_FIELD_ID")));
		}
		
		
		// DOOR SPEC
		List doorNames = record.getList("KNOWN_DOOR_NAMES", false);
		List doorProbs = record.getList("KNOWN_DOOR_PROBS", false);
		// With an empty list in place of null, the size comparison and the loop bound below need
		// no null checks.
		if (doorProbs == null) {
			doorProbs = Collections.emptyList();
		}

		if (doorNames != null && !doorNames.isEmpty()) {
			// A record with names but no KNOWN_DOOR_PROBS is treated as having an empty
			// probabilities list.
			if (doorNames.size() != doorProbs.size()) {
				addWarning(
						record,
						Intl.__("List length mismatch: KNOWN_DOOR_NAMES, KNOWN_DOOR_PROBS"),
						Intl.__("Ignoring tailing entries."));
			}
			
			ExitList exits = getContainer().getExitList();
			DoorList doors = getContainer().getDoorList();
			Map<NamedPyroObject, Object> probs = new HashMap<NamedPyroObject, Object>();
			// Only pairs up to the shorter list are used: names [D1, D2, D3] with probabilities
			// [0.5, 0.5] map D1 and D2 and drop D3.
			for (int i = 0; i < Math.min(doorNames.size(), doorProbs.size()); i++) {
				String name = (String) doorNames.get(i);
				
				// Names may refer to either an exit or a door
				NamedPyroObject door = null;
				if (door == null) {
					// Exits are searched first, so a name used by both an exit and a door resolves
					// to the exit.
					door = exits.get(name);
				}
				
				if (door == null) {
					door = doors.get(name);
				}
				
				if (door == null) {
					// Can't find the associated door.
					addWarning(
							record,
							String.format(Intl.__("Invalid ENTR record: Unknown door \"%s\""), name),
							Intl.__("ENTR Record Ignored"));
					// One unknown name drops the whole record; the entry has not been added yet,
					// so the list is unchanged.
					return false;
				}
				
				probs.put(door, doorProbs.get(i));
			}
			
			entry.setProp("KNOWN_DOOR_PROBS", probs);
		}
		
		entries.taskAdd(entry).run();
		flagObjectAdded(entry);
		flagEvac();
		return true;
	}

	@Override
	public void getRecordTypes(Set<String> types) {
		types.add("ENTR");
	}

	/**
	 * No field of an ENTR record is reported as unsupported.
	 */
	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		
	}
}
