package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Map;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.IDomainObject;

import melvotra.util.Task;

/**
 * The activation events of one type an object has.
 */
public interface ActivationEventList extends IDomainObject<PyroMod>, Cloneable {
	/**
	 * Public for the same reason as ActivationEvent.clone: Object.clone is protected.
	 */
	public Object clone();

	public int getEventType();

	public int size();

	public Collection<ActivationEvent> getAllEvents();

	/**
	 * The records that write these events for the given record of the object, using the
	 * object's map of event parameters.
	 */
	public Collection<FDSInputRecord> getInputRecords(FDSInputRecord record, Map params);

	/**
	 * Adding and removing are returned as Tasks, not done directly.
	 */
	public Task taskAddEvent(ActivationEvent event);

	public Task taskRemoveEvent(ActivationEvent event);
}
