/*
 * Stand-in for the old JScience units API (org.jscience.physics.units):
 * converts values from one unit to another (a scale, then an offset).
 */
package org.jscience.physics.units;

public class Converter {

    private final double d_factor;
    private final double d_offset;

    Converter(double factor, double offset) {
        d_factor = factor;
        d_offset = offset;
    }

    public double convert(double x) {
        if (d_factor == 1.0) return x + d_offset;
        return x * d_factor + d_offset;
    }
}
