package eltabex.legacy.v31.geom;

import java.io.Serializable;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;

/** Very simple polygon class that only implements methods needed
 *  to load legacy projects.
 */
public class Polygon implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Passes every point to the caller's box, which is changed in place.
     */
    public void getBoundingBox(AABox boundsOut) {
        boundsOut.add(d_points);
    }
    
    protected Point3d[] d_points;
}
