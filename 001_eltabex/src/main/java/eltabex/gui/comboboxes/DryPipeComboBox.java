/*
 * Lists the device manager's dry pipes after an empty entry labelled "None", and selects the first
 * pipe when created.
 */
package eltabex.gui.comboboxes;

import eltabex.Intl;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.managers.IPyroManager;

public class DryPipeComboBox extends PyroComboBox<DryPipe> {
	public DryPipeComboBox(DeviceManager mgr) {
		super(mgr.toManager(DryPipe.class), "None", DryPipe.class);
	}

	@Override
	protected String getObjName(IPyroManager<DryPipe> mgr, DryPipe obj) {
		final String base = super.getObjName(mgr, obj);
		// Each name is the manager's description followed by the translated delay suffix.
		return base + String.format(Intl.__(" (%s delay)"), obj.getDelay()
				.toString());
	}

}
