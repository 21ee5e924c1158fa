/*
 * Manages boundary-file records, keeping each BNDFRecord both in the base manager and in a
 * Hashtable keyed by its quantity string, so a quantity holds at most one record. Outside callers
 * change the list through the Tasks from taskAdd, taskAddAll, taskRemove and taskRemoveAll, which
 * call back into the protected add and remove. Adding fires a PyroDomainEvent with code 3,
 * removing fires code 4, and toggling output fires code 5 over the whole collection.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * This manages a list of BNDFRecords.
 */
public class BNDFList
extends APyroDomainManager<String,BNDFRecord>
implements Serializable
{
	
    static final long serialVersionUID = 1L; 
    private Hashtable<String,BNDFRecord> d_bndfs;
	/**
	 * The no-argument constructor turns output on.
	 */
	protected boolean d_bOutputEnabled;
	
	public BNDFList()
	{
		this(true);
	}
	
	public BNDFList(boolean outputEnabled)
	{
		super();
		d_bndfs = new Hashtable<String,BNDFRecord>();
		d_bOutputEnabled = outputEnabled;
	}
	
	public Collection<? extends BNDFRecord> toCollection() {
		return new PyroCollection<BNDFRecord>(this);
	}
	
	public boolean isOutputEnabled()
	{
		return d_bOutputEnabled;
	}
	
	public void setOutputEnabled(boolean b)
	{
		d_bOutputEnabled = b;
		fireDomainEvent(new PyroDomainEvent( 
                    toCollection(),
                    BNDFRecord.class,
                    5
		));
	}
	
	/**
	 * A record whose quantity is already present returns false, with no change to the base list
	 * and no event; otherwise the base is updated before the map and the event.
	 */
	protected boolean add(BNDFRecord rec)
	{
		if (d_bndfs.containsKey(rec.getQuantity()))
			return false;
		super.add(rec);
		d_bndfs.put(rec.getQuantity(),rec);
		fireDomainEvent( new PyroDomainEvent(
                    this, 
                    rec,
                    BNDFRecord.class,
                    3));
		return true;
	}
	
	public BNDFRecord get(String quantity)
	{
		return d_bndfs.get(quantity);
	}
	
	/**
	 * The record destroyed is the one stored under rec's quantity, which need not be rec itself.
	 * The event fires even when nothing was mapped, and the result tells whether the map held an
	 * entry.
	 */
	protected boolean remove(BNDFRecord rec)
	{
		// destroy the record currently stored under this quantity
		BNDFRecord inList = get(rec.getQuantity());
		if (inList != null) {
			inList.destroy();
		}
		
		super.remove(rec);
		
		fireDomainEvent(
		              new PyroDomainEvent(this,rec,BNDFRecord.class,4));
		
		return (d_bndfs.remove(rec.getQuantity()) != null);
	}
	
	public BNDFRecord [] toArray()
	{
		// Records come out in Hashtable order, which is not defined.
		return d_bndfs.values().toArray( new BNDFRecord[d_bndfs.size()]);
	}
	
	public BNDFRecord [] toArray(BNDFRecord [] array)
	{
		return d_bndfs.values().toArray(array);
	}
	
	/**
	 * Records pass through the protected add, so a later record with a quantity already taken is
	 * dropped. setOutputEnabled fires a code-5 event on the new list.
	 */
	public static BNDFList fromLegacy(
		eltabex.legacy_2006_2.legacy.BNDFList oldList)
	{
		BNDFList result = new BNDFList();
		for (BNDFRecord rec : (Collection<BNDFRecord>) oldList.values()) {
			result.add(rec);
		}
		result.setOutputEnabled(oldList.isOutputEnabled());
		return result;
	}
	
	public boolean contains(String key) {
		return d_bndfs.containsKey(key);
	}
	
	public Iterator<BNDFRecord> iterator() {
		return d_bndfs.values().iterator();
	}
	
	public int size() {
		return d_bndfs.size();
	}
	
	public Class<BNDFRecord> getVClass() {
		return BNDFRecord.class;
	}
	public Class<String> getKClass() {
		return String.class;
	}
	
	public BNDFRecord get(BNDFRecord obj) {
		return d_bndfs.get(obj.getQuantity());
	}
	
	public String describeObject(BNDFRecord obj) {
		return obj.getQuantity();
	}
	
	/**
	 * The single record is wrapped in a one-element list and handed to taskAddAll.
	 */
	public Task taskAdd(BNDFRecord obj) {
		return taskAddAll(new VectorFromArray<BNDFRecord>(obj));
	}
	
	public Task taskAddAll(Collection<? extends BNDFRecord> objs) {
		// The anonymous task sends its add and remove calls to this list's protected methods, so
		// the checks for duplicate quantities and the events still apply.
		return new APyroManAddTask<String,BNDFRecord>(this,objs) {
			public boolean add(BNDFRecord obj) {
				return BNDFList.this.add(obj);
			}
			public boolean remove(BNDFRecord obj) {
				return BNDFList.this.remove(obj);
			}
		};
	}
	public Task taskRemove(BNDFRecord oldObj, BNDFRecord newObj) {
		return taskRemoveAll(new VectorFromArray<BNDFRecord>(oldObj),new VectorFromArray<BNDFRecord>(newObj));
	}
	public Task taskRemoveAll(List<BNDFRecord> toRemove, List<BNDFRecord> toAdd) {
		return new APyroManReplaceTask<String,BNDFRecord>(this,toRemove,toAdd) {
			public boolean add(BNDFRecord obj) {
				return BNDFList.this.add(obj);
			}
			public boolean remove(BNDFRecord obj) {
				return BNDFList.this.remove(obj);
			}
		};
	}
	
	
	/**
	 * Records cannot be made unique, so taskMakeUnique returns null.
	 */
	public boolean canMakeUnique(BNDFRecord obj) {
		return false;
	}
	
	public Task taskMakeUnique(BNDFRecord obj) {
		return null;
	}

	public boolean isEmpty() {
		return d_bndfs.isEmpty();
	}
}
