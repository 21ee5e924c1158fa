/*
 * Describes a particle's melting and optional evaporation: the vaporization temperature, the heat
 * of vaporization and an optional evaporated species. As a direct dependent it reports its
 * reference to that species for dependency snapshots, and it swaps the reference when the species
 * is replaced. The temperatures and heat are immutable. Only the evaporation flag and the species
 * reference are mutable.
 */
package eltabex.domain.particle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.EmptyTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class Pyrolysis implements Serializable, IDirectDependent {
	static final long serialVersionUID = 1L;
	/**
	 * Melting temperature, compared without a null check, so it must not be null.
	 */
	public final UnitDouble d_meltingTemp;

	private boolean d_evaporate;
	public final UnitDouble d_vapTemp;
	public final UnitDouble d_heatOfVap;
	/**
	 * The only field that a replacement task rewrites. It is included in hashCode, so a
	 * replacement changes the hash.
	 */
	private ExSpec d_vapSpec;

	public Pyrolysis() {
		// Defaults: melting at 0 °C, evaporating at 100 °C, and no vaporization species.
		this(
			new UnitDouble(0.0, SI.CELSIUS),
			true,
			new UnitDouble(100.0, SI.CELSIUS),
			SIUS.newud(2259.0, 46),
			null);
	}

	protected Pyrolysis(UnitDouble meltingTemp, boolean evaporate,
		UnitDouble vaporizationTemp, UnitDouble heatOfVaporization,
		ExSpec vaporizationSpecies)
	{
		d_meltingTemp = meltingTemp;
		d_evaporate = evaporate;
		d_vapTemp = vaporizationTemp;
		d_heatOfVap = heatOfVaporization;
		d_vapSpec = vaporizationSpecies;
		// With evaporation off, the temperature and heat may be null. The nullable fields are
		// therefore compared with theUtil.equal.
		assert !evaporate || d_vapTemp != null && d_heatOfVap != null :
			"If evaporation is turned on, the vaporazation temperature and" +
			" heat of vaporazation must be specified";
	}

	public static Pyrolysis evapOff(UnitDouble meltingTemp) {
		// Turns evaporation off, leaving the vaporization fields and species null.
		return new Pyrolysis(meltingTemp, false, null, null, null);
	}

	public static Pyrolysis evapOn(UnitDouble meltingTemp,
		UnitDouble vaporizationTemp, UnitDouble heatOfVaporization,
		ExSpec vaporizationSpecies)
	{
		return new Pyrolysis(meltingTemp, true, vaporizationTemp,
			heatOfVaporization, vaporizationSpecies);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Pyrolysis))
			return false;

		Pyrolysis pyro = (Pyrolysis)o;
		return (d_meltingTemp.equals(pyro.d_meltingTemp) &&
			d_evaporate == pyro.d_evaporate &&
			theUtil.equal(d_vapTemp, pyro.d_vapTemp) &&
			theUtil.equal(d_heatOfVap, pyro.d_heatOfVap) &&
			theUtil.equal(d_vapSpec, pyro.d_vapSpec));
	}

	public int hashCode() {
		return 0x6247f736 + d_meltingTemp.hashCode() +
			theUtil.hashCode(d_evaporate) + theUtil.hashCode(d_vapTemp) +
			theUtil.hashCode(d_heatOfVap) + theUtil.hashCode(d_vapSpec);
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// Must come before defaultReadObject, so that a stream which stores the flag overwrites
		// this value.
		d_evaporate = true; // in case of old serialization where it's not defined
		in.defaultReadObject();
	}


	public boolean evaporates() {
		return d_evaporate;
	}

	public ExSpec getVaporizationSpecies() { return d_vapSpec; }

	/* IDirectDependent */
	public <T extends IPyroObject> void removeInvalidReplacements(T remove,
		Set<T> replacements) {

		// The only dependency held is the vaporization species, so only ExSpec candidates can be
		// valid replacements.
		Util.removeAllNotOfType(replacements, ExSpec.class, false);
	}

	public Task taskReplaceDep(IPyroObject remove, IPyroObject replace) {
		// Identity check: any object other than the current species needs no change, so an empty
		// task is returned.
		if (remove != d_vapSpec)
			return EmptyTask.INSTANCE;

		return new AReplaceRefTask<ExSpec>(remove, replace) {
			protected void set(ExSpec mtl) { d_vapSpec = mtl; }
		};
	}

	public boolean takeDepSnapshot(DepSnapshot snapshot) {
		// Records the single edge from this object to its species. The species may be null when
		// none is set.
		return snapshot.add(this, d_vapSpec);
	}
}
