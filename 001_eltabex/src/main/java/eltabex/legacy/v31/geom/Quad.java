package eltabex.legacy.v31.geom;

/** For loading legacy models
 */
public class Quad extends Polygon {
    /**
     * Adds no state of its own; its points are the inherited d_points.
     */
    static final long serialVersionUID = 1L;    
}
