/*
 * Combo box of sprinkler link models from their manager, created either with no initial choice or
 * with a given model preselected.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;

public class SprinklerLinkModelComboBox extends PyroComboBox<SprinklerLinkModel>
{
	public SprinklerLinkModelComboBox(SprinklerLinkModelMgr mgr)
	{
		super(mgr, SprinklerLinkModel.class);
	}

	public SprinklerLinkModelComboBox(SprinklerLinkModelMgr mgr, SprinklerLinkModel mdl)
	{
		super(mgr, mdl, SprinklerLinkModel.class);
	}
}
