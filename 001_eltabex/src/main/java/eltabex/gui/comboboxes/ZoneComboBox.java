/*
 * Combo box of zones from any zone manager, optionally preselecting a given zone.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.managers.IPyroManager;
import eltabex.domain.zones.Zone;

public class ZoneComboBox extends PyroComboBox<Zone>
{
	public ZoneComboBox(IPyroManager<Zone> mgr)
	{
		super(mgr, Zone.class);
	}

	public ZoneComboBox(IPyroManager<Zone> mgr, Zone zone)
	{
		super(mgr, zone, Zone.class);
	}
}
