package eltabex.domain.devices;

import melvotra.units.UnitLineSeg3D;

/**
 * A device placed along a line segment.
 */
public interface IBeamDevice extends IDevice {
	/**
	 * The segment the device lies along, with units.
	 */
	public UnitLineSeg3D getBeam();
}
