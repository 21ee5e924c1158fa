/*
 * Stand-in for the old JScience units API (org.jscience.physics.units):
 * the SI units and prefixes the program uses.
 */
package org.jscience.physics.units;

public final class SI {

    private SI() {
    }

    public static final BaseUnit METER = new BaseUnit("m", 0);
    public static final BaseUnit KILOGRAM = new BaseUnit("kg", 1);
    public static final BaseUnit SECOND = new BaseUnit("s", 2);
    public static final BaseUnit KELVIN = new BaseUnit("K", 3);
    public static final BaseUnit MOLE = new BaseUnit("mol", 4);

    public static final Unit GRAM = KILOGRAM.scaled(0.001, "g");
    public static final Unit CELSIUS = KELVIN.shifted(273.15, "°C");
    public static final Unit RADIAN = Unit.ONE.alternate("rad");
    public static final Unit NEWTON = METER.multiply(KILOGRAM).divide(SECOND.pow(2)).alternate("N");
    public static final Unit PASCAL = NEWTON.divide(METER.pow(2)).alternate("Pa");
    public static final Unit JOULE = NEWTON.multiply(METER).alternate("J");

    /**
     * Five prefixes only; JScience's SI has a method for every SI prefix.
     */
    public static Unit KILO(Unit unit) {
        return Unit.prefixed(unit, 1e3, "k");
    }

    public static Unit CENTI(Unit unit) {
        return Unit.prefixed(unit, 1e-2, "c");
    }

    public static Unit MILLI(Unit unit) {
        return Unit.prefixed(unit, 1e-3, "m");
    }

    public static Unit MICRO(Unit unit) {
        return Unit.prefixed(unit, 1e-6, "µ");
    }

    public static Unit NANO(Unit unit) {
        return Unit.prefixed(unit, 1e-9, "n");
    }
}
