/*
 * A unique map of zones that starts with one OuterZone, added in the constructor.
 */
package eltabex.domain.zones;

import eltabex.domain.managers.ADepPyroUniqueMap;

/**
 * <p>
 * Stores the zone definitions.
 * </p>
 */
public class ZoneMgr extends ADepPyroUniqueMap<Zone> {
	static final long serialVersionUID = 1L;

	public ZoneMgr() {
		super(false);
		
		add(new OuterZone());
	}

	@Override
	public Class<Zone> getType() {
		return Zone.class;
	}
	
	/**
	 * Scans linearly and returns null if no OuterZone is present.
	 */
	public OuterZone getOuter() {
		for (Zone zone : this)
			if (zone instanceof OuterZone)
				return (OuterZone)zone;
		
		return null;
	}
}
