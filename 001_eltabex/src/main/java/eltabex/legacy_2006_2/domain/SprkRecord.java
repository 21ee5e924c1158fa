/*
 * Describes one sprinkler for an FDS input: its label, make, optional part ID, orientation vector,
 * rotation and position. Each setter stores the new value and fires a domain event so listeners
 * can react. getInputRecords turns the fields into a SPRK input record, leaving out orientation,
 * part and rotation when they hold their defaults. The part ID is the record's link in the
 * dependency system: it is used to find the matching PartRecord, and the update hooks return
 * SetParticleTask objects that change the ID and can put the old one back.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.DirectionVector;
import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.dependencies.IDependent;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.util.Task;

/**
* Definition of an FDS Sprinkler. 
*/

public class SprkRecord extends ActivatableObject
 implements DisplayablePointObject, Cloneable, IDependent, IFDSRenderable, IPyroObject, Serializable
{      
	private static final long serialVersionUID = 1L;    
	public static final String NO_PART = "";
	private String d_label;
	private String d_make;
	private DirectionVector d_orientation;
	private String d_partID;
	private UnitDouble d_rotation;
	private UnitPoint3D d_xyz;
	
    private Vector d_activate, d_deactivate;

		
	
	//Constructor
	public SprkRecord(){ 
		this("");
	}

	/** Creating a Fire/Sprinkler Sprayer with the name passed. */
	public SprkRecord(String label){
			// Defaults: blank label, make and part, orientation (0,0,-1) along negative z, zero
			// rotation in the system angle unit and the origin in the system length unit.
			this(label, "", "", 0.0, 0.0, -1.0, new UnitDouble(0.0, FdsSISystem.getInstance().getAngleUnit()), new UnitPoint3D(0.0, 0.0, 0.0, FdsSISystem.getInstance().getLengthUnit()));

	}
	
	/** Creating a sprinkler with the parameters given. */
	public SprkRecord(String name, String make, String partID, double nx, double ny, double nz, UnitDouble angle, UnitPoint3D xyz){
		d_label = name;
		d_make = make;
		d_partID = partID;
		d_orientation = new DirectionVector(nx, ny, nz);
		d_rotation = angle;
		d_xyz = xyz;
	}
	
	/**
	 * super.clone copies field references; position and rotation get their own copies because
	 * setXYZ changes the point in place, while the orientation vector can be shared since
	 * setOrientation and reset replace it rather than change it.
	 */
	public Object clone()
	{
		SprkRecord clone = (SprkRecord)super.clone();		
		clone.d_xyz = d_xyz != null ? (UnitPoint3D)d_xyz.clone() : null;		
		clone.d_rotation = d_rotation != null  ? (UnitDouble)d_rotation.clone() : null;		
		return clone;
	}

	/**
	 * Returns every field to the constructor defaults using fresh objects, then fires a single
	 * event.
	 */
	public void reset(){
		d_label = "";
		d_make = "";
		d_partID = "";
		d_orientation = new DirectionVector(0,0,-1);
		d_rotation = new UnitDouble(0.0, FdsSISystem.getInstance().getAngleUnit());
		d_xyz = new UnitPoint3D(0.0, 0.0, 0.0, FdsSISystem.getInstance().getLengthUnit());
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class, 5));
	}

	/**
	 * fixSerializable runs only after defaultReadObject has restored the fields, so it works on
	 * the stored state.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		fixSerializable();
	}
	
	private void setName(String name){
		d_label = name;
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class, 5));
	}

	/**
	 * setName is private, so renames go through this task; the subclass gives it the write hook
	 * and a way to read the current label.
	 */
	public Task taskSetName(String name)
	{
		return new ASetNameTask(name)
		{
			public void setName(String n) { SprkRecord.this.setName(n);	}
			protected String getName()     { return SprkRecord.this.getLabel(); }
		};
	}

	public void setMake(String make){
		d_make = make;
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class, 5));
	}

	private void setPartID(String partID){
		d_partID = partID;
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class, 5));
	}

	/** Sets the orientation vector of the sprinkler. */
	public void setOrientation(double nx, double ny, double nz){
		// A new vector is set, so a clone or an earlier holder of getOrientation keeps the old
		// values.
		d_orientation = new DirectionVector(nx, ny, nz);
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class, 5));
	}

	public void setRotation(double value, Unit angleUnit){
		d_rotation = new UnitDouble(value, angleUnit);
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class, 5));
	}

	/** Sets the location of the sprinkler with the Unit given. */
	public void setXYZ(double x, double y, double z, Unit unit){
		// Changes the existing point object, so anyone holding the result of getXYZ or getLocation
		// sees the new position.
		d_xyz.set(x, y, z, unit);
		fireDomainEvent(new PyroDomainEvent(this, SprkRecord.class, 5));
	}

	public String getLabel(){
		return d_label;
	}

	public String getMake(){
		return d_make;
	}

	public String getPartID(){
		return d_partID;
	}

	public DirectionVector getOrientation(){
		return d_orientation;
	}

	public UnitDouble getRotation(){
		return d_rotation;
	}

	public UnitPoint3D getXYZ(){
		return d_xyz;
	}
	
	
	/**
	 * Gives the same result for any recordType: a fresh map sorted by key, with 0 for T_ACTIVATE
	 * and 1 for T_DEACTIVATE.
	 */
	public Map getEventInputRecordMap(int recordType)
	{
		TreeMap toReturn = new TreeMap();
		toReturn.put(new Integer(0), "T_ACTIVATE");
		toReturn.put(new Integer(1), "T_DEACTIVATE");

		return toReturn;
	}
	
    /**
     * Joins every field into one string in the system angle and length units, shaped like
     * LABEL=S1;MAKE=M;ORIENTATION=x,y,z;ROTATION=r;XYZ=x;y;z, so records with the same values give
     * the same string.
     */
    public String getPropertyHashString()
    {
		Unit angleUnit = FdsSISystem.getInstance().getAngleUnit();
		Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();

		return  "LABEL=" + d_label + ";" +
				"MAKE" + "=" + d_make + ";" + 
				"ORIENTATION" + "=" + d_orientation.x + "," + d_orientation.y + "," + d_orientation.z + ";" +
				"ROTATION" + "=" + d_rotation.getValue(angleUnit) + ";" +
				"XYZ" + "=" + d_xyz.x(lengthUnit) + ";" +
							  d_xyz.y(lengthUnit) + ";" +
							  d_xyz.z(lengthUnit);
    }
	
	
	public String getFDSType() {
		return "SPRK";
	}
	
	public void getInputRecords(Collection<FDSInputRecord> toRender)
	{	
		FDSInputRecord record = new FDSInputRecord();
		record.setType("SPRK");
		record.setValue("LABEL", getLabel());
		assert(getMake()!=null);
		record.setValue("MAKE", getMake());
		// Orientation is written only when it differs from the default: (0,0,-1) is omitted, while
		// (0,0,1) is written as a three-value list.
		if (getOrientation().x != 0 || getOrientation().y != 0 || getOrientation().z != -1)
		{
			Vector data = new Vector();
			data.add(new Double(getOrientation().x));
			data.add(new Double(getOrientation().y));
			data.add(new Double(getOrientation().z));
			record.setValue("ORIENTATION", data);
		}
		// PART_ID is written only when a part is set, that is when the ID differs from NO_PART.
		if (!getPartID().equals(SprkRecord.NO_PART))
		{	
			record.setValue("PART_ID", getPartID());
		}
		
		Unit angleUnit = FdsSISystem.getInstance().getAngleUnit();
		// A missing rotation object and a zero rotation are both left out.
		if(getRotation() != null && getRotation().getValue(angleUnit) != 0)
		{
			record.setValue("ROTATION", new Double(getRotation().getValue(angleUnit)));
		}
		
		if(getXYZ() != null)
		{
			Unit lengthUnit = FdsSISystem.getInstance().getLengthUnit();
			Vector data = new Vector();
			data.add(new Double(getXYZ().x(lengthUnit)));
			data.add(new Double(getXYZ().y(lengthUnit)));
			data.add(new Double(getXYZ().z(lengthUnit)));
			record.setValue("XYZ", data);
		}
				
		//time dependencies
		Collection extra = getEventInputRecords(record);
		if(extra.size() != 0)
		{
			toRender.addAll(extra);
		}
		else
		{
			toRender.add(record);
		}
		
	}
	
	/**
	 * Two records are equal only when all six fields match and the inherited state is equal too.
	 */
	public boolean equals(Object other)
	{
		if (other == this)
			return true;
		if (other instanceof SprkRecord){
			return (
					((SprkRecord)other).d_label.equals(d_label) 			&&
					((SprkRecord)other).d_make.equals(d_make)				&&
					((SprkRecord)other).d_orientation.equals(d_orientation)	&&
					((SprkRecord)other).d_partID.equals(d_partID)			&&
					((SprkRecord)other).d_rotation.equals(d_rotation)		&&
					((SprkRecord)other).d_xyz.equals(d_xyz) 				&&
					super.equals(other)
				);
		}else
			return false;
		
	}
	
	public UnitPoint3D getLocation()
	{
		return d_xyz;
	}
	
	public Color getColor()
	{
		return Color.blue;
	}

	public int getPointSize() {
		return 8;
	}
	
	public String getTypeDescription()
	{
		return "Sprinkler";
	}
	

	public void getObjectsDependedOn(Set<IDependedOn> s, Class<IDependedOn> clazz)
	{	
		// Looks up a part only when the requested class can hold a PartRecord and a non-empty part
		// ID is set; an ID that names no part adds nothing.
		if(clazz.isAssignableFrom(PartRecord.class) && d_partID != null && d_partID.length() > 0)
		{
			PartRecord toAdd = (PartRecord)PyroResourceFinder.find(clazz, d_partID, getDomains());
			if(toAdd != null)
				s.add(toAdd);
		}
	}
	
	/**
	 * True only for a PartRecord whose ID equals this record's part ID.
	 */
	public boolean dependsOnObject(IDependedOn o)
	{
		if(o instanceof PartRecord && d_partID != null)
			return d_partID.equals(((PartRecord)o).getID());
		
		return false;
	}
	
	public Task getSetParticleTask(String partID)
	{
		return new SetParticleTask(this, partID);	
	}
	
	/**
	 * The old ID is captured when the task is built, not when it runs, so undo restores the value
	 * from the moment of creation.
	 */
	private static class SetParticleTask implements Task
	{
		private final SprkRecord d_owner;
		private final String d_old, d_replacement;
		
		public SetParticleTask(SprkRecord owner, String replacement)
		{
			d_owner = owner;
			d_old = owner.getPartID();
			d_replacement = replacement;
		}

		public boolean canUndo () { return true; }
		public int  getEst() { return 0;}
		public void undo () { d_owner.setPartID(d_old); }
		public void run () { d_owner.setPartID(d_replacement); }
	}
	
	public Task taskUpdateAfterDependedOnReplaced(IDependedOn oldDependency, IDependedOn newDependency)
	{
		assert(oldDependency instanceof PartRecord); //my implementation only works with Parts
		
		PartRecord oldPart = (PartRecord)oldDependency;
		PartRecord replacement = (PartRecord)newDependency;
		
		assert(oldPart != null ? oldPart.getID().equals(getPartID()) : getPartID().equals(NO_PART));
		
		// A null replacement clears the link by setting NO_PART.
		String replacementID = replacement != null ? replacement.getID(): NO_PART;
		
		//set the ID to the new replacement
		return new SetParticleTask(this, replacementID);
	}
	
	public Task taskUpdateBeforeDependedOnRenamed(IDependedOn oldDependency, String newName)
	{
		assert(oldDependency instanceof PartRecord); //my implementation only works with Parts
		
		PartRecord oldPart = (PartRecord)oldDependency;
		
		assert(oldPart != null ? oldPart.getID().equals(getPartID()) : getPartID().equals(NO_PART));
		
		//point to the part under its new name
		return new SetParticleTask(this, newName);
	}
	
	public Task taskUpdateAfterDependedOnChanged(IDependedOn dependency, Object param)
	{
		//nothing to update when a part changes
		return null;
	}
	
}
