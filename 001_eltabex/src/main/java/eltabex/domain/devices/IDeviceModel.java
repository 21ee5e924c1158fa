/*
 * Named device model with no members of its own.
 */
package eltabex.domain.devices;

import eltabex.domain.INamed;

public interface IDeviceModel extends INamed {
    
}
