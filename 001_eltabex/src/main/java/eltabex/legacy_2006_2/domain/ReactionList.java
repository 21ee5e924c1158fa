/*
 * Keeps the model's reactions in a TreeSet ordered by LinOrd, with the reaction name serving as
 * the key for lookups, duplicate checks and uniqueness. The add and remove methods fire
 * ReactionDomainEvents and are wired into the task objects built here for adding, replacing,
 * renaming and making names unique. Renaming through taskSetMatName takes the reaction out of the
 * set and puts it back, so its sorted position follows the new name. AddTask also sets the misc
 * record's reaction when the list starts out empty.
 */
package eltabex.legacy_2006_2.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.dependencies.AChangePyroDepOnIDTask;
import eltabex.legacy_2006_2.domain.dependencies.APyroManReplaceDepOnTask;
import eltabex.legacy_2006_2.events.ReactionDomainEvent;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;
import melvotra.util.Task;

public class ReactionList extends APyroDomainManager<String, Reaction>
	implements Serializable
{
	private static final long serialVersionUID = 1;
	/**
	 * Sorted by LinOrd, so iteration, toArray, indexOf and get(int) all use name order rather than
	 * insertion order.
	 */
	private SortedSet<Reaction> d_reacs;
		
	public ReactionList()
	{
		d_reacs = new TreeSet<Reaction>(new LinOrd());
	}
	
	
	private void readObject(ObjectInputStream p_ois) throws IOException, ClassNotFoundException
	{
		// Fields are read by name instead of through defaultReadObject, so a stream holding
		// d_reacs as a List is rebuilt into a TreeSet with LinOrd, while one already holding a
		// SortedSet is used as it is.
		Object objs = p_ois.readFields().get("d_reacs", null);
		if (objs instanceof List)
		{
			d_reacs = new TreeSet<Reaction>(new LinOrd());
			d_reacs.addAll((List<Reaction>)objs);
		}
		else
		{
			d_reacs = (SortedSet)objs;
		}
	}
	
	public Collection<? extends Reaction> toCollection() 
	{
		return new PyroCollection<Reaction>(this);
	}

	public static ReactionList fromLegacy(eltabex.legacy_2006_2.legacy.ReactionList leg)
	{
		ReactionList newRL = new ReactionList();
		// Each legacy reaction goes through add, so a later one whose name is already present is
		// dropped.
		Reaction[] vals = leg.getAllReactions();
		for (int i=0; i < vals.length; i++)
		{
			newRL.add(vals[i]);
		}
		return newRL;
	}
	
	public int size()
	{
		return d_reacs.size();
	}
	
	public boolean contains(String key) 
	{
		// The match is case-sensitive: contains("propane") is false when only "PROPANE" is held.
		return get(key) != null;
	}
	
	public Reaction[] toArray()
	{
		return d_reacs.toArray(new Reaction[d_reacs.size()]);
	}
	
	public int indexOf(Reaction reac)
	{
		Iterator itr = d_reacs.iterator();
		int k = 0;
		while (itr.hasNext())
		{
			// Matches by identity rather than equals, and the index counts positions in name
			// order.
			if (itr.next() == reac) return k;
			k++;
		}
		return -1;
	}
	
	//the index is ignored
	private boolean add(Reaction reac, int index)
	{
		return add(reac);
	}
	
	/**
	 * A name already present is rejected and no event fires. The lookup is case-sensitive, and the
	 * set's comparator only finds identical names equal, so "a" after "A" is kept as well.
	 */
	protected boolean add(Reaction reac)
	{
		Reaction preport = get(reac.getName());
		if (preport != null) return false;
		
		super.add(reac);
		d_reacs.add(reac);
		fireDomainEvent(new ReactionDomainEvent(this, reac, 3));
		return true;
	}
	
	/**
	 * Scans the set linearly with exact, case-sensitive name equality and returns null when no
	 * name matches.
	 */
	public Reaction get(String key)
	{
		Iterator itr = d_reacs.iterator();
		while (itr.hasNext())
		{
			Reaction r = (Reaction)itr.next();
			if (r.getName().equals(key)) return r;
		
		}
		return null;
	}
	
	public Reaction get(int index)
	{
		// Copies the whole set into an array on every call, so looping over indices costs
		// quadratic time; an index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
		return (Reaction)d_reacs.toArray()[index];
	}
	
	protected boolean remove(Reaction reac)
	{
		// The event fires whether or not reac was in the set, and the result reports only the
		// removal from the set.
		boolean ret = d_reacs.remove(reac);
		super.remove(reac);
		fireDomainEvent(new ReactionDomainEvent(this, reac, 4));
		return ret;
	}
	
	private boolean removeAll(Collection<? extends Reaction> reac)
	{
		// Keeps removing after a failure, and returns false if any single removal returned false.
		pauseUpdates();
		boolean ret = true;
		Iterator itr = reac.iterator();
		while (itr.hasNext())
		{
			Reaction r = (Reaction)itr.next();
			boolean b = remove(r);
			if (!b) ret = false;
		}
		resumeUpdates();
		return ret;
	}
	
	public Object clone()
	{
		ReactionList newList = new ReactionList();
		Iterator itr = d_reacs.iterator();
		while (itr.hasNext())
		{
			// Each reaction is cloned and then added, so the new list holds copies and fires an
			// add event for each one.
			newList.add((Reaction)((Reaction)itr.next()).clone());
		}
		return newList;
	}
	
	public boolean isEmpty() 
	{
		return d_reacs.isEmpty();
	}

	public Reaction[] toArray(Reaction[] arr) 
	{
		return d_reacs.toArray(arr);
	}
	
	public Iterator<Reaction> iterator() 
	{
		return d_reacs.iterator();
	}
	
	public Class<Reaction> getVClass() 
	{
		return Reaction.class;
	}
	
	public Class<String> getKClass() 
	{
		return String.class;
	}
	
	public boolean canMakeUnique(Reaction reac)
	{
		return true;
	}

	public Task taskMakeUnique(Reaction vobj)
	{
		return new AMakeUniqueNameTask<Reaction>(this.getDomains(), vobj)
			{
				protected Task taskMakeUnique(Reaction vobj)
				{
					// Renames through the reaction's own taskSetName, using a name that
					// getUniqueName picks for this list.
					return vobj.taskSetName(APyroDomainManager.getUniqueName(ReactionList.this, vobj.getName()));
				}

			};
	}

	public Task taskSetMatName(Reaction reac, String newName)
	{
		return new AChangePyroDepOnIDTask(reac, newName, this.getDomains())
		{
			public void setID(String newID)
			{
				// The reaction leaves the set before its name changes and goes back in afterwards,
				// because the TreeSet places and finds it by name; renaming it in place would
				// leave it at a stale position where remove and lookups through the comparator
				// could miss it.
				pauseUpdates();
				ReactionList.this.d_reacs.remove(reac);
				reac.setName(newID);
				ReactionList.this.d_reacs.add(reac);
				ReactionList.this.fireDomainEvent(new ReactionDomainEvent(ReactionList.this.toCollection(), 2));
				resumeUpdates();
			}
		};
	}

	public Reaction get(Reaction vobj) {
		return get(vobj.getName());
	}

	public String describeObject(Reaction vobj)
	{
		return vobj.getName();
	}

	public Task taskAdd(Reaction vobj, int index)
	{
		// A single reaction is wrapped as a one-element list so that it takes the same path as
		// taskAddAll.
		return taskAddAll(Arrays.asList(new Reaction[] { vobj }), index);
	}
	
	public Task taskAddAll(Collection<Reaction> vobjs, int index) {
		APyroManAddAtIndexTask addTask = 
			new APyroManAddAtIndexTask<String, Reaction>(this, vobjs, index)
				{
					public void removeAll(Collection<? extends Reaction> vobjs) {
						ReactionList.this.removeAll(vobjs);
					}
		
					public boolean add(Reaction vobj, int index) {
						return ReactionList.this.add(vobj, index);
					}
		
				};
		// Both taskAddAll forms wrap their add task in AddTask, so the misc reaction can be set
		// when the list is empty.
		return new AddTask(this, addTask);
	}

	public Task taskAddAll(Collection<? extends Reaction> vobjs) 
	{
		APyroManAddTask addTask =
		new APyroManAddTask<String, Reaction>(this, vobjs)
		{
			public boolean add(Reaction vobj) 
			{
				return ReactionList.this.add(vobj);
			}
			
			public boolean remove(Reaction vobj) 
			{
				return ReactionList.this.remove(vobj);
			}
			
		};
		return new AddTask(this, addTask);
	}

	public Task taskRemoveAll(List<Reaction> vobjs, List<Reaction> reps) {
		// Both vobjs and reps go to APyroManReplaceDepOnTask, whose add and remove call back into
		// this list's add and remove.
		return new APyroManReplaceDepOnTask<String, Reaction>(this, vobjs, reps, this.getDomains())
		{
			public boolean add(Reaction vobj) 
			{
				return ReactionList.this.add(vobj);
			}
			
			public boolean remove(Reaction vobj) 
			{
				return ReactionList.this.remove(vobj);
			}
		};
	}
	
	/**
	 * Orders by name ignoring case; names differing only in case are then ordered case-sensitively.
	 */
	private static class LinOrd implements Comparator, Serializable
	{
		private static final long serialVersionUID = 8666170485159989321L;

		public int compare(Object p_o1, Object p_o2)
		{
			Reaction reac1 = (Reaction)p_o1;
			Reaction reac2 = (Reaction)p_o2;
			// For example, "apple" sorts before "Banana" here, though plain compareTo would put
			// "Banana" first; "A" and "a" differ only in case, so the tie-break puts "A" first and
			// both stay in the set.
			int c = reac1.getName().compareToIgnoreCase(reac2.getName());
			return c != 0 ? c : reac1.getName().compareTo(reac2.getName());
		}
	}
	
	private static class AddTask extends CompositeTask<PyroMod>
	{
		private final ReactionList d_parent;
		private final APyroManOpTask d_mainAddTask;
		
		public AddTask(ReactionList parent, APyroManOpTask mainAddTask)
		{
			super(parent.getDomains());
			d_parent = parent;
			d_mainAddTask = mainAddTask;
		}
		
		protected void queueBeginRuntimeTasks()
		{
			Collection vobjs = d_mainAddTask.getObjects();
			// When there is nothing to add, no subtask is queued.
			if (vobjs.isEmpty()) return;
			
			this.addTask(d_mainAddTask);
			// Emptiness is checked when the subtasks are queued. If the list is empty, the first
			// object in the collection's iteration order names the reaction set on the misc record
			// of the first domain.
			if (d_parent.isEmpty())
			{
				Reaction reaction = (Reaction)vobjs.iterator().next();
				
				Iterator mods = getDomains().iterator();
				PyroMod mod = (PyroMod)mods.next();
				Task newMiscTask = mod.getMiscManager().getMiscRecord().taskSetReaction(reaction.getName());
				addTask(newMiscTask);
			}
		}
	}
}
