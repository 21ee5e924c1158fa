package eltabex.domain.signals;

import org.jscience.physics.units.Unit;

import eltabex.unitsystem.UnitSystem;

/**
 * In pin taking values of a unit type.
 */
public interface IDoubleInPin extends IInPin
{
    /**
     * Switches the unit the input is kept in to the connected unit type's unit in {@code unitSystem}.
     */
    public void changeInputUnits(UnitSystem unitSystem);

    /**
     * Takes the unit directly, unlike changeInputUnits, which looks it up in a unit system.
     */
    public void updateInputUnit(Unit<?> unit);
}
