package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

/**
 * Represents a possibly transformed geom with only one allowed operation - exploding into polygon meshes/whatever and
 * passing world transform down the hierarchy.
 *
 */
public class TransformedGeom implements IGeom
{
   private static final long serialVersionUID = 1L;

   /**
    * Return the base geom underlying this transformed geom.
    */
   public IGeom getBase()
   {
      return geom;
   }

   /**
    * Flattens a chain of nested TransformedGeoms into one transform over the first non-wrapper
    * geom, so callers see a single matrix.
    */
   public TransformedGeom collapse()
   {
      // basic test to see if there's any meat
      IGeom newGeom = geom;
      // newXform starts aliased to this.xform, and is copied before the first mul so that chained
      // composition never mutates the matrix this instance holds.
      Matrix4d newXform = xform;
      while (newGeom instanceof TransformedGeom) {
         TransformedGeom ptg = (TransformedGeom)newGeom;
         newGeom = ptg.geom;
         if (newXform == xform) {
            newXform = new Matrix4d(xform);
         }
         // Appending each child transform on the right keeps the order as outer * inner; for two
         // levels A over B over g the result applies A*B to g.
         newXform.mul(ptg.xform);
      }

      // If no nested TransformedGeom was found, newXform is still this.xform, so returning this
      // loses nothing.
      if (newGeom == geom) {
         // just us, homie
         return this;
      } else {
         // Now, return the new transform geom
         return new TransformedGeom(newXform, newGeom);
      }
   }

   @Override
   public TransformedGeom optimize(HashPool<Point3d> ptPool)
   {
      IGeom newGeom = geom.optimize(ptPool);
      if (geom == newGeom) {
         return this;
      } else {
         return new TransformedGeom(xform, newGeom);
      }
   }

   @Override
   public AABox getBoundingBox(AABox target)
   {
      AABox base = new AABox();
      geom.getBoundingBox(base);
      // The base box corners are transformed one by one because a rotated box is not axis aligned;
      // adding all eight transformed corners to target gives an enclosing box in this geom's
      // space.
      Point3d[] verts = base.getVerts();
      for (Point3d vert : verts) {
         xform.transform(vert);
      }
      target.add(verts);
      return target;
   }

   @Override
   public IDOG getDOG()
   {
      return IDOG.FREE;
   }

   @Override
   public IGeom transform(Matrix4d xf, IGeom.XformOp defaultOp)
   {
      // We have to pass it down - either down to sub-wrappers, or down to all the bottom
      // depending on whether our child can do a viable X op.
      // either way, parent X + child X is applied as: xf * xform * geom

      Matrix4d combinedXf = new Matrix4d(xf);
      // Order is xf * xform, so the child's own transform is applied first and the incoming parent
      // transform after it.
      combinedXf.mul(xform);
      return geom.transform(combinedXf, defaultOp);
   }

   @Override
   public boolean isAxisAlignedBlock(Matrix4d xform2)
   {
      // A null xform2 means no outer transform, and then this wrapper's own matrix is used
      // unchanged.
      Matrix4d combinedXf = transform(xform2, xform);
      return geom.isAxisAlignedBlock(combinedXf);
   }

   @Override
   public boolean isShell()
   {
      return geom.isShell();
   }

   @Override
   public boolean canExplode()
   {
      // we can always be expanded...
      return true;
   }

   @Override
   public int getNumPrims(int mask)
   {
      return geom.getNumPrims(mask);
   }

   @Override
   public Collection<IGeom> explode(Collection<IGeom> target)
   {
      // gotta be collapsed
      TransformedGeom ptg = this.collapse();
      // Collapsing first means the base geom receives one combined matrix and is asked for an
      // EXPLODED result, not a nested wrapper.
      IGeom exploded = ptg.geom.transform(ptg.xform, IGeom.XformOp.EXPLODED);
      target.add(exploded);
      return target;
   }


   /**
    * Returns a * b, or b itself when a is null; in that case the result aliases b, so callers must
    * not mutate it.
    */
   private static Matrix4d transform(Matrix4d a, Matrix4d b)
   {
      if (a == null) {
         return b;
      } else {
         Matrix4d combinedXf = new Matrix4d(a);
         combinedXf.mul(b);
         return combinedXf;
      }
   }

   ////////////////////////////////////////
   // Static helper functions

   /**
    * Static helper method to collapse a TransformedGeom.
    */
   public static TransformedGeom collapse(TransformedGeom geom)
   {
      return geom.collapse();
   }

   /**
    * Constructor.
    */
   public TransformedGeom(Matrix4d xform, IGeom geom)
   {
      this.xform = xform;
      this.geom = geom;
   }

   ///////////////////////////
   // per-type stuff

   public final IGeom geom;
   public final Matrix4d xform;

   @Override
   public boolean intersectsBox(IIsectFilter filter, Box3d box)
   {
      // The query box is moved into the base geom's local space instead of moving the geom into
      // world space.
      Matrix4d xs = getInverseXform();
      Box3d xbox = box.transform(xs);
      return geom.intersectsBox(filter, xbox);
   }

   @Override
   public void pickPoints(IIsectCollector isects, IIsectFilter filter, Object geomTag, Point3d po, Point3d pf, Vector3d norm, ITest<AABox> voxelTest)
      throws HaltException
   {
      // Transform points & vectors from world space into geom space
      Matrix4d xs_inv = getInverseXform();
      Point3d pp_po = Util3D.xform(xs_inv, po);
      Point3d pp_pf = Util3D.xform(xs_inv, pf);
      Vector3d pp_vec = Util3D.xform(xs_inv, norm);
      // The direction is renormalised because the inverse transform can scale it; a zero-length
      // result would not normalise.
      pp_vec.normalize();

      IIsectCollector isectsCollector = new IIsectCollector() {

         @Override
         public void add(Object geomTag, Point3d isectPt, GeomType isectType) throws HaltException
         {
            // Hits found in local space are mapped back through xform so the outer collector
            // always receives world-space points.
            Point3d pwIsect = Util3D.xform(xform, isectPt);
            isects.add(geomTag, pwIsect, isectType);
         }
      };

      // The voxel test is given local boxes, so XformTester maps each one to world space before
      // asking the caller's test.
      XformTester voxelTestXf = new XformTester(voxelTest, xform);

      // pick against underlying shell
      geom.pickPoints(isectsCollector, filter, geomTag, pp_po, pp_pf, pp_vec, voxelTestXf);
   }

   public Matrix4d getInverseXform()
   {
      Matrix4d xs_inv = new Matrix4d(xform);
      // Assumes xform is invertible; a singular matrix makes invert() fail.
      xs_inv.invert();
      return xs_inv;
   }

   @Override
   public void find(ITest<AABox> parentTester, IResult<? super IPrimitive> result) throws HaltException
   {
      // Collapsed so that each primitive and each box goes through one matrix rather than one
      // wrapper per nesting level.
      TransformedGeom ptg = this.collapse();
      XformTester xTest = new XformTester(parentTester, ptg.xform);
      XformResult xRes = new XformResult(result, ptg.xform);
      ptg.geom.find(xTest, xRes);
   }

   @Override
   public void getAll(IResult<? super IPrimitive> result) throws HaltException
   {
      Collection<IGeom> exploded = this.explode(new ArrayList<IGeom>());
      for (IGeom geom : exploded) {
         geom.getAll(result);
      }
   }


   /**
    * Result wrapper that transforms each marked primitive by the given transform before passing it on to the base
    * result.
    */
   private static class XformResult implements IResult<IPrimitive>
   {
      private final Matrix4d d_xform;
      private final IResult<? super IPrimitive> d_base;

      public XformResult(IResult<? super IPrimitive> base, Matrix4d xform)
      {
         d_xform = xform;
         d_base = base;
      }

      @Override
      public void mark(IPrimitive entry, Containment testResult) throws HaltException
      {
         // Each primitive found in local space is transformed to world space before the caller
         // marks it.
         IPrimitive newPrim = entry.transform(d_xform);
         d_base.mark(newPrim, testResult);
      }
   }

   private static class XformTester implements ITest<AABox>
   {
      private final ITest<AABox> base;
      private final Matrix4d xform;

      public XformTester(ITest<AABox> base, Matrix4d xform)
      {
         this.base = base;
         this.xform = xform;
      }

      @Override
      public Containment test(AABox box)
      {
         // The box is copied so the caller's box is not altered by transformEq.
         AABox newBox = new AABox(box);
         newBox.transformEq(xform);
         return base.test(newBox);
      }
   }
}
