package eltabex.domain.signals;

import org.jscience.physics.units.Unit;

/**
 * Static utility class for this package.
 */
public class Util {
    /**
     * Gets an out pin on {@code source} based on the pin's name.
     * @param source source to get out pin from
     * @param name name of out pin to get
     * @return out pin if found, null otherwise
     */
    public static IOutPin getPin(
        final ISignalSource source, final String name)
    {
        // Returns the first pin whose name matches; a null name throws only if a pin's own name is
        // null.
        for(IOutPin pin : source.getOutputPins()) {
            if(pin.getName().equals(name)) {
                return pin;
            }
        }
        return null;
    }
    
    public static boolean areCompatible(
        final Unit<?> unitA, final Unit<?> unitB)
    {
        // Units must share a dimension and also yield a converter; any exception while getting one
        // counts as incompatible.
        if(!unitA.isCompatible(unitB)) {
            return false;
        }
        try {
            return unitA.getConverterTo(unitB) != null;
        }
        catch(Exception e) {
            return false;
        }
    }
}
