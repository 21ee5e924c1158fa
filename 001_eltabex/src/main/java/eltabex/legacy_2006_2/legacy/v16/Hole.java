package eltabex.legacy_2006_2.legacy.v16;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Set;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.IFace;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import melvotra.util.Task;

/**
 *	<h2>Description</h2>
 *	A hole in a wall area.
 **/
public class Hole extends Wall implements Serializable
{
	/** Used for serialization. */
	 static final long serialVersionUID = 1L;

	/** Constants. */
	private static final double ALPHA = 0.4;
	/** The default color. */
	public static final Color DEF_COLOR = new Color(Color.GRAY.getRed(), Color.GRAY.getGreen(), Color.GRAY.getBlue(), (int) (ALPHA*255.0));

	/**
	 *	Constructs a new Hole from two endpoints and lower and upper bounds, with no material.
	 *	@param	pt1			one end of the Hole
	 *	@param	pt2			opposite end of the Hole
	 *	@param	lowerBound	the hole's lower bound in Z
	 *	@param	upperBound	the hole's upper bound in Z
	 *	@param	thickness	the face to face size
	 **/
	public Hole (UnitPoint2D pt1, UnitPoint2D pt2, UnitDouble lowerBound, UnitDouble upperBound, UnitDouble thickness)
	{
		// The material is passed as null; setMaterial and getMaterial below keep it that way.
		super(pt1, pt2, lowerBound, upperBound, thickness, null);
	}

	/** Equality testing. */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Hole))
			return false;
		return super.equals(o);
	}

	/** Copying. */
	@Override
	public void imprint(Object source)
	{
		// Only another Hole is accepted; an AlignedHole or any other source leaves this object
		// unchanged.
		if(!(source instanceof Hole))
			return;
		// Updates are held until the color is set, so listeners get a single change event on
		// resume.
		ADomainObject.pauseUpdates(this, false);
		
		super.imprint(source);

		// Color is copied after the base imprint so that it goes through the overriding setColor
		// and keeps the hole alpha.
		setColor(((Hole) source).getColor());

		ADomainObject.resumeUpdates(this, new FDSObjectDomainEvent(this, 5));
	}

	/** Holes add no extra data to the input record. */
	@Override
	protected void fillInputRecordExtras(FDSInputRecord record)
	{
	}

	/** Provides an AlignedHole for the specified bounds and name; the material is ignored. */
	@Override
	protected FDSObject createAlignedSegment(UnitPoint3D minPt, UnitPoint3D maxPt, Material material, String name)
	{
		// Each aligned segment carries the wall's name and color, and the material argument is
		// dropped because holes have none.
		AlignedHole hole = new AlignedHole(minPt, maxPt, name);
		hole.setColor(getColor());
		return hole;
	}

	/** Sets object color. */
	@Override
	public void setColor(Color color)
	{
		// Alpha is fixed at 102 out of 255 whatever alpha the caller gives; null clears the color.
		if(color != null)
			super.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (ALPHA*255.0)));
		else
			super.setColor(null);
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

	/**	Creates a BlockFace. */
	@Override
	protected IFace createFace(Wall block, byte side, Material material)
	{
		// Faces use the nested BlockFace so that a face with no color of its own falls back to the
		// hole default color.
		return new BlockFace(block, side, material);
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
		// Material dependencies are denied before the base check, because a hole has no material.
		if(obj instanceof Material)
			return false;
		return super.dependsOnObject(obj);
	}

	/**	Adds all depended-on objects to a set; materials are never added.
	@param	set			set to add all depended on objects to
	@param	ctf			class type filter object **/
	@Override
	public void getObjectsDependedOn( Set<IDependedOn> set, Class<IDependedOn> ctf )
	{
		// A filter of Material or any of its supertypes returns with the set unchanged.
		if(Material.class.isAssignableFrom(ctf))
			return;
		super.getObjectsDependedOn( set, ctf );
	}

	/**	Returns a task to run immediately after an observed change in the object being depended upon; null for materials.
	@param	changedObj				the object that has changed
	@param	customData				(optional) extra package of information about the change
	@return	the repaired task to run **/
	@Override
	public Task taskUpdateAfterDependedOnChanged(IDependedOn changedObj, Object customData)
	{
		// Null means no update task runs when a material changes.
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
		return super.taskUpdateAfterDependedOnReplaced( oldObj, newObj );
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
		return super.taskUpdateBeforeDependedOnRenamed( renamingObj, newName );
	}

	/** A face of a hole, shown in the hole's default color. */
	public static class BlockFace extends Wall.BlockFace implements Serializable
	{
		/** Used for serialization. */
		static final long serialVersionUID = 1L;

		/** Constructor. */
		public BlockFace(Wall block, byte side, Material material)
		{
			super(block, side, material);
		}

		/** Gets the default face color for holes. */
		@Override
		protected Color getDefaultColor()
		{
			// Mid gray at alpha 102, the same translucent color that setColor applies.
			return Hole.DEF_COLOR;
		}

		/** Reads nothing from the stream for this class. */
		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
		{
		}
	}
}
