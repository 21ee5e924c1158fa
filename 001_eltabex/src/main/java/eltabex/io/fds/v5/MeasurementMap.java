package eltabex.io.fds.v5;

import java.util.HashMap;
import java.util.Map;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.particle.Particle;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;
import eltabex.io.fds.FDSRenderRecord;

/**
 * Handles mapping of {@link Measurements}s and other {@link IMsrProducer}s into a set of names which FDS recognizes.
 */
public class MeasurementMap {

    /**
     * The name of the output variable for the CONTROL.
     */
    public static final String CONTROL = "CONTROL";
    /**
     * The name of the output variable for the LINK_TEMPERATURE.
     */
    public static final String LINK_TEMPERATURE = "LINK TEMPERATURE";
    /**
     * The name of the output variable for the SPOT OBSCURATION.
     */
    public static final String SPOT_OBSCURATION = "spot obscuration";
    /**
     * The name of the output variable for the CHAMBER OBSCURATION.
     */
    public static final String CHAMBER_OBSCURATION = "CHAMBER OBSCURATION";
    /**
     * The name of the output variable for the SPRINKLER_LINK_TEMPERATURE.
     */
    public static final String SPRINKLER_LINK_TEMPERATURE = "SPRINKLER LINK TEMPERATURE";
    /**
     * The name of the output variable for the ASPIRATION.
     */
    public static final String ASPIRATION = "ASPIRATION";
    /**
     * The name of the output variable for the HEAT FLOW.
     */
    public static final String HEAT_FLOW = "HEAT FLOW";
    /**
     * The name of the output variable for the MASS FLOW.
     */
    public static final String MASS_FLOW = "MASS FLOW";
    /**
     * The name of the output variable for the VOLUME FLOW.
     */
    public static final String VOLUME_FLOW = "VOLUME FLOW";
    /**
     * The name of the output variable for the CABLE TEMPERATURE.
     */
    public static final String CABLE_TEMPERATURE = "CABLE TEMPERATURE";
    /**
     * The name of the output variable for the TIME.
     */
    public static final String FDS_TIME = "TIME";
    /**
     * Keys in d_measurementMap are the instances callers use when rendering. Values are the
     * primary names written out.
     */
    private final Measurements d_msrmgr;
    private final Map<Measurement, String> d_measurementMap = new HashMap<Measurement, String>();
    /**
     * Any accepted input name, including legacy aliases, maps to its measurement; several names
     * may share one measurement.
     */
    private final Map<String, Measurement> d_fdsNameMap = new HashMap<String, Measurement>();
    /**
     * For object measurements, a quantity name (e.g. "MASS FRACTION") maps to a lookup by the
     * object's id.
     */
    private Map<String, FDSQuantToObjMsr> d_objQuantLookupMap = new HashMap<String, FDSQuantToObjMsr>();

    /**
     * Initializes an instance of {@link MeasurementMap}.
     * @param msrmgr The {@link Measurements} whose measurements are mapped.
     */
    public MeasurementMap(Measurements msrmgr) {
        d_msrmgr = msrmgr;

        // Register measurements directly
        map(Measurements.ABSORPTION_COEFFICIENT, "ABSORPTION COEFFICIENT", "ABSORPTION_COEFFICIENT");
        map(Measurements.AVERAGE_SPECIFIC_HEAT, "AVERAGE SPECIFIC HEAT");
        map(Measurements.CONDUCTIVITY, "CONDUCTIVITY");
        map(Measurements.DENSITY, "DENSITY");
        map(Measurements.DIVERGENCE, "DIVERGENCE");
        map(Measurements.ENTHALPY, "ENTHALPY");
        map(Measurements.EXTINCTION_COEFFICIENT, "EXTINCTION COEFFICIENT", "extinction coefficient");
        map(Measurements.FED, "FED");
        map(Measurements.H, "H");
        map(Measurements.HRRPUV, "HRRPUV");
        map(Measurements.MIXTURE_FRACTION, "MIXTURE FRACTION", "MIXTURE_FRACTION");
        map(Measurements.OPTICAL_DENSITY, "OPTICAL DENSITY");
        map(Measurements.PRESSURE, "PRESSURE");
        map(Measurements.RADIATIVE_HEAT_FLUX_GAS, "RADIATIVE HEAT FLUX GAS");
        map(Measurements.RELATIVE_HUMIDITY, "RELATIVE HUMIDITY");
        map(Measurements.SPECIFIC_ENTHALPY, "SPECIFIC ENTHALPY");
        map(Measurements.SPECIFIC_HEAT, "SPECIFIC HEAT");
        map(Measurements.TEMPERATURE, "TEMPERATURE");
        map(Measurements.THERMOCOUPLE, "THERMOCOUPLE");
        map(Measurements.U_VELOCITY, "U-VELOCITY");
        map(Measurements.V_VELOCITY, "V-VELOCITY");
        map(Measurements.W_VELOCITY, "W-VELOCITY");
        map(Measurements.VELOCITY, "VELOCITY");
        map(Measurements.VISCOSITY, "VISCOSITY");
        map(Measurements.VISIBILITY, "VISIBILITY", "visibility");
        map(Measurements.ADIABATIC_SURFACE_TEMPERATURE, "ADIABATIC SURFACE TEMPERATURE", "ADIABATIC_SURFACE_TEMPERATURE");
        map(Measurements.BACK_WALL_TEMPERATURE, "BACK WALL TEMPERATURE", "BACK_WALL_TEMPERATURE");
        map(Measurements.BURNING_RATE, "BURNING RATE", "BURNING_RATE");
        map(Measurements.CONVECTIVE_FLUX, "CONVECTIVE HEAT FLUX", "CONVECTIVE_FLUX");
        map(Measurements.GAS_TEMPERATURE, "GAS TEMPERATURE");
        map(Measurements.GAUGE_HEAT_FLUX, "GAUGE HEAT FLUX", "GAUGE_HEAT_FLUX");
        map(Measurements.HEAT_FLUX, "NET HEAT FLUX", "HEAT_FLUX");
        map(Measurements.HEAT_TRANSFER_COEFFICIENT, "HEAT TRANSFER COEFFICIENT", "HEAT_TRANSFER_COEFFICIENT");
        map(Measurements.INCIDENT_HEAT_FLUX, "INCIDENT HEAT FLUX", "INCIDENT_HEAT_FLUX");
        map(Measurements.INSIDE_WALL_TEMPERATURE, "INSIDE WALL TEMPERATURE", "INSIDE_WALL_TEMPERATURE");
        map(Measurements.MASS_LOSS, "MASS LOSS", "MASS_LOSS");
        map(Measurements.NORMAL_VELOCITY, "NORMAL VELOCITY", "NORMAL_VELOCITY");
        map(Measurements.PRESSURE_COEFFICIENT, "PRESSURE COEFFICIENT", "PRESSURE_COEFFICIENT");
        map(Measurements.RADIATIVE_FLUX, "RADIATIVE HEAT FLUX", "RADIATIVE_FLUX");
        map(Measurements.RADIOMETER, "RADIOMETER");
        map(Measurements.SURFACE_DENSITY, "SURFACE DENSITY");
        map(Measurements.WALL_TEMPERATURE, "WALL TEMPERATURE", "WALL_TEMPERATURE");
        map(Measurements.WALL_THICKNESS, "WALL THICKNESS", "WALL_THICKNESS");
        map(Measurements.HEAT_FLOW, "HEAT FLOW");
        map(Measurements.HRR, "HRR");
        map(Measurements.MASS_FLOW, "MASS FLOW");
        map(Measurements.VOLUME_FLOW, "VOLUME FLOW");
        map(Measurements.LAYER_HEIGHT, "LAYER HEIGHT");
        map(Measurements.LOWER_TEMPERATURE, "LOWER TEMPERATURE");
        map(Measurements.PATH_OBSCURATION, "PATH OBSCURATION", "path obscuration");
        map(Measurements.UPPER_TEMPERATURE, "UPPER TEMPERATURE");
        map(Measurements.ACTUATED_SPRINKLERS, "ACTUATED SPRINKLERS");
        map(Measurements.CPU_TIME, "CPU TIME");
        map(Measurements.ITERATION, "ITERATION");
        map(Measurements.OPEN_NOZZLES, "OPEN NOZZLES");
        map(Measurements.PRESSURE_ZONE, "PRESSURE ZONE");
        map(Measurements.TIME, "TIME");
        map(Measurements.TIME_STEP, "TIME STEP");
        map(Measurements.TURBULENCE_RESOLUTION, "TURBULENCE RESOLUTION");
        map(Measurements.WALL_CLOCK_TIME, "WALL CLOCK TIME");

        // Register measurements object-quantities
        for (Measurement m : d_msrmgr) {
            if (m instanceof ObjectMsr) {
                mapObjectMeasurement((ObjectMsr) m);
            }
        }

        // Add mappings for legacy species quantity names
        addLegacyExSpecNames(d_msrmgr);
    }

    /**
     * Maps the specified {@link Measurement}(s) to the specified name(s). All names
     * names used to describe the measurement in FDS, and the first name is treated
     * as the primary name used when writing input with this measurement.
     *
     * @param measurement The {@link Measurement} to be mapped.
     * @param names       The names to use for the mapped {@link Measurement}. The first
     *                    of the names specified is treated as the primary name used when
     *                    mapping measurements.
     *
     */
    private void map(Measurement measurement, String... names) {
        // The first name is the primary written name; names[0] would fail if none were given.
        assert names.length > 0;

        // Attempt to use an existing measurement of this type.
        Measurement use = d_msrmgr.getExisting(measurement);
        if (use == null) {
            use = measurement;
        }

        // Map all the names
        for (String name : names) {
            d_fdsNameMap.put(name, use);
        }

        // Map the primary name
        d_measurementMap.put(use, names[0]);
    }

    /**
     * Registers the specified {@link IMsrProducer} with this map.
     * @param producer The {@link IMsrProducer} being registered.
     */
    public void addMeasurementsFor(IMsrProducer producer) {

        // Map the measurements
        for (ObjectMsr msr : producer.getMeasurements()) {
            mapObjectMeasurement(msr);
        }
    }

    /**
     * Sources of other types are ignored, so their measurements get neither read nor write names.
     */
    private void mapObjectMeasurement(ObjectMsr ObjectMsr) {
        if (ObjectMsr.getSource() instanceof ExSpec) {
            addExSpecMsr(ObjectMsr);
        } else if (ObjectMsr.getSource() instanceof Particle) {
            addPartMsr(ObjectMsr);
        } else if (ObjectMsr.getSource() instanceof Material) {
            addMatlMsr(ObjectMsr);
        }
    }

    private void addLegacyExSpecNames(Measurements msrmgr) {
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.CARBON_DIOXIDE, 1, "carbon dioxide");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.CARBON_MONOXIDE, 1, "carbon monoxide");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.FUEL, 1, "fuel");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.HYDROGEN, 1, "hydrogen");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.NITROGEN, 1, "nitrogen");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.OTHER, 1, "other");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.OTHER, 0, "other mass fraction");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.OXYGEN, 1, "oxygen");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.OXYGEN, 0, "oxygen mass fraction");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.SOOT, 1, "soot", "soot volume fraction");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.SOOT, 6, "soot density");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.WATER_VAPOR, 1, "water vapor");
        addLegExSpecName(msrmgr, ExSpecList.MixFrac.WATER_VAPOR, 0, "WATER VAPOR",
                "water vapor mass fraction");
    }

    /**
     * The id selects which of the species' measurements is meant, matching the case numbers in
     * addExSpecMsr (0 mass fraction, 1 volume fraction, 6 density).
     */
    private void addLegExSpecName(Measurements msrmgr, ExSpecList.MixFrac frac, int id, String... names) {

        // Get the measurement
        ObjectMsr msr = msrmgr.findExSpecMsr(frac, id);
        // The manager is expected to already hold a measurement for every built-in species and id
        // used above.
        assert msr != null;

        // Add legacy name
        for (String name : names) {
            d_fdsNameMap.put(name, msr);
        }
    }

    private void addExSpecMsr(ObjectMsr<ExSpec> msr) {

        // Find the measurements Familiar name
        String exSpecFDSName = getExSpecFDSName(msr.getSource());

        // Add measurement of the appropriate name
        switch (msr.getID()) {
            case 0:
                mapObjectMsr(msr, exSpecFDSName, "MASS FRACTION", "");
                break;
            case 1:
                mapObjectMsr(msr, exSpecFDSName, "VOLUME FRACTION", "_VF");
                break;
            case 2:
                mapObjectMsr(msr, exSpecFDSName, "MASS FLUX X", "_FLUX_X");
                break;
            case 3:
                mapObjectMsr(msr, exSpecFDSName, "MASS FLUX Y", "_FLUX_Y");
                break;
            case 4:
                mapObjectMsr(msr, exSpecFDSName, "MASS FLUX Z", "_FLUX_Z");
                break;
            case 5:
                mapObjectMsr(msr, exSpecFDSName, "MASS FLUX", null);
                break;
            case 6:
                mapObjectMsr(msr, exSpecFDSName, "DENSITY", null);
                break;
            case 7:
                mapObjectMsr(msr, exSpecFDSName, "VISIBILITY", null);
                break;
            case 8:
                mapObjectMsr(msr, exSpecFDSName, "OPTICAL DENSITY", null);
                break;
        }
    }

    private String getExSpecFDSName(ExSpec spec) {
        if (!spec.isMixFracOnly()) {
            return null;
        }
        switch (spec.getMFSpec()) {
            case FUEL:
                return "fuel";
            case OXYGEN:
                return "oxygen";
            case NITROGEN:
                return "nitrogen";
            case WATER_VAPOR:
                return "water vapor";
            case CARBON_DIOXIDE:
                return "carbon dioxide";
            case CARBON_MONOXIDE:
                return "carbon monoxide";
            case HYDROGEN:
                return "hydrogen";
            case SOOT:
                return "soot";
            case OTHER:
                return "other";
        }
        return null;
    }

    private void addPartMsr(ObjectMsr<Particle> msr) {

        // Add measurement by appropriate name
        switch (msr.getID()) {
            case 0:
                mapObjectMsr(msr, null, "AMPUA", "_AMPUA");
                break;
            case 1:
                mapObjectMsr(msr, null, "CPUA", "_CPUA");
                break;
            case 2:
                mapObjectMsr(msr, null, "DROPLET FLUX X", "_FLUX_X");
                break;
            case 3:
                mapObjectMsr(msr, null, "DROPLET FLUX Y", "_FLUX_Y");
                break;
            case 4:
                mapObjectMsr(msr, null, "DROPLET FLUX Z", "_FLUX_Z");
                break;
            case 5:
                mapObjectMsr(msr, null, "MPUA", "_MPUA");
                break;
            case 6:
                mapObjectMsr(msr, null, "MPUV", "_MPUV");
                break;
        }
    }

    private void addMatlMsr(ObjectMsr<Material> msr) {

        // Add measurement by appropriate name
        switch (msr.getID()) {
            case 0:
                // A material's first measurement is named directly by the material name, so it is
                // found through d_fdsNameMap rather than a quantity plus id.
                map(msr, msr.getSource().getName());
                break;
            case 1:
                mapObjectMsr(msr, null, "SOLID DENSITY", null);
                break;
        }
    }

    /**
     * Each call registers the quantity-plus-id form and, when legacySuffix is not null, an alias
     * built from the source name and the suffix, e.g. "SOOT" + "_VF" gives "SOOT_VF".
     */
    private void mapObjectMsr(ObjectMsr msr, String name, String quantity, String legacySuffix) {

        // Add measurement by quantity
        mapStandardObjMsr(msr, name, quantity);

        // Add legacy measurement
        if (legacySuffix != null) {
            mapLegacyObjMsr(msr, legacySuffix);
        }
    }

    private void mapStandardObjMsr(ObjectMsr msr, String name, String quantity) {

        // Get the map of id -> objects for this quantity
        FDSQuantToObjMsr objQuantMsr = d_objQuantLookupMap.get(quantity);
        if (objQuantMsr == null) {
            // The lookup's object type comes from the first measurement registered for this
            // quantity. Later measurements with the same quantity but a different source type
            // share it, so their ids are read from that first type's key.
            objQuantMsr = new FDSQuantToObjMsr(msr.getSource().getClass());
            d_objQuantLookupMap.put(quantity, objQuantMsr);
        }

        // Get the name to use for this measurement
        if (name == null) {
            name = msr.getSource().getName();
        }

        // Add in the new objMeasurement
        objQuantMsr.d_idMsrMap.put(name, msr);

        // Map measurement name for output
        d_measurementMap.put(msr, quantity);
    }

    private void mapLegacyObjMsr(ObjectMsr msr, String legacySuffix) {
        String legacyName = msr.getSource().getName() + legacySuffix;
        d_fdsNameMap.put(legacyName, msr);
    }

    /**
     * Gets the measurement which is being read from the specified record.
     * @param record The record being read.
     * @param quantKey The key of the quantity value.
     * @param partKey The key of the particle id value.
     * @param exSpecKey The key of the species id value.
     * @param matKey The key of the material id value.
     * @param required Whether a missing quantity is an error.
     * @return The measurement read, or null if no quantity is given and none is required.
     * @throws FDSRecordFormatException If the quantity is missing but required, or is unknown.
     */
    public Measurement parseMeasurement(FDSParseRecord record,
            String quantKey, String partKey, String exSpecKey, String matKey,
            boolean required) throws FDSRecordFormatException {
        // Get quantity
        String quant = record.getString(quantKey);
        if (quant == null) {
            if (required) {
                throw new FDSRecordFormatException(record, Intl.__("Quantity missing."));
            } else {
                return null;
            }
        }

        // Get IMsrProducer lookup, if any
        FDSQuantToObjMsr objQuantMsr = d_objQuantLookupMap.get(quant);
        // If the quantity is object-based but the record carries no id, reading falls through to
        // the direct-name lookup below. An id that is present but unknown throws instead.
        if (objQuantMsr != null) {
            // Lookup object, return result
            Measurement result = objQuantMsr.find(record, partKey, exSpecKey, matKey);
            if (result != null) {
                return result;
            }
        }

        // Return direct match
        Measurement direct = d_fdsNameMap.get(quant);
        if (direct != null) {
            return direct;
        }

        // No matches
        throw new FDSRecordFormatException(record, String.format(Intl.__("Unknown quantity: %s"),
                quant));
    }

    /**
     * Returns null when nothing matches, unlike parseMeasurement, which throws.
     */
    public Measurement getMeasurement(String quant, String id) {
        // Get IMsrProducer lookup
        if (id != null) {
            FDSQuantToObjMsr objQuantMsr = d_objQuantLookupMap.get(quant);
            if (objQuantMsr != null) {
                // Lookup object, return result
                Measurement result = objQuantMsr.find(id);
                if (result != null) {
                    return result;
                }
            }
        }

        // Return fds name lookup result
        return d_fdsNameMap.get(quant);
    }

    /**
     * Renders the name of the specified {@link Measurement} to the specified record.
     *
     * @param record The record to write to.
     * @param quantKey The key of the quantity value.
     * @param partKey The key of the particle id value.
     * @param exSpecKey The key of the species id value.
     * @param matKey The key of the material id value.
     * @param measurement The {@link Measurement} whose name will be rendered.
     */
    public void renderMeasurement(
            FDSRenderRecord record,
            String quantKey,
            String partKey,
            String exSpecKey,
            String matKey,
            Measurement measurement) {
        // Write the measurement's name to the quant key
        String frName = d_measurementMap.get(measurement);
        // Every measurement rendered must have been registered through map or addMeasurementsFor
        // first.
        assert frName != null;
        record.setValue(quantKey, frName);

        // Write identifier if available
        if (measurement instanceof ObjectMsr) {
            IMsrProducer source = ((ObjectMsr) measurement).getSource();
            String k = null;
            if (source instanceof Material) {
                k = matKey;
            } else if (source instanceof Particle) {
                k = partKey;
            } else if (source instanceof ExSpec) {
                k = exSpecKey;
            }
            // Write value to k
            if (k != null) {
                // Only sources of these three types get an id written; a material measurement
                // mapped by name alone still writes matKey.
                record.setValue(k, source.getName());
            }
        }
    }

    /**
     * Gets the name FDS uses in the <code>DEVC</code> record to describe the specified
     * {@link Measurement}.
     * @param measurement The {@link Measurement} to get the FDS name for.
     * @return The FDS name for the specified measurement.
     */
    public String getFDSName(Measurement measurement) {
        return d_measurementMap.get(measurement);
    }

    /**
     * Per quantity, this holds the id-to-measurement lookup for one source type, which decides
     * which record key supplies the id.
     */
    private static class FDSQuantToObjMsr {

        private final Class<? extends IMsrProducer> d_type;
        private final Map<String, Measurement> d_idMsrMap;

        public FDSQuantToObjMsr(Class<? extends IMsrProducer> type) {
            d_type = type;
            d_idMsrMap = new HashMap<String, Measurement>(5);
        }

        public Measurement find(FDSParseRecord record, String partKey, String exSpecKey,
                String matKey) throws FDSRecordFormatException {
            // Locate key to extract id
            String k = null;
            // Checked in the order particle, species, material. A type matching none leaves k
            // null, so find returns null when assertions are disabled.
            if (Particle.class.isAssignableFrom(d_type)) {
                k = partKey;
            } else if (ExSpec.class.isAssignableFrom(d_type)) {
                k = exSpecKey;
            } else if (Material.class.isAssignableFrom(d_type)) {
                k = matKey;
            } else {
                assert false; // non-handled object type
            }

            // Get the id
            if (k == null) {
                return null;
            }
            String id = record.getString(k);
            if (id == null) {
                return null;
            }

            // Find object and return result
            Measurement result = d_idMsrMap.get(id);
            // A missing id is tolerated above, but an id naming no registered object is a format
            // error.
            if (result == null) {
                String eStr = String.format(Intl.__("Could not find %1$s, %2$s."), k, id);
                throw new FDSRecordFormatException(record, eStr);
            }
            return result;
        }
        
        public Measurement find(String id) {
            // Find and return object
            return d_idMsrMap.get(id);
        }
    }
}
