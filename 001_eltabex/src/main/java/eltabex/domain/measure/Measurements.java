/*
 * Holds the set of measurements available to a simulation, keyed by equality so that one stored
 * instance stands for each distinct measurement. The public static fields below are the predefined
 * measurements. Reflection over them fills the collection on construction and when older saved
 * streams are read, and it also removes the ones marked FDSDeprecated. Every insertion and removal
 * goes through add and remove, which keep d_map and the parent manager in step. The add and delete
 * tasks call back into those same two methods.
 */
package eltabex.domain.measure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.managers.APyroManager;
import eltabex.domain.tasks.APyroManAddTask;
import eltabex.domain.tasks.APyroManDeleteTask;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.util.ANameSorter;

import melvotra.util.FilteredSet;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Collection of all possible measurements for a simulation
 */
public class Measurements extends APyroManager<Measurement> {
	static final long serialVersionUID = 1;

	@Override
	public Class<Measurement> getType() {
		return Measurement.class;
	}

	/**
	 * Runs after default deserialization, so d_map is already restored. The version steps apply
	 * only when the stream is an EltaBexObjectInputStream, and any other stream gets no migration.
	 * For a version below 22 both steps run, so TIME is removed and then re-added as a clone by
	 * addMissingPredefs, because TIME carries no FDSDeprecated mark.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (in instanceof EltaBexObjectInputStream) {
			EltaBexObjectInputStream pin = (EltaBexObjectInputStream)in;
			if (pin.getVersion() < 22) {
				remove(Measurements.TIME);
			}
			if (pin.getVersion() < 30) {
				addMissingPredefs();
			}
		}
	}

	@SneakyThrows
	private void addMissingPredefs() {
		// getFields returns only public fields, and f.get(null) below reads them as static fields.
		Field[] flist = Measurements.class.getFields();
		try {
			for (Field f : flist) {
				// Deprecated predefs are never re-added, which keeps this step consistent with
				// removeDeprecated.
				if (f.getAnnotation(FDSDeprecated.class) != null)
					continue;
				Object o = f.get(null);
				// A clone is stored rather than the static constant. Because add rejects anything
				// equal to an entry already in d_map, calling this on a populated collection adds
				// only the predefs that are missing.
				if (o instanceof Measurement)
					add((Measurement)((Measurement)o).clone());
			}
		} catch (IllegalAccessException e) { assert false; }
		// Each mixture-fraction species contributes its measurements through the add task, which
		// is run at once. Those measurements again go through add, so duplicates are skipped.
		for (ExSpec spec : ExSpecList.MIXFRAC_EXSPECS)
			taskAddAll(spec.getMeasurements()).run();
	}

	/**
	 * Delete deprecated measurements that are still in the collection
	 * @return Number of measurements successfully deleted
	 */
	public int removeDeprecated() {
		// Counts only the measurements that were actually present. Calling this twice returns 0
		// the second time.
		int total = 0;
		try {
			for (Field f : Measurements.class.getFields()) {
				FDSDeprecated fd = f.getAnnotation(FDSDeprecated.class);
				if (fd == null)
					continue;
				Object o = f.get(null);
				if (o instanceof Measurement) {
					// The static constant is passed, not the stored clone, so the match relies on
					// the measurement's equals and hashCode in d_map.remove.
					if (remove((Measurement)o))
						++total;
				}
			}
		} catch (IllegalAccessException e) { assert false; }
		return total;
	}

	/**
	 * Find a measurement for a particular extra species output
	 * @param mf   Mixture Fraction to search for
	 * @param id   Identifier for the extra-species measurement
	 * @return ObjectMsr of the right type, or null if there is none
	 */
	public ObjectMsr<ExSpec> findExSpecMsr(ExSpecList.MixFrac mf, int id) {
		// This is a linear scan over every stored measurement, and the first match is returned.
		ObjectMsr<ExSpec> msr;
		for (Measurement m : this) {
			if (!(m instanceof ObjectMsr))
				continue;
			// This guard makes the unchecked cast below sound for getSource. The MixFrac
			// comparison uses identity (==), not equals.
			if (!(((ObjectMsr<?>)m).getSource() instanceof ExSpec))
				continue;
			msr = (ObjectMsr<ExSpec>)m;
			if (msr.getID() == id && msr.getSource().getMFSpec() == mf)
				return msr;
		}
		return null;
	}

	/**
	 * Get the set of all Measurements matching given criteria
	 * @param outputTypes Output types that must all be supported
	 */
	public Set<Measurement> getQuantities(final int outputTypes) {
		// shouldFilter returning true excludes a measurement. For example, one that supports only
		// some of the requested output flags is dropped.
		IObjectFilter<Measurement> filter = new IObjectFilter<Measurement>() {
			@Override
			public boolean shouldFilter(Measurement msr) {
				return !msr.canOutputAll(outputTypes);
			}
		};
		return getQuantities(filter);
	}

	/**
	 * Get the set of all Measurements matching given criteria
	 * @param outputTypes   Output types that must all be supported
	 * @param quantityTypes Quantity types to match
	 */
	public Set<Measurement> getQuantities(int outputTypes, int ... quantityTypes) {
		return getQuantities(new TypeFilter(outputTypes, quantityTypes));
	}

	/*
	 * Get the set of all quantities matching a IObjectFilter<Measurement>
	 * @param filter
	 */
	public Set<Measurement> getQuantities(IObjectFilter<Measurement> filter) {
		// The result is built over d_map's key set rather than a copied list.
		return new FilteredSet<Measurement>(d_map.keySet(), Measurement.class, filter);
	}

	public static Collection<Measurement> sort(Collection<? extends Measurement> c) {
		// Ordering is by the user-facing description, not by the field name or the ID.
		ANameSorter<Measurement> ns = new ANameSorter<Measurement>() {
			@Override protected String getName(Measurement o) {
				return o.getDescription();
			}
		};
		return theUtil.sort(ns, c);
	}

	public static enum VelocitySign {
		ALWAYS_POSITIVE
		,MATCH_U
		,MATCH_V
		,MATCH_W
		;

		@Override
		public String toString() {
			// The four constants each map to a localized label. The default branch only satisfies
			// the compiler's need for a return after the switch.
			switch (this) {
				case ALWAYS_POSITIVE: return Intl.__("Always Positive");
				case MATCH_U        : return Intl.__("Match U");
				case MATCH_V        : return Intl.__("Match V");
				case MATCH_W        : return Intl.__("Match W");
				default             : return "";
			}
		}
	}

	/*
	 * PREDEFINED MEASUREMENTS
	 */

	public static final StaticMsr ABSORPTION_COEFFICIENT = new StaticMsr(0, Intl.__("Absorption Coefficient"), 13, 0, 18809057);

	/**
	 * Any public field of this class whose value is a Measurement is picked up by
	 * addMissingPredefs. Declaring a new one here therefore makes it predefined unless it is
	 * annotated FDSDeprecated.
	 */
	public static final StaticMsr AVERAGE_SPECIFIC_HEAT = new StaticMsr(8767, Intl.__("Average Specific Heat"), 11, 0, 18809057);

	public static final StaticMsr CONDUCTIVITY = new StaticMsr(39677, Intl.__("Conductivity"), 19, 0, 18809057);
	public static final StaticMsr DENSITY = new StaticMsr(3, Intl.__("Density"), 4, 0, 20906465);

	public static final StaticMsr DIVERGENCE = new StaticMsr(4, Intl.__("Divergence"), 35, 0, 18809057);

	public static final StaticMsr ENTHALPY = new StaticMsr(303, Intl.__("Enthalpy"), 62, 0, 20906209);
	public static final StaticMsr EXTINCTION_COEFFICIENT = new StaticMsr(5, Intl.__("Extinction Coefficient"), 51, 0, 18809057, true);
	public static final StaticMsr FED = new StaticMsr(751, Intl.__("Fractional Effective Dose (FED)"), 28, 0, 16777217, true);

	public static final StaticMsr H = new StaticMsr(7, Intl.__("H"), 36, 0, 18809057);
	public static final StaticMsr HRRPUV = new StaticMsr(8, Intl.__("Heat Release Rate per Unit Volume"), 25, 0, 20906209);
	public static final StaticMsr MIXTURE_FRACTION = new StaticMsr(10, Intl.__("Mixture Fraction"), 26, 0, 18809057);
	public static final StaticMsr OPTICAL_DENSITY = new StaticMsr(40845, Intl.__("Optical Density"), 63, 0, 18809057, true);

	public static final StaticMsr PRESSURE = new StaticMsr(15, Intl.__("Pressure"), 39, 0, 23003361);
	public static final StaticMsr RADIATIVE_HEAT_FLUX_GAS = new StaticMsr(30, Intl.__("Radiative Heat Flux Gas"), 33, 0, 18808833);
	public static final StaticMsr RELATIVE_HUMIDITY = new StaticMsr(29247, Intl.__("Relative Humidity"), 64, 0, 18809057);
	public static final StaticMsr SPECIFIC_ENTHALPY = new StaticMsr(2106, Intl.__("Specific Enthalpy"), 65, 0, 18809057);
	public static final StaticMsr SPECIFIC_HEAT = new StaticMsr(2734, Intl.__("Specific Heat"), 11, 0, 18809057);
	public static final StaticMsr TEMPERATURE = new StaticMsr(20, Intl.__("Temperature"), 1, 0, 18809313);
	public static final StaticMsr THERMOCOUPLE = new StaticMsr(21, Intl.__("Thermocouple"), 1, 0, 18809057);

	public static final StaticMsr U_VELOCITY = new StaticMsr(22, Intl.__("U-Velocity"), 8, 0, 18809057);
	public static final StaticMsr V_VELOCITY = new StaticMsr(23, Intl.__("V-Velocity"), 8, 0, 18809057);
	public static final StaticMsr W_VELOCITY = new StaticMsr(24, Intl.__("W-Velocity"), 8, 0, 18809057);
	public static final StaticMsr VELOCITY = new StaticMsr(25, Intl.__("Velocity"), 8, 0, 18809057);

	public static final StaticMsr VISCOSITY = new StaticMsr(26, Intl.__("Viscosity"), 41, 0, 18809057);
	public static final StaticMsr VISIBILITY = new StaticMsr(27, Intl.__("Visibility"), 16, 0, 18809057, true);


	//SURFACE
	public static final StaticMsr ADIABATIC_SURFACE_TEMPERATURE = new StaticMsr(40, Intl.__("Adiabatic Surface Temperature"), 1, 1, 458769);
	public static final StaticMsr BACK_WALL_TEMPERATURE = new StaticMsr(41, Intl.__("Back Wall Temperature"), 1, 1, 458769);
	public static final StaticMsr BURNING_RATE = new StaticMsr(42, Intl.__("Burning Rate"), 20, 1, 8847377);
	public static final StaticMsr CONVECTIVE_FLUX = new StaticMsr(43, Intl.__("Convective Heat Flux"), 33, 1, 8847377);
	public static final StaticMsr GAS_TEMPERATURE = new StaticMsr(44, Intl.__("Gas Temperature"), 1, 1, 458769);
	public static final StaticMsr GAUGE_HEAT_FLUX = new StaticMsr(45, Intl.__("Gauge Heat Flux"), 33, 1, 8847377);
	public static final StaticMsr HEAT_FLUX = new StaticMsr(46, Intl.__("Heat Flux"), 33, 1, 8847377);
	public static final StaticMsr HEAT_TRANSFER_COEFFICIENT = new StaticMsr(47, Intl.__("Heat Transfer Coefficient"), 22, 1, 8847377);
	public static final StaticMsr INCIDENT_HEAT_FLUX = new StaticMsr(48, Intl.__("Incident Heat Flux"), 33, 1, 8847377);
	public static final StaticMsr INSIDE_WALL_TEMPERATURE = new StaticMsr(49, Intl.__("Inside Wall Temperature"), 1, 1, 458753);
	public static final StaticMsr MASS_LOSS = new StaticMsr(50, Intl.__("Mass Loss"), 23, 1, 8847377);
	public static final StaticMsr NORMAL_VELOCITY = new StaticMsr(51, Intl.__("Normal Velocity"), 8, 1, 458769);
	public static final StaticMsr PRESSURE_COEFFICIENT = new StaticMsr(52, Intl.__("Pressure Coefficient"), 28, 1, 458769);
	public static final StaticMsr RADIATIVE_FLUX = new StaticMsr(53, Intl.__("Radiative Heat Flux"), 33, 1, 8847377);
	public static final StaticMsr RADIOMETER = new StaticMsr(54, Intl.__("Radiometer"), 33, 1, 8847377);
	public static final StaticMsr SURFACE_DENSITY = new StaticMsr(57, Intl.__("Surface Density"), 23, 1, 8847377);
	public static final StaticMsr WALL_TEMPERATURE = new StaticMsr(55, Intl.__("Wall Temperature"), 1, 1, 458769);
	public static final StaticMsr WALL_THICKNESS = new StaticMsr(56, Intl.__("Wall Thickness"), 0, 1, 458753);



	//INTEGRATED FLOW
	public static final StaticMsr HEAT_FLOW = new StaticMsr(70, Intl.__("Heat Flow"), 37, 2, 2);
	public static final StaticMsr HRR = new StaticMsr(71, Intl.__("Heat Release Rate"), 37, 2, 4);
	public static final StaticMsr MASS_FLOW = new StaticMsr(72, Intl.__("Mass Flow"), 38, 2, 2);
	public static final StaticMsr VOLUME_FLOW = new StaticMsr(73, Intl.__("Volume Flow"), 24, 2, 2);



	//LAYERS
	public static final StaticMsr LAYER_HEIGHT       = new StaticMsr(90, Intl.__("Layer Height"), 0, 0, 8);
	public static final StaticMsr LOWER_TEMPERATURE  = new StaticMsr(91, Intl.__("Lower Temperature"), 1, 0, 8);
	public static final StaticMsr PATH_OBSCURATION   = new StaticMsr(92, Intl.__("Path Obscuration"), 31, 0, 8, true);
	public static final StaticMsr UPPER_TEMPERATURE  = new StaticMsr(93, Intl.__("Upper Temperature"), 1, 0, 8);

	//special
	public static final StaticMsr ACTUATED_SPRINKLERS = new StaticMsr(2100, Intl.__("Actuated Sprinklers"), 28, 0, 1);
	public static final StaticMsr CPU_TIME = new StaticMsr(506, Intl.__("CPU Time"), 2, 0, 1);
	public static final StaticMsr ITERATION = new StaticMsr(2291, Intl.__("Iteration"), 28, 0, 1);
	public static final StaticMsr OPEN_NOZZLES = new StaticMsr(405123, Intl.__("Open Nozzles"), 28, 0, 18808833);
	public static final StaticMsr PRESSURE_ZONE = new StaticMsr(4399, Intl.__("Pressure Zone"), 28, 0, 129);
	/**
	 * readObject removes this entry when it reads streams below version 22.
	 */
	public static final StaticMsr TIME = new StaticMsr(45039256, Intl.__("Time"), 2, 0, 1);
	public static final StaticMsr TIME_STEP = new StaticMsr(36671, Intl.__("Time Step"), 2, 0, 1);
	public static final StaticMsr TURBULENCE_RESOLUTION = new StaticMsr(2305007, Intl.__("Turbulence Resolution"), 28, 0, 129);
	public static final StaticMsr WALL_CLOCK_TIME = new StaticMsr(598927, Intl.__("Wall Clock Time"), 2, 0, 1);
	//end special

	/*
	 * DEPRECATED MEASUREMENTS
	 * All measurements below this point have the @FDSDeprecated annotation set.
	 */

	@FDSDeprecated(vFDS="5.2", vPyro=28)
	public static final StaticMsr RADIANT_INTENSITY = new StaticMsr(16, Intl.__("Radiant Intensity"), 33, 0, 23003361);

	/**
	 * Only the presence of this annotation is checked, by addMissingPredefs and removeDeprecated.
	 * Its vFDS and vPyro values are not read by the code here.
	 */
	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr CARBON_DIOXIDE         = new StaticMsr(1,  Intl.__("Carbon Dioxide Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr CARBON_MONOXIDE        = new StaticMsr(2,  Intl.__("Carbon Monoxide Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr FUEL                   = new StaticMsr(6,  Intl.__("Fuel Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr HYDROGEN               = new StaticMsr(9,  Intl.__("Hydrogen Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr NITROGEN               = new StaticMsr(11, Intl.__("Nitrogen Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr OTHER                  = new StaticMsr(12, Intl.__("Other Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr OTHER_MASS_FRACTION    = new StaticMsr(29, Intl.__("Other Mass Fraction"), 18, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr OXYGEN                 = new StaticMsr(13, Intl.__("Oxygen Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr OXYGEN_MASS_FRACTION   = new StaticMsr(14, Intl.__("Oxygen Mass Fraction"), 18, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr SOOT                   = new StaticMsr(17, Intl.__("Soot Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr SOOT_VOLUME_FRACTION   = new StaticMsr(18, Intl.__("Soot Volume Fraction"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr SOOT_DENSITY           = new StaticMsr(19, Intl.__("Soot Density"), 40, 0, 20906209, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr WATER_VAPOR            = new StaticMsr(28, Intl.__("Water Vapor Concentration"), 32, 0, 18809057, true);

	@FDSDeprecated(vFDS="5.2", vPyro=30)
	public static final StaticMsr WATER_VAPOR_MASS_FRAC  = new StaticMsr(31, Intl.__("Water Vapor Mass Fraction"), 18, 0, 18809057, true);

	/*
	 * End Predefined measurements
	 */

	public static class TypeFilter implements IObjectFilter<Measurement> {
		private final int outputTypes;
		private final int[] quantityTypes;

		public TypeFilter(int outputTypes, int ... quantityTypes) {
			this.outputTypes = outputTypes;
			this.quantityTypes = quantityTypes;
		}

		@Override
		public boolean shouldFilter(Measurement msr) {
			// A measurement is kept only when it matches one of the quantity types and can also
			// output every requested flag. Failing either test filters it out.
			return !msr.isOneOf(quantityTypes) || !msr.canOutputAll(outputTypes);
		}
	}

	/**
	 * Annotation for FDS-deprecated measurements, giving the FDS version they are removed at
	 * and the Pyro software version that deprecated them.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface FDSDeprecated {
		/**
		 * The RUNTIME retention on this annotation is what lets getAnnotation see it on the fields
		 * above.
		 */
		String vFDS();
		int vPyro();
	}

	/**
	 * Each measurement is mapped to itself, so getExisting can turn any equal instance into the
	 * stored one. Because this is a HashMap, iteration order is unspecified and keys need stable
	 * equals and hashCode. It is initialized before the constructor body runs, which
	 * addMissingPredefs depends on.
	 */
	private final Map<Measurement, Measurement> d_map = new HashMap<Measurement, Measurement>();

	public Measurements() {
		super();
		// A new collection starts with every non-deprecated predef plus the mixture-fraction
		// species measurements.
		addMissingPredefs();
	}

	@Override
	public String describeObject(Measurement msr) {
		return msr.getDescription();
	}

	/**
	 * Measurements are never renamed to avoid clashes, so an equal duplicate is simply rejected by
	 * add.
	 */
	@Override
	public boolean canMakeUnique(Measurement msr) {
		return false;
	}

	@Override
	public Task taskMakeUnique(Measurement msr) {
		return null;
	}

	@Override
	public Measurement getExisting(Measurement msr) {
		// Returns null when no equal measurement is stored.
		return d_map.get(msr);
	}

	@Override
	public int size() {
		return d_map.size();
	}

	@Override
	public Iterator<Measurement> iterator() {
		return d_map.values().iterator();
	}

	@Override
	protected boolean add(Measurement msr) {
		// A duplicate leaves both d_map and the parent untouched and reports false. Callers such
		// as addMissingPredefs rely on this to skip entries already present.
		if (d_map.containsKey(msr))
			return false;
		d_map.put(msr, msr);
		// The parent is updated only after the map accepts the entry, so the two stay in step.
		super.add(msr);
		return true;
	}

	@Override
	protected boolean remove(Measurement obj) {
		// When the entry is absent, nothing is removed from the parent and false is returned.
		if (d_map.remove(obj) == null)
			return false;
		super.remove(obj);
		return true;
	}

	@Override
	public Task taskAddAll(Collection<? extends Measurement> c) {
		// The task's add and remove hooks route back into this class so that d_map is maintained
		// alongside the parent.
		return new APyroManAddTask<Measurement>(this, c) {
			@Override protected boolean add(Measurement obj) {
				return Measurements.this.add(obj);
			}
			@Override protected boolean remove(Measurement obj) {
				return Measurements.this.remove(obj);
			}
		};
	}

	@Override
	public Task taskRemoveAll(List<? extends Measurement> checked, List<? extends Measurement> unchecked) {
		// Each checked entry is replaced with the instance actually stored, so the delete task
		// acts on the collection's own objects. An entry with no equal stored measurement becomes
		// null in this copy.
		List<Measurement> cpy = new ArrayList<Measurement>(checked.size());
		for (Measurement e : checked)
			cpy.add(getExisting(e));
		// This manager takes no unchecked list, so callers must pass null.
		assert (unchecked == null);
		// Like taskAddAll, this routes the task's hooks through add and remove so that d_map and
		// the parent stay consistent.
		return new APyroManDeleteTask<Measurement>(this, cpy) {
			@Override protected boolean add(Measurement entity) {
				return Measurements.this.add(entity);
			}
			@Override protected boolean remove(Measurement entity) {
				return Measurements.this.remove(entity);
			}
		};
	}
}
