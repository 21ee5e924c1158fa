/*
 * Marker type for spray devices; it adds nothing to IDevice.
 */
package eltabex.domain.devices.sprayers;

import eltabex.domain.devices.IDevice;

public interface ISprayer extends IDevice {

}
