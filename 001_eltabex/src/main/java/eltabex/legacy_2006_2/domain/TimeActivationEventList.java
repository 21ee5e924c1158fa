/*
 * Keeps time activation events in a TreeMap keyed by their criteria, so iteration follows key
 * order and an event at an existing key replaces the old one. getInputRecords walks the events in
 * that order and pairs activations with later deactivations into sequences. It then emits one
 * FDSInputRecord per sequence, with the times stored under names looked up by action code. Events
 * are added and removed through tasks that call addEvent and removeEvent, which also attach or
 * detach the list's domains.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public class TimeActivationEventList extends AbstractActivationEventList
                                     implements ActivationEventList{
	
    static final long serialVersionUID=1;
    /**
     * Keys are the events' getCriteria values, so they must be mutually comparable for the
     * TreeMap.
     */
    private TreeMap<Object,ActivationEvent> d_mEvents;
    
    public TimeActivationEventList(Set<PyroMod> domains)
    {
    	super(0,domains);
        d_mEvents = new TreeMap<Object,ActivationEvent>();
    }

    private boolean addEvent(ActivationEvent g)
    {
    	ADomainObject.addDomains(g,getDomains());
    	// True when an event with an equal key was replaced, false when the key was new.
    	return(d_mEvents.put(g.getCriteria(),g)!=null);
    }

    private boolean removeEvent(ActivationEvent g)
    {
    	ADomainObject.removeDomains(g,getDomains());
        // True when an event with that key was present.
        return(d_mEvents.remove(g.getCriteria())!=null);
    }
    
    public Collection getAllEvents()
    { return d_mEvents.values(); }
    
    public int size(){ return d_mEvents.size(); }

    public Collection getInputRecords(FDSInputRecord fdsInputRecordUnQualified,Map mParameters)
    {
        // Action 0 feeds setActivate and any other action setDeactivate. For events at 5 s (0), 10
        // s (1) and 20 s (0), 5 and 10 form one complete sequence, and 20 starts a second that is
        // closed because it is the last event, giving two sequences.
        Vector lActivatedSequences = new Vector();
        Collection cTemp = getAllEvents();
        Iterator iTemp = cTemp.iterator();
        ActivateSequence as = new ActivateSequence();
        int i = 0;
        while(iTemp.hasNext())
        {
            TimeActivationEvent t = (TimeActivationEvent)iTemp.next();
            if(t.getAction()==0)
                as.setActivate(t);
            else
                as.setDeactivate(t);
            // A sequence is closed when the first event is a deactivation, when it holds both
            // parts, or when the last event leaves it with an activation.
            if((i==0&&as.isFinished())||as.isComplete()||((i==cTemp.size()-1)&&as.isStarted()))
            {
                lActivatedSequences.add(as);
                as = new ActivateSequence();
            }
            i++;
        }
        Vector vTemp = new Vector();
        Object newOb;
        FDSInputRecord fdsInputRecord;
        // If the incoming record already carries any timing key, a clone is filled and the
        // caller's record is left as it was; otherwise the caller's record itself becomes the
        // first output and is modified.
        if(fdsInputRecordUnQualified.getValue("T_OPEN")!=null||fdsInputRecordUnQualified.getValue("T_CLOSE")!=null||fdsInputRecordUnQualified.getValue("T_ACTIVATE")!=null||fdsInputRecordUnQualified.getValue("T_DEACTIVATE")!=null||fdsInputRecordUnQualified.getValue("HEAT_ACTIVATE")!=null||fdsInputRecordUnQualified.getValue("HEAT_DEACTIVATE")!=null||fdsInputRecordUnQualified.getValue("T_CREATE")!=null||fdsInputRecordUnQualified.getValue("T_REMOVE")!=null||fdsInputRecordUnQualified.getValue("HEAT_CREATE")!=null||fdsInputRecordUnQualified.getValue("HEAT_REMOVE")!=null)
            newOb = fdsInputRecordUnQualified.clone();
        else
            newOb = fdsInputRecordUnQualified;
        for(i = 0; i < lActivatedSequences.size(); i++)
        {
            // Each pass fills the current record, then clones it for the next sequence and strips
            // every timing key so no times carry over; with no sequences the result is empty.
            fdsInputRecord = (FDSInputRecord)newOb;
            ((ActivateSequence)lActivatedSequences.get(i)).fillRecord(fdsInputRecord,mParameters);
            vTemp.add(fdsInputRecord);
            newOb = ((FDSInputRecord)newOb).clone();
            ((FDSInputRecord)newOb).removeValue("T_OPEN");
            ((FDSInputRecord)newOb).removeValue("T_CLOSE");
            ((FDSInputRecord)newOb).removeValue("T_ACTIVATE");
            ((FDSInputRecord)newOb).removeValue("T_DEACTIVATE");
            ((FDSInputRecord)newOb).removeValue("HEAT_ACTIVATE");
            ((FDSInputRecord)newOb).removeValue("HEAT_DEACTIVATE");
            ((FDSInputRecord)newOb).removeValue("T_CREATE");
            ((FDSInputRecord)newOb).removeValue("T_REMOVE");
            ((FDSInputRecord)newOb).removeValue("HEAT_CREATE");
            ((FDSInputRecord)newOb).removeValue("HEAT_REMOVE");
        }

        return vTemp;
    }

    ////////////////////////////////////////////////////
    // CLONING ROUTINES ////////////////////////////////
    ///////////////////////////////////////////////////

    public Object clone(){
        // A new TreeMap replaces the one from super.clone so the copy does not share it. Each
        // event is cloned and added through addEvent, which attaches the copy's domains.
        TimeActivationEventList aeList = (TimeActivationEventList)super.clone();
        aeList.d_mEvents = new TreeMap<Object,ActivationEvent>();
        for(ActivationEvent event:(Collection<ActivationEvent>)getAllEvents())
            aeList.addEvent((ActivationEvent)event.clone());
        return aeList;
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof TimeActivationEventList))
            return false;
        TimeActivationEventList g = (TimeActivationEventList)o;
        // Equal sizes let both iterators advance together; events are compared pairwise in key
        // order.
        if(g.d_mEvents.size()!=d_mEvents.size())
            return false;
        Iterator i = d_mEvents.values().iterator();
        Iterator j = g.d_mEvents.values().iterator();
        while(i.hasNext())
        {
            Object ae1 = i.next();
            Object ae2 = j.next();
            if(!ae1.equals(ae2))
                return false;
        }
        return true;
    }
    
    //TASKS
    public Task taskRemoveEvent(ActivationEvent eventRemove)
    {
    	// The cast requires the event to be a TimeActivationEvent.
    	return new ARemoveTask<TimeActivationEvent>(getDomains(),new VectorFromArray<TimeActivationEvent>((TimeActivationEvent)eventRemove))
        {
			protected boolean remove(TimeActivationEvent item) {
				return TimeActivationEventList.this.removeEvent(item);
			}

			protected boolean add(TimeActivationEvent item) {
				return TimeActivationEventList.this.addEvent(item);
			}
        };
    }

    public Task taskAddEvent(ActivationEvent eventAdd)
    {
    	return new AAddTask<TimeActivationEvent>(getDomains(),new VectorFromArray<TimeActivationEvent>((TimeActivationEvent)eventAdd))
        {
			protected boolean remove(TimeActivationEvent item) {
				return TimeActivationEventList.this.removeEvent(item);
			}

			protected boolean add(TimeActivationEvent item) {
				return TimeActivationEventList.this.addEvent(item);
			}
        };
    }
    
    
    /**
     * Holds at most one activation and one deactivation, keeping the activation strictly earlier;
     * a new event that breaks this order drops the other part.
     */
    private class ActivateSequence
    {
        private TimeActivationEvent d_Act;
        private TimeActivationEvent d_Deact;
        private Unit seconds = SI.SECOND;
        
        public ActivateSequence()
        {
            d_Act = null;
            d_Deact = null;
        }

        public boolean isFinished()
        {
            return d_Deact!=null;
        }

        public boolean isStarted()
        {
            return d_Act!=null;
        }
  
        public boolean isComplete()
        {
            return d_Act!=null&&d_Deact!=null;
        }

        public void setActivate(TimeActivationEvent t)
        {
            if(d_Deact!=null)
            {
                // With a deactivation at 10 s held, an activation at 15 s is not earlier, so the
                // deactivation is dropped and only the activation remains.
                if(((UnitDouble)t.getCriteria()).getValue(seconds)<((UnitDouble)d_Deact.getCriteria()).getValue(seconds))
                    d_Act = t;
                else
                {
                    d_Deact = null;
                    d_Act = t;
                }
            } else
            {
                d_Act = t;
            }
        }

        public void setDeactivate(TimeActivationEvent t)
        {
            if(d_Act!=null)
            {
                // With an activation at 5 s held, a deactivation at 3 s drops it; at 8 s both are
                // kept.
                if(((UnitDouble)d_Act.getCriteria()).getValue(seconds)<((UnitDouble)t.getCriteria()).getValue(seconds))
                    d_Deact = t;
                else
                {
                    d_Act = null;
                    d_Deact = t;
                }
            } else
            {
                d_Deact = t;
            }
        }

        public void fillRecord(FDSInputRecord fr,Map mParameters)
        {
            // The action code, boxed as an Integer, picks the parameter name; the value is the
            // time in seconds.
            if(d_Act!=null)
                fr.setValue((String)mParameters.get(new Integer(d_Act.getAction())),new Double(((UnitDouble)d_Act.getCriteria()).getValue(seconds)));
            if(d_Deact!=null)
                fr.setValue((String)mParameters.get(new Integer(d_Deact.getAction())),new Double(((UnitDouble)d_Deact.getCriteria()).getValue(seconds)));
        }
    }//end inner class ActivateSequence
	
}
