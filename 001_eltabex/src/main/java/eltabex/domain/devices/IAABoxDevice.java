package eltabex.domain.devices;

/**
 * A device placed over an axis-aligned box.
 */
public interface IAABoxDevice extends IDevice {
}
