package eltabex.domain.signals;

/**
 * Output pin carrying a value of a unit type (index into {@link eltabex.unitsystem.UnitSystem#getUnit(int)}).
 */
public interface IDoubleOutPin extends IOutPin
{
    /**
     * An index of a unit type, not a unit; the unit comes from the UnitSystem in use.
     */
    public int getUnitType();
}
