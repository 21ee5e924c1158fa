package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.Prism;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.util.Task;

/**
 * A hole that must be aligned to a Cartesian axis
 */
public final class AlignedHole extends AAlignedFDSObject {
	
    static final long serialVersionUID = 1L; 
    /**
     * Holes are drawn 40% opaque: (int)(0.4*255) gives an alpha of 102.
     */
    private static final double ALPHA = 0.4;
    public static final Color DEF_COLOR = new Color(
        Color.GRAY.getRed(),
        Color.GRAY.getGreen(),
        Color.GRAY.getBlue(),
        (int)(ALPHA*255));
    
	public AlignedHole()
	{
		this(
			new UnitPoint3D(0.0,0.0,0.0,SI.METER),
			new UnitPoint3D(0.0,0.0,0.0,SI.METER));
	}
	
	public AlignedHole(
		UnitPoint3D minP,
		UnitPoint3D maxP)
	{
		this(minP,maxP,"Hole");
	}

	public AlignedHole(
		UnitPoint3D minP, 
		UnitPoint3D maxP, 
		String name)
	{
		// The color is cleared at once. A null color makes getGeometry use DEF_COLOR.
		super(minP,maxP,name,null);
		setColor(null);
	}
	
	
	/**
	 * Converts a 1.6 hole to the current format.
	 * @param oldHole An old 1.6 hole
	 * @return A new version
	 */
	public static AlignedHole fromLegacy(
		eltabex.legacy_2006_2.legacy.v16.AlignedHole oldHole)
	{
		AlignedHole result = new AlignedHole();
		AAlignedFDSObject.fromLegacy(oldHole,result);
		return result;
	}
	
	protected void rotateFaces(Vector3d axis, UnitDouble angle) {
		// holes have no faces to rotate
	}
	protected void mirrorFaces(int axis, UnitDouble offset) {
		// holes have no faces to mirror
	}
	
	/**
	 * Copies the information from another hole into this one.
	 * @param otherObj the hole in question
	 */
	public void imprint(Object otherObj)
	{
		if (!(otherObj instanceof AlignedHole)) {
			return;
		}
		// The color is copied through setColor, so the other hole's alpha is replaced by ALPHA.
		ADomainObject.pauseUpdates(this,false);
		super.imprint(otherObj);
		setColor(((FDSObject)otherObj).getColor());
		ADomainObject.resumeUpdates(this,new FDSObjectDomainEvent(this,5));
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof AlignedHole)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Every non-null color has its alpha forced to ALPHA, whatever alpha it came with. Null is
	 * kept, so the default gray applies.
	 */
	public void setColor(Color color) {
		
		if (color != null) {
			super.setColor(new Color(
				color.getRed(),
				color.getGreen(),
				color.getBlue(),
				(int)(255*ALPHA)));
		} else {
			super.setColor(null);
		}
	}
	
	public String getFDSType()
	{
		return "HOLE";
	}
	
	protected void fillExtraRecords(FDSInputRecord rec)
	{
	}
	
	protected void fillMaterialRecords(FDSInputRecord rec) {
		// holes write no material
	}
	
    /**
     * Holes have no material, so this does nothing.
     * @param index Index
     * @param material The new values
     */
    public void setMaterial(int index, Material material) {
    }

    /**
     * Holes have no material.
     * @param index Index
     * @return always null
     */
    public Material getMaterial(int index) {
        return null;
    }
    
    public void getGeometry(Geometry geom) {
        
        Prism prism = new Prism(
            getMinPoint().getValue(Geometry.GEOM_LENGTH_UNIT),
            getMaxPoint().getValue(Geometry.GEOM_LENGTH_UNIT));
        
        if (getColor() != null) {
            prism.setColor(getColor());
        } else {
            prism.setColor(AlignedHole.DEF_COLOR);
        }
        
        geom.addPrism(prism);
    }
    
    public String getTypeDescription() {
		return "Hole";
	}
    
    /**
	 * Holes never depend on a Material.
	 */
	public boolean dependsOnObject(IDependedOn dep) {
		// The Material overrides below keep holes out of material dependency tracking. A hole
		// never reports that it needs a material or reacts to one.
		if (dep instanceof Material) {
			return false;
		} else {
			return super.dependsOnObject(dep);
		}
	}

	/**
	 * Materials are not added for holes.
	 */
	public void getObjectsDependedOn(Set<IDependedOn> vAddTo, Class<IDependedOn> wantClass) {
		if (Material.class.isAssignableFrom(wantClass)) {
			return;
		} else {
			super.getObjectsDependedOn(vAddTo,wantClass);
		}
	}
	
	/**
	 * Changes to a Material are ignored.
	 */
	public Task taskUpdateAfterDependedOnChanged(IDependedOn dep, Object valueBefore) {
		// A null task means nothing has to be done for this change.
		if (dep instanceof Material) {
			return null;
		} else {
			return super.taskUpdateAfterDependedOnChanged(dep,valueBefore);
		}
	}
	
	/**
	 * Replacement of a Material is ignored.
	 */
	public Task taskUpdateAfterDependedOnReplaced(IDependedOn dep, IDependedOn newDep) {
		if (dep instanceof Material) {
			return null;
		} else {
			return super.taskUpdateAfterDependedOnReplaced(dep,newDep);
		}
	}
	
	/**
	 * Renaming of a Material is ignored.
	 */
	public Task taskUpdateBeforeDependedOnRenamed(IDependedOn dep, String newName) {
		if (dep instanceof Material) {
			return null;
		} else {
			return super.taskUpdateBeforeDependedOnRenamed(dep,newName);
		}
	}
	
	public boolean isRasterizable() {
		return false;
	}
	public boolean isSolid() {
		return true;
	}
	public IFDSFragGenerator getInteriorFragGenerator() {
		return null;
	}

}
