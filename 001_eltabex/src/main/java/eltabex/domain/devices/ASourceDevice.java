/*
 * Shared base for source devices, adding nothing beyond the named device base.
 */
package eltabex.domain.devices;

public abstract class ASourceDevice extends ADevice implements ISourceDevice {

	public ASourceDevice(String name) {
		super(name);
	}

	static final long serialVersionUID = -2491673235171701479L;

}
