package melvotra.util;

/**
 * Numeric helpers.
 */
public class theMath
{
    /**
     * The real roots of a t^3 + b t^2 + c t + d = 0, in increasing order. Falls back to the
     * quadratic or linear equation when the leading coefficients are zero; no roots when all are.
     */
    public static double[] solveCubic(double a, double b, double c, double d)
    {
        if (a == 0.0)
            return solveQuadratic(b, c, d);

        // Normalize and substitute t = x - B/3 to get the depressed cubic x^3 + p x + q = 0
        double B = b / a, C = c / a, D = d / a;
        // Example: t^3 - 6t^2 + 11t - 6 gives shift = -2, p = -1 and q = 0. It has three roots: 1,
        // 2 and 3.
        double shift = B / 3.0;
        double p = C - B * B / 3.0;
        double q = 2.0 * B * B * B / 27.0 - B * C / 3.0 + D;
        // The sign decides the case: above zero gives one real root, zero gives a repeated root,
        // and below zero gives three distinct roots.
        double disc = q * q / 4.0 + p * p * p / 27.0;

        double[] roots;
        if (disc > 0.0)
        {
            double sq = Math.sqrt(disc);
            // Cardano's formula for the single real root. Math.cbrt keeps the sign of negative
            // arguments.
            roots = new double[] { Math.cbrt(-q / 2.0 + sq) + Math.cbrt(-q / 2.0 - sq) - shift };
        }
        else if (disc == 0.0)
        {
            double u = Math.cbrt(-q / 2.0);
            // This is an exact test. Rounding often sends a repeated root into one of the other
            // branches.
            if (u == 0.0)
                roots = new double[] { -shift };
            else
                roots = new double[] { 2.0 * u - shift, -u - shift };
        }
        else
        {
            // disc < 0 implies p < 0, so the square root is real and p * r is not zero.
            double r = 2.0 * Math.sqrt(-p / 3.0);
            // The clamp stops rounding from pushing the ratio just past ±1, where acos would
            // return NaN.
            double phi = Math.acos(Math.max(-1.0, Math.min(1.0, 3.0 * q / (p * r))));
            roots = new double[3];
            for (int k = 0; k < 3; k++)
                roots[k] = r * Math.cos((phi - 2.0 * Math.PI * k) / 3.0) - shift;
        }
        // The trigonometric and double-root branches do not produce increasing order on their own.
        java.util.Arrays.sort(roots);
        return roots;
    }

    private static double[] solveQuadratic(double a, double b, double c)
    {
        if (a == 0.0)
        {
            // 0 = c has no single solution, so nothing is returned, even when c is 0.
            if (b == 0.0)
                return new double[0];
            return new double[] { -c / b };
        }
        double disc = b * b - 4.0 * a * c;
        if (disc < 0.0)
            return new double[0];
        // Only an exact zero gives one root. A tiny positive discriminant gives two close roots.
        if (disc == 0.0)
            return new double[] { -b / (2.0 * a) };
        double sq = Math.sqrt(disc);
        double r1 = (-b - sq) / (2.0 * a), r2 = (-b + sq) / (2.0 * a);
        // Sorted explicitly because a negative a reverses the order of r1 and r2.
        return r1 < r2 ? new double[] { r1, r2 } : new double[] { r2, r1 };
    }
}
