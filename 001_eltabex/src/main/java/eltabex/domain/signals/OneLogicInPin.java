/*
 * Single-input pin that accepts only logic output pins.
 */
package eltabex.domain.signals;

/**
 * Default implementation of {@link ILogicInPin}.
 */
public class OneLogicInPin extends AOneInPin implements ILogicInPin
{
    static final long serialVersionUID = 1;
    /**
     * @param attachedSink sink attached to this pin
     */
    public OneLogicInPin(final ISignalSink attachedSink)
    {
        super(attachedSink);
    }
    
    @Override
    public boolean isCompatible(final IOutPin outPin)
    {
        // Only ILogicOutPin sources can connect, and removeInvalidReplacements applies the same
        // test.
        return outPin instanceof ILogicOutPin;
    }

    @Override
    public boolean equals(final Object other)
    {
        return
            other instanceof OneLogicInPin &&
            super.equals(other);
    }
    
    @Override
    public int hashCode()
    {
        // The class-specific constant separates its hash from other single-input pin types that
        // have the same connection.
        return super.hashCode() + 10040452;
    }
}
