/*
 * Picks a particle from the list, either selecting the first one or a given one below a named
 * empty entry.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;

public class ParticleComboBox extends PyroComboBox<Particle> {

	public ParticleComboBox(ParticleList vs) {
		super(vs, Particle.class);
	}

	public ParticleComboBox(ParticleList ps, Particle p,
			String nullName) {
		super(ps, p, nullName, Particle.class);
	}

}
