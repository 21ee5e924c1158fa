/*
 * An axis-aligned solid obstruction that is written as an OBST record, adding PERMIT_HOLE,
 * SAWTOOTH and THICKEN flags to the geometry and material state kept by AAlignedFDSObject. New
 * blocks start with thicken off and both hole-permitting and sawtooth on, and fromLegacy carries
 * the flags over from an old block. Each flag setter and imprint fires an FDSObjectDomainEvent
 * with code 5. equals and the property hash string both take the three flags into account, so two
 * blocks that differ only in a flag compare unequal and hash differently.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

/**
 * An FDSObject that must be aligned to a Cartesian axis
 */
public final class AlignedBlock extends AAlignedFDSObject {
	
    static final long serialVersionUID = 1L; 

    private boolean d_thicken;
    private boolean d_permitHole;
    private boolean d_sawtooth;
	
	/**
	 * Both corners are placed at the origin in meters; the flag defaults come from the chained
	 * four-argument constructor.
	 */
	public AlignedBlock(Material material)
	{
		this(
			new UnitPoint3D(0.0,0.0,0.0,SI.METER),
			new UnitPoint3D(0.0,0.0,0.0,SI.METER),
			material);
	}
	
	/**
	 * This constructor does not chain to the others in this class, so it has to set the three flag
	 * defaults itself.
	 */
	public AlignedBlock(String name, Material mat)
	{
		super(name,mat);
		d_thicken = false;
		d_permitHole = true;
		d_sawtooth = true;
	}
 	
	public AlignedBlock(UnitPoint3D minP, 
				  UnitPoint3D maxP, 
				  Material material)
	{
		this(minP,maxP,"Obstruction",material);
	}

	public AlignedBlock(UnitPoint3D minP, 
				  UnitPoint3D maxP, 
				  String name,
				  Material material)
	{
		super(minP,maxP,name,material);
		d_thicken = false;
		d_permitHole = true;
		d_sawtooth = true;
	}
	
	public AlignedBlock(UnitPoint3D minP, 
				  UnitPoint3D maxP, 
				  String name,
				  Color color,
				  Material material)
	{
		super(minP,maxP,name,color,material);
		d_thicken = false;
		d_permitHole = true;
		d_sawtooth = true;
	}
	
	/**
	 * The new block is built with the old material, AAlignedFDSObject.fromLegacy then copies the
	 * shared state, and only after that are the three flags copied.
	 */
	public static AlignedBlock fromLegacy(
		eltabex.legacy_2006_2.legacy.v16.AlignedBlock oldBlock)
	{
		AlignedBlock result = new AlignedBlock(oldBlock.getMaterial());
		AAlignedFDSObject.fromLegacy(oldBlock,result);
		
		result.d_permitHole = oldBlock.permitsHole();
		result.d_sawtooth = oldBlock.isSawtoothed();
		result.d_thicken = oldBlock.isThickened();
		
		return result;
	}
	
	/**
	 * Copies the information from another block into this one.
	 * @param otherObj the block in question
	 */
	protected void imprint(Object otherObj)
	{
		// Any other type is ignored without error and leaves this block unchanged.
		if (!(otherObj instanceof AlignedBlock)) {
			return;
		}
		// Updates stay paused while the superclass state and the flags are copied, then resume
		// with a single code-5 event.
		ADomainObject.pauseUpdates(this,false);
		super.imprint(otherObj);
		AlignedBlock other = (AlignedBlock) otherObj;
		d_thicken = other.d_thicken;
		d_permitHole = other.d_permitHole;
		d_sawtooth = other.d_sawtooth;
		ADomainObject.resumeUpdates(this,new FDSObjectDomainEvent(this,5));
	}
	
	public boolean equals(Object obj) {
		// The superclass check runs first, so a difference in the inherited state returns false
		// before any flag is compared.
		if (super.equals(obj) && obj instanceof AlignedBlock) {
			AlignedBlock block = (AlignedBlock)obj;
			return (d_thicken == block.d_thicken &&
					d_permitHole == block.d_permitHole &&
					d_sawtooth == block.d_sawtooth);
		} else {
			return false;
		}
	}
	
	/**
	 * Gets the string to be hashed when making the property hash.
	 * Override in order to include your property
	 * @return the string
	 */
	public String getPropertyHashString() {
	String result = super.getPropertyHashString();

	// The order is permitHole, thicken, sawtooth; with the defaults this appends
	// "true,false,true;".
	return result + d_permitHole + "," + d_thicken + "," + d_sawtooth + ";";
	}
	
	public String getFDSType()
	{
		return "OBST";
	}
	
	protected void fillExtraRecords(FDSInputRecord rec)
	{
		rec.setValue("PERMIT_HOLE",new Boolean(d_permitHole));
		rec.setValue("SAWTOOTH",new Boolean(d_sawtooth));
		rec.setValue("THICKEN",new Boolean(d_thicken));
	}
	
	public boolean permitsHole()
	{
		return d_permitHole;
	}
	
	public boolean isSawtoothed()
	{
		return d_sawtooth;
	}
	
	public boolean isThickened()
	{
		return d_thicken;
	}
	
	/**
	 * The event fires even when the new value equals the old one.
	 */
	public void setPermitsHole(boolean b) {
		d_permitHole = b;
		ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(
			this,
			5
		));
	}
	public void setIsSawtoothed(boolean b) {
		d_sawtooth = b;
		ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(
			this,
			5
		));
	}
	public void setIsThickened(boolean b) {
		d_thicken = b;
		ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(
			this,
			5
		));
	}
	
	
	/**
	 * Blocks are not rasterized and give no interior fragment generator, which returns null.
	 */
	public boolean isRasterizable() {
		return false;
	}
	
	public String getTypeDescription() {
		return "Aligned Block";
	}
	
	public boolean isSolid() {
		return true;
	}
	
	public IFDSFragGenerator getInteriorFragGenerator() {
		return null;
	}

}
