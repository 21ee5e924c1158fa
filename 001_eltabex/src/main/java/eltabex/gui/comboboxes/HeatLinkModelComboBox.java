/*
 * Lists heat link models from their manager with no empty entry, selecting either the first model
 * or the one that is passed in.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;

public class HeatLinkModelComboBox extends PyroComboBox<HeatLinkModel> {

	public HeatLinkModelComboBox(HeatLinkModelMgr mgr) {
		super(mgr, HeatLinkModel.class);
	}

	public HeatLinkModelComboBox(HeatLinkModelMgr mgr, HeatLinkModel hlm) {
		super(mgr, hlm, HeatLinkModel.class);
	}

}
