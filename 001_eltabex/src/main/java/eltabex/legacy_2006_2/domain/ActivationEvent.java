package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.gui.IDomainObject;

/**
 * An event that activates or deactivates an object: a time or a heat detector.
 */
public interface ActivationEvent extends IDomainObject<PyroMod>, Cloneable {
	/**
	 * Public so callers holding only the interface can clone; Object.clone is protected.
	 */
	public Object clone();

	/** The type of the event: 0 time, 1 heat detector. */
	public int getEventType();

	/** What triggers the event. */
	public Object getCriteria();
}
