package eltabex.domain.devices.detectors;

import org.jscience.physics.units.SI;

import eltabex.domain.NamedPyroObject;
import eltabex.domain.devices.IDeviceModel;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Shared set of sprinkler link properties; many links can point at one model.
 */
public class SprinklerLinkModel extends NamedPyroObject implements IDeviceModel {
	static final long serialVersionUID = 1L;

	private String d_fyi;

	/**
	 * RTI for this link
	 */
	private UnitDouble d_rti;

	/**
	 * Activation temperature of this link
	 */
	private UnitDouble d_activationTemp;
	
	/**
	 * Initial temperature of this link
	 */
	private UnitDouble d_initTemp;

	/**
	 * Conduction factor for this link
	 */
	private UnitDouble d_cFactor;

	/**
	 * Create a sprinkler link with default values
	 * @param name the name of this link
	 */
	public SprinklerLinkModel(String name) {
		// Defaults: RTI 100, no initial temperature, activation at 74 Celsius, conduction factor
		// 0.
		this(name, new UnitDouble(100, SIUS.getInstance().getRtiUnit()), null,
			new UnitDouble(74, SI.CELSIUS), SIUS.newud(0, 60));
	}
	/**
	 * Create a sprinkler link
	 */
	public SprinklerLinkModel(String name, UnitDouble rti, UnitDouble initTemp,
		UnitDouble activationTemp, UnitDouble cFactor) {
		super(name);
		d_rti = rti;
		d_activationTemp = activationTemp;
		d_initTemp = initTemp;
		d_cFactor = cFactor;
	}
	public String getFYI() {
		// An unset note reads as an empty string, never null.
		return d_fyi == null? "" : d_fyi;
	}
	public void setFYI(String fyi) {
		d_fyi = fyi;
		changedEvt();
	}
	/**
	 * Check whether the objects are strictly equal, meaning that their names
	 * are also equal
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		// Name equality from the superclass plus property equality from propEquals.
		return super.equals(o) && propEquals(o);
	}
	/**
	 * Check whether the properties of the two objects are the same (ignoring
	 * their names)
	 * @return true if the properties are the same
	 */
	public boolean propEquals(Object o) {
		if (o == this) return true;
		if (!(o instanceof SprinklerLinkModel)) return false;
		SprinklerLinkModel dl = (SprinklerLinkModel) o;
		// The initial temperature may be null, so it is compared with a null-tolerant helper; the
		// other three fields must be non-null here.
		return d_cFactor.equals(dl.d_cFactor) &&
			d_rti.equals(dl.d_rti) &&
			d_activationTemp.equals(dl.d_activationTemp) &&
			theUtil.equal(d_initTemp, dl.d_initTemp);
	}
	/**
	 * Hash that matches propEquals: it ignores the name and treats a null initial temperature as
	 * allowed.
	 */
	public int propHash() {
		int hash = 0;
		hash += d_cFactor.hashCode();
		hash += d_rti.hashCode();
		hash += d_activationTemp.hashCode();
		hash += theUtil.hashCode(d_initTemp);
		return hash;
	}
	public UnitDouble getRti() {
		return d_rti;
	}
	public void setRti(UnitDouble rti) {
		d_rti = rti;
		changedEvt();
	}
	/**
	 * Get the initial temperature of this link
	 * @return the initial temperature, or null if not set
	 */
	public UnitDouble getInitialTemp() {
		return d_initTemp;
	}
	public void setInitialTemp(UnitDouble initTemp) {
		d_initTemp = initTemp;
		changedEvt();
	}
	/**
	 * Get the activation temperature of this link
	 * @return the activation temperature
	 */
	public UnitDouble getActivationTemp() {
		return d_activationTemp;
	}
	public void setActivationTemp(UnitDouble activationTemp) {
		d_activationTemp = activationTemp;
		changedEvt();
	}
	public UnitDouble getCFactor() {
		return d_cFactor;
	}
	public void setCFactor(UnitDouble cFactor) {
		d_cFactor = cFactor;
		changedEvt();
	}
}
