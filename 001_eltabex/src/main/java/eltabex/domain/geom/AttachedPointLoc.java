package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * The fields are public and final, so transform() returns a new instance and never changes this
 * one.
 */
public class AttachedPointLoc implements Serializable
{
	static final long serialVersionUID = 1;
	public final UnitPoint3D d_location;
	public final Vector3d d_faceNormal;
	public final UnitDouble d_rotation;
	/**
	 * This is the direction that the default face normal already has, and it is the reference for
	 * toTransform's rotation.
	 */
	private static final Vector3d s_baseRotVec = new Vector3d(0, 0, -1);
	
	public AttachedPointLoc()
	{
		this(Geometry.UP3D_ZERO);
	}
	
	public AttachedPointLoc(UnitPoint3D location)
	{
		this(location, new Vector3d(0, 0, -1));
	}
	
	public AttachedPointLoc(UnitPoint3D location, Vector3d faceNormal)
	{
		this(location, faceNormal, new UnitDouble(0, NonSI.DEGREE_ANGLE));
	}
	
	public AttachedPointLoc(
		UnitPoint3D location, Vector3d faceNormal, UnitDouble rotation)
	{
		d_location = location;
		d_faceNormal = faceNormal;
		d_rotation = rotation;
	}
	
	/**
	 * @return a transform that rotates the base direction (0,0,-1) so it is
	 * 			aligned with the face normal and translates to the location
	 */
	public Matrix4d toTransform()
	{
		Matrix4d result = new Matrix4d();
		result.setIdentity();
		result.setTranslation(d_location.getVector3dValue(Geometry.LU));
		// When the normal equals the base direction, no rotation is applied, which avoids a zero
		// cross-product axis. The exactly opposite normal (0,0,1) rotates about the x axis instead.
		if (!s_baseRotVec.equals(d_faceNormal))
		{
			Vector3d rotAxis = Util3D.cross(s_baseRotVec, d_faceNormal);
			if (rotAxis.lengthSquared() == 0)
				rotAxis = new Vector3d(1, 0, 0);
			double angle = s_baseRotVec.angle(d_faceNormal);
			// Multiplying after the translation means the rotation acts first and the point is
			// then moved to the location. d_rotation is not applied here.
			result.mul(Util.rotMat(rotAxis.x, rotAxis.y, rotAxis.z, angle));
		}
		return result;
	}
	
	/**
	 * @return a {@link FreePointLoc} set with the same location, facenormal,
	 * 			and rotation as represented by this attached point object
	 */
	public FreePointLoc toFreePoint()
	{
		return new FreePointLoc(d_location, d_faceNormal, d_rotation);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof AttachedPointLoc)) return false;
		
		AttachedPointLoc other = (AttachedPointLoc) obj;
		return d_location.equals(other.d_location) &&
			d_faceNormal.equals(other.d_faceNormal) &&
			d_rotation.equals(other.d_rotation);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// The hash is an additive combination of the same three fields that equals compares, so
		// equal objects hash alike.
		return 596934774
			+ d_location.hashCode()
			+ d_faceNormal.hashCode()
			+ d_rotation.hashCode();
	}
	
	public void getBounds(AABox box, Unit u)
	{
		box.add(d_location.getValue(u));
	}
	
	public UnitAABox getBounds()
	{
		AABox result = new AABox();
		getBounds(result, Geometry.LU);
		return new UnitAABox(result, Geometry.LU);
	}
	
	public AttachedPointLoc transform(Matrix4d xform)
	{
		UnitPoint3D newLocation = Geometry.xform(xform, d_location);
		Vector3d newFN = Util3D.xform(xform, d_faceNormal);
		// The normal is renormalized because a scaling transform changes its length.
		newFN.normalize();
		return new AttachedPointLoc(newLocation, newFN, d_rotation);
	}
}
