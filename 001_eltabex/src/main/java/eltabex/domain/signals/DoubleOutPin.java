package eltabex.domain.signals;

import eltabex.Intl;

/**
 * Default implementation of {@link IDoubleOutPin}.
 */
public class DoubleOutPin
extends AOutPin
implements IDoubleOutPin
{
    static final long serialVersionUID = 1;

    /**
     * Creates an output pin attached to a signal source.
     * @param attachedSource source attached to this pin
     * @param unitType unit type of the pin
     */
    public DoubleOutPin(
        final ISignalSource attachedSource, final int unitType)
    {
        // Default name is the localized "OUT", which Util.getPin later matches by name.
        this(attachedSource, Intl.__("OUT"), unitType);
    }
    
    /**
     * Creates a named output pin attached to a signal source.
     * @param attachedSource source attached to this pin
     * @param name name for the pin
     */
    public DoubleOutPin(
        final ISignalSource attachedSource, final String name, int unitType)
    {
        super(attachedSource, name);
        d_unitType = unitType;
    }
    
    @Override
    public int getUnitType() {
        return d_unitType;
    }
    
    @Override
    public boolean equals(final Object other)
    {
        return
            other instanceof DoubleOutPin &&
            super.equals(other) && 
            d_unitType == ((DoubleOutPin)other).d_unitType;
    }
    
    @Override
    public int hashCode()
    {
        // Adding the unit type keeps the hash consistent with equals, which also compares it.
        return super.hashCode() + 409402 + d_unitType;
    }
    
    private final int d_unitType;
}
