/*
 * Keeps a model's floors in a name-keyed table and offers undoable tasks that add, replace, rename
 * and remove them. The protected add and remove update that table, call the superclass and fire a
 * FloorDomainEvent, so the table and the base manager change together. Floor names act as keys:
 * add refuses a name already present, so taskAddFloorFromObst queues taskMakeUnique before
 * taskAdd. The constructor leaves the table unset, so setFloors must be called before any lookup
 * or change.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.events.FloorDomainEvent;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;
import melvotra.util.Task;

public class FloorManager extends APyroDomainManager<String, Floor>
{
  /**
   * Floors keyed by name; the reference passed to setFloors is stored as is, so this manager and
   * the caller work on the same table.
   */
  private Hashtable<String, Floor> d_floors;
  
  public FloorManager(PyroMod pyroMod)
  {
    
  }
  
  public void setFloors(Hashtable<String, Floor> floors)
  {
    d_floors = floors;
  }
  
  public Task taskAddDefaultFloor()
  {
     // The floor is named Default and built from 0.0 and 3.0 in metres; if that name is already
     // taken, add returns false and nothing changes.
     return taskAdd(new Floor("Default", 0.0, 3.0, SI.METER, null));
  }
  
  public Task taskAddFloorFromObst(final Collection<? extends FDSObject> obsts)
  {
    return 
      new CompositeTask<PyroMod>(getDomains())
      {
        protected void queueBeginRuntimeTasks()
        {
          // The floor's lower and upper bounds are the lowest and highest z of the obstacles'
          // combined extent, and each pass gets a fresh iterator.
          UnitPoint3D minPt = FDSComposite.getMinPoint(new FDSObjectIterator(obsts, false));
          UnitPoint3D maxPt = FDSComposite.getMaxPoint(new FDSObjectIterator(obsts, false));     
          Floor floor = new Floor("Floor", minPt.zu(), maxPt.zu(), null);
          // The rename is queued ahead of the add so that add, which rejects names already in the
          // table, sees a name that is free.
          addTask(FloorManager.this.taskMakeUnique(floor));
          addTask(FloorManager.this.taskAdd(floor));
        }
      };
  }
  
  
  protected boolean add(Floor instance)
  {
    // A duplicate name leaves the table untouched and fires no event.
    if(d_floors.containsKey(instance.getName()))
      return false;
    
    d_floors.put(instance.getName(), instance);
 
    super.add(instance);
    
    fireDomainEvent(new FloorDomainEvent(this, instance, 3));
    
    return true;
    
  }
  protected boolean remove(Floor floor)
  {
    // Lookup is by name only, so any stored floor with this name is removed; the superclass gets
    // the stored instance, while the event carries the argument.
    Floor removed = d_floors.remove(floor.getName());
    if(removed == null)
        return false;
    
    super.remove(removed);

    fireDomainEvent(new FloorDomainEvent(this, floor, 4));

    return true;
    
  }
  public Task taskAddAll(Collection<? extends Floor> additions)
  {
    return new APyroManAddTask<String, Floor>(this, additions)
    {  
      // Each floor goes through this manager's own add and remove, so the name check and the
      // events apply per floor.
      public boolean add(Floor addition)
      {
        return FloorManager.this.add(addition);
      }

      public boolean remove(Floor addition)
      {
        return FloorManager.this.remove(addition);
      }
    };
  }

  public Task taskRemoveAll(List<Floor> removals, List<Floor> additions)
  {
    return new APyroManReplaceTask<String, Floor>(this, removals, additions)
    {
      public boolean add(Floor addition)
      {
        return FloorManager.this.add((addition));
      }

      public boolean remove(Floor addition)
      {
        return FloorManager.this.remove((addition));
      }
    };
  }

  public boolean contains(String key)
  {
    return get(key) != null;
  }
  
  public Floor get(String key)
  {
    return d_floors.get(key);
  }
  
  public Floor get(Floor instance)
  {
    return get(instance.getName());
  }

  public boolean canMakeUnique(Floor thing)
  {
    return true;
  }

  public Task taskMakeUnique(Floor instance)
  {
    return 
      new AMakeUniqueNameTask<Floor>(getDomains(), instance)
      {
        protected Task taskMakeUnique(Floor object)
        {
          // getUniqueName derives a name not yet used in this manager, starting from the floor's
          // current name.
          return object.taskSetName(APyroDomainManager.getUniqueName(FloorManager.this, object.getName()));
        }
      };
  }
  public String describeObject(Floor instance)
  {
    return instance.getName();
  }

  public int size()
  {
    return d_floors.size();
  }

  public boolean isEmpty()
  {
    return d_floors.isEmpty();
  }
  public Floor[] toArray()
  {
    // The array is sized to the table, and its order follows the Hashtable rather than insertion
    // order.
    return d_floors.values().toArray(new Floor[size()]);
  }
  public Floor[] toArray(Floor[] dest)
  {
    return d_floors.values().toArray(dest);
  }

  public Class<Floor> getVClass()
  {
    return Floor.class;
  }

  public Class<String> getKClass()
  {
    return String.class;
  }

  public Collection<? extends Floor> toCollection()
  {
    // This is a live view of the table, so later adds and removes show through it.
    return d_floors.values();
  }
  public Iterator<Floor> iterator()
  {
    return d_floors.values().iterator();
  }
}
