/*
 * Base for activation event lists that carry an integer event type and keep the domain sets of
 * their events in step with their own. After construction, adding or removing a domain also
 * applies it to every event returned by getAllEvents. A static factory maps type codes to concrete
 * list classes.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

public abstract class AbstractActivationEventList extends
		ADomainObject<PyroMod> implements ActivationEventList, Serializable {
	static final long serialVersionUID = 1L;

	private int d_iEventType;

	//
	// / ---------- CONSTRUCTORS ---------------
	//

	public AbstractActivationEventList(int type, Set<PyroMod> domains) {
		d_iEventType = type;

		// Calling the superclass directly bypasses this class's override, so no event receives
		// these initial domains here.
		for (PyroMod pm : domains) {
			super.addDomain(pm); // don't want the added domain visited yet
		}
	}

	//
	// / ---------- OVERRIDDEN ADomainObject methods ---------------
	//

	public void addDomain(PyroMod domain) {
		super.addDomain(domain);

		for (ActivationEvent ae : getAllEvents()) {
			ae.addDomain(domain);
		}
	}

	public void removeDomain(PyroMod domain) {
		super.removeDomain(domain);

		for (ActivationEvent ae : getAllEvents()) {
			ae.removeDomain(domain);
		}
	}

	//
	// / ---------- OVERRIDDEN ActivationEventList METHODS ---------------
	//

	public int getEventType() {
		return d_iEventType;
	}

	//
	// / ---------- HELPER FACTORY METHOD ---------------
	//

	static public ActivationEventList createNewList(int eventType,
			Set<PyroMod> domains) {
		// Code 0 gives a time list and code 1 a heat list.
		switch (eventType) {
		case 0:
			return new TimeActivationEventList(domains);
		case 1:
			return new HeatActivationEventList(domains);
		}

		// Any other code returns null, so callers receive no list for an unknown type.
		return null;
	}
}
