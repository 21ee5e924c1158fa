/*
 * Presents one head record as a domain-manager collection that always reports exactly one element.
 * setHeadRecord supplies the record that every query method reads, so it must be called before
 * contains, get, toArray or iterator. add and remove fire domain events with codes 3 and 4, and
 * add also hands the record to the mod. The returned tasks route their steps back to those two
 * methods.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;

public class HeadManager extends APyroDomainManager<HeadRecord, HeadRecord> {
    private final PyroMod d_mod;
    /**
     * Stays null until setHeadRecord is called; add does not assign it directly.
     */
    private HeadRecord d_headRec;

    public HeadManager(PyroMod p_mod) {
        d_mod = p_mod;
    }

    public void setHeadRecord(HeadRecord p_headRec) {
        d_headRec = p_headRec;
    }

    public HeadRecord getHeadRecord() {
        return d_headRec;
    }

    public Collection<? extends HeadRecord> toCollection() {
        return new PyroCollection<HeadRecord>(this);
    }

    protected boolean add(HeadRecord p_lObject) {
        super.add(p_lObject);
        // The record goes to the mod, not into d_headRec here.
        d_mod.setHeadRecord(p_lObject);
        fireDomainEvent(new PyroDomainEvent(this, p_lObject, HeadRecord.class, 3));
        return true;
    }

    protected boolean remove(HeadRecord p_lObject) {
        super.remove(p_lObject);
        fireDomainEvent(new PyroDomainEvent(this, p_lObject, HeadRecord.class, 4));
        return true;
    }

    // TODO - figure the intent on this (what should really be returned)
    public boolean contains(HeadRecord key) {
        // A head record must be set first; equality compares CHID and title, both allowed to be
        // null.
        return getHeadRecord().equals(key);
    }

    // TODO - figure the intent on this (what should really be returned)
    public HeadRecord get(HeadRecord key) {
        // The key is ignored and the current record is always returned.
        return getHeadRecord();
    }

    public int size() {
        // Reports one even when no head record has been set.
        return 1;
    }

    public boolean isEmpty() {
        return false;
    }

    public HeadRecord[] toArray() {
        return new HeadRecord[] {
            getHeadRecord()
        };
    }

    public HeadRecord[] toArray(HeadRecord[] p_aDest) {
        // A destination of any other length is left untouched; for example, a length-3 array gets
        // a new one-element array back instead.
        if (p_aDest == null || p_aDest.length != 1) {
            return toArray();
        }
        p_aDest[0] = getHeadRecord();
        return p_aDest;
    }

    public Iterator<HeadRecord> iterator() {
        // Builds a fresh one-element list, so removing through the iterator leaves the manager
        // unchanged.
        Collection<HeadRecord> collection = new ArrayList<HeadRecord>();
        collection.add(getHeadRecord());
        return collection.iterator();
    }

    public Class<HeadRecord> getVClass() {
        return HeadRecord.class;
    }

    public Class<HeadRecord> getKClass() {
        return HeadRecord.class;
    }

    public boolean canMakeUnique(HeadRecord p_vObject) {
        // Head records cannot be renamed for uniqueness, so taskMakeUnique returns null.
        return false;
    }

    public String describeObject(HeadRecord p_vObject) {
        return null;
    }

    public Task taskMakeUnique(HeadRecord p_vObject) {
        return null;
    }

    public Task taskAddAll(Collection<? extends HeadRecord> p_vContent) {
        // The task's add and remove go through this manager, so each step fires the events above.
        return new APyroManAddTask<HeadRecord, HeadRecord>(this, p_vContent) {
            public boolean add(HeadRecord p_lObject) {
                return HeadManager.this.add(p_lObject);
            }

            public boolean remove(HeadRecord p_lObject) {
                return HeadManager.this.remove(p_lObject);
            }
        };
    }

    public Task taskRemoveAll(List<HeadRecord> p_vToRemove, List<HeadRecord> p_vUseAsPattern) {
        return new APyroManReplaceTask<HeadRecord, HeadRecord>(this, p_vToRemove, p_vUseAsPattern) {
            public boolean add(HeadRecord p_lObject) {
                return HeadManager.this.add(p_lObject);
            }

            public boolean remove(HeadRecord p_lObject) {
                return HeadManager.this.remove(p_lObject);
            }
        };
    }
}
