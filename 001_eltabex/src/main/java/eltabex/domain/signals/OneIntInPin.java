/*
 * Single-input pin that accepts only integer output pins.
 */
package eltabex.domain.signals;

/**
 * Default implementation of {@link IIntegerInPin}.
 */
public class OneIntInPin extends AOneInPin implements IIntegerInPin
{
    static final long serialVersionUID = 1;
    /**
     * @param attachedSink sink attached to this pin
     */
    public OneIntInPin(final ISignalSink attachedSink)
    {
        super(attachedSink);
    }

    @Override
    public boolean isCompatible(final IOutPin outPin)
    {
        // Only IIntegerOutPin sources can connect, and removeInvalidReplacements applies the same
        // test.
        return outPin instanceof IIntegerOutPin;
    }

    @Override
    public boolean equals(final Object other)
    {
        return
            other instanceof OneIntInPin &&
            super.equals(other);
    }
    
    @Override
    public int hashCode()
    {
        // The class-specific constant separates its hash from other single-input pin types that
        // have the same connection.
        return super.hashCode() + 2749355;
    }
}
