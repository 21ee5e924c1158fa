/*
 * Holds a triangle as three point references and answers the face and polygon queries from them:
 * one loop of three points, a bounding box from the corners, a normal and a one-triangle mesh. Box
 * tests, picking and point classification go to PolyUtil with this triangle as the polygon, so
 * they rely on the loop accessors below.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

/**
 * General 3D triangle defined by three points.
 */
public class Triangle extends AFace implements IPolygon
{
   private static final long serialVersionUID = 1L;

   public final Point3d p1;
   public final Point3d p2;
   public final Point3d p3;

   public Triangle(Point3d p1, Point3d p2, Point3d p3)
   {
      this.p1 = p1;
      this.p2 = p2;
      this.p3 = p3;
   }

   @Override
   public Triangle optimize(HashPool<Point3d> ptPool)
   {
      Point3d newP1 = ptPool.getExisting(p1);
      Point3d newP2 = ptPool.getExisting(p2);
      Point3d newP3 = ptPool.getExisting(p3);
      
      // The same instance is kept when the pool hands back the identical three objects, so
      // unchanged triangles are not reallocated.
      if (newP1 == p1 && newP2 == p2 && newP3 == p3) {
         return this;
      } else {
         return new Triangle(newP1, newP2, newP3);
      }
   }

   @Override
   public AABox getBoundingBox(AABox target)
   {
      // Grows the caller's box in place and returns that same box, so several geoms can be
      // accumulated into one target.
      target.add(p1);
      target.add(p2);
      target.add(p3);
      return target;
   }

   @Override
   public IDOG getDOG()
   {
      return IDOG.FREE;
   }

   @Override
   public Triangle transform(Matrix4d xform)
   {
      return new Triangle(Util3D.xform(xform, p1), Util3D.xform(xform, p2), Util3D.xform(xform, p3));
   }

   @Override
   public int getNumLoops()
   {
      return 1;
   }

   @Override
   public int getNumPoints(int loopId)
   {
      return 3;
   }

   @Override
   public Point3d getPoint(int loopId, int pointId)
   {
      // loopId is ignored because there is only one loop; any pointId outside 0 to 2 falls through
      // to null.
      switch (pointId) {
         case 0:
            return p1;
         case 1:
            return p2;
         case 2:
            return p3;
      }
      return null;
   }

   @Override
   public void getBoundary(List<ICurve> target)
   {
      PolyUtil.getBoundary(target, this);
   }

   @Override
   public Vector3d getNormal()
   {
      Vector3d normal = Util3D.simplePolygonNormal( Arrays.asList(p1, p2, p3), 1.0e-6 );
      // A degenerate triangle, such as three collinear points, yields no normal at the 1e-6
      // tolerance and is reported as the zero vector.
      return (normal == null ? GeomConstants.VEC3D_ZERO : normal);
   }

   @Override
   public Mesh triangulate(double distTol)
   {
      Point3d[] verts = new Point3d[] {p1, p2, p3};
      // One triangle indexing the three vertices in stored order, so the mesh keeps this
      // triangle's winding.
      int[] tris = new int[] {0, 1, 2};
      return new Mesh(verts, tris, (byte) 2);
   }

   @Override
   public boolean intersectsBox(IIsectFilter filter, Box3d box)
   {
      return PolyUtil.intersectsBox(this, filter, box);
   }

   @Override
   public void pickPoints(IIsectCollector isects, IIsectFilter f,
                          Object geomTag,
                          Point3d p_o, Point3d p_f, Vector3d v,
                          ITest<AABox> onBox)
      throws HaltException
   {
      PolyUtil.pickPoints(this, isects, f, geomTag, p_o, p_f, v, onBox);
   }

   @Override
   public IFace.PointClassify classify(Point3d p, double xyTol)
   {
      return PolyUtil.classify(this, p, xyTol);
   }
}
