package eltabex.legacy_2006_2.legacy;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import eltabex.legacy_2006_2.domain.Ramp;
import eltabex.legacy_2006_2.domain.RampRecord;

public class RampList implements Serializable, Cloneable
{
	static final long serialVersionUID = 1L;
	
	/**
	 * Flat list of points; a ramp is every record sharing one name, kept in insertion order.
	 */
	private Vector<RampRecord> d_rampList;

	public RampList()
	{
		this.d_rampList = new Vector<RampRecord>();
	}
	
	public Collection toCollection()
	{
		// Returns the internal vector itself, so changes made through it change this list.
		return d_rampList;
	}
	
	public RampRecord getRampRecord(int index)
	{
		// Unlike other lookups, an out-of-range index throws here.
		return d_rampList.elementAt(index);
	}
	public Collection<RampRecord> getRampRecords(String sName)
	{
		Vector<RampRecord> list = new Vector<RampRecord>();
		
		for (int i = 0; i < d_rampList.size(); i++)
		{
			RampRecord rec = d_rampList.get(i);
			// Each record must have a non-null name or the match throws.
			if (rec.getName().equals(sName))
				list.add(rec);
		}
		return list;
	}
	
	/**
	 * Builds the ramp with the given name from all records of that name.
	 */
	public Ramp getRamp(String name)
	{
		Collection rampRecords = getRampRecords(name);
		return new Ramp(name, rampRecords);
	}
	
	/**
	 * Overrides the inherited clone method to return a
	 * deep clone of the RampList.
	 * @exception CloneNotSupportedException If an exception occurs
	 * while cloning a single RampRecord.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		RampList rampList = new RampList();
		// Each record is cloned, so the copy can be edited without touching the original's
		// records.
		for (int i = 0; i < d_rampList.size(); i++)
		{
			RampRecord rec = d_rampList.elementAt(i);
			rampList.d_rampList.add((RampRecord) rec.clone());
		}
		return rampList;
	}
	
	/**
	 * Returns the total number of points for all ramps in this list.
	 * @see #getRampCount()
	 */
	public int getCount()
	{
		return d_rampList.size();
	}
	
	/**
	 * Returns the number of ramps, as opposed to the total number
	 * of data points for all ramps.  This is the total number of unique ramp
	 * names.
	 * @see #getCount()
	 */
	public int getRampCount()
	{
		// Builds every ramp just to count distinct names, so this costs far more than getCount.
		return getAllRamps().size();
	}
	
	public RampRecord[] getAllRampList()
	{
		return d_rampList.toArray(new RampRecord[d_rampList.size()]);
	}
	
	public Collection<Ramp> getAllRamps()
	{
		Collection<Ramp> ramps = new LinkedList<Ramp>();
		// The tree set drops duplicate names and sorts them, so ramps come out in name order.
		Set<String> rampNames = new TreeSet<String>(); // of String
		
		Iterator<RampRecord> rampRecs = d_rampList.iterator();
		while (rampRecs.hasNext())
			rampNames.add(rampRecs.next().getName());
		
		Iterator<String> rampNameIter = rampNames.iterator();
		while (rampNameIter.hasNext())
			ramps.add(getRamp(rampNameIter.next()));
		
		return ramps;
	}

	public void addRampRecord(RampRecord rampRecord)
	{
		d_rampList.add(rampRecord);
	}

	public void addRamp(Ramp newRamp)
	{
		Collection c = newRamp.getRecords();
		// Records are appended without checking their names, so adding a ramp whose name already
		// exists merges their points.
		d_rampList.addAll(c);
	}
	
	public void clearRampList()
	{
		d_rampList.removeAllElements();
	}
	
	public boolean containsRampNamed(String rampName)
	{
		RampRecord rec;
		for (int i = 0; i < d_rampList.size(); i++)
		{
			rec = d_rampList.get(i);
			if (rec.getName().equals(rampName))
				return true;
		}
		return false;
	}

}
