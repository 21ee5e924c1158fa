package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSink;

/**
 * A device driven through its input pin.
 */
public interface ISinkDevice extends IDevice, ISignalSink {
}
