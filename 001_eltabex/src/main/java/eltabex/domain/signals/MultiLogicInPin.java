package eltabex.domain.signals;

/**
 * Default multi-input implementation of {@link ILogicInPin}.
 */
public class MultiLogicInPin extends AMultiInPin implements ILogicInPin
{
    static final long serialVersionUID = 1;
    /**
     * @param attachedSink sink attached to this pin
     * @param maxConnections Maximum number of connections this pin may have.
     */
    public MultiLogicInPin(final ISignalSink attachedSink, final int maxConnections)
    {
        super(attachedSink, maxConnections);
    }
    
    @Override
    public boolean isCompatible(final IOutPin outPin)
    {
        // Accepts any logic out pin, up to the connection limit set at construction.
        return outPin instanceof ILogicOutPin;
    }
    
    @Override
    public boolean equals(final Object other)
    {
        return
            other instanceof MultiLogicInPin &&
            super.equals(other);
    }
    
    @Override
    public int hashCode()
    {
        return super.hashCode() - 1718401905;
    }

}
