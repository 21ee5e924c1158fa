/*
 * Holds the simulation-wide settings of a model, split into nested parts for time, calculation,
 * environment, radiation, file output, particle and miscellaneous options. It also holds a global
 * evacuation person record and a map of custom FDS property groups. SimParams owns one instance of
 * each nested part. It forwards the domain to each part, compares them part by part, and clones
 * them one by one so that a copy never shares a mutable part with its source. Each setter on a
 * part stores its value and then calls changedEvt. Custom readObject methods fill in fields that
 * older saved files lack, based on the stream's file version.
 */
package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.evac.Pers;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;
import eltabex.domain.measure.Measurements;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.geom.Geometry;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.units.UnitPoint3D;
import melvotra.util.AUndoableTask;
import melvotra.util.CompositeTask;
import melvotra.util.DoubleVR;
import melvotra.util.EmptyTask;
import melvotra.util.IntVR;
import melvotra.util.Task;

/**
 * Contains holder classes and methods for various FDS related objects, such
 * as time and radiation transport parameter settings.
 */
public class SimParams extends APyroObject {

    static final long serialVersionUID = 1L;

    private String d_jobTitle = "";

    private Time d_time = new Time();

    private Calculations d_calcs = new Calculations();

    private Environment d_env = new Environment();

    private RadiationTransport d_radi = new RadiationTransport();

    private FileOutput d_fileOutput = new FileOutput();

    private Particles d_particles = new Particles();

    /**
     * Unlike the other parts, this one is built in the constructor rather than in a field
     * initializer, because it needs the Surface manager to find its default surfaces.
     */
    private Misc d_misc;

    /**
     * The global evacuation record, always created through initPers, so both new objects and
     * objects read from files before version 31 get the same "globals" record.
     */
    private Pers d_persGlobals;

    /**
     * Maps each custom FDS group id to its props; createCustomPropsMap fills it with the four
     * canonical ids.
     */
    private Map<String, CustomFDSProps> d_customProps;

    /**
     * Create a new SimParams with the default CUSTOM properties and INERT
     * Surface.
     * @param surfMgr the Surface manager
     */
    public SimParams(SurfaceManager surfMgr) {
        // Misc must be built here because the Surface manager is only available as a constructor
        // argument.
        d_misc = new Misc(surfMgr);
        d_persGlobals = initPers();
        // Each SimParams gets its own map, so groups are never shared between instances until
        // clone copies the entries.
        d_customProps = createCustomPropsMap();
    }
    
    /**
     * Uses a LinkedHashMap so that iteration follows insertion order: TIME, DUMP, RADI, then MISC.
     * Callers of getCustomFDSTypes rely on that order. Each group starts with an empty
     * CustomFDSProps.
     */
    private static Map<String, CustomFDSProps> createCustomPropsMap() {
        //keys in canonical, FDS order
        Map<String, CustomFDSProps> imap = new LinkedHashMap<String, CustomFDSProps>();
        imap.put("TIME", new CustomFDSProps());
        imap.put("DUMP", new CustomFDSProps());
        imap.put("RADI", new CustomFDSProps());
        imap.put("MISC", new CustomFDSProps());
        return imap;
    }

    /**
     * Get the live set of custom FDS group ids, in FDS order
     * @return the ids
     */
    public Set<String> getCustomFDSTypes() {
        // Returns the map's key set view, not a copy, so it reflects later changes to the map, and
        // removing an id through it would also remove that group's props.
        return d_customProps.keySet();
    }

    /**
     * Get the props for a given custom FDS group
     * @param type the type returned by {@link #getCustomFDSTypes()}
     * @return the props
     */
    public CustomFDSProps getCustomFDSProps(String type) {
        // Returns null for any id that is not a key of the map.
        return d_customProps.get(type);
    }

    /**
     * Set the props for a given custom FDS group
     * @param type the type for which to save these props
     * @param props the props
     */
    public void setCustomFDSProps(String type, CustomFDSProps props) {
        // The assert only runs when assertions are enabled. Without it, an unknown type is added
        // as a new entry after the canonical ones, and the map keeps its insertion order.
        assert d_customProps.containsKey(type);
        d_customProps.put(type, props);
        changedEvt();
    }

    @Override
    public void setDomain(PyroMod dom) {
        // Each nested part is a separate APyroObject, so each one gets the same domain here. This
        // lets their own changedEvt calls and getDomain lookups, such as the one in FileOutput's
        // replacer, reach the model that holds this SimParams.
        super.setDomain(dom);
        d_time.setDomain(dom);
        d_calcs.setDomain(dom);
        d_env.setDomain(dom);
        d_radi.setDomain(dom);
        d_fileOutput.setDomain(dom);
        d_particles.setDomain(dom);
        d_misc.setDomain(dom);
        d_persGlobals.setDomain(dom);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(obj instanceof SimParams)) {
            return false;
        }

        SimParams sp = (SimParams) obj;

        // Compares the nested parts with each one's own equals, and the custom props through
        // Map.equals. Map.equals ignores entry order but compares every id and its props.
        return (sp.d_time.equals(d_time)
                && sp.d_calcs.equals(d_calcs)
                && sp.d_env.equals(d_env)
                && sp.d_radi.equals(d_radi)
                && sp.d_fileOutput.equals(d_fileOutput)
                && sp.d_particles.equals(d_particles)
                && sp.d_misc.equals(d_misc)
                && sp.d_persGlobals.equals(d_persGlobals)
                && sp.d_customProps.equals(d_customProps));
    }

    @SneakyThrows
    @SuppressWarnings("unchecked")
    @Override
    public Object clone() {
        // The @SneakyThrows annotation lets super.clone throw CloneNotSupportedException without a
        // throws clause. The shallow copy from super.clone is then fixed up field by field below,
        // so no mutable part is shared with the source.
        SimParams sp = (SimParams) super.clone();
        sp.d_time = (Time) d_time.clone();
        sp.d_calcs = (Calculations) d_calcs.clone();
        sp.d_env = (Environment) d_env.clone();
        sp.d_radi = (RadiationTransport) d_radi.clone();
        sp.d_fileOutput = (FileOutput) d_fileOutput.clone();
        sp.d_particles = (Particles) d_particles.clone();
        sp.d_misc = (Misc) d_misc.clone();
        sp.d_persGlobals = (Pers) d_persGlobals.clone();
        // Builds a new LinkedHashMap so the copy keeps the canonical group order and can have
        // entries replaced on its own. The CustomFDSProps values are copied by reference, so the
        // two maps point at the same props objects.
        sp.d_customProps = new LinkedHashMap<String, CustomFDSProps>();
        sp.d_customProps.putAll(d_customProps);

        return sp;
    }
    
    /**
     * Called from both the constructor and readObject, so new objects and older files get an
     * identically named record.
     */
    private static Pers initPers() {
        return new Pers("globals");
    }

    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // defaultReadObject restores every non-transient field first; the checks below only patch
        // what older files could not hold.
        in.defaultReadObject();

        // Files below version 31 get a fresh globals record, replacing whatever was read for that
        // field.
        if (EltaBexObjectInputStream.getVersion(in) < 31) {
            d_persGlobals = initPers();
        }
        // A stream written before the custom props field existed leaves it null. Rebuilding the
        // map keeps getCustomFDSProps and the clone and equals code from meeting a null map.
        if (d_customProps == null) {
            d_customProps = createCustomPropsMap();
        }
    }
    
    public String getJobTitle() {
        return d_jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        d_jobTitle = jobTitle;

        changedEvt();
    }

    public Time getTime() {
        return d_time;
    }

    public Calculations getCalculations() {
        return d_calcs;
    }

    public Environment getEnvironment() {
        return d_env;
    }

    public RadiationTransport getRadiTransport() {
        return d_radi;
    }

    public FileOutput getFileOutput() {
        return d_fileOutput;
    }

    public Particles getParticles() {
        return d_particles;
    }

    public Misc getMisc() {
        return d_misc;
    }

    public Pers getPersGlobals() {
        return d_persGlobals;
    }

    @Override
    public boolean isMixFracOnly() {
        // Returns true as soon as any nested part reports true; the person record and the custom
        // props are not asked.
        return (d_calcs.isMixFracOnly() || d_env.isMixFracOnly()
                || d_fileOutput.isMixFracOnly() || d_misc.isMixFracOnly()
                || d_particles.isMixFracOnly() || d_radi.isMixFracOnly()
                || d_time.isMixFracOnly());
    }

    /*
     * Misc class ************************************************************
     */
    public static class Misc extends APyroObject implements IDirectDependent, Serializable {

        static final long serialVersionUID = 1L;

        private String d_backgroundSpecies;

        private Surface d_surfDefault;

        private UnitPoint3D d_textureOrigin;

        private boolean d_predictCOProd;

        private boolean d_forceMixFrac;

        /**
         * Evacuation options keyed by FDS-style names, with values of mixed types: Boolean,
         * Integer and Surface. initEvacProps sets the defaults.
         */
        private Map<String, Object> d_evacProps;

        /** Tracks whether we have a pending resume (not serialized). */
        private transient boolean d_resume = false;

        /**
         * Create a new Misc with INERT defaults for Surfaces.
         *
         * @param surfMgr the Surface manager
         */
        public Misc(SurfaceManager surfMgr) {
            // New objects start with the predefined AIR species name, mixture fraction forced on
            // and CO production prediction off.
            d_backgroundSpecies = ExSpecList.Predefined.AIR.getName();
            // The cast to Object selects the manager's get overload that takes an Object key. The
            // same "INERT" lookup is repeated for the evacuation default in initEvacProps.
            d_surfDefault = surfMgr.get((Object) "INERT");
            d_textureOrigin = Geometry.UP3D_ZERO;
            d_predictCOProd = false;
            d_forceMixFrac = true;
            // Replaces the whole evacuation map, so any values set earlier are lost when this is
            // called again.
            initEvacProps(surfMgr);
        }

        @SneakyThrows
        @SuppressWarnings("unchecked")
        @Override
        public Object clone() {
            // super.clone copies the fields shallowly. The evacuation map is then copied so that
            // setEvacProp on the clone does not change the original, although both maps still
            // refer to the same Surface and boxed values.
            Misc m = (Misc) super.clone();
            m.d_evacProps = new HashMap<String, Object>(
                    (Map) d_evacProps);
            return m;
        }

        public void initEvacProps(SurfaceManager surfMgr) {
            // Each call builds a new map with four defaults: Monte Carlo mode off, 50 pressure
            // iterations, 50 time iterations, and the INERT surface as the evacuation default.
            d_evacProps = new HashMap<String, Object>();

            d_evacProps.put("EVACUATION_MC_MODE", false);
            d_evacProps.put("PRESSURE_ITERATIONS", 50);
            d_evacProps.put("TIME_ITERATIONS", 50);
            d_evacProps.put("EVAC_SURF_DEFAULT",
                    surfMgr.get((Object) "INERT"));
        }
        
        /**
         * State whether we should be resuming the sim.
         * @param resume whether to resume
         */
        public void setResume(boolean resume) {
            d_resume = resume;
        }
        
        /**
         * Get whether we should resume the sim following the most recent call
         * to {@link #setResume(boolean)} and reset the value to {@code false}.
         * @return resume
         */
        public boolean getAndClearResume() {
            // The flag is consumed once: a second call returns false unless setResume(true) was
            // called again in between. The field is transient, so a deserialized Misc always
            // starts with false.
            boolean resume = d_resume;
            d_resume = false;
            return resume;
        }

        @Override
        public boolean takeDepSnapshot(DepSnapshot snapshot) {
            // The stored value is cast to Surface, so EVAC_SURF_DEFAULT must only ever hold a
            // Surface or null.
            Surface surfEvacDef = (Surface) getEvacProp("EVAC_SURF_DEFAULT");
            boolean taken = false;
            if (d_surfDefault != null) {
                // Both the default surface and the evacuation default are recorded as
                // dependencies, each only when non-null. The result is true if either add reported
                // true, and the second add still runs even when the first returned true.
                taken |= snapshot.add(this, d_surfDefault);
            }
            if (surfEvacDef != null) {
                taken |= snapshot.add(this, surfEvacDef);
            }

            return taken;
        }

        @Override
        public Task taskReplaceDep(final IPyroObject out, final IPyroObject in) {
            Task surfDefTask = null;

            // Matches by reference, not equals, so only the exact Surface object held as the
            // default is replaced. The cast assumes the replacement is a Surface, which
            // removeInvalidReplacements ensures by filtering candidates to Surface.
            Task replacement = (out == getSurfDefault())
                    ? taskSetSurfDefault((Surface) in)
                    : null;

            // The same reference test applies to the evacuation default. The anonymous task
            // captures out and in, so run installs the replacement and undo restores the old
            // object through setEvacProp, which fires a change event each time.
            AUndoableTask evacTask = (out == getEvacProp("EVAC_SURF_DEFAULT"))
                    ? new AUndoableTask() {
                @Override
                public void run() {
                    setEvacProp("EVAC_SURF_DEFAULT", in);
                }

                @Override
                public void undo() {
                    setEvacProp("EVAC_SURF_DEFAULT", out);
                }
            }
                    : null;

            // When the outgoing surface is both the default and the evacuation default, both
            // replacements go into one CompositeTask so they run and undo together.
            if (replacement != null && evacTask != null) {
                CompositeTask ct = new CompositeTask(getDomain());
                ct.addTask(replacement);
                ct.addTask(evacTask);

                surfDefTask = ct;
            }
            else {
                // Otherwise returns whichever single task was built. If neither field refers to
                // out, it returns EmptyTask.INSTANCE, so callers never get null.
                surfDefTask = (replacement != null)
                        ? replacement
                        : (evacTask != null)
                        ? evacTask
                        : EmptyTask.INSTANCE;
            }

            return surfDefTask;
        }

        public boolean getForceMixFracFlag() {
            return d_forceMixFrac;
        }

        public void setForceMixFracFlag(boolean forceMixFracFlag) {
            d_forceMixFrac = forceMixFracFlag;
            changedEvt();
        }

        public boolean predictCOProd() {
            return d_predictCOProd;
        }

        public Task taskSetPredictCOProd(boolean predictCOProd) {
            // The current value is captured when the task is created, not when it runs. The set
            // hook writes both the new and the old value back, so each write fires a change event.
            return new AReplaceRefTask<Boolean>(d_predictCOProd, predictCOProd) {
                @Override
                protected void set(Boolean obj) {
                    d_predictCOProd = obj.booleanValue();
                    changedEvt();
                }
            };
        }

        public String getBackgroundSpecies() {
            return d_backgroundSpecies;
        }

        public Task taskSetBackgroundSpecies(String uniqueSpecName) {
            // As with CO prediction, the task holds the background species name as it was when the
            // task was created.
            return new AReplaceRefTask<String>(d_backgroundSpecies, uniqueSpecName) {
                @Override
                protected void set(String obj) {
                    d_backgroundSpecies = obj;
                    changedEvt();
                }
            };
        }

        public Surface getSurfDefault() {
            return d_surfDefault;
        }

        public void setSurfDefault(Surface surfDefault) {
            d_surfDefault = surfDefault;

            changedEvt();
        }

        public void setEvacProp(String name, Object val) {
            // Compares by reference, so a different but equal value (for example another Integer
            // with the same number outside the boxing cache) is still stored and fires a change
            // event. Storing the identical object changes nothing and fires no event.
            if (d_evacProps.get(name) != val) {
                d_evacProps.put(name, val);

                changedEvt();
            }
        }

        public Object getEvacProp(String name) {
            return d_evacProps.get(name);
        }

        @Override
        public <T extends IPyroObject> void removeInvalidReplacements(T noValid,
                Set<T> selectionSet) {
            // Leaves only Surface objects in the candidate set, which taskReplaceDep relies on
            // when it casts the replacement.
            Util.removeAllNotOfType(selectionSet, Surface.class, true);
        }

        public Task taskSetSurfDefault(Surface surf) {
            // The hook goes through setSurfDefault, so both applying and undoing the task fire a
            // change event.
            return new AReplaceRefTask<Surface>(d_surfDefault, surf) {
                @Override
                protected void set(Surface obj) {
                    setSurfDefault(obj);
                }
            };
        }

        public UnitPoint3D getTextureOrigin() {
            return d_textureOrigin;
        }

        public void setTextureOrigin(UnitPoint3D p) {
            d_textureOrigin = p;

            changedEvt();
        }

    }

    /*
     * Particles class *******************************************************
     */
    public static class Particles extends APyroObject implements Serializable {

        static final long serialVersionUID = 1L;

        /**
         * Valid range for the per-mesh particle limit, exposed for callers that check input; the
         * setter below stores any int without consulting it.
         */
        public static final IntVR MAX_PARTICLES_PER_MESH = IntVR.above(0, false);

        private boolean d_porousFloor = true;

        private boolean d_allowUndersideDroplets = false;

        /**
         * The default limit is 500000 particles per mesh. Porous floors are on and underside
         * droplets are off by default.
         */
        private int d_maxParticlesPerMesh = 500000;

        @SneakyThrows
        @Override
        public Object clone() {
            return super.clone();
        }

        public boolean isPourousFloor() {
            return d_porousFloor;
        }

        public void setPourousFloor(boolean isPorousFloor) {
            d_porousFloor = isPorousFloor;

            changedEvt();
        }

        public boolean getAllowUndersideDroplets() {
            return d_allowUndersideDroplets;
        }

        public void setAllowUndersideDroplets(boolean flag) {
            d_allowUndersideDroplets = flag;
            changedEvt();
        }

        public int getMaxParticlesPerMesh() {
            return d_maxParticlesPerMesh;
        }

        public void setMaxParticlesPerMesh(int max) {
            d_maxParticlesPerMesh = max;
            changedEvt();
        }
    }

    /*
     * FileOutput class ******************************************************
     */
    public static class FileOutput extends APyroObject implements Serializable, IDirectDependent {

        static final long serialVersionUID = 1L;

        /**
         * Ranges for output intervals and the number of output frames, built once with the time
         * unit of the SI unit system.
         */
        public static final UnitDoubleVR TIME_RANGE_FILE_OUT = UnitDoubleVR.above(0, SIUS.getInstance().getTimeUnit(), true);

        public static final IntVR NUM_FRAMES_RANGE = IntVR.above(1, true);

        private boolean d_limitCSVColumns;

        /**
         * The output intervals start as null, and their getters return null until a setter stores
         * a value. Only the restart interval gets a default (300 s) in the constructor.
         */
        private UnitDouble d_dtBoundaryFile = null;

        private UnitDouble d_dtDeviceFiles = null;

        private UnitDouble d_dtHeatReleaseRateFiles = null;

        private UnitDouble d_dtIsofFiles = null;

        private UnitDouble d_dtParticleFiles = null;

        private UnitDouble d_dtProfileDumpInterval;

        private UnitDouble d_dtRestartFile;

        private UnitDouble d_dtSliceFiles = null;

        private int d_numOutputFrames;

        //s3d
        private boolean d_visualize3dSmoke;

        private Measurement d_smokeQuantity;

        /** Only needed for deserializing files from before version 2.8. */
        private ExSpec d_smokeSpec;

        private boolean d_writeSpeciesMassFile;

        private UnitDouble d_dtMassFiles = null;

        private boolean d_writePlot3dXYZFile;

        private UnitDouble d_dtPlot3dFile = null;

        /**
         * Defaults: CSV columns limited, 1000 output frames, 3D smoke visualisation on, no smoke
         * quantity chosen, and species mass and Plot3D XYZ files off.
         */
        public FileOutput() {
            d_limitCSVColumns = true;
            d_dtRestartFile = new UnitDouble(300, SI.SECOND);
            d_dtProfileDumpInterval = null;
            d_numOutputFrames = 1000;

            d_visualize3dSmoke = true;
            d_smokeQuantity = null;
            d_writeSpeciesMassFile = false;
            d_writePlot3dXYZFile = false;
        }

        @SneakyThrows
        @Override
        public Object clone() {
            return super.clone();
        }

        @Override
        public boolean isMixFracOnly() {
            // A null smoke quantity counts as false; otherwise the answer comes from the chosen
            // measurement.
            return (d_smokeQuantity != null)
                    ? d_smokeQuantity.isMixFracOnly()
                    : false;
        }

        public boolean isLimitCSVColumns() {
            return d_limitCSVColumns;
        }

        public void setLimitCSVColumns(boolean limitCSVColumns) {
            d_limitCSVColumns = limitCSVColumns;
            changedEvt();
        }

        public UnitDouble getDtBoundaryFile() {
            return d_dtBoundaryFile;
        }

        public void setDtBoundaryFile(UnitDouble boundary) {
            d_dtBoundaryFile = boundary;

            changedEvt();
        }

        public UnitDouble getDtDeviceFiles() {
            return d_dtDeviceFiles;
        }

        public void setDtDeviceFiles(UnitDouble devices) {
            d_dtDeviceFiles = devices;

            changedEvt();
        }

        public UnitDouble getDtHeatReleaseRateFiles() {
            return d_dtHeatReleaseRateFiles;
        }

        public void setDtHeatReleaseRateFiles(UnitDouble hrr) {
            d_dtHeatReleaseRateFiles = hrr;

            changedEvt();
        }

        public UnitDouble getDtIsofFiles() {
            return d_dtIsofFiles;
        }

        public void setDtIsofFiles(UnitDouble isof) {
            d_dtIsofFiles = isof;

            changedEvt();
        }

        public UnitDouble getDtParticleFiles() {
            return d_dtParticleFiles;
        }

        public void setDtParticleFiles(UnitDouble particle) {
            d_dtParticleFiles = particle;

            changedEvt();
        }

        public UnitDouble getDtRestartFile() {
            return d_dtRestartFile;
        }

        public void setDtRestartFile(UnitDouble restart) {
            d_dtRestartFile = restart;

            changedEvt();
        }

        public UnitDouble getDtSliceFiles() {
            return d_dtSliceFiles;
        }

        public void setDtSliceFiles(UnitDouble slice) {
            d_dtSliceFiles = slice;

            changedEvt();
        }

        public UnitDouble getDtMassFiles() {
            return d_dtMassFiles;
        }

        public void setDtMassFiles(UnitDouble mass) {
            d_dtMassFiles = mass;

            changedEvt();
        }

        public UnitDouble getDtPlot3dFile() {
            return d_dtPlot3dFile;
        }

        public void setDtPlot3dFile(UnitDouble plot3d) {
            d_dtPlot3dFile = plot3d;

            changedEvt();
        }

        public UnitDouble getDtProfileDumpInterval() {
            return d_dtProfileDumpInterval;
        }

        public void setDtProfileDumpInterval(UnitDouble dtProfileDumpInterval) {
            d_dtProfileDumpInterval = dtProfileDumpInterval;

            changedEvt();
        }

        public int getNumOutputFrames() {
            return d_numOutputFrames;
        }

        public void setNumOutputFrames(int numOutputFrames) {
            d_numOutputFrames = numOutputFrames;

            changedEvt();
        }

        public boolean isVisualize3dSmoke() {
            return d_visualize3dSmoke;
        }

        public void setVisualize3dSmoke(boolean visualise3dSmoke) {
            d_visualize3dSmoke = visualise3dSmoke;
            changedEvt();
        }

        public Measurement getSmokeQuantity() {
            return d_smokeQuantity;
        }

        public void setSmokeQuantity(Measurement smokeQuantity) {
            d_smokeQuantity = smokeQuantity;
            changedEvt();
        }

        /**
         * Check whether the given measurement is a valid representative
         * quantity for smoke.
         *
         * @param msr the measurement to check
         * @return whether the measure is valid
         */
        public static boolean isValidSmokeQuantity(Measurement msr) {
            // msr must be non-null; only species mass fraction measurements qualify as a smoke
            // quantity.
            return msr.isSpecMassFraction();
        }

        /**
         * Filter the given measurements, returning those that are valid
         * representative quantities for smoke.
         *
         * @param msrs the measurements to filter
         * @return the filtered measurements
         */
        public static Collection<Measurement> getValidSmokeQuantities(Measurements msrs) {
            // The list is sized to the input up front, and the input's iteration order is kept in
            // the result.
            Collection<Measurement> filtered = new ArrayList<Measurement>(msrs.size());
            for (Measurement msr : msrs) {
                if (isValidSmokeQuantity(msr)) {
                    filtered.add(msr);
                }
            }
            return filtered;
        }

        /**
         * Convert a smoke species read from a pre-2.8 file into the matching
         * smoke quantity. Use the given Measurements to ensure that
         * conversions point to the correct Measurement references.
         *
         * @param msrs the current domain's measurements
         */
        public void convertPre28SpecToQuantity(Measurements msrs) {
            if (d_smokeSpec != null) {
                // Looks up the domain's existing Measurement that matches the old species' first
                // measurement, so the stored reference points into the current Measurements rather
                // than at a loose copy.
                Measurement msr = msrs.getExisting(d_smokeSpec.getMeasurement(0));
                d_smokeQuantity = msr; //could be null
                // Clearing the species makes this a one-time conversion: later calls do nothing,
                // even when the lookup gave null.
                d_smokeSpec = null;
            }
        }

        public boolean isWriteSpeciesMassFile() {
            return d_writeSpeciesMassFile;
        }

        public void setWriteSpeciesMassFile(boolean write) {
            d_writeSpeciesMassFile = write;
            changedEvt();
        }

        public boolean isWritePlot3dXYZFile() {
            return d_writePlot3dXYZFile;
        }

        public void setWritePlot3dXYZFile(boolean write) {
            d_writePlot3dXYZFile = write;
            changedEvt();
        }

        @Override
        public <T extends IPyroObject> void removeInvalidReplacements(T noValid,
                Set<T> selectionSet) {
            // A new replacer is built on every call. It reads d_smokeQuantity directly, so it
            // always sees the current value.
            new SmokeMsrReplacer(getDomain(), this).
                    removeInvalidReplacements(noValid, selectionSet);
        }

        @Override
        public Task taskReplaceDep(IPyroObject out, IPyroObject in) {
            return new SmokeMsrReplacer(getDomain(), this).
                    taskReplaceDep(out, in);
        }

        @Override
        public boolean takeDepSnapshot(DepSnapshot snapshot) {
            boolean taken = false;

            if (d_smokeQuantity != null) {
                // Records the dependency on the measurement's source, not on the Measurement
                // itself. The result is false when no smoke quantity is set.
                taken = snapshot.add(this, d_smokeQuantity.getSource());
            }

            return taken;
        }

        /**
         * Inner, non-static class, so the hooks below read and write the enclosing FileOutput's
         * smoke quantity. The MeasurementReplacer base class handles the shared replacement logic
         * through these hooks.
         */
        private class SmokeMsrReplacer extends MeasurementReplacer {

            public SmokeMsrReplacer(PyroMod dom, IDirectDependent dep) {
                super(dom, dep);
            }

            @Override
            protected boolean monitorsMeasure(Measurement m) {
                // Uses equals, so a null smoke quantity matches nothing, and any measurement equal
                // to the held one is treated as monitored.
                return m.equals(d_smokeQuantity);
            }

            @Override
            protected boolean canReplaceMeasure(Measurement old, Measurement replacement) {
                // Only the candidate is checked; any valid smoke quantity may replace the old one.
                return isValidSmokeQuantity(replacement);
            }

            @Override
            protected Task taskReplaceMsr(Measurement old, final Measurement nw) {
                // The task applies values through setSmokeQuantity, so both the replacement and
                // its undo fire a change event.
                return new AReplaceRefTask<Measurement>(old, nw) {
                    @Override
                    protected void set(Measurement obj) {
                        setSmokeQuantity(obj);
                    }
                };
            }
        }
    }

    /*
     * Environment class *****************************************************
     */
    public static class Environment extends APyroObject implements Serializable {

        static final long serialVersionUID = 1L;

        /**
         * Relative humidity is a plain percentage from 0 to 100, with no unit attached, unlike the
         * pressure and temperature ranges below.
         */
        public static final DoubleVR RELATIVE_HUMIDITY_RANGE = DoubleVR.between(0.0, 100.0, true, true);

        public static final UnitDoubleVR AMBIENT_PRESSURE_RANGE
                = UnitDoubleVR.above(0.0, SI.PASCAL, true);

        public static final UnitDoubleVR TEMPERATURE_RANGE
                = UnitDoubleVR.above(0, SI.KELVIN, true);

        private double d_relHumidity = 40;

        private UnitPoint3D d_ambVel;

        private UnitDouble d_ambTemp;

        private UnitDouble d_ambPressure;

        private UnitDouble d_atmLapseRate;

        private UnitPoint3D d_gravityAccel;

        /** Add at end for backwards compatibility. */
        private UnitDouble d_groundLevel;

        public Environment() {
            SIUS us = SIUS.getInstance();
            // Defaults: still air, 20 degrees in the system temperature unit, 101325 Pa ambient
            // pressure, no lapse rate, gravity of 9.81 pointing down the negative z axis, and
            // ground level at 0 m.
            d_ambVel = new UnitPoint3D(0, 0, 0, us.getVelocityUnit());
            d_ambTemp = new UnitDouble(20, us.getTempUnit());
            d_ambPressure = new UnitDouble(101325, SI.PASCAL);
            d_atmLapseRate = new UnitDouble(0, us.getAtmGradUnit());
            d_gravityAccel = new UnitPoint3D(0, 0, -9.81, us.getAccelUnit());
            d_groundLevel = new UnitDouble(0, SI.METER);
        }

        @SneakyThrows
        @Override
        public Object clone() {
            return super.clone();
        }

        private void readObject(java.io.ObjectInputStream in)
                throws IOException, ClassNotFoundException {
            // Reads the saved fields before the version check, so the check can overwrite the
            // ground level afterwards.
            in.defaultReadObject();

            // Only a EltaBexObjectInputStream carries a version. A plain stream keeps whatever the
            // file held, which may be null for older data.
            if ((in instanceof EltaBexObjectInputStream)
                    && (((EltaBexObjectInputStream) in).getVersion() < 31)) {
                // Files below version 31 have their ground level forced to 0 m, the same value the
                // constructor uses.
                d_groundLevel = new UnitDouble(0, SI.METER);
            }
        }

        public double getRelHumidity() {
            return d_relHumidity;
        }

        public void setRelHumidity(double relHumidity) {
            d_relHumidity = relHumidity;

            changedEvt();
        }

        public UnitPoint3D getGravityAccel() {
            return d_gravityAccel;
        }

        public void setGravityAccel(UnitPoint3D p) {
            d_gravityAccel = p;

            changedEvt();
        }

        public UnitDouble getAmbPressure() {
            return d_ambPressure;
        }

        public void setAmbPressure(UnitDouble pressure) {
            d_ambPressure = pressure;

            changedEvt();
        }

        public UnitDouble getAmbTemp() {
            return d_ambTemp;
        }

        public void setAmbTemp(UnitDouble temperature) {
            d_ambTemp = temperature;

            changedEvt();
        }

        public UnitPoint3D getAmbVel() {
            return d_ambVel;
        }

        public void setAmbVel(UnitPoint3D ambVel) {
            d_ambVel = ambVel;

            changedEvt();
        }

        public UnitDouble getAtmLapseRate() {
            return d_atmLapseRate;
        }

        public void setAtmLapseRate(UnitDouble atmLapseRate) {
            d_atmLapseRate = atmLapseRate;

            changedEvt();
        }

        public UnitDouble getGroundLevel() {
            return d_groundLevel;
        }

        public void setGroundLevel(UnitDouble z) {
            d_groundLevel = z;
            changedEvt();
        }
    }

    /*
     * Calculations class ****************************************************
     */
    public static class Calculations extends APyroObject implements Serializable {

        static final long serialVersionUID = 1L;

        /**
         * Each turbulence constant range is unbounded, so range checks accept any double for these
         * fields.
         */
        public static final DoubleVR SC_RANGE = DoubleVR.UNBOUNDED;

        public static final DoubleVR PR_RANGE = DoubleVR.UNBOUNDED;

        public static final DoubleVR CSMAG_RANGE = DoubleVR.UNBOUNDED;

        public static final DoubleVR C_FORCED_RANGE = DoubleVR.UNBOUNDED;

        public static final DoubleVR C_HORIZONTAL_RANGE = DoubleVR.UNBOUNDED;

        public static final DoubleVR C_VERTICAL_RANGE = DoubleVR.UNBOUNDED;

        private boolean d_correctBaroclinicTorque;

        private boolean d_useMLTurbulentModel;

        private boolean d_calcDNS;

        private boolean d_calcIsothermal;

        private boolean d_gpFlameExtinction;

        /**
         * CFL and von Neumann limits are each kept as a min and max pair, both defaulting to 0.8
         * and 1.0.
         */
        private double d_cflMin = 0.8;

        private double d_cflMax = 1.0;

        private double d_vnMin = 0.8;

        private double d_vnMax = 1.0;

        private double d_csmag;

        private double d_prandtlNum;

        private double d_schmidtNum;

        private double d_cForced;

        private double d_cHorizontal;

        private double d_cVertical;

        public Calculations() {
            d_correctBaroclinicTorque = true;
            d_calcDNS = false;
            d_calcIsothermal = false;
            d_gpFlameExtinction = true;
            d_useMLTurbulentModel = false;

            // turbulence model constants
            d_csmag = 0.2;
            d_prandtlNum = 0.5;
            d_schmidtNum = 0.5;

            d_cForced = 0.037;
            d_cHorizontal = 1.52;
            d_cVertical = 1.31;
        }

        private void readObject(java.io.ObjectInputStream in)
                throws IOException, ClassNotFoundException {
            in.defaultReadObject();

            // Files below version 38 get these four fields reset to the constructor's values. If a
            // default changes in the constructor, it must also change here, or older files will
            // load with the old value.
            if (EltaBexObjectInputStream.getVersion(in) < 38) {

                // older files lack these settings; restore the defaults
                d_cForced = 0.037;
                d_cHorizontal = 1.52;
                d_cVertical = 1.31;
                d_useMLTurbulentModel = false;
            }
        }

        @SneakyThrows
        @Override
        public Object clone() {
            return super.clone();
        }

        public boolean calcDNS() {
            return d_calcDNS;
        }

        public void setCalcDNS(boolean isDNS) {
            d_calcDNS = isDNS;

            changedEvt();
        }

        public boolean calcIsothermal() {
            return d_calcIsothermal;
        }

        public void setCalcIsothermal(boolean isothermal) {
            d_calcIsothermal = isothermal;

            changedEvt();
        }

        public boolean getGPFlameExtinction() {
            return d_gpFlameExtinction;
        }

        public void setGPFlameExtinction(boolean flag) {
            d_gpFlameExtinction = flag;
            changedEvt();
        }

        public double[] getCflRange() {
            // Returns a new two-element array {min, max} on each call, so writing into it does not
            // change the stored limits.
            return new double[]{d_cflMin, d_cflMax};
        }

        /**
         * Both limits are stored as given, min first, with a single change event for the pair.
         */
        public void setCflRange(double cflMin, double cflMax) {
            d_cflMin = cflMin;
            d_cflMax = cflMax;

            changedEvt();
        }

        public boolean isCorrectBaroclinicTorque() {
            return d_correctBaroclinicTorque;
        }

        public void setCorrectBaroclinicTorque(boolean fix) {
            d_correctBaroclinicTorque = fix;

            changedEvt();
        }

        public boolean getUseMLTurbulentModel() {
            return d_useMLTurbulentModel;
        }

        public void setUseMLTurbulentModel(boolean simple) {
            d_useMLTurbulentModel = simple;
            changedEvt();
        }

        public double getCsmag() {
            return d_csmag;
        }

        public void setCsmag(double csmag) {
            d_csmag = csmag;
            changedEvt();
        }

        public double getPrandtlNum() {
            return d_prandtlNum;
        }

        public void setPrandtlNum(double prandtlNum) {
            d_prandtlNum = prandtlNum;
            changedEvt();
        }

        public double getSchmidtNum() {
            return d_schmidtNum;
        }

        public void setSchmidtNum(double schmidtNum) {
            d_schmidtNum = schmidtNum;
            changedEvt();
        }

        public double getCForced() {
            return d_cForced;
        }

        public void setCForced(double cForced) {
            d_cForced = cForced;
            changedEvt();
        }

        public double getCHorizontal() {
            return d_cHorizontal;
        }

        public void setCHorizontal(double cHorizontal) {
            d_cHorizontal = cHorizontal;
            changedEvt();
        }

        public double getCVertical() {
            return d_cVertical;
        }

        public void setCVertical(double cVertical) {
            d_cVertical = cVertical;
            changedEvt();
        }

        public double[] getVnRange() {
            // Like getCflRange, builds a fresh {min, max} array on every call.
            return new double[]{d_vnMin, d_vnMax};
        }

        public void setVnRange(double vnMin, double vnMax) {
            d_vnMin = vnMin;
            d_vnMax = vnMax;

            changedEvt();
        }
    }

    /*
     * Time class *************************************************************
     */
    public static class Time extends APyroObject implements Serializable {

        static final long serialVersionUID = 1L;

        public static final UnitDoubleVR TIME_RANGE = UnitDoubleVR.above(0.0,
                SIUS.getInstance().getTimeUnit(), true);

        /**
         * Time steps use a separate range from the start and stop times; the two differ only in
         * the boolean flag passed to UnitDoubleVR.above.
         */
        public static final UnitDoubleVR TIME_STEP_RANGE = UnitDoubleVR.above(0,
                SIUS.getInstance().getTimeUnit(), false);

        public static final IntVR WALL_INC_RANGE = IntVR.above(1, true);

        private UnitDouble d_startTime;

        private UnitDouble d_stopTime;

        /**
         * The initial time step has no default: it is null until setInitTimeStep stores a value.
         */
        private UnitDouble d_dt = null;

        private int d_wallIncrement;

        private boolean d_lockTimeStep;

        /** Added to end for backwards compatibility. */
        private boolean d_restrictTimeStep;

        /** Added to end for backwards compatibility. */
        private Map<String, Object> d_evacProps;

        public Time() {
            d_startTime = new UnitDouble(0, SI.SECOND);
            d_stopTime = new UnitDouble(10, SI.SECOND);
            d_lockTimeStep = false;
            d_restrictTimeStep = true;
            // New objects start from 0 s to 10 s, with the time step unlocked but restricted and a
            // wall increment of 2.
            d_wallIncrement = 2;
            d_evacProps = initEvacProps();
        }

        @SneakyThrows
        @SuppressWarnings("unchecked")
        @Override
        public Object clone() {
            Time t = (Time) super.clone();
            // Copies the evacuation map, as Misc.clone does, so that props set on a clone do not
            // reach the original; the UnitDouble values inside are still shared.
            t.d_evacProps = new HashMap<String, Object>(
                    (Map) d_evacProps);
            return t;
        }

        /**
         * Builds a new map on every call, so no two Time objects share one. The defaults are a
         * 0.01 s flow-field step and a 0.05 s steady-state step.
         */
        private static Map<String, Object> initEvacProps() {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("EVAC_DT_FLOWFIELD", new UnitDouble(0.01, SI.SECOND));
            props.put("EVAC_DT_STEADY_STATE", new UnitDouble(0.05, SI.SECOND));
            return props;
        }

        private void readObject(java.io.ObjectInputStream in)
                throws IOException, ClassNotFoundException {
            in.defaultReadObject();

            // Only an EltaBexObjectInputStream below version 31 resets these two fields. For any
            // other stream, they keep whatever defaultReadObject restored.
            if ((in instanceof EltaBexObjectInputStream)
                    && (((EltaBexObjectInputStream) in).getVersion() < 31)) {
                d_restrictTimeStep = true;
                d_evacProps = initEvacProps();
            }
        }

        public void setTimeStepLocks(boolean lockTimeStep,
                boolean restrictTimeStep) {
            // Sets both flags and then fires a single change event, rather than one event per
            // flag.
            d_lockTimeStep = lockTimeStep;
            d_restrictTimeStep = restrictTimeStep;
            changedEvt();
        }

        public boolean lockTimeSteps() {
            return d_lockTimeStep;
        }

        public boolean restrictTimeSteps() {
            return d_restrictTimeStep;
        }

        public int getWallIncrement() {
            return d_wallIncrement;
        }

        public void setWallIncrement(int wallIncrement) {
            d_wallIncrement = wallIncrement;

            changedEvt();
        }

        public UnitDouble getStartTime() {
            return d_startTime;
        }

        public void setStartTime(UnitDouble startTime) {
            d_startTime = startTime;

            changedEvt();
        }

        public UnitDouble getStopTime() {
            return d_stopTime;
        }

        public void setStopTime(UnitDouble stopTime) {
            d_stopTime = stopTime;

            changedEvt();
        }

        public UnitDouble getInitTimeStep() {
            return d_dt;
        }

        public void setInitTimeStep(UnitDouble dt) {
            d_dt = dt;

            changedEvt();
        }

        public void setEvacProp(String name, Object val) {
            // Same reference comparison as Misc.setEvacProp: only storing the identical object is
            // skipped without an event.
            if (d_evacProps.get(name) != val) {
                d_evacProps.put(name, val);

                changedEvt();
            }
        }

        public Object getEvacProp(String name) {
            return d_evacProps.get(name);
        }
    }

    /*
     * RadiationTransport class **********************************************
     */
    public static class RadiationTransport extends APyroObject implements Serializable {

        static final long serialVersionUID = 1L;

        public static final UnitDoubleVR TEMPERATURE_RANGE = UnitDoubleVR.above(0, SI.KELVIN, true);

        public static final IntVR ANGLE_NUM_RANGE = IntVR.above(0, true);

        public static final IntVR TIME_STEP_RANGE = IntVR.above(1, true);

        public static final IntVR ANGLE_INCREMENT_RANGE = IntVR.above(1, true);

        /**
         * The radiative loss fraction is a plain number from 0 to 1, and the default set in the
         * constructor is 0.35.
         */
        public static final DoubleVR RADIATIVE_FRACTION_RANGE = DoubleVR.between(0.0, 1.0, true, true);

        private boolean d_radiationOn;

        private int d_angleIncrement;

        private boolean d_includeExtraFuelBands;

        /**
         * The absorption coefficient is expressed per metre, through SI.METER.pow(-1), and is zero
         * by default.
         */
        private UnitDouble d_constAbsorptionCoef = new UnitDouble(0, SI.METER.pow(-1));

        private int d_numPolarAngles;

        private int d_numSolidAngles;

        private UnitDouble d_radCalcPathLen = null;

        private double d_radiativeLossFraction;

        private UnitDouble d_assumedRadSourceTemp;

        private int d_timeStepInc;

        private boolean d_nonGrayGasAssumption;

        public RadiationTransport() {
            d_radiationOn = true;
            // Default angle settings are an increment of 5, 15 polar angles and 100 solid angles.
            // Radiation is also recalculated every 3 time steps by default.
            d_angleIncrement = 5;
            d_includeExtraFuelBands = false;
            d_constAbsorptionCoef = new UnitDouble(0, SI.METER.pow(-1));
            d_numPolarAngles = 15;
            d_numSolidAngles = 100;
            // The path length has no default; getRadCalcPathLen returns null until a value is set.
            d_radCalcPathLen = null;
            d_radiativeLossFraction = .35;
            // The assumed source temperature is stored in degrees Celsius (900), not kelvin, even
            // though TEMPERATURE_RANGE is expressed in kelvin.
            d_assumedRadSourceTemp = new UnitDouble(900, SI.CELSIUS);
            d_timeStepInc = 3;
            d_nonGrayGasAssumption = false;
        }

        @SneakyThrows
        @Override
        public Object clone() {
            return super.clone();
        }

        public boolean isRadiationOn() {
            return d_radiationOn;
        }

        public void setRadiationOn(boolean on) {
            d_radiationOn = on;

            changedEvt();
        }

        public int getAngleIncrement() {
            return d_angleIncrement;
        }

        public void setAngleIncrement(int angleIncrement) {
            d_angleIncrement = angleIncrement;

            changedEvt();
        }

        public boolean isIncludeExtraFuelBands() {
            return d_includeExtraFuelBands;
        }

        public void setIncludeExtraFuelBands(boolean include) {
            d_includeExtraFuelBands = include;

            changedEvt();
        }

        public UnitDouble getConstAbsorptionCoef() {
            return d_constAbsorptionCoef;
        }

        public void setConstAbsorptionCoef(UnitDouble coef) {
            d_constAbsorptionCoef = coef;

            changedEvt();
        }

        public int getNumPolarAngles() {
            return d_numPolarAngles;
        }

        public void setNumPolarAngles(int numPolarAngles) {
            d_numPolarAngles = numPolarAngles;

            changedEvt();
        }

        public int getNumSolidAngles() {
            return d_numSolidAngles;
        }

        public void setNumSolidAngles(int numSolidAngles) {
            d_numSolidAngles = numSolidAngles;

            changedEvt();
        }

        public UnitDouble getRadCalcPathLen() {
            return d_radCalcPathLen;
        }

        public void setRadCalcPathLen(UnitDouble radCalcPathLen) {
            d_radCalcPathLen = radCalcPathLen;

            changedEvt();
        }

        public double getRadiativeLossFraction() {
            return d_radiativeLossFraction;
        }

        public void setRadiativeLossFraction(double radiativeLossFraction) {
            d_radiativeLossFraction = radiativeLossFraction;

            changedEvt();
        }

        public UnitDouble getAssumedRadSourceTemp() {
            return d_assumedRadSourceTemp;
        }

        public void setAssumedRadSourceTemp(UnitDouble assumedRadSourceTemp) {
            d_assumedRadSourceTemp = assumedRadSourceTemp;

            changedEvt();
        }

        public int getTimeStepInc() {
            return d_timeStepInc;
        }

        public void setTimeStepInc(int timeStepInc) {
            d_timeStepInc = timeStepInc;

            changedEvt();
        }

        public boolean isNonGrayGasAssumption() {
            return d_nonGrayGasAssumption;
        }

        public void setNonGrayGasAssumption(boolean nonGray) {
            d_nonGrayGasAssumption = nonGray;

            changedEvt();
        }
    }
}
