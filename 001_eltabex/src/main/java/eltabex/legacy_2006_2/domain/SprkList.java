/*
 * Keeps the sprinkler records of a model in a vector and treats each record's label as its key, so
 * no two stored records share a label. Changes go through the protected add and remove, which also
 * update the base manager and fire a domain event. The undoable tasks returned by taskAddAll,
 * taskRemoveAll and taskClear call back into those two methods, so these routes keep the same
 * checks and events. The bulk helpers wrap their loops in pauseUpdates and resumeUpdates.
 * getAvailable lists sprinkler files stored in a model's database folder.
 */
package eltabex.legacy_2006_2.domain;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;

public class SprkList extends APyroDomainManager<String,SprkRecord> implements Serializable, Cloneable, IPyroManager<String,SprkRecord>
{

	static final long serialVersionUID = 1L;
	
	/**
	 * Records in insertion order; add keeps labels unique here, so a lookup by label finds at most
	 * one record that came through add.
	 */
	private Vector<SprkRecord> d_sprkList;

	public SprkList()
	{
		d_sprkList = new Vector<SprkRecord>();		
	}
	
	public Collection<? extends SprkRecord> toCollection()
	{
		return new PyroCollection<SprkRecord>(this);
	}
	
	/**
	 * Builds a new list and fills its vector with a clone of each record, in order, so edits made
	 * through the copy do not reach this list's records.
	 */
	public Object clone()
 	{
		SprkList toReturn = new SprkList();
		for (int ii=0; ii<d_sprkList.size(); ii++)
		{
 			SprkRecord currRec = d_sprkList.elementAt(ii);
 			toReturn.d_sprkList.add((SprkRecord) currRec.clone());
	 	}
	 	
	 	return toReturn;
  	}

	public SprkRecord get(int index)
	{
		return d_sprkList.elementAt(index);
	}
	
	/**
	 * Linear scan comparing labels with equals, returning the first match, or null when no record
	 * has that label.
	 */
	public SprkRecord get(String label)
	{
		for(int ii=0; ii<d_sprkList.size(); ii++)
		{
			SprkRecord spkRec = d_sprkList.get(ii);
			if(spkRec.getLabel().equals(label))
				return spkRec;
		}
		return null;
	}
	
	public boolean contains(String label)
	{
		for(int ii=0; ii<d_sprkList.size(); ii++)
			if(d_sprkList.get(ii).getLabel().equals(label))
				return true;
		return false;
	}
	  
	public int size()
	{
		return d_sprkList.size();
	}

	public SprkRecord[] toArray()
	{
		return d_sprkList.toArray(new SprkRecord[d_sprkList.size()]);
	}
	
	/**
	 * The duplicate check comes first, so a record whose label is already present is rejected with
	 * false before the base manager, the vector or any listener sees it.
	 */
	protected boolean add(SprkRecord obj)
	{
		if(get(obj.getLabel()) != null)
			return false;
		super.add(obj);
		
		boolean toReturn = d_sprkList.add(obj); 
		fireDomainEvent(new PyroDomainEvent(this, obj, SprkRecord.class, 3));
		return toReturn;
	}

	/**
	 * Tries every element even after one is rejected and returns false if any add failed, for
	 * example a second record with a label already in the list.
	 */
	private boolean addAll(Collection<? extends SprkRecord> c)
	{
		pauseUpdates();
		boolean status = true;
		for(SprkRecord obj : c)
			if (!add(obj))
				status = false;
		resumeUpdates();
		return status;
	}

	/**
	 * Labels appear in list order; an empty list yields an empty JList.
	 */
	public JList getAllLabels()
	{
		Vector<String> v = new Vector<String>();
		JList toReturn;

		if(size() != 0)
		{
			for(int ii=0; ii<size(); ii++)
			{
				v.add(get(ii).getLabel());
			}
				toReturn = new JList(v);
		}else
		{
			 toReturn = new JList();
		}

		return toReturn;
	}
	
	public Vector getAllNames()
	{
		Vector<String> toReturn= new Vector<String>();
		if(size() != 0)
			for(int ii=0; ii<size(); ii++)
				toReturn.add(get(ii).getLabel());

		return toReturn;
	}

	/**
	 * The result tells whether obj was in the vector; the base manager call and the event follow
	 * in either case.
	 */
	protected boolean remove(SprkRecord obj)
	{
		boolean toReturn = d_sprkList.remove(obj);
		super.remove(obj);
		fireDomainEvent(new PyroDomainEvent(this, obj, SprkRecord.class, 4));
		return toReturn;
	}

	private boolean removeAll(Collection<? extends SprkRecord> c)
	{
		pauseUpdates();
		boolean status = true;
		for(SprkRecord obj : c)
		{
			if (!remove(obj))
				status = false;
		}
		resumeUpdates();
		return status;
	}
	
	public boolean isEmpty()
	{
		return d_sprkList.isEmpty();
	}
	
	public SprkRecord[] toArray(SprkRecord[] arr)
	{
		return d_sprkList.toArray(arr);
	}
	
	public Iterator<SprkRecord> iterator()
	{
		return d_sprkList.iterator();
	}
	
	public Class<SprkRecord> getVClass()
	{
		return SprkRecord.class;
	}
	
	public Class<String> getKClass()
	{
		return String.class;
	}
	
	public boolean canMakeUnique(SprkRecord obj)
	{
		return true;
	}
	
	/**
	 * The returned task renames obj through the record's own rename task, using a name made unique
	 * against this list from obj's current label.
	 */
	public Task taskMakeUnique(SprkRecord obj)
	{
		return new AMakeUniqueNameTask <SprkRecord>(getDomains(), obj)
		{
			protected Task taskMakeUnique(SprkRecord obj)
			{
				return obj.taskSetName(APyroDomainManager.getUniqueName(SprkList.this, obj.getLabel()));
			}
		};
	}

	/**
	 * Keeps directory entries whose names end in spk and cuts each at its last dot, so a file
	 * hall.spk is listed as hall.
	 */
	public static String[] getAvailable(PyroMod model)
	{
		String[] available = model.getDBDir().list(new FilenameFilter()
		{
		   public boolean accept(File dir, String name)
		   {
			  return name.endsWith("spk");
		   }
		});
		for (int ii = 0; ii < available.length; ii++)
		{
			available[ii] = available[ii].substring(0, available[ii].lastIndexOf('.'));
		}
		return available;
	}

	public String describeObject(SprkRecord obj)
	{
		return obj.getLabel();
	}

	public SprkRecord get(SprkRecord obj)
	{
		return get(obj.getLabel());
	}
	
	/**
	 * The returned task routes its add and remove through this list, so the duplicate-label rule
	 * and the events apply when it runs or undoes.
	 */
	public Task taskAddAll(Collection<? extends SprkRecord> objs)
	{
		return new APyroManAddTask<String, SprkRecord>(this, objs)
		{
			public boolean   add(SprkRecord obj){return SprkList.this.add(obj);}
			public boolean remove(SprkRecord obj){return SprkList.this.remove(obj);}
		};
	}
	
	public Task taskRemoveAll(List<SprkRecord> objsToRemove, List<SprkRecord> objsToKeep)
	{
		return new APyroManReplaceTask<String, SprkRecord>(this, objsToRemove, objsToKeep)
		{
			public boolean add(SprkRecord obj){return SprkList.this.add(obj);}
			public boolean remove(SprkRecord obj){return SprkList.this.remove(obj);}
		};
	}
	
    /**
     * The clear task is given the batched addAll and removeAll, so a clear or its undo fires its
     * per-record events between one pause and resume.
     */
    public Task taskClear()
    {
        return  new APyroManClearTask<String, SprkRecord>(this)
        {
            public void addAll(Collection<SprkRecord> c) {SprkList.this.addAll(c);}
            public void removeAll(Collection<SprkRecord> c) {SprkList.this.removeAll(c);}
        };
    }
}
