package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

/**
 * An activation event triggered by a heat detector.
 */
public class HeatActivationEvent extends ADomainObject<PyroMod> implements ActivationEvent, Serializable {
    static final long serialVersionUID = 1L;

    /**
     * Equality relies on this being non-null, because equals calls equals on the other event's
     * detector.
     */
    private HeatDetector d_hdHeatCriteria;
    private int d_iAction;

    public HeatActivationEvent(HeatDetector p_hdHeatCriteria, int p_iAction) {
        d_hdHeatCriteria = p_hdHeatCriteria;
        d_iAction = p_iAction;
    }

    /**
     * Sets the object which has triggered this event.
     * 
     * @param p_olCriteria
     *            the HeatDetector which has triggered this event
     */
    public void setCriteria(Object p_olCriteria) {
        d_hdHeatCriteria = (HeatDetector) p_olCriteria;
    }

    /**
     * Returns the object which has triggered this event.
     * 
     * @return the HeatDetector which has triggered this event
     */
    public Object getCriteria() {
        return d_hdHeatCriteria;
    }

    /**
     * Sets the action performed when this event was triggered
     * 
     * @param p_iAction
     *            the action performed when this event was triggered
     */
    public void setAction(int p_iAction) {
        d_iAction = p_iAction;
    }

    /**
     * Returns the action performed when this event was triggered
     * 
     * @return the action performed when this event was triggered
     */
    public int getAction() {
        return d_iAction;
    }

    /**
     * Determines if the activation event is triggered by the given object
     * 
     * @param p_oParams
     *            the object to test
     * 
     * @return always returns false
     */
    public boolean isActivated(Object p_oParams) {
        // Always false; this event never reports itself as triggered.
        return false;
    }

    /**
     * Gets the event type represented by this event
     * 
     * @return the event type represented by this event
     */
    public int getEventType() {
        // Event type 1, the same type number this list passes to its superclass.
        return 1;
    }

    /**
     * Compares this heat activation event to another heat activation event.
     * Specifically, ensures that both events use the same heat detector and
     * both have the same action.
     * 
     * @param p_oObject
     *            the object to compair this event to
     * 
     * @return true if p_oObject is a HeatActivationEvent and is equal to this
     *         HeatActivationEvent
     */
    public boolean equals(Object p_oObject) {
        if (!(p_oObject instanceof HeatActivationEvent)) {
            return false;
        }

        HeatActivationEvent theirEvent = (HeatActivationEvent) p_oObject;
        return theirEvent.d_hdHeatCriteria.equals(d_hdHeatCriteria) && theirEvent.d_iAction == d_iAction;
    }

    /**
     * Copies this heat activation event.
     * 
     * @return a copy of this heat activation event.
     */
    public Object clone() {
        // Shallow copy: the clone shares the same HeatDetector instance.
        return (HeatActivationEvent) super.clone();
    }
}
