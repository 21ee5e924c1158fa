package eltabex.domain.signals;

import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.domain.controls.IControl;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

/**
 * Abstract base class for double single-input {@link IInPin} implementations.
 */
public abstract class AOneDoubleInPin extends AOneInPin implements IDoubleInPin
{
    static final long serialVersionUID = 1;
    public AOneDoubleInPin(final IControl scheduler)
    {
        super(scheduler);
    }

    @Override
    public boolean isCompatible(final IOutPin outPin)
    {
        return outPin instanceof IDoubleOutPin;
    }

    /**
     * @param outPin outPin being connected to
     */
    @Override
    public void connect(final IOutPin outPin)
    {
        assert outPin instanceof IDoubleOutPin;
        Unit<?> outPinUnit = getSampleUnit(outPin);
        Set<? extends IOutPin> connections = getConnections();
        
        // The input unit follows the first existing connection; it changes only when the new pin's
        // unit cannot convert to it.
        if(!connections.isEmpty()) {
            Unit<?> unit = getSampleUnit(connections.iterator().next());
            if(!Util.areCompatible(outPinUnit, unit)) {
                // Change this unit so that it is compatible with the unit
                // that the new out pin is using.
                updateInputUnit(outPinUnit);
            }
        }
        else {
            // Any unit can just be the unit of the new out pin.
            updateInputUnit(outPinUnit);
        }
        super.connect(outPin);
    }
    private static Unit<?> getSampleUnit(final IOutPin outPin)
    {
        assert outPin instanceof IDoubleOutPin;
        // Sample units are taken from the SI unit system, so the compatibility test depends on
        // unit type, not on the display system.
        return SIUS.getInstance().getUnit(
            ((IDoubleOutPin)outPin).getUnitType());
    }
    
    @Override
    public void changeInputUnits(final UnitSystem unitSystem)
    {
        Set<? extends IOutPin> connections = getConnections();
        if(!connections.isEmpty()) {
            // Only the first connection's unit type is used; with no connections nothing changes.
            changeInputUnit(
                unitSystem.getUnit(
                    ((IDoubleOutPin)connections.iterator().next()).getUnitType()));
        }
    }
    
    protected abstract void changeInputUnit(Unit<?> unit);

    @Override
    public boolean equals(final Object other)
    {
        return
            other instanceof AOneDoubleInPin &&
            super.equals(other);
    }
    
    @Override
    public int hashCode()
    {
        return super.hashCode() + 10065972;
    }
}
