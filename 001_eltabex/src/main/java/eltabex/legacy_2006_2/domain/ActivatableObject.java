package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import melvotra.util.Task;

/**
 * This FDS object can be activated and deactivated
 * This abstract class provides all the infrastructure for events.
 * This maintains ActivationEventLists for all the different types of events
 */
public abstract class ActivatableObject extends ADomainObject<PyroMod>
implements Activatable,
			Cloneable,
			Serializable
{
    private static final long serialVersionUID = 8389673050790027763L;

	/**
	 * Vector of ActivationEventList objects
	 */
	private Vector<ActivationEventList> d_vAllEvents;	
	private boolean d_bCanBeActivatedByAnyHeatDetector;
	private boolean d_bCanBeDeactivatedByAnyHeatDetector;
	

	public ActivatableObject()
	{
		super();
		d_vAllEvents = new Vector<ActivationEventList>();
		// assume that it can't be activated by any device
		d_bCanBeActivatedByAnyHeatDetector = false;
		d_bCanBeDeactivatedByAnyHeatDetector = false;
	}
	
    
    /**
     * Deep copy: each event list is cloned so edits to the copy's events never reach this object's
     * lists. The heat-detector flags are primitives and come across with the shallow clone.
     */
    public Object clone() {
        ActivatableObject result = (ActivatableObject)super.clone();
        
        result.d_vAllEvents = new Vector<ActivationEventList>(d_vAllEvents.size());
        
        for (ActivationEventList eventList : d_vAllEvents) {
            result.d_vAllEvents.add((ActivationEventList)eventList.clone());
        }
        return result;
    }
    
    /**
     * Instances read from older serialized data can arrive with no event vector. This rebuilds it
     * empty and resets both heat-detector flags to false, but only when the vector is missing.
     */
    protected void fixSerializable() {
        if (d_vAllEvents == null) {
            d_vAllEvents = new Vector<ActivationEventList>();
            d_bCanBeActivatedByAnyHeatDetector = false;
            d_bCanBeDeactivatedByAnyHeatDetector = false;
        }
    }
    
    
    /**
     * Each event list is given the same domain as its owner, so lists created earlier stay
     * attached to it.
     */
    public void addDomain(PyroMod domain) {
        super.addDomain(domain);
        
        for (ActivationEventList eventList : d_vAllEvents) {
            eventList.addDomain(domain);
        }
    }
    
    public void removeDomain(PyroMod domain) {
        super.removeDomain(domain);
        
        for (ActivationEventList eventList : d_vAllEvents) {
            eventList.removeDomain(domain);
        }
    }
    
    
    /**
     * Compares only the event lists and the two heat-detector flags. The order of event lists in
     * the vector matters, because Vector.equals compares element by element.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        
        if (obj instanceof ActivatableObject) {
            return ((((ActivatableObject)obj).d_vAllEvents.equals(d_vAllEvents)) &&
                        (((ActivatableObject)obj).d_bCanBeActivatedByAnyHeatDetector == d_bCanBeActivatedByAnyHeatDetector) &&
                        (((ActivatableObject)obj).d_bCanBeDeactivatedByAnyHeatDetector == d_bCanBeDeactivatedByAnyHeatDetector));
        } else {
            return false;
        }
    }
	
	// Implementation of Activatable interface from here onwards
	
	public boolean addEvent(ActivationEvent event)
	{
		// There is at most one list per event type. A new event goes into the existing list of its
		// type, or a new list is created for that type.
		ActivationEventList list = null;
		for (int i=0; i<d_vAllEvents.size(); i++)
		{
			list = d_vAllEvents.get(i);
			if (list.getEventType() == event.getEventType())
			{
			    Task task = 
				list.taskAddEvent(event);
			    
			    task.run();
				
				return true;
			}
		}
		
		// If we got here, it means that a list of events of this event type
		// doesn't exist. Create one

		list = AbstractActivationEventList.createNewList(event.getEventType(),getDomains());
		
		Task task = 
		    	list.taskAddEvent(event);
		
		task.run();
		
		// A list for type 1 is a HeatActivationEventList. It starts with the object's stored "any
		// heat detector" flags, 0 for activation and 1 for deactivation, so a new list matches
		// settings made before it existed.
		d_vAllEvents.add(list);
		// if this is an event that depends on a heat detector
		// set the event list accordingly
		if (event.getEventType() == 1) {
			((HeatActivationEventList)list).setCanBeTriggeredByAny(
				d_bCanBeActivatedByAnyHeatDetector,
				0);
			((HeatActivationEventList)list).setCanBeTriggeredByAny(
				d_bCanBeDeactivatedByAnyHeatDetector,
				1);
		}
			
		return true;
	}
	
	public boolean removeEvent(ActivationEvent event)
	{
		ActivationEventList list = null;
		for (int i=0; i<d_vAllEvents.size(); i++)
		{
			list = d_vAllEvents.get(i);
			if (list.getEventType() == event.getEventType())
			{
			    Task task = 
				list.taskRemoveEvent(event);

			    task.run();
				
				// A list emptied by removal is dropped, so an empty list never stays in the
				// vector.
				if (list.size() == 0)
					d_vAllEvents.remove(i);
				return true;
			}
		}
		return false;
	}
	
	public void removeAllEvents()
	{
		d_vAllEvents.clear();
	}
	
	public void removeEvents(int eventId)
	{
		ActivationEventList list = null;
		// After remove(i) the next list shifts into slot i and is skipped. This is harmless only
		// while at most one list exists per type.
		for (int i=0; i<d_vAllEvents.size(); i++)
		{
			list = d_vAllEvents.get(i);
			if (list.getEventType() == eventId)
			{
				d_vAllEvents.remove(i);
			}
		}
	}
	
	/**
	 * When no list of this type exists, a fresh empty list is returned without being stored.
	 * Changes made to it are lost unless it is added elsewhere.
	 */
	public ActivationEventList getEventsOfType(
		int eventId)
	{
		ActivationEventList list = null;
		for (int i=0; i<d_vAllEvents.size(); i++)
		{
			list = d_vAllEvents.get(i);
			if (list.getEventType() == eventId)
			{
				return list;
			}
		}
		return AbstractActivationEventList.createNewList(eventId,getDomains());
	}
	
	public ActivationEvent [] getAllEvents()
	{
		Vector vEvents = new Vector();
		ActivationEventList list = null;
		for (int i=0; i<d_vAllEvents.size(); i++)
		{
			list = d_vAllEvents.get(i);
			vEvents.addAll(list.getAllEvents());
		}
		return (ActivationEvent [])vEvents.toArray(
			new ActivationEvent[vEvents.size()]);
	}
	
	/**
	 * Returns the live internal vector, so callers that change it change this object's events.
	 */
	public Vector getEventsSeparatedByType()
	{
		return d_vAllEvents;
	}
	
	/**
	 * actDeact 0 sets the activation flag and any other value sets the deactivation flag. The
	 * type-1 list fetched here may be a detached new list, but the stored flag is what a later
	 * addEvent applies.
	 */
	public void setCanBeTriggeredByAnyHeatDetector(
		boolean b,
		int actDeact)
	{
		ActivationEventList list =
			getEventsOfType(1);
		((HeatActivationEventList)list).setCanBeTriggeredByAny(b,actDeact);
		if (actDeact == 0)
			d_bCanBeActivatedByAnyHeatDetector = b;
		else
			d_bCanBeDeactivatedByAnyHeatDetector = b;
	}
	
	public boolean getCanBeTriggeredByAnyHeatDetector(
		int actDeact)
	{
		if (actDeact == 0)
			return d_bCanBeActivatedByAnyHeatDetector;
		else
			return d_bCanBeDeactivatedByAnyHeatDetector;
	}
	
	
	/**
	 * Creates the event vector only when it is null. Existing events are kept.
	 */
	public void initEvents()
	{
		if (d_vAllEvents == null) {
			d_vAllEvents = new Vector<ActivationEventList>();
		}
	}
	
	/**
	 * Needs to produce a collection of FDSInputRecords -- one for every
	 * event that can become activated. The returned Vector should only
	 * contain FDSInputRecords, though. Use this format:
	    &DEVC
	    ID=’OPT_ACT_0002’,
	    DEVC_ID=’OPTICAL’,
	    QUANTITY=’SOOT TRANSMISSION’,
	    XYZ=4.0,5.5,1.0
	    SETPOINT=0.2,
	    TIME_TO_DROP_ON=10.0,
	    OBJ_ID=’xxx’,
	    INITIAL_STATE=.FALSE. /
	 * The same record is assumed to be applicable to different events
	 * (i.e. each ActivationEventList will cause a different type of
	 * event to be added to the DEVC). If you'd like to use a different
	 * format, override this function in your subclass.
	 * @param record The one record to unify
	 * @return Vector of FDSInputRecords, one for each event
	 */
	public Collection getEventInputRecords(FDSInputRecord record) {
		Vector result = new Vector();
		
		Map eventsMap = getEventInputRecordMap(1);
		
		String propertyName;
		// Each "ALL" record is added as is, and work continues on a clone with that property
		// removed. This keeps the "ALL" value off every later record.
		if (getCanBeTriggeredByAnyHeatDetector(0)) {
			propertyName = (String)eventsMap.get(new Integer(0));
			record.setValue(propertyName,"ALL");
			result.add(record);
			record = (FDSInputRecord)record.clone();
			record.removeValue(propertyName);
		}
		if (getCanBeTriggeredByAnyHeatDetector(1)) {
			propertyName = (String)eventsMap.get(new Integer(1));
			record.setValue(propertyName,"ALL");
			result.add(record);
			record = (FDSInputRecord)record.clone();
			record.removeValue(propertyName);
		}
		
		// now, create an input record for each event list
		ActivationEventList eventList = null;
		Vector eventListsVector = getEventsSeparatedByType();
		// Every list receives the same base record with the property map for its own event type.
		for (int i=0; i<eventListsVector.size(); i++) {
			eventList = (ActivationEventList)eventListsVector.get(i);
			result.addAll(eventList.getInputRecords(
				record,
				getEventInputRecordMap(eventList.getEventType())));
		}
		
		return result;
	}

}
