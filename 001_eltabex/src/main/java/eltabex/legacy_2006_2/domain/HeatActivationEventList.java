package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * A list of heat activation events.
 */
public class HeatActivationEventList extends AbstractActivationEventList implements ActivationEventList {
    static final long serialVersionUID = 1L;

    /**
     * Ordered, duplicate-free by equals; order decides output order and list equality.
     */
    private LinkedList<ActivationEvent> d_lEvents;
    private boolean d_bCanBeActivatedByAny;
    private boolean d_bCanBeDeactivatedByAny;

    /**
     * Creates an empty HeatActivationEventList
     */
    public HeatActivationEventList(Set<PyroMod> p_sDomains) {
        super(1, p_sDomains);

        d_lEvents = new LinkedList<ActivationEvent>();
        d_bCanBeActivatedByAny = false;
        d_bCanBeDeactivatedByAny = false;
    }

    /**
     * Adds an HeatActivationEvent to the list. This event will not be added if
     * an identical event already exists in the list.
     * 
     * @param p_aeEvent
     * 
     * @return true if the event was added to the list
     */
    private boolean addEvent(ActivationEvent p_aeEvent) {
        // if the event is already being listened for, then return immediately
        if (d_lEvents.contains(p_aeEvent)) {
            return false;
        }

        // Events take on this list's domains when added and lose them when removed, keeping them
        // in step with their owner.
        ADomainObject.addDomains(p_aeEvent, getDomains());

        return d_lEvents.add(p_aeEvent);
    }

    /**
     * Removes an event from the list of events
     * 
     * @param p_aeEvent
     *            the event to be removed
     * 
     * @return true if the list of events contained the event and it was removed
     */
    private boolean removeEvent(ActivationEvent p_aeEvent) {
        // Domains are detached even when the event was not in the list.
        ADomainObject.removeDomains(p_aeEvent, getDomains());

        return d_lEvents.remove(p_aeEvent);
    }

    /**
     * Returns the list of events
     * 
     * @return the list of events
     */
    public Collection getAllEvents() {
        return d_lEvents;
    }

    /**
     * Gets the number of events
     * 
     * @return the number of events
     */
    public int size() {
        return d_lEvents.size();
    }

    /**
     * Writes the fds input parameters to the given record.
     * 
     * @param p_irRecordToFill
     *            an InputRecord to be populated with the current settings
     * @param p_mActionMap
     *            the action FDS flag associated with each action
     * 
     * @return a collection of FDSInputRecords describing this ActivationEventList
     */
    public Collection getInputRecords(FDSInputRecord p_irRecordToFill, Map p_mActionMap) {
        Vector vResult = new Vector();

        // Populate the given input record if necessary,
        // otherwise populate a clone
        FDSInputRecord fdsir;
        // The caller's record is written to directly only when it carries none of the timing or
        // activation flags; otherwise a clone is used so those values are not lost.
        if (p_irRecordToFill.getValue("T_OPEN") == null && p_irRecordToFill.getValue("T_CLOSE") == null
                && p_irRecordToFill.getValue("T_ACTIVATE") == null && p_irRecordToFill.getValue("T_DEACTIVATE") == null
                && p_irRecordToFill.getValue("HEAT_ACTIVATE") == null
                && p_irRecordToFill.getValue("HEAT_DEACTIVATE") == null && p_irRecordToFill.getValue("T_CREATE") == null
                && p_irRecordToFill.getValue("T_REMOVE") == null && p_irRecordToFill.getValue("HEAT_CREATE") == null
                && p_irRecordToFill.getValue("HEAT_REMOVE") == null) {
            fdsir = p_irRecordToFill;
        } else {
            fdsir = (FDSInputRecord) p_irRecordToFill.clone();
        }

        // Each event yields its own record holding one flag, copied from the base record's other
        // values.
        for (int i = 0; i < d_lEvents.size(); i++) {
            // First, remove all of the flags from the input record. We will be adding new flags
            // to this record, and don't want the existing flags to interfere.
            fdsir.removeValue("T_OPEN");
            fdsir.removeValue("T_CLOSE");
            fdsir.removeValue("T_ACTIVATE");
            fdsir.removeValue("T_DEACTIVATE");
            fdsir.removeValue("HEAT_ACTIVATE");
            fdsir.removeValue("HEAT_DEACTIVATE");
            fdsir.removeValue("T_CREATE");
            fdsir.removeValue("T_REMOVE");
            fdsir.removeValue("HEAT_CREATE");
            fdsir.removeValue("HEAT_REMOVE");

            // Add the next event to the input file
            boolean bFoundEvent = false;

            HeatActivationEvent hae = (HeatActivationEvent) d_lEvents.get(i);
            // The action map must give a flag name for every action in use, because a null key
            // would be passed to setValue.
            String strActionFlag = (String) p_mActionMap.get(new Integer(hae.getAction()));
            // Action 0 is activate; any other action counts as deactivate. When the matching "any"
            // flag is set, the event emits no record.
            if (hae.getAction() == 0) {
                if (!d_bCanBeActivatedByAny) {
                    fdsir.setValue(strActionFlag, ((HeatDetector) hae.getCriteria()).getLabel());
                    bFoundEvent = true;
                }
            } else {
                if (!d_bCanBeDeactivatedByAny) {
                    fdsir.setValue(strActionFlag, ((HeatDetector) hae.getCriteria()).getLabel());
                    bFoundEvent = true;
                }
            }

            // Add the new record
            if (bFoundEvent) {
                vResult.add(fdsir);

                // Clone the record so we don't destroy this entry
                fdsir = (FDSInputRecord) fdsir.clone();
            }
        }

        return vResult;
    }

    /**
     * Copies this event.
     * 
     * @return a clone of the event
     */
    public Object clone() {
        // duplicate the events themselves so changing them won't change our
        // events
        HeatActivationEventList aelClone = (HeatActivationEventList) super.clone();

        // A new list is built so the clone does not share events with this list; each event is
        // cloned and attached to the clone's domains.
        aelClone.d_lEvents = new LinkedList<ActivationEvent>();

        // now add cloned events to the new list
        for (ActivationEvent evEvent : (Collection<ActivationEvent>) getAllEvents()) {
            aelClone.addEvent((ActivationEvent) evEvent.clone());
        }

        return aelClone;
    }

    /**
     * Compares events in order only; the "triggered by any" flags are not part of equality.
     */
    public boolean equals(Object p_oObject) {
        if (!(p_oObject instanceof HeatActivationEventList)) {
            return false;
        }

        HeatActivationEventList haelComparand = (HeatActivationEventList) p_oObject;

        // First, make sure that we have the same events --------------
        // Make sure that both lists have the same number of events
        if (haelComparand.d_lEvents.size() != d_lEvents.size()) {
            return false;
        }

        // Make sure that every event in both lists are the same
        for (int i = 0; i < d_lEvents.size(); i++) {
            if (!d_lEvents.get(i).equals(haelComparand.d_lEvents.get(i))) {
                return false;
            }
        }
        // ------------------------------------------------------------

        // If we reach this point then all of the events must be the same
        // If this is the case then all is well and the two objects are identical
        return true;
    }

    /**
     * Sets whether or not this list of events can be triggered by any criteria
     * 
     * @param p_bMayBeTriggeredByAny
     *            whether or not this list should be able to be triggered by any
     *            criteria
     * @param p_iActionType
     *            either ActivationEvent.ACTION_ACTIVATE or
     *            ActivationEvent.ACTION_DEACTIVATE
     */
    public void setCanBeTriggeredByAny(boolean p_bMayBeTriggeredByAny, int p_iActionType) {
        if (p_iActionType == 0) {
            d_bCanBeActivatedByAny = p_bMayBeTriggeredByAny;
        } else {
            d_bCanBeDeactivatedByAny = p_bMayBeTriggeredByAny;
        }
    }

    /**
     * Determines if we can be triggered by any detector
     * 
     * @param p_iActionType
     *            either ActivationEvent.ACTION_ACTIVATE or
     *            ActivationEvent.ACTION_DEACTIVATE to indicate the specific
     *            action to check.
     * 
     * @return true if we can be triggered by any heat flag
     */
    public boolean getCanBeTriggeredByAny(int p_iActionType) {
        if (p_iActionType == 0) {
            return d_bCanBeActivatedByAny;
        }

        return d_bCanBeDeactivatedByAny;
    }

    public String getTypeDescription() {
        return null;
    }

    public Task taskRemoveEvent(ActivationEvent p_evEventToRemove) {
        // Undoable removal; undo adds the same event instance back at the end of the list.
        return new ARemoveTask<HeatActivationEvent>(getDomains(),
                new VectorFromArray<>((HeatActivationEvent) p_evEventToRemove)) {
            protected boolean remove(HeatActivationEvent p_lObject) {
                return HeatActivationEventList.this.removeEvent(p_lObject);
            }

            protected boolean add(HeatActivationEvent p_lObject) {
                return HeatActivationEventList.this.addEvent(p_lObject);
            }
        };
    }

    public Task taskAddEvent(ActivationEvent p_evEventToAdd) {
        // Undoable add; a duplicate is refused by addEvent, which returns false.
        return new AAddTask<HeatActivationEvent>(getDomains(),
                new VectorFromArray<>((HeatActivationEvent) p_evEventToAdd)) {
            protected boolean remove(HeatActivationEvent p_lObject) {
                return HeatActivationEventList.this.removeEvent(p_lObject);
            }

            protected boolean add(HeatActivationEvent p_lObject) {
                return HeatActivationEventList.this.addEvent(p_lObject);
            }
        };
    }
}
