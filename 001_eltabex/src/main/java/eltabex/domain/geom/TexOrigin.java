/*
 * An immutable texture origin: a point that is either in world coordinates or is an offset from an
 * object's bounding-box minimum. toWorld and getWorld resolve an object-relative origin against a
 * geometry source, and leave a world origin unchanged.
 */
package eltabex.domain.geom;

import java.io.Serializable;

import eltabex.domain.IGeomSrc;
import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.IGeom;
import melvotra.units.UnitPoint3D;
import melvotra.util.theUtil;

public class TexOrigin implements Serializable
{
	static final long serialVersionUID = 1L;

	public static final UnitPoint3D DEF_LOC = Geometry.UP3D_ZERO;
	public static final TexOrigin DEF_WORLD = new TexOrigin(DEF_LOC, false);
	public static final TexOrigin DEF_LOCAL = new TexOrigin(DEF_LOC, true);

	private final UnitPoint3D d_loc;
	private final boolean d_relativeToObj;

	public TexOrigin(UnitPoint3D loc, boolean relativeToObj)
	{
		d_loc = loc;
		d_relativeToObj = relativeToObj;
	}

	public static TexOrigin defaultWorld() {return DEF_WORLD;}
	public static TexOrigin defaultLocal() {return DEF_LOCAL;}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof TexOrigin))
		  return false;
		TexOrigin other = (TexOrigin)obj;
		// Equality and hashCode both use the location and the relative flag, so they agree.
		return d_relativeToObj == other.d_relativeToObj && d_loc.equals(other.d_loc);
	}
	public int hashCode() {return d_loc.hashCode() + theUtil.hashCode(d_relativeToObj);}

	public TexOrigin toWorld(IGeomSrc src)
	{
		// A world origin is returned as is, and no new instance is made.
		if (!d_relativeToObj)
		  return this;
		return new TexOrigin(getWorld(src), false);
	}

	public UnitPoint3D getLocal() {return d_loc;}
	public UnitPoint3D getWorld(IGeomSrc src) {return getWorld(src.getGeom());}
	public UnitPoint3D getWorld(IGeom geom)
	{
		if (!d_relativeToObj)
		  return d_loc;

		AABox bbox = new AABox();
			geom.getBoundingBox(bbox);
		// Adds the local offset to the box minimum converted with Geometry.LU, e.g. offset (1,0,0)
		// and minimum (5,5,0) give (6,5,0).
		return d_loc.add(new UnitPoint3D(bbox.getMin(), Geometry.LU));
	}
	public boolean isRelativeToObj() {return d_relativeToObj;}
}
