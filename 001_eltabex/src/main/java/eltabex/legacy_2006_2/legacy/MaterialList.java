/*
 * Stores materials by name in a hash table that may point to a parent list; lookups fall back up
 * the parent chain while size and leaf queries see only this table. Deserialization sorts the
 * stored parent into the legacy or the domain list type, and cloning copies the parent chain along
 * with the materials.
 */
package eltabex.legacy_2006_2.legacy;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import eltabex.legacy_2006_2.domain.Material;

/**
 * This list contains a list of leaf nodes in material composite tree.
 * i.e. Hashtable has a list of tipmost nodes in the tree
 */
public class MaterialList extends Hashtable
{
	static final long serialVersionUID = 1L;
	
	private MaterialList d_parent = null;
	private eltabex.legacy_2006_2.domain.MaterialList d_newParent = null;
	
	public MaterialList()
	{
		// empty constructor
	}
	
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		// Only the d_parent field is read back; its runtime type decides whether it becomes
		// d_parent or d_newParent, and any other type leaves both null.
		ObjectInputStream.GetField obj = s.readFields();
		Object parent = obj.get("d_parent", null);
		if (parent == null)
		{
			// do nothing
		} else if (parent instanceof MaterialList)
			d_parent = (MaterialList) parent;
		else if (parent instanceof eltabex.legacy_2006_2.domain.MaterialList)
			d_newParent = (eltabex.legacy_2006_2.domain.MaterialList) parent;
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MaterialList))
			return false;
			
		MaterialList comp = (MaterialList) obj;
			
		// With no parent on this list, parents are not compared and only the own entries decide.
		if ((d_parent != null) && !d_parent.equals(comp.d_parent))
			return false;
		
		return super.equals(obj);
	}
	
	/**
	 * @see java.util.Hashtable#size()
	 */
	public int size()
	{
		return getNumLeafMats();
	}
	
	public int getNumMats()
	{
		// Counts recursively, for example 2 own entries with a parent holding 3 gives 5; a name
		// held at two levels is counted at each.
		if (d_parent != null)
			return d_parent.getNumMats() + getNumLeafMats();
		return getNumLeafMats();
	}

	public int getNumLeafMats()
	{
		return super.size();
	}

	public MaterialList(MaterialList parent)
	{
		setParent(parent);
	}
	
	public void addMaterial(Material mat)
	{
		if (getMaterial(mat.getName()) == null)
			put(mat.getName(), mat);
	}
	
	public Material getMaterial(String name)
	{
		if (containsKey(name))
			return (Material) get(name);
		else if (d_parent != null)
			return d_parent.getMaterial(name);
		
		return null;							
	}

	public boolean remove(String name)
	{
		return super.remove(name) != null;
	}
	
	public Material[] getAllMaterials()
	{
		List keys = getKeyListUnion();
		List mats = new ArrayList(keys.size());
		for (int i = 0; i < keys.size(); i++)
			mats.add(getMaterial((String) keys.get(i)));
		// Own keys come first, then each ancestor's; getMaterial resolves each key to the nearest
		// level, so a shadowed name gives that material twice.
		return (Material[]) mats.toArray(new Material[size()]);
	}
	
	public Material[] getLeafMaterials()
	{
		return (Material[]) values().toArray(new Material[size()]);
	}
	
	public boolean isLeafMat(String name)
	{
		return containsKey(name);
	}
	
	public List getKeyListUnion()
	{
		MaterialList parent = d_parent;
		List keys = new ArrayList();
		keys.addAll(keySet());
		while (parent != null)
		{
			keys.addAll(parent.keySet());
			parent = parent.d_parent;
		}
		return keys;
	}
	
	public MaterialList getParent()
	{
		return d_parent;
	}
	
	public eltabex.legacy_2006_2.domain.MaterialList getNewParent()
	{
		return d_newParent;
	}
	
	public void setParent(MaterialList parent)
	{
		// Throws when the proposed parent already has a grandparent, so this list, its parent and
		// the parent's parent form the deepest chain accepted.
		if ((parent != null) && (parent.d_parent != null) &&
			(parent.d_parent.d_parent != null))
			throw new IllegalArgumentException("3-level parenting is max for MaterialList.");
		d_parent = parent;
	}
	
	public Object clone()
	{
		MaterialList clonedParent = null;
		if (d_parent != null)
			clonedParent = (MaterialList) d_parent.clone();

		MaterialList list = new MaterialList(clonedParent);
		Material[] mats = getAllMaterials();
		for (int i = 0; i < mats.length; i++)
			list.addMaterial((Material) mats[i].clone());
			
		return list;
	}
	
	public List getAllNames()
	{
		List names = new ArrayList(size());
		Material[] mats = getAllMaterials();
		for (int i = 0; i < mats.length; i++)
			names.add(mats[i].getName());
		return names;
	}
	
}
