/*
 * Keeps exactly one misc record, created for the model and never replaced. Adding a record copies
 * it onto the held one through imprint, and removing does nothing. Size, arrays and iteration
 * therefore always show that single record. The add and replace tasks route through these same
 * methods and report that they cannot be undone.
 */
package eltabex.legacy_2006_2.domain;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.PyroMod.MiscRecord;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * A domain manager which keeps track of the misc record associated with a model.
 */
public class MiscManager extends APyroDomainManager<PyroMod.MiscRecord, PyroMod.MiscRecord> {
    /**
     * The misc record.
     */
    private final MiscRecord d_miscRec;

    /**
     * The held record is built for this model, and the model is registered as this manager's
     * domain.
     */
    public MiscManager(PyroMod model) {
        d_miscRec = new MiscRecord(model);
        addDomain(model);
    }

    /**
     * Returns the misc record.
     * @return The misc record.
     */
    public MiscRecord getMiscRecord() {
        return d_miscRec;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<? extends MiscRecord> toCollection() {
        return new PyroCollection<MiscRecord>(this);
    }

    /**
     * Updates the misc record.
     * @param rec The misc record to update the internal one with.
     */
    protected boolean add(MiscRecord rec) {
        // The field is final, so the object from getMiscRecord stays the same; rec is only passed
        // to its imprint method, and the result is always true.
        getMiscRecord().imprint(rec);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean remove(PyroMod.MiscRecord o) {
        // Nothing is removed, so size stays 1 and isEmpty stays false, yet the call still reports
        // success.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(PyroMod.MiscRecord rec) {
        // Goes by the held record's equals, not by identity.
        return getMiscRecord().equals(rec);
    }

    /**
     * {@inheritDoc}
     */
    public PyroMod.MiscRecord get(PyroMod.MiscRecord o) {
        // The argument is ignored; whatever key is given, the single held record comes back.
        return getMiscRecord();
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public MiscRecord[] toArray() {
        return new MiscRecord[] { getMiscRecord() };
    }

    /**
     * {@inheritDoc}
     */
    public MiscRecord[] toArray(MiscRecord[] records) {
        // A zero-length array is replaced by a new one of the same component type and length 1. A
        // longer array is reused: with length 3, only slot 0 is written and slots 1 and 2 keep
        // their old contents.
        if (records.length < 1) {
            records = (MiscRecord[]) Array.newInstance(records.getClass().getComponentType(), 1);
        }
        records[0] = getMiscRecord();
        return records;
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<MiscRecord> iterator() {
        return new VectorFromArray<MiscRecord>(getMiscRecord()).iterator();
    }

    /**
     * {@inheritDoc}
     */
    public Class<MiscRecord> getVClass() {
        return MiscRecord.class;
    }

    /**
     * {@inheritDoc}
     */
    public Class<MiscRecord> getKClass() {
        return MiscRecord.class;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canMakeUnique(MiscRecord pyroObject) {
        // Returns false because there is never a second record to clash with; taskMakeUnique and
        // describeObject just return null.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public String describeObject(MiscRecord pyroObject) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Task taskMakeUnique(MiscRecord pyroObject) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Task taskAddAll(final Collection<? extends MiscRecord> collection) {

        return new APyroManAddTask<MiscRecord, MiscRecord>(this, collection) {

            // Adding overwrites the held record in place, so this task reports that it cannot be
            // undone.
            public boolean canUndo() {
                return false;
            }

            public boolean add(MiscRecord pyroObject) {

                return MiscManager.this.add(pyroObject);
            }

            public boolean remove(MiscRecord pyroObject) {

                return MiscManager.this.remove(pyroObject);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    public Task taskRemoveAll(List<MiscRecord> toRemove, List<MiscRecord> toAdd) {
        // Here the removals do nothing and the additions imprint onto the held record, so undo is
        // reported as unavailable.
        return new APyroManReplaceTask<MiscRecord, MiscRecord>(this, toRemove, toAdd) {

            public boolean canUndo() {
                return false;
            }

            public boolean add(MiscRecord o) {
                return MiscManager.this.add(o);
            }

            public boolean remove(MiscRecord o) {
                return MiscManager.this.remove(o);
            }
        };
    }
}
