/*
 * Keeps an ordered list of thermocouple records and refuses a record whose location and gas
 * quantity match one already held or whose label is taken. Changes reach the list through the
 * tasks from taskAddAll, taskRemoveAll and taskClear, which call back into the protected add and
 * remove. Each of those updates the superclass, then the vector, then fires a domain event.
 * taskMakeUnique gives a record a free label by appending a counter.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import eltabex.legacy_2006_2.events.PyroDomainEvent;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

public class ThcpList extends APyroDomainManager<Integer,ThcpRecord> implements Serializable{
	
	static final long serialVersionUID=1;
	
	/**
	 * The Integer key used by get(Integer) and contains(Integer) is the position in this vector,
	 * so removing a record shifts the keys of every record after it.
	 */
	private Vector<ThcpRecord> d_thcpList;
	
	public Collection<? extends ThcpRecord> toCollection() { return new PyroCollection<ThcpRecord>(this);}
	
	public ThcpList(){
		d_thcpList=new Vector<ThcpRecord>();
	}
	
	public ThcpRecord get(Integer loc){
		return d_thcpList.elementAt((loc).intValue());
	}
	
	public int size(){ return d_thcpList.size();}
	
	public ThcpRecord[] toArray(){
		return d_thcpList.toArray(new ThcpRecord[d_thcpList.size()]);
	}
	
	/**
	 * A record is rejected if any held record sees it as a duplicate or has an equal label; only
	 * when accepted is it handed to the superclass, stored and announced.
	 */
	protected boolean add(ThcpRecord thcp){
		//check for duplicates
		for(ThcpRecord current:d_thcpList)
			if(current.isDuplicate(thcp)||current.getLabel().equals(thcp.getLabel()))
				return false;
		
		super.add(thcp);
		d_thcpList.add(thcp);
		fireDomainEvent(new PyroDomainEvent(this,thcp,ThcpRecord.class,3));
		return true;
	}
	
	/**
	 * Keeps adding after a rejection and reports false if at least one record was refused, with
	 * updates paused around the whole loop.
	 */
	private boolean addAll(Collection<? extends ThcpRecord> lTHCP){
		this.pauseUpdates();
		boolean bAllAdded=true;
		for(ThcpRecord thcp:lTHCP){
			if(!this.add(thcp))
				bAllAdded=false;
		}
		this.resumeUpdates();
		return bAllAdded;
	}
	
	/**
	 * Returns true whether or not thcp was held.
	 */
	protected boolean remove(ThcpRecord thcp){
		super.remove(thcp);
		d_thcpList.remove(thcp);
		fireDomainEvent(new PyroDomainEvent(this,thcp,ThcpRecord.class,4));
		return true;
	}
	
	private boolean removeAll(Collection<? extends ThcpRecord> lTHCP){
		this.pauseUpdates();
		boolean bAllRemoved=true;
		for(ThcpRecord thcp:lTHCP){
			if(!this.remove(thcp))
				bAllRemoved=false;
		}
		this.resumeUpdates();
		return bAllRemoved;
	}
	
	/**
	 * Returns the first held record that thcp reports as a duplicate, comparing location and
	 * quantity only, or null when there is none.
	 */
	public ThcpRecord getDuplicate(ThcpRecord thcp){
		for(ThcpRecord current:d_thcpList){
			if(thcp.isDuplicate(current))
				return current;
		}
		return null;
	}
	
	public boolean containsDuplicate(ThcpRecord thcp){
		return(getDuplicate(thcp)!=null);
	}

	public ThcpRecord get(String sLabel){
		for(ThcpRecord thcp:d_thcpList)
			if(thcp.getLabel().equals(sLabel))
				return thcp;
	return null;
	}
	
	public boolean contains(String sLabel){
		return(get(sLabel)!=null);
	}
	
	/**
	 * Valid keys run from 0 to size minus one; with three records, 2 is held and 3 is not.
	 */
	public boolean contains(Integer loc){
		return(loc.intValue()<d_thcpList.size()&&loc.intValue()>=0);
	}
	
	public boolean isEmpty(){ return d_thcpList.isEmpty(); }
	
	public ThcpRecord[] toArray(ThcpRecord[] data){ return d_thcpList.toArray(data); }
			
	public Iterator<ThcpRecord> iterator(){ return d_thcpList.iterator(); }
		
	public Class<ThcpRecord> getVClass(){ return ThcpRecord.class; }
	
	public Class<Integer> getKClass(){ return Integer.class; } 
	
	public boolean canMakeUnique(ThcpRecord thcp){ return(!containsDuplicate(thcp)); }
	
	public String describeObject(ThcpRecord thcp){
		return thcp.getLabel();
	}
	
	/**
	 * A location and quantity match wins over a label match.
	 */
	public ThcpRecord get(ThcpRecord thcp){
		ThcpRecord thcpMatch=getDuplicate(thcp);
		if(thcpMatch!=null)
			return thcpMatch;
		else
			return get(thcp.getLabel());
	}
	
	/**
	 * A record matching one already held by location and quantity gets no rename; otherwise the
	 * returned task renames it only if its label is in use.
	 */
	public Task taskMakeUnique(ThcpRecord thcp){
		if(containsDuplicate(thcp))
			return EmptyTask.INSTANCE;
		else{
			return new AMakeUniqueNameTask<ThcpRecord>(getDomains(),thcp){
				
				protected Task taskMakeUnique(ThcpRecord thcp) {
					if(!ThcpList.this.contains(thcp.getLabel()))
						return EmptyTask.INSTANCE;
					// Counting starts at 1: with "T1" and "T1 #1" held, "T1 #1" is tried first,
					// then "T1 #2", which becomes the new label.
					int iCounter=1;
					String sNewLabel=thcp.getLabel()+" #"+iCounter++;
					while(ThcpList.this.contains(sNewLabel))
						sNewLabel=thcp.getLabel()+" #"+iCounter++;
					return thcp.taskSetLabel(sNewLabel);
				}
			};
		}		
	}
	
	public Task taskAddAll(Collection<? extends ThcpRecord> lThcp){
		return new APyroManAddTask<Integer,ThcpRecord>(this,lThcp)
			{

				public boolean add(ThcpRecord thcp) {
					return ThcpList.this.add(thcp);
					}

				public boolean remove(ThcpRecord thcp) {
					return ThcpList.this.remove(thcp);
					}
		
			};
	}

	public Task taskRemoveAll(List<ThcpRecord> vRemove,List<ThcpRecord> vAdd){
		return new APyroManReplaceTask<Integer,ThcpRecord>(this,vRemove,vAdd)
		{
			public boolean add(ThcpRecord thcp) {
				return ThcpList.this.add(thcp);
				}

			public boolean remove(ThcpRecord thcp) {
				return ThcpList.this.remove(thcp);
				}
		};
	}
	
	public Task taskClear(){
		return new APyroManClearTask<Integer,ThcpRecord>(this)
		{
			public void addAll(Collection<ThcpRecord> lAdd) {  ThcpList.this.addAll(lAdd); }
			public void removeAll(Collection<ThcpRecord> lRemove){ ThcpList.this.removeAll(lRemove); }
		};
	}
	
}
