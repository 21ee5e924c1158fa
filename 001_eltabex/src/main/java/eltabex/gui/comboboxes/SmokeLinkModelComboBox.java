/*
 * Lists smoke link models from any manager of that type with no empty entry, selecting either the
 * first model or the one that is passed in.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.managers.IPyroManager;

public class SmokeLinkModelComboBox extends PyroComboBox<SmokeLinkModel> {

	public SmokeLinkModelComboBox(IPyroManager<SmokeLinkModel> mgr) {
		super(mgr, SmokeLinkModel.class);
	}

	public SmokeLinkModelComboBox(IPyroManager<SmokeLinkModel> mgr, SmokeLinkModel model) {
		super(mgr, model, SmokeLinkModel.class);
	}

}
