package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.util.Collection;

/**
 * The properties an FDS object (or one face of it) gives the fragments made from it.
 */
public interface IFDSProperties {
	public String getName();

	public boolean isSelected();

	public boolean isVisible();

	public Color getColor();

	public Material getMaterial();

	/**
	 * Grouped one list per event type, as Activatable.getEventsSeparatedByType.
	 */
	public Collection<ActivationEventList> getEventsSeparatedByType();

	public boolean isSawtoothed();

	public boolean isThickened();

	public boolean permitsHoles();
}
