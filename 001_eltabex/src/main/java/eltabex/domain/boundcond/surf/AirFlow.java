/*
 * Describes an air-flow boundary as a rate, a velocity profile and an optional duct. Rate is the
 * base for four macro kinds: NormalVel, VolumeFlux and TotalMassFlux go through ValRate, which
 * adds one value, while ExSpecMassFlux carries no value and relies on the injected species. Every
 * Rate also holds two tangential velocity components, a time function and an optional species
 * injection list, whose injType must suit the kind. Profiles are top-hat, parabolic or
 * atmospheric. Equality checks type and fields throughout, so a NormalVel never equals a
 * VolumeFlux with the same numbers.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.domain.TimeFunction;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * The information needed to specify air flow
 */
public class AirFlow implements Serializable {
	static final long serialVersionUID = 1L;

	/** Flow rate specification */
	public final Rate d_rate;
	/** Shape of velocity profile */
	public final IProfile d_profile;
	/** Optional air duct */
	public final AirDuct d_duct;

	/**
	 * The default flow is a NormalVel with zero velocities and TimeFunction.newDefault(), a
	 * top-hat profile and no duct.
	 */
	public AirFlow() {
		this(new NormalVel(), new TopHatProf(), null);
	}

	public AirFlow(final Rate rate, final IProfile profile, final AirDuct duct) {
		d_rate = rate;
		d_profile = profile;
		d_duct = duct;
	}
	
	/**
	 * The duct may be null, so it goes through theUtil.equal; rate and profile are called directly
	 * and must be non-null.
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof AirFlow)) return false;
		final AirFlow af = (AirFlow) obj;
		return d_rate.equals(af.d_rate) && d_profile.equals(af.d_profile) &&
			theUtil.equal(d_duct, af.d_duct);
	}

	////////////////////////////////////////////////////////////////////
	//
	// Profile types
	//
	
	public static interface IProfile extends Serializable { }

	/** Superclass for macro profiles that have a value (e.g. Vz [m/s]). */
	public static abstract class ValRate extends Rate {
		static final long serialVersionUID = 1L;
		/** Value [velocity, mass rate, volume rate] corresponding to this profile */
		public final UnitDouble val;

		public ValRate(final UnitDouble value, final UnitDouble tanVU,
				final UnitDouble tanVV, final TimeFunction func, final SpecInjList specInj) {
			super(tanVU, tanVV, func, specInj);
			// Value-carrying rates accept only a null injection list or one whose injType is 1;
			// this is an assert, so it is checked only when assertions are enabled.
			assert specInjValid(specInj);
			val = value;
		}
		
		public boolean equals(final Object obj) {
			if (!(obj instanceof ValRate)) return false;
			final ValRate vr = (ValRate) obj;
			// super.equals first requires a Rate and compares tangential velocities, time function
			// and injection list; only then is the value compared.
			return super.equals(obj) && val.equals(vr.val);
		}
		
		static public boolean specInjValid(final SpecInjList specInj) {
			// Static so a list can be checked before a rate is built; null means no species
			// injection.
			return specInj == null || specInj.injType == 1;
		}
	}

	/** Normal velocity macro [m/s] */
	public static class NormalVel extends ValRate {
		static final long serialVersionUID = 1L;

		/**
		 * The normal velocity is built with the same SIUS.newud code as the two tangential
		 * components, all zero.
		 */
		public NormalVel() {
			this(SIUS.newud(0., 8), SIUS.newud(0., 8),
					SIUS.newud(0., 8), TimeFunction.newDefault(), null);
		}

		public NormalVel(final UnitDouble vel, final UnitDouble tanVU, final UnitDouble tanVV,
				final TimeFunction func, final SpecInjList specInj) {
			super(vel, tanVU, tanVV, func, specInj);
		}
		
		public boolean equals(final Object obj) {
			// The type test is what keeps a NormalVel from equalling another ValRate kind with
			// matching fields, since ValRate.equals only requires a ValRate.
			return (obj instanceof NormalVel) && super.equals(obj);
		}
	}

	/** Volume flow rate macro [m3/s] */
	public static class VolumeFlux extends ValRate {
		static final long serialVersionUID = 1L;

		public VolumeFlux() {
			// Only the flow value uses a different unit code from the tangential velocities; the
			// remaining defaults match NormalVel's.
			this(SIUS.newud(0., 24),
					SIUS.newud(0., 8),
					SIUS.newud(0., 8),
					TimeFunction.newDefault(), null);
		}

		public VolumeFlux(final UnitDouble vel, final UnitDouble tanVU, final UnitDouble tanVV,
				final TimeFunction func, final SpecInjList specInj) {
			super(vel, tanVU, tanVV, func, specInj);
		}
		
		public boolean equals(final Object obj) {
			return (obj instanceof VolumeFlux) && super.equals(obj);
		}
	}

	/** Total mass flow rate macro [kg/s] */
	public static class TotalMassFlux extends ValRate {
		static final long serialVersionUID = 1L;

		public TotalMassFlux() {
			// Goes straight to ValRate's constructor; the result matches going through the
			// five-argument constructor, which only forwards its arguments.
			super(SIUS.newud(0., 45),
					SIUS.newud(0., 8),
					SIUS.newud(0., 8),
					TimeFunction.newDefault(), null);
		}

		public TotalMassFlux(final UnitDouble vel, final UnitDouble tanVU,
				final UnitDouble tanVV, final TimeFunction func, final SpecInjList specInj) {
			super(vel, tanVU, tanVV, func, specInj);
		}
		
		public boolean equals(final Object obj) {
			return (obj instanceof TotalMassFlux) && super.equals(obj);
		}
	}

	/** Rate given by the injected species' mass fluxes */
	public static class ExSpecMassFlux extends Rate {
		static final long serialVersionUID = 1L;

		public ExSpecMassFlux() {
			this(SIUS.newud(0., 8), SIUS.newud(0., 8),
					TimeFunction.newDefault(), null);
		}

		public ExSpecMassFlux(final UnitDouble tanVU, final UnitDouble tanVV,
				final TimeFunction func, final SpecInjList specInj) {
			super(tanVU, tanVV, func, specInj);
			// Species-flux rates accept only a null list or one with injType 0, the opposite of
			// ValRate's rule, so one non-null injection list cannot suit both kinds; checked only
			// when assertions are enabled.
			assert specInjValid(specInj);
		}
		
		public boolean equals(final Object obj) {
			return (obj instanceof ExSpecMassFlux) && super.equals(obj);
		}
		
		static public boolean specInjValid(final SpecInjList specInj) {
			return specInj == null || specInj.injType == 0;
		}
	}
	
	/** Base class for air flow macro rates (normal vel, vol/tot mass flow rate, species mass flux) */
	public static class Rate implements Serializable {
		static final long serialVersionUID = 1L;
		/** X & Y components of tangential velocity */
		public final UnitDouble tanVelU, tanVelV;
		
		/** Time function for macro (as proportion) */
		public final TimeFunction func;
		public final SpecInjList specInj;

		/**
		 * Arguments are stored as given with no checks; subclasses validate specInj themselves.
		 */
		public Rate(final UnitDouble tanVU, final UnitDouble tanVV,
				final TimeFunction func, final SpecInjList specInj) {
			tanVelU = tanVU;
			tanVelV = tanVV;
			this.func = func;
			this.specInj = specInj;
		}

		public boolean equals(final Object obj) {
			if (!(obj instanceof Rate)) return false; 
			final Rate vr = (Rate) obj;
		    // specInj is optional and compared with theUtil.equal; the other three fields must be
		    // non-null.
		    return tanVelU.equals(vr.tanVelU) &&
		    	tanVelV.equals(vr.tanVelV) && 
		    	func.equals(vr.func) && 
		    	theUtil.equal(specInj, vr.specInj);
		}

		
	} // End Rate

	/**
	 * Information for specifying air flow for a SURF using an atmospheric boundary layer adiabatic profile
	 */
	public static class AtmosphericProf implements IProfile {
		static final long serialVersionUID = 1L;

		public final double d_exponent;
		public final UnitDouble d_origin;

		public AtmosphericProf() {
			// Defaults to an exponent of 0.3 and an origin of 10 m.
			this(0.3, new UnitDouble(10., SI.METER));
		}
		
		public AtmosphericProf(final double exponent, final UnitDouble origin) {
			d_exponent = exponent;
			d_origin = origin;
		}
		
		public boolean equals(final Object obj) {
			if (!(obj instanceof AtmosphericProf)) return false;
			final AtmosphericProf ap = (AtmosphericProf) obj;
			// The exponent is a primitive double compared with ==.
			return d_exponent == ap.d_exponent && d_origin.equals(ap.d_origin);
		}
	}

	/** parabolic profile */
	public static class ParabolicProf implements IProfile {
		static final long serialVersionUID = 1L;
		public ParabolicProf() { super(); }
		public boolean equals(final Object obj) {
			// Has no fields, so any two instances are equal.
			return (obj instanceof ParabolicProf);
		}
	}
	
	/** Flat, uniform top-hat profile */ 
	public static class TopHatProf implements IProfile {
		static final long serialVersionUID = 1L;
		public TopHatProf() { super(); }
		public boolean equals(final Object obj) {
			// Like the parabolic profile, equality is by type alone; this is the profile a default
			// AirFlow uses.
			return (obj instanceof TopHatProf);
		}
	}
}
