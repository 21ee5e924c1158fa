package eltabex.domain.signals;

/**
 * Output pin carrying a true/false state.
 */
public interface ILogicOutPin extends IOutPin
{
    /**
     * True when the state stays on once it has been switched on.
     */
    public boolean latches();
}
