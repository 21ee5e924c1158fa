/*
 * Geometry placed by a free point location, which it carries along so the location survives
 * optimizing, collapsing and transforming.
 */
package eltabex.domain.devices;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.domain.geom.FreePointLoc;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.util.HashPool;

public class FreePointGeom extends TransformedGeom {
    public FreePointGeom(FreePointLoc l, IGeom base) {
        super(l.toTransform(),base);
        loc = l;
    }
    public FreePointGeom optimize(HashPool<Point3d> cpPool) {
        TransformedGeom t = super.optimize(cpPool);
        // A new result from the superclass is rewrapped with the same location, keeping the
        // FreePointGeom type.
        return (t == this ? this : new FreePointGeom(loc,t.geom));
    }
    public FreePointGeom collapse() {
        TransformedGeom t = super.collapse();
        return (t == this ? this : new FreePointGeom(loc,t.geom));
    }
    public IGeom transform(Matrix4d m, XformOp op) {
        // Only the location is transformed; the new instance derives its transform from the moved
        // location and reuses the base geometry.
        FreePointLoc tLoc = loc.transform(m);
        return new FreePointGeom(tLoc,geom);
    }
        
    public final FreePointLoc loc;
}
