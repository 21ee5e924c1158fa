/*
 * Pairs a duct's zone path with its maximum pressure as an immutable, serializable value that is
 * equal only when both fields match.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import melvotra.units.UnitDouble;

/**
 * An air duct with its path and maximum pressure
 */
public class AirDuct implements Serializable {
	static final long serialVersionUID = 1L;
	public final ZonePath d_ductPath;
	public final UnitDouble d_maxPressure;
	
	public AirDuct(final ZonePath ductPath, final UnitDouble maxPress) {
		d_ductPath = ductPath;
		d_maxPressure = maxPress;
	}
	
	public boolean equals(final Object obj) {
	    if (this == obj) return true;
	    if (!(obj instanceof AirDuct)) return false;
	    final AirDuct ad = (AirDuct) obj;
	    // Both fields are dereferenced, so a duct built with a null path or pressure cannot be
	    // compared.
	    return d_maxPressure.equals(ad.d_maxPressure) && d_ductPath.equals(ad.d_ductPath);
	}
}
