/*
 * Keeps heat detectors in a Vector and finds them by label through a linear scan from index zero.
 * Only addHeatDetector rejects a duplicate label; the inherited add, insert and set methods, which
 * here just delegate to Vector, store any object without checking. Index and label lookups return
 * null or -1 instead of throwing when nothing matches.
 */
package eltabex.legacy_2006_2.legacy;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import eltabex.legacy_2006_2.domain.HeatDetector;

public class HeatDetectorList extends Vector implements Serializable
{
	static final long serialVersionUID = 1L;
	
	/**
	 * Returns the heat detector at the given index, or null if the index is out of range.
	 */
	public HeatDetector getHeatDetector(int index)
	{
		if ((index >= size()) || (index < 0))
			return null;
		return (HeatDetector) get(index);
	}

	/**
	 * @see java.util.Vector#add(int, java.lang.Object)
	 */
	public void add(int index, Object element)
	{
		super.add(index, element);
	}

	/**
	 * @see java.util.Vector#add(java.lang.Object)
	 */
	public synchronized boolean add(Object o)
	{
		return super.add(o);
	}

	/**
	 * @see java.util.Vector#addAll(java.util.Collection)
	 */
	public synchronized boolean addAll(Collection c)
	{
		return super.addAll(c);
	}

	/**
	 * @see java.util.Vector#addAll(int, java.util.Collection)
	 */
	public synchronized boolean addAll(int index, Collection c)
	{
		return super.addAll(index, c);
	}

	/**
	 * @see java.util.Vector#addElement(java.lang.Object)
	 */
	public synchronized void addElement(Object obj)
	{
		super.addElement(obj);
	}

	/**
	 * @see java.util.Vector#copyInto(java.lang.Object[])
	 */
	public synchronized void copyInto(Object[] anArray)
	{
		super.copyInto(anArray);
	}

	/**
	 * @see java.util.Vector#insertElementAt(java.lang.Object, int)
	 */
	public synchronized void insertElementAt(Object obj, int index)
	{
		super.insertElementAt(obj, index);
	}

	/**
	 * @see java.util.Vector#set(int, java.lang.Object)
	 */
	public synchronized Object set(int index, Object element)
	{
		return super.set(index, element);
	}

	/**
	 * @see java.util.Vector#setElementAt(java.lang.Object, int)
	 */
	public synchronized void setElementAt(Object obj, int index)
	{
		super.setElementAt(obj, index);
	}
	
	
	
	public boolean addHeatDetector(HeatDetector dm)
	{
		// The label check runs before add, so two detectors never share a label through this
		// method; a duplicate returns false and leaves the list unchanged.
		if (indexOfHeatDetector(dm.getLabel()) >= 0)
			return false;
		
		return add(dm);
	}
	
	public boolean removeHeatDetector(String sName)
	{
		int index = indexOfHeatDetector(sName);
		if (index < 0)
			return false;
			
		// Only the first detector with this label is removed, by its position.
		remove(index);
		return true;
	}
	
	public boolean heatDetectorExists(String label)
	{
		return indexOfHeatDetector(label) >= 0;
	}
	
	public int indexOfHeatDetector(String name)
	{
		int index = -1;
		for (int i = 0; i < size(); i++)
		{
			// The scan breaks on the first match, so with duplicate labels (possible through the
			// plain add methods) the lowest index wins; a null name never matches and gives -1.
			if (getHeatDetector(i).getLabel().equals(name))
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	public HeatDetector getHeatDetector(String name)
	{
		int index = indexOfHeatDetector(name);
		if (index < 0)
			return null;
			
		return (HeatDetector) get(index);
	}
	
	public HeatDetector[] getAllHeatDetectors()
	{
		// Passing an array of exactly size() elements lets toArray fill that array and return it
		// typed as HeatDetector.
		return (HeatDetector[]) toArray(new HeatDetector[size()]);
	}

}
