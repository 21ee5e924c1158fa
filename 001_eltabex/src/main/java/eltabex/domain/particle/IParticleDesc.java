/*
 * The contract that every particle description supplies to Particle: mass, mixture-fraction
 * behavior, color and output settings.
 */
package eltabex.domain.particle;

import java.awt.Color;
import java.io.Serializable;

public interface IParticleDesc extends Serializable {
	public boolean isMassless();
	public boolean invokesMixFrac();

	public Color getColor();

	public Output getOutput();
	public IParticleDesc setOutput(Output output);
}
