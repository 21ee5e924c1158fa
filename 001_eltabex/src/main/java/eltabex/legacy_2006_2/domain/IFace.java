package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.geom.Geometry;

/**
 * One face of an FDS object, with its own material.
 */
public interface IFace extends Cloneable {
	public Object clone();

	public String getName();

	public Material getMaterial();

	public void setMaterial(Material material);

	/** The object this face belongs to. */
	public FDSObject getAttachedObj();

	/** Adds the geometry of the face. */
	public void getGeometry(Geometry geom);

	public UnitPoint3D[] getVerts();

	/**
	 * Makes the fragments of this face alone; FDSObject.getInteriorFragGenerator covers the
	 * inside.
	 */
	public IFDSFragGenerator getFDSFragGenerator();
}
