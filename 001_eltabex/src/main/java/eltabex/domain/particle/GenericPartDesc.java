/*
 * Bundles the thermal, pyrolysis, size-distribution, output and coloring settings of a particle,
 * together with an emission rate, as an immutable value. Equality and hashing cover every field.
 * Changing the output produces a modified clone rather than mutating this instance.
 */
package eltabex.domain.particle;

import java.awt.Color;

import eltabex.util.Util;

import melvotra.util.theUtil;

public class GenericPartDesc implements IParticleDesc, Cloneable {
	static final long serialVersionUID = 1L;
	public final ThermalProps d_thermalProps;
	public final Pyrolysis d_pyrolysis;
	public final SizeDistribution d_sizeDist;
	public final Output d_output;
	public final IColoring d_coloring;
	public final int d_dropsPerSec;

	public GenericPartDesc(
		ThermalProps thermalProps,
		Pyrolysis pyrolysis,
		SizeDistribution sizeDist,
		Output output,
		IColoring coloring,
		int dropletsPerSecond)
	{
		d_thermalProps = thermalProps;
		d_pyrolysis    = pyrolysis;
		d_sizeDist     = sizeDist;
		d_output       = output;
		d_coloring     = coloring;
		d_dropsPerSec  = dropletsPerSecond;
	}

	public GenericPartDesc() {
		// Defaults: no coloring, 5000 droplets per second, and Output(10), which means a 60 s age
		// and a sampling factor of 10.
		this(
			new ThermalProps(),
			new Pyrolysis(),
			new SizeDistribution(),
			new Output(10),
			null,
			5000);
	}

	/**
	 * Object.clone copies shallowly, so a clone shares all of its component objects with the
	 * original.
	 */
	protected GenericPartDesc clone() {
		try {
			return (GenericPartDesc)super.clone();
		} catch (CloneNotSupportedException cnse) {
			// can't get here
			return null;
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof GenericPartDesc))
			return false;

		GenericPartDesc part = (GenericPartDesc)o;

		// Only d_coloring is compared null-tolerantly. A null in any other component makes this
		// method throw.
		return (d_thermalProps.equals(part.d_thermalProps) &&
			d_pyrolysis.equals(part.d_pyrolysis) &&
			d_sizeDist.equals(part.d_sizeDist) &&
			d_output.equals(part.d_output) &&
			theUtil.equal(d_coloring, part.d_coloring) &&
			d_dropsPerSec == part.d_dropsPerSec);
	}

	public int hashCode() {
		return 0x02342a54 +
			d_thermalProps.hashCode() +
			d_pyrolysis.hashCode() +
			d_sizeDist.hashCode() +
			d_output.hashCode() +
			theUtil.hashCode(d_coloring) +
			d_dropsPerSec;
	}

	public Color getColor() {
		// A null coloring or a DropletColoring both fall through to yellow.
		if (d_coloring instanceof ConstColoring)
			return ((ConstColoring)d_coloring).d_color;
		else
			return Color.YELLOW;
	}

	public boolean isMassless() { return false; }
	public boolean invokesMixFrac() { return false; }

	public Output getOutput() { return d_output; }

	public IParticleDesc setOutput(Output output) {
		// The clone keeps the original untouched. The clone's final d_output is then overwritten,
		// so the caller must use the returned object.
		GenericPartDesc ret = clone();
		try {
			Util.assignFinalField(ret, "d_output", output);
		} catch (Exception e) {
			assert false;
			e.printStackTrace();
		}
		return ret;
	}
}
