/*
 * Holds the model's unique set of devices, with special handling for clocks and timers.
 */
package eltabex.domain.devices;

import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.managers.ADepPyroUniqueMap;

public class DeviceManager extends ADepPyroUniqueMap<IDevice> {
	public DeviceManager() {
		super(false);
	}
	public Class<IDevice> getType() {
		return IDevice.class;
	}
	protected boolean add(IDevice d) {
		// Clocks and Timers are never stored, but they are still reported as added.
		return (Clock.isClock(d) || d instanceof Timer ? true : super.add(d));
	}
	public IDevice getExisting(IDevice d) {
		// Any clock resolves to the single shared Clock instance.
		if (Clock.isClock(d))
			return Clock.INSTANCE;
		return super.getExisting(d);
	}
	
	static final long serialVersionUID = -3790241886979659396L;
}
