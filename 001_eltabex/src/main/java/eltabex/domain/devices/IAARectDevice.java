package eltabex.domain.devices;

/**
 * A device placed over an axis-aligned rectangle.
 */
public interface IAARectDevice extends IDevice {
}
