package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * Manages a single PL3DRecord: the collection methods below always report exactly one element, the
 * record held in d_pl3dRec, whatever has been added or removed.
 */
public class PL3DManager extends APyroDomainManager<PL3DRecord, PL3DRecord> {
  private final PyroMod d_mod;
  private PL3DRecord d_pl3dRec;

  /**
   * Constructor
   */
  public PL3DManager(PyroMod mod) {
    super();
    d_mod = mod;
  }

  /**
   * Set the PL3DRecord.
   */
  public void setPL3DRecord(PL3DRecord pl3dRec) {
    d_pl3dRec = pl3dRec;
  }

  /**
   * Get the PL3DRecord
   */
  public PL3DRecord getPL3DRecord() {
    return d_pl3dRec;
  }

  /**
   * Get a collection for the values in this domain manager.
   */
  public Collection<? extends PL3DRecord> toCollection() {
    return new PyroCollection<PL3DRecord>(this);
  }

  /**
   * Add a PL3DRecord and make it the mod's PL3DRecord.
   */
  protected boolean add(PL3DRecord i_pl3dRec) {
    super.add(i_pl3dRec);
    // The mod is pointed at the new record right after the base add, so listeners of the event
    // below already see the mod holding it.
    d_mod.setPL3DRecord(i_pl3dRec);
    fireDomainEvent(new PyroDomainEvent(this, i_pl3dRec, PL3DRecord.class, 3));
    return true;
  }

  /**
   * Remove a PL3DRecord
   */
  protected boolean remove(PL3DRecord i_pl3dRec) {
    // Removing does not clear d_pl3dRec or the mod's record, so size() still reports 1 and
    // getPL3DRecord() still returns the old record afterwards.
    super.remove(i_pl3dRec);
    fireDomainEvent(new PyroDomainEvent(this, i_pl3dRec, PL3DRecord.class, 4));
    return true;
  }

  /**
   * Returns true if and only if this collection contains the specified element.
   */
  public boolean contains(PL3DRecord i_pl3dRec) {
    // Compares with PL3DRecord.equals, which ignores the owner; throws NullPointerException while
    // no record has been set.
    return getPL3DRecord().equals(i_pl3dRec);
  }

  /**
   * Returns the element corresponding to object in this collection.
   */
  public PL3DRecord get(PL3DRecord i_pl3dRec) {
    // The argument is ignored; the single record is returned for any key.
    return getPL3DRecord();
  }

  /**
   * Returns the number of elements in this collection.
   */
  public int size() {
    return 1;
  }

  /**
   * Returns true if this Collection is empty.
   */
  public boolean isEmpty() {
    return false;
  }

  /**
   * Returns an array containing all the elements in this collection.
   * If the Collection makes any guarantees as to what order its elements are returned by its iterator,
   * this method must return the elements in the same order.
   */
  public PL3DRecord[] toArray() {
    return new PL3DRecord[] { getPL3DRecord() };
  }

  /**
   * Returns an array containing all the elements in this collection whose runtime type is that of the specified array.
   * If the Collection fits in the specified array, it is returned therein.
   * Otherwise, a new array is allocated with the runtime type of the specified array and the size of this Collection.
   * If the Collection makes any guarantees as to what order its elements are returned by its iterator,
   * this method must return the elements in the same order.
   */
  public PL3DRecord[] toArray(PL3DRecord[] array) {
    // Only an empty array is replaced; any array of length one or more is filled at index 0 and
    // returned as is.
    if (array.length == 0) {
      array = new PL3DRecord[1];
    }
    array[0] = getPL3DRecord();
    return array;
  }

  /**
   * Returns an iterator over the elements in this collection.
   */
  public Iterator<PL3DRecord> iterator() {
    return new VectorFromArray<PL3DRecord>(getPL3DRecord()).iterator();
  }

  // Domain Manager :: Basics
  @Override
  public Class<PL3DRecord> getVClass() {
    return PL3DRecord.class;
  }

  @Override
  public Class<PL3DRecord> getKClass() {
    return PL3DRecord.class;
  }

  @Override
  public boolean canMakeUnique(PL3DRecord i_pl3dRec) {
    // Only one record exists, so there is never a name to make unique, and taskMakeUnique returns
    // null.
    return false;
  }

  public String describeObject(PL3DRecord key) {
    return null;
  }

  // Domain Manager :: Tasks
  @Override
  public Task taskMakeUnique(PL3DRecord i_pl3dRec) {
    return null;
  }

  @Override
  public Task taskAddAll(Collection<? extends PL3DRecord> collection) {
    return new APyroManAddTask<PL3DRecord, PL3DRecord>(this, collection) {
      public boolean add(PL3DRecord i_pl3dRec) {
        return PL3DManager.this.add(i_pl3dRec);
      }

      public boolean remove(PL3DRecord i_pl3dRec) {
        return PL3DManager.this.remove(i_pl3dRec);
      }
    };
  }

  @Override
  public Task taskRemoveAll(List<PL3DRecord> oldObjects, List<PL3DRecord> newObjects) {
    // Removal is done as a replace task that calls back into this manager's protected add and
    // remove.
    return new APyroManReplaceTask<PL3DRecord, PL3DRecord>(this, oldObjects, newObjects) {
      public boolean add(PL3DRecord i_pl3dRec) {
        return PL3DManager.this.add(i_pl3dRec);
      }

      public boolean remove(PL3DRecord i_pl3dRec) {
        return PL3DManager.this.remove(i_pl3dRec);
      }
    };
  }
}
