/*
 * Turns a PERS record into a Pers entry in the container's PersList, rejecting records that have
 * no ID or whose ID is already in the list. Colour fields given as RGB or as a colour name are
 * merged into one Color stored under the matching *_COLOR key. Any property outside the renderer's
 * DIST_PROPS and LOOSE_PROPS sets is written to the shared globals Pers on the simulation
 * parameters instead of the new entry. The entry is added only when the record set no globals or
 * set at least one local value.
 */
package eltabex.io.fds.v5.parsers;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.v5.renderers.PersRenderer;

import melvotra.util.theUtil;

public class PersParser extends AFDS5Parser {

	public PersParser(FDS5ParsingInfo ps) {
		super(ps);
	}

	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
		boolean hasGlobals = false;
		boolean hasLocalOverrides = false;

		if (!rec.contains("ID")) {
			addWarning(rec,
					Intl.__("Unable to process PERS record: ID missing"),
					Intl.__("PERS Record Ignored")
					);
			return false;
		}

		PersList persList = getContainer().getPersList();

		String id = rec.getString("ID");

		// The duplicate check looks at the list as filled so far, so the second PERS record with
		// the same ID is dropped with a warning.
		if (persList.get(id) != null) {
			addWarning(rec,
					Intl.__("Unable to process PERS record: Duplicate ID"),
					Intl.__("PERS Record Ignored")
					);
			return false;
		}

		Object def = null;
		Pers defPers = null;
		if (rec.contains("DEFAULT_PROPERTIES")) {
			String defStr = rec.getString("DEFAULT_PROPERTIES");

			defPers = PersList.PREDEFINED.get(defStr);
			// An unknown DEFAULT_PROPERTIES name leaves defPers null, and the record still goes
			// on. The flag below is set either way, so the entry is always added when this field
			// is present.
			if (defPers == null) {
				addWarning(rec,
						String.format(Intl.__("Unknown default properties type: %s"), defStr),
						Intl.__("Default properties reset to null.")
						);
			}

			hasLocalOverrides = true;
		}

		// The copy lets the colour keys be rewritten below without touching the record's own
		// property map.
		Map<String, Object> props = new HashMap<String, Object>(rec.getProperties());

		if (props.containsKey("AVATAR_COLOR") || props.containsKey("AVATAR_RGB")) {
			Color c = parseColor(rec, "AVATAR_RGB", "AVATAR_COLOR", null, false);
			// Removing the RGB key leaves only the COLOR key holding the Color, so the loops below
			// see one key for the colour.
			props.remove("AVATAR_RGB");
			props.put("AVATAR_COLOR", c);
		}

		if (props.containsKey("DEAD_COLOR") || props.containsKey("DEAD_RGB")) {
			Color c = parseColor(rec, "DEAD_RGB", "DEAD_COLOR", null, false);
			props.remove("DEAD_RGB");
			props.put("DEAD_COLOR", c);
		}

		Pers globals = getContainer().getSimParams().getPersGlobals();
		Collection<String> knownProps = new HashSet<String>();
		knownProps.addAll(PersRenderer.DIST_PROPS);
		knownProps.addAll(PersRenderer.LOOSE_PROPS);

		for (String key : props.keySet()) {
			if (!knownProps.contains(key)) {
				// Each unknown key goes to the shared globals, and the flags are raised once per
				// such key.
				globals.setProp(key, props.get(key));
				hasGlobals = true;

				flagObjectAdded(getContainer().getSimParams());
				flagEvac();
			}
		}

		Pers pers = new Pers(id, defPers);

		if (props.containsKey("FYI")) {
			pers.setProp("FYI", props.get("FYI"));
			hasLocalOverrides = true;
		}

		for (String key : props.keySet()) {
			// ID and DEFAULT_PROPERTIES were already given to the constructor, and FYI was handled
			// above, so they are excluded here even if they are in the known sets.
			if (knownProps.contains(key)
					&& !theUtil.equal(key, "ID")
					&& !theUtil.equal(key, "FYI")
					&& !theUtil.equal(key, "DEFAULT_PROPERTIES")) {
				pers.setProp(key, props.get(key));
				hasLocalOverrides = true;
			}
		}

		// For example, a record whose properties are all unknown keys sets hasGlobals and no
		// overrides, so it only updates the globals. A record with no unknown keys always adds its
		// entry.
		if (!hasGlobals || hasLocalOverrides) {
			persList.taskAdd(pers).run();

			flagObjectAdded(pers);
			flagEvac();
		}

		return true;
	}

	@Override
	public void getRecordTypes(Set<String> recTypes) {
		recTypes.add("PERS");
	}

	@Override
	public void getUnsupportedFields(String recType, Set<String> fields) {}
}
