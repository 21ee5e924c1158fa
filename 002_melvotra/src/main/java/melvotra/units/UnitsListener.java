/*
 * Callback for a change of the length unit, receiving both the previous and the new unit.
 */
package melvotra.units;

import org.jscience.physics.units.Unit;

public interface UnitsListener {
    public void lengthUnitChanged(Unit oldUnit, Unit newUnit);
}
