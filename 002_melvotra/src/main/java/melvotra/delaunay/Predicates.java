package melvotra.delaunay;

import java.math.BigDecimal;

import javax.vecmath.Point2d;

/**
 * Orientation and in-circle tests that are exact in sign: a floating point result is returned
 * when it is clearly larger than its rounding error, otherwise the value is worked out again in
 * exact arithmetic.
 */
public class Predicates {

    /** Relative error bound factor for the floating point results. */
    private static final double ERRBOUND = 1e-12;

    /**
     * @return &gt; 0 if abc is counter-clockwise, &lt; 0 if clockwise, 0 if collinear
     */
    public static double orient2d(double ax, double ay, double bx, double by, double cx, double cy) {
        double left = (ax - cx) * (by - cy);
        double right = (ay - cy) * (bx - cx);
        double det = left - right;
        double detsum = Math.abs(left) + Math.abs(right);
        if (Math.abs(det) > ERRBOUND * detsum)
            return det;
        BigDecimal acx = exact(ax).subtract(exact(cx)), acy = exact(ay).subtract(exact(cy));
        BigDecimal bcx = exact(bx).subtract(exact(cx)), bcy = exact(by).subtract(exact(cy));
        return acx.multiply(bcy).subtract(acy.multiply(bcx)).signum();
    }

    public static double orient2d(Point2d a, Point2d b, Point2d c) {
        return orient2d(a.x, a.y, b.x, b.y, c.x, c.y);
    }

    /**
     * @return &gt; 0 if d is inside the circle through the counter-clockwise a, b, c; &lt; 0 if
     * outside; 0 if on it
     */
    public static double inCircle(Point2d a, Point2d b, Point2d c, Point2d d) {
        double adx = a.x - d.x, ady = a.y - d.y;
        double bdx = b.x - d.x, bdy = b.y - d.y;
        double cdx = c.x - d.x, cdy = c.y - d.y;
        double alift = adx * adx + ady * ady;
        double blift = bdx * bdx + bdy * bdy;
        double clift = cdx * cdx + cdy * cdy;
        double disc = alift * (bdx * cdy - cdx * bdy) + blift * (cdx * ady - adx * cdy)
                + clift * (adx * bdy - bdx * ady);
        double permanent = (Math.abs(bdx * cdy) + Math.abs(cdx * bdy)) * alift
                + (Math.abs(cdx * ady) + Math.abs(adx * cdy)) * blift
                + (Math.abs(adx * bdy) + Math.abs(bdx * ady)) * clift;
        if (Math.abs(disc) > ERRBOUND * permanent)
            return disc;
        BigDecimal ax = exact(a.x).subtract(exact(d.x)), ay = exact(a.y).subtract(exact(d.y));
        BigDecimal bx = exact(b.x).subtract(exact(d.x)), by = exact(b.y).subtract(exact(d.y));
        BigDecimal cx = exact(c.x).subtract(exact(d.x)), cy = exact(c.y).subtract(exact(d.y));
        BigDecimal al = ax.multiply(ax).add(ay.multiply(ay));
        BigDecimal bl = bx.multiply(bx).add(by.multiply(by));
        BigDecimal cl = cx.multiply(cx).add(cy.multiply(cy));
        return al.multiply(bx.multiply(cy).subtract(cx.multiply(by)))
                .add(bl.multiply(cx.multiply(ay).subtract(ax.multiply(cy))))
                .add(cl.multiply(ax.multiply(by).subtract(bx.multiply(ay)))).signum();
    }

    /** The exact binary value of d. */
    private static BigDecimal exact(double d) {
        return new BigDecimal(d);
    }
}
