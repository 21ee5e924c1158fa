/*
 * Holds reactions in a hash table keyed by name, keeping the first reaction added under each name;
 * cloning copies each reaction into a new list.
 */
package eltabex.legacy_2006_2.legacy;

import java.util.Hashtable;
import java.util.Vector;

import eltabex.legacy_2006_2.domain.Reaction;

public class ReactionList extends Hashtable
{
	static final long serialVersionUID = 1L;
	
	public ReactionList()
	{
		// do nothing
	}
	
	public boolean equals(Object obj)
	{
		// Only another ReactionList can be equal, and then only when its entries match.
		if (!(obj instanceof ReactionList))
			return false;
		
		return super.equals(obj);
	}
	
	public boolean addReaction(Reaction mat)
	{
		// A name already present returns false and leaves the stored reaction in place; a null
		// name throws NullPointerException from Hashtable.
		if (getReaction(mat.getName()) == null)
		{
			put(mat.getName(), mat);
			return true;
		}
		return false;
	}
	
	public Reaction getReaction(String name)
	{
		if (containsKey(name))
			return (Reaction) get(name);
		
		return null;							
	}

	public boolean remove(String name)
	{
		return super.remove(name) != null;
	}
	
	public Reaction[] getAllReactions()
	{
		return (Reaction[]) super.values().toArray(new Reaction[super.size()]);
	}
	
	public Vector getKeyListUnion()
	{
		Vector keyList = new Vector();
		// Returns just this table's keys, since there are no parent levels to add.
		keyList.addAll(keySet());
		return keyList;
	}
	
	public Object clone()
	{
		ReactionList list = new ReactionList();
		Reaction[] mats = getAllReactions();
		for (int i = 0; i < mats.length; i++)
		{
			list.addReaction((Reaction) mats[i].clone());
		}
		return list;
	}
	
	public Vector getAllNames()
	{
		Vector names = new Vector(size());
		Reaction[] mats = getAllReactions();
		for (int i = 0; i < mats.length; i++)
			names.add(mats[i].getName());
		return names;
	}
	
}
