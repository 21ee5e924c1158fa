/*
 * A free-standing point placement: a location, an orientation vector and a rotation angle, held in
 * final fields. toTransform turns the location and orientation into a 4x4 matrix: translation to
 * the location in Geometry.LU, combined with the rotation that carries local (0,0,-1) onto the
 * orientation. transform produces a new instance with the location moved and the orientation
 * transformed and renormalized, while the rotation angle is copied unchanged. Bounds cover only
 * the location point.
 */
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

public class FreePointLoc implements Serializable
{
   static final long serialVersionUID = 1L;
   
   public final UnitPoint3D d_location;
   public final UnitDouble d_rotation;
   /**
    * The default is (0,0,-1), which equals s_baseRotVec, so toTransform adds no rotation for it.
    */
   public final Vector3d d_orientation;

   /**
    * local coords [0,0,-1] rotated to give d_orientation
    */
   private final static Vector3d s_baseRotVec = new Vector3d(0.,0.,-1.);
   public FreePointLoc()
   {
      this(Geometry.UP3D_ZERO);
   }
   public FreePointLoc(UnitPoint3D location)
   {
      this(location, new Vector3d(0.,0.,-1.));
   }

   public FreePointLoc(UnitPoint3D location, Vector3d orientation)
   {
      this(location, orientation, new UnitDouble(0., NonSI.DEGREE_ANGLE));
   }

   public FreePointLoc(UnitPoint3D location, Vector3d orientation, UnitDouble rotation)
   {
      d_location = location;
      d_orientation = orientation;
      d_rotation = rotation;
   }

   public Matrix4d toTransform()
   {
      final Matrix4d xform = new Matrix4d();
      xform.setIdentity();
      xform.setTranslation(d_location.getVector3dValue(Geometry.LU));
      // Only exact equality skips the rotation; a nearly equal orientation still goes through the
      // cross-product path with a tiny angle.
      if(!s_baseRotVec.equals(d_orientation)) {
         final Vector3d rotVec = Util3D.cross(s_baseRotVec, d_orientation);
         // Parallel or opposite vectors give no axis; any axis perpendicular to the base vector serves.
         if(rotVec.lengthSquared() == 0.)
            rotVec.set(1.,0.,0.);
         // Matrix4d.mul post-multiplies, so a point is rotated about the cross-product axis and
         // then translated. For example, orientation (0,0,1) gives a zero cross product, so the
         // axis falls back to x and the angle is pi, which flips local z.
         xform.mul(Util.rotMat(rotVec.x, rotVec.y, rotVec.z, s_baseRotVec.angle(d_orientation)));
      }
      return xform;
   }

   public boolean equals(Object obj)
   {
      if(!(obj instanceof FreePointLoc))
         return false;

      final FreePointLoc pl = (FreePointLoc)obj;
      return d_location.equals(pl.d_location) && d_orientation.equals(pl.d_orientation) && d_rotation.equals(pl.d_rotation);
   }

   public int hashCode()
   {
      // Sums the hashes of the same three fields that equals compares, so equal instances hash
      // alike.
      return 16851725 + d_location.hashCode() + d_orientation.hashCode() + d_rotation.hashCode();
   }

   /**
    * accumulates bounds
    */
   public void getBounds(AABox io_bounds, Unit unit)
   {
      // Adds only the location point, because a point placement has no extent.
      io_bounds.add(d_location.getValue(unit));
   }

   /**
    * returns the bounds of the location
    */
   public UnitAABox getBounds()
   {
      final AABox bnds = new AABox();
      getBounds(bnds, Geometry.LU);
      return new UnitAABox(bnds, Geometry.LU);
   }

   public FreePointLoc transform(Matrix4d xform)
   {
      final UnitPoint3D newLocation = Geometry.xform(xform,d_location);
      final Vector3d newOri = Util3D.xform(xform, d_orientation);
      // Renormalized so the orientation stays unit length even when xform scales.
      newOri.normalize();
      return new FreePointLoc(newLocation,newOri, d_rotation);
   }
}
