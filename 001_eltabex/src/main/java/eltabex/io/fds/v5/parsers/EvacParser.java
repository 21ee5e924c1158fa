/*
 * Turns each EVAC record into an Evac object and adds it to the container's EVAC list. process
 * drops records without an ID and renames a clashing ID. It copies the scalar fields and resolves
 * mesh, person, flow-field and door names against the container's lists. Only then does it add the
 * object and raise the added and evacuation flags. A door name that cannot be resolved returns
 * before the add, so the list is left unchanged.
 */
package eltabex.io.fds.v5.parsers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.GridList;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.DoorList;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.EvacList;
import eltabex.domain.evac.ExitList;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

/**
 * Parses an EVAC record in an FDS file
 */
public class EvacParser extends AFDS5Parser {

	/**
	 * @param parsingInfo Target parsing info
	 */
	public EvacParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}
	
	@Override
	protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {
		if (!record.contains("ID")) {
			addWarning(
					record,
					Intl.__("Unable to process EVAC record: ID missing"),
					Intl.__("EVAC Record Ignored"));
			return false;
		}

		EvacList evac = getContainer().getEvacList();

		// Prevent duplicates
		String id = record.getString("ID");
		// A clashing "A" becomes "A[1]", or "A[2]" if "A[1]" is also taken, and the warning
		// records the new ID.
		if (evac.get(id) != null) {
			int i = 1;
			String baseId = id;
			do {
				id = String.format("%s[%d]", baseId, i);
				i++;
			} while (evac.get(id) != null);
			
			addWarning(
					record,
					Intl.__("Invalid EVAC record: Duplicate ID"),
					Intl.__(String.format("ID changed from \"%s\"to \"%s\"", baseId, id)));
		}

		GridList grids = getContainer().getGridManager();
		
		PersList people = getContainer().getPersList();
		// The person is resolved once and passed to the constructor, and is also stored below as
		// the PERS_ID property.
		Pers linkedPers = record.contains("PERS_ID") ? people.get(record.getString("PERS_ID")) : null;		
		Evac entry = new Evac(id, linkedPers);
		entry.setProp("FYI", record.get("FYI"));
		
		if (record.contains("XB")) {
			FDSArray xb = record.getArray("XB", false);
			entry.setProp("XB", xb.toFlatArray(new UnitDouble[xb.getTotalLength()]));
		}
				
		if (record.contains("MESH_ID")) {
			entry.setProp("MESH_ID", grids.get(record.getString("MESH_ID")));
		}
		
		entry.setProp("NUMBER_INITIAL_PERSONS", record.get("NUMBER_INITIAL_PERSONS"));
		
		if(record.contains("PERS_ID")) {
			entry.setProp("PERS_ID", people.get(record.getString("PERS_ID")));
		}
		
		entry.setProp("ANGLE", record.get("ANGLE"));
		entry.setProp("AVATAR_RGB", parseColor(record, "AVATAR_RGB", "AVATAR_COLOR", null, false));

		if (record.contains("FLOW_FIELD_ID")) {
			entry.setProp("FLOW_FIELD_ID", grids.get(record.getString("FLOW_FIELD_ID")));
		}
		
		
		// DOOR SPEC
		List doorNames = record.getList("KNOWN_DOOR_NAMES", false);
		List doorProbs = record.getList("KNOWN_DOOR_PROBS", false);

		if (doorNames != null && !doorNames.isEmpty()) {
			// A missing KNOWN_DOOR_PROBS field counts as an empty list.
			int probCount = doorProbs == null ? 0 : doorProbs.size();
			if (doorNames.size() != probCount) {
				addWarning(
						record,
						Intl.__("List length mismatch: KNOWN_DOOR_NAMES, KNOWN_DOOR_PROBS"),
						Intl.__("Ignoring tailing entries."));
			}
			
			ExitList exits = getContainer().getExitList();
			DoorList doors = getContainer().getDoorList();
			Map<NamedPyroObject, Object> probs = new HashMap<NamedPyroObject, Object>();
			// Only pairs up to the shorter list are mapped, so extra names or probabilities are
			// dropped after the warning.
			for (int i = 0; i < Math.min(doorNames.size(), probCount); i++) {
				String name = (String) doorNames.get(i);
				
				// Names may refer to either an exit or a door
				NamedPyroObject door = null;
				if (door == null) {
					// Exits are searched before doors, so a name shared by both resolves to the
					// exit.
					door = exits.get(name);
				}
				
				if (door == null) {
					door = doors.get(name);
				}
				
				if (door == null) {
					// Can't find the associated door.
					addWarning(
							record,
							String.format(Intl.__("Invalid EVAC record: Unknown door \"%s\""), name),
							Intl.__("EVAC Record Ignored"));
					// One unresolved name rejects the whole record; nothing has been added to the
					// EVAC list yet.
					return false;
				}
				
				probs.put(door, doorProbs.get(i));
			}
			
			entry.setProp("KNOWN_DOOR_PROBS", probs);
		}
		
		evac.taskAdd(entry).run();
		flagObjectAdded(entry);
		flagEvac();
		return true;
	}

	@Override
	public void getRecordTypes(Set<String> types) {
		types.add("EVAC");
	}

	/**
	 * No EVAC field is reported as unsupported.
	 */
	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		
	}
}
