package eltabex.domain.boundcond.mat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Represents the specification of a solid reaction (e.g. pyrolysis).
 * @see Reaction
 */
public class SolidReaction extends Reaction {
	static final long serialVersionUID = 1L;
	public final Rate d_rate;

	/**
	 * Default constructor (with no by-product species or flux components).
	 */
	public SolidReaction() {
		// The default rate pairs a fresh Rate (reference specification) with an empty by-product
		// list.
		this(new Rate(), new ReacByproducts());
	}
	
	public SolidReaction(final Rate rate, final ReacByproducts byproducts) {
		super(byproducts);
		d_rate = rate;
	}

	/**
	 * @return true if <TT>obj</TT> is a SolidReaction and has components equal
	 * to this one
	 */
	public boolean equals(final Object obj) {
	    if (!(obj instanceof SolidReaction)) return false;
	    final SolidReaction reac = (SolidReaction) obj;
		// The instanceof test runs first so the cast cannot fail; the superclass then compares the
		// by-products and this class only adds the rate.
		return super.equals(obj) && d_rate.equals(reac.d_rate);
	}

	/**
	 * Represents the default solid phase rate
	 */
	public static class Rate implements Serializable {
		static final long serialVersionUID = 1L;
		/** The temperature exponent for the pyrolysis rate */
		public final double d_tempExponent;			// n
		/** The mass fraction exponent for the pyrolysis rate */
		public final double d_massFracExponent;		// l
		/** The threshold temperature (for the pyrolysis reaction rate)*/
		public final UnitDouble d_thresholdTemp;

		/**
		 * This is the rate specification for the SolidReaction object, either
		 * A/E or the reference specification.
		 */
		public final ISpecification d_spec;
		
		/**
		 * Default rate.
		 */
		public Rate() {
			// Threshold -273.15 °C is 0 K, so no temperature lies below it; the defaults are mass
			// fraction exponent 1 and temperature exponent 0.
			this(1., 0., new UnitDouble(-273.15, SI.CELSIUS), new RefSpec());
		}
		
		/**
		 * The first argument is the mass fraction exponent and the second the temperature
		 * exponent, the reverse of the field order; callers must keep that order.
		 */
		public Rate(final double massFracExponent, final double tempExponent,
				final UnitDouble thresholdTemp, final ISpecification spec) {
			d_tempExponent = tempExponent;
			d_massFracExponent = massFracExponent;
			d_thresholdTemp = thresholdTemp;
			d_spec = spec;
		}
		
		/**
		 * @return true if this Rate has arguments equal to this one
		 */
	    public boolean equals(final Object obj) {
		    if (!(obj instanceof Rate)) return false;
		    final Rate rate = (Rate) obj;
			// The exponents are compared with ==, so NaN never equals itself and 0.0 equals -0.0.
			// The threshold may be null, but the spec must not be.
			return d_tempExponent == rate.d_tempExponent &&
					d_massFracExponent == rate.d_massFracExponent &&
					theUtil.equal(d_thresholdTemp, rate.d_thresholdTemp) &&
					d_spec.equals(rate.d_spec);
	    }

	    /**
	     * The interface for pyrolysis rate specifications (A/E or reference).
	     */
	    public static interface ISpecification extends Serializable {
	    }

	    public static class AESpec implements ISpecification {
	        static final long serialVersionUID = 1L;
	        /** Pre-exponential factor */
	        public final UnitDouble d_a;		// A
	        /** Activation energy */
	        public final UnitDouble d_e;		// E
	        
	        /**
	         * Default constructor.
	         */
	        public AESpec() {
	            // The numbers 50 and 54 are unit ids passed to SIUS; the A default is 1e13 and the
	            // E default is 0.
	            this(SIUS.newud(1e13, 50), SIUS.newud(0., 54));
	        }

	        public AESpec(final UnitDouble a, final UnitDouble e) {
	            d_a = a;
	            d_e = e;
	        }
	        
		    /**
		     * Fields are final, so after default deserialization the converted value can only be
		     * written back reflectively.
		     */
		    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		        in.defaultReadObject();
		        // files older than version 34: reassign A with the current unit
		        if (in instanceof EltaBexObjectInputStream && ((EltaBexObjectInputStream) in).getVersion() < 34) {
		            // For example, a stored 2.5 keeps its magnitude and is simply relabelled with
		            // unit 50, with no conversion of the number.
		            final double dbl = d_a.getValueNoUnit();
		            final UnitDouble uvA = new UnitDouble(dbl, SIUS.unit(50));
		            try {
		            	// A reflection failure is rethrown as IOException so it surfaces as a read
		            	// error.
		            	Util.assignFinalField(this, "d_a", uvA);
		            } catch (final Exception e) { throw new IOException(e); }
		        }
		    }
		    
		    /**
		     * @return true if this AESpec has arguments equal to this one
		     */
		    public boolean equals(final Object obj) {
		        if (!(obj instanceof AESpec)) return false;
			    final AESpec cmp = (AESpec) obj; 
		        return d_a.equals(cmp.d_a) && d_e.equals(cmp.d_e);
		    }
	    }

	    public static class RefSpec implements ISpecification {
	        static final long serialVersionUID = 1L;
	        public final UnitDouble d_refTemp;
	        public final UnitDouble d_pyrolysisRange;
	        public final UnitDouble d_heatingRate;

	        /**
	         * Defaults: reference temperature 100 °C, pyrolysis range 80 °C and heating rate 5
	         * K/min.
	         */
	        public RefSpec() {
	            this(new UnitDouble(100., SI.CELSIUS),
	            		new UnitDouble(80., SI.CELSIUS),
	            		new UnitDouble(5., SI.KELVIN.divide(NonSI.MINUTE)));
	        }
	        
	        public RefSpec(final UnitDouble refTemp,
	        		final UnitDouble pyrolysisRange, final UnitDouble heatingRate) {
	            d_refTemp = refTemp;
	            d_pyrolysisRange = pyrolysisRange;
	            d_heatingRate = heatingRate;
	        }

		    /**
		     * @return true if this RefSpec has arguments equal to this one
		     */
		    public boolean equals(final Object obj) {
		        if (!(obj instanceof RefSpec)) return false;
			    final RefSpec cmp = (RefSpec) obj; 
		        return d_refTemp.equals(cmp.d_refTemp) &&
		        		d_pyrolysisRange.equals(cmp.d_pyrolysisRange) &&
		        		d_heatingRate.equals(cmp.d_heatingRate);
		    }

		    // replace fields missing from older serialized objects with defaults
		    private Object readResolve() throws ObjectStreamException {
		        // make sure pyrolysis range and heating rate have been initialized
		    	UnitDouble pyroRange = d_pyrolysisRange;
		    	UnitDouble heatRate = d_heatingRate;
		        // If either field is missing, both are taken from the defaults together, so a
		        // stored value of the other one is replaced as well.
		        if (pyroRange == null || heatRate == null) {
		            final RefSpec def = new RefSpec();
		            pyroRange = def.d_pyrolysisRange;
		            heatRate = def.d_heatingRate;
		        }
		        return new RefSpec(d_refTemp, pyroRange, heatRate);
		    }
	    }
	}
}
