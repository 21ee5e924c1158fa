/*
 * Keeps smoke detector records in insertion order in d_recs, and also passes each one to the
 * superclass manager. Labels act as keys and are matched without regard to case. add refuses a
 * label that is already present. add and remove each fire a PyroDomainEvent that names the record.
 * The task factories wrap this list's own add and remove, so changes made through tasks go through
 * the same checks and events.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.legacy_2006_2.domain.dependencies.APyroManReplaceDepOnTask;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;

/**
 * A list of smoke detectors.
 */
public class SmodList extends APyroDomainManager<String,SmodRecord> implements Serializable
{
  static final long serialVersionUID = 1698158972204305638L;
  /**
   * Gives position-based lookup for indexOf; every label lookup is a linear scan over it.
   */
  private final List<SmodRecord> d_recs;
  
  public SmodList()
  {
    d_recs = new ArrayList<SmodRecord>();
  }
  
  public boolean add(SmodRecord rec)
  {
    // Because the match ignores case, "smod" is refused when "SMOD" exists; the call then returns
    // false and fires no event.
    if (contains(rec.getLabel())) return false;
    else
    {
      // ArrayList.add returns true, so super.add always runs; the event fires even if the
      // superclass reports failure.
      boolean ok = d_recs.add(rec) && super.add(rec);
      fireDomainEvent(new PyroDomainEvent(this,rec,SmodRecord.class,3));
      return ok;
    }
  }

  public boolean remove(SmodRecord rec)
  {
    // If rec is not in d_recs, super.remove is skipped by short-circuiting, yet the removal event
    // still fires.
    boolean ok = d_recs.remove(rec) && super.remove(rec);
    fireDomainEvent(new PyroDomainEvent(this,rec,SmodRecord.class,4));
    return ok;
  }

  public int indexOf(String id)
  {
    // The first match wins, and the method returns -1 when no label matches.
    for (int i=0;i<d_recs.size();i++)
      if (d_recs.get(i).getLabel().equalsIgnoreCase(id))
        return i;
    return -1;
  }

  public Task taskAddAll(Collection<? extends SmodRecord> cl)
  {
    // The anonymous task routes its add and remove back to this list, so the duplicate check and
    // events apply.
    return new APyroManAddTask<String,SmodRecord>(this,cl)
    {
      public boolean add(SmodRecord x)
      {
        return SmodList.this.add(x);
      }
      public boolean remove(SmodRecord x)
      {
        return SmodList.this.remove(x);
      }
    };
  }
  
  public Task taskRemoveAll(List<SmodRecord> oldObjects, List<SmodRecord> newObjects)
  {
    return new APyroManReplaceDepOnTask<String,SmodRecord>(this,oldObjects,newObjects,getDomains())
    {
      public boolean add(SmodRecord x)
      {
        return SmodList.this.add(x);
      }
      
      public boolean remove(SmodRecord x)
      {
        return SmodList.this.remove(x);
      }
    };
  }

  public boolean contains(String id)
  {
    return indexOf(id) >= 0;
  }

  public SmodRecord get(String id)
  {
    // indexOf runs twice, so a hit scans the list two times.
    return (indexOf(id) >= 0) ? d_recs.get(indexOf(id)) : null;
  }
  
  public SmodRecord get(SmodRecord obj)
  {
    return get(obj.getLabel());
  }

  public boolean canMakeUnique(SmodRecord obj)
  {
    return true;
  }

  public Task taskMakeUnique(SmodRecord obj)
  {
    return new AMakeUniqueNameTask<SmodRecord>(getDomains(),obj)
    {
      protected Task taskMakeUnique(SmodRecord obj)
      {
        // The new name comes from getUniqueName applied to the current label, and the rename goes
        // through taskSetLabel so the record's dependency task sees the ID change.
        return obj.taskSetLabel(APyroDomainManager.getUniqueName(SmodList.this,obj.getLabel()));
      }
    };
  }

  public String describeObject(SmodRecord item)
  {
    return item.getLabel();
  }

  public int size()
  {
    return d_recs.size();
  }

  public boolean isEmpty()
  {
    return d_recs.isEmpty();
  }

  public SmodRecord[] toArray()
  {
    return d_recs.toArray(new SmodRecord[size()]);
  }

  public SmodRecord[] toArray(SmodRecord a[])
  {
    return d_recs.toArray(a);
  }

  public Class<SmodRecord> getVClass()
  {
    return SmodRecord.class;
  }

  public Class<String> getKClass()
  {
    return String.class;
  }

  public Collection<? extends SmodRecord> toCollection()
  {
    return new PyroCollection<SmodRecord>(this);
  }

  public Iterator<SmodRecord> iterator()
  {
    return d_recs.iterator();
  }
}
