package eltabex.domain.signals;

import eltabex.domain.IPyroObject;

/**
 * Object that takes signals on an in pin.
 */
public interface ISignalSink extends IPyroObject
{
    /**
     * A sink has one in pin, which may hold several connections.
     */
    public IInPin getInputPin();
}
