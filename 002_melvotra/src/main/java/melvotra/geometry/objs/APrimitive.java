/*
 * Default behaviour shared by single primitives: each is a leaf that cannot be exploded and
 * reports only itself to searches. Subclasses supply getPrimType and the one-argument transform,
 * which the two-argument transform calls, ignoring the operation.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import javax.vecmath.Matrix4d;

import melvotra.geometry.AABox;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

/** Abstract base class for primitive {@link IGeom}s */
public abstract class APrimitive implements IPrimitive {
	
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isAxisAlignedBlock(Matrix4d xform) {
		return false;
	}
	@Override
	public boolean isShell() {
		return Boolean.TRUE;
	}
	@Override
	public boolean canExplode() {
		return false;
	}
	@Override
	public Collection<IGeom> explode(Collection<IGeom> out) {
		return out;
	}
	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result)
			throws HaltException {
		// The test is not evaluated here, so the primitive is always reported as intersecting.
		result.mark(this, Containment.INTERSECTS);
	}
	@Override
	public void getAll(IResult<? super IPrimitive> result)
			throws HaltException {
		result.mark(this, Containment.INSIDE);
	}
	@Override
	public int getNumPrims(int primTypeMask) {
		// Counts this primitive as one when its type bits overlap the mask. For example, type 4
		// with mask 6 gives 1, and with mask 3 gives 0.
		return (primTypeMask & getPrimType()) == 0 ? 0 : 1;
	}
    @Override
    public IGeom transform(Matrix4d xform, IGeom.XformOp op) {
        return transform(xform);
    }
	protected abstract int getPrimType();

}
