/*
 * Keeps the set of particle types, unique by name through ADepPyroUniqueMap. Measurements are kept
 * in step: adding a particle registers its measurements with the shared Measurements, and removing
 * it withdraws them. It also builds the default fuel, tracer and water particles.
 */
package eltabex.domain.particle;

import java.io.Serializable;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.domain.measure.Measurements;
import eltabex.unitsystem.SIUS;

public class ParticleList
extends ADepPyroUniqueMap<Particle>
implements Serializable, Cloneable {
	static final long serialVersionUID = 1L;

	/**
	 * Localized display names for the default particles.
	 */
	public static final String
		FUEL   = Intl.__("Fuel"),
		WATER  = Intl.__("Water"),
		TRACER = Intl.__("Tracer");

	private final Measurements d_measurements;

	public ParticleList(Measurements measurements) {
		super(false);

		d_measurements = measurements;
	}

	public Class<Particle> getType() { return Particle.class; }

	public void addDefaults() {
		// Each taskAdd result is run immediately. Adding then goes through add below, so default
		// particles register their measurements too.
		taskAdd(getDefaultFuel()).run();
		taskAdd(new Particle(Intl.__("Tracer"), new TracerPartDesc())).run();
		taskAdd(new Particle(Intl.__("Water"), new WaterPartDesc())).run();
	}

	public static Particle getDefaultFuel() {
		// The defaults use no coloring, 5000 droplets per second, the default size distribution,
		// and Output(10).
		FuelPartDesc pd = new FuelPartDesc(
			new ThermalProps(
				SIUS.newud(789.0, 4),
				SIUS.newud(2.44, 11),
				null),
			new FuelPyrolysis(
				SIUS.newud(-114.3, 1),
				SIUS.newud(78.4, 1),
				SIUS.newud(841.0, 46),
				SIUS.newud(29800.0, 48)),
			new SizeDistribution(),
			new Output(10),
			null,
			5000);

		Particle p = new Particle(Intl.__("Fuel"), pd);
		p.setFYI(Intl.__("Ethanol"));
		return p;
	}

	protected boolean add(Particle particle) {
		// Measurements are registered only when the map accepted the particle. A rejected
		// duplicate adds nothing.
		if (super.add(particle)) {
			d_measurements.taskAddAll(particle.getMeasurements()).run();
			return true;
		}
		return false;
	}

	protected boolean remove(Particle particle) {
		// Measurements are withdrawn before the particle leaves the map, whether or not the map
		// removal then succeeds.
		d_measurements.taskRemoveAll(particle.getMeasurements(), null).run();
		return super.remove(particle);
	}
}
