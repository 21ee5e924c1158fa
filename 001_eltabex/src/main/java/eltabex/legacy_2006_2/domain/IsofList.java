/*
 * Keeps isosurface records in a Vector, addressed by Integer position for the domain manager and
 * looked up by gas-phase quantity for duplicate checks. The protected add and remove update the
 * superclass, then the Vector, then fire an event; add rejects a quantity that is already present.
 * taskAddAll, taskRemoveAll and taskClear are the public ways to change the list. The clear task
 * calls the private batch methods, which pause updates around their loops. Records cannot be made
 * unique, so canMakeUnique is false and taskMakeUnique returns null.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;

public class IsofList extends APyroDomainManager<Integer, IsofRecord> implements Serializable {

    static final long serialVersionUID = 1L;

    private Vector<IsofRecord> d_isofList = new Vector<IsofRecord>();

    public Collection<? extends IsofRecord> toCollection() {
        return new PyroCollection<IsofRecord>(this);
    }

    /**
     * elementAt throws ArrayIndexOutOfBoundsException for out-of-range positions, and a null
     * Integer fails on unboxing; contains(Integer) is the bounds-checked test.
     */
    public IsofRecord get(Integer iIdx) {
        return d_isofList.elementAt(iIdx);
    }

    /**
     * Linear scan returning the first record whose quantity equals sQuantity; a stored record with
     * a null quantity throws NullPointerException.
     */
    public IsofRecord get(String sQuantity) {
        for (IsofRecord ir : d_isofList) {
            if (ir.getGasPhaseQuantity().equals(sQuantity))
                return ir;
        }

        return null;
    }

    public int size() {
        return d_isofList.size();
    }

    /**
     * A quantity already in the list returns false with no state change and no event.
     */
    protected boolean add(IsofRecord toADD) {
        if (get(toADD.getGasPhaseQuantity()) != null) return false;

        super.add(toADD);

        // The record is put into the vector before the add event fires, so listeners running now
        // will find it in d_isofList.
        boolean br = d_isofList.add(toADD);

        fireDomainEvent(new PyroDomainEvent(this, toADD, IsofRecord.class, 3));

        return br;
    }

    /**
     * Keeps adding after a rejection but reports false: for records with quantities A, A, B, both
     * A's predecessor and B are added, the second A is skipped and the result is false.
     */
    private boolean addAll(Collection<? extends IsofRecord> ilc) {
        pauseUpdates();

        boolean br = true;

        for (IsofRecord i : ilc) {
            if (!add(i))
                br = false;
        }

        resumeUpdates();

        return br;
    }

    /**
     * Always returns true and fires the removal event, even when the record was absent.
     */
    protected boolean remove(IsofRecord toRemove) {
        super.remove(toRemove);

        d_isofList.remove(toRemove);

        fireDomainEvent(new PyroDomainEvent(this, toRemove, IsofRecord.class, 4));

        return true;
    }

    /**
     * Because remove always returns true, this always returns true; pausing updates groups the
     * removal events of the batch.
     */
    private boolean removeAll(Collection<? extends IsofRecord> ilc) {
        pauseUpdates();

        boolean br = true;

        for (IsofRecord i : ilc) {
            if (!remove(i))
                br = false;
        }

        resumeUpdates();

        return br;
    }

    /**
     * A pure bounds test: with three records, 0, 1 and 2 are contained while 3 and -1 are not.
     */
    public boolean contains(Integer iIdx) {
        return (iIdx < d_isofList.size()) && (iIdx >= 0);
    }

    public boolean contains(String sQuantity) {
        return (get(sQuantity) != null);
    }

    public boolean isEmpty() {
        return d_isofList.isEmpty();
    }

    public IsofRecord[] toArray() {
        return d_isofList.toArray(new IsofRecord[size()]);
    }

    public IsofRecord[] toArray(IsofRecord[] destArr) {
        return d_isofList.toArray(destArr);
    }

    public Iterator<IsofRecord> iterator() {
        return d_isofList.iterator();
    }

    public Class<IsofRecord> getVClass() {
        return IsofRecord.class;
    }

    public Class<Integer> getKClass() {
        return Integer.class;
    }

    public boolean canMakeUnique(IsofRecord value) {
        return false;
    }

    public String describeObject(IsofRecord value) {
        return value.getGasPhaseQuantity();
    }

    public IsofRecord get(IsofRecord v) {
        return get(v.getGasPhaseQuantity());
    }

    public Task taskMakeUnique(IsofRecord value) {
        return null;
    }

    public Task taskAddAll(Collection<? extends IsofRecord> vals) {
        return new APyroManAddTask<Integer, IsofRecord>(this, vals) {
            public boolean add(IsofRecord i) {
                return IsofList.this.add(i);
            }

            public boolean remove(IsofRecord i) {
                return IsofList.this.remove(i);
            }
        };
    }

    /**
     * The replace task gets no domains, unlike the one HeatDetectorList builds.
     */
    public Task taskRemoveAll(List<IsofRecord> oldVals, List<IsofRecord> newVals) {
        return new APyroManReplaceTask<Integer, IsofRecord>(this, oldVals, newVals) {
            public boolean add(IsofRecord i) {
                return IsofList.this.add(i);
            }

            public boolean remove(IsofRecord i) {
                return IsofList.this.remove(i);
            }
        };
    }

    /**
     * The clear task receives the private batch methods, so both clearing and undoing a clear add
     * or remove records with updates paused.
     */
    public Task taskClear() {
        return new APyroManClearTask<Integer, IsofRecord>(this) {
            public void addAll(Collection<IsofRecord> c) {
                IsofList.this.addAll(c);
            }

            public void removeAll(Collection<IsofRecord> c) {
                IsofList.this.removeAll(c);
            }
        };
    }
}
