package melvotra.delaunay;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.vecmath.Point2d;

import org.junit.Assert;
import org.junit.Test;

public class GeomTests {

    /**
     * Ends as the largest power of two that, added to 1.0, still changes it, i.e. half the spacing
     * of doubles just above 1.0.
     */
    static double epsilon; // halved until 1.0 + epsilon rounds to 1.0
    /**
     * Doubled every second halving, then plus one; with 53-bit doubles this gives 2^27 + 1.
     */
    static double splitter; // 2^ceiling(p / 2) + 1, for testing only

    static double ccwerrboundA; // error bound factors for orient2d and inCircle
    static double iccerrboundA;

    static {
        init();
    }

    public static void main(String[] args) {
        System.out.println("GeomTests...");
        init();
        System.out.println(Math.ulp(1.0));
        System.out.println(epsilon);
        System.out.println(ccwerrboundA);

        final Point2d o = new Point2d(0,0);
        final Point2d a = new Point2d(3,2);
        final Point2d b = new Point2d(2,4);
        final Point2d c = new Point2d(5,1);
        final Point2d d = new Point2d(6,4);
        final Point2d e = new Point2d(3.0/9.0, 2.0/9.0);
        // this might not be exactly e
        final Point2d e2 = new Point2d(0.333333, 0.222222);
        // this might not be exactly e
        final Point2d e3 = new Point2d(0.333333, 0.222222);
        final Point2d i = new Point2d(1, 2);
        final Point2d j = new Point2d(5, 2);

        System.out.println(orient2d(o,a,b));
        System.out.println(orient2d(o,a,c));
        System.out.println(orient2d(o,a,d));
        System.out.println(orient2d(o,a,e));
        System.out.println(orient2d(o,a,e2));
        System.out.println(orient2d(o,a,e3));
        System.out.println(orient2d(i,a,j));

        System.out.println(orient2dbig(o,a,b));
        System.out.println(orient2dbig(o,a,c));
        System.out.println(orient2dbig(o,a,d));
        System.out.println(orient2dbig(o,a,e));
        System.out.println(orient2dbig(o,a,e2));
        System.out.println(orient2dbig(o,a,e3));
    }

    @Test
    public void testInCircle() {
        System.out.println("\nInCircle Test...");

        final Point2d o = new Point2d(0,0);
        final Point2d a = new Point2d(3,0);
        final Point2d b = new Point2d(3.0/2.0, 3.0/2.0);
        final Point2d c = new Point2d(2,0);
        final Point2d d = new Point2d(3,3);
        final Point2d e = new Point2d(3.0/2.0, -3.0/2.0);
        final Point2d f = new Point2d(3.0/2.0 + 3.0/2.0 * Math.cos(Math.PI/6), 3.0/4.0);

        System.out.println(inCircle(o,a,b,c));
        System.out.println(inCircle(o,a,b,d));
        System.out.println(inCircle(o,a,b,e));
        System.out.println(inCircle(o,a,b,f));

        System.out.println(inCircleExact(o,a,b,c));
        System.out.println(inCircleExact(o,a,b,d));
        System.out.println(inCircleExact(o,a,b,e));
        System.out.println(inCircleExact(o,a,b,f));

        Assert.assertTrue(inCircle(o,a,b,c) > 0);
        Assert.assertTrue(inCircle(o,a,b,d) < 0);
        Assert.assertTrue(inCircle(o,a,b,e) == 0);
        Assert.assertTrue(inCircle(o,a,b,f) < 0);

        final Point2d a1 = new Point2d(1,0);
        final Point2d b1 = new Point2d(0,1);
        final Point2d c1 = new Point2d(-1,0);
        final Point2d d1 = new Point2d(0,0);
        final Point2d e1 = new Point2d(1,1);
        final Point2d f1 = new Point2d(0,-1);

        System.out.println(inCircle(a1,b1,c1,d1));
        System.out.println(inCircle(a1,b1,c1,e1));
        System.out.println(inCircle(a1,b1,c1,f1));
        System.out.println(inCircle(a1,b1,c1,f));
        System.out.println(inCircleExact(a1,b1,c1,d1));
        System.out.println(inCircleExact(a1,b1,c1,e1));
        System.out.println(inCircleExact(a1,b1,c1,f1));
        System.out.println(inCircleExact(a1,b1,c1,f));
    }

    @Test
    public void testOrient2dError() {
        final Point2d p = new Point2d(6.9, 15.6999999999999);
        final Point2d r = new Point2d(6.8, 15.6);
        final Point2d q = new Point2d(6.7, 15.5);
        final double orient2d = orient2d(p, q, r);
        System.out.println(orient2d);
        final double exact = orient2dbigDiag(p.x, p.y, q.x, q.y, r.x, r.y);
        System.out.println(exact);

        final Point2d delta = new Point2d(q);
        delta.sub(p);
        for (int k = 0; k<10000; k++) {
            final double f = Math.random();
            final double testx = p.x + delta.x * f;
            final double testy = p.y + delta.y * f;
            orient2d(p.x, p.y, q.x, q.y, testx, testy);
        }
    }

    public static void init() {
        double half = 0.5;
        double check;
        double lastcheck;
        boolean every_other = true;

        epsilon = 1.0;
        splitter = 1.0;
        check = 1.0;
        /* Repeatedly divide `epsilon' by two until it is too small to add to
           one without causing roundoff.  (Also check if the sum is equal to
           the previous sum, for machines that round up instead of using exact
           rounding.)
        */
        do {
            lastcheck = check;
            epsilon *= half;
            if (every_other) {
                splitter *= 2.0;
            }
            every_other = !every_other;
            check = 1.0 + epsilon;
        } while ((check != 1.0) && (check != lastcheck));
        splitter += 1.0;

        /* Error bounds for orientation and incircle tests. */
        ccwerrboundA = 1e-8;
        iccerrboundA = 1e-8;

    }

    /**
     * @return > 0 if abc is ccw
     */
    public static double orient2d(final Point2d a, final Point2d b, final Point2d c) {
        return orient2d(a.x, a.y, b.x, b.y, c.x, c.y);
    }

    public static double orient2d(final double ax, final double ay, final double bx, final double by, final double cx, final double cy) {
        /* orient2d(A,B,C) = (A - C) x (B - C) = (Ax - Cx)(By - Cy) - (Ay - Cy)(Bx - Cx) */

        /* 2 subtracts, 2 multiplies, 1 subtract */
        double acx = ax - cx;
        double acy = ay - cy;
        double bcx = bx - cx;
        double left = acx * (by - cy);
        double right = acy * bcx;
        double det = left - right;
        double detsum;

        // When left and right differ in sign or left is zero, the subtraction cannot cancel, so
        // the float sign is already right and returned at once.
        if (left > 0.0) {
            if (right <= 0.0) return det;
            detsum = left + right;
        } else if (left < 0.0) {
            if (right >= 0.0) return det;
            detsum = -left - right;
        } else {
            return det;
        }

        // detsum is |left| + |right|; e.g. left 3, right 2 gives a bound of 5e-8, so any det of at
        // least that size is returned in floating point.
        double errbound = ccwerrboundA * detsum;
        if ((det >= errbound) || (-det >= errbound)) {
            return det;
        }

        // too close to call in floating point: fall back to exact arithmetic
        return orient2dbig(ax, ay, bx, by, cx, cy);
    }

    /**
     * @return > 0 if abc is ccw
     */
    public static double orient2dbig(final Point2d a, final Point2d b, final Point2d c) {
        return orient2dbig(a.x, a.y, b.x, b.y, c.x, c.y);
    }

    /**
     * Exact fallback: new BigDecimal(double) takes each double's exact binary value, and unlimited
     * precision keeps every product and difference exact before the final conversion to double.
     */
    public static double orient2dbig(final double ax, final double ay, final double bx, final double by, final double cx, final double cy) {
        MathContext mc = MathContext.UNLIMITED;

        /* orient2d(A,B,C) = (A - C) x (B - C) = (Ax - Cx)(By - Cy) - (Ay - Cy)(Bx - Cx)
         * 0 > determinant ? C is right of (to the clockwise side)
         * 0 < determinant ? C is left of (to the counter-clockwise side)
         */
        BigDecimal A = new BigDecimal(ax);
        BigDecimal B = new BigDecimal(ay);
        BigDecimal C = new BigDecimal(bx);
        BigDecimal D = new BigDecimal(by);
        BigDecimal E = new BigDecimal(cx);
        BigDecimal F = new BigDecimal(cy);

        // (Ax - Cx)(By - Cy) - (Ay - Cy)(Bx - Cx)
        return A
                .subtract(E, mc).multiply(D.subtract(F, mc), mc)
                .subtract(
                        B.subtract(F, mc).multiply(C.subtract(E, mc), mc),
                        mc)
                .doubleValue();
    }


    /**
     * Same result as orient2dbig, but also prints each floating-point difference beside its exact
     * value so rounding can be seen term by term.
     */
    public static double orient2dbigDiag(final double ax, final double ay, final double bx, final double by, final double cx, final double cy) {
        MathContext mc = MathContext.UNLIMITED;

        /* orient2d(A,B,C) = (A - C) x (B - C) = (Ax - Cx)(By - Cy) - (Ay - Cy)(Bx - Cx)
         * 0 > determinant ? C is right of (to the clockwise side)
         * 0 < determinant ? C is left of (to the counter-clockwise side)
         *
         * |1 Ax Ay|
         * |1 Bx By| => [A - C] x [B - C]
         * |1 Cx Cy|
         *
         * Prints the floating-point and exact intermediate terms for comparison.
         */
        BigDecimal A = new BigDecimal(ax);
        BigDecimal B = new BigDecimal(ay);
        BigDecimal C = new BigDecimal(bx);
        BigDecimal D = new BigDecimal(by);
        BigDecimal E = new BigDecimal(cx);
        BigDecimal F = new BigDecimal(cy);

        /* 2 subtracts, 2 multiplies, 1 subtract */
        final BigDecimal acx = A.subtract(E, mc);
        final BigDecimal acy = B.subtract(F, mc);
        final BigDecimal bcx = C.subtract(E, mc);
        final BigDecimal bcy = D.subtract(F, mc);

        // (acx)(bcy) - (acy)(bcx)
        final BigDecimal left = acx.multiply(bcy, mc);
        final BigDecimal right = acy.multiply(bcx, mc);

        final double acxd = ax - cx;
        final double acyd = ay - cy;
        final double bcxd = bx - cx;
        final double bcyd = by - cy;

        System.out.println(" acx: " + acxd);
        System.out.println("    : " + acx);
        System.out.println(" bcy: " + bcyd);
        System.out.println("    : " + bcy);
        System.out.println(" acy: " + acyd);
        System.out.println("    : " + acy);
        System.out.println(" bcx: " + bcxd);
        System.out.println("    : " + bcx);
        System.out.println("  exact left: " + left);
        System.out.println("  exact right: " + right);

        return left.subtract(right, mc).doubleValue();
    }

    /**
     * @return > 0 if d in in ccw circle abc. < 0 if outside. 0 if on the circle
     */
    public static double inCircle(final Point2d a, final Point2d b, final Point2d c, final Point2d d) {
        double adx = a.x - d.x;
        double bdx = b.x - d.x;
        double cdx = c.x - d.x;
        double ady = a.y - d.y;
        double bdy = b.y - d.y;
        double cdy = c.y - d.y;

        // Each det is the orient2d of two points relative to d; lifting by squared distance gives
        // the 3x3 incircle determinant expanded along the lift column.
        double abdet = adx * bdy - bdx * ady;
        double bcdet = bdx * cdy - cdx * bdy;
        double cadet = cdx * ady - adx * cdy;
        double alift = adx * adx + ady * ady;
        double blift = bdx * bdx + bdy * bdy;
        double clift = cdx * cdx + cdy * cdy;

        double disc = alift * bcdet + blift * cadet + clift * abdet;

        // magnitude bound for the error check, in the same style as orient2d
        double permanent = (Math.abs(bdx * cdy) + Math.abs(cdx * bdy)) * alift
                         + (Math.abs(cdx * ady) + Math.abs(adx * cdy)) * blift
                         + (Math.abs(adx * bdy) + Math.abs(bdx * ady)) * clift;


        double errbound = iccerrboundA * permanent;
        // Strict comparison, so a disc of exactly zero with a zero bound (all points at d) still
        // goes to the exact path.
        if ((disc > errbound) || (-disc > errbound)) {
            return disc;
        }

        return inCircleExact(a, b, c, d);
    }

    /**
     * Exact version of inCircle with the same sign convention; new BigDecimal(double) takes each
     * double's exact binary value and the operations run without a MathContext, so nothing is rounded until
     * doubleValue.
     */
    public static double inCircleExact(final Point2d a, final Point2d b, final Point2d c, final Point2d d) {
        BigDecimal a1 = new BigDecimal(a.x);
        BigDecimal a2 = new BigDecimal(a.y);
        BigDecimal b1 = new BigDecimal(b.x);
        BigDecimal b2 = new BigDecimal(b.y);
        BigDecimal c1 = new BigDecimal(c.x);
        BigDecimal c2 = new BigDecimal(c.y);
        BigDecimal d1 = new BigDecimal(d.x);
        BigDecimal d2 = new BigDecimal(d.y);

        BigDecimal a1d = a1.subtract(d1);
        BigDecimal b1d = b1.subtract(d1);
        BigDecimal c1d = c1.subtract(d1);
        BigDecimal a2d = a2.subtract(d2);
        BigDecimal b2d = b2.subtract(d2);
        BigDecimal c2d = c2.subtract(d2);

        BigDecimal axay = a1d.multiply(a1d).add(a2d.multiply(a2d));
        BigDecimal bxby = b1d.multiply(b1d).add(b2d.multiply(b2d));
        BigDecimal cxcy = c1d.multiply(c1d).add(c2d.multiply(c2d));

        BigDecimal cb = b1d.multiply(c2d).subtract(c1d.multiply(b2d));
        BigDecimal ca = a1d.multiply(c2d).subtract(c1d.multiply(a2d));
        BigDecimal ab = a1d.multiply(b2d).subtract(b1d.multiply(a2d));

        axay = axay.multiply(cb);
        bxby = bxby.multiply(ca);
        cxcy = cxcy.multiply(ab);

        // ca is the reverse of cadet in inCircle, so its term is subtracted to get the same sum.
        axay = axay.subtract(bxby);
        axay = axay.add(cxcy);
        return axay.doubleValue();
    }
}
