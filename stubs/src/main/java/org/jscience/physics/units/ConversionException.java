/*
 * Stand-in for the old JScience units API (org.jscience.physics.units):
 * thrown when a value cannot be converted between two units.
 */
package org.jscience.physics.units;

public class ConversionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConversionException(String message) {
        super(message);
    }
}
