package eltabex.domain.devices.measurers;

import eltabex.Intl;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.measure.Measurements;

public class Clock extends GasPointMeasurer {
	static final long serialVersionUID = 1L;
	public static final Clock INSTANCE = new Clock();

	private Clock() {
		this(Intl.__("TIME"));
	}
	/**
	 * Create a clock with the given name
	 * @param name the name of the clock device
	 */
	private Clock(String name) {
		super(name, Measurements.TIME, new FreePointLoc());
	}
	@Override
	public boolean equals(Object o) {
		// Any device that measures TIME counts as equal to the clock, not only the singleton.
		return (o == this) || isClock(o);
	}
	public static boolean isClock(Object o) {
		// Only measurement 0 is checked, so a device measuring several things counts as a clock
		// only if its first measurement is TIME.
		return (o instanceof Clock) ||
			((o instanceof IMeasurer) &&
			((IMeasurer) o).getMeasurement(0).equals(Measurements.TIME));
	}
}
