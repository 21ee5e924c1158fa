/*
 * Describes a single thermocouple by location, gas-phase quantity, label and optional sample
 * interval, and writes it out as a THCP FDS input record. There are two notions of sameness:
 * isDuplicate looks only at location and quantity, while equals also compares label and interval.
 * The label changes only through the task from taskSetLabel, which fires a domain event. On
 * deserialization an interval that fails the DTSAM range is dropped, subject to the stream's
 * version.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.UnitBox3D;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.UnitSystem;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import melvotra.util.Task;
import melvotra.util.ValueRange;

public class ThcpRecord extends ADomainObject<PyroMod> implements Serializable,DisplayablePointObject,IFDSRenderable,IPyroObject{

	static final long serialVersionUID=1;

	public UnitPoint3D d_location=null; //The physical location of the thermocouple.
	public String d_gasPhaseQuantity=null; //The gas phase quantity this thermocouple measures.
	public String d_label=null; //The name of the thermocouple
	public UnitDouble d_dtsam=null; //The time interval at which samples will be taken
	
	//////////////////////////////////////////////
	//CONSTRUCTORS///////////////////////////////
	////////////////////////////////////////////
	public ThcpRecord(){}
	
	public ThcpRecord(UnitPoint3D location,String gasPhaseQuantity,String label,UnitDouble dtsam){
		// Fields take the given references without copying.
		this();
		d_location=location;
		d_gasPhaseQuantity=gasPhaseQuantity;
		d_label=label;
		d_dtsam=dtsam;
	}
	
	//////////////////////////////////////////////////////
	//CLONING FUNCTIONS//////////////////////////////////
	////////////////////////////////////////////////////
	public Object clone(){
		// Location and interval are cloned so edits to the copy do not reach the original; the
		// Strings are shared.
		return new ThcpRecord(d_location!=null?(UnitPoint3D)d_location.clone():null,
				d_gasPhaseQuantity,
				d_label,
				d_dtsam!=null?(UnitDouble)d_dtsam.clone():null);
	}
	
	/////////////////////////////////////////////////////
	//SETTERS////////////////////////////////////////////
	///////////////////////////////////////////////////
	
	private void setLabel(String sLabel){
		// Private, so outside code reaches it only through the task returned by taskSetLabel.
		d_label=sLabel;
		fireDomainEvent(new PyroDomainEvent(this,ThcpRecord.class,5));
	}
	
	//////////////////////////////////////////////////
	//TASKS///////////////////////////////////////////
	////////////////////////////////////////////////
	public Task taskSetLabel(String sNewLabel){
		// The task is given the new name and works on this record through the setName and getName
		// overrides.
		return new ASetNameTask(sNewLabel){

			public void setName(String sNewName) {	ThcpRecord.this.setLabel(sNewName);	}

			protected String getName() { return ThcpRecord.this.getLabel(); }
			
		};
	}
	
	/////////////////////////////////////////////////////
	//ACCESSORS///////////////////////////////////////////
	//////////////////////////////////////////////////
	public UnitPoint3D getLocation() {	return d_location; }

	public Color getColor() { return Color.yellow; }
	
	public String getGasPhaseQuantity(){ return d_gasPhaseQuantity; }
	
	public int getPointSize() { return 8; }
	
	public String getLabel(){ return d_label; }
	
	public UnitDouble getDtsam(){ return d_dtsam; }
	
	public String getFDSType(){ return "THCP"; }

	/**
	 * d_location must be set, as its coordinates are read without a check; DTSAM is written only
	 * when an interval exists, converted to the FDS time unit.
	 */
	public void  getInputRecords(Collection<FDSInputRecord> lInputRecords){
		FDSInputRecord record=new FDSInputRecord();
		record.setType("THCP");
		
		Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();
		
		// Coordinates go in x, y, z order, converted to the FDS length unit.
		Vector<Double> vXYZ=new Vector<Double> (3);
		vXYZ.add(new Double(d_location.x(lengthUnit)));
		vXYZ.add(new Double(d_location.y(lengthUnit)));
		vXYZ.add(new Double(d_location.z(lengthUnit)));
		record.setValue("XYZ",vXYZ);
		
		record.setValue("QUANTITY",getGasPhaseQuantity());
		record.setValue("LABEL",getLabel());
		if(getDtsam()!=null){
			UnitDouble dtsam=getDtsam();
			Unit timeUnit = FdsSISystem.getInstance().getTimeUnit();
			record.setValue("DTSAM", new Double(dtsam.getValue(timeUnit)));
		}
		lInputRecords.add(record);
	}
	
	/**
	 * Only the argument's fields are null-checked, and an argument lacking location or quantity is
	 * never a duplicate. Labels and intervals are ignored, so two differently named records at one
	 * point measuring one quantity count as duplicates.
	 */
	public boolean isDuplicate(ThcpRecord thcp){
		if(thcp.d_location!=null&&thcp.d_gasPhaseQuantity!=null)
			return(thcp.d_location.equals(d_location)&&thcp.d_gasPhaseQuantity.equals(d_gasPhaseQuantity));
		else
			return false;
	}
	
	public boolean equals(Object o){
		if(o==this)
			return true;
		if(o instanceof ThcpRecord){
			ThcpRecord thcp=(ThcpRecord)o;
			// The interval may be null on both sides; the other three fields are compared
			// directly.
			return(thcp.d_location.equals(d_location)&&
				thcp.d_gasPhaseQuantity.equals(d_gasPhaseQuantity)&&
				thcp.d_label.equals(d_label)&&
				(d_dtsam==null?thcp.d_dtsam==null:d_dtsam.equals(thcp.d_dtsam)));
				
		}else
			return false;
	}
	
	////////////////////////////////////////////////
	//Deserialization code
	//////////////////////////////////////////////
	private void readObject(ObjectInputStream oInputStream) throws IOException,ClassNotFoundException{
		// Fields must be read first so the interval check sees the stored value.
		oInputStream.defaultReadObject();
		if(oInputStream instanceof EltaBexObjectInputStream){
			EltaBexObjectInputStream pInputStream=(EltaBexObjectInputStream)oInputStream;
			// Streams below version 13 get the range check, and newer ones keep the interval as
			// read; a plain ObjectInputStream always gets the check.
			if(pInputStream.getVersion()<13){
				if(d_dtsam!=null){
					ValueRange vr=ThcpRecord.getValueRange("DTSAM");
					if(!vr.checkValue(d_dtsam))
						d_dtsam=null;
				}
			}
		}else if(d_dtsam!=null){
			ValueRange vr=ThcpRecord.getValueRange("DTSAM");
			if(!vr.checkValue(d_dtsam))
				d_dtsam=null;
		}
	}//end read object

	/**
	 * Only DTSAM is registered, with a minimum of 0 in the FDS time unit.
	 */
	private static final Hashtable<String,ValueRange> d_ranges;
	static{
		UnitSystem us = FdsSISystem.getInstance();
		d_ranges = new Hashtable<String,ValueRange>(2);
		d_ranges.put("DTSAM",UnitDoubleValueRange.createCheckedMin(0.0,us.getTimeUnit(),false));
	}
	
	/**
	 * Returns null for any code other than "DTSAM".
	 */
	public static ValueRange getValueRange(String sCode){ return d_ranges.get(sCode); }
	
	////////////////////////////////////////////////
	//IPyroObject implementation code
	/////////////////////////////////////////////
	public transient UnitBox3D d_xb=null;
	/**
	 * Transient fields are not serialized and come back null after a read.
	 */
	public transient UnitDouble d_depth=null;
	public transient UnitDouble d_diameter=null;
	public transient UnitDouble d_emissivity=null;
	public transient Integer d_ior=null;
	public transient Integer d_kHigh=null;
	public transient Integer d_kLow=null;
	
	public String getTypeDescription() {	return "Thermocouple";	}

	
}//end class ThcpRecord
