/*
 * Gives each object one output name and keeps names unique within each record type's name space.
 * mapToName keys its cache by object identity and returns the first name ever assigned to that
 * object. generateName resolves clashes by adding numeric suffixes, and getName returns a name
 * assigned earlier.
 */
package eltabex.io.fds.v5.renderers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;

public class FDSNameMap {

	public FDSNameMap() {
		// DEVC and CTRL records share one name space
		Set<String> batchNameSpace = new HashSet<String>();
		d_fdsTypeUsedNameMap.put("DEVC", batchNameSpace);
		d_fdsTypeUsedNameMap.put("CTRL", batchNameSpace);
	}

	public String mapToName(String fdsType, INamed obj) {
		return mapToName(fdsType, obj, obj.getName());
	}

	/**
	 * The cache is keyed by object only, so a later call with a different fdsType still returns
	 * the first name assigned.
	 */
	public String mapToName(String fdsType, IPyroObject obj, String name) {
		String currMappedName = d_objNameMap.get(obj);
		if (currMappedName != null)
			return currMappedName;

		String mappedName = generateName(fdsType, name);
		d_objNameMap.put(obj, mappedName);

		return mappedName;
	}

	public String generateName(String fdsType, String suggestedName) {
		Set<String> usedNames = d_fdsTypeUsedNameMap.get(fdsType);
		if (usedNames == null) {
			usedNames = new HashSet<String>();
			d_fdsTypeUsedNameMap.put(fdsType, usedNames);
		}

		// Suffixes start at 2. With TEMP and TEMP2 already used, suggesting TEMP tries TEMP2 and
		// then returns TEMP3.
		int ix = 2;
		String name = suggestedName;
		while (usedNames.contains(name))
		{
			name = suggestedName + ix++;
		}

		usedNames.add(name);
		return name;
	}

	/**
	 * Meant for objects already passed to mapToName. For any other object the map lookup yields
	 * null, which the assert rejects when assertions are enabled.
	 */
	public String getName(IPyroObject obj) {
		String name = d_objNameMap.get(obj);
		assert(name != null);
		return name;
	}

	private final Map<IPyroObject, String> d_objNameMap =
		new IdentityHashMap<IPyroObject, String>();
	private final Map<String, Set<String>> d_fdsTypeUsedNameMap =
		new HashMap<String, Set<String>>();
}
