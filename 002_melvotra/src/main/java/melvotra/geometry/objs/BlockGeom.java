/*
 * Axis-aligned box that keeps its BlockGeom type through optimize and transform by rewrapping the
 * AABoxGeom results, and reports the ALIGNED degrees of freedom.
 */
package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.util.HashPool;

/** Special rectilinear {@link AABoxGeom} that stays axis aligned.
 */
public class BlockGeom extends AABoxGeom {
	
	private static final long serialVersionUID = 1L;

	public BlockGeom(Point3d min, Point3d max, short swizzle) {
		super(min, max, swizzle);
	}
	@Override
	public BlockGeom optimize(HashPool<Point3d> pool) {
		AABoxGeom xform = super.optimize(pool);
		// A different object from the parent means the pooled points changed, so it is rewrapped;
		// otherwise this is returned unchanged.
		return xform != this ? 
				new BlockGeom(xform.min, xform.max, xform.swizzle) : this;
	}
	@Override
	public IDOG getDOG() {
		return IDOG.ALIGNED;
	}
	@Override
	public IGeom transform(Matrix4d xfrm, IGeom.XformOp op) {
		IGeom result = super.transform(xfrm, op);
		assert(result instanceof AABoxGeom);
		AABoxGeom nv = (AABoxGeom) result;
		return new BlockGeom(nv.min, nv.max, nv.swizzle);
	}
}
