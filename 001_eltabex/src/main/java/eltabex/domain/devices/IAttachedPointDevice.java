/*
 * Device located at an attached point, which also exposes that position as a free location.
 */
package eltabex.domain.devices;

import eltabex.domain.geom.AttachedPointLoc;
import eltabex.domain.geom.FreePointLoc;

public interface IAttachedPointDevice {
    FreePointLoc getLocation();
    AttachedPointLoc getAttachedLocation();
    void setLocation(AttachedPointLoc loc);
}
