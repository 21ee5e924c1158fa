/*
 * Turns each DOOR record into a door and adds it to the container's door list. A record without an
 * ID, or whose ID is already in the list, is refused with a warning and returns false, so the
 * first door with a given ID is kept. Coordinates are flattened into arrays, and mesh and
 * flow-field names are resolved through the grid manager. TO_NODE is resolved against the door,
 * exit, corridor and entrance lists as they stand when the record is processed. Colour, timing and
 * flag fields are copied as properties before the door is added and flagged as evacuation content.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.domain.GridList;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.evac.Door;
import eltabex.domain.evac.DoorList;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;

public class DoorParser extends AFDS5Parser {

	public DoorParser(FDS5ParsingInfo parsingInfo) {
		super(parsingInfo);
	}

	@Override
	protected boolean process(FDSParseRecord record) throws FDSRecordFormatException {

		// ID is required as per the specification
		if (record.contains("ID") == false) {
			addWarning(record, Intl.__("Unable to process DOOR record: ID missing"), Intl.__("DOOR Record Ignored"));
			return false;
		}

		// We add the record to our list of doors
		DoorList doorList = getContainer().getDoorList();
		String id = record.getString("ID");

		// The lookup uses the list as filled so far, so only doors added earlier in parsing count
		// as duplicates.
		if (doorList.get(id) != null) {
			addWarning(record, Intl.__("Unable to process DOOR record: Duplicate ID"), Intl.__("DOOR Record Ignored"));
			return false;
		}

		Door door = new Door(id);
		door.setProp("FYI", record.get("FYI"));

		if (record.contains("XB")) {
			FDSArray arr = record.getArray("XB", false);
			door.setProp("XB", arr.toFlatArray(new UnitDouble[arr.getTotalLength()]));
		}

		if (record.contains("XYZ")) {
			FDSArray arr = record.getArray("XYZ", false);
			door.setProp("XYZ", arr.toFlatArray(new UnitDouble[arr.getTotalLength()]));
		}

		GridList gridManager = getContainer().getGridManager();

		// The grid list is looked up by name, so MESH_ID, VENT_FFIELD and FLOW_FIELD_ID are all
		// stored as whatever get returns for that name.
		if (record.contains("MESH_ID"))
			door.setProp("MESH_ID", gridManager.get(record.getString("MESH_ID")));

		door.setProp("IOR", record.get("IOR", true));

		if (record.contains("TO_NODE")) {
			String toID = record.getString("TO_NODE");

			NamedPyroObject pyroObj = null;

			// The search order is doors, exits, corridors, entrances, and the first list holding
			// toID supplies the target.
			if (pyroObj == null)
				pyroObj = getContainer().getDoorList().get(toID);

			if (pyroObj == null)
				pyroObj = getContainer().getExitList().get(toID);

			if (pyroObj == null)
				pyroObj = getContainer().getCorrList().get(toID);

			if (pyroObj == null)
				pyroObj = getContainer().getEntrList().get(toID);

			if (pyroObj != null)
				door.setProp("TO_NODE", pyroObj);
			else
				addWarning(record, String.format(Intl.__("Invalid DOOR record: Unknown TO_NODE \"%s\""), toID), Intl.__("TO_NODE record dropped."));
		}

		door.setProp("EXIT_SIGN", record.get("EXIT_SIGN", true));
		door.setProp("KEEP_XY", record.get("KEEP_XY", true));

		if (record.contains("VENT_FFIELD"))
			door.setProp("VENT_FFIELD", gridManager.get(record.getString("VENT_FFIELD")));

		if (record.contains("FLOW_FIELD_ID"))
			door.setProp("FLOW_FIELD_ID", gridManager.get(record.getString("FLOW_FIELD_ID")));

		// The colour is taken through parseColor, which is given both the RGB and the COLOR field
		// names.
		door.setProp("RGB", parseColor(record, "RGB", "COLOR", null, false));

		door.setProp("TIME_OPEN", record.get("TIME_OPEN"));
		door.setProp("TIME_CLOSE", record.get("TIME_CLOSE"));

		// The door is added only after every property is set and every lookup above is done.
		doorList.taskAdd(door).run();

		flagObjectAdded(door);
		flagEvac();

		return true;
	}

	@Override
	public void getRecordTypes(Set<String> recordTypes) {
		recordTypes.add("DOOR");
	}

	@Override
	public void getUnsupportedFields(String recordType, Set<String> fields) {
		// no-unsupported fields
	}
}
