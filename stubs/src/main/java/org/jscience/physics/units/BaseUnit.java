/*
 * Stand-in for the old JScience units API (org.jscience.physics.units):
 * one of the SI base units (metre, kilogram, second, kelvin, mole).
 */
package org.jscience.physics.units;

public class BaseUnit<Q> extends Unit<Q> {

    private static final long serialVersionUID = 1L;

    BaseUnit(String symbol, int dimIndex) {
        super(baseDim(dimIndex), 1.0, 0.0, symbol);
    }

    private static int[] baseDim(int dimIndex) {
        int[] dim = new int[DIMS];
        dim[dimIndex] = 1;
        return dim;
    }
}
