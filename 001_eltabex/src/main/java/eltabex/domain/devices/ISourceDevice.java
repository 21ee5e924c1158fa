package eltabex.domain.devices;

import eltabex.domain.signals.ISignalSource;

/**
 * A device whose outputs feed controls and other devices.
 */
public interface ISourceDevice extends IDevice, ISignalSource {
}
