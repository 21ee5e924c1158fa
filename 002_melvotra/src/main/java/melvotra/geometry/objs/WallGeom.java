/*
 * Models a wall as a straight 2D base segment from a to b, swept up from bottom to top and offset
 * sideways by a signed thickness along the segment's left-hand perpendicular, giving an
 * eight-corner box. generateVerts builds those corners, and toMesh turns them into six quad faces
 * whose winding flips when thickness is negative; bounding box, picking, find and getAll all work
 * through these corners or that mesh. transform keeps the result a WallGeom when the matrix passes
 * the DOG check and keeps bottom below top, and otherwise wraps it or meshes it as the requested
 * op says.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

public class WallGeom implements IGeom
{
   private static final long serialVersionUID = 1L;

   public final Point2d a;
   public final Point2d b;
   public final double bottom;
   public final double top;
   public final double thickness;
   public static final byte FACE_AB = 0;
   public static final byte FACE_ABP = 1;
   public static final byte FACE_A = 2;
   public static final byte FACE_B = 3;
   public static final byte FACE_BOTTOM = 4;
   public static final byte FACE_TOP = 5;

   public WallGeom(Point2d a, Point2d b, double bottom, double top, double thickness)
   {
      this.a = a;
      this.b = b;
      this.bottom = bottom;
      this.top = top;
      this.thickness = thickness;
   }

   @Override
   public WallGeom optimize(HashPool<Point3d> ptPool)
   {
      // The wall holds only Point2d values and numbers, so there is nothing to pool.
      return this;
   }

   @Override
   public AABox getBoundingBox(AABox target)
   {
      target.add(generateVerts());
      return target;
   }


   /**
    * Used only by transform to decide whether the result can stay a WallGeom; getDOG still reports
    * FREE.
    */
   private static final IDOG s_desiredDOG = new IDOG()
   {
      @Override
      public int getAllowedRotation(int dofType)
      {
         if (dofType == 2) {
            return 2;
         } else {
            return 0;
         }
      }
   };

   @Override
   public IDOG getDOG()
   {
      return IDOG.FREE;
   }

   @Override
   public IGeom transform(Matrix4d xform, XformOp defaultOp)
   {
      if (GeomUtil.obeysDOG(xform, s_desiredDOG)) {
         /* if the transform obeys the desired DOG, then we know that
          * 1. a, b, and their relative angle don't change
          * 2. bottom/top will get mapped directly to the new z-axis
          */
         Vector2d thicknessVec = getThicknessVector(thickness);
         Vector3d thicknessVec3d = new Vector3d(thicknessVec.x, thicknessVec.y, 0.0);

         Point3d pAbot = new Point3d(a.x, a.y, bottom);
         Point3d pBbot = new Point3d(b.x, b.y, bottom);
         Point3d pAtop = new Point3d(a.x, a.y, top);

         xform.transform(pAbot);
         xform.transform(pAtop);

         double bot = pAbot.z;
         // This local shadows the field top, so in this branch top means the transformed height.
         double top = pAtop.z;

         // if the bottom/top are transformed reverse, we've inverted this element and
         // have to treat it as unknown.
         if (bot > top) {
            // Swapped heights cannot be stored in a WallGeom, so the untransformed wall is kept
            // behind the whole matrix.
            return new TransformedGeom(xform, this);
         } else {
            xform.transform(pBbot);
            Vector3d thicknessXf = Util3D.xform(xform, thicknessVec3d);

            Point2d vA = new Point2d(pAbot.x, pAbot.y);
            Point2d vB = new Point2d(pBbot.x, pBbot.y);
            double thick = thicknessXf.length();

            // check if we care about negative thickness
            Vector3d thicknessTest = new Vector3d();
            // The cross of the side with +z is (dy, -dx), the opposite of the positive-thickness
            // side; for a=(0,0), b=(2,0) and thickness 0.5 it is (0,-2,0), the dot with (0,0.5,0)
            // is -1, and the sign stays positive, while thickness -0.5 gives +1 and stays
            // negative.
            Vector3d sideTest = new Vector3d(vB.x-vA.x, vB.y-vA.y, 0.0);
            thicknessTest.cross(sideTest, GeomConstants.VEC3D_ZPOS);
            if (thicknessTest.dot(thicknessXf) >= 0.0) {
               thick = -thick;
            }

            WallGeom newWall = new WallGeom(vA, vB, bot, top, thick);

            return newWall;
         }
      } else {
         // RETAINED keeps the wall wrapped with the matrix; every other op bakes the matrix into
         // mesh vertices.
         switch (defaultOp) {
         case RETAINED:
            return new TransformedGeom(xform, this);
         default:
            return toMesh(xform);
         }
      }
   }

   public Mesh toMesh(Matrix4d xform)
   {
      Point3d[] verts = generateVerts();
      // A null matrix leaves the corners as they are, which is how explode, pickPoints, find and
      // getAll use it.
      if (xform != null) {
         for (Point3d vert : verts) {
            xform.transform(vert);
         }
      }

      // always go out-in
      int[] outTris = new int[]
      {
       3,7,4, 0,1,5,6,2, 0,4,5,1, 2,6,7,3, 0,1,2,3, 4,7,6,5
      };

      // inside out for t<0
      if (thickness < 0) {
         // Each quad is four indices; swapping its first and third reverses its winding, for
         // example 3,7,4,0 becomes 4,7,3,0.
         for (int ii=0; ii<outTris.length; ii+=4) {
            int t = outTris[ii];
            outTris[ii] = outTris[ii+2];
            outTris[ii+2] = t;
         }
      }

      // output the result
      return new Mesh(verts, outTris, (byte) 3, 4);
   }

   /**
    * Returns the along-wall, thickness and height edges from corner a; any of them is zero length
    * when a equals b, thickness is zero or top equals bottom.
    */
   public Vector3d[] generateBasisVectors()
   {
      Vector2d thicknessVec = getThicknessVector(thickness);
      Vector3d seg0 = new Vector3d(b.x-a.x, b.y-a.y, 0.0);
      Vector3d seg1 = new Vector3d(thicknessVec.x, thicknessVec.y, 0.0);
      Vector3d seg2 = new Vector3d(0.0, 0.0, top-bottom);
      return new Vector3d[] {seg0, seg1, seg2};
   }

   private static boolean isAxisVec(Vector3d v)
   {
      for (Vector3d axis : GeomUtil.AXIS_VECS) {
         if (v.epsilonEquals(axis, 1e-6)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean isAxisAlignedBlock(Matrix4d xform)
   {
      Vector3d[] segs = generateBasisVectors();
      for (Vector3d seg : segs) {
         if (xform != null) {
            // Matrix4d.transform on a vector leaves out translation, so only the matrix's rotation
            // and scale affect the check.
            xform.transform(seg);
         }
         // Zero-length edges have no direction and are skipped, so a flat wall can still count as
         // axis aligned.
         if (seg.lengthSquared() > 0) {
            seg.normalize();
            if (isAxisVec(seg) == false) {
               return false;
            }
         }
      }
      return true;
   }

   @Override
   public boolean isShell()
   {
      return false;
   }

   /**
    * Calculate the world-space values of the box's verts.
    *
    * @return 8 world-space verts.
    */
   public Point3d[] generateVerts()
   {
      Vector2d thicknessVec = getThicknessVector(thickness);
      return new Point3d[] {
         new Point3d(a.x,                a.y               , bottom),
         new Point3d(a.x+thicknessVec.x, a.y+thicknessVec.y, bottom),
         new Point3d(b.x+thicknessVec.x, b.y+thicknessVec.y, bottom),
         new Point3d(b.x,                b.y               , bottom),
         new Point3d(a.x,                a.y               , top   ),
         new Point3d(a.x+thicknessVec.x, a.y+thicknessVec.y, top   ),
         new Point3d(b.x+thicknessVec.x, b.y+thicknessVec.y, top   ),
         new Point3d(b.x,                b.y               , top   ),
      };
   }

   @Override
   public boolean canExplode()
   {
      return true;
   }

   @Override
   public int getNumPrims(int mask)
   {
      // Only bit 1 of the mask counts, and it gives one primitive per box face.
      if ((mask & 1) != 0) {
         return 6;
      } else {
         return 0;
      }
   }

   @Override
   public Collection<IGeom> explode(Collection<IGeom> target)
   {
      target.add(toMesh(null));
      return target;
   }

   private Vector2d getThicknessVector(double t)
   {
      double dx = b.x-a.x;
      double dy = b.y-a.y;

      Vector2d thicknessDir;

      // Just a generic thickness vector.
      // Dir doesn't really matter, just use +x
      if (Math.abs(dx) < 1.0e-15 && Math.abs(dy) < 1.0e-15) {
         thicknessDir = new Vector2d(1.0, 0.0);
      } else {
         thicknessDir = new Vector2d(-dy, dx);
         thicknessDir.normalize();
      }
      thicknessDir.scale(t);
      return thicknessDir;
   }

   @Override
   public boolean intersectsBox(IIsectFilter filter, Box3d box)
   {
      // Returns true for any box without looking at the wall's corners.
      return true;
   }

   @Override
   public void pickPoints(IIsectCollector isects, IIsectFilter f,
                          Object geomTag,
                          Point3d p_o, Point3d p_f, Vector3d v,
                          ITest<AABox> onBox) throws HaltException
   {
      // A new untransformed mesh is built on each call and nothing is cached; find and getAll
      // below do the same.
      toMesh(null).pickPoints(isects, f, geomTag, p_o, p_f, v, onBox);
   }

   @Override
   public void find(ITest<AABox> test, IResult<? super IPrimitive> result) throws HaltException
   {
      Mesh exploded = toMesh(null);
      exploded.find(test, result);
   }

   @Override
   public void getAll(IResult<? super IPrimitive> result) throws HaltException
   {
      Mesh exploded = toMesh(null);
      exploded.getAll(result);
   }
}
