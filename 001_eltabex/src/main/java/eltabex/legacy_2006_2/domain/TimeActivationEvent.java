/*
 * Holds a time threshold in seconds and an integer action code, and reports itself activated once
 * a given time reaches the threshold; equality compares type, action and threshold.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class TimeActivationEvent extends ADomainObject<PyroMod> implements ActivationEvent,Serializable {

	static final long serialVersionUID=1;
	 ///////////////////////////////////////////////
	// INSTANCE VARIABLES//////////////////////////
	///////////////////////////////////////////////
    private double d_dTimeCriteria;
    private static final Unit CRITERIAUNIT = SI.SECOND;
    private int d_iAction;
 
    public TimeActivationEvent(UnitDouble dCriteria, int iAction)
    {
        // Stored as a bare number of seconds; the caller's unit is not kept.
        d_dTimeCriteria = dCriteria.getValue(CRITERIAUNIT);
        d_iAction = iAction;
    }

    public void setCriteria(Object oCriteria)
    {
        // The argument must be a UnitDouble.
        d_dTimeCriteria = ((UnitDouble)oCriteria).getValue(CRITERIAUNIT);
    }

    public Object getCriteria()
    {
        // A new UnitDouble is built on each call.
        return new UnitDouble(d_dTimeCriteria, CRITERIAUNIT);
    }

    public void setAction(int iAction)
    {
        d_iAction = iAction;
    }

    public int getAction()
    {
        return d_iAction;
    }
    
    public boolean isActivated(Object o)
    {
        UnitDouble dCurrentTime = (UnitDouble)o;
        // Inclusive: with a 10 s threshold, 10 s activates and 9.9 s does not.
        if(dCurrentTime.getValue(CRITERIAUNIT) >= d_dTimeCriteria)
           return true;
        else
           return false;
    }
    
	public int getEventType(){ return 0; }

    public Object clone()
    {
        return new TimeActivationEvent(new UnitDouble(d_dTimeCriteria, CRITERIAUNIT), d_iAction);
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof TimeActivationEvent))
            return false;
        TimeActivationEvent g = (TimeActivationEvent)o;
        // Thresholds are compared as freshly built UnitDouble values.
        return (g.getEventType()==getEventType() && g.getAction()==getAction() && g.getCriteria().equals(getCriteria()));
    }
	
}//end class TimeActivationEvent
