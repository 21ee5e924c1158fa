package eltabex.domain.signals;

/**
 * Signal source whose logic outputs may latch.
 */
public interface ILatchable extends ISignalSource
{
    /**
     * True when {@code outPin} stays on once it has been switched on.
     */
    public boolean latches(ILogicOutPin outPin);
}
