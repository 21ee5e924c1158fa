package eltabex.legacy_2006_2.legacy.v16;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.AbstractFace;
import eltabex.legacy_2006_2.domain.AbstractFDSObject;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.IFace;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.PrimProps;
import eltabex.legacy_2006_2.geom.Prism;
import eltabex.legacy_2006_2.io.FDSInputRecord;

/**
 *	<h2>Description</h2>
 *	An axis-aligned block as saved before version 17: its corners, six faces and the OBST flags
 *	are held by the block itself.
 *
 *	<h2>Purpose</h2>
 *	<ul>
 *		<li>migrate legacy v16 blocks (see domain.AlignedBlock.fromLegacy)
 *	</ul>
 **/
public class AlignedBlock extends AbstractFDSObject implements Serializable, Cloneable
{
	/** Used for serialization. */
	static final long serialVersionUID = 1L;

	/**
	 * The position in FACE_NAMES is the face index a BlockFace keeps and passes to
	 * Prism.getFaceForBox; NUM_FACES must stay equal to its length.
	 */
	private static final String FACE_NAMES[] = { "Min X", "Max X", "Min Y", "Max Y", "Min Z", "Max Z" };
	private static final int NUM_FACES = 6;

	private UnitPoint3D d_minPoint;
	private UnitPoint3D d_maxPoint;
	private boolean d_thicken;
	private boolean d_permitHole;
	private boolean d_sawtooth;

	/** Fully specified constructor. */
	public AlignedBlock(UnitPoint3D minPt, UnitPoint3D maxPt, String name, Material material)
	{
		super(name);
		d_minPoint = minPt;
		d_maxPoint = maxPt;
		// A new block does not thicken, permits holes and is sawtoothed.
		d_thicken = false;
		d_permitHole = true;
		d_sawtooth = true;
		// d_faces comes from the superclass; the faces get indexes 0 to 5 in FACE_NAMES order and
		// all start with the same material.
		d_faces = new Vector<IFace>(NUM_FACES);
		for (byte i = 0; i < NUM_FACES; ++i)
			d_faces.add(new BlockFace(this, i, material));
	}

	/** Copying. */
	@Override
	protected void imprint(Object source)
	{
		super.imprint(source);
		// A source of another type copies only the superclass state and leaves this block's points
		// and flags as they were.
		if(!(source instanceof AlignedBlock))
			return;
		AlignedBlock that = (AlignedBlock) source;
		// Points are cloned so the copy and the source do not share mutable points; a null point
		// stays null.
		d_minPoint = that.d_minPoint == null ? null : (UnitPoint3D) that.d_minPoint.clone();
		d_maxPoint = that.d_maxPoint == null ? null : (UnitPoint3D) that.d_maxPoint.clone();
		d_thicken = that.d_thicken;
		d_permitHole = that.d_permitHole;
		d_sawtooth = that.d_sawtooth;
		// Each face must refer back to the block it belongs to, so every face now held is pointed
		// at this block. A face that is not a BlockFace throws ClassCastException.
		for (IFace face : d_faces)
			((BlockFace) face).d_block = this;
	}

	public UnitPoint3D getMinPoint() { return d_minPoint; }

	public UnitPoint3D getMaxPoint() { return d_maxPoint; }

	public int getNumFaces() { return NUM_FACES; }

	/**
	 * subID is a face index from 0 to 5; other values make the Vector throw.
	 */
	public Material getMaterial(int subID) { return d_faces.get(subID).getMaterial(); }

	public void setMaterial(int subID, Material mat) { d_faces.get(subID).setMaterial(mat); }

	/** The material of all faces, or null if they differ. */
	public Material getMaterial()
	{
		// Materials are compared by identity, not equals. If all six faces have a null material,
		// null is returned as well.
		Material mat = getMaterial(0);
		for (int i = 1; i < NUM_FACES; ++i)
			if (getMaterial(i) != mat)
				return null;
		return mat;
	}

	public boolean permitsHole() { return d_permitHole; }

	public boolean isSawtoothed() { return d_sawtooth; }

	public boolean isThickened() { return d_thicken; }

	public void setPermitsHole(boolean b) { d_permitHole = b; }

	public void setIsSawtoothed(boolean b) { d_sawtooth = b; }

	public void setIsThickened(boolean b) { d_thicken = b; }

	public String getFDSType() { return "OBST"; }

	public String getTypeDescription() { return "Aligned Block"; }

	public boolean isRasterizable() { return false; }

	public boolean isSolid() { return true; }

	public IFDSFragGenerator getInteriorFragGenerator() { return null; }

	/** Assembles a collection of input records describing this object. */
	public void getInputRecords(Collection<FDSInputRecord> records)
	{
		FDSInputRecord rec = new FDSInputRecord();
		rec.setType(getFDSType());

		// XB is in FDS order xmin, xmax, ymin, ymax, zmin, zmax, in the FDS length unit; a box
		// from (0,0,0) to (1,2,3) gives XB 0,1,0,2,0,3.
		Vector<Double> xb = new Vector<Double>(6);
		Unit unit = FdsSISystem.getInstance().getLengthUnit();
		// Both points must be set here, or this throws NullPointerException.
		xb.add(new Double(d_minPoint.x(unit)));
		xb.add(new Double(d_maxPoint.x(unit)));
		xb.add(new Double(d_minPoint.y(unit)));
		xb.add(new Double(d_maxPoint.y(unit)));
		xb.add(new Double(d_minPoint.z(unit)));
		xb.add(new Double(d_maxPoint.z(unit)));
		rec.setValue("XB", xb);
		rec.setComment(getName());
		// SURF_ID is written only when all six faces share one material.
		if (getMaterial() != null)
			rec.setValue("SURF_ID", getMaterial().getName());
		rec.setValue("PERMIT_HOLE", Boolean.valueOf(d_permitHole));
		rec.setValue("SAWTOOTH", Boolean.valueOf(d_sawtooth));
		rec.setValue("THICKEN", Boolean.valueOf(d_thicken));

		// When getEventInputRecords returns records, they are added instead of rec; rec itself is
		// added only when that collection is empty.
		Collection<FDSInputRecord> recs = getEventInputRecords(rec);
		if (recs.size() != 0)
			records.addAll(recs);
		else
			records.add(rec);
	}

	/** One of the six faces of a block, in the order of FACE_NAMES. */
	public static class BlockFace extends AbstractFace implements Serializable
	{
		static final long serialVersionUID = 1L;

		private AlignedBlock d_block;
		private byte d_index;

		public BlockFace(AlignedBlock block, byte index, Material mat)
		{
			super(mat);
			d_block = block;
			d_index = index;
		}

		/**
		 * d_index must be 0 to 5 to fall inside FACE_NAMES.
		 */
		public String getName() { return FACE_NAMES[d_index]; }

		public void getGeometry(Geometry dest)
		{
			// Corners are taken in Geometry.GEOM_LENGTH_UNIT; the quad carries this face's
			// material and the block's color.
			dest.addQuad(
				Prism.getFaceForBox(d_block.getMinPoint().getValue(Geometry.GEOM_LENGTH_UNIT),
					d_block.getMaxPoint().getValue(Geometry.GEOM_LENGTH_UNIT), d_index,
					new PrimProps(getMaterial(), d_block.getColor())));
		}

		public UnitPoint3D[] getVerts() { return null; }

		public FDSObject getAttachedObj() { return d_block; }

		public IFDSFragGenerator getFDSFragGenerator() { return null; }
	}
}
