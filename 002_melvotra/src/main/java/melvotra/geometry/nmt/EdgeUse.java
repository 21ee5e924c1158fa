package melvotra.geometry.nmt;

import java.io.Serializable;

import javax.vecmath.Vector3d;

import melvotra.geometry.IParametric3D;
import melvotra.geometry.TrimmedCurve3D;

/**
 * "Edge pointer" class for the semantics of edge loops. These handle all the
 * reversal issues. Hence the two curves representing an edge have opposite
 * conventions for tangents (and possibly other things).
 *
 * Generally this class is immutable.
 */

public class EdgeUse implements Serializable {
    static final long serialVersionUID = 1L;

    public final Edge edge;

    public final boolean orient;

    /**
     * orient true means the edge is traversed from v1 to v2. False means from v2 to v1.
     */
    public EdgeUse(Edge edge, boolean orient) {
        this.edge = edge;
        this.orient = orient;
    }

    public Vertex v1() {
        return orient ? edge.v1 : edge.v2;
    }

    public Vertex v2() {
        return orient ? edge.v2 : edge.v1;
    }

    public IParametric3D curve() {
        // When reversed, the curve is wrapped with parameters 1 to 0, so it runs backwards.
        return orient ? edge.curve : new TrimmedCurve3D(edge.curve, 1, 0);
    }

    @Override
    public String toString() {
        return "[EdgeUse] " + orient + ": " + edge.v1 + " -> " + edge.v2;
    }

    public Vector3d getTangent(double u) {
        if (orient) {
            return edge.curve.getTangent(u);
        } else {
            // Reading the tangent at 1-u and negating it gives the tangent of the reversed curve
            // at u.
            Vector3d v = edge.curve.getTangent(1 - u);
            v.negate();
            return v;
        }
    }

    public EdgeUse reverse() {
        return new EdgeUse(edge, !orient);
    }

    /**
     * The edge must already be in cm.
     */
    public EdgeUse clone(CloneMap cm) {
        return new EdgeUse(cm.get(edge), orient);
    }
}
