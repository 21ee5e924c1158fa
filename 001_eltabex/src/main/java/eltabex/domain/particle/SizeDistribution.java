/*
 * Describes a particle size distribution: a median diameter plus a Type strategy. Type is either
 * Constant or Rosin-Rammler. Every class here is an immutable value with field-based equality.
 */
package eltabex.domain.particle;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class SizeDistribution implements Serializable {
	static final long serialVersionUID = 1L;
	public final UnitDouble d_medianDiameter;
	public final Type d_type;

	public SizeDistribution() {
		// Default: a 500 µm median diameter with the default Rosin-Rammler parameters.
		this(new UnitDouble(500.0, SI.MICRO(SI.METER)),
			new RosinRammler());
	}

	public SizeDistribution(UnitDouble medianDiameter, Type type) {
		d_medianDiameter = medianDiameter;
		d_type = type;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SizeDistribution))
			return false;

		SizeDistribution sd = (SizeDistribution)o;
		// Delegates to Type.equals, so each Type implementation must define equality.
		return (d_medianDiameter.equals(sd.d_medianDiameter) &&
			d_type.equals(sd.d_type));
	}

	public int hashCode() {
		return 0x63434fed + d_medianDiameter.hashCode() + d_type.hashCode();
	}

	/**
	 * Marker interface for distribution shapes, which may carry their own parameters.
	 */
	public interface Type extends Serializable {
	}

	public static class Constant implements Type {
		static final long serialVersionUID = 1L;

		/**
		 * Carries no fields, so every Constant instance equals every other and they all share one
		 * hash.
		 */
		public boolean equals(Object o) { return (o == this || o instanceof Constant); }
		public int hashCode() { return 0x8233ff3a; }
	}

	public static class RosinRammler implements Type {
		static final long serialVersionUID = 1L;
		public final double d_gammaD;
		public final UnitDouble d_minDiameter;
		public final UnitDouble d_maxDiameter;
		/**
		 * The boxed Double is null when sigma is not given, so it is compared and hashed
		 * null-tolerantly.
		 */
		public final Double d_sigma;

		public RosinRammler() {
			// Defaults: gammaD 2.4, a 20 µm minimum, an infinite maximum and no sigma.
			this(2.4);
		}

		public RosinRammler(double gammaD) {
			this(gammaD, new UnitDouble(20.0, SI.MICRO(SI.METER)),
				new UnitDouble(Double.POSITIVE_INFINITY, SI.MICRO(SI.METER)),
				null);
		}

		public RosinRammler(
			double gammaD,
			UnitDouble minDiameter,
			UnitDouble maxDiameter,
			Double sigma)
		{
			d_gammaD = gammaD;
			d_minDiameter = minDiameter;
			d_maxDiameter = maxDiameter;
			d_sigma = sigma;
		}

		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof RosinRammler))
				return false;
			RosinRammler rr = (RosinRammler)o;
			// Compared with ==, so a NaN gammaD never equals anything, including itself, except
			// through the identity check above.
			return (d_gammaD == rr.d_gammaD &&
				d_minDiameter.equals(rr.d_minDiameter) &&
				d_maxDiameter.equals(rr.d_maxDiameter) &&
				theUtil.equal(d_sigma, rr.d_sigma));
		}

		public int hashCode() {
			return 0x2364af34 + theUtil.hashCode(d_gammaD) +
				d_minDiameter.hashCode() + d_maxDiameter.hashCode() +
				theUtil.hashCode(d_sigma);
		}
	}
}
