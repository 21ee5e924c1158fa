/*
 * Defines a named particle type wrapping a replaceable IParticleDesc, an optional FYI text and
 * custom FDS properties. Loading the class registers seven measurement capabilities with
 * ObjectMsr. The particle then produces its measurements unless its description is massless.
 * Setters fire changedEvt so observers see every edit.
 */
package eltabex.domain.particle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import eltabex.Intl;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.measure.Util;

public class Particle extends NamedPyroObject
implements IMsrProducer {
	static final long serialVersionUID = 1L;

	// measurement capabilities
	public static final int
		MSR_ACMPUA         = 0,
		MSR_CPUA           = MSR_ACMPUA+1,
		MSR_MASS_FLUX_X    = MSR_CPUA+1, // mass flux in X direction
		MSR_MASS_FLUX_Y    = MSR_MASS_FLUX_X+1, // etc
		MSR_MASS_FLUX_Z    = MSR_MASS_FLUX_Y+1,
		MSR_MPUA           = MSR_MASS_FLUX_Z+1,
		MSR_MPUV           = MSR_MPUA+1,
		MAX_MSRS           = MSR_MPUV+1;

	private String d_fyi; // arbitrary user-specified string
	private IParticleDesc d_desc;
	private CustomFDSProps d_customFDSProps;

	public Particle(String name) {
		// A new particle gets default GenericPartDesc settings.
		this(name, new GenericPartDesc());
	}

	public Particle(String name, IParticleDesc desc) {
		super(name);
		d_desc = desc;
		d_customFDSProps = new CustomFDSProps();
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Streams that lack this field would otherwise leave it null, and propEquals and propHash
		// would then throw.
		if (d_customFDSProps == null)
			d_customFDSProps = new CustomFDSProps();
	}

	public CustomFDSProps getCustomFDSProps()
		{ return d_customFDSProps; }

	public void setCustomFDSProps(CustomFDSProps customFDSProps) {
		d_customFDSProps = customFDSProps;
		changedEvt();
	}

	/**
	 * Returns an empty string rather than null when no FYI text was set.
	 */
	public String getFYI() { return d_fyi == null ? "" : d_fyi; }
	public void setFYI(String fyi) {
		d_fyi = fyi;
		changedEvt();
	}

	@SneakyThrows
	@Override public Object clone() {
		return super.clone();
	}

	@Override public boolean equals(Object o) {
		// Identity short-circuits. Otherwise the NamedPyroObject comparison and the description
		// and FDS-property comparison must both hold.
		return o == this || super.equals(o) && propEquals(o);
	}

	public boolean propEquals(Object o) {
		return o == this || o instanceof Particle &&
			d_desc.equals(((Particle)o).d_desc) &&
			d_customFDSProps.equals(((Particle)o).d_customFDSProps);
	}

	public int propHash() {
		return d_desc.hashCode() + d_customFDSProps.hashCode();
	}

	public IParticleDesc getDescription() { return d_desc; }

	public void setDescription(IParticleDesc desc) {
		// ParticleList registers and unregisters measurements based on masslessness. Switching
		// masslessness after the particle is added would leave its measurement set out of step
		// with what remove withdraws.
		assert d_desc.isMassless() == desc.isMassless();
		d_desc = desc;
		changedEvt();
	}

	public boolean isMassless() { return d_desc.isMassless(); }
	public boolean isWater() { return d_desc instanceof WaterPartDesc; }
	public boolean isFuel() { return d_desc instanceof FuelPartDesc; }
	/**
	 * Also true for fuel particles, because FuelPartDesc extends GenericPartDesc.
	 */
	public boolean isGeneric() { return d_desc instanceof GenericPartDesc; }

	static {
		// Runs once when the class loads, so every capability exists before any ObjectMsr for a
		// Particle is built.
		registerMsrCaps();
	}

	private static void registerMsrCaps(int cap, String vname, int type,
		int flags, int color)
	{
		ObjectMsr.registerCaps(Particle.class, cap, Intl.__("Particle"), vname,
			type, flags, color, false);
	}

	private static void registerMsrCaps() {
		registerMsrCaps(MSR_ACMPUA, Intl.__("Accumulated Mass Per Unit Area"),
			23, 1, 0x870011);

		registerMsrCaps(MSR_CPUA, Intl.__("Cooling Per Unit Area"),
			33, 1, 0x870011);

		registerMsrCaps(MSR_MASS_FLUX_X, Intl.__("Mass Flux of Droplets in X Direction"),
			45, 0, 0x15f00c0);

		registerMsrCaps(MSR_MASS_FLUX_Y, Intl.__("Mass Flux of Droplets in Y Direction"),
			45, 0, 0x15f00c0);

		registerMsrCaps(MSR_MASS_FLUX_Z, Intl.__("Mass Flux of Droplets in Z Direction"),
			45, 0, 0x15f00c0);

		registerMsrCaps(MSR_MPUA, Intl.__("Mass Per Unit Area"),
			23, 1, 0x870011);

		registerMsrCaps(MSR_MPUV, Intl.__("Mass Per Unit Volume"),
			4, 0, 0x13f00c1);
	}

	/* IMsrProducer */
	public List<ObjectMsr<Particle>> getMeasurements() {
		// Massless particles produce no measurements, so ParticleList adds none for them.
		if (isMassless())
			return Collections.emptyList();
		return Util.getMeasurements(this, MAX_MSRS);
	}

	public ObjectMsr getMeasurement(int cap) {
		// Callers must handle null for massless particles. Capability numbers are not
		// range-checked here.
		if (isMassless())
			return null;
		return new ObjectMsr<Particle>(this, cap);
	}

	public boolean invokesMixFrac() {
		return d_desc.invokesMixFrac();
	}
}
