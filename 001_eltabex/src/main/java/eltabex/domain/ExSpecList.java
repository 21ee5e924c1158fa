/*
 * Holds the model's extra species and two static tables. PREDEFINED maps each Predefined
 * constant's name to its species. MIXFRAC_EXSPECS lists the placeholder species of the MixFrac
 * constants. add and remove keep the shared Measurements collection in step with the species.
 * Mixture-fraction species are never stored here, and getExisting maps them to their enum instance
 * instead.
 */
package eltabex.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.units.UnitDouble;

/** This class is for the collection of the current extra species in
 *  the model. ExSpecs are unique on name, and thus on value. */
public class ExSpecList extends ADepPyroUniqueMap<ExSpec>{
	static final long serialVersionUID = 1L;

	/** predefined species names currently supported */
	public static final Map<String, ExSpec> PREDEFINED = new LinkedHashMap<String, ExSpec>();
	
	public static final ExSpec[] MIXFRAC_EXSPECS;
	
	/**
	 * Each constant holds an ExSpec built with a non-zero id, so isMixFracOnly is true for it, and
	 * ExSpec.getName returns this constant's name through getMFSpec.
	 */
	public static enum MixFrac {
		FUEL("fuel", 1),
		OXYGEN("oxygen", 2),
		NITROGEN("nitrogen", 3),
		WATER_VAPOR("water vapor", 4),
		CARBON_DIOXIDE("carbon dioxide", 5),
		CARBON_MONOXIDE("carbon monoxide", 6),
		HYDROGEN("hydrogen", 7),
		SOOT("soot", 8),
		OTHER("other", 9);
		
		public final ExSpec spec;
		public final String name;
		
		private MixFrac(String name, int id) {
			this.spec = new ExSpec(id);
			this.name = name;
		}
		
		public Measurement getMsr(int msrType) {
			return this.spec.getMeasurement(msrType);
		}
	};
	
	/**
	 * Each constant builds a predefined species with molar weight in g/mol and Lennard-Jones sigma
	 * and epsilon/K. For example, AIR has 29 g/mol, 3.711 Angstrom and 78.6 K.
	 */
	public static enum Predefined {
		AIR("AIR", 29, 3.711, 78.6),
		ARGON("ARGON", 40, 3.42, 124.0),
		CARBON_DIOXIDE("CARBON DIOXIDE", 44, 3.941, 195.2),
		CARBON_MONOXIDE("CARBON MONOXIDE", 28, 3.69, 91.7),
		ETHANOL("ETHANOL", 46, 4.53, 362.6),
		ETHYLENE("ETHYLENE", 28, 4.163, 224.7),
		HELIUM("HELIUM", 4, 2.551, 10.22),
		HYDROGEN("HYDROGEN", 2, 2.827, 59.7),
		HYDROGEN_BROMIDE("HYDROGEN BROMIDE", 81, 3.353, 449),
		HYDROGEN_CHLORIDE("HYDROGEN CHLORIDE", 36, 3.339, 344.7),
		HYDROGEN_CYANIDE("HYDROGEN CYANIDE", 26, 3.63, 569.1),
		HYDROGEN_FLOURIDE("HYDROGEN FLOURIDE", 20, 3.148, 330),
		METHANE("METHANE", 16, 3.758, 148.6),
		METHANOL("METHANOL", 32, 3.626, 481.8),
		N_HEXANE("N-HEXANE", 86, 4.524, 199.41),
		N_HEPTANE("N-HEPTANE", 100, 4.701, 205.75),
		N_OCTANE("N-OCTANE", 114, 4.892, 231.16),
		N_DECANE("N-DECANE", 142, 5.233, 226.46),
		NITROGEN("NITROGEN", 28, 3.798, 71.4),
		OXYGEN("OXYGEN", 32, 3.467, 106.7),
		PROPANE("PROPANE", 44, 5.118, 237.1),
		TOLUENE("TOLUENE", 92, 5.698, 480),
		WATER_VAPOR("WATER VAPOR", 18, 2.641, 809.1);

		public final ExSpec spec;
		
		private Predefined(String name, double molWt, double sig, double epsK) {
			spec = new ExSpec(name, true); // PREDEFINED
			spec.setMolWt(new UnitDouble(molWt, SI.GRAM.divide(SI.MOLE)));
			spec.setDNSLJ(new UnitDouble(sig, NonSI.ANGSTROM),
					new UnitDouble(epsK, SI.KELVIN));
		}
		
		public String getName() { return spec.getName(); }
	};

	static {
		// The LinkedHashMap keeps enum declaration order. Keys come from spec.getName(), which
		// returns the plain name because these species have id zero.
		for( Predefined p : Predefined.values() )
			PREDEFINED.put(p.spec.getName(), p.spec);
		
		MixFrac[] mfs = MixFrac.values();
		// Filled in MixFrac declaration order, so index 0 is FUEL and index 8 is OTHER.
		MIXFRAC_EXSPECS = new ExSpec[mfs.length];
		for( int i = 0; i < mfs.length; ++i )
			MIXFRAC_EXSPECS[i] = mfs[i].spec;
	}

	public Class<ExSpec> getType() { return ExSpec.class; }
	
	public ExSpecList(Measurements msrs) { super( false ); d_measurements = msrs; }

	/** scans all of the referenced and predefined species and returns those
	 *  predefined species that are not currently defined
	 *
	 *  @return sorted list containing the free predefined species names
	 */
	public List<String> getPredefinedSpeciesNamesFree() {
		// Works on a copy of the keys, so removing names never touches PREDEFINED itself.
		List<String> list = new ArrayList<String>(PREDEFINED.keySet());
		
		for( ExSpec es : this ) {
			final String name = es.getName();
			// Only names that are predefined get removed. A custom species named "FOO" is absent
			// from the list and leaves it unchanged.
			if( list.contains(name) ) {
				list.remove(name);
			}
		}

		// Sorts by natural String order. For example, if only ARGON is defined, the result starts
		// with AIR, CARBON DIOXIDE and CARBON MONOXIDE.
		Collections.sort(list);
		return list;
	}

	public static boolean isPredefinedSpecies(String name) { return PREDEFINED.containsKey(name); }
	
	/** handles special species (lumped mixture fraction contributers) */
	public ExSpec getExisting(ExSpec spec) {
		// Returns the shared enum instance whose id matches, instead of looking the species up in
		// the stored map.
		if( spec.isMixFracOnly() )
			return spec.getMFSpec().spec;
		return super.getExisting(spec);
	}
	
	/** does NOT assume that species already exists */
	public static ExSpec getPredefinedSpecies(String name) {
		// The assert runs only with assertions enabled. Otherwise an unknown name returns null
		// from the map.
		assert isPredefinedSpecies(name);
		
		return PREDEFINED.get(name);
	}
	
	/**
	 * Rejects mixture-fraction species so they never enter the map. Measurements are added only
	 * when the base add succeeds, so a rejected species leaves them unchanged.
	 */
	protected boolean add(ExSpec spec) {
		if( spec.isMixFracOnly() )
			return false;
		
		boolean b = super.add(spec);
		if( b ) {
			d_measurements.taskAddAll(spec.getMeasurements()).run();
		}
		return b;
	}
	
	protected boolean remove(ExSpec spec) {
		if( spec.isMixFracOnly() )
			return false;
		
		// Removes the species' measurements before the base remove, whether or not that remove
		// finds the species.
		d_measurements.taskRemoveAll(spec.getMeasurements(), null).run();
		return super.remove(spec);
	}
	
	private final Measurements d_measurements;

}
