package eltabex.domain.devices.simctrl;

import eltabex.domain.devices.ISinkDevice;

/**
 * A device that acts on the running simulation when its input switches on.
 */
public interface ISimCtrlDevice extends ISinkDevice {
}
