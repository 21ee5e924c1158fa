/*
 * Keeps an ordered list of particle records keyed by their ID string and serves it both as a
 * collection and as a domain manager. Changes go through the protected add and remove, which keep
 * the superclass in step with the vector and fire domain events with codes 3 and 4. The tasks
 * built by taskAddAll and taskRemoveAll call back into those two methods. Lookups by ID are linear
 * scans that compare with equals, so the first match wins.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import eltabex.legacy_2006_2.domain.dependencies.APyroManReplaceDepOnTask;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

public class PartList
    extends APyroDomainManager<String, PartRecord>
    implements Serializable, Cloneable {

  static final long serialVersionUID = 1;

  private Vector<PartRecord> d_partList = new Vector<PartRecord>();

  //////////////////////////////////////////////////////////////////////////////
  // return a collection for this domain manager

  @Override
  public Collection<? extends PartRecord> toCollection() {
	  return new PyroCollection<PartRecord>(this);
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  public Object clone() {
    // Each record is copied with its own clone, so the copy shares no PartRecord with this list.
    // The vector is filled directly rather than through add, so no events fire and the superclass
    // is never told about the copied records.
    PartList partlist = new PartList();
    for (int i = 0; i < d_partList.size(); i++) {
      PartRecord record = d_partList.elementAt(i);
      partlist.d_partList.add((PartRecord) record.clone());
    }
    return partlist;
  }

  public PartRecord get(int i) {
    return d_partList.elementAt(i);
  }

  // PyroCollection implementation
  public PartRecord get(String key) {
    // Returns the first record whose ID equals key. For example, with IDs "A" then "B", get("B")
    // returns the second record. A null key matches nothing and returns null, because
    // getID().equals(null) is false.
    for (int i = 0; i < d_partList.size(); i++) {
      PartRecord partrecord = d_partList.get(i);
      if (partrecord.getID().equals(key)) {
        return partrecord;
      }
    }

    return null;
  }

  public boolean contains(String key) {
    for (int i = 0; i < d_partList.size(); i++) {
      PartRecord partRecord = d_partList.get(i);
      if (partRecord.getID().equals(key)) {
        return true;
      }
    }
    return false;
  }

  public int size() {
    return d_partList.size();
  }

  public PartRecord[] toArray() {
    return d_partList.toArray(new PartRecord[d_partList.size()]);
  }

  // PyroCollection implementation
  @Override
  protected boolean add(PartRecord i_part) {
    // check if this part is already 'in the collection'
    if (get(i_part.getID()) != null) {
      return false;
    }

    super.add(i_part);

    boolean result = d_partList.add(i_part);
    fireDomainEvent(new PyroDomainEvent(this, i_part, PartRecord.class, 3));

    return result;
  }

  /**
   * Return a Vector containing all the names
   * of the particles.
   * @return Vector
   */
  public Vector<String> getAllNames() {
    Vector<String> allNamesV = new Vector<String>();
    if (this.size() != 0) {// there is at least one particle
      for (int i = 0; i < this.size(); i++) {
        allNamesV.add(get(i).getID());
      }
    }
    return allNamesV;
  }//getAllNames

  // PyroCollection implementation
  @Override
  protected boolean remove(PartRecord i_part) {
    // Removal matches the record itself through equals, not its ID. The event still fires when
    // nothing was removed; the false result is the only sign of that.
    boolean result = d_partList.remove(i_part);
    super.remove(i_part);

    fireDomainEvent(new PyroDomainEvent(this, i_part, PartRecord.class, 4));

    // return remove result
    return result;
  }

  // PyroCollection implementation

  public boolean isEmpty() {
    return d_partList.isEmpty();
  }

  public PartRecord[] toArray(PartRecord[] array) {
    return d_partList.toArray(array);
  }

  public Iterator<PartRecord> iterator() {
    return d_partList.iterator();
  }

  // IPyroDomainManager

  public Class<PartRecord> getVClass() {
    return PartRecord.class;
  }

  public Class<String> getKClass() {
    return String.class;
  }

  public boolean canMakeUnique(PartRecord obj) {
    return true;
  }

  @Override
  public Task taskMakeUnique(PartRecord obj) {
    return new AMakeUniqueNameTask<PartRecord>(getDomains(), obj) {
      @Override
      protected Task taskMakeUnique(PartRecord obj) {
        // The new name comes from getUniqueName, seeded with the record's current ID, and is
        // applied through the record's own taskSetID.
        return obj.taskSetID(APyroDomainManager.getUniqueName(PartList.this, obj.getID()));
      }
    };
  }

  public PartRecord get(PartRecord test) {
    return get(test.getID());
  }

  public String describeObject(PartRecord obj) {
    return obj.getID();
  }

  public Task taskAdd(PartRecord obj) {
    // A single record is wrapped in a one-element vector so that single adds follow the same path
    // as bulk adds.
    return taskAddAll(new VectorFromArray<PartRecord>(obj));
  }

  public Task taskAddAll(Collection<? extends PartRecord> collection) {
    return new APyroManAddTask<String, PartRecord>(this, collection) {
      public boolean add(PartRecord newObj) {
        return PartList.this.add(newObj);
      }

      public boolean remove(PartRecord oldObj) {
        return PartList.this.remove(oldObj);
      }
    };
  }

  public Task taskRemove(PartRecord oldObj, PartRecord newObj) {
    return taskRemoveAll(new VectorFromArray<PartRecord>(oldObj), new VectorFromArray<PartRecord>(newObj));
  }

  public Task taskRemoveAll(List<PartRecord> oldValues, List<PartRecord> newValues) {
    // The replace task also receives this manager's domains, and its add and remove route back to
    // this list's protected methods.
    return new APyroManReplaceDepOnTask<String, PartRecord>(this, oldValues, newValues, getDomains()) {
      public boolean add(PartRecord newObj) {
        return PartList.this.add(newObj);
      }

      public boolean remove(PartRecord oldObj) {
        return PartList.this.remove(oldObj);
      }
    };
  }
}
