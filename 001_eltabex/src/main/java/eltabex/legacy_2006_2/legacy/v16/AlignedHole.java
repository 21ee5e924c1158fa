package eltabex.legacy_2006_2.legacy.v16;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import melvotra.util.Task;

/**
 *	<h2>Description</h2>
 *	An axis-aligned rectilinear hole.
 *
 *	<h2>Purpose</h2>
 *	<ul>
 *		<li>migrate legacy v15 holes
 *	</ul>
 **/
public class AlignedHole extends AlignedBlock implements Serializable, Cloneable
{
	/** Used for serialization. */
	static final long serialVersionUID = 1L;

	/** Constants. */
	private static final double ALPHA = 0.4;
	/** Default color. */
	public static final Color DEF_COLOR = new Color(Color.GRAY.getRed(), Color.GRAY.getGreen(), Color.GRAY.getBlue(), (int) (ALPHA*255.0));

	/**	Empty constructor. */
	public AlignedHole()
	{
		// Both corner points are null here; fromLegacy relies on imprint to fill them in before
		// the hole is used.
		this(null, null);
	}

	/**	General constructor. */
	public AlignedHole(UnitPoint3D minPt, UnitPoint3D maxPt)
	{
		this(minPt, maxPt, "Hole");
	}

	/** Fully specified constructor. */
	public AlignedHole(UnitPoint3D minPt, UnitPoint3D maxPt, String name)
	{
		super(minPt, maxPt, name, null);

		// Passing null keeps a new hole with no color of its own, whatever the base constructor
		// assigned.
		setColor(null);
	}

	/** Convert a legacy Hole. */
	public static AlignedHole fromLegacy(eltabex.legacy_2006_2.legacy.v15.Hole hole)
	{
		// The legacy v15 hole is copied through imprint, which accepts that type alongside
		// AlignedHole.
		AlignedHole alignedHole = new AlignedHole();
		alignedHole.imprint(hole);
		return alignedHole;
	}

	/** Cloning. */
	@Override
	public Object clone()
	{
		// The cast only checks that the base clone returned an AlignedHole; no fields of this
		// class are copied separately.
		return (AlignedHole) super.clone();
	}

	/** Copying. */
	@Override
	public void imprint(Object source)
	{
		// Sources of any other type are ignored silently, so a wrong argument leaves this hole
		// unchanged rather than failing.
		if(!(source instanceof AlignedHole || source instanceof eltabex.legacy_2006_2.legacy.v15.Hole))
			return;
		// Updates are paused so the base copy and the color change below reach listeners as one
		// change event, sent on resume.
		ADomainObject.pauseUpdates(this, false);

		super.imprint(source);

		// Color is set again after the base copy so it goes through this class's setColor and
		// picks up the fixed hole alpha.
		setColor(((FDSObject) source).getColor());

		ADomainObject.resumeUpdates(this, new FDSObjectDomainEvent(this, 5));
	}

	/** Equality testing. */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof AlignedHole))
			return false;
		if(!super.equals(o))
			return false;
		return true;
	}

	/** Sets object color. */
	@Override
	public void setColor(Color color)
	{
		// Only the RGB of the given color is kept; alpha is always forced to 0.4 of 255, which
		// truncates to 102, so holes draw translucent.
		if(color != null)
			super.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (ALPHA*255.0)));
		else
			super.setColor(null);
	}

	/** String representation. */
	@Override
	public String toString()
	{
		// Returns an empty string for an unnamed hole, otherwise the name in brackets with a
		// leading space, as in " [Door]".
		String tip = "";
		String name = getName();
		if(name != null && !name.equals(""))
			tip += " [" + name + "]";
		return tip;
	}

	//
	// ***** FDSIO methods *****
	//

	/**
	 *	Returns the keyword/tag which identifies this FDSMappable.
	 *	@return the keyword/tag string
	 **/
	@Override
	public String getFDSType()
	{
		return "HOLE";
	}

	/** Assembles a collection of input records describing this object. */
	@Override
	public void getInputRecords(Collection<FDSInputRecord> records)
	{
		FDSInputRecord thisRec = new FDSInputRecord();
		thisRec.setType("HOLE");

		UnitPoint3D minPt = getMinPoint();
		UnitPoint3D maxPt = getMaxPoint();

		// XB is written as minimum then maximum for each axis in x, y, z order, converted to the
		// length unit of the FDS SI system.
		Vector<Double> xb = new Vector<Double>(6);
		Unit unit = FdsSISystem.getInstance().getLengthUnit();
		xb.add(new Double(minPt.x(unit)));
		xb.add(new Double(maxPt.x(unit)));
		xb.add(new Double(minPt.y(unit)));
		xb.add(new Double(maxPt.y(unit)));
		xb.add(new Double(minPt.z(unit)));
		xb.add(new Double(maxPt.z(unit)));
		thisRec.setValue("XB", xb);

		// set label/comment
		thisRec.setComment(getName());

		// set color; alpha is not written
		if(getColor() != null)
		{
			// The components are floats from 0 to 1, so mid gray comes out near 0.5 rather than
			// 128.
			float[] rgb = getColor().getRGBComponents(null);
			Vector<Double> rgbVec = new Vector<Double>(3);
			rgbVec.add(new Double(rgb[0]));
			rgbVec.add(new Double(rgb[1]));
			rgbVec.add(new Double(rgb[2]));
			thisRec.setValue("RGB", rgbVec);
		}

		// use the event records if there are any, else the plain record
		Collection<FDSInputRecord> recs = getEventInputRecords(thisRec);
		// Event records take the place of the plain record, so only one of the two forms is ever
		// added.
		if(recs.size() != 0)
			records.addAll(recs);
		else
			records.add(thisRec);
	}

	//
	// ***** ITopo Implementation methods *****
	//

	/**	Holes have no material; does nothing. */
	@Override
	public void setMaterial(int subID, Material mat)
	{
	}

	/**	Holes have no material; always returns null. */
	@Override
	public Material getMaterial(int subID)
	{
		return null;
	}

	/**	No geometry is created for holes. **/
	@Override
	public void getGeometry(Geometry geoCollector)
	{
	}

	//
	// ***** INamedObj Implementation methods *****
	//

	/**	Gets a short, human-readable description of this type of object. */
	@Override
	public String getTypeDescription()
	{
		return "Hole";
	}

	/**	<p>Returns true if this object depends on another. Holes never depend on materials. </p>
	@param	obj	the depended-on object being queried
	@return	true if this object depends on the one passed in **/
	@Override
	public boolean dependsOnObject(IDependedOn obj)
	{
		// Materials are screened out before the base check, because a hole keeps no material even
		// if the base class would report one.
		if(obj instanceof Material)
			return false;
		return super.dependsOnObject(obj);
	}

	/**	Adds all depended-on objects to a set; materials are never added.
	@param	set			set to add all depended on objects to
	@param	ctf		class type filter object **/
	@Override
	public void getObjectsDependedOn(Set<IDependedOn> set, Class<IDependedOn> ctf)
	{
		// When the filter is Material or one of its supertypes, nothing is added at all, including
		// non-material objects the base would add.
		if(Material.class.isAssignableFrom(ctf))
			return;
		super.getObjectsDependedOn(set, ctf);
	}

	/**	Returns a task to run immediately after an observed change in the object being depended upon; null for materials.
	@param	changedObj				the object that has changed
	@param	customData				(optional) extra package of information about the change
	@return	the repaired task to run **/
	@Override
	public Task taskUpdateAfterDependedOnChanged(IDependedOn changedObj, Object customData)
	{
		if(changedObj instanceof Material)
			return null;
		return super.taskUpdateAfterDependedOnChanged(changedObj, customData);
	}

	/**	Returns a task to run immediately after an observed replacement of the object being depended upon; null for materials.
	@param	oldObj		the old object that was replaced
	@param	newObj		the new object replacing the old object
	@return	the repaired task to run **/
	@Override
	public Task taskUpdateAfterDependedOnReplaced(IDependedOn oldObj, IDependedOn newObj)
	{
		if(oldObj instanceof Material)
			return null;
		return super.taskUpdateAfterDependedOnReplaced(oldObj, newObj);
	}

	/**	Returns a task to run immediately before an impending rename of the object being depended upon; null for materials.
	@param	renamingObj	the object that is about to be renamed
	@param	newName			the new name for the object
	@return	the repaired task to run **/
	@Override
	public Task taskUpdateBeforeDependedOnRenamed(IDependedOn renamingObj, String newName)
	{
		if(renamingObj instanceof Material)
			return null;
		return super.taskUpdateBeforeDependedOnRenamed(renamingObj, newName);
	}
}
