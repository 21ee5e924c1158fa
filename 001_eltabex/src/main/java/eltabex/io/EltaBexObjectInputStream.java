/*
 * Reads a serialized model session file and upgrades its object graph, piece by piece, to the
 * current model format. The constructor parses a version number from a short header written ahead
 * of the objects, and that number decides every conversion that follows. During deserialization,
 * resolveClass maps stored class names onto legacy or current classes, and resolveObject swaps or
 * records single objects. readModel then runs whole-model repairs on the finished graph in a fixed
 * order. readModel must create the shared state (measurement lookup table, reaction sets, signal
 * source and sink lists) before readObject, because resolveObject fills it and the later repair
 * steps consume it.
 */
package eltabex.io;

import static eltabex.Intl.__;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;

import lombok.SneakyThrows;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.FDSRun;
import eltabex.domain.Grid;
import eltabex.domain.INamed;
import eltabex.domain.ResultsArchive;
import eltabex.domain.Serialized;
import eltabex.domain.boundcond.mat.LiquidPyrolysis;
import eltabex.domain.boundcond.mat.LiquidReaction;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.ReacByproducts;
import eltabex.domain.boundcond.mat.SolidPyrolysis;
import eltabex.domain.boundcond.mat.SolidReaction;
import eltabex.domain.boundcond.surf.AOutFlowSurfDesc;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ADblCompareOp;
import eltabex.domain.controls.ALogicOp;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DblLessThanOp;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.DepUtil;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.MeasureOutInfo;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.evac.CorrList;
import eltabex.domain.evac.DoorList;
import eltabex.domain.evac.EntrList;
import eltabex.domain.evac.EvacList;
import eltabex.domain.evac.EvhoList;
import eltabex.domain.evac.EvssList;
import eltabex.domain.evac.ExitList;
import eltabex.domain.evac.PersList;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.managers.APyroUniqueMap;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.StaticMsr;
import eltabex.domain.output.AMsrStat;
import eltabex.domain.output.GasMsrStat;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.SolidMsrStat;
import eltabex.domain.output.StatGeom;
import eltabex.domain.output.StatisticMgr;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.LeakMgr;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.legacy.v22.domain.measure.ObjectMeasurement;
import eltabex.legacy.v26.domain.output.AMeasurementStat;
import eltabex.legacy.v26.domain.output.GasMeasurementStat;
import eltabex.legacy.v26.domain.output.SolidMeasurementStat;
import eltabex.legacy.v31.boundcond.surf.LayeredSurfDesc;
import eltabex.legacy.v31.domain.geom.AARectangle;
import eltabex.legacy.v31.domain.geom.AAlignedFDSObject;
import eltabex.legacy.v31.domain.geom.AUnalignedFDSObject;
import eltabex.legacy.v31.domain.geom.AbstractFDSObject;
import eltabex.legacy.v31.domain.geom.AbstractFace;
import eltabex.legacy.v31.domain.geom.AlignedBlock;
import eltabex.legacy.v31.domain.geom.AlignedHole;
import eltabex.legacy.v31.domain.geom.FDSComposite;
import eltabex.legacy.v31.domain.geom.FDSConvexPoly;
import eltabex.legacy.v31.domain.geom.Hole;
import eltabex.legacy.v31.domain.geom.IFace;
import eltabex.legacy.v31.domain.geom.PartCloud;
import eltabex.legacy.v31.domain.geom.Slab;
import eltabex.legacy.v31.domain.geom.Wall;
import eltabex.legacy.v31.domain.texture.BufferModelImage;
import eltabex.legacy.v31.domain.texture.FileModelImage;
import eltabex.legacy.v31.domain.texture.ModelImage;
import eltabex.legacy.v31.geom.Polygon;
import eltabex.legacy.v31.geom.Quad;
import eltabex.legacy.v36.domain.Ramp;
import eltabex.unitsystem.EnglishUS;
import eltabex.unitsystem.SIUS;
import eltabex.util.Util;

import melvotra.TeciIO;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.BlockGeom;
import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.ExtrudedPoly;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.TransformedGeom;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.WallGeom;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Global;
import melvotra.util.IdentityHashSet;
import melvotra.util.Lists;
import melvotra.util.Pair;
import melvotra.util.Warning;
import melvotra.util.WarningReport;

/**
 * Updates the data stored in an old version session file so it will work with
 * a current version.
 */
public class EltaBexObjectInputStream extends ObjectInputStream {
	/**
	 * Version written into FORMAT_CODE. A stream whose header carries a larger number is reported
	 * by isNewer; anything smaller triggers the matching upgrade branches.
	 */
	public static final int CURR_VERSION   = 42;
	/**
	 * Public constant only. The reader itself takes the TECI version from the stream when the file
	 * is version 30 or later.
	 */
	public static final int TECI_VERSION   =  5;

	/**
	 * ASCII bytes of a three-letter prefix followed by four version digits. Its length sets how
	 * many header bytes the constructor reads.
	 */
	public static final byte[] FORMAT_CODE;

	/**
	 * Parsed once from the header. Every upgrade branch in this class compares against it.
	 */
	private int              d_version;
	/**
	 * The revision string stored after the TECI version in files of version 30 and later. It is
	 * empty for older files or when its class cannot be resolved.
	 */
	private String           d_revision;
	/**
	 * Consulted last in both resolveClass and resolveObject, after all version-specific handling.
	 */
	private final TeciIO     d_teciio;

	/**
	 * Collects user-facing messages raised while upgrading. Callers read it through getWarnings
	 * once readModel returns.
	 */
	private final WarningReport<Warning> d_warnings =
		new WarningReport<Warning>(Warning.class,
			Warning.getWarningInfoTypes(),
			Warning.getWarningInfoDescriptions(),
			0);

	// Maps for handling reusable serialized objects.
	private final Map<UnitPoint3D, UnitPoint3D> d_pointMap   =
		new HashMap<UnitPoint3D, UnitPoint3D>();
	private final Map<Point3d, Point3d> d_point3dMap =
		new HashMap<Point3d, Point3d>();
	private final Map<Color, Color>     d_colorMap   =
		new HashMap<Color, Color>();
	/**
	 * Strings are interned as well, so equal strings across the stream resolve to a single
	 * instance.
	 */
	private final Map<String, String> d_strMap =
		new HashMap<String, String>();

	/*
	 * Pre v23 data:
	 */
	private Map<String, Measurement> d_pre23MsrMap            = null;

	/*
	 * Pre v42 data:
	 */
	private List<ISignalSource> d_pre42SignalSources     = null;
	/**
	 * Null unless readModel prepared it for a pre-42 file. resolveObject adds every deserialized
	 * sink here, and fixPre42SourceSinkRefs later walks the list.
	 */
	private List<ISignalSink>   d_pre42SignalSinks       = null;

	/*
	 * Pre v27 data:
	 */
	private List<INamed>   d_pre27InvalidNamedObjs    = null;

	/*
	 * Pre v29 data:
	 */
	private Unit d_pre29ObscurationUnitSIUS   = Unit.ONE.divide(SI.METER).
		alternate("%/m");
	/**
	 * Matched by equality in resolveObject for pre-29 files; a UnitDouble carrying one of these
	 * units is rebuilt with the current equivalent unit.
	 */
	private Unit d_pre29ObscurationUnitEnglish= Unit.ONE.divide(NonSI.FOOT).
		alternate("%/ft");
	/**
	 * A dimensionless unit shown as a percent sign. For pre-29 files, values carrying it are
	 * rewritten to a unit from the current SI system.
	 */
	private Unit d_pre29AspirationUnit        = Unit.ONE.alternate("%");

	/*
	 * Pre v32 data:
	 */
	private Set<SolidReaction.Rate.RefSpec> d_pre32RefSpecs    = null;
	/**
	 * Identity set holding the replacement LiquidReaction objects made in resolveObject.
	 * warnPre32Mats uses it to find materials that now refer to one of them.
	 */
	private Set<LiquidReaction>    d_pre32InvalidReacs= null;

	static {
		// Code should be short enough for a lower byte.
		String code = String.format("PSM%04d", CURR_VERSION);
		// With CURR_VERSION 42 the code is "PSM0042", seven characters. A version of 10000 or more
		// would give five digits and fail this check.
		assert(code.length() <= 7);

		// Every character is ASCII, so each one becomes one byte and FORMAT_CODE.length equals the
		// string length.
		FORMAT_CODE = code.getBytes();
	}

	/**
	 * The superclass constructor consumes the standard serialization stream header, so the format
	 * code and the fields after it are read from the data that follows.
	 */
	public EltaBexObjectInputStream(InputStream in) throws IOException {
		super(in);

		// Read the format code.
		byte[] code = new byte[FORMAT_CODE.length];
		// Reads exactly as many bytes as the current format code holds. The header length
		// therefore has to be the same in every readable file.
		this.read(code);

		// Extract the version number from the code.
		d_version = Integer.parseInt(new String(code).substring(3));

		// Read the TECI IO data.
		if (d_version < 30) {
			// Files before version 30 store no TECI version or revision, so a version-1 TeciIO and
			// an empty revision are assumed.
			d_teciio   = new TeciIO(1);
			d_revision = "";
		} else {
			// For version 30 and later, an int TECI version and a revision object follow the
			// format code, in that order.
			int teciVersion = readInt();
			d_teciio  = new TeciIO(teciVersion);

			try {
				// The revision is read before object resolution is enabled, so this string
				// bypasses resolveObject and is not interned.
				d_revision = (String)readObject();
			} catch (ClassNotFoundException ex) {
				// A missing class here falls back to an empty revision and does not fail the
				// constructor, except when assertions are enabled.
				assert(false);
				d_revision = "";
			}
		}

		// Without this call resolveObject is never invoked, and every object-level upgrade, record
		// and interning step below would be skipped.
		this.enableResolveObject(true);
	}

	/**
	 * Lets serializable classes query the file version from inside their own readObject. Any other
	 * stream reports Integer.MAX_VALUE, so every "older than" check fails and the data is treated
	 * as current.
	 */
	public static int getVersion(ObjectInputStream ois) {
		return (ois instanceof EltaBexObjectInputStream
				? ((EltaBexObjectInputStream)ois).getVersion()
				: Integer.MAX_VALUE);
	}

	/**
	 * Matches the lower bound readModel enforces: versions below 21 are rejected there with an
	 * IOException.
	 */
	public boolean canOpenVersion() {
		return (d_version >= 21);
	}

	public boolean isNewer() {
		return (d_version > CURR_VERSION);
	}

	public String getRevision() {return d_revision;}

	public int getVersion() {return d_version;}

	/**
	 * Upgrade steps run in this order: prepare pre-object state, deserialize, initialize missing
	 * fields, run version updates, repair surface references, drop deprecated measurements, then
	 * register object-owned measurements. Later steps rely on the fields and links set up by
	 * earlier ones.
	 */
	public Serialized readModel()
			throws IOException, ClassNotFoundException {
		System.out.println("loading model (v " + d_version + ')');

		if (d_version < 21)
			throw new IOException('[' + getClass().getName() +
				"] Unsupported model version.");

		// Construct needed pre-object data.
		if (d_version < 23)
			constructPre23MsrMap();

		// Identity sets, filled by resolveObject while reading and queried by warnPre32Mats
		// afterwards. The sets work because the replacement objects themselves end up in the
		// model.
		if (d_version < 32) {
			d_pre32RefSpecs     = new IdentityHashSet<SolidReaction.Rate.RefSpec>();
			d_pre32InvalidReacs = new IdentityHashSet<LiquidReaction>();
		}

		// Must exist before readObject, because resolveObject adds to these lists for any pre-42
		// file and would otherwise hit a null list.
		if (d_version < 42) {
			d_pre42SignalSources = new ArrayList<ISignalSource>();
			d_pre42SignalSinks   = new ArrayList<ISignalSink>();
		}

		// Read the model data.
		Serialized model = (Serialized)this.readObject();

		// Initialize new serialized fields.
		initSerFields(model);

		// Handle data update.
		updateData(model);

		// Fix invalid surface references, if needed.
		fixSurfRefs(model);

		// Remove any deprecated measurements.
		model.measurements.removeDeprecated();

		// Runs after removeDeprecated, so the measurements owned by extra species, particles and
		// materials are added back to the model's measurement manager even if that step removed
		// them.
		addObjectMsrs(model);

		return model;
	}

	/**
	 * Fills in managers and fields that older files did not store, so later update steps can use
	 * them without null checks.
	 */
	private void initSerFields(Serialized model) {
		// Older models may not have a control manager.
		if (model.controls == null)
			model.controls = new ControlMgr();

		// Files before version 29 get an empty manager here regardless of what was stored;
		// updateData later replaces it with controls rebuilt from the old wiring.
		if (d_version < 29)
			model.controls = new ControlMgr();

		if (d_version < 31) {
			model.zones    = new ZoneMgr();
			model.zoneLeaks= new LeakMgr();

			model.perss = new PersList();
			model.exits = new ExitList();
			model.evacs = new EvacList();
			model.entrs = new EntrList();
			model.evhos = new EvhoList();
			model.corrs = new CorrList();
			model.evsss = new EvssList();
			model.doors = new DoorList();
			// Called only after the new evacuation lists exist. It takes the surface manager as
			// its argument.
			model.simParams.getMisc().initEvacProps(model.surfmgr);
		}

		if (model.msrStats == null)
			model.msrStats = new StatisticMgr();
		
		if (d_version < 36)
			model.rastProps = new RasterizationOptions();

		// Files before version 37 carry no protection data, so protection is switched off and the
		// stored hash is an empty array.
		if (d_version < 37) {
			model.d_protect     = false;
			model.d_protectPassHash  = new byte[0];
		}

		if (d_version < 41)
			model.hvacSystem = new HvacList();

		if (d_version < 42)
			model.resultsArchive = new ResultsArchive();

		// Applied to any version whose stored value is null, not only older files.
		if (model.lastFDSRun == null)
			model.lastFDSRun = new FDSRun();
	}

	/**
	 * Each step is gated on the file version and expects the fields set up by initSerFields. For
	 * example, a version-26 file runs the pre-28, pre-29, pre-32, pre-37, pre-39 and pre-40 steps,
	 * in that order.
	 */
	private void updateData(Serialized model) {
		/*
		 * Methods listed from older updates to newer updates to ensure that
		 * features are fixed up in the desired order.
		 */

		/*
		 * Old domain updates create a temporary domain, replace the outdated
		 * objects, then discard the domain.
		 */
		if (d_version < 22)
			handlePre22Update(model);
		else if (d_version == 22)
			handleV22Update(model);

		/*
		 * Convert the extra species isosurface contours to the correct units.
		 */
		if (d_version < 25 && updatePre25ISOF(model.isosurfaces))
			d_warnings.addWarning(new Warning(
				__("Mass flux isosurface for extra species detected.\nThis value was stored with an incorrect unit type."),
				__("Value has been converted to the correct unit type.  Please verify.")));

		/*
		 * Link the pins to their sources and sinks.
		 */
		if (d_version < 42)
			fixPre42SourceSinkRefs();

		/*
		 * Report objects that were out-of-sync with their internal data
		 * managers and had to be fixed.
		 */
		if (d_pre27InvalidNamedObjs != null) {
			// The list is only non-null when fixPre27UniqueMap removed something. The report is
			// printed to standard error and is not added to d_warnings.
			String invalidObjsStr = "";

			// fixPre27UniqueMap creates the list only together with a non-empty addAll, so a
			// non-null list cannot be empty.
			assert(!d_pre27InvalidNamedObjs.isEmpty());
			for (int i = 0; i < d_pre27InvalidNamedObjs.size(); ++i)
				invalidObjsStr += "        " + d_pre27InvalidNamedObjs.get(i).getName() +
					"\n";

			final String MESSAGE = String.format(
				__("EltaBex detected that the following objects were out of sync with%ntheir internal managers and were fixed:\n%s"),
				invalidObjsStr);

			// Print the objects that had to be fixed.
			System.err.println(MESSAGE);
		}

		// Removes the deprecated quantities first, so the conversion that follows only sees
		// measurements that survived.
		if (d_version < 28) {
			// Remove deprecated measurements from the model.
			removeV28DeprecatedQuantities(model);

			/*
			 * Convert the old string specs into quantity specs.
			 */
			model.simParams.getFileOutput().convertPre28SpecToQuantity(model.measurements);
		}

		// fixPre29LowerTemp walks the old control wiring. It must run before createPre29Controls
		// disconnects and rebuilds that wiring.
		if (d_version < 29) {
			fixPre29LowerTemp(model);
			model.controls = createPre29Controls(model);
		}

		// Relies on the reference specs and replaced liquid reactions that resolveObject recorded
		// during readObject.
		if (d_version < 32)
			warnPre32Mats(model);

		// moveDropsPerSecData is followed by removal of any zone leak whose zones are not the
		// manager's own instances.
		if (d_version < 37) {
			moveDropsPerSecData(model);

			fixPre37ZoneLeaks(model);
		}

		// Copies each particle output's insertion interval into the outflow surface injections and
		// spray models that use that particle.
		if (d_version < 39)
			fixPre39DtInsert(model);

		if (d_version < 40)
			fixPre40Defaults(model);
	}

	/**
	 * Filled during readModel; read it after that call returns.
	 */
	public WarningReport<Warning> getWarnings() {return d_warnings;}

	/**
	 * Spray models are processed before the particle descriptions in model.particles are reset.
	 * Where both share a description, reversing the loops would copy -1 instead of the stored
	 * rate.
	 */
	private void moveDropsPerSecData(Serialized model) {
		for (SprayModel sm: model.sprayModels) {
			if (sm.getParticle() == null)
				continue;
			IParticleDesc desc = sm.getParticle().getDescription();

			if (desc instanceof GenericPartDesc)
				sm.setDropsPerSecond(((GenericPartDesc)desc).d_dropsPerSec);
		}

		for (Particle p: model.particles) {
			IParticleDesc desc = p.getDescription();

			if (desc instanceof GenericPartDesc) {
				GenericPartDesc genDesc = (GenericPartDesc)desc;

				try {
					// d_dropsPerSec is final, so it is overwritten through a reflection helper. A
					// failure is only printed and does not stop loading.
					Util.assignFinalField(genDesc, "d_dropsPerSec", -1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * A leak is bad when either of its zones is not the very instance the zone manager holds under
	 * that zone's name.
	 */
	private void fixPre37ZoneLeaks(Serialized model) {
		List<Leak> badLeaks = new ArrayList<Leak>();

		// Bad leaks are collected first and removed after the loop, so the manager is not modified
		// while it is being iterated.
		for (Leak leak: model.zoneLeaks) {
			Zone z1 = model.zones.get(leak.zone1.getName());
			Zone z2 = model.zones.get(leak.zone2.getName());

			if (z1 != leak.zone1 || z2 != leak.zone2)
				badLeaks.add(leak);
		}

		model.zoneLeaks.taskRemoveAll(badLeaks, null).run();
	}

	/**
	 * Injections on surfaces that are not outflow descriptions, or that have no particle
	 * injection, are left alone.
	 */
	private void fixPre39DtInsert(Serialized model) {
		for (Surface surf: model.surfmgr) {
			ISurfDesc desc = surf.getSurfDesc();

			if (desc instanceof AOutFlowSurfDesc) {
				AOutFlowSurfDesc outFlow = (AOutFlowSurfDesc)desc;
				ParticleInjection pinj = outFlow.d_partInj;

				if (pinj != null) {
					Particle p = pinj.getParticle();

					try {
						// d_dtInsert on the injection is final, so it is assigned through the
						// reflection helper. A failure is only printed.
						Util.assignFinalField(pinj, "d_dtInsert",
							p.getDescription().getOutput().d_dtInsert);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		for (SprayModel sm: model.sprayModels) {
			Particle p = sm.getParticle();

			if (null != p)
				sm.setDtInsert(p.getDescription().getOutput().d_dtInsert);
		}
	}


	/**
	 * An output sampling factor of -1 marks an unset value. It becomes 1 for massless particles
	 * and 10 otherwise, while the output's age setting is kept.
	 */
	private void fixPre40Defaults(Serialized model) {
		for (Particle particle: model.particles) {
			IParticleDesc iDesc = particle.getDescription();
			Output output = iDesc.getOutput();

			if (output.d_samplingFactor == -1) {
				int sampling  = (particle.isMassless() ? 1 : 10);
				Output newOut = new Output(output.d_age, sampling);

				// setOutput returns a description carrying the new output, which is then installed
				// on the particle; the old description is not changed.
				particle.setDescription(iDesc.setOutput(newOut));
			}
		}
	}

	/**
	 * Each taskAddAll is run at once, so object-owned measurements are registered in the model's
	 * measurement manager one source at a time.
	 */
	private void addObjectMsrs(Serialized model) {
		for (ExSpec spec: model.exSpecs)
			model.measurements.taskAddAll(spec.getMeasurements()).run();

		for (Particle p: model.particles)
			model.measurements.taskAddAll(p.getMeasurements()).run();

		for (Material mat: model.matmgr)
			model.measurements.taskAddAll(mat.getMeasurements()).run();
	}

	/**
	 * Starts the upstream walk from the input pin of every obstruction and every nozzle, which are
	 * the sinks that old controls drove.
	 */
	private void fixPre29LowerTemp(Serialized model) {
		// Fix obstructions.
		for (FDSObject obs: model.obstructions)
			fixPre29LowerTemp(obs.getInputPin());

		// Fix nozzles.
		for (Nozzle nozzle: model.devices.toCollection(Nozzle.class))
			fixPre29LowerTemp(nozzle.getInputPin());
	}

	/**
	 * Recursive. For each connection feeding inPin, checks whether the driving control reads a
	 * layer measurer's lower-temperature pin and, if so, aligns its input units, then repeats the
	 * walk on that control's own input pin.
	 */
	private void fixPre29LowerTemp(IInPin inPin) {
		Unit siUnit      = SIUS.getInstance().getLengthUnit();
		Unit englishUnit = EnglishUS.getInstance().getLengthUnit();

		/*
		 * Go through each connection on the inPin, find any controls attached to
		 * a layer's lower temperature output and switch their input units to
		 * the unit system of their trip value.
		 */
		for (IOutPin outPin: inPin.getConnections()) {
			// True only when the driving control has exactly one input connection, that connection
			// comes from a LayerMeasurer, and it is that measurer's lower-temperature pin.
			boolean converted = false;

			// Check if this is a lower temperature device's control.
			if (outPin.getAttachedSource() instanceof ISignalSink) {
				ISignalSink sink = (ISignalSink)outPin.getAttachedSource();

				if (sink.getInputPin().getConnections().size() == 1) {
					ISignalSource source = sink.getInputPin().getConnectedSources().
						iterator().next();

					if (source instanceof LayerMeasurer)
						if (((LayerMeasurer)source).getLowerTempInfo().getPin() ==
								sink.getInputPin().getConnections().iterator().next())
							converted = true;
				}
			}

			/*
			 * Match the input units to the unit system of the trip value's length
			 * unit.
			 */
			if (outPin.getAttachedSource() instanceof ADblCompareOp && converted) {
				ADblCompareOp dCompOp = (ADblCompareOp)outPin.getAttachedSource();
				IDoubleInPin  inPinD  = (IDoubleInPin )dCompOp.getInputPin();

				// Chooses the unit system whose length unit equals the unit of the comparison
				// value N. If N matches neither system, the input units stay unchanged.
				if (dCompOp.getN().getUnit().equals(siUnit))
					inPinD.changeInputUnits(SIUS.getInstance());
				else if (dCompOp.getN().getUnit().equals(englishUnit))
					inPinD.changeInputUnits(EnglishUS.getInstance());
			}

			else if (outPin.getAttachedSource() instanceof CustomCtrl && converted) {
				CustomCtrl customCtrl = (CustomCtrl)outPin.getAttachedSource();

				// A custom control with no trip values is skipped. Otherwise only the first trip
				// value decides the unit system.
				if (customCtrl.getTripValues().size() >= 1) {
					IDoubleInPin inPinD = (IDoubleInPin)customCtrl.getInputPin();
					Unit unit = customCtrl.getTripValues().first().getUnit();

					if (unit.equals(siUnit))
						inPinD.changeInputUnits(SIUS.getInstance());
					else if (unit.equals(englishUnit))
						inPinD.changeInputUnits(EnglishUS.getInstance());
				}
			}

			/*
			 * Check if there are other sinks that have this control hooked up to
			 * them.
			 */
			if (outPin.getAttachedSource() instanceof ISignalSink)
				fixPre29LowerTemp(
					((ISignalSink)outPin.getAttachedSource()).getInputPin());
		}
	}

	/**
	 * Builds the replacement control manager for pre-29 files. Alarm-style controls are first
	 * folded back into device alarms or timers. Then every remaining link into an obstruction or
	 * nozzle is cut and routed through a new ControlBridge, one bridge per distinct driving output
	 * pin.
	 */
	private ControlMgr createPre29Controls(Serialized model) {
		List<ISignalSink> sinks = new ArrayList<ISignalSink>(
			model.obstructions.size() + model.devices.size());
		sinks.addAll(model.obstructions.toCollection());
		sinks.addAll(model.devices.toCollection(Nozzle.class));

		// Find the measuring devices whose outputs drive old alarm controls.
		Map<IDevice, Pre29DevcWrapper> wrapperMap =
			new IdentityHashMap<IDevice, Pre29DevcWrapper>();
		for (ISignalSink sink: sinks)
			wrapPre29Devices(wrapperMap, sink.getInputPin(), null);

		boolean converted = false;
		// An empty wrapper map means no alarm-style controls were found. In that case neither the
		// unwrap step nor the logic simplification runs.
		if (!wrapperMap.isEmpty()) {
			System.out.println("Converted control logic to the new control system.");
			converted = true;
		}

		// Unwrapping reroutes sink inputs to device alarm pins or timers. It must happen before
		// disconnectControls records the links, so that the recorded output pins are the new ones.
		if (converted)
			for (Pre29DevcWrapper wrapper: wrapperMap.values())
				unwrapPre29Device(model, wrapper);

		Map<IOutPin, List<IInPin>> outMap =
			new LinkedHashMap<IOutPin, List<IInPin>>();
		disconnectControls(sinks, outMap);

		if (converted)
			outMap = convertPre29Controls(outMap);

		// Route each control output to its sinks through a bridge.
		ControlMgr mgr = new ControlMgr();
		for (Map.Entry<IOutPin, List<IInPin>> entry: outMap.entrySet()) {
			ControlBridge bridge = new ControlBridge(__("CTRL"));
			// Called before taskAdd so the bridge gets a name that is unique within the manager,
			// starting from the localized "CTRL" base name.
			mgr.taskMakeUnique(bridge).run();

			bridge.getInputPin().connect(entry.getKey());
			// A bridge exposes its output as the first output pin. Every sink input that the
			// original output pin drove is reconnected to it.
			IOutPin bridgeOut = (IOutPin)bridge.getOutputPins().get(0);

			for (IInPin sinkIn: entry.getValue())
				sinkIn.connect(bridgeOut);

			mgr.taskAdd(bridge).run();
		}

		return mgr;
	}

	/**
	 * Groups, per measuring device, the alarms found in pre-29 control chains. Alarms are grouped
	 * by measurement index and then by equal AlarmInfo, so identical alarms on the same
	 * measurement share one device alarm.
	 */
	private static class Pre29DevcWrapper {
		private final IMeasurer devc;
		// For each measurement, the pin replacements of every alarm.
		private final Map<AlarmInfo, List<PinReplacement>>[] alarmMaps;

		@SuppressWarnings("unchecked")
		public Pre29DevcWrapper(IMeasurer devc) {
			this.devc = devc;
			// One map per measurement of the device. A device with three measurements gets
			// alarmMaps[0..2], each starting empty.
			alarmMaps = (Map<AlarmInfo, List<PinReplacement>>[])new Map[devc.getNumMeasurements()];

			for (int i = 0; i < devc.getNumMeasurements(); ++i)
				alarmMaps[i] = new HashMap<AlarmInfo, List<PinReplacement>>();
		}
	}

	/**
	 * v1 is the output pin whose link will be dropped; v2 is the input pin that will be
	 * reconnected to the new alarm or timer output.
	 */
	private static class PinReplacement extends Pair<IOutPin, IInPin> {
		public PinReplacement(IOutPin out, IInPin in) {super(out, in);}
	}

	/**
	 * Walks upstream from a sink's input pin. A custom control with exactly one trip value, or a
	 * double comparison, whose single input comes straight from a measuring device is recorded as
	 * an alarm of that device; any other signal sink is searched further upstream.
	 */
	private static void wrapPre29Devices(
			Map<IDevice, Pre29DevcWrapper> wrapperMap,
			IInPin in, IInPin latchInPin) {
		boolean isLatched = false;
		for (IOutPin out: in.getConnections()) {
			IControl control = null;
			// The alarm defined by this control.
			AlarmInfo info = null;

			if (out.getAttachedSource() instanceof CustomCtrl) {
				CustomCtrl customCtrl = (CustomCtrl)out.getAttachedSource();

				if (customCtrl.getTripValues().size() == 1) {
					control = customCtrl;
					// The single trip value becomes the alarm setpoint, and the control's initial
					// state becomes the initially-on flag.
					info    = new AlarmInfo(
						customCtrl.getTripValues().iterator().next(),
						TripFlags.toFlags(isLatched,customCtrl.getInitialState()));
				}
			} else if (out.getAttachedSource() instanceof ADblCompareOp) {
				ADblCompareOp dCompareOp = (ADblCompareOp)out.getAttachedSource();
				// A less-than comparison starts in the on state, so its alarm is flagged initially
				// on; other comparisons start off.
				boolean doInitOn= (dCompareOp instanceof DblLessThanOp);

				control = dCompareOp;
				info    = new AlarmInfo(dCompareOp.getN(),
					TripFlags.toFlags(isLatched, doInitOn));
			}

			/*
			 * At this point, the control and info can still be null, but if they are
			 * both non-null the control and alarm must be defined like a pre-v29
			 * alarm:
			 *
			 * 1) ADblInControl -> 1 measurement out = device
			 */
			IMeasurer msrSource = null;
			IOutPin   msrOut    = null;

			if (control != null && info != null &&
					control.getInputPin().getConnections().size() == 1) {
				msrOut = control.getInputPin().getConnections().iterator().next();

				if (msrOut.getAttachedSource() instanceof IMeasurer)
					msrSource = (IMeasurer)msrOut.getAttachedSource();
			}

			// Both are set only when the control has exactly one input connection and that
			// connection's source is a measurer.
			if (msrSource != null && msrOut != null) {
				Pre29DevcWrapper wrapper = wrapperMap.get(msrSource);

				if (wrapper == null) {
					wrapper = new Pre29DevcWrapper(msrSource);
					wrapperMap.put(msrSource, wrapper);
				}

				// Find the index of the measurement.
				int msrIndex = -1;
				// The measurement index is found by pin identity among the device's measurement
				// outputs. The assertion expects the pin to belong to the device.
				for (int i = 0; i < msrSource.getNumMeasurements(); ++i)
					if (msrSource.getMsrInfo(i).getPin() == msrOut) {
						msrIndex = i;
						break;
					}

				assert(msrIndex != -1);
				List<PinReplacement> connections =
					wrapper.alarmMaps[msrIndex].get(info);

				// Equal AlarmInfo values share one list, so several sinks driven by identical
				// alarms on the same measurement end up on one device alarm.
				if (connections == null) {
					connections = new ArrayList<PinReplacement>();
					wrapper.alarmMaps[msrIndex].put(info, connections);
				}

				IInPin  pinIn  = (isLatched ? latchInPin : in);
				IOutPin pinOut = (isLatched ?
					(IOutPin)((LatchCtrl)in.getAttachedSink()).getOutputPins().iterator().next() :
					(IOutPin)control.getOutputPins().iterator().next());

				// The recorded pair is later used to move the sink input from the old control
				// output to the device's alarm output.
				connections.add(new PinReplacement(pinOut, pinIn));
			} else if (out.getAttachedSource() instanceof ISignalSink) {
				// Check if there are other devices down the line.
				wrapPre29Devices(wrapperMap, ((ISignalSink)
					out.getAttachedSource()).getInputPin(), (out.getAttachedSource()
					instanceof LatchCtrl ? in : null));
			}
		}
	}

	/**
	 * Replaces the controls of the wrapped device's pre-29 alarms with the
	 * device's own alarm outputs, or with timers for clocks.
	 */
	@SneakyThrows
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void unwrapPre29Device(Serialized serialized,
			Pre29DevcWrapper wrapper) {
		// Clock alarms become Timer objects built from the alarm setpoint and initially-on flag,
		// one timer per distinct alarm.
		if (wrapper.devc instanceof Clock) {
			// Clocks only have one measurement.
			assert(wrapper.alarmMaps.length == 1);

			for (Map.Entry<AlarmInfo, List<PinReplacement>> entry:
					wrapper.alarmMaps[0].entrySet()) {
				AlarmInfo             key   = entry.getKey();
				List<PinReplacement>  value = entry.getValue();

				// Convert this to a timer.
				Timer timer = new Timer(key.setpoint,
					TripFlags.initiallyOn(key.tripFlags));
				IOutPin timerOut = (IOutPin)timer.getOutputPins().iterator().next();

				// Reroute each replaced connection to the timer.
				for (PinReplacement pr: value) {
					// Each recorded input pin is cut from the old control output and fed from the
					// replacement instead.
					pr.v2.disconnect(pr.v1);
					pr.v2.connect(timerOut);
				}
			}
		} else {
			/*
			 * Each additional alarm on a measurement requires a cloned device.
			 */
			List<IMeasurer> sourceDevices = new ArrayList<IMeasurer>();
			sourceDevices.add(wrapper.devc);

			/*
			 * Iterate over each measurement, turning devices' alarm data into
			 * controls.
			 */
			for (int msrIndex = 0; msrIndex < wrapper.alarmMaps.length; ++msrIndex) {
				// Reset for each measurement, so devices are reused across measurements. With
				// three alarms on measurement 0 and two on measurement 1, there are three devices
				// in total, and measurement 1's alarms go on the original and the first clone.
				int currDevcIndex = 0;

				/*
				 * Iterate over each alarm spec, ensuring there is a device
				 * corresponding to every entry in the alarm map.
				 */
				for (Map.Entry<AlarmInfo, List<PinReplacement>> entry:
						wrapper.alarmMaps[msrIndex].entrySet()) {
					// Ensure the current number of devices is set correctly.
					if (currDevcIndex >= sourceDevices.size()) {
						// A clone is needed when a measurement has more alarms than there are
						// devices so far. Its copied alarms are cleared on every measurement so
						// that only alarms assigned below remain.
						IMeasurer newDev = (IMeasurer)wrapper.devc.clone();

						for (int i = 0; i < newDev.getNumMeasurements(); ++i)
							// Remove the old alarm.
							newDev.getMsrInfo(i).setAlarmInfo(null);

						// The clone is renamed to be unique before it is added, so it does not
						// collide with the original device's name.
						serialized.devices.taskMakeUnique(newDev).run();
						serialized.devices.taskAdd(newDev).run();

						sourceDevices.add(newDev);
					}

					// Get the current measurer.
					IMeasurer currDev = sourceDevices.get(currDevcIndex++);

					AlarmInfo                   key   = entry.getKey();
					List<PinReplacement>  value = entry.getValue();
					MeasureOutInfo              info  = currDev.getMsrInfo(msrIndex);

					// Installing the AlarmInfo on the measurement makes the alarm output pin
					// available, and that pin then replaces the old control's output.
					info.setAlarmInfo(key);
					LogicOutPin logicOut = info.getAlarmPin();

					// Reroute each replaced connection to the alarm output.
					for (PinReplacement pr: value) {
						pr.v2.disconnect(pr.v1);
						pr.v2.connect(logicOut);
					}
				}
			}
		}
	}

	/**
	 * Disconnects all incoming connections from the given control sinks and
	 * records them.
	 *
	 * @param controlSinks The sinks to disconnect the incoming links of.
	 * @param outMap Receives, for each disconnected output pin, the input pins
	 *        it was connected to.
	 */
	private static void disconnectControls(Collection<? extends ISignalSink> controlSinks,
			Map<IOutPin, List<IInPin>> outMap) {
		// Records each driving output pin before cutting the links. An output that fed several
		// sinks ends up with all of their input pins in its list, in first-seen order because the
		// map is a LinkedHashMap.
		for (ISignalSink sink: controlSinks) {
			// Disconnect each of the connections.
			for (IOutPin outPin: sink.getInputPin().getConnections()) {
				// Store what used to be connected here.
				List<IInPin> connections = outMap.get(outPin);

				if (connections == null) {
					connections = new ArrayList<IInPin>(1);
					outMap.put(outPin, connections);
				}

				connections.add(sink.getInputPin());
			}

			// Called only after the connection loop, so the connection set is not changed while it
			// is being iterated.
			sink.getInputPin().disconnectAll();
		}
	}

	/**
	 * Replaces each recorded driving output with its simplified equivalent. If two entries come
	 * out as the same pin, their sink lists are merged into the list stored first.
	 */
	private Map<IOutPin, List<IInPin>> convertPre29Controls(Map<IOutPin, List<IInPin>> inMap) {
		Map<IOutPin, List<IInPin>> result =
			new LinkedHashMap<IOutPin, List<IInPin>>(inMap.size());

		for (Map.Entry<IOutPin, List<IInPin>> entry: inMap.entrySet()) {
			// Construct the control used to replace this one.
			IOutPin newIn = convertPre29Control(entry.getKey());

			// Preserve any output controls that were used in multiple places.
			List<IInPin> outPins = result.get(newIn);
			if (outPins == null)
				result.put(newIn, entry.getValue());
			else
				outPins.addAll(entry.getValue());
		}

		return result;
	}

	/**
	 * Rewrites an AND or OR whose inputs are all the same latched chain. Anything else, including
	 * operations with fewer than two inputs, is returned unchanged.
	 */
	private IOutPin convertPre29Control(IOutPin inPin) {
		if (!(inPin.getAttachedSource() instanceof AndOp) &&
				!(inPin.getAttachedSource() instanceof OrOp))
			// This is fine, no need to change it.
			return inPin;

		boolean useAnd = (inPin.getAttachedSource() instanceof AndOp);
		Set<? extends IOutPin> connections = ((IControl)inPin.getAttachedSource()).
			getInputPin().getConnections();

		if (connections.size() <= 1)
			return inPin;

		List<IOutPin> connectedDevs = new ArrayList<IOutPin>(connections.size());

		/*
		 * Each input of a pre-29 logic control has the form:
		 *
		 *   SOURCE -> LATCH [-> DELAY] [-> NOT]
		 *
		 * Strip these controls off to find the source devices.
		 */
		int inNotCount   = 0;
		// The counters must each reach the input count (NOTs and delays may also be zero) for the
		// rewrite to go ahead.
		int inLatchCount = 0;
		int delayCount   = 0;

		UnitDouble delay = null;
		// Each input is unpeeled from the logic side: first an optional single-input NOT, then an
		// optional single-input delay, then a single-input latch, leaving the device output
		// underneath.
		for (IOutPin currInPin: connections) {
			if (currInPin.getAttachedSource() instanceof NotOp &&
					((NotOp)currInPin.getAttachedSource()).getInputPin().
					getConnections().size() == 1) {
				++inNotCount;

				// Strip out the NOT.
				currInPin = ((NotOp)currInPin.getAttachedSource())
					.getInputPin().getConnections().iterator().next();
			}

			// Strip out any delays.
			if (currInPin.getAttachedSource() instanceof TimeDelayCtrl &&
					(delay == null || delay.equals(((TimeDelayCtrl)
					currInPin.getAttachedSource()).getTimeDelay())) &&
					((TimeDelayCtrl)currInPin.getAttachedSource())
					.getInputPin().getConnections().size() == 1) {
				// Only delays equal to the first one found are stripped. A different delay stays
				// in place, the latch check then fails, and the whole conversion is abandoned.
				++delayCount;

				TimeDelayCtrl dCtrl = (TimeDelayCtrl)currInPin.getAttachedSource();
				delay = dCtrl.getTimeDelay();
				currInPin = dCtrl.getInputPin().getConnections().iterator().next();
			}

			if (currInPin.getAttachedSource() instanceof LatchCtrl &&
					((LatchCtrl)currInPin.getAttachedSource()).
					getInputPin().getConnections().size() == 1) {
				++inLatchCount;

				currInPin = ((LatchCtrl)currInPin.getAttachedSource()).
					getInputPin().getConnections().iterator().next();
			}

			// Check if the source at this pin is a device.
			if (currInPin.getAttachedSource() instanceof IDevice &&
					!(currInPin.getAttachedSource() instanceof Timer))
				connectedDevs.add(currInPin);
		}

		// Only convert when every input has the same form.
		if (inLatchCount == connections.size() &&
				connectedDevs.size() == connections.size() &&
				(inNotCount == 0 || inNotCount == connections.size()) &&
				(delayCount == 0 || delayCount == connections.size())) {
			// Negated inputs invert the logic operation.
			if (inNotCount > 0)
				useAnd = !useAnd;

			ALogicOp logicOp = (useAnd ? new AndOp() : new OrOp());

			for (IOutPin dev: connectedDevs)
				logicOp.getInputPin().connect(dev);

			IOutPin outPin = (IOutPin)logicOp.getOutputPins().iterator().next();

			// The rebuilt chain is device outputs to logic, then one latch, then the delay if any,
			// then the NOT if any. The returned pin is the last of these outputs.
			LatchCtrl latch = new LatchCtrl();
			latch.getInputPin().connect(outPin);
			outPin = (IOutPin)latch.getOutputPins().iterator().next();

			// Insert a delay control if one was used.
			if (delayCount > 0 && delay.getValueNoUnit() != 0.0) {
				TimeDelayCtrl delayCtrl = new TimeDelayCtrl(delay);

				delayCtrl.getInputPin().connect(outPin);
				outPin = (IOutPin)delayCtrl.getOutputPins().iterator().next();
			}

			// Restore the NOT if the inputs were negated.
			if (inNotCount > 0) {
				NotOp notOp = new NotOp();
				notOp.getInputPin().connect(outPin);

				outPin = (IOutPin)notOp.getOutputPins().iterator().next();
			}

			return outPin;
		}

		return inPin;
	}

	/**
	 * Two passes over the material manager. The first warns about solid reactions that used a
	 * reference spec; the second warns about liquid materials whose reaction was given a zero heat
	 * of vaporization in resolveObject.
	 */
	private void warnPre32Mats(Serialized model) {
		List<Material> mats = new ArrayList<Material>();

		for (Material mat: model.matmgr)
			if (usesOldSpec(mat))
				mats.add(mat);

		if (!mats.isEmpty()) {
			final String RESOLUTION = __("No action taken.  Please review the material.");

			for (Material mat: mats)
				d_warnings.addWarning(
					new Warning(String.format(
					__("Material %s: reaction reference rates are no longer supported starting in FDS 5.4.0."),
					mat.getName()), RESOLUTION));
		}

		// Now do for pre-32 liquid reactions.
		mats.clear();
		for (Material mat: model.matmgr)
			if (mat.getPyrolysis() instanceof LiquidPyrolysis) {
				LiquidPyrolysis liq = (LiquidPyrolysis)mat.getPyrolysis();

				// Membership is tested by identity, which works because the model holds exactly
				// the replacement reactions that resolveObject put into the set.
				if (d_pre32InvalidReacs.contains(liq.d_reaction))
					mats.add(mat);
			}

		if (!mats.isEmpty()) {
			// The same resolution text is used for every liquid material warning, giving the zero
			// value that resolveObject assigned.
			final String RESOLUTION = String.format(
				__("Assigned a heat of vaporization of %s."), Global.
				format(SIUS.newud(0.0, 46)));

			for (Material mat: mats)
				d_warnings.addWarning(new Warning(String.format(
					__("Material %s: liquid materials must specify a heat of vaporization starting with FDS 5.4.0."),
					mat.getName()), RESOLUTION));
		}
	}

	/**
	 * Returns true as soon as any solid reaction's rate spec is one of the reference specs
	 * recorded during deserialization.
	 */
	private boolean usesOldSpec(Material mat) {
		if (mat.getPyrolysis() instanceof SolidPyrolysis)
			for (SolidReaction reac:
					 ((SolidPyrolysis)mat.getPyrolysis()).getReactions())
				if (d_pre32RefSpecs.contains(reac.d_rate.d_spec))
					return true;

		return false;
	}

	/**
	 * Re-points obstruction and vent surfaces at the instance the surface manager holds under the
	 * same name, comparing by identity. It runs for every file version, and the total number fixed
	 * is printed to standard error.
	 */
	private void fixSurfRefs(Serialized model) {
		int invalidSurfs = 0;

		for (FDSObject obj: model.obstructions.toCollection()) {
			if (obj instanceof IObstruction) {
				int     cInvalids = 0;
				IObstruction cast = (IObstruction)obj;

				Surface[] surfs = cast.getSurfaces();
				for (int i = 0; i < surfs.length; ++i) {
					Surface surf = surfs[i];
					Surface mgrSurf = model.surfmgr.get(surf.getName());

					// If there is an invalid surface, then fix it.
					if (surf != mgrSurf) {
						// The returned array is changed in place, but setSurfaces is called only
						// when at least one entry differed.
						surfs[i] = mgrSurf;
						++cInvalids;
					}
				}

				// Set new surfaces, if any were different.
				if (cInvalids > 0)
					cast.setSurfaces(surfs);

				invalidSurfs += cInvalids;
			} else if (obj instanceof Vent) {
				Vent vent = (Vent)obj;
				Surface surf = vent.getSurface();
				Surface mgrSurf = model.surfmgr.get(surf.getName());

				// If there is an invalid surface, then fix it.
				if (surf != mgrSurf) {
					vent.setSurface(mgrSurf);
					++invalidSurfs;
				}
			}
		}

		if (invalidSurfs > 0)
			System.err.println("Fixed " + invalidSurfs + " invalid " +
				"surface references.");
	}

	/**
	 * Builds a domain over the model only for its side effect on serialized; setDomain(null) at
	 * the end detaches it again. Every clock-like device is swapped for the shared Clock.INSTANCE.
	 */
	private void handlePre22Update(Serialized serialized) {
		// Create a temporary domain for the update.
		new PyroMod(serialized, false, false);

		// Handle clock replacement.
		List<IDevice>  oldDevices = new ArrayList<IDevice>();

		for (IDevice device: serialized.devices)
			if (Clock.isClock(device))
				oldDevices.add(device);

		// One Clock.INSTANCE entry per old device, so the remove-and-replace task gets two lists
		// of the same length.
		List<IDevice> newDevices = Lists.filled(oldDevices.size(),
			Clock.INSTANCE);
		serialized.devices.taskRemoveAll(oldDevices, newDevices).run();

		// Get rid of the domain, as it is unnecessary for future updates.
		serialized.setDomain(null);
	}

	/**
	 * Solid point measurers whose measurement type is 0 are replaced by gas point measurers that
	 * keep the same name, measurement and location.
	 */
	private void handleV22Update(Serialized serialized) {
		// Create a temporary domain for the update.
		new PyroMod(serialized, false, false);

		List<IDevice> oldDevices = new ArrayList<IDevice>();
		List<IDevice> newDevices = new ArrayList<IDevice>();

		// Replace solid point measurers of gas measurements.
		for (SolidPointMeasurer device:
				 serialized.devices.toCollection(SolidPointMeasurer.class))
			if (device.getMeasurement().getType() == 0) {
				oldDevices.add(device);
				newDevices.add(new GasPointMeasurer(device.getName(),
					device.getMeasurement(), device.getLocation()));
			}

		serialized.devices.taskRemoveAll(oldDevices, newDevices).run();

		// Get rid of the domain, as it is unnecessary for future updates.
		serialized.setDomain(null);
	}

	/**
	 * Maps the localized descriptions stored in pre-23 measurements to current measurements.
	 * Several descriptions may share a target; for example "Carbon Dioxide" and "Carbon Dioxide
	 * Concentration" both map to the same carbon dioxide measurement.
	 */
	private void constructPre23MsrMap() {
		d_pre23MsrMap = new HashMap<String, Measurement>();

		addPre23Msr(__("Absorption Coefficient"),
			Measurements.ABSORPTION_COEFFICIENT);
		addPre23Msr(__("Carbon Dioxide Concentration"),
			ExSpecList.MixFrac.CARBON_DIOXIDE.getMsr(1));
		addPre23Msr(__("Carbon Dioxide"),
			ExSpecList.MixFrac.CARBON_DIOXIDE.getMsr(1));
		addPre23Msr(__("Carbon Monoxide Concentration"),
			ExSpecList.MixFrac.CARBON_MONOXIDE.getMsr(1));
		addPre23Msr(__("Carbon Monoxide"),
			ExSpecList.MixFrac.CARBON_MONOXIDE.getMsr(1));
		addPre23Msr(__("Density"),
			Measurements.DENSITY);
		addPre23Msr(__("Divergence"),
			Measurements.DIVERGENCE);
		addPre23Msr(__("Extinction Coefficient"),
			Measurements.EXTINCTION_COEFFICIENT);
		addPre23Msr(__("Fuel Concentration"),
			ExSpecList.MixFrac.FUEL.getMsr(1));
		addPre23Msr(__("Fuel"),
			ExSpecList.MixFrac.FUEL.getMsr(1));
		addPre23Msr(__("H"),
			Measurements.H);
		addPre23Msr(__("Heat Release Rate per Unit Volume"),
			Measurements.HRRPUV);
		addPre23Msr(__("Hydrogen Concentration"),
			ExSpecList.MixFrac.HYDROGEN.getMsr(1));
		addPre23Msr(__("Hydrogen"),
			ExSpecList.MixFrac.HYDROGEN.getMsr(1));
		addPre23Msr(__("Mixture Fraction"),
			Measurements.MIXTURE_FRACTION);
		addPre23Msr(__("Nitrogen Concentration"),
			ExSpecList.MixFrac.NITROGEN.getMsr(1));
		addPre23Msr(__("Nitrogen"),
			ExSpecList.MixFrac.NITROGEN.getMsr(1));
		addPre23Msr(__("Other Concentration"),
			ExSpecList.MixFrac.OTHER.getMsr(1));
		addPre23Msr(__("Oxygen Concentration"),
			ExSpecList.MixFrac.OXYGEN.getMsr(1));
		addPre23Msr(__("Oxygen"),
			ExSpecList.MixFrac.OXYGEN.getMsr(1));
		addPre23Msr(__("Oxygen Mass Fraction"),
			ExSpecList.MixFrac.OXYGEN.getMsr(0));
		addPre23Msr(__("Pressure"),
			Measurements.PRESSURE);
		addPre23Msr(__("Radiant Intensity"),
			Measurements.RADIANT_INTENSITY);
		addPre23Msr(__("Soot Concentration"),
			ExSpecList.MixFrac.SOOT.getMsr(1));
		addPre23Msr(__("Soot"),
			ExSpecList.MixFrac.SOOT.getMsr(1));
		addPre23Msr(__("Soot Volume Fraction"),
			ExSpecList.MixFrac.SOOT.getMsr(1));
		addPre23Msr(__("Soot Density"),
			ExSpecList.MixFrac.SOOT.getMsr(6));
		addPre23Msr(__("Temperature"),
			Measurements.TEMPERATURE);
		addPre23Msr(__("Thermocouple"),
			Measurements.THERMOCOUPLE);
		addPre23Msr(__("U-Velocity"),
			Measurements.U_VELOCITY);
		addPre23Msr(__("V-Velocity"),
			Measurements.V_VELOCITY);
		addPre23Msr(__("W-Velocity"),
			Measurements.W_VELOCITY);
		addPre23Msr(__("Velocity"),
			Measurements.VELOCITY);
		addPre23Msr(__("Viscosity"),
			Measurements.VISCOSITY);
		addPre23Msr(__("Visibility"),
			Measurements.VISIBILITY);
		addPre23Msr(__("Water Vapor"),
			ExSpecList.MixFrac.WATER_VAPOR.getMsr(1));

		addPre23Msr(__("Adiabatic Surface Temperature"),
			Measurements.ADIABATIC_SURFACE_TEMPERATURE);
		addPre23Msr(__("Back Wall Temperature"),
			Measurements.BACK_WALL_TEMPERATURE);
		addPre23Msr(__("Burning Rate"),
			Measurements.BURNING_RATE);
		addPre23Msr(__("Convective Flux"),
			Measurements.CONVECTIVE_FLUX);
		addPre23Msr(__("Gas Temperature"),
			Measurements.GAS_TEMPERATURE);
		addPre23Msr(__("Gauge Heat Flux"),
			Measurements.GAUGE_HEAT_FLUX);
		addPre23Msr(__("Heat Flux"),
			Measurements.HEAT_FLUX);
		addPre23Msr(__("Heat Transfer Coefficient"),
			Measurements.HEAT_TRANSFER_COEFFICIENT);
		addPre23Msr(__("Incident Heat Flux"),
			Measurements.INCIDENT_HEAT_FLUX);
		addPre23Msr(__("Inside Wall Temperature"),
			Measurements.INSIDE_WALL_TEMPERATURE);
		addPre23Msr(__("Mass Loss"),
			Measurements.MASS_LOSS);
		addPre23Msr(__("Normal Velocity"),
			Measurements.NORMAL_VELOCITY);
		addPre23Msr(__("Pressure Coefficient"),
			Measurements.PRESSURE_COEFFICIENT);
		addPre23Msr(__("Radiative Flux"),
			Measurements.RADIATIVE_FLUX);
		addPre23Msr(__("Radiometer"),
			Measurements.RADIOMETER);
		addPre23Msr(__("Wall Temperature"),
			Measurements.WALL_TEMPERATURE);
		addPre23Msr(__("Wall Thickness"),
			Measurements.WALL_THICKNESS);

		addPre23Msr(__("Heat Flow"),
			Measurements.HEAT_FLOW);
		addPre23Msr(__("Heat Release Rate"),
			Measurements.HRR);
		addPre23Msr(__("Mass Flow"),
			Measurements.MASS_FLOW);
		addPre23Msr(__("Volume Flow"),
			Measurements.VOLUME_FLOW);

		addPre23Msr(__("Layer Height"),
			Measurements.LAYER_HEIGHT);
		addPre23Msr(__("Lower Temperature"),
			Measurements.LOWER_TEMPERATURE);
		addPre23Msr(__("Path Obscuration"),
			Measurements.PATH_OBSCURATION);
		addPre23Msr(__("Upper Temperature"),
			Measurements.UPPER_TEMPERATURE);

		addPre23Msr(__("Time"),
			Measurements.TIME);

		addPre23Msr(__("Aspiration"),
			Aspirator.ASPIRATION);
	}

	/**
	 * A later call with the same key would replace the earlier target; the keys listed above are
	 * all distinct.
	 */
	private void addPre23Msr(String key, Measurement msr) {
		d_pre23MsrMap.put(key, msr);
	}

	/**
	 * Rebuilds every contour of isosurfaces that measure an extra species, keeping each number but
	 * taking the SIUS unit of the measurement's unit type. It returns true only if one of the
	 * rebuilt isosurfaces has measurement ID 2, 3 or 4, which is what triggers the warning.
	 */
	private boolean updatePre25ISOF(IsosurfaceMgr mgr) {
		boolean mfaf = false;

		for (Isosurface isof: mgr) {
			Measurement msr = isof.getMeasurement();
			if (msr.getSource() instanceof ExSpec) {
				int unitType = msr.getUnitType();
				// An isosurface without contours is left as is and cannot set the result flag.
				if (isof.getContours().size() > 0) {
					final int ID = msr.getID();

					// Check for the affected measurement types.
					mfaf |= (ID == 2 ||
						ID == 3     ||
						ID == 4     );

					// Change contours to the correct unit.
					List<UnitDouble> contours = isof.getContours();
					List<UnitDouble> newContours = new ArrayList<UnitDouble>();

					for (UnitDouble ud: contours)
						newContours.add(SIUS.newud(ud.getValueNoUnit(),
							unitType));

					isof.setContours(newContours);
				}
			}
		}

		return mfaf;
	}

	/**
	 * Restores the back-references from pins to their owners for every source and sink recorded
	 * during deserialization. An object that is both a source and a sink is handled in both loops.
	 */
	private void fixPre42SourceSinkRefs() {
		assert(d_pre42SignalSinks != null && d_pre42SignalSources != null);

		// Link the pin to its sink.
		for (ISignalSink sink: d_pre42SignalSinks) {
			IInPin inPin = sink.getInputPin();
			// A sink with no input pin is skipped.
			if (inPin != null)
				inPin.setSink(sink);
		}

		// Link the pins to their source.
		for (ISignalSource source: d_pre42SignalSources) {
			for (IOutPin outPin: source.getOutputPins())
				outPin.setSource(source);

			/*
			 * MeasureOutInfos do not remember what their parent device was prior to
			 * this revision.
			 */
			if (source instanceof IMeasurer) {
				IMeasurer msrSrc = (IMeasurer)source;

				for (int i = 0; i < msrSrc.getNumMeasurements(); ++i) {
					MeasureOutInfo msrInfo = msrSrc.getMsrInfo(i);
					msrInfo.legacySetSource(msrSrc);
				}
			}
		}
	}

	/**
	 * Used to rebuild old stats.
	 */
	private StatisticMgr convertPre27Stats(StatisticMgr mgr) {
		// Copies the old stats first, so the old manager is not iterated while the new one is
		// built.
		List<AMeasurementStat> stats = new ArrayList<AMeasurementStat>(mgr.
			toCollection(AMeasurementStat.class));
		StatisticMgr newMgr = new StatisticMgr();

		for (AMeasurementStat stat: stats) {
			// One new stat is made per grid. A stat "T" over grids "A" and "B" becomes "T_A" and
			// "T_B"; over one grid it keeps the name "T".
			boolean multiGrid = (stat.getGrids().size() > 1);
			// Converted once per old stat, so the per-grid stats created below share the same
			// sub-stat collection.
			Collection<Integer> newSubStats = convertPre27Stats(stat.getStats());

			for (Grid grid: stat.getGrids()) {
				String name = stat.getName();
				// If more than one grid, then append the grid name to each stat.
				if (multiGrid)
					name += '_' + grid.getName();

				AMsrStat newStat = null;

				if (stat instanceof GasMeasurementStat) {
					GasMeasurementStat cast = (GasMeasurementStat)stat;

					newStat = new GasMsrStat(name, cast.getMeasurement(),
						new StatGeom.GridGeom(grid), newSubStats);
				} else {
					// Any old stat that is not a gas stat is cast as a solid stat.
					SolidMeasurementStat cast = (SolidMeasurementStat)stat;

					newStat = new SolidMsrStat(name, cast.getMeasurement(),
						new StatGeom.GridGeom(grid), cast.getSurfaces(), newSubStats);
				}

				// Add the new stat to the manager under a new name.
				newMgr.taskMakeUnique(newStat).run();
				newMgr.taskAdd(newStat).run();
			}
		}

		// The new manager takes over the old one's domain, since resolveObject returns it in place
		// of the deserialized manager.
		newMgr.setDomain(mgr.getDomain());
		return newMgr;
	}

	/**
	 * Used to rebuild the old stats.
	 */
	private Collection<Integer> convertPre27Stats(Set<Integer> oldSubs) {
		// Old IDs 0, 1 and 2 become 65536, 131072 and 262144, which are 1<<16, 1<<17 and 1<<18. An
		// input {0, 5} yields [65536].
		Collection<Integer> newSubs = new ArrayList<Integer>(oldSubs.size());

		for (int sub: oldSubs) {
			// Map the old sub ID to the new one; unknown IDs are dropped.
			switch (sub) {
				case 0:
					newSubs.add(65536);
					break;
				case 1:
					newSubs.add(131072);
					break;
				case 2:
					newSubs.add(262144);
					break;
			}
		}

		return newSubs;
	}

	/**
	 * Runs on every unique-name manager read from a pre-27 file. Objects that synchronize removes
	 * are kept for the report in updateData.
	 */
	private void fixPre27UniqueMap(APyroUniqueMap<? extends INamed> map) {
		// Legacy isosurface managers are not synchronized.
		if (map instanceof eltabex.legacy.v28.domain.output.IsosurfaceMgr)
			return;

		// Returns the objects that had to be removed to bring the manager back in line with its
		// contents; an empty result means nothing changed.
		List<? extends INamed> invalidObjs = map.synchronize();

		// If some objects were removed from the manager, make note of their name.
		if (!invalidObjs.isEmpty()) {
			if (d_pre27InvalidNamedObjs == null)
				d_pre27InvalidNamedObjs = new ArrayList<INamed>();

			// Add the invalid objects.
			d_pre27InvalidNamedObjs.addAll(invalidObjs);
		}
	}

	/**
	 * Removes the radiant intensity measurement, deletes or replaces whatever depended on it with
	 * a warning, then drops isosurfaces built on particle measurement 6. The domain is kept in a
	 * local variable because the dependency snapshot is taken from it.
	 */
	private void removeV28DeprecatedQuantities(Serialized serialized) {
		PyroMod domain   = new PyroMod(serialized, false, false);
		List<Measurement> msrs = new ArrayList<Measurement>();

		msrs.add(serialized.measurements.getExisting(
			Measurements.RADIANT_INTENSITY));

		// Remove and unregister the measurements.
		serialized.measurements.taskRemoveAll(msrs, null).run();

		// A raw list collects the measurement sources, which are the input for the dependency
		// lookup.
		List sources = new ArrayList(msrs.size());
		for (Measurement msr: msrs)
			sources.add(msr.getSource());

		// Disconnect and remove anything that used the old measurement.
		DepSnapshot snapshot = domain.getDependencies(sources);

		// The warning is added only when something actually depended on the measurement.
		for (Measurement msr: msrs) {
			Set<IDirectDependent> deps = snapshot.getDependents(msr.getSource());

			if (!deps.isEmpty()) {
				// Inform the user that anything using the measurement is now gone.
				d_warnings.addWarning(new Warning(String.format(
					__("The quantity, %s, is no longer supported in FDS 5.2."),
					msr.getDescription()),
					__("All references to this quantity have been removed.")));

				// Remove the old measurements.
				for (IDirectDependent dep: deps)
					DepUtil.getReplacementTask(snapshot, dep, msr, null).run();
			}
		}

		// The domain is detached here; the isosurface cleanup after this line works on the model
		// alone.
		serialized.setDomain(null);

		// Isosurfaces cannot be contoured on particle quantities anymore.
		Set<Measurement> deprecated = new IdentityHashSet<Measurement>();

		for (Particle p: serialized.particles)
			deprecated.add(serialized.measurements.getExisting(p.getMeasurement(
				6)));

		ArrayList<Isosurface> deadIsofs = new ArrayList<Isosurface>(serialized.isosurfaces.size());

		// Find the isosurfaces to remove.
		for (Isosurface isof: serialized.isosurfaces)
			if (deprecated.contains(isof.getMeasurement()))
				deadIsofs.add(isof);

		// Now remove the deprecated isosurfaces.
		if (!deadIsofs.isEmpty()) {
			serialized.isosurfaces.taskRemoveAll(deadIsofs, null).run();
			d_warnings.addWarning(new Warning(
				__("Starting with FDS version 5.2, Isosurfaces can no longer output particle quantities."),
				__("Relevant Isosurfaces have been removed.")));
		}
	}

	/**
	 * Rebuilds each legacy isosurface as a current one with the same measurement and contours,
	 * added in the legacy manager's iteration order.
	 */
	private IsosurfaceMgr convertPre28IsofMgr(
			eltabex.legacy.v28.domain.output.IsosurfaceMgr mgr) {
		IsosurfaceMgr     newMgr = new IsosurfaceMgr();

		for (eltabex.legacy.v28.domain.output.Isosurface isof: mgr)
			newMgr.taskAdd(new Isosurface(isof.getMeasurement(), isof.getContours())).run();

		return newMgr;
	}

	/**
	 * Branches are checked from older to newer version bounds, and a later branch may overwrite
	 * currClass. Some names return at once, and names no branch maps fall back to TeciIO and then
	 * to the default lookup.
	 */
	@Override
	protected Class<?> resolveClass(ObjectStreamClass v) throws
			IOException, ClassNotFoundException {
		String name     = v.getName();
		Class<?> currClass = null;

		/*
		 * Data updating can be done in resolveClass or resolveObject
		 */
		if (d_version < 23) {
			// Measurement quantity changes.
			if (name.equals("eltabex.domain.measure.Measurement"))
				currClass = eltabex.legacy.v22.domain.measure.Measurement.class;
			else if (name.equals("eltabex.domain.measure.ObjectMeasurement"))
				currClass = ObjectMeasurement.class;
		}

		if (d_version < 27) {
			if (name.equals("eltabex.domain.output.AMeasurementStat"))
				currClass = AMeasurementStat.class;
			else if (name.equals(
					"eltabex.domain.output.GasMeasurementStat"))
				currClass = GasMeasurementStat.class;
			else if (name.equals(
					"eltabex.domain.output.SolidMeasurementStat"))
				currClass = SolidMeasurementStat.class;
		}

		if (d_version < 28) {
			if (name.equals("eltabex.domain.output.Isosurface"))
				currClass = eltabex.legacy.v28.domain.output.Isosurface.class;
			else if (name.equals("eltabex.domain.output.IsosurfaceMgr"))
				currClass = eltabex.legacy.v28.domain.output.IsosurfaceMgr.class;
		}

		if (d_version < 29) {
			if (name.equals("eltabex.domain.devices.measurers.LayerMeasurer"))
				currClass = eltabex.legacy.v29.domain.devices.measurers.LayerMeasurer.class;
		}

		// For files before 31, "eltabex.geom.Quad" maps to the legacy Quad here. The pre-33 branch
		// only maps that name when currClass is still null, so files of version 31 and 32 get the
		// melvotra Quad instead.
		if (d_version < 31) {
			if (name.equals("eltabex.domain.output.GasMsrStat$AreaGeom"))
				currClass = eltabex.legacy.v30.domain.output.GasMsrStat.AreaGeom.class;
			else if (name.equals("eltabex.domain.output.GasMsrStat$VolumeGeom"))
				currClass = eltabex.legacy.v30.domain.output.GasMsrStat.VolumeGeom.class;
			else if (name.equals("eltabex.domain.output.GasMsrStat$GridGeom"))
				currClass = eltabex.legacy.v30.domain.output.GasMsrStat.GridGeom.class;
			else if (name.equals("eltabex.domain.output.AMsrStat"))
				currClass = eltabex.legacy.v30.domain.output.AMsrStat.class;
			else if (name.equals("eltabex.domain.output.SolidMsrStat"))
				currClass = eltabex.legacy.v30.domain.output.SolidMsrStat.class;
			else if (name.equals("eltabex.domain.output.GasMsrStat"))
				currClass = eltabex.legacy.v30.domain.output.GasMsrStat.class;

			// Old FDS composite geometry classes.
			else if (name.equals("eltabex.geom.Polygon"))
				currClass = Polygon.class;
			else if (name.equals("eltabex.geom.Quad"))
				currClass = Quad.class;
			else if (name.equals("eltabex.domain.geom.AAlignedFDSObject"))
				currClass = AAlignedFDSObject.class;
			else if (name.equals("eltabex.domain.geom.AAlignedFDSObject$AAlignedFDSObjectFace"))
				currClass = AAlignedFDSObject.AAlignedFDSObjectFace.class;
			else if (name.equals("eltabex.domain.geom.AARectangle"))
				currClass = AARectangle.class;
			else if (name.equals("eltabex.domain.geom.AbstractFace"))
				currClass = AbstractFace.class;
			else if (name.equals("eltabex.domain.geom.AbstractFDSObject"))
				currClass = AbstractFDSObject.class;
			else if (name.equals("eltabex.domain.geom.AlignedBlock"))
				currClass = AlignedBlock.class;
			else if (name.equals("eltabex.domain.geom.AlignedHole"))
				currClass = AlignedHole.class;
			else if (name.equals("eltabex.domain.geom.AUnalignedFDSObject"))
				currClass = AUnalignedFDSObject.class;
			else if (name.equals("eltabex.domain.geom.AUnalignedFDSObject$BlockFace"))
				currClass = AUnalignedFDSObject.BlockFace.class;
			else if (name.equals("eltabex.domain.geom.FDSConvexPoly"))
				currClass = FDSConvexPoly.class;
			else if (name.equals("eltabex.domain.geom.FDSConvexPoly$ConvexPolyFace"))
				currClass = FDSConvexPoly.ConvexPolyFace.class;
			else if (name.equals("eltabex.domain.geom.Hole"))
				currClass = Hole.class;
			else if (name.equals("eltabex.domain.geom.Hole$BlockFace"))
				currClass = Hole.BlockFace.class;
			else if (name.equals("eltabex.domain.geom.IFace"))
				currClass = IFace.class;
			else if (name.equals("eltabex.domain.geom.PartCloud"))
				currClass = PartCloud.class;
			else if (name.equals("eltabex.domain.geom.Slab"))
				currClass = Slab.class;
			else if (name.equals("eltabex.domain.geom.Slab$SlabFace"))
				currClass = Slab.SlabFace.class;
			else if (name.equals("eltabex.domain.geom.Vent"))
				currClass = eltabex.legacy.v31.domain.geom.Vent.class;
			else if (name.equals("eltabex.domain.geom.Vent$VentFace"))
				currClass = eltabex.legacy.v31.domain.geom.Vent.VentFace.class;
			else if (name.equals("eltabex.domain.geom.Wall"))
				currClass = Wall.class;
			else if (name.equals("eltabex.domain.geom.FDSComposite"))
				currClass = FDSComposite.class;
			else if (name.equals("eltabex.domain.texture.ModelImage"))
				return ModelImage.class;
			else if (name.equals("eltabex.domain.texture.BufferModelImage"))
				return BufferModelImage.class;
			else if (name.equals("eltabex.domain.texture.FileModelImage"))
				currClass = FileModelImage.class;
			else if (name.equals("eltabex.domain.boundcond.surf.LayeredSurfDesc"))
				currClass = LayeredSurfDesc.class;
		}

		// Geometry changes.
		if (d_version < 33) {
			// Geometry classes in the eltabex.geom package.
			if (name.equals("eltabex.geom.AABoxGeom"))
				currClass = AABoxGeom.class;
			else if (name.equals("eltabex.geom.AARectangle"))
				currClass = melvotra.geometry.objs.AARectangle.class;
			else if (name.equals("eltabex.geom.BlockGeom"))
				currClass = BlockGeom.class;
			else if (name.equals("eltabex.geom.EmptyGeom"))
				currClass = EmptyGeom.class;
			else if (name.equals("eltabex.geom.ExtrudedPoly"))
				currClass = ExtrudedPoly.class;
			else if (name.equals("eltabex.geom.GeomGroup"))
				currClass = GeomGroup.class;
			else if (name.equals("eltabex.geom.IGeom"))
				currClass = IGeom.class;
			else if (name.equals("eltabex.geom.IPolygon"))
				currClass = IPolygon.class;
			else if (name.equals("eltabex.geom.LineSeg"))
				currClass = LineSeg.class;
			else if (name.equals("eltabex.geom.Mesh"))
				currClass = Mesh.class;
			else if (name.equals("eltabex.geom.NGon"))
				currClass = NGon.class;
			else if (name.equals("eltabex.geom.Point"))
				currClass = Point.class;
			else if (name.equals("eltabex.geom.PolyLine"))
				currClass = PolyLine.class;
			else if (name.equals("eltabex.geom.Quad") && currClass == null)
				currClass = melvotra.geometry.objs.Quad.class;
			else if (name.equals("eltabex.geom.TransformedGeom"))
				currClass = TransformedGeom.class;
			else if (name.equals("eltabex.geom.Triangle"))
				currClass = Triangle.class;
			else if (name.equals("eltabex.geom.WallGeom"))
				currClass = WallGeom.class;
		}

		// Returns at once, so no later branch or fallback can override the Ramp mapping. The entry
		// class maps to the current ramp package, while Ramp itself maps to the legacy class.
		if (d_version < 37) {
			if (name.equals("eltabex.domain.Ramp"))
				return Ramp.class;
			else if (name.equals("eltabex.domain.Ramp$Entry"))
				return eltabex.domain.ramp.Ramp.Entry.class;
		}

		// Pre-31 files have already returned the older ModelImage legacy class above. Only files
		// of version 31 to 39 reach this line for that name.
		if (d_version < 40 && name.equals("eltabex.domain.texture.ModelImage"))
			return eltabex.legacy.v39.domain.texture.ModelImage.class;

		// TeciIO is consulted only when no version rule matched; a null result falls through to
		// the standard class lookup.
		if (currClass == null)
			currClass = d_teciio.resolveClass(v);

		if (currClass == null)
			currClass = super.resolveClass(v);

		return currClass;
	}

	/**
	 * Called once for each deserialized object, because the constructor enabled resolution. The
	 * returned object replaces it in the graph. Version conversions run first, then signal
	 * recording and value interning, and TeciIO has the final say.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Object resolveObject(Object obj) {
		/*
		 * Convert measurements.
		 */
		if (d_version < 23) {
			if (obj instanceof ObjectMeasurement) {
				ObjectMeasurement asMsr = (ObjectMeasurement)obj;

				// A pre-23 object measurement is replaced by the measurement its source currently
				// provides under the same ID.
				obj = asMsr.getSource().getMeasurement(asMsr.getID());
			} else if (obj instanceof eltabex.legacy.v22.domain.measure.Measurement) {
				eltabex.legacy.v22.domain.measure.Measurement asMsr =
					(eltabex.legacy.v22.domain.measure.Measurement)obj;

				// The legacy measurement's description is the key into the map built by
				// constructPre23MsrMap. The assertion expects every stored description to be
				// listed there.
				obj = d_pre23MsrMap.get(asMsr.getDescription());
				assert(obj != null);
			} else if (obj instanceof Set) {
				// Only the first element is inspected, so a set whose first element is a
				// measurement is rebuilt as a whole. Clearing and re-adding files every element
				// under its current hash code.
				Set set = (Set)obj;

				// Re-add the measurements, as their hashes have changed.
				if (!set.isEmpty() && set.iterator().next() instanceof Measurement) {
					ArrayList list = new ArrayList(set);
					set.clear();
					set.addAll(list);
				}
			} else if (obj instanceof Map) {
				// Maps keyed by measurements are rebuilt the same way: entries are copied out, the
				// map is cleared, and the pairs are put back.
				Map map = (Map)obj;

				if (!map.isEmpty() && map.keySet().iterator().next() instanceof Measurement) {
					List<Map.Entry> entries = new ArrayList<Map.Entry>(map.entrySet());
					map.clear();
					for (Map.Entry entry: entries)
						map.put(entry.getKey(), entry.getValue());
				}
			}
		}

		// This branch runs before the pre-28 isosurface conversion below. A legacy isosurface
		// manager therefore reaches fixPre27UniqueMap unconverted, which is why that method skips
		// it.
		if (d_version < 27) {
			if (obj instanceof StatisticMgr)
				obj = convertPre27Stats((StatisticMgr)obj);

			if (obj instanceof APyroUniqueMap<?>)
				fixPre27UniqueMap((APyroUniqueMap<?>)obj);
		}

		if (d_version < 28)
			if (obj instanceof eltabex.legacy.v28.domain.output.IsosurfaceMgr)
				obj = convertPre28IsofMgr(
					(eltabex.legacy.v28.domain.output.IsosurfaceMgr)obj);

		// Values in the old percent and per-length obscuration units are rebuilt with the same
		// number in the current unit from the matching unit system.
		if (d_version < 29) {
			if (obj instanceof UnitDouble) {
				UnitDouble ud = (UnitDouble)obj;

				if (ud.getUnit().equals(d_pre29AspirationUnit))
					obj = new UnitDouble(ud.getValueNoUnit(), SIUS.unit(
						57));
				else if (ud.getUnit().equals(d_pre29ObscurationUnitSIUS))
					obj = new UnitDouble(ud.getValueNoUnit(), SIUS.unit(
						31));
				else if (ud.getUnit().equals(d_pre29ObscurationUnitEnglish))
					obj = new UnitDouble(ud.getValueNoUnit(), EnglishUS.unit(
						31));
			} else if (obj instanceof eltabex.legacy.v29.domain.devices.measurers.LayerMeasurer)
				obj = ((eltabex.legacy.v29.domain.devices.measurers.LayerMeasurer)obj).
					convert();
			else if (obj instanceof LayerMeasurer.LayerPin) {
				LayerMeasurer.LayerPin pin = (LayerMeasurer.LayerPin)obj;

				// Only pins named with the localized "LTEMP" label are rebuilt, keeping their
				// source and name and attaching the lower-temperature measurement.
				if (pin.getName().equals(__("LTEMP")))
					obj = new LayerMeasurer.LayerPin(pin.getAttachedSource(), pin.getName(),
						Measurements.LOWER_TEMPERATURE);
			}
		}

		if (d_version < 30) {
			// Static measurements now provided by mixture-fraction species are redirected; the
			// legacy gas and solid stats convert themselves.
			if (obj instanceof StaticMsr)
				obj = resolvePre30DepMsr((StaticMsr)obj);
			else if (obj instanceof eltabex.legacy.v30.domain.output.GasMsrStat)
				obj = ((eltabex.legacy.v30.domain.output.GasMsrStat)obj).convert();
			else if (obj instanceof eltabex.legacy.v30.domain.output.SolidMsrStat)
				obj = ((eltabex.legacy.v30.domain.output.SolidMsrStat)obj).convert();
		}

		if (d_version < 31) {
			if (obj instanceof AARectangle)
				obj = ((AARectangle)obj).convert();
			else if (obj instanceof eltabex.legacy.v31.domain.texture.ModelImage)
				obj = ((eltabex.legacy.v31.domain.texture.ModelImage)obj).
					convert();
			else if (obj instanceof eltabex.legacy.v31.boundcond.surf.LayeredSurfDesc)
				obj = ((eltabex.legacy.v31.boundcond.surf.LayeredSurfDesc)obj).
					convert();
		}

		// Reference specs are only recorded here; the warning about them is raised later by
		// warnPre32Mats.
		if (d_version < 32) {
			if (obj instanceof SolidReaction.Rate.RefSpec)
				d_pre32RefSpecs.add((SolidReaction.Rate.RefSpec)obj);
			else if (obj instanceof LiquidReaction) {
				LiquidReaction reac = (LiquidReaction)obj;

				// A liquid reaction without a heat value is rebuilt with a zero heat, keeping its
				// rate and byproduct data. The new reaction is recorded so warnPre32Mats can warn
				// about its material.
				if (reac.d_byproducts.d_heat == null) {
					LiquidReaction newReac = new LiquidReaction(reac.d_rate,
						new ReacByproducts(reac.d_byproducts.d_nuFuel,
							reac.d_byproducts.d_nuWater, reac.d_byproducts.d_nuResidue,
							reac.d_byproducts.getResidue(),
							SIUS.newud(0.0, 46)));
					d_pre32InvalidReacs.add(newReac);
					obj = newReac;
				}
			}
		}

		if (d_version < 33)
			if (obj instanceof SizeDistribution) {
				SizeDistribution d = (SizeDistribution)obj;

				// Only a median diameter of exactly 100 micrometres is changed, to 500
				// micrometres, keeping the distribution type; any other value is kept.
				if (d.d_medianDiameter.equals(new UnitDouble(100.0,
						SI.MICRO(SI.METER))))
					obj = new SizeDistribution(new UnitDouble(500.0,
						SI.MICRO(SI.METER)), d.d_type);
			}

		if (d_version < 37)
			if (obj instanceof Ramp)
				obj = ((Ramp)obj).fromLegacy();

		if (d_version < 40 && obj instanceof eltabex.legacy.v39.domain.texture.ModelImage)
			obj = ((eltabex.legacy.v39.domain.texture.ModelImage)obj).fromLegacy();

		// Records every source and sink read from a pre-42 file so their pins can be linked back
		// to them after reading.
		if (d_version < 42) {
			if (obj instanceof ISignalSource)
				d_pre42SignalSources.add((ISignalSource)obj);
			if (obj instanceof ISignalSink)
				d_pre42SignalSinks.add((ISignalSink)obj);
		}

		// Runs for every file version. Equal colors, points, strings and 3D points resolve to one
		// shared instance for the whole stream.
		if (obj instanceof Color)
			obj = getExisting((Color)obj, d_colorMap);
		else if (obj instanceof UnitPoint3D)
			obj = getExisting((UnitPoint3D)obj, d_pointMap);
		else if (obj instanceof String)
			obj = getExisting((String)obj, d_strMap);
		else if (obj instanceof Point3d)
			obj = getExisting((Point3d)obj, d_point3dMap);

		// Check the teci map.
		return d_teciio.resolveObject(obj);
	}

	/**
	 * The first object seen for a value is stored and returned. A later equal object returns that
	 * first instance, so two equal Colors read from different places come back as the same object.
	 */
	private <T> T getExisting(T obj, Map<T, T> map) {
		if (!map.containsKey(obj)) {
			map.put(obj, obj);
			return obj;
		}

		/*
		 * The previous object was not this object, but rather a 'copy'.  Since it
		 * was serialized, it should not matter if this object persists.
		 */
		return map.get(obj);
	}

	/**
	 * Replaces static measurements that are now provided by the mixture
	 * fraction species.
	 */
	private Object resolvePre30DepMsr(StaticMsr msr) {
		// Checked in order, and several legacy measurements map to one target; for example SOOT
		// and SOOT_VOLUME_FRACTION both map to SOOT.getMsr(1). A measurement not listed is
		// returned unchanged.
		if (msr.equals(Measurements.CARBON_DIOXIDE))
			return ExSpecList.MixFrac.CARBON_DIOXIDE.getMsr(1);
		if (msr.equals(Measurements.CARBON_MONOXIDE))
			return ExSpecList.MixFrac.CARBON_MONOXIDE.getMsr(1);
		if (msr.equals(Measurements.FUEL))
			return ExSpecList.MixFrac.FUEL.getMsr(1);
		if (msr.equals(Measurements.HYDROGEN))
			return ExSpecList.MixFrac.HYDROGEN.getMsr(1);
		if (msr.equals(Measurements.NITROGEN))
			return ExSpecList.MixFrac.NITROGEN.getMsr(1);
		if (msr.equals(Measurements.OTHER))
			return ExSpecList.MixFrac.OTHER.getMsr(1);
		if (msr.equals(Measurements.OTHER_MASS_FRACTION))
			return ExSpecList.MixFrac.OTHER.getMsr(0);
		if (msr.equals(Measurements.OXYGEN))
			return ExSpecList.MixFrac.OXYGEN.getMsr(1);
		if (msr.equals(Measurements.OXYGEN_MASS_FRACTION))
			return ExSpecList.MixFrac.OXYGEN.getMsr(0);
		if (msr.equals(Measurements.SOOT))
			return ExSpecList.MixFrac.SOOT.getMsr(1);
		if (msr.equals(Measurements.SOOT_VOLUME_FRACTION))
			return ExSpecList.MixFrac.SOOT.getMsr(1);
		if (msr.equals(Measurements.SOOT_DENSITY))
			return ExSpecList.MixFrac.SOOT.getMsr(6);
		if (msr.equals(Measurements.WATER_VAPOR))
			return ExSpecList.MixFrac.WATER_VAPOR.getMsr(1);
		if (msr.equals(Measurements.WATER_VAPOR_MASS_FRAC))
			return ExSpecList.MixFrac.WATER_VAPOR.getMsr(0);

		return msr;
	}
}
