/*
 * Stand-in for the old JScience units API (org.jscience.physics.units):
 * the non-SI units the program uses, with their exact SI definitions.
 */
package org.jscience.physics.units;

public final class NonSI {

    private NonSI() {
    }

    public static final Unit DEGREE_ANGLE = SI.RADIAN.scaled(Math.PI / 180.0, "°");
    public static final Unit FOOT = SI.METER.scaled(0.3048, "ft");
    public static final Unit INCH = SI.METER.scaled(0.0254, "in");
    public static final Unit YARD = SI.METER.scaled(0.9144, "yd");
    public static final Unit ANGSTROM = SI.METER.scaled(1e-10, "Å");
    public static final Unit MINUTE = SI.SECOND.scaled(60.0, "min");
}
