/*
 * Keeps the leak set, describes each leak as its two zone names and formatted area, and finds
 * leaks by zone identity (==), not equals.
 */
package eltabex.domain.zones;

import java.util.ArrayList;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroSet;

import melvotra.util.Global;

/**
 * <p>
 * Stores the leak definitions.
 * </p>
 */
public class LeakMgr extends ADepPyroSet<Leak> {
	static final long serialVersionUID = 1L;

	public LeakMgr() {
	}

	@Override
	public Class<Leak> getType() {
		return Leak.class;
	}
	
	@Override
	public String describeObject(Leak leak) { 
		// translator note: This string describes a leak between two zones.
		return String.format(Intl.__("Leak: %s -> %s (%s)"), leak.zone1.getName(), leak.zone2.getName(), Global.format(leak.area)); //$NON-NLS-1$
	}
	/**
	 * Collects every leak that has target on either side, in set iteration order. The list is
	 * empty when none match.
	 */
	public List<Leak> getLeaks(Zone target) {
		List<Leak> leaks = new ArrayList<Leak>();
		
		for (Leak leak : this)
			if (leak.zone1 == target || leak.zone2 == target)
				leaks.add(leak);
		
		return leaks;
	}
	/**
	 * The zone order does not matter: asking for (A, B) also finds a leak stored as (B, A).
	 * Returns the first match, or null.
	 */
	public Leak getLeak(Zone zone1, Zone zone2) {
		for (Leak leak : this)
			if (leak.zone1 == zone1 && leak.zone2 == zone2 || leak.zone1 == zone2 && leak.zone2 == zone1)
				return leak;
		
		return null;
	}
}
