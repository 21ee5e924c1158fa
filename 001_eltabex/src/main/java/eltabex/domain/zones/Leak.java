package eltabex.domain.zones;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;

import melvotra.units.UnitDouble;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * <p>
 * The definition of a leak between two zones. A leak has an area associated with it.
 * </p>
 */
public class Leak extends APyroObject implements Serializable, IDirectDependent  {
	static final long serialVersionUID = 1L;
	
	public final Zone        zone1;
	public final Zone        zone2;
	
	public final UnitDouble  area;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 * 
	 * @param zone1 The first zone
	 * @param zone2 The second zone
	 * @param area The area of the leak
	 */
	public Leak(Zone zone1, Zone zone2, UnitDouble area) {
		this.zone1  = zone1;
		this.zone2  = zone2;
		this.area   = area;
	}
	
	/**
	 * <p>
	 * Gets the other zone of the leak: zone2 if the given zone is zone1, otherwise zone1.
	 * </p>
	 * 
	 * @param inZone The known zone of the leak.
	 * @return the other zone. 
	 */
	public Zone otherZone(Zone inZone) {
		// Zones are compared by identity. Any zone other than zone1, including one not in this
		// leak, returns zone1.
		if (inZone == zone1)
			return zone2;
		
		return zone1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof Leak)) {
			return false;
		}

		Leak zl = (Leak)obj;
		// Equality ignores direction: a leak A->B equals B->A of the same area. The hash sums the
		// zone hashes, so it is symmetric too.
		return ((zone1 == zl.zone1 && zone2 == zl.zone2) || (zone1 == zl.zone2 && zone2 == zl.zone1)) &&
			   area  .equals(zl.area);
	}

	public int hashCode() {
		return 232753806 + zone1.hashCode() + zone2.hashCode() + area.hashCode();
	}
	
	// dependency model
	
	@Override
	public boolean takeDepSnapshot(DepSnapshot snap) {
		return snap.add(this, zone1, zone2);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T deleteObj, Set<T> replacements) {
		// Every non-null replacement is removed, so only deletion is allowed (see the assert in
		// taskReplaceDep).
		for (Iterator<T> cur = replacements.iterator(); cur.hasNext(); ) {
			if (cur.next() != null)
				cur.remove();
		}
	}

	@Override
	public Task taskReplaceDep(IPyroObject deleteDep, IPyroObject replaceObj) {
		PyroMod mod = getDomain();
		if (mod == null)
			return EmptyTask.INSTANCE;
		
		assert replaceObj == null;
		
		// When a zone this leak depends on is deleted, the leak itself is removed.
		return mod.getZoneLeakMgr().taskRemove(this, null);
	}
}
