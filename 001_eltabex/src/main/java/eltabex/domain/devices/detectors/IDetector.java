/*
 * Contract for source devices whose trip behaviour is held as a settable bitmask.
 */
package eltabex.domain.devices.detectors;

import eltabex.domain.devices.ISourceDevice;

public interface IDetector extends ISourceDevice {
	/** get bitmask from {@link eltabex.domain.devices.TripFlags} */
	public int getTripFlags();
	public void setTripFlags(final int flags);
}
