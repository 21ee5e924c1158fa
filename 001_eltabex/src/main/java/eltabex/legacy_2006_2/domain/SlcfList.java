/*
 * Keeps an ordered list of SlcfRecord objects whose key is their position index, and exposes it to
 * the generic APyroDomainManager. Adds and removes update the base manager and the local Vector
 * and then fire a domain event. The bulk helpers pause updates around a batch. The task factories
 * return undoable tasks that route back through the same add and remove methods. Because keys are
 * indices, removing a record shifts the key of every record after it.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;

public class SlcfList extends APyroDomainManager<Integer, SlcfRecord> implements Serializable {
    static final long serialVersionUID = 1;

    private Vector<SlcfRecord> d_slcfList = new Vector<SlcfRecord>();

    public Collection<? extends SlcfRecord> toCollection() {
        return new PyroCollection<SlcfRecord>(this);
    }

    /**
     * The key is an index; a value outside 0..size()-1 makes elementAt throw.
     */
    public SlcfRecord get(Integer key) {
        return d_slcfList.elementAt(key);
    }

    public int size() {
        return d_slcfList.size();
    }

    public SlcfRecord[] toArray() {
        return d_slcfList.toArray(new SlcfRecord[d_slcfList.size()]);
    }

    /**
     * Rejects a record already present by equals(), returning false and firing no event. Otherwise
     * the base manager registers it first, it is appended, and an add event follows.
     */
    protected boolean add(SlcfRecord obj) {
        if(d_slcfList.contains(obj))
            return false;

        super.add(obj);

        d_slcfList.add(obj);
        fireDomainEvent(new PyroDomainEvent(this,
                                            obj,
                                            SlcfRecord.class,
                                            3));
        return true;
    }

    /**
     * Adds every record even after a duplicate; the result is false if any one was rejected.
     */
    private boolean addAll(Collection<? extends SlcfRecord> objCol) {
        pauseUpdates();

        boolean retval = true;
        Iterator<? extends SlcfRecord> iterator = objCol.iterator();
        while(iterator.hasNext()) {
            if(!add(iterator.next()))
                retval = false;
        }

        resumeUpdates();

        return retval;
    }

    /**
     * Always returns true and fires the event, whether or not obj was in the list, so removeAll
     * also always returns true.
     */
    protected boolean remove(SlcfRecord obj) {
        super.remove(obj);

        d_slcfList.remove(obj);

        fireDomainEvent(new PyroDomainEvent(this,
                                            obj,
                                            SlcfRecord.class,
                                            4));
        return true;
    }

    private boolean removeAll(Collection<? extends SlcfRecord> objCol) {
        pauseUpdates();

        boolean retval = true;
        Iterator<? extends SlcfRecord> objs = objCol.iterator();
        while(objs.hasNext()) {
            if(!remove(objs.next()))
                retval = false;
        }

        resumeUpdates();

        return retval;
    }

    public boolean contains(SlcfRecord obj) {
        return d_slcfList.contains(obj);
    }

    /**
     * Range check only: with 3 records, keys 0, 1 and 2 are contained and 3 or -1 are not.
     */
    public boolean contains(Integer key) {
        return key.intValue() < d_slcfList.size() &&
            key.intValue() >= 0;
    }

    public boolean isEmpty() {
        return d_slcfList.isEmpty();
    }

    public SlcfRecord[] toArray(SlcfRecord[] objArray) {
        return d_slcfList.toArray(objArray);
    }

    public Iterator<SlcfRecord> iterator() {
        return d_slcfList.iterator();
    }

    public Class<SlcfRecord> getVClass() {
        return SlcfRecord.class;
    }

    public Class<Integer> getKClass() {
        return Integer.class;
    }

    public boolean canMakeUnique(SlcfRecord o) {
        return false;
    }

    /**
     * Labels are zero-based positions, so the first record is "Slice 0".
     */
    public String describeObject(SlcfRecord o) {
        // Describes the object by its index in this list
        int index = d_slcfList.indexOf(o);
        if(index == -1)
            return "" + 1;

        return "Slice " + index;
    }

    /**
     * Linear search by equals() that returns the stored instance equal to forgery, or null when
     * none matches.
     */
    public SlcfRecord get(SlcfRecord forgery) {
        Iterator<SlcfRecord> items = d_slcfList.iterator();
        while(items.hasNext()) {
            SlcfRecord item = items.next();

            if(item.equals(forgery))
                return item;
        }

        return null;
    }

    public Task taskMakeUnique(SlcfRecord newObj) {
        return null;
    }

    /**
     * Undoable add whose add and remove steps call this list's own add and remove, so events and
     * duplicate rejection apply.
     */
    public Task taskAddAll(Collection<? extends SlcfRecord> objCol) {
        return
            new APyroManAddTask<Integer, SlcfRecord>(this, objCol) {
                public boolean add(SlcfRecord o) {
                    return SlcfList.this.add(o);
                }

                public boolean remove(SlcfRecord o) {
                    return SlcfList.this.remove(o);
                }
            };
    }

    /**
     * Undoable replacement of toBeRemoved by added, built on the same add and remove calls.
     */
    public Task taskRemoveAll(List<SlcfRecord> toBeRemoved, List<SlcfRecord> added) {
        return new APyroManReplaceTask<Integer, SlcfRecord>(this, toBeRemoved, added) {
                public boolean add(SlcfRecord o) {
                    return SlcfList.this.add(o);
                }

                public boolean remove(SlcfRecord o) {
                    return SlcfList.this.remove(o);
                }
            };
    }

    /**
     * Undoable clear that uses the bulk helpers, so each batch runs with updates paused.
     */
    public Task taskClear() {
        return new APyroManClearTask<Integer, SlcfRecord>(this) {
                public void addAll(Collection<SlcfRecord> c) {
                    SlcfList.this.addAll(c);
                }

                public void removeAll(Collection<SlcfRecord> c) {
                    SlcfList.this.removeAll(c);
                }
            };
    }

}
