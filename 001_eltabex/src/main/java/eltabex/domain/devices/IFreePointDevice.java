package eltabex.domain.devices;

import eltabex.domain.geom.FreePointLoc;

/**
 * A device placed at a point of its own, not attached to a surface.
 */
public interface IFreePointDevice extends IDevice {
	/**
	 * The point the device sits at; setLocation moves it.
	 */
	public FreePointLoc getLocation();
	public void setLocation(FreePointLoc floc);
}
