/*
 * Base for named devices with no icon, the default world texture origin, and a visibility flag
 * that starts true.
 */
package eltabex.domain.devices;

import javax.swing.Icon;

import eltabex.PyroMod;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.geom.TexOrigin;

public abstract class ADevice extends NamedPyroObject implements IDevice {
	public ADevice(String name) {
		super(name);
	}
	public Icon getIcon() {
		return null;
	}
	public TexOrigin getTextureOrigin() {
		return TexOrigin.DEF_WORLD;
	}
	public boolean isVisible() {
		return d_visible;
	}
	public void setVisible(boolean visible) {
		d_visible = visible;
		// The event fires on every call, even when the flag is unchanged.
		changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
	}

	private boolean d_visible = true;

	static final long serialVersionUID = 0x1;
}
