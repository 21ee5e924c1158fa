package eltabex.legacy_2006_2.domain;

import java.util.Map;
import java.util.Vector;

/**
 * An object that time or heat detector events can activate and deactivate.
 */
public interface Activatable {
	public boolean addEvent(ActivationEvent event);

	public boolean removeEvent(ActivationEvent event);

	public void removeAllEvents();

	/**
	 * eventType is the code of ActivationEvent.getEventType: 0 time, 1 heat detector.
	 */
	public void removeEvents(int eventType);

	public ActivationEventList getEventsOfType(int eventType);

	public ActivationEvent[] getAllEvents();

	/** One list per event type. */
	public Vector<ActivationEventList> getEventsSeparatedByType();

	/**
	 * Set per event type, so time and heat detector events are configured apart.
	 */
	public void setCanBeTriggeredByAnyHeatDetector(boolean can, int eventType);

	public boolean getCanBeTriggeredByAnyHeatDetector(int eventType);

	/** The record fields the events of the type are written to. */
	public Map getEventInputRecordMap(int eventType);

	/** A string equal for objects whose properties are equal. */
	public String getPropertyHashString();
}
