package eltabex.domain.signals;

import java.util.List;

import eltabex.domain.IPyroObject;

/**
 * Object that offers signals on out pins.
 */
public interface ISignalSource extends IPyroObject
{
    /**
     * Wildcard-typed, so callers can read the out pins but cannot add to the list.
     */
    public List<? extends IOutPin> getOutputPins();
}
