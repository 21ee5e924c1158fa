/*
 * Geometry placed by an attached point location, which it carries along so the location survives
 * optimizing, collapsing and transforming.
 */
package eltabex.domain.devices;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.domain.geom.AttachedPointLoc;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.util.HashPool;

public class AttachedPointGeom extends TransformedGeom {
    public AttachedPointGeom(AttachedPointLoc l, IGeom base) {
        super(l.toTransform(),base);
        loc = l;
    }
    public AttachedPointGeom optimize(HashPool<Point3d> cpPool) {
        TransformedGeom t = super.optimize(cpPool);
        // A new result from the superclass is rewrapped with the same location, so callers still
        // get an AttachedPointGeom.
        return (t == this ? this : new AttachedPointGeom(loc,t.geom));
    }
    public AttachedPointGeom collapse() {
        TransformedGeom t = super.collapse();
        return (t == this ? this : new AttachedPointGeom(loc,t.geom));
    }
    public IGeom transform(Matrix4d m, XformOp op) {
        // The location is transformed and the base geometry is reused as is; the constructor
        // rebuilds the transform from the moved location.
        AttachedPointLoc tLoc = loc.transform(m);
        return new AttachedPointGeom(tLoc,geom);
    }
        
    public final AttachedPointLoc loc;
}
