/*
 * Keeps a single pipe record and presents it through the generic domain-manager interface, so
 * callers can treat it as a one-element collection. The held record is set directly with
 * setPipeRecord, or through add, which also pushes it into the PyroMod and fires a domain event.
 * The query methods size, contains, get, iterator and toArray all answer from that one field.
 * Tasks from taskAddAll and taskRemoveAll call back into the protected add and remove, so those
 * tasks fire the same events.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public class PipeManager extends APyroDomainManager<PipeRecord,PipeRecord> {
    private final PyroMod d_mod;
    /**
     * The one record that every query method reports; it stays null until it is set.
     */
    private PipeRecord d_pipeRec;
    
    public PipeManager(PyroMod apyroMod) {
        d_mod = apyroMod;
    }
    
    public void setPipeRecord( PipeRecord pipeRec ) {
        d_pipeRec = pipeRec;
    }
    
    public PipeRecord getPipeRecord() {
        return d_pipeRec;
    }
    
    /**
     * Returns a read-only view whose calls are forwarded back to this manager.
     */
    public Collection<? extends PipeRecord> toCollection() {
        return new PyroCollection<PipeRecord>(this);
    }
    
    protected boolean add( PipeRecord obj  )
    {
        // The PyroMod is updated before super.add and before the event, so it already holds obj by
        // the time the event fires.
        d_mod.setPipeRecord(obj);
        super.add(obj);
        fireDomainEvent(new PyroDomainEvent(this,obj,PipeRecord.class,3));
        return true;
    }
    
    protected boolean remove(PipeRecord obj) {
        super.remove(obj);
        // Fires the same kind of event as add, with code 4 instead of 3; this method itself does
        // not change d_pipeRec or the PyroMod.
        fireDomainEvent(new PyroDomainEvent(this,obj,PipeRecord.class,4));
        return true;
    }
    
    public boolean contains( PipeRecord ae ) {
        return getPipeRecord().equals(ae);
    }
    
    /**
     * The key is ignored; the held record is returned whatever is passed.
     */
    public PipeRecord get( PipeRecord ae ) {
        return getPipeRecord();
    }
    
    /**
     * Fixed at one, matching the single slot that toArray and iterator fill.
     */
    public int size() {
        return 1;
    }
    
    public boolean isEmpty() {
        return false;
    }
    
    public PipeRecord[] toArray() {
        return new PipeRecord[] {getPipeRecord()};
    }
    
    /**
     * Writes into slot 0 of the given array; an empty array is replaced by a new one-slot array.
     */
    public PipeRecord[] toArray( PipeRecord[] ret ) {
        if ( ret.length == 0 )
            ret = new PipeRecord[1];
        ret[0] = getPipeRecord();
        return ret;
    }
    
    public Iterator<PipeRecord> iterator() {
        return new VectorFromArray<PipeRecord>(getPipeRecord()).iterator();
    }
    
    public Class<PipeRecord> getVClass() {
        return PipeRecord.class;
    }
    
    public Class<PipeRecord> getKClass() {
        return PipeRecord.class;
    }
    
    public boolean canMakeUnique(  PipeRecord ae ) {
        return false;
    }
    
    public Task taskMakeUnique( PipeRecord key ) {
        return null;
    }
    
    public String describeObject(  PipeRecord ae ) {
        return null;
    }
    
    public Task taskAddAll( Collection<? extends PipeRecord> elts ) {
        // The anonymous task sends its add and remove to this manager's protected methods, so each
        // element it adds or takes back gets the same model update and event as a direct call.
        return new APyroManAddTask
                    <PipeRecord,PipeRecord>(this,elts)
                    {
                        public boolean add( PipeRecord elt ) {
                            return PipeManager.this.add(elt);
                        }
                        public boolean remove( PipeRecord elt) {
                            return PipeManager.this.remove(elt);
                        }
                    };
    }
     
    public Task taskRemoveAll( List<PipeRecord> oldList, List<PipeRecord> newList ) {
        return new APyroManReplaceTask
                    <PipeRecord,PipeRecord>(this,oldList,newList) {
                        public boolean add( PipeRecord a ) {
                            return PipeManager.this.add(a);
                        }
                        public boolean remove( PipeRecord a ) {
                            return PipeManager.this.remove(a);
                        }
                    };
        
    }
}
