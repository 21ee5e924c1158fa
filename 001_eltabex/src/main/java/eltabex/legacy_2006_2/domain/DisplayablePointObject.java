package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.UnitPoint3D;

/**
 * A device shown as a point of the model.
 */
public interface DisplayablePointObject {
	/**
	 * A single point; unlike FDSObject there is no min and max point.
	 */
	public UnitPoint3D getLocation();
}
