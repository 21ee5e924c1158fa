package eltabex.domain.signals;

import eltabex.Intl;

/**
 * Default implementation of {@link ILogicOutPin}.
 */
public class LogicOutPin extends AOutPin implements ILogicOutPin
{
    static final long serialVersionUID = 1;

    /**
     * Creates an output pin attached to a signal source.
     * @param attachedSource source attached to this pin
     */
    public LogicOutPin(final ISignalSource attachedSource)
    {
        this(attachedSource, Intl.__("OUT"));
    }
    
    /**
     * Creates a named output pin attached to a signal source.
     * @param attachedSource source attached to this pin
     * @param name name for the pin
     */
    public LogicOutPin(final ISignalSource attachedSource, final String name)
    {
        super(attachedSource, name);
    }
    
    @Override
    public boolean latches()
    {
        // Pins whose source is not ILatchable never latch.
        return
            getAttachedSource() instanceof ILatchable
            ? ((ILatchable)getAttachedSource()).latches(this)
            : false;
    }
    
    @Override
    public boolean equals(final Object other)
    {
        return
            other instanceof LogicOutPin &&
            super.equals(other);
    }
    
    @Override
    public int hashCode()
    {
        return super.hashCode() + 7562493;
    }
}
