/*
 * Rebuilds a current Serialized model from a legacy 2006 serialized model. The public
 * fromLegacy(Serialized, legacy Serialized) drives the whole pass: simulation settings, textures,
 * grids, floors, particles, reactions, devices, output requests, surfaces, obstructions, particle
 * clouds and finally controls. Each part goes through its own fromLegacy overload or helper,
 * mostly writing into a manager of dest through task objects that are run at once. Three instance
 * fields carry state between steps: d_warnings gathers every conversion warning for showWarnings,
 * d_ctrlMap is filled while obstruction events are converted and emptied into controls by
 * createControls, and d_sprkParses caches parsed sprinkler files by make. The steps must run in
 * the order fromLegacy uses, because later steps look up particles, heat detectors and surfaces
 * that earlier steps created.
 */
package eltabex.io.eltabexV4V5;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.FloorManager;
import eltabex.domain.GeomUtil;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.IHeatBasedValue;
import eltabex.domain.IPyroObject;
import eltabex.domain.Serialized;
import eltabex.domain.SimParams;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SurfDescStatic;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.Util;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.devices.detectors.Timer;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectManager;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.output.Boundaries;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.PlanarSlice;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.SliceList;
import eltabex.domain.particle.ConstColoring;
import eltabex.domain.particle.DropletColoring;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.FuelPyrolysis;
import eltabex.domain.particle.GenericPartDesc;
import eltabex.domain.particle.IColoring;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.Output;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.particle.Pyrolysis;
import eltabex.domain.particle.SizeDistribution;
import eltabex.domain.particle.ThermalProps;
import eltabex.domain.particle.TracerPartDesc;
import eltabex.domain.particle.WaterPartDesc;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.FireSuppression;
import eltabex.domain.reaction.Fuel;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.reaction.Soot;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.tasks.FillGridsWithPartsTask;
import eltabex.domain.texture.ModelImage;
import eltabex.domain.texture.TextureDB;
import eltabex.geom.Geometry;
import eltabex.io.fds.SPKReader;
import eltabex.legacy_2006_2.DirectionVector;
import eltabex.legacy_2006_2.UnitBox3D;
import eltabex.legacy_2006_2.domain.AUnalignedFDSObject;
import eltabex.legacy_2006_2.domain.Activatable;
import eltabex.legacy_2006_2.domain.AlignedBlock;
import eltabex.legacy_2006_2.domain.AlignedHole;
import eltabex.legacy_2006_2.domain.BNDFList;
import eltabex.legacy_2006_2.domain.BNDFRecord;
import eltabex.legacy_2006_2.domain.BufferModelImage;
import eltabex.legacy_2006_2.domain.FDSConvexPoly;
import eltabex.legacy_2006_2.domain.FileModelImage;
import eltabex.legacy_2006_2.domain.Floor;
import eltabex.legacy_2006_2.domain.HeadRecord;
import eltabex.legacy_2006_2.domain.HeatActivationEvent;
import eltabex.legacy_2006_2.domain.HeatActivationEventList;
import eltabex.legacy_2006_2.domain.HeatDetector;
import eltabex.legacy_2006_2.domain.HeatDetectorList;
import eltabex.legacy_2006_2.domain.Hole;
import eltabex.legacy_2006_2.domain.IsofList;
import eltabex.legacy_2006_2.domain.IsofRecord;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.MaterialList;
import eltabex.legacy_2006_2.domain.MaterialProfile;
import eltabex.legacy_2006_2.domain.PL3DRecord;
import eltabex.legacy_2006_2.domain.PartList;
import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.domain.PipeRecord;
import eltabex.legacy_2006_2.domain.Ramp;
import eltabex.legacy_2006_2.domain.RampRecord;
import eltabex.legacy_2006_2.domain.Reaction;
import eltabex.legacy_2006_2.domain.Slab;
import eltabex.legacy_2006_2.domain.SlcfList;
import eltabex.legacy_2006_2.domain.SlcfRecord;
import eltabex.legacy_2006_2.domain.SmodList;
import eltabex.legacy_2006_2.domain.SmodRecord;
import eltabex.legacy_2006_2.domain.SolidPhaseQuantitiesList;
import eltabex.legacy_2006_2.domain.SprkList;
import eltabex.legacy_2006_2.domain.SprkRecord;
import eltabex.legacy_2006_2.domain.Texture;
import eltabex.legacy_2006_2.domain.TextureInfo;
import eltabex.legacy_2006_2.domain.ThcpList;
import eltabex.legacy_2006_2.domain.ThcpRecord;
import eltabex.legacy_2006_2.domain.TimeActivationEvent;
import eltabex.legacy_2006_2.domain.TimeActivationEventList;
import eltabex.legacy_2006_2.domain.Vent;
import eltabex.legacy_2006_2.domain.Wall;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.unitsystem.SIUS;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.BGImageXform;
import melvotra.geometry.objs.ExtrudedPoly;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.WallGeom;
import melvotra.gui.WarningDlg;
import melvotra.image.Image;
import melvotra.image.ImageManager;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.units.UnitPoint3D;
import melvotra.util.FilteredCollection;
import melvotra.util.IHasher;
import melvotra.util.IObjectFilter;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Sets;
import melvotra.util.Warning;
import melvotra.util.WarningReport;
import melvotra.util.theHashMap;
import melvotra.util.theUtil;

/**
 * Converts legacy <code>Serialized</code> models.
 */
public class Convert
{
	/**
	 * Shared by every conversion step of this instance, so warnings from all parts of one model
	 * pile up here until showWarnings reports them. Each Warning is built from a record string and
	 * an action string, matching the two column names set in the constructor.
	 */
	private WarningReport<Warning> d_warnings;
	/** event source out pin -> in pins driven by it */
	private Map<IOutPin, List<IInPin>> d_ctrlMap = new LinkedHashMap<IOutPin, List<IInPin>>();
	/**
	 * Folder searched for "<make>.spk" sprinkler files. It may be null or missing, in which case
	 * every sprinkler gets default spray and link models and a "Could not find sprinkler file"
	 * warning.
	 */
	private final File d_dbDir;

	/**
	 * Action codes compared with the legacy events' getAction() and passed to
	 * getCanBeTriggeredByAnyHeatDetector in convertEvents.
	 */
	private static final int ACTIVATE = 0;
	private static final int DEACTIVATE = 1;

	/**
	 * Keys read from the legacy radiation record source.d_radi when the radiation settings are
	 * copied in fromLegacy(SimParams, Serialized).
	 */
	private static final String ANGLE_INCREMENT = "ANGLE_INCREMENT";
	private static final String RADTMP = "RADTMP";
	private static final String KAPPA0 = "KAPPA0";
	private static final String CH4_BANDS = "CH4_BANDS";
	private static final String WIDE_BAND_MODEL = "WIDE_BAND_MODEL";
	private static final String NMIEANG = "NMIEANG";
	private static final String NUMBER_RADIATION_ANGLES = "NUMBER_RADIATION_ANGLES";
	private static final String PATH = "PATH";
	private static final String TIME_STEP_INCREMENT = "TIME_STEP_INCREMENT";

	/**
	 * Only stores the sprinkler folder and sets up an empty warning report; nothing is converted
	 * until fromLegacy is called.
	 */
	public Convert(File dbDir)
	{
		d_dbDir = dbDir;
		String[] colNames = new String[] {
		Intl.__("Record"), Intl.__("Action") };

		// The two column names are the record that caused a warning and the action taken, in the
		// order each Warning is given them.
		d_warnings = new WarningReport<Warning>(Warning.class,
				Warning.getWarningInfoTypes(), colNames, 0);
	}

	public void showWarnings(JFrame parent, boolean console)
	{
		// With no warnings neither the dialog nor the console report appears.
		if (d_warnings.isEmpty())
			return;

		// A GUI run shows a modal dialog over parent; a console run prints the prepared report to
		// standard output instead.
		if (!console)
		{
			new WarningDlg(
					parent,
					Intl.__("File Conversion Warnings"),
					Intl.__("Please review the following items in your updated model to verify proper conversion."),
					d_warnings).doModal();
		}
		else
			System.out.println("Warnings:\n" + d_warnings.prepareReport());
	}

	public Serialized fromLegacy(Serialized dest,
			eltabex.legacy_2006_2.Serialized source)
	{
		// Runs before any conversion so the steps below write over whatever initDefaults sets up,
		// and fields the legacy model leaves unset keep those values.
		dest.initDefaults();
		// The head record only supplies the job title; the bulk of the simulation settings comes
		// from the full-source overload a few lines below.
		fromLegacy(dest.simParams, source.d_headRecord);
		fromLegacy(dest.textures, source.d_textures);
		fromLegacy(dest.grids, source.d_grids, source.d_synchronized);
		fromLegacy(dest.floors, source.d_floors);
		// Particles are converted early because sprinklers, particle injection on surfaces,
		// particle clouds and particle-based output quantities all look them up in dest.particles.
		fromLegacy(dest.particles, source.d_partList, source.d_partDtpar);
		fromLegacy(dest.simParams, source);
		// Needs the radiation settings already converted, since the active reaction's radiative
		// fraction is written into them.
		fromLegacy(dest.reactions, source.d_reactions, source.d_reaction,
				dest.simParams.getRadiTransport());

		// Filled by the heat detector conversion with legacy detector to new detector pairs, then
		// read when obstruction events are turned into control wiring, so it must outlive both
		// calls.
		IdentityHashMap<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> ids = new IdentityHashMap<HeatDetector, eltabex.domain.devices.detectors.HeatDetector>();
		// Converted before the sprinklers so each sprinkler can be attached to it; null when the
		// legacy pipe has no positive delay.
		DryPipe pipe = fromLegacy(dest.devices, source.d_pipeRecord);
		fromLegacy(dest.devices, dest.smokeLinkModels, source.d_smodList);
		fromLegacy(dest.devices, dest, source.d_thcpList);
		fromLegacy(dest.devices, ids, dest.heatLinkModels,
				source.d_heatDetectors);

		fromLegacy(dest.devices, dest.particles, dest.sprkLinkModels,
				dest.sprayModels, pipe, source.d_sprkList);

		// Output requests come after particles because droplet and water quantities expand into
		// one measurement per matching particle in dest.particles.
		fromLegacy(dest.boundaryOutput, dest, source.d_bndfList);
		fromLegacy(dest.plot3d, dest, source.d_pl3dRecord);
		fromLegacy(dest.isosurfaces, dest, source.d_isofList);
		fromLegacy(dest.slices, dest, source.d_slcfList);

		// The legacy list is carried over by reference, not copied.
		dest.unprocessedRecords = source.d_unprocessedRecords;

		// Surfaces must exist before obstructions, because findSurf resolves each face's material
		// to a surface by name in dest.surfmgr.
		fromLegacy(dest.surfmgr, dest.matmgr, dest.particles, source.d_materials);

		// The cast requires the legacy walls object to be a composite; its converted children
		// become the contents of the obstruction manager built next.
		FDSComposite allAersOpen = (FDSComposite) fromLegacy(source.d_walls,
				dest.devices, ids, source.d_materials, dest.surfmgr);
		final boolean isolate = true;
		dest.obstructions = new FDSObjectManager<FDSObject>(allAersOpen,
				isolate, FDSObject.class);

		// Needs both the grids and the full obstruction composite, so it runs after both are
		// converted.
		extractParticleClouds(dest.particles, source.d_partList, allAersOpen,
				dest.grids);

		// Must run last: d_ctrlMap is only complete once every obstruction's events have been
		// converted.
		createControls(dest.controls);

		return dest;
	}

	/**
	 * @param source value to convert
	 * @param unitIndex unit type to assume
	 * @return a converted value
	 */
	public static UnitDouble fromLegacy(
			eltabex.legacy_2006_2.melvotra.units.UnitDouble source,
			int unitIndex)
	{
		// A null legacy value gives null, so callers can pass optional fields straight through.
		if (source == null)
			return null;
		// Target unit for the given index; it is only used when the legacy value has no unit or an
		// incompatible one.
		Unit idealUnit = SIUS.unit(unitIndex);

		if (source.getUnit() != null)
		{
			// A compatible unit keeps both number and unit unchanged, so no rescaling happens
			// here; 5 cm stays 5 cm rather than becoming 0.05 m.
			if (idealUnit.isCompatible(source.getUnit()))
				return new UnitDouble(source.getValueNoUnit(), source.getUnit());
			else
			{
				// On an incompatible unit the raw number is kept but relabelled in the target
				// unit, so a stored 5 of the wrong kind becomes 5 of the target unit.
				System.err.println("Trying to convert to an incompatible unit:"
						+ source.getUnit() + "->" + idealUnit);
				return new UnitDouble(source.getValueNoUnit(), idealUnit);
			}
		}
		else
		{
			// A unitless legacy value is taken as already being in the target unit.
			System.err.println("Assuming unit of " + idealUnit);
			return new UnitDouble(source.getValueNoUnit(), idealUnit);
		}
	}

	/**
	 * @param source values to convert
	 * @param unitIndex unit type to assume
	 * @return converted values
	 */
	public static UnitDouble[] fromLegacy(
			eltabex.legacy_2006_2.melvotra.units.UnitDouble[] source,
			int unitIndex)
	{
		// Null array gives null; each element goes through the scalar conversion, so null elements
		// stay null and the result has the same length.
		if (source == null)
			return null;
		UnitDouble[] dest = new UnitDouble[source.length];
		for (int i = 0; i < dest.length; i++)
			dest[i] = fromLegacy(source[i], unitIndex);
		return dest;
	}

	// ///////////////////////////////////////////////////////////
	// Conversions
	// ///////////////////////////////////////////////////////////
	private static UnitPoint3D[] fromLegacy(
			eltabex.legacy_2006_2.UnitPoint3D[] source, int unitIndex)
	{
		// Converts point arrays element by element; null array or null elements pass through as
		// null.
		if (source == null)
			return null;
		UnitPoint3D[] dest = new UnitPoint3D[source.length];
		for (int i = 0; i < dest.length; i++)
			dest[i] = fromLegacy(source[i], unitIndex);
		return dest;
	}

	private static UnitPoint3D fromLegacy(
			eltabex.legacy_2006_2.UnitPoint3D source, int unitIndex)
	{
		// A null point gives null.
		if (source == null)
			return null;
		//Overwrite the unit if it is missing or incompatible
		Unit idealUnit = SIUS.unit(unitIndex);
		// If the legacy unit is missing or not compatible with the target, the target unit is used
		// as the label instead.
		Unit realUnit = source.getUnit();
		if (realUnit == null || !realUnit.isCompatible(idealUnit))
		{
			System.err.println("Trying to convert to an incompatible unit:"
					+ realUnit + "->" + idealUnit);
			realUnit = idealUnit;
		}

		// Coordinates are read in the source's own unit and then tagged with realUnit, so when the
		// unit was replaced only the label changes, never the numbers.
		final Point3d point3dValue = source.getPoint3dValue(source.getUnit());
		return new UnitPoint3D(point3dValue, realUnit);
	}

	/**
	 * Same unit handling as the 3D point, except the unit is taken from the x component alone, so
	 * the y component is assumed to share it.
	 */
	private static UnitPoint2D fromLegacy(
			eltabex.legacy_2006_2.UnitPoint2D source, int unitIndex)
	{
		if (source == null)
			return null;
		//Overwrite the unit if it is missing or incompatible
		Unit idealUnit = SIUS.unit(unitIndex);
		Unit realUnit = source.x.getUnit();
		if (realUnit == null || !realUnit.isCompatible(idealUnit))
		{
			System.err.println("Trying to convert to an incompatible unit:"
					+ realUnit + "->" + idealUnit);
			realUnit = idealUnit;
		}

		final Point2d point2dValue = source.getP2dValue(source.x.getUnit());
		return new UnitPoint2D(point2dValue, realUnit);
	}

	public static Grid fromLegacy(eltabex.legacy_2006_2.domain.Grid source)
	{
		// A null legacy grid gives a null grid.
		if (source == null)
			return null;
		// The same unit index is used for the corner points and for all three division arrays.
		final int floatUnit = 0;

		UnitPoint3D min = Convert.fromLegacy(source.getMinPoint(), floatUnit);
		UnitPoint3D max = Convert.fromLegacy(source.getMaxPoint(), floatUnit);
		return new eltabex.domain.Grid(source.getName(), min, max,
				Convert.fromLegacy(source.getXDivisions(), floatUnit),
				Convert.fromLegacy(source.getYDivisions(), floatUnit),
				Convert.fromLegacy(source.getZDivisions(), floatUnit));
	}

	private GridList fromLegacy(GridList dest,
			Vector<eltabex.legacy_2006_2.domain.Grid> source,
			boolean synchronizedVal)
	{
		// The grid list is emptied first, so the legacy grids replace any defaults rather than
		// being added to them.
		dest.taskClear().run();
		for (eltabex.legacy_2006_2.domain.Grid old : source)
		{
			Grid newGrid = fromLegacy(old);
			// The legacy model has a single synchronisation flag, so every converted grid gets the
			// same value.
			newGrid.setSyncTimeStep(synchronizedVal);
			dest.taskAdd(newGrid).run();
		}
		return dest;
	}

	private Image fromLegacy(String id,
			eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered.Image bufImg)
	{
		// Builds the image from the raw legacy pixel buffer, its pitch and its per-channel
		// offsets.
		Image image = Image.load(id, bufImg.d_bytes, bufImg.d_width,
				bufImg.d_height, bufImg.d_pitch, bufImg.d_redOffset,
				bufImg.d_greenOffset, bufImg.d_blueOffset);
		// If the buffer cannot be decoded, the image is reloaded by its id without caching.
		if (image == null)
			image = Image.loadUncached(id);
		return image;
	}

	private ModelImage fromLegacy(
			eltabex.legacy_2006_2.domain.ModelImage source)
	{
		// No background image gives no model image.
		if (source == null)
			return null;
		Image img;
		// Buffer images carry their own pixels; any other legacy image is cast to a file image,
		// which fails if it is neither kind.
		if (source instanceof BufferModelImage)
		{
			BufferModelImage buff = ((BufferModelImage) source);
			img = fromLegacy(buff.getID(), buff.getBaseImage());
		}
		else
		{
			FileModelImage file = ((FileModelImage) source);
			// File images are looked up in the image manager first and only loaded uncached when
			// the manager has none under that id.
			img = ImageManager.getImage(file.getID());
			if (img == null)
				img = Image.loadUncached(file.getID());
		}

		// Anchor, A-to-B distance and z location are converted with the same unit index and then
		// read in metres for the placement transform.
		final int floatUnit = 0;
		UnitPoint2D anchor = fromLegacy(source.getAnchorModel(), floatUnit);
		UnitDouble distAB = fromLegacy(source.getDistABModel(), floatUnit);
		UnitDouble zLoc = fromLegacy(source.getZLocationModel(), floatUnit);

		// The 3D anchor is built from the 2D anchor's x and y plus the floor's z location; the
		// image-space anchor and A/B points are passed through unchanged.
		BGImageXform xform = new BGImageXform(source.getAnchorImage(),
				new Point3d(anchor.x.getValue(SI.METER), anchor.y
						.getValue(SI.METER), zLoc.getValue(SI.METER)),

				source.getAImage(), source.getBImage(), distAB
						.getValue(SI.METER), Double.NaN);
		return new ModelImage(img, xform, source.getOpacity());
	}

	private FloorManager fromLegacy(FloorManager dest,
			Map<String, Floor> source)
	{
		// Existing floors are cleared so only the legacy floors remain.
		dest.taskClear().run();
		for (String name : source.keySet())
		{
			// The floor's name is taken from the Floor object itself, not from the map key it is
			// stored under.
			Floor srcVal = source.get(name);

			final int floatUnit = 0;
			dest.taskAdd(
					new eltabex.domain.Floor(srcVal.getName(),
							fromLegacy(srcVal.getBottom(), floatUnit),
							fromLegacy(srcVal.getTop(), floatUnit),
							fromLegacy(srcVal.getBgImage()))).run();
		}
		return dest;
	}

	private TextureDB fromLegacy(TextureDB dest,
			eltabex.legacy_2006_2.TextureDB source)
	{
		// The texture database is not cleared; each legacy name sets, or overwrites, the texture
		// and default info stored under that name.
		for (String texName : source.names())
		{
			Texture src = source.getTexture(texName);
			TextureInfo textureInfo = source.getDefaultInfo(texName);

			eltabex.domain.texture.Texture d = fromLegacy(src);
			eltabex.domain.texture.TextureInfo info = null;
			// Texture info is optional; a texture without default info is stored with null info.
			if (textureInfo != null)
			{
				info = new eltabex.domain.texture.TextureInfo(textureInfo
						.getTexID());
				final int floatUnit = 0;
				info.setWidth(fromLegacy(textureInfo.getWidth(), floatUnit));
				info.setHeight(fromLegacy(textureInfo.getHeight(), floatUnit));
			}

			dest.setTexture(texName, d);
			dest.setDefaultInfo(texName, info);
		}
		return dest;
	}

	private static eltabex.domain.texture.Texture fromLegacy(Texture source)
	{
		try
		{

			// The legacy image is re-encoded to JPEG in memory and reloaded from those bytes under
			// the same image id.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// ImageIO.write returns false when no JPEG writer accepts the image, in which case the
			// bytes are skipped.
			if (ImageIO.write(source.getImage(), "jpg", baos))
			{
				Image img = Image.load(source.getImageID(), baos.toByteArray());
				if (img != null)
				{
					return new eltabex.domain.texture.Texture(source
							.getImageID(), img);
				}
			}
		}
		catch (Exception e)
		{}
		// Reached when encoding fails, throws, or the bytes cannot be loaded; the texture then
		// falls back to an uncached load of its id.
		return new eltabex.domain.texture.Texture(
				source.getImageID(),
				Image.loadUncached(source.getImageID())
				);
	}

	/**
	 * Quick helper util
	 * @param source only used if not null
	 * @param optional used if source null
	 * @param sourceLegacyUnitType unit type of source
	 * @return the converted source, or optional
	 */
	private static UnitDouble nonNull(
			eltabex.legacy_2006_2.melvotra.units.UnitDouble source,
			UnitDouble optional, int sourceLegacyUnitType)
	{
		// The optional value is returned as it is, not converted, so callers pass
		// already-converted defaults taken from default-constructed domain objects.
		if (source != null)
			return fromLegacy(source, sourceLegacyUnitType);
		else
			return optional;
	}

	//	Output
	private static final Map<String, IColoring> getParticleColoringMap()
	{
		// Maps legacy particle quantity names to colorings; "none" maps to null, so a lookup gives
		// null both for "none" and for names not in the map.
		Map<String, IColoring> myMap = new HashMap<String, IColoring>();
		myMap.put("none", null);
		myMap.put("VELOCITY", new DropletColoring(2));
		myMap.put("TEMPERATURE", new DropletColoring(0));
		myMap.put("DIAMETER", new DropletColoring(1));
		myMap.put("RED", new ConstColoring(Color.red));
		myMap.put("BLUE", new ConstColoring(Color.blue));
		myMap.put("BLACK", new ConstColoring(Color.black));
		myMap.put("YELLOW", new ConstColoring(Color.yellow));
		myMap.put("GREEN", new ConstColoring(Color.green));
		myMap.put("MAGENTA", new ConstColoring(Color.magenta));
		myMap.put("WHITE", new ConstColoring(Color.white));
		myMap.put("CYAN", new ConstColoring(Color.cyan));
		return myMap;
	}

	private IParticleDesc extractParticleDesc(PartRecord partRec,
			eltabex.legacy_2006_2.melvotra.units.UnitDouble dtPart,
			Map<String, IColoring> colorings)
	{

		// Massless records become tracers; every other record gets size, thermal and evaporation
		// properties.
		boolean massless = partRec.getMassless();
		int sampleDef = massless ? 1 : 10;
		// A sample of -1 means unset and takes the default: a massless record with -1 samples 1, a
		// massive one 10, and an explicit 5 stays 5.
		int sample = partRec.getSample() == -1 ? sampleDef : partRec
				.getSample();

		Output def = new Output();
		// Age comes from the record or the Output default; the insertion interval is the
		// model-wide dtPart when present, else the Output default.
		Output output = new Output(Convert.nonNull(partRec.getAge(),
				def.d_age, 2),
				dtPart != null ? Convert.fromLegacy(dtPart, 2) : def.d_dtInsert,
				sample);

		IParticleDesc part;
		if (massless)
		{
			// Tracers get a null color, so only the output settings carry over.
			part = new TracerPartDesc(null, output);
		}
		else
		{
			SizeDistribution defSizeDist = new SizeDistribution();
			// Median diameter falls back to the SizeDistribution default, and the record's gamma
			// feeds a Rosin-Rammler distribution.
			SizeDistribution d = new SizeDistribution(Convert.nonNull(partRec
					.getDiameter(), defSizeDist.d_medianDiameter, 0),
					new SizeDistribution.RosinRammler(partRec.getGamma()));

			ThermalProps defProps = new ThermalProps();
			// The initial temperature is used only when the record's flag says it was set in the
			// legacy input; otherwise the default applies even if a value is stored.
			UnitDouble initTemp = partRec.getInitTempFDS() ? Convert.fromLegacy(
					partRec.getInitTemp(), 1) : defProps.d_initTemp;
			ThermalProps props = new ThermalProps(Convert.nonNull(partRec
					.getDensity(), defProps.d_density, 4), Convert.nonNull(
					partRec.getSpecificHeat(), defProps.d_specificHeat, 11),
					initTemp);

			// Unknown quantity names and "none" both leave the particle uncolored.
			IColoring coloring = colorings.get(partRec.getQuantity());
			int drag = partRec.getDropSec();

			//Pyrolysis params (for fuels, water)
			Pyrolysis defPyro = new Pyrolysis();
			// Melting temperature, vaporisation temperature and heat of vaporisation each fall
			// back to a default Pyrolysis value when absent.
			UnitDouble minTemp = Convert.nonNull(partRec.getMeltTemp(),
					defPyro.d_meltingTemp, 1);
			UnitDouble vapTemp = Convert.nonNull(partRec.getVapTemp(),
					defPyro.d_vapTemp, 1);
			UnitDouble heatEnth = Convert.nonNull(partRec.getHeatVap(),
					defPyro.d_heatOfVap, 46);

			// The fuel flag is tested first, so a record flagged as both fuel and water becomes a
			// fuel particle.
			if (partRec.getFuel())
			{
				FuelPyrolysis fuelDef = new FuelPyrolysis();
				FuelPyrolysis fuelProps = new FuelPyrolysis(minTemp, vapTemp,
						heatEnth, Convert.nonNull(partRec.getHeatCombust(),
								fuelDef.d_heatOfCombustion, 48));
				part = new FuelPartDesc(props, fuelProps, d, output, coloring,
						drag);
			}
			else if (partRec.getWater())
			{
				// Water and generic particles are built from the same evaporation data and differ
				// only in the description class.
				final Pyrolysis water = Pyrolysis.evapOn(minTemp, vapTemp,
						heatEnth, null);
				part = new WaterPartDesc(props, water, d, output, coloring, drag);
			}
			else
			{
				final Pyrolysis basic = Pyrolysis.evapOn(minTemp, vapTemp,
						heatEnth, null);
				part = new GenericPartDesc(props, basic, d, output, coloring,
						drag);
			}
		}

		return part;
	}

	private ParticleList fromLegacy(ParticleList dest, PartList source,
			eltabex.legacy_2006_2.melvotra.units.UnitDouble dtpar)
	{
		// One coloring map serves all records of this call.
		Map<String, IColoring> colorings = getParticleColoringMap();
		for (PartRecord partRec : source)
		{
			// Each particle keeps its legacy ID as its name, which later steps use for lookup; the
			// list is not cleared first.
			dest.taskAdd(new Particle(partRec.getID(), extractParticleDesc(
					partRec, dtpar, colorings))).run();
		}
		return dest;
	}

	private void extractParticleClouds(ParticleList particles,
			PartList oldParticles, FDSComposite allAersOpen, GridList grids)
	{
		for (PartRecord partRec : oldParticles)
		{
			// Only records whose initial droplet count was set in the legacy input produce a
			// cloud.
			if (partRec.getInitDropFDS())
			{
				final int num = partRec.getInitDrop();
				// Looked up by legacy ID in the converted list, so particles must already have
				// been converted.
				Particle part = particles.get(partRec.getID());

				// Density defaults to SIUS.newud(1, 4) when the record has no mass per volume.
				UnitDouble density = Convert.nonNull(partRec.getMassVol(),
						SIUS.newud(1, 4), 4);
				boolean relax = partRec.getStatic();
				boolean useRegularGrid = false;
				// Fills all grids at once with a constant droplet count inserted once; the cloud
				// is placed against the whole obstruction composite, and the record's static flag
				// becomes the relax option.
				new FillGridsWithPartsTask(null, allAersOpen, null, grids
						.toCollection(), part, new PartCloud.ConstDropletCount(num),
						new PartCloud.InsertOnce(density), relax, useRegularGrid).run();
			}
		}
	}

	private eltabex.domain.texture.TextureInfo fromLegacy(TextureInfo source)
	{
		// Null info gives null.
		if (source == null)
			return null;
		final int floatUnit = 0;

		return new eltabex.domain.texture.TextureInfo(source.getTexID(),
				fromLegacy(source.getWidth(), floatUnit), fromLegacy(source
						.getHeight(), floatUnit));
	}

	//	Surface
	public static UnitDouble getUD(Material source, String name)
	{
		// No caller default, so the result is null when neither the material nor Material's
		// defaults hold the value.
		return getUD(source, name, null);
	}

	public static UnitDouble getUD(Material source, String name,
			UnitDouble default_)
	{
		// The stored value wins, then Material's default for that name; the result is converted
		// with the name's unit type after fromLegacyUnitType mapping.
		final eltabex.legacy_2006_2.melvotra.units.UnitDouble ret = getMatVal(
				source, name, null);
		if (ret != null)
			return Convert.fromLegacy(ret, Convert
					.fromLegacyUnitType(Material.getUnitType(name)));
		else
			return default_;
	}

	public static double getD(Material source, String name, double default_)
	{
		// Resolution follows getMatVal; the stored or default value must be a Double or the cast
		// inside fails, and default_ is only used when both are null.
		return getMatVal(source, name, default_).doubleValue();
	}

	public static boolean getB(Material source, String name, boolean default_)
	{
		// Same resolution as getD, but the resolved value must be a Boolean.
		return getMatVal(source, name, default_).booleanValue();
	}

	public static int getI(Material source, String name, int default_)
	{
		// Same resolution as getD, but the resolved value must be an Integer.
		return getMatVal(source, name, default_).intValue();
	}

	public static String getS(Material source, String name, String default_)
	{
		// Same resolution as getD, but the resolved value must be a String.
		return getMatVal(source, name, default_);
	}

	/**
	 * Ask material for its current value of <code>name</code>.  If the current
	 * value is "undefined", the default value is returned.  If neither the
	 * current value or the default value is defined, then the param
	 * <code>default_</code> is returned.
	 * @param source
	 * @param name
	 * @param default_
	 * @return the resolved value
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getMatVal(Material source, String name, T default_)
	{
		// First non-null of the stored value, Material's default for the name and default_; the
		// unchecked cast moves any type mismatch to the caller.
		Object ret = source.getValue(name);
		if (ret != null)
			return (T) ret;
		Object def = Material.getDefaultValue(name);
		if (def != null)
			return (T) def;
		return default_;
	}

	public static Vector<UnitDouble> getVUD(Material source, String name)
	{
		// Reads only the stored value; unlike getMatVal it does not fall back to Material's
		// defaults, so an unset key gives null.
		Vector<eltabex.legacy_2006_2.melvotra.units.UnitDouble> vec = (Vector<eltabex.legacy_2006_2.melvotra.units.UnitDouble>) source
				.getValue(name);
		if (vec == null)
			return null;

		Vector<UnitDouble> ret = new Vector<UnitDouble>();
		// Every element is converted with the same unit type, the one Material gives for this key.
		int unitType = Convert.fromLegacyUnitType(Material.getUnitType(name));
		for (int i = 0; i < vec.size(); i++)
		{
			ret.add(Convert.fromLegacy(vec.get(i), unitType));
		}
		return ret;
	}

	public static IHeatBasedValue hbvFromMaterial(Material source,
			String constVal, String rampVal)
	{
		// A defined ramp wins over the constant.
		if (source.isDefined(rampVal))
		{
			final Ramp oldRamp = (Ramp) source.getValue(rampVal);

			List<eltabex.domain.ramp.Ramp.Entry> entries = new ArrayList<eltabex.domain.ramp.Ramp.Entry>();

			// Ends up as the F unit of the last ramp record, or 0 when the ramp has no records,
			// and becomes the new ramp's F unit type.
			int unitType = 0;
			for (RampRecord r : oldRamp.getRecords())
			{
				unitType = Convert.fromLegacyUnitType(r.getFUnit());

				// Ramp inputs are converted in the HEAT input's unit type and outputs in each
				// record's own unit type.
				entries.add(new eltabex.domain.ramp.Ramp.Entry(Convert
						.fromLegacy(r.getT(), RampInputs.HEAT.getUnitType()),
						Convert.fromLegacy(r.getF(), unitType)));
			}

			final eltabex.domain.ramp.Ramp ramp = new eltabex.domain.ramp.Ramp(
					entries, RampInputs.HEAT, unitType);
			return new IHeatBasedValue.Custom(ramp);
		}
		else
		{
			// The constant may be null when the key is neither stored nor defaulted, giving a
			// Constant holding null.
			final UnitDouble val = Convert.getUD(source, constVal);
			return new IHeatBasedValue.Constant(val);
		}
	}

	/**
	 * @param source
	 * @param keyConst
	 * @param keyRamp
	 * @return the default time function if no time based decay is specified.
	 * 0/positive const, or negative const's inverse are possible
	 * custom ramps supported.
	 */
	public static TimeFunction tfFromMaterial(Material source,
			String keyConst, String keyRamp)
	{
		// Read before the branch but only used when the constant is not defined.
		final Ramp oldRamp = (Ramp) source.getValue(keyRamp);

		// A defined constant wins over the ramp: non-negative gives TanH, negative gives TSquared
		// of its magnitude, so -30 becomes TSquared(30).
		if (source.isDefined(keyConst))
		{
			final UnitDouble val = Convert.getUD(source, keyConst);
			if (val.getValueNoUnit() >= 0)
				return new TimeFunction.TanH(val);
			else
				return new TimeFunction.TSquared(val.negate());
		}
		else if (oldRamp == null || oldRamp.getRecords().isEmpty())
		{
			// Neither constant nor a non-empty ramp, so the default time function applies.
			return TimeFunction.newDefault();
		}
		else
		{
			List<eltabex.domain.ramp.Ramp.Entry> entries = new ArrayList<eltabex.domain.ramp.Ramp.Entry>();

			int unitType = 0;
			// Same record conversion as hbvFromMaterial, but inputs use the TIME input's unit
			// type.
			for (RampRecord r : oldRamp.getRecords())
			{
				unitType = Convert.fromLegacyUnitType(r.getFUnit());

				entries.add(new eltabex.domain.ramp.Ramp.Entry(Convert
						.fromLegacy(r.getT(), RampInputs.TIME.getUnitType()),
						Convert.fromLegacy(r.getF(), unitType)));
			}
			final eltabex.domain.ramp.Ramp ramp = new eltabex.domain.ramp.Ramp(
					entries, RampInputs.TIME, unitType);
			return new TimeFunction.Custom(ramp);
		}
	}

	private static IRampInput toRampInput(int type)
	{
		// Code 1 selects HEAT and 2 selects TIME; any other code trips the assertion when
		// assertions are on and otherwise falls back to TIME.
		switch (type)
		{
		case 1:
			return RampInputs.HEAT;
		case 2:
			return RampInputs.TIME;
		default:
			assert false;
			return RampInputs.TIME;
		}
	}

	/**
	 * @param source
	 * @param partList
	 * @return null if no particles are injected, otherwise the injection
	 */
	public static ParticleInjection getPartInj(Material source,
			ParticleList partList)
	{
		// Named particle ID, if any; the PARTICLES flag below overrides it with the tracer.
		String id = (String) source.getValue("PART_ID");

		// The PARTICLES flag means tracer injection: a massless particle named TRACER is added if
		// none with that name exists or the existing one has mass.
		if (getB(source, "PARTICLES", false))
		{
			Particle trace = partList.get(ParticleList.TRACER);
			if (trace == null || !trace.isMassless())
			{
				partList.taskAdd(
						new Particle(ParticleList.TRACER, new TracerPartDesc(
								Color.black, new Output(1)))).run();
			}
			assert id == null;
			id = ParticleList.TRACER;
		}

		if (id != null)
		{
			Particle part = partList.get(id);

			// The particle's own output settings provide the insertion interval for the injection.
			Output o = part.getDescription().getOutput();
			// NPPC defaults to 1 particle per cell when unset.
			int nppc = getI(source, "NPPC", 1);
			@SuppressWarnings("deprecation")
			ParticleInjection ret = new ParticleInjection();
			TimeBasedValue mFlux;
			// Massless particles carry no mass flux; massive ones take the mass flux of a
			// default-constructed ParticleInjection.
			if (part.isMassless())
				mFlux = null;
			else
				mFlux = ret.getMassFlux();
			return new ParticleInjection(part, nppc, mFlux, o.d_dtInsert);
		}
		else
			return null;
	}

	// Equality Check keys+ defaults
	public static void removeIfDefault(Material mat, Set<String> keys, String key)
	{
		// Keys not in the set are left alone; a key in the set is removed only when its current
		// value equals Material's default.
		if (!keys.contains(key))
			return;
		Object curVal = mat.getValue(key);
		Object defInternal = Material.getDefaultValue(key);
		if (theUtil.equal(curVal, defInternal))
			keys.remove(key);
	}

	public ISurfDesc cvtMatBurnerFire(Material mat, MaterialManager matMgr,
			ParticleList partMgr, WarningReport<Warning> warnings)
	{
		// The heat release rate per area is shaped in time by TAU_Q or RAMP_Q, resolved by
		// tfFromMaterial.
		TimeFunction tf = tfFromMaterial(mat, "TAU_Q", "RAMP_Q");
		UnitDouble hrrpua = getUD(mat, "HRRPUA");
		UnitDouble eCoeff = getUD(mat, "E_COEFFICIENT");
		HeatRelease.HRRType hrrType = new HeatRelease.HRRType(hrrpua, tf);
		HeatRelease release = new HeatRelease(hrrType, eCoeff);
		// Temperature regulation and particle injection are built the same way as for the solid
		// surface types.
		TempRegulation tempReg = CvtSolid.getTempRegulation(mat, warnings);
		ParticleInjection partInj = getPartInj(mat, partMgr);
		// Any used key outside this list that holds a non-default value is reported as a dropped
		// record.
		checkForUnusedMatFieldsFromUsed(mat, warnings, "HRRPUA",
				"E_COEFFICIENT", "TAU_Q", "RAMP_Q", "PARTICLES", "PART_ID",
				"NPPC", "PHASE", "TMPWAL", "HEAT_FLUX", "TAU_Q", "RAMP_Q",
				"EMISSIVITY");
		return new BurnerSurfDesc(tempReg, release, partInj);
	}

	public static void checkForUnusedMatFieldsFromUnused(Material surf,
			WarningReport<Warning> warnings, String... matVals)
	{
		// Starts from the given names, not from the material's used keys.
		Set<String> keys = Sets.fromArrayHS(matVals);
		for (Iterator<String> i = keys.iterator(); i.hasNext();)
		{
			//Remove if default...
			String key = i.next();
			// A name is dropped when it is unset or equals Material's default, so only names with
			// real values reach the warning; given A unset and B non-default, only B is reported.
			Object curVal = surf.getValue(key);
			if (curVal == null
					|| theUtil.equal(curVal, Material.getDefaultValue(key)))
				i.remove();
		}
		checkUnusedMatFields(surf, warnings, keys);
	}

	public static void checkForUnusedMatFieldsFromUsed(Material surf,
			WarningReport<Warning> warnings, String... keepVals)
	{
		// Starts from every key the material uses; the TreeSet sorts them, so the warning lists
		// keys alphabetically.
		Set<String> keys = new TreeSet<String>(surf.getUsedKeysC());
		// The keep list names fields the caller did convert, so they are never reported.
		for (String k : keepVals)
			keys.remove(k);

		for (Iterator<String> i = keys.iterator(); i.hasNext();)
		{
			//Remove if default...
			String key = i.next();
			Object curVal = surf.getValue(key);
			// Keys still at their default carry no information and are not reported.
			if (theUtil.equal(curVal, Material.getDefaultValue(key)))
				i.remove();
		}
		checkUnusedMatFields(surf, warnings, keys);
	}

	private static void checkUnusedMatFields(Material surf,
			WarningReport<Warning> warnings, Set<String> keys)
	{
		// An empty set adds no warning, which also keeps the substring below from running on an
		// empty buffer.
		if (!keys.isEmpty())
		{
			StringBuffer sb = new StringBuffer();
			for (String key : keys)
				sb.append(key + ",");
			// Joins the keys with commas and trims the trailing one: {DELTA, KS} gives "DELTA,KS".
			String vals = sb.substring(0, sb.length() - 1);
			// The record column reads as "<FDS type>:<name>" of the material.
			warnings.addWarning(new Warning(surf.getFDSType() + ":" + surf.getName(), Intl
					.__("Dropped Record(s): ")
					+ vals));
		}
	}

	public static Backing getBacking(String s)
	{
		Backing b;
		// Matching ignores case, so "insulated" works; null and any other text give an air gap.
		if (s != null && s.equalsIgnoreCase("INSULATED"))
			b = new Backing.Insulated();
		else if (s != null && s.equalsIgnoreCase("EXPOSED"))
			b = new Backing.Exposed();
		else
		//Defaults to AirGap...
		{
			b = new Backing.AirGap();
		}
		return b;
	}

	/**
	 * Takes the value of a constant, or the last entry of a ramp, as the
	 * steady state value.
	 * @param val
	 * @return the steady state value
	 */
	private static UnitDouble getSteadyStateVal(IHeatBasedValue val)
	{
		// A ramp's steady value is its last entry's output.
		if (val instanceof IHeatBasedValue.Custom)
		{
			final eltabex.domain.ramp.Ramp ramp = ((IHeatBasedValue.Custom) val).value;
			// An empty ramp gives zero in the ramp's output unit type rather than failing.
			if (ramp.getRecords().isEmpty())
				return SIUS.newud(0, ramp.getFUnitType());
			eltabex.domain.ramp.Ramp.Entry endRecord = ramp
					.getRecords().get(ramp.getRecords().size() - 1);
			return endRecord.f;
		}
		else
			return ((IHeatBasedValue.Constant) val).value;
	}

	private static int getMatUnitType(String name)
	{
		// Unit type of a material key after the legacy-to-current mapping.
		return Convert.fromLegacyUnitType(Material.getUnitType(name));
	}

	public static ThermalThickness getThermalProps(Material source,
			boolean thicknessIgnorable, WarningReport<Warning> warnings)
	{
		// Uses the regular conductivity, specific heat and density keys and lets the emissivity
		// come from the material.
		return getThermalProps(source, thicknessIgnorable, "KS", "RAMP_KS",
				"C_P", "RAMP_C_P", "DENSITY", null, warnings);
	}

	public static eltabex.domain.boundcond.mat.ThermalProps getThermalPropsOfChar(
			Material source, boolean thicknessIgnorable,
			WarningReport<Warning> warnings)
	{
		// Uses the char keys with emissivity fixed at 1.0, and keeps only the thermal properties,
		// dropping the thickness.
		return getThermalProps(source, thicknessIgnorable, "KS_CHAR",
				"RAMP_KS_CHAR", "C_P_CHAR", "RAMP_C_P_CHAR", "CHAR_DENSITY",
				1.0, warnings).d_thermalProps;
	}

	/**
	 * Pairs thermal properties with a layer thickness, since the C_DELTA_RHO path below can derive
	 * either one.
	 */
	public static class ThermalThickness
	{
		public final eltabex.domain.boundcond.mat.ThermalProps d_thermalProps;
		public final UnitDouble d_thickness;

		public ThermalThickness(
				eltabex.domain.boundcond.mat.ThermalProps thermalProps,
				UnitDouble thickness)
		{
			super();
			d_thermalProps = thermalProps;
			d_thickness = thickness;
		}
	}

	/**
	 * @param source
	 * @param thicknessIgnorable if true, the default thickness is the
	 * material's DELTA and a defaulted conductivity is not reported.
	 * @return the thermal properties and thickness
	 */
	public static ThermalThickness getThermalProps(Material source,
			boolean thicknessIgnorable, String keyKS, String keyRamp,
			String keyCP, String keyCRamp, String keyDens,
			Double defaultEmissivity, WarningReport<Warning> warnings)
	{
		// Supplies the absorption coefficient, and conductivity and specific heat when they have
		// to be defaulted.
		eltabex.domain.boundcond.mat.ThermalProps def = new eltabex.domain.boundcond.mat.ThermalProps();
		// When thickness is ignorable the fallback is DELTA resolved through Material's defaults;
		// otherwise a fixed 1 mm.
		UnitDouble defThickness = thicknessIgnorable ? getUD(source, "DELTA")
				: new UnitDouble(0.001, SI.METER);

		// An explicit defaultEmissivity overrides the material; otherwise EMISSIVITY falls back to
		// Material's default, then 0.0.
		Double EMISSIVITY = (defaultEmissivity == null) ? getD(source,
				"EMISSIVITY", 0.0) : defaultEmissivity;

		UnitDouble DENSITY = null;
		IHeatBasedValue KS = null;
		IHeatBasedValue C_P = null;
		UnitDouble DELTA = null;

		// Each property is read only when explicitly defined, so a null below marks a value the
		// material did not give.
		if (source.isDefined(keyKS) || source.isDefined(keyRamp))
			KS = Convert.hbvFromMaterial(source, keyKS, keyRamp);
		if (source.isDefined(keyCP) || source.isDefined(keyCRamp))
			C_P = Convert.hbvFromMaterial(source, keyCP, keyCRamp);
		if (source.isDefined(keyDens))
			DENSITY = Convert.getUD(source, keyDens);
		if (source.isDefined("DELTA"))
		{
			DELTA = Convert.getUD(source, "DELTA");
		}
		// All four given, so nothing has to be derived or defaulted.
		if (KS != null && C_P != null && DENSITY != null && DELTA != null)
		{
			return new ThermalThickness(
					new eltabex.domain.boundcond.mat.ThermalProps(KS, DENSITY,
							C_P, EMISSIVITY, def.d_absorptionCoeff), DELTA);
		}
		else if (source.isDefined("C_DELTA_RHO"))
		{
			// Conductivity is not part of the c·δ·ρ product, so it cannot be solved and takes the
			// default.
			if (KS == null)
			{
				KS = def.d_conductivity;

				// Ignorable thickness also suppresses this warning.
				if (!thicknessIgnorable)
				{
					warnings.addWarning(new Warning(String.format(Intl
							.__("MATL: %s_MATL"), source.getName()), String
							.format(Intl
									.__("Conductivity set to default of %s."),
									KS.toString())));
				}

			}

			// The product of specific heat, thickness and density; it can stand in for exactly one
			// of the three.
			UnitDouble cDelRho = Convert.getUD(source, "C_DELTA_RHO");

			// With two or three of the factors missing, defaults are filled in until only one
			// unknown remains, which the product then solves.
			boolean hungryThick = false;
			boolean hungryCP = false;

			// All three missing: thickness and specific heat are defaulted and density is solved;
			// with only DENSITY and C_P given, nothing is defaulted.
			if (DELTA == null && DENSITY == null && C_P == null)
			{
				hungryThick = true;
				hungryCP = true;
			}
			else if (DELTA == null && DENSITY == null)
			{
				hungryThick = true;
			}
			else if (DELTA == null && C_P == null)
			{
				hungryThick = true;
			}
			else if (DENSITY == null && C_P == null)
			{
				hungryCP = true;
			}

			if (hungryThick)
			{
				DELTA = defThickness;

				warnings.addWarning(new Warning(String.format(Intl
						.__("SURF: %s"), source.getName()), String.format(Intl
						.__("Thickness set to default of %s."), defThickness
						.toString())));
			}

			if (hungryCP)
			{
				C_P = def.d_specificHeat;

				warnings.addWarning(new Warning(String.format(Intl
						.__("MATL: %s_MATL"), source.getName()), String.format(
						Intl.__("Specific heat set to default of %s."), C_P
								.toString())));
			}

			/*
			 * We assume the ramp values are steady state and use whatever
			 * output for the steady state from the ramp
			 */
			double CDELRHO = cDelRho.getValue(SIUS.unit(Convert
					.getMatUnitType("C_DELTA_RHO")));
			// Despite its name this holds the specific heat unit, taken from keyCP; all three
			// solved values are computed in these fixed units.
			Unit unitKS = SIUS.unit(Convert.getMatUnitType(keyCP));

			Unit unitDELTA = SIUS.unit(Convert.getMatUnitType("DELTA"));
			Unit unitDENSITY = SIUS.unit(Convert.getMatUnitType(keyDens));

			//Solves for the blank
			if (DENSITY == null)
			{
				// Solves density as CDELRHO / c / δ: 2000 / 1000 / 0.01 gives 200. A ramped
				// specific heat contributes its last entry.
				double d = CDELRHO
						/ getSteadyStateVal(C_P).getValue(unitKS)
						/ DELTA.getValue(unitDELTA);
				DENSITY = new UnitDouble(d, unitDENSITY);
			}
			else if (DELTA == null)
			{
				// Solves thickness as CDELRHO / c / ρ: 2000 / 1000 / 200 gives 0.01.
				double d = CDELRHO
						/ getSteadyStateVal(C_P).getValue(unitKS)
						/ DENSITY.getValue(unitDENSITY);
				DELTA = new UnitDouble(d, unitDELTA);
			}
			else if (C_P == null)
			{
				// Solves specific heat as CDELRHO / δ / ρ: 2000 / 0.01 / 200 gives 1000, stored as
				// a constant.
				double dens = DENSITY.getValue(unitDENSITY);
				double d = CDELRHO / DELTA.getValue(unitDELTA) / dens;
				C_P = new IHeatBasedValue.Constant(new UnitDouble(d, unitKS));
			}
		}
		else
		{
			// Without C_DELTA_RHO, each missing property falls back to Material's defaults, and
			// thickness to the computed default.
			if (DENSITY == null)
				DENSITY = Convert.getUD(source, keyDens);
			if (KS == null)
				KS = Convert.hbvFromMaterial(source, keyKS, keyRamp);
			if (C_P == null)
				C_P = Convert.hbvFromMaterial(source, keyCP, keyCRamp);
			if (DELTA == null)
			{
				DELTA = defThickness;
			}
		}

		return new ThermalThickness(new eltabex.domain.boundcond.mat.ThermalProps(KS, DENSITY,
				C_P, EMISSIVITY, def.d_absorptionCoeff), DELTA);
	}

	private Map<String, Integer> getPPLookup()
	{
		// Keys are the legacy "Surface Type" profile names, matched exactly.
		Map<String, Integer> ret = new HashMap<String, Integer>();
		ret.put("Inert", PP_INERT);
		ret.put("Adiabatic", PP_ADIABATIC);
		ret.put("Burner Fire", PP_BURNER);
		ret.put("Fan/Wind", PP_FANWIND);
		ret.put("Flammable Solid", PP_FLAM_SOLID);
		ret.put("Flammable Solid (Constant HRR)", PP_FLAM_SOLID_CONST);
		ret.put("Non-Flammable Solid", PP_NON_FLAM_SOLID);
		ret.put("Liquid Fuel", PP_LIQ_FUEL);
		ret.put("Charring Fuel", PP_CHAR_FUEL);
		ret.put("Liquid Thermoplastic", PP_LIQ_THERMOPLASTIC);
		ret.put("Charring Thermoplastic", PP_CHAR_THERMOPLASTIC);
		return ret;
	}

	/**
	 * Codes for the legacy surface types; getSurfDesc chooses the conversion from them.
	 */
	private static final int PP_INERT = 0;
	private static final int PP_ADIABATIC = 1;
	private static final int PP_BURNER = 2;
	private static final int PP_FANWIND = 3;
	private static final int PP_FLAM_SOLID = 4;
	private static final int PP_FLAM_SOLID_CONST = 5;
	private static final int PP_NON_FLAM_SOLID = 6;
	private static final int PP_LIQ_FUEL = 7;
	private static final int PP_CHAR_FUEL = 8;
	private static final int PP_LIQ_THERMOPLASTIC = 9;
	private static final int PP_CHAR_THERMOPLASTIC = 10;
	/**
	 * Returned by getPP when the surface type is missing or unknown; it matches no branch, so such
	 * materials end as inert with a warning.
	 */
	private static final int PP_UNKNOWN = -1;
	/**
	 * Instance field, built once per Convert; the static codes it uses are compile-time constants,
	 * so declaration order does not matter.
	 */
	private Map<String, Integer> PP_LOOKUP = getPPLookup();

	// Boundary types
	private static final int BC_FIXED_TEMP = 0;
	/**
	 * Codes for the legacy boundary types; BC_UNDEFINED marks a missing or unknown type.
	 */
	private static final int BC_FIXED_FLUX = 1;
	private static final int BC_THERM_THICK = 2;
	private static final int BC_THERM_THIN = 3;
	private static final int BC_UNDEFINED = -1;

	private Map<String, Integer> d_bcMap = getBCMap();

	private static Map<String, Integer> getBCMap()
	{
		// Keys are the legacy "Boundary Type" profile names, matched exactly.
		Map<String, Integer> m = new HashMap<String, Integer>();
		m.put("Thermally Thick", BC_THERM_THICK);
		m.put("Thermally Thin", BC_THERM_THIN);
		m.put("Fixed Temperature", BC_FIXED_TEMP);
		m.put("Fixed Heat Flux", BC_FIXED_FLUX);
		return m;
	}

	private int getBC(Material mat)
	{
		String bndType = null;
		// Follows the path Surface Type, then the group Boundary Conditions, then the list
		// Boundary Type; any missing step gives BC_UNDEFINED.
		MaterialProfile.ProfilePath surfPath = mat
				.getProfilePath().getListPaths().get("Surface Type");

		if (surfPath != null)
		{
			MaterialProfile.ProfilePath bndPath = surfPath
					.getGroupPaths().get("Boundary Conditions");
			if (bndPath != null)
			{
				MaterialProfile.ProfilePath typePath = bndPath
						.getListPaths().get("Boundary Type");
				if (typePath != null)
					bndType = typePath.getProfileName();
			}
		}

		if (bndType == null)
			return BC_UNDEFINED;

		// A name not in the map also gives BC_UNDEFINED.
		Integer bc = d_bcMap.get(bndType);
		if (bc == null)
			return BC_UNDEFINED;
		else
			return bc;
	}

	/**
	 * 
	 * @param surfs
	 * @param matMgr for ramp lookup
	 * @param partMgr for particle injection lookup
	 * @param mat
	 * @return the surface description for the material
	 */
	private ISurfDesc getSurfDesc(SurfaceManager surfs, MaterialManager matMgr,
			ParticleList partMgr, Material mat)
	{
		// Predefined material names reuse the description of the surface already registered under
		// that name.
		String sName = mat.getName();
		if (Material.isPredefinedMaterial(sName))
			return surfs.get(sName).getSurfDesc();

		int pp = getPP(mat);

		//First tackle "Known" cases
		if (pp == PP_INERT)
		{
			return new SurfDescStatic.Inert();
		}
		if (pp == PP_ADIABATIC)
		{
			return new SurfDescStatic.Adiabatic();
		}
		if (pp == PP_BURNER)
		{
			return cvtMatBurnerFire(mat, matMgr, partMgr, d_warnings);
		}
		if (pp == PP_FANWIND)
		{
			return CvtFanWind.cvtFanWind(mat, matMgr, partMgr, d_warnings);
		}
		if (pp == PP_CHAR_FUEL)
		{
			return CvtSolid
					.getDescCharringFuel(mat, matMgr, Convert.getPartInj(mat,
							partMgr), d_warnings);
		}

		if (pp == PP_LIQ_FUEL || pp == PP_LIQ_THERMOPLASTIC)
		{
			return CvtLiquid.getDescLiqFuel(mat, matMgr, Convert.getPartInj(
					mat, partMgr), d_warnings);
		}

		//general cases...
		int bc = getBC(mat);

		// A constant-HRR flammable solid with a fixed temperature or fixed flux boundary is
		// treated as a burner.
		if (pp == PP_FLAM_SOLID_CONST
				&& (bc == BC_FIXED_TEMP || bc == BC_FIXED_FLUX))
			return cvtMatBurnerFire(mat, matMgr, partMgr, d_warnings);

		// Resolved once here and shared by all remaining branches.
		ParticleInjection partInj = Convert.getPartInj(mat, partMgr);

		// Fixed temperature and fixed flux both become heater descriptions.
		if (bc == BC_FIXED_TEMP)
			return CvtSolid.getDescHeater(mat, partInj, d_warnings);
		else if (bc == BC_FIXED_FLUX)
			return CvtSolid.getDescHeater(mat, partInj, d_warnings);

		// BC_THERM_THIN and BC_UNDEFINED both count as thermally thin.
		boolean thermalThick = bc == BC_THERM_THICK;

		if (pp == PP_FLAM_SOLID_CONST)
			return CvtSolid.getDescForcedHRR(mat, matMgr, partInj,
					thermalThick, d_warnings);

		if (pp == PP_NON_FLAM_SOLID)
			return CvtSolid.getDescNonFlammable(mat, matMgr, partInj,
					thermalThick, d_warnings);

		// Charring thermoplastics and flammable solids share one conversion.
		if (pp == PP_CHAR_THERMOPLASTIC || pp == PP_FLAM_SOLID)
			return CvtSolid.getDescThermoplastic(mat, matMgr, partInj,
					thermalThick, d_warnings);

		//Unable to classify the material, setting surface to Inert
		this.d_warnings
				.addWarning(new Warning(
						Intl
								.__("Unable to convert SURF: I wasn't able to classify that material."),
						String.format(
								Intl
										.__("Converted to Inert: %s"), mat
										.getName())));
		// Reached for PP_UNKNOWN and for the thermoplastic liquid-only types not listed above; the
		// material becomes inert with the warning above.
		return new SurfDescStatic.Inert();
	}

	private int getPP(Material mat)
	{
		// Reads only the Surface Type profile; an unknown name or missing path gives PP_UNKNOWN.
		MaterialProfile.ProfilePath surfPath = mat
				.getProfilePath().getListPaths().get("Surface Type");

		if (surfPath != null)
		{
			Integer pp = PP_LOOKUP.get(surfPath.getProfileName());
			if (pp != null)
				return pp;
		}
		return PP_UNKNOWN;
	}

	private Surface fromLegacy(SurfaceManager surfs, MaterialManager matMgr,
			ParticleList part, Material mat)
	{
		// Null material gives a null surface.
		if (mat == null)
			return null;

		// Keeps the material's name, color and texture and adds the converted surface description.
		return new Surface(mat.getName(), mat.getColor(), fromLegacy(mat
				.getTextureInfo()), getSurfDesc(surfs, matMgr, part, mat));
	}

	private SurfaceManager fromLegacy(SurfaceManager dest,
			MaterialManager matMgr, ParticleList part, MaterialList source)
	{
		// Each surface is added as soon as it is built, so the list order follows the legacy
		// material list.
		for (Material mat : source)
		{
			dest.taskAdd(fromLegacy(dest, matMgr, part, mat)).run();
		}
		return dest;
	}

	private FDSObject fromLegacy(
			eltabex.legacy_2006_2.domain.FDSObject source,
			DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> map,
			MaterialList materials, SurfaceManager surfaces)
	{
		// Types are tested in this order, so a source matching several goes to the first matching
		// branch.
		if (source instanceof eltabex.legacy_2006_2.domain.FDSComposite)
			return fromLegacy((eltabex.legacy_2006_2.domain.FDSComposite) source, devices,
					map, materials, surfaces);
		else if (source instanceof FDSConvexPoly)
			return fromLegacy((FDSConvexPoly) source, devices, map, materials,
					surfaces);
		else if (source instanceof Slab)
			return fromLegacy((Slab) source, devices, map, materials, surfaces);
		else if (source instanceof Vent)
			return fromLegacy((Vent) source, devices, map, materials, surfaces);
		else if (source instanceof AlignedBlock)
			return fromLegacy((AlignedBlock) source, devices, map, materials,
					surfaces);
		else if (source instanceof AlignedHole)
			return fromLegacy((AlignedHole) source, devices, map, materials,
					surfaces);
		else if (source instanceof Hole)
			return fromLegacy((Hole) source, devices, map, materials, surfaces);
		else if (source instanceof Wall)
			return fromLegacy((Wall) source, devices, map, materials, surfaces);
		else
			assert false;
		// An unknown type trips the assertion when assertions are on and otherwise returns null,
		// which the composite conversion skips.
		return null;
	}

	/**
	 * 
	 * @param mats
	 * @param surfs
	 * @param src
	 * @param filter
	 * @param matCache cache of considered materials, including substitutions
	 * @return the surface to use for the material
	 */
	private Surface findSurf(MaterialList mats, SurfaceManager surfs,
			Material src, IObjectFilter<Surface> filter,
			Map<Material, Surface> matCache)
	{
		// Faces without a material use the INERT surface.
		if (src == null)
			return surfs.get((Object) "INERT");

		//Check cache
		Surface cached = null;
		// The cache is keyed by object identity of the legacy material, so each material object is
		// resolved once per object.
		cached = matCache.get(src);
		if (cached != null)
			return cached;

		// A surface with the material's own name wins outright and is not cached.
		Surface ret = surfs.get(src.getName());
		if (ret == null)
		{
			// With no name match, a clone renamed to each listed material's name is compared, so a
			// material equal in everything but its name maps to that material's surface.
			Material matCopy = (Material) src.clone();
			for (Material dst : mats)
			{
				matCopy.taskSetName(dst.getName()).run();
				if (dst.equals(matCopy))
				{
					ret = surfs.get(dst.getName());
					break;
				}
			}
			// No equal material either, so INERT is used.
			if (ret == null)
				ret = surfs.get((Object) "INERT");

			// Cached entries are substitutions; setSurfs reports every cached entry as a warning.
			matCache.put(src, ret);
		}

		// A surface the object kind cannot use is replaced by INERT and recorded as a
		// substitution.
		if (filter.shouldFilter(ret))
		{
			ret = surfs.get((Object) "INERT");
			matCache.put(src, ret);
		}
		assert ret != null;
		return ret;
	}

	private void setSurfs(eltabex.legacy_2006_2.domain.FDSObject source, FDSObject dest,
			MaterialList materials, SurfaceManager surfaces,
			IObjectFilter<Surface> filter)
	{
		// Only obstructions and vents take surfaces; other objects keep theirs unchanged.
		boolean setMat = dest instanceof IObstruction
				|| dest instanceof eltabex.domain.geom.Vent;

		if (setMat)
		{
			// One surface per legacy face.
			Surface[] surfs = new Surface[source.getNumFaces()];
			//Cache for considered materials... includes required substitutions
			Map<Material, Surface> matCache = new LinkedIdentityHashMap<Material, Surface>();
			// All faces share one cache, so a repeated material is resolved and reported once.
			for (int i = 0; i < source.getNumFaces(); i++)
			{
				surfs[i] = findSurf(materials, surfaces, source.getMaterial(i),
						filter, matCache);
			}
			//Make uniform if possible...
			if (surfs.length > 1 && GeomUtil.isUniform(surfs))
				surfs = new Surface[] { surfs[0] };
			//Assign surfs

			if (dest instanceof IObstruction)
				((IObstruction) dest).setSurfaces(surfs);
			else if (dest instanceof eltabex.domain.geom.Vent)
				((eltabex.domain.geom.Vent) dest).setSurface(surfs[0]);
			//list substitutions
			for (Map.Entry<Material, Surface> changes : matCache.entrySet())
			{
				// One warning per substituted material, naming the object, the wanted material and
				// the surface used instead.
				d_warnings.addWarning(new Warning(String.format(Intl
						.__("%1$s cannot use the surface, %2$s."), dest
						.getName(), changes.getKey().getName()), String.format(
						Intl.__("Using the surface, %s, instead."), changes
								.getValue().getName())));
			}
		}
	}

	private void convertEvents(
			String name,
			boolean allowHeatEvents,//false for OPEN vents, whose events are dropped
			Activatable src,
			IInPin dest,
			DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup)
	{
		// Flags saying that every heat detector activates or deactivates this object.
		final boolean anyDetectorOn = src
				.getCanBeTriggeredByAnyHeatDetector(ACTIVATE);
		final boolean anyDetectorOff = src
				.getCanBeTriggeredByAnyHeatDetector(DEACTIVATE);
		// The casts tie event type 0 to time events and 1 to heat events.
		TimeActivationEventList timeEvents = (TimeActivationEventList) src
				.getEventsOfType(0);
		HeatActivationEventList heatEvents = (HeatActivationEventList) src
				.getEventsOfType(1);

		// With no events and neither flag set, nothing is built and dest stays untouched.
		if (!(timeEvents == null || timeEvents.getAllEvents().isEmpty())
				|| !(heatEvents == null || heatEvents.getAllEvents().isEmpty())
				|| anyDetectorOn || anyDetectorOff)
		{
			// Both the time signal and the heat signal feed this OR, whose output later drives
			// dest.
			OrOp orOp = new OrOp();
			if (timeEvents != null && !timeEvents.getAllEvents().isEmpty())
			{
				// Sorted set, so times come out in order and a repeated time is kept once.
				SortedSet<UnitDouble> times = new TreeSet<UnitDouble>();

				Iterator<TimeActivationEvent> iter = timeEvents
						.getAllEvents().iterator();
				TimeActivationEvent prev = iter.next();
				boolean negate = false;
				// negate is true when the first time event is a deactivation, and it is passed to
				// the Timer or CustomCtrl.
				negate = prev.getAction() == DEACTIVATE;
				times
						.add(Convert.fromLegacy((eltabex.legacy_2006_2.melvotra.units.UnitDouble) prev.getCriteria(),
								2));

				//only times where the action changes are kept
				while (iter.hasNext())
				{
					// Only events whose action differs from the last kept event are kept: ACT at
					// 10, ACT at 20, DEACT at 30, ACT at 40 keeps {10, 30, 40}.
					TimeActivationEvent current = iter.next();
					if (prev.getAction() != current.getAction())
					{
						prev = current;
						times.add(Convert.fromLegacy((eltabex.legacy_2006_2.melvotra.units.UnitDouble) current.getCriteria(),
								2));
					}
				}
				// A single switching time becomes a Timer; several become a CustomCtrl that reads
				// the shared clock.
				if (times.size() == 1)
				{
					Timer t = new Timer(times.first(), negate);
					orOp.getInputPin().connect(t.getOutputPins().get(0));
				}
				else if (times.size() > 1)
				{
					CustomCtrl ctrl = new CustomCtrl(negate, times);
					//hookup to clock
					ctrl.getInputPin().connect(
							Clock.INSTANCE.getOutputPins().get(0));
					orOp.getInputPin().connect(ctrl.getOutputPins().get(0));
				}
			}
			// Every heat detector currently in the device manager, which is why detectors must be
			// converted before obstructions.
			Collection<eltabex.domain.devices.detectors.HeatDetector> detectors = new FilteredCollection<eltabex.domain.devices.detectors.HeatDetector>(
					devices.toCollection(),
					eltabex.domain.devices.detectors.HeatDetector.class);
			// Insertion-ordered identity sets, so a detector listed twice counts once.
			Set<eltabex.domain.devices.detectors.HeatDetector> on = new LinkedIdentityHashSet<eltabex.domain.devices.detectors.HeatDetector>();
			Set<eltabex.domain.devices.detectors.HeatDetector> off = new LinkedIdentityHashSet<eltabex.domain.devices.detectors.HeatDetector>();
			// The any-detector flags put every detector into the on or off set.
			if (anyDetectorOn)
				on.addAll(detectors);
			if (anyDetectorOff)
				off.addAll(detectors);
			if (!(heatEvents == null || heatEvents.getAllEvents().isEmpty()))
			{
				for (Object o : heatEvents.getAllEvents())
				{
					HeatActivationEvent hEvent = (HeatActivationEvent) o;
					HeatDetector oldDetector = (HeatDetector) hEvent
							.getCriteria();
					int action = hEvent.getAction();
					// Legacy detectors are mapped to their converted devices through the map
					// filled by the heat detector conversion.
					eltabex.domain.devices.detectors.HeatDetector newD = heatHookup
							.get(oldDetector);
					if (action == ACTIVATE)
						on.add(newD);
					else if (action == DEACTIVATE)
						off.add(newD);
				}
			}

			boolean needsEdge = false;
			boolean needsNOT = false;

			if (!on.isEmpty() || !off.isEmpty())
			{
				OrOp orOp2 = new OrOp();
				// Only activating detectors: their OR is latched.
				if (off.isEmpty())
				{
					needsEdge = true;
					needsNOT = false;
					for (eltabex.domain.devices.detectors.HeatDetector h : on)
						orOp2.getInputPin().connect(
								h.getOutputPins().get(0));
				}
				else if (on.isEmpty())
				{
					needsEdge = true;
					needsNOT = true;
					for (eltabex.domain.devices.detectors.HeatDetector h : off)
						orOp2.getInputPin().connect(
								h.getOutputPins().get(0));
				}
				else
				{
					needsEdge = false;
					needsNOT = false;
					//go through in order so the ctrls are named in a predictable pattern
					for (eltabex.domain.devices.detectors.HeatDetector h : detectors)
					{
						// Detectors with no event for this object are skipped, walking the device
						// list in order so generated controls get predictable names.
						if (!on.contains(h) && !off.contains(h))
							continue;
						IOutPin pin = convertHDEvent(h, on.contains(h), off
								.contains(h));
						orOp2.getInputPin().connect(pin);
					}
				}
				IOutPin toRegister  = orOp2.getOutputPins().get(0);
				// The latch is applied before the NOT, so the signal is held on and then inverted.
				if (needsEdge)
				{
					final LatchCtrl ctrl = new LatchCtrl();
					ctrl.getInputPin().connect(toRegister);
					toRegister = ctrl.getOutputPins().get(0);
				}
				if (needsNOT)
				{
					final NotOp notCtrl = new NotOp();
					notCtrl.getInputPin().connect(toRegister);
					toRegister = notCtrl.getOutputPins().get(0);
				}
				orOp.getInputPin().connect(toRegister);
			}
			// Util.deleteNoops then simplifies the chain now feeding dest; whatever pin remains
			// connected is taken as the signal source.
			dest.connect(orOp.getOutputPins().get(0));
			Util.deleteNoops(dest);

			if (!dest.getConnections().isEmpty())
			{
				// For allowed objects the source pin and dest are recorded; inputs driven by the
				// same source share one list and later one control bridge.
				if (allowHeatEvents)
				{
					//Now, add the signal connection
					IOutPin orig = dest.getConnections().iterator().next();
					List<IInPin> list = d_ctrlMap.get(orig);
					if (list == null)
					{
						list = new ArrayList<IInPin>();
						d_ctrlMap.put(orig, list);
					}
					list.add(dest);
				}
				else
				{
					// OPEN vents keep no events; the wiring is dropped with a warning instead.
					d_warnings
							.addWarning(new Warning(
									Intl
											.__("OPEN vents may not be created or removed."), String
											.format(
													Intl
															.__("Ignoring events specified for \"%s.\""),
													name)));
				}
				// dest is left disconnected either way; for allowed objects createControls
				// reconnects it through a bridge.
				dest.disconnectAll();
			}
		}
	}

	/**
	 * 
	 * @param detector
	 * @param anyHeatActivate
	 * @param anyHeatDeactivate
	 * @return Output pin connected to the detector
	 */
	private IOutPin convertHDEvent(
			eltabex.domain.devices.detectors.HeatDetector detector,
			boolean anyHeatActivate, boolean anyHeatDeactivate)
	{
		// Activate only: latch. Deactivate only: latch then NOT. Both: the raw detector output.
		// Neither gives a latch, but convertEvents never asks for that.
		boolean needsEdge = anyHeatActivate && anyHeatDeactivate ? false : true;
		boolean needsNOT = anyHeatDeactivate && !anyHeatActivate ? true : false;
		IOutPin toRegister = detector.getOutputPins().get(0);

		if (needsEdge)
		{
			final LatchCtrl ctrl = new LatchCtrl();
			ctrl.getInputPin().connect(toRegister);
			toRegister = ctrl.getOutputPins().get(0);
		}
		if (needsNOT)
		{
			final NotOp notCtrl = new NotOp();
			notCtrl.getInputPin().connect(toRegister);
			toRegister = notCtrl.getOutputPins().get(0);
		}
		return toRegister;
	}

	private void createControls(ControlMgr controls)
	{
		// Entries come out in the order sources were first registered, since d_ctrlMap is a
		// LinkedHashMap.
		for (Map.Entry<IOutPin, List<IInPin>> elm : d_ctrlMap.entrySet())
		{
			ControlBridge bridge = new ControlBridge(Intl.__("CTRL"));
			// The bridge is named uniquely in the control manager before being added.
			controls.taskMakeUnique(bridge).run();
			bridge.getInputPin().connect(elm.getKey());

			IOutPin toRegister = bridge.getOutputPins().get(0);
			for (IInPin in : elm.getValue())
			{
				// Every input pin recorded for this source is now driven by the bridge instead of
				// by the source directly.
				in.connect(toRegister);
			}
			controls.taskAdd(bridge).run();
		}
	}

	private void setFDSProps(eltabex.legacy_2006_2.domain.FDSObject source, FDSObject ooi,
			DeviceManager DetectorLookup, Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> DetectorHookup,
			MaterialList materials, SurfaceManager surfaces,
			IObjectFilter<Surface> filter)
	{
		// Name is set first because setSurfs and convertEvents use it in warnings.
		ooi.taskSetName(source.getName()).run();
		ooi.setColors(source.getColor());
		ooi.setVisible(source.isVisible());

		// Surfaces must be set before the OPEN check below, which reads the vent's surface.
		setSurfs(source, ooi, materials, surfaces, filter);

		//Handle HEAT events...
		boolean allowEvts = true;
		if (ooi instanceof eltabex.domain.geom.Vent)
		{
			// A vent whose surface equals the OPEN surface cannot be switched, so its events are
			// dropped.
			if (((eltabex.domain.geom.Vent) ooi).getSurface().equals(surfaces.get((Object) "OPEN")))
				allowEvts = false;
		}
		convertEvents(ooi.getName(), allowEvts, source,
				ooi.getInputPin(), DetectorLookup, DetectorHookup);
	}

	private FDSObject fromLegacy(eltabex.legacy_2006_2.domain.FDSComposite source,
			DeviceManager DetectorLookup,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> DetectorHookup,
			MaterialList materials, SurfaceManager surfaces)
	{
		// Children are read by index and converted recursively, so nested composites become nested
		// composites.
		FDSComposite ret = new FDSComposite(source.getName());
		for (int i = 0; i < source.size(); i++)
		{
			FDSObject elm = fromLegacy(source.get(Integer.valueOf(i)), DetectorLookup,
					DetectorHookup, materials, surfaces);
			// Null children from unknown legacy types are skipped.
			if (elm != null)
				ret.taskAdd(elm).run();
		}
		return ret;
	}

	private FDSObject fromLegacy(FDSConvexPoly source,
			DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup,
			MaterialList materials, SurfaceManager surfaces)
	{
		// INERT is only a placeholder; setFDSProps replaces it with the faces' converted surfaces.
		Surface defaultSurf = surfaces.get((Object) "INERT");

		UnitPoint3D[] srcPts = Convert.fromLegacy(source.getPoints(), 0);
		Point3d[] pts = new Point3d[srcPts.length];
		for (int i = 0; i < srcPts.length; i++)
		{
			pts[i] = srcPts[i].getPoint3dValue(Geometry.LU);
		}
		IGeom poly;
		// Three points give a Triangle, four a Quad, anything else an NGon.
		if (pts.length == 3)
		{
			poly = new Triangle(pts[0], pts[1], pts[2]);
		}
		else if (pts.length == 4)
		{
			poly = new Quad(pts[0], pts[1], pts[2], pts[3]);
		}
		else
		{
			poly = new NGon(pts);
		}
		Obstruction ooi = new Obstruction(source.getName(), poly,
				new Surface[] { defaultSurf });
		setFDSProps(source, ooi, devices, heatHookup, materials, surfaces,
				Obstruction.getSurfaceFilter());
		return ooi;
	}

	/**
	 * 
	 * @param source
	 * @param devices
	 * @param heatHookup
	 * @param materials
	 * @param surfaces
	 * @return an extruded TRIANGLE obstruction
	 */
	private FDSObject fromLegacy(Slab source, DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup,
			MaterialList materials, SurfaceManager surfaces)
	{
		// INERT is a placeholder until setFDSProps sets the faces' surfaces.
		Surface defaultSurf = surfaces.get((Object) "INERT");

		UnitPoint3D[] srcPts = Convert.fromLegacy(source.getPoints(), 0);
		Point3d[] pts = new Point3d[srcPts.length];
		for (int i = 0; i < srcPts.length; i++)
		{
			pts[i] = srcPts[i].getPoint3dValue(Geometry.LU);
		}
		// A slab must be a triangle.
		assert pts.length == 3;

		// Collinear vertices give no normal, and +Z is used instead.
		Vector3d norm = Util3D.simplePolygonNormal(Arrays.asList(pts));
		//Will happen if vertices colinear
		if (norm == null)
			norm = new Vector3d(0.0, 0.0, 1.0);

		double depth = Convert.fromLegacy(source.getThickness(), 0).getValue(
				Geometry.LU);
		// Extrudes opposite the normal by the slab thickness: normal (0,0,1) and thickness 0.2
		// give the vector (0,0,-0.2).
		norm.scale(-depth);
		IGeom poly = new ExtrudedPoly(
				new Triangle(pts[0], pts[1], pts[2]), norm);

		Obstruction ooi = new Obstruction(source.getName(), poly,
				new Surface[] { defaultSurf });
		// Option 2 gets the inverse of the sawtooth flag; the same three options are set on blocks
		// and walls.
		ooi.setOptions(2, !source.isSawtoothed());
		ooi.setOptions(1, source.isThickened());
		ooi.setOptions(4, source.permitsHole());

		setFDSProps(source, ooi, devices, heatHookup, materials, surfaces,
				Obstruction.getSurfaceFilter());
		return ooi;
	}

	private FDSObject fromLegacy(Vent source, DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup,
			MaterialList materials, SurfaceManager surfaces)
	{
		// Placeholder surface until setFDSProps sets the real one.
		Surface defaultSurf = surfaces.get((Object) "INERT");

		UnitPoint3D min = Convert.fromLegacy(source.getMinPoint(), 0);
		UnitPoint3D max = Convert.fromLegacy(source.getMaxPoint(), 0);
		AARectangle box = AARectangle.construct(min.getPoint3dValue(Geometry.LU), max
				.getPoint3dValue(Geometry.LU));
		eltabex.domain.geom.Vent ooi = new eltabex.domain.geom.Vent(source.getName(), defaultSurf,
				box);

		Vector3d n = null;
		// The legacy normal is optional; without one the vent gets a null normal.
		UnitPoint3D uSrc = Convert.fromLegacy(source.getNormal(), 0);

		if (uSrc != null)
		{
			// Scaled to unit length, so (0,0,2) becomes (0,0,1).
			Vector3d unsafe = uSrc.getVector3dValue(SI.METER);
			unsafe.normalize();
			n = unsafe;
		}

		ooi.setNormal(n);
		setFDSProps(source, ooi, devices, heatHookup, materials, surfaces,
				eltabex.domain.geom.Vent.getSurfaceFilter());
		return ooi;
	}

	private static AABoxGeom constructGeom(eltabex.legacy_2006_2.UnitPoint3D lower,
			eltabex.legacy_2006_2.UnitPoint3D upper)
	{
		// Both corners are converted and read in the geometry length unit.
		UnitPoint3D min = Convert.fromLegacy(lower, 0);
		UnitPoint3D max = Convert.fromLegacy(upper, 0);
		return new AABoxGeom(min.getPoint3dValue(Geometry.LU),
				max.getPoint3dValue(Geometry.LU), 0);
	}

	private FDSObject fromLegacy(AlignedBlock source, DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup,
			MaterialList materials, SurfaceManager surfaces)
	{
		// Placeholder surface until setFDSProps sets the real one.
		Surface defaultSurf = surfaces.get((Object) "INERT");

		final AABoxGeom geom = constructGeom(source.getMinPoint(), source
				.getMaxPoint());

		Obstruction ooi = new Obstruction(source.getName(), geom,
				new Surface[] { defaultSurf });
		ooi.setOptions(2, !source.isSawtoothed());
		ooi.setOptions(1, source.isThickened());
		ooi.setOptions(4, source.permitsHole());

		setFDSProps(source, ooi, devices, heatHookup, materials, surfaces,
				Obstruction.getSurfaceFilter());
		return ooi;
	}

	private FDSObject fromLegacy(AlignedHole source, DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup,
			MaterialList materials, SurfaceManager surfaces)
	{
		// Holes only carry geometry; ACCEPT_NONE_FILTER means any face surface that did get
		// resolved would turn into INERT.
		final AABoxGeom geom = constructGeom(source.getMinPoint(), source
				.getMaxPoint());

		eltabex.domain.geom.Hole ooi = new eltabex.domain.geom.Hole(source.getName(), geom);
		setFDSProps(source, ooi, devices, heatHookup, materials, surfaces,
				ACCEPT_NONE_FILTER);

		return ooi;
	}

	/**
	 * Rejects every surface, so findSurf replaces every result with INERT.
	 */
	private final IObjectFilter<Surface> ACCEPT_NONE_FILTER = new IObjectFilter<Surface>()
	{
		public boolean shouldFilter(Surface t)
		{
			return true;
		}
	};

	private FDSObject fromLegacy(Hole source, DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup,
			MaterialList materials, SurfaceManager surfaces)
	{
		// Same wall-shaped geometry as Wall, built from start and end points, bottom, top and
		// thickness.
		final WallGeom geom = constructGeom(source);
		eltabex.domain.geom.Hole ooi = new eltabex.domain.geom.Hole(source.getName(), geom);

		setFDSProps(source, ooi, devices, heatHookup, materials, surfaces,
				ACCEPT_NONE_FILTER);
		return ooi;
	}

	private static WallGeom constructGeom(AUnalignedFDSObject obj)
	{
		// All lengths are read in the geometry length unit.
		Unit geomUnit = Geometry.LU;
		UnitPoint2D max = fromLegacy(obj.getStartPoint(), 0);
		UnitPoint2D min = fromLegacy(obj.getEndPoint(), 0);
		UnitDouble bottom = fromLegacy(obj.getBottom(), 0);
		UnitDouble top = fromLegacy(obj.getTop(), 0);
		UnitDouble thickness = fromLegacy(obj.getThickness(), 0);
		// The start point goes first and the end point second, as the WallGeom arguments.
		return new WallGeom(max.getP2dValue(geomUnit),
				min.getP2dValue(geomUnit), bottom.getValue(geomUnit), top
						.getValue(geomUnit), thickness.getValue(geomUnit));
	}

	private FDSObject fromLegacy(Wall source, DeviceManager devices,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup,
			MaterialList materials, SurfaceManager surfaces)
	{
		// Placeholder surface until setFDSProps sets the real one.
		Surface defaultSurf = surfaces.get((Object) "INERT");
		final WallGeom geom = constructGeom(source);
		Obstruction ooi = new Obstruction(source.getName(), geom,
				new Surface[] { defaultSurf });

		ooi.setOptions(2, !source.isSawtoothed());
		ooi.setOptions(1, source.isThickened());
		ooi.setOptions(4, source.permitsHole());
		setFDSProps(source, ooi, devices, heatHookup, materials, surfaces,
				Obstruction.getSurfaceFilter());
		return ooi;
	}

	//	Simulation Parameters
	private SimParams fromLegacy(SimParams dest,
			eltabex.legacy_2006_2.Serialized source)
	{
		// Type 0 turns DNS off; any other value turns it on.
		if (source.d_simulationType == 0)
			dest.getCalculations().setCalcDNS(false);
		else
			dest.getCalculations().setCalcDNS(true);
		dest.getCalculations().setCalcIsothermal(source.d_isothermal);

		// Zero means off; any other value turns baroclinic correction on.
		if (source.d_baroclinic == 0)
			dest.getCalculations().setCorrectBaroclinicTorque(false);
		else
			dest.getCalculations().setCorrectBaroclinicTorque(true);
		dest.getCalculations().setCsmag(source.d_smag);

		// Only a true flag is copied, so a false legacy flag leaves the default in place.
		if (source.d_useGasPhaseFireSuppression)
			dest.getCalculations().setGPFlameExtinction(
					source.d_useGasPhaseFireSuppression);

		dest.getCalculations().setPrandtlNum(source.d_prandtl);
		dest.getCalculations().setSchmidtNum(source.d_schmidt);

		// Each unit value is set only when present, so absent legacy values keep the defaults.
		if (source.d_ambientPressure != null)
			dest.getEnvironment().setAmbPressure(
					Convert.fromLegacy(source.d_ambientPressure,
							39));
		if (source.d_ambientTemp != null)
			dest
					.getEnvironment()
					.setAmbTemp(
							Convert.fromLegacy(source.d_ambientTemp,
									1));

		if (source.d_initVel != null)
			dest.getEnvironment().setAmbVel(
					Convert.fromLegacy(source.d_initVel, 8));

		if (source.d_atmTempLapse != null)
			dest.getEnvironment().setAtmLapseRate(
					Convert.fromLegacy(source.d_atmTempLapse,
							5));
		if (source.d_gvec != null)
			dest.getEnvironment().setGravityAccel(
					Convert.fromLegacy(source.d_gvec, 6));

		BNDFList bndf = source.d_bndfList;
		// Only the first boundary record's sampling interval is used; the others are ignored.
		if (!bndf.isEmpty())
		{
			BNDFRecord rec = bndf.iterator().next();
			dest.getFileOutput().setDtBoundaryFile(
					Convert.fromLegacy(rec.getDTSam(),
							2));
		}

		IsofList isof = source.d_isofList;
		// Only the first isosurface record's sampling interval is used.
		if (!isof.isEmpty())
		{
			IsofRecord rec = isof.iterator().next();
			dest.getFileOutput().setDtIsofFiles(
					Convert.fromLegacy(rec.getDtsam(),
							2));
		}

		if (source.d_partDtsam != null)
			dest.getFileOutput().setDtParticleFiles(
					Convert.fromLegacy(source.d_partDtsam,
							2));
		// The Plot3D record itself must be non-null here; only its interval is optional.
		if (source.d_pl3dRecord.getDTSam() != null)
			dest.getFileOutput().setDtPlot3dFile(
					Convert.fromLegacy(source.d_pl3dRecord.getDTSam(),
							2));

		if (source.d_dtcore != null)
			dest.getFileOutput().setDtRestartFile(
					Convert.fromLegacy(source.d_dtcore,
							2));

		SlcfList slcf = source.d_slcfList;
		// Only the first slice record's sampling interval is used.
		if (!slcf.isEmpty())
		{
			SlcfRecord rec = slcf.iterator().next();
			dest.getFileOutput().setDtSliceFiles(
					Convert.fromLegacy(rec.getDtsam(),
							2));
		}

		dest.getFileOutput().setNumOutputFrames(source.d_numFrames);
		// The legacy flag turns smoke off, so it is inverted.
		dest.getFileOutput().setVisualize3dSmoke(!source.d_smokeOff);

		dest.getParticles().setMaxParticlesPerMesh(source.d_partMaxDrop);
		// The legacy flag says not porous, so it is inverted.
		dest.getParticles().setPourousFloor(!source.d_notPorousFloor);

		dest.getRadiTransport().setAngleIncrement(
				source.d_radi.getInt(ANGLE_INCREMENT));
		if (source.d_radi.getUD(RADTMP) != null)
			dest.getRadiTransport().setAssumedRadSourceTemp(
					Convert.fromLegacy(source.d_radi.getUD(RADTMP),
							1));
		if (source.d_radi.getUD(KAPPA0) != null)
			dest.getRadiTransport().setConstAbsorptionCoef(
					Convert.fromLegacy(source.d_radi.getUD(KAPPA0),
							13));

		dest.getRadiTransport().setIncludeExtraFuelBands(
				source.d_radi.getBool(CH4_BANDS));
		dest.getRadiTransport().setNonGrayGasAssumption(
				source.d_radi.getBool(WIDE_BAND_MODEL));

		dest.getRadiTransport().setNumPolarAngles(
				source.d_radi.getInt(NMIEANG));
		dest.getRadiTransport().setNumSolidAngles(
				source.d_radi.getInt(NUMBER_RADIATION_ANGLES));

		// Null-safe: an absent path gives null.
		UnitDouble path = Convert.fromLegacy(source.d_radi.getUD(PATH),
				0);
		// A zero path length is taken as unset, so the default is kept.
		if (path != null && path.getValueNoUnit() != 0)
			dest.getRadiTransport().setRadCalcPathLen(path);
		// The legacy flag switches the solver off, so it is inverted.
		dest.getRadiTransport().setRadiationOn(!source.d_radSolverOff);
		dest.getRadiTransport().setTimeStepInc(
				source.d_radi.getInt(TIME_STEP_INCREMENT));

		if (source.d_simulationEndTime != null)
			dest
					.getTime()
					.setStopTime(
							Convert.fromLegacy(source.d_simulationEndTime,
									2));
		if (source.d_initialTimeStep != null)
			dest.getTime().setInitTimeStep(
					Convert.fromLegacy(source.d_initialTimeStep,
							2));

		// Settings the new model cannot hold are reported as dropped; only non-default values
		// produce a warning.
		if (source.d_incompressible)
			d_warnings.addWarning(new Warning(
					"INCOMPRESSIBLE not supported in FDS5", "Dropped"));

		if (source.d_outsideTemp != null
				&& !source.d_outsideTemp
						.equals(FDSInputRecord.DEF_OUTSIDE_TEMP))
			d_warnings.addWarning(new Warning(
					"TMP0 (outside temp) not supported in FDS5", "Dropped"));

		if (source.d_charVel != null
				&& !source.d_charVel
						.equals(FDSInputRecord.DEF_CHARACTERISTIC_VELOCITY))
			d_warnings.addWarning(new Warning(
					"Characteristic velocity not converted", "Dropped"));

		if (source.d_gaugeTemp != null
				&& !source.d_gaugeTemp
						.equals(FDSInputRecord.DEF_GAUGE_TEMPERATURE))
			d_warnings.addWarning(new Warning(
					"Default gauge temperature not converted", "Dropped"));

		if (source.d_sprkDtspar != null
				&& !source.d_sprkDtspar.equals(FDSInputRecord.DEF_DTSPAR))
			d_warnings.addWarning(new Warning(
					"DTSPAR not supported in FDS5", "Dropped"));

		if (source.d_partNpps != null
				&& !source.d_partNpps.equals(FDSInputRecord.DEF_NPPS))
			d_warnings.addWarning(new Warning(
					"NPPS not supported in FDS5", "Dropped"));
		return dest;
	}

	private Measurement getSpecMsr(ExSpecList.MixFrac int_index, int msr_index)
	{
		// Picks the measurement at the given index from the spec behind the mixture fraction
		// entry.
		return int_index.spec.getMeasurement(msr_index);
	}

	//Gas Phase Quantities
	private Map<String, Measurement> getGasPhaseMap()
	{
		// Names are matched exactly, so "WATER VAPOR" and "water vapor" select different
		// measurement indices of the same spec.
		Map<String, Measurement> m = new HashMap<String, Measurement>();
		m.put("DENSITY", Measurements.DENSITY);
		m.put("TEMPERATURE", Measurements.TEMPERATURE);
		m.put("THERMOCOUPLE", Measurements.THERMOCOUPLE);
		m.put("U-VELOCITY", Measurements.U_VELOCITY);
		m.put("V-VELOCITY", Measurements.V_VELOCITY);
		m.put("W-VELOCITY", Measurements.W_VELOCITY);
		m.put("VELOCITY", Measurements.VELOCITY);
		m.put("PRESSURE", Measurements.PRESSURE);
		m.put("H", Measurements.H);
		m.put("HRRPUV", Measurements.HRRPUV);
		m.put("MIXTURE_FRACTION", Measurements.MIXTURE_FRACTION);
		m.put("DYNAMIC_VISCOSITY", Measurements.VISCOSITY);
		m.put("DIVERGENCE", Measurements.DIVERGENCE);
		m.put("WATER VAPOR", getSpecMsr(ExSpecList.MixFrac.WATER_VAPOR, 0));
		m.put("ABSORPTION_COEFFICIENT", Measurements.ABSORPTION_COEFFICIENT);
		//specs
		m.put("oxygen", getSpecMsr(ExSpecList.MixFrac.OXYGEN, 1));
		m.put("oxygen mass friction", getSpecMsr(ExSpecList.MixFrac.OXYGEN, 0));
		m.put("fuel", getSpecMsr(ExSpecList.MixFrac.FUEL, 1));
		m.put("nitrogen", getSpecMsr(ExSpecList.MixFrac.NITROGEN, 1));
		m.put("water vapor", getSpecMsr(ExSpecList.MixFrac.WATER_VAPOR, 1));
		m.put("carbon dioxide", getSpecMsr(ExSpecList.MixFrac.CARBON_DIOXIDE, 1));
		m.put("carbon monoxide", getSpecMsr(ExSpecList.MixFrac.CARBON_MONOXIDE, 1));
		m.put("soot volume fraction", getSpecMsr(ExSpecList.MixFrac.SOOT, 1));
		m.put("soot density", getSpecMsr(ExSpecList.MixFrac.SOOT, 6));

		m.put("extinction coefficient", Measurements.EXTINCTION_COEFFICIENT);
		m.put("visibility", Measurements.VISIBILITY);
		return m;
	}

	//Integrated Quantities
	private Map<String, Measurement> getIntegratedQuantities()
	{
		// Names are matched exactly against the legacy quantity text.
		Map<String, Measurement> m = new HashMap<String, Measurement>();
		m.put("VOLUME FLOW", Measurements.VOLUME_FLOW);
		m.put("MASS FLOW", Measurements.MASS_FLOW);
		m.put("HEAT FLOW", Measurements.HEAT_FLOW);
		m.put("HRR", Measurements.HRR);
		return m;
	}

	private final Map<String, Measurement> d_gasPhaseMap = getGasPhaseMap();
	private final Map<String, Measurement> d_intQuanMap = getIntegratedQuantities();

	private List<Measurement> getGasPhaseMsrs(String gasPhase,
			Serialized serial, String source)
	{
		// A direct name hit gives exactly one measurement.
		Measurement dev = d_gasPhaseMap.get(gasPhase);
		if (dev != null)
		{
			return Arrays.asList(dev);
		}

		List<Measurement> ret = new ArrayList<Measurement>();

		//Particle quantities, can be multiplexed
		if (gasPhase.equals("DROPLET_FLUX_X"))
		{
			// Droplet flux quantities expand to one measurement per massive particle: with two
			// massive particles, DROPLET_FLUX_X gives two.
			for (Particle part : serial.particles)
				if (!part.isMassless())
					ret.add(part
							.getMeasurement(2));
		}
		else if (gasPhase.equals("DROPLET_FLUX_Y"))
		{
			for (Particle part : serial.particles)
				if (!part.isMassless())
					ret.add(part
							.getMeasurement(3));
		}
		else if (gasPhase.equals("DROPLET_FLUX_Z"))
		{
			for (Particle part : serial.particles)
				if (!part.isMassless())
					ret.add(part
							.getMeasurement(4));
		}
		else if (gasPhase.equals("WMPUV"))
		{
			// WMPUV expands to one measurement per water particle.
			for (Particle part : serial.particles)
				if (part.isWater())
					ret.add(part
							.getMeasurement(6));
		}
		// An unknown name, or no matching particles, gives an empty list and a warning naming the
		// requesting output kind.
		if (ret.isEmpty())
		{
			d_warnings.addWarning(new Warning(String.format(Intl
					.__("Unsupported %1$s Quantity: %2$s"), source, gasPhase),
					String.format(Intl.__("%s quantity dropped."), source)));
		}
		return ret;
	}

	//	Device
	private DeviceManager fromLegacy(DeviceManager dest, Serialized serial,
			ThcpList source)
	{
		// Devices are collected first and only made unique and added after all records are read.
		List<IDevice> devices = new ArrayList<IDevice>(source.size());
		for (ThcpRecord r : source)
		{
			String sName = r.getLabel();

			FreePointLoc location = new FreePointLoc(Convert.fromLegacy(r
					.getLocation(), 0));
			// THERMOCOUPLE is matched exactly; the flow and HRR names below ignore case.
			String gasPhase = r.getGasPhaseQuantity();
			// Different device options...
			if (gasPhase.equals("THERMOCOUPLE"))
			{
				devices.add(new Thermocouple(sName, location));
			}
			else if (gasPhase.equalsIgnoreCase("VOLUME FLOW")
					|| gasPhase.equalsIgnoreCase("MASS FLOW")
					|| gasPhase.equalsIgnoreCase("HEAT FLOW"))
			{
				//Flows...
				final Measurement msr = d_intQuanMap.get(gasPhase);
				// A flow is measured through the record's box taken as a plane.
				final AARectangle cutPlane = box2AARect(r.d_xb);

				devices.add(new FlowMeasurer(r.getLabel(), msr, cutPlane,
						2));
			} 
			else if (gasPhase.equalsIgnoreCase("HRR"))
			{
				// HRR is measured over the record's box as a volume.
				UnitBox3D bnds = r.d_xb;
				final UnitPoint3D min = new UnitPoint3D(Convert.fromLegacy(
						bnds.minX, 0), Convert.fromLegacy(bnds.minY, 0),
						Convert.fromLegacy(bnds.minZ, 0));
				final UnitPoint3D max = new UnitPoint3D(Convert.fromLegacy(
						bnds.maxX, 0), Convert.fromLegacy(bnds.maxY, 0),
						Convert.fromLegacy(bnds.maxZ, 0));

				final UnitAABox uBox = new UnitAABox(min, max);
				devices.add(new AABoxMeasurer(r.getLabel(), Measurements.HRR,
						uBox));
			}
			else
			{//Quantities can be multiplexed
				// Any other quantity may expand to several measurements.
				List<Measurement> msrs = getGasPhaseMsrs(gasPhase, serial,
						Intl.__("Thermocouple"));
				if (msrs.size() > 1)
				{
					for (Measurement msr : msrs)
					{
						// Every expanded device gets the same "<label>_<quantity>" name, so
						// taskMakeUnique must give them distinct names when added.
						final String name = sName + "_" + gasPhase;
						devices.add(new GasPointMeasurer(name, msr, location));
					}
				}
				else if (!msrs.isEmpty())
				{
					// A single measurement keeps the plain label; an empty list adds no device.
					devices.add(new GasPointMeasurer(sName, msrs.iterator()
							.next(), location));
				}
			}
		}

		for (IDevice d : devices)
		{
			// Name collisions with existing devices are resolved before each add.
			dest.taskMakeUnique(d).run();
			dest.taskAdd(d).run();
		}

		return dest;
	}

	private AARectangle box2AARect(UnitBox3D b)
	{
		final UnitPoint3D min = new UnitPoint3D(Convert.fromLegacy(b.minX, 0),
				Convert.fromLegacy(b.minY, 0), Convert.fromLegacy(b.minZ, 0));
		final UnitPoint3D max = new UnitPoint3D(Convert.fromLegacy(b.maxX, 0),
				Convert.fromLegacy(b.maxY, 0), Convert.fromLegacy(b.maxZ, 0));

		return AARectangle.construct(min.getPoint3dValue(Geometry.LU),
				max.getPoint3dValue(Geometry.LU));
	}

	@SuppressWarnings("unchecked")
	private static <T extends IPyroObject> Map<T, T> newModelLookup(
			IHasher<T> hasher, IPyroManager<? extends T> manager)
	{
		// Keyed by the hasher's property-based equality, so models with equal properties share one
		// key; seeded with everything the manager already holds.
		theHashMap<T, T> map = new theHashMap<T, T>(hasher);
		for (IPyroObject i : manager)
			map.put((T)i, (T) i);
		return map;
	}

	private static <T extends IPyroObject> T lookupModel(T model,
			Map<T, T> lookup, IPyroManager<T> manager)
	{
		// Reuses the manager's existing entry when it equals the new model.
		T exist = manager.getExisting(model);
		//If exists and is equal return exist!
		if (exist != null && model.equals(exist))
			return exist;
		// Otherwise reuses an earlier model with the same properties, so many records share one
		// instance.
		T other = lookup.get(model);
		if (other != null)
			return other;
		else
		{
			//Must add...
			manager.taskMakeUnique(model).run();
			manager.taskAdd(model).run();
			lookup.put(model, model);
			return model;
		}
	}

	private DeviceManager fromLegacy(DeviceManager dest,
			SmokeLinkModelMgr smokeLinkTemplateMgr, SmodList source)
	{
		// Pools smoke link models by properties across all records.
		Map<SmokeLinkModel, SmokeLinkModel> modelLookup = newModelLookup(
				new SmokeLinkHasher(), smokeLinkTemplateMgr);

		for (SmodRecord r : source)
		{
			SmokeLinkModel.ISpec spec = null;

			// Type 1 gives a Cleary model from four coefficients, type 0 a Heskestad model from a
			// length; any other type leaves spec null and trips the assertion.
			final int type = r.getType();
			final String name = r.getUniqueID();
			final UnitDouble OD = Convert.fromLegacy(r.getObscuration(),
					31);
			final ExSpec numWoD = null;
			final FreePointLoc loc = new FreePointLoc(Convert.fromLegacy(
					r.getLocation(), 0));

			//1: Cleary, 0: Heskestad
			if (1 == type)
			{
				// The four coefficients are converted and kept as raw numbers without units.
				double a = Convert.fromLegacy(r.getCAlphaC(),
						28).getValueNoUnit();
				double b = Convert.fromLegacy(r.getCBetaC(),
						28).getValueNoUnit();
				double c = Convert.fromLegacy(r.getCAlphaE(),
						28).getValueNoUnit();
				double d = Convert.fromLegacy(r.getCBetaE(),
						28).getValueNoUnit();
				spec = new SmokeLinkModel.Cleary(a, b, c, d);
			}
			else if (0 == type)
			{
				UnitDouble height = Convert.fromLegacy(r.getLength(), 0);
				spec = new SmokeLinkModel.Heskestad(height);

			}
			assert spec != null;

			// Named "<id> Model", then replaced by any pooled model with equal properties.
			final String modelName = String.format(Intl.__("%s Model"), name);
			SmokeLinkModel model = new SmokeLinkModel(modelName, OD, numWoD,
					spec);
			model = lookupModel(model, modelLookup, smokeLinkTemplateMgr);
			dest.taskAdd(new SmokeDetector(name, model, loc)).run();
		}
		return dest;
	}

	private DeviceManager fromLegacy(
			DeviceManager dest,
			Map<HeatDetector, eltabex.domain.devices.detectors.HeatDetector> heatHookup,
			HeatLinkModelMgr heatLinkTemplateMgr, HeatDetectorList source)
	{
		// Pools heat link models by properties.
		Map<HeatLinkModel, HeatLinkModel> models = newModelLookup(
				new HeatLinkHasher(), heatLinkTemplateMgr);
		for (HeatDetector h : source)
		{
			String name = h.getUniqueID();

			final UnitDouble rti = Convert.fromLegacy(h.getRTI(),
					3);
			final UnitDouble activation = Convert.fromLegacy(h
					.getActivationTemp(), 1);

			// Each detector starts with its own model built from RTI and activation temperature;
			// lookupModel then merges equal ones.
			HeatLinkModel model = new HeatLinkModel(name, rti, activation);
			model = lookupModel(model, models, heatLinkTemplateMgr);

			FreePointLoc loc = new FreePointLoc(Convert.fromLegacy(h
					.getLocation(), 0));
			eltabex.domain.devices.detectors.HeatDetector d = new eltabex.domain.devices.detectors.HeatDetector(name,
					model, loc);
			dest.taskAdd(d).run();

			// Records the pairing used later to wire heat activation events.
			heatHookup.put(h, d);
		}
		return dest;
	}

	private DryPipe fromLegacy(DeviceManager dest, PipeRecord r)
	{
		UnitDouble pressure = Convert.fromLegacy(r.getPressure(),
				39);
		// A non-zero pipe pressure cannot be converted, so it is reported and ignored.
		if (pressure != null && pressure.getValueNoUnit() != 0)
		{
			d_warnings.addWarning(new Warning("PIPE: Unable to convert pipe pressure ("
					+ pressure.toString() + ")", "Pipe pressure data ignored."));
		}

		UnitDouble initDelay = Convert
				.fromLegacy(r.getDelay(), 2);
		// A positive delay creates and registers a dry pipe: delay 0 gives null, delay 5 gives a
		// pipe.
		if (initDelay.getValueNoUnit() > 0)
		{
			DryPipe pipe = new DryPipe(Intl.__("DRYPIPE"), initDelay);
			dest.taskAdd(pipe).run();
			return pipe;
		}
		else
			return null;
	}

	//Parsed sprinkler files, by make
	private Map<String, SPKReader.SPKResult> d_sprkParses = new HashMap<String, SPKReader.SPKResult>();

	/**
	 * @param dest - do not pass null!!!
	 * @param partList where to resolve the declared particle names
	 * @param sprkLinkMgr
	 * @param sprkMgr
	 * @param dryPipe
	 * @param source
	 * @return dest
	 */
	private DeviceManager fromLegacy(DeviceManager dest,
			ParticleList partList,
			SprinklerLinkModelMgr sprkLinkMgr, SprayModelMgr sprkMgr,
			DryPipe dryPipe, SprkList source)
	{
		// Pools link models, spray models and particles by properties across all sprinklers.
		Map<SprinklerLinkModel, SprinklerLinkModel> linkModels = newModelLookup(
				new SprkLinkHasher(), sprkLinkMgr);
		Map<SprayModel, SprayModel> seenModels = newModelLookup(
				new SprayModelHasher(), sprkMgr);
		Map<Particle, Particle> parts = newModelLookup(new ParticleHasher(),
				partList);
		for (SprkRecord r : source)
		{
			String sName = r.getLabel();
			String sMake = r.getMake();
			SprayModel model = null;
			SprinklerLinkModel linkModel = null;

			String pName = r.getPartID();
			// An unknown particle name also gives null.
			Particle part = pName == null ? null : partList.get(pName);
			// A massless particle cannot be sprayed, so it is discarded and the make file's
			// particle is used.
			if (part != null && part.isMassless())
			{
				d_warnings
						.addWarning(new Warning(String
								.format(
										Intl
												.__("Sprinkler particle, %s, is massless."),
										pName), Intl
								.__("Using particle specified in sprinkler make file.")));
				part = null;
			}

			final UnitPoint3D loc = Convert.fromLegacy(r.getXYZ(), 0);
			final DirectionVector vec = r.getOrientation();
			// The orientation and rotation go into the free location together with the position.
			final Vector3d dir = new Vector3d(vec.x, vec.y, vec.z);
			final UnitDouble azi = Convert.fromLegacy(r.getRotation(),
					29);

			final FreePointLoc freeLoc = new FreePointLoc(loc, dir, azi);

			//sprk
			File f = null;

			// The make file is only sought when the sprinkler folder exists.
			if (d_dbDir != null && d_dbDir.exists())
			{
				//Relative file...
				f = new File(d_dbDir, sMake + ".spk");
			}

			if (f != null && f.exists())
			{
				// A cache hit reuses the first parse's models, including the particle set then;
				// this record's particle is not applied.
				SPKReader.SPKResult sprk = d_sprkParses.get(sMake);
				if (sprk != null)
				{
					//cache hit...
					model = sprk.d_sprayModel;
					linkModel = sprk.d_linkModel;
				}
				else
				{
					SPKReader reader = new SPKReader();
					try
					{
						// A successful parse is renamed after the make, gets this record's
						// particle if any, and is cached.
						sprk = reader.parse(f.getAbsolutePath(), 0);
						model = sprk.d_sprayModel;
						linkModel = sprk.d_linkModel;
						model.taskSetName(sMake).run();
						if (part != null)
							model.setParticle(part);
						// Only successful parses are cached, so a failing file is parsed and
						// reported again for each sprinkler of that make.
						d_sprkParses.put(sMake, sprk);
					}
					catch (Exception ex)
					{
						d_warnings
								.addWarning(new Warning(
										String
												.format(
														Intl
																.__("Error in sprinkler file, %1$s:  \n%2$s"),
														f.getAbsolutePath(), ex
																.getMessage()),
										Intl
												.__("Using default sprinkler properties.")));
					}
				}
			}
			else
			{
				// Names the full path when the folder exists, else just "<make>.spk".
				String string = f != null ? f.getAbsolutePath() : sMake + ".spk";
				d_warnings
						.addWarning(new Warning(
								String
										.format(
												Intl
														.__("Could not find sprinkler file, %s."),
												string),
								Intl
										.__("Using default sprinkler properties.")));
			}

			// Any failure leaves at least one model null, and both are then rebuilt from defaults
			// named after the sprinkler.
			if (model == null || linkModel == null)
			{
				// Falls back to the first water particle in the list, or a new "Water" particle.
				if (part == null)
				{
					for (Particle i : partList)
					{
						if (i.isWater())
						{
							part = i;
							break;
						}
					}
					if (part == null)
						part = new Particle(Intl.__("Water"), new WaterPartDesc());

				}
				model = new SprayModel(String.format(Intl.__("%s_SPRAY"),
						sName), part);
				linkModel = new SprinklerLinkModel(String.format(Intl
						.__("%s_LINK"), sName));
			}

			// Pools the particle into the particle list, which also adds a new fallback particle
			// to it.
			model.setParticle(lookupModel(model.getParticle(), parts, partList));

			// Equal spray and link models from several sprinklers end up as one shared instance.
			final SprayModel pooledMdl = lookupModel(model, seenModels, sprkMgr);
			final SprinklerLinkModel pooledLink = lookupModel(linkModel,
					linkModels, sprkLinkMgr);

			Sprinkler sprayer = new Sprinkler(sName, pooledMdl,
					new Sprinkler.TraditionalModel(pooledLink), freeLoc);
			// Every sprinkler is attached to the dry pipe when one exists.
			if (dryPipe != null)
				sprayer.setDryPipe(dryPipe);
			dest.taskAdd(sprayer).run();
		}

		return dest;
	}

	/**
	 * Property-based equality and hash for pooling particles; objects of other types hash by
	 * hashCode.
	 */
	private static class ParticleHasher implements IHasher<Particle>
	{
		public boolean equal(Particle obj1, Object obj2)
		{
			return obj1.propEquals(obj2);
		}

		public int hash(Object obj)
		{
			return obj instanceof Particle ? ((Particle) obj).propHash() : obj
					.hashCode();
		}
	}

	/**
	 * Property-based equality and hash for pooling spray models.
	 */
	private static class SprayModelHasher implements IHasher<SprayModel>
	{
		public boolean equal(SprayModel obj1, Object obj2)
		{
			return obj1.propEquals(obj2);
		}

		public int hash(Object obj)
		{
			return obj instanceof SprayModel ? ((SprayModel) obj).propHash()
					: obj.hashCode();
		}
	}

	/**
	 * Property-based equality and hash for pooling sprinkler link models.
	 */
	private static class SprkLinkHasher implements IHasher<SprinklerLinkModel>
	{
		public boolean equal(SprinklerLinkModel obj1, Object obj2)
		{
			return obj1.propEquals(obj2);
		}

		public int hash(Object obj)
		{
			return obj instanceof SprinklerLinkModel ? ((SprinklerLinkModel) obj)
					.propHash()
					: obj.hashCode();
		}
	}

	/**
	 * Property-based equality and hash for pooling smoke link models.
	 */
	private static class SmokeLinkHasher implements IHasher<SmokeLinkModel>
	{
		public boolean equal(SmokeLinkModel obj1, Object obj2)
		{
			return obj1.propEquals(obj2);
		}

		public int hash(Object obj)
		{
			return obj instanceof SmokeLinkModel ? ((SmokeLinkModel) obj)
					.propHash() : obj.hashCode();
		}
	}

	/**
	 * Property-based equality and hash for pooling heat link models.
	 */
	private static class HeatLinkHasher implements IHasher<HeatLinkModel>
	{
		public boolean equal(HeatLinkModel obj1, Object obj2)
		{
			return obj1.propEquals(obj2);
		}

		public int hash(Object obj)
		{
			return obj instanceof HeatLinkModel ? ((HeatLinkModel) obj)
					.propHash() : obj.hashCode();
		}
	}

	private SimParams fromLegacy(SimParams dest, HeadRecord source)
	{
		// Only the title is copied; a null title keeps the default.
		if (source.getTitle() != null)
			dest.setJobTitle(source.getTitle());

		return dest;
	}

	public static int fromLegacyUnitType(int type)
	{
		// Unit type 14 maps to 50 and 16 to 52; every other type passes through unchanged.
		if (type == 14)
			return 50;
		if (type == 16)
			return 52;
		return type;
	}

	//////////////////////////////////////////////////////////
	// Reactions
	//////////////////////////////////////////////////////////

	private static UnitDouble getUnitDouble(Reaction src, String name,
			UnitDouble def)
	{
		// Stored value first, then the ValueInfo default, both in the key's mapped unit type, then
		// def.
		eltabex.legacy_2006_2.melvotra.units.UnitDouble u = (eltabex.legacy_2006_2.melvotra.units.UnitDouble) src
				.getValue(name);
		Reaction.ValueInfo i = Reaction.getValueInfo(name);
		if (u != null)
			return Convert.fromLegacy(u, Convert
					.fromLegacyUnitType(i.d_unitType));
		else if (i != null && i.d_defaultValue != null)
			return Convert.fromLegacy(i.d_defaultValue,
					Convert.fromLegacyUnitType(i.d_unitType));
		else
			return def;
	}

	private static double getDouble(Reaction src, String name, double def)
	{
		Object o = src.getValue(name);
		// Plain doubles pass through; any other stored value is taken as a legacy UnitDouble and
		// its raw number is used.
		if (o instanceof Double)
			return (Double) o;
		else if (o != null)
			return Convert.fromLegacy(
					(eltabex.legacy_2006_2.melvotra.units.UnitDouble) o,
					28).getValueNoUnit();
		// Unset keys use the ValueInfo default's raw number, then def.
		Reaction.ValueInfo i = Reaction.getValueInfo(name);
		if (i != null && i.d_defaultValue != null)
			return i.d_defaultValue.getValueNoUnit();
		else
			return def;
	}

	private ReactionList fromLegacy(ReactionList dest,
			eltabex.legacy_2006_2.domain.ReactionList source, String activeReacName,
			SimParams.RadiationTransport radi)
	{
		for (Reaction src : source)
		{
			eltabex.domain.reaction.Reaction dst = new eltabex.domain.reaction.Reaction(src.getName());
			// Fuel is converted before byproducts because the CO yield estimate uses its carbon
			// count.
			FireSuppression reacSupp = convertReacSupp(src);
			Fuel reacFuel = convertReacFuel(src);
			Byproducts reacByp = convertReacByp(src, reacFuel);

			dst.setFuel(reacFuel);
			dst.setSuppression(reacSupp);
			dst.setByproducts(reacByp);
			dest.taskAdd(dst).run();
		}

		// The active reaction is found by name; a missing or unknown name gives null.
		eltabex.domain.reaction.Reaction activer = activeReacName == null ? null : dest
				.get(activeReacName);
		dest.taskSetActiveReaction(activer).run();
		// Only the active reaction's radiative fraction is copied, defaulting to 0.
		if (activer != null)
			radi.setRadiativeLossFraction(getDouble(source
					.get(activeReacName), "RADIATIVE_FRACTION", 0));
		return dest;
	}

	private FireSuppression convertReacSupp(Reaction src)
	{
		FireSuppression def = new FireSuppression();
		double xO2 = getDouble(src, "X_O2_LL", def.d_limitingOxygenIndex);
		UnitDouble tCrit = getUnitDouble(src, "CRITICAL_FLAME_TEMPERATURE",
				def.d_criticalFlameTemp);
		return new FireSuppression(xO2, tCrit);
	}

	private Fuel convertReacFuel(Reaction src)
	{
		// Recovers the fuel formula from stoichiometric coefficients.
		final double NU_H2O = getDouble(src, "NU_H2O", 0);
		final double NU_O2 = getDouble(src, "NU_O2", 0);
		final double NU_CO2 = getDouble(src, "NU_CO2", 0);
		// H = 2·NU_H2O, C = NU_CO2, O = 2(C − NU_O2 + H/4): NU_H2O 2, NU_O2 2, NU_CO2 1 give H 4,
		// C 1, O 0.
		final double H = 2 * NU_H2O;
		final double C = NU_CO2;
		final double O = 2 * (C - NU_O2 + H / 4);
		// N = 2·FUEL_N2.
		final double N = getDouble(src, "FUEL_N2", 0) * 2;
		final double X_O2_INFTY = getDouble(src, "Y_O2_INFTY", 0);
		final double Y_F_INFTY = getDouble(src, "Y_F_INLET", 0);

		//Check the stoichiometry against the molecular weight
		double sum = 0;
		// The weight check sums 1·H + 12·C + 16·O + 14·N; H 4, C 1 sums to 16 and matches MW_FUEL
		// 16.
		double MW_FUEL = getUnitDouble(src, "MW_FUEL", null).getValue(
				SI.GRAM.divide(SI.MOLE));
		sum += 1.0 * H;
		sum += 12.0 * C;
		sum += 16.0 * O;
		sum += 14.0 * N;
		// A mismatch above 0.1 g/mol is only warned about; the fuel is still built.
		if (Math.abs(sum - MW_FUEL) > 0.1)
		{
			d_warnings.addWarning(new Warning(String.format(
					Intl.__("REAC:%1$s"), src.getName()), String.format(Intl
					.__("Converted stoichiometry does not add to molecular weight of %1$g."),
					MW_FUEL)));
		}
		return new Fuel(C, H, O, N, 0, null, X_O2_INFTY, Y_F_INFTY);
	}

	private Byproducts convertReacByp(Reaction src, Fuel fuel)
	{
		// Soot yield defaults to 0, which leaves soot null below.
		double sootYield = getDouble(src, "SOOT_YIELD", 0);
		double coYield;

		// An explicit CO yield wins; otherwise it is estimated as 12·C/(MW·NU_FUEL)·0.0014 +
		// 0.37·soot: C 1, MW 16, NU_FUEL 1, soot 0.01 gives 0.00475.
		if (src.isDefined("CO_YIELD"))
		{
			coYield = getDouble(src, "CO_YIELD", 0);
		}
		else
		{
			double molarMass = getUnitDouble(src, "MW_FUEL", null).getValue(
					SI.GRAM.divide(SI.MOLE));
			double nuFuel = getDouble(src, "NU_FUEL", 0);
			coYield = 12.0 * fuel.d_carbon / (molarMass * nuFuel) * 0.0014
					+ 0.37 * sootYield;
		}

		Soot def = new Soot();
		Soot soot = null;
		// Soot settings are built only for a positive soot yield.
		if (sootYield > 0)
		{
			UnitDouble MASS_EXTINCTION_COEFFICIENT = getUnitDouble(src,
					"MASS_EXTINCTION_COEFFICIENT", def.d_massExtCoeff);
			double VISIBILITY_FACTOR = getDouble(src, "VISIBILITY_FACTOR",
					def.d_visFactor);
			UnitDouble MAXIMUM_VISIBILITY = getUnitDouble(src,
					"MAXIMUM_VISIBILITY", def.d_maxVisibility);
			soot = new Soot(def.d_hydrogenFrac, MAXIMUM_VISIBILITY,
					MASS_EXTINCTION_COEFFICIENT, VISIBILITY_FACTOR);
		}
		// EPUMO2 falls back to the OxygenEnergy default.
		UnitDouble epumo2 = getUnitDouble(src, "EPUMO2",
				new Byproducts.OxygenEnergy().d_epumo2);
		final Byproducts defByp = new Byproducts();
		final Byproducts.OxygenEnergy oxygenEnergy = new Byproducts.OxygenEnergy(epumo2, true);
		// The hydrogen yield always comes from the Byproducts default.
		return new Byproducts(coYield, defByp.d_h2Yield, sootYield, soot, oxygenEnergy);
	}

	//////////////////////////////////////////////////////////
	// Output
	//////////////////////////////////////////////////////////
	private Map<String, Measurement> getSolidPhaseMap()
	{
		// Keys are the names from the legacy solid-phase quantity list.
		Map<String, Measurement> m = new HashMap<String, Measurement>();
		m.put(SolidPhaseQuantitiesList.RADIATIVE_FLUX.getName(),
				Measurements.RADIATIVE_FLUX);
		m.put(SolidPhaseQuantitiesList.CONVECTIVE_FLUX.getName(),
				Measurements.CONVECTIVE_FLUX);
		m.put(SolidPhaseQuantitiesList.HEAT_FLUX.getName(),
				Measurements.HEAT_FLUX);
		m.put(SolidPhaseQuantitiesList.GAUGE_HEAT_FLUX.getName(),
				Measurements.GAUGE_HEAT_FLUX);
		m.put(SolidPhaseQuantitiesList.INCIDENT_HEAT_FLUX.getName(),
				Measurements.INCIDENT_HEAT_FLUX);
		m.put(SolidPhaseQuantitiesList.WALL_TEMPERATURE.getName(),
				Measurements.WALL_TEMPERATURE);
		m.put(SolidPhaseQuantitiesList.INSIDE_WALL_TEMPERATURE.getName(),
				Measurements.INSIDE_WALL_TEMPERATURE);
		m.put(SolidPhaseQuantitiesList.BURNING_RATE.getName(),
				Measurements.BURNING_RATE);
		m.put(SolidPhaseQuantitiesList.PRESSURE_COEFFICIENT.getName(),
				Measurements.PRESSURE_COEFFICIENT);
		return m;
	}

	private final Map<String, Measurement> d_solidPhaseMap = getSolidPhaseMap();

	private List<Measurement> getSolidPhaseMsrs(String solidPhase,
			Serialized serial, String source)
	{
		// A direct name hit gives one measurement.
		Measurement dev = d_solidPhaseMap.get(solidPhase);
		if (dev != null)
		{
			return Arrays.asList(dev);
		}

		List<Measurement> ret = new ArrayList<Measurement>();

		//Particle quantities, can be multiplexed
		if (solidPhase.equals(SolidPhaseQuantitiesList.WCPUA.getName()))
		{
			for (Particle part : serial.particles)
			{

				if (part.isWater())
				{
					ret.add(part
							.getMeasurement(1));
				}
			}
		}
		else if (solidPhase.equals(SolidPhaseQuantitiesList.WMPUA.getName()))
		{
			for (Particle part : serial.particles)
				if (part.isWater())
					ret.add(part
							.getMeasurement(5));
		}

		// No match gives an empty list and a warning naming the requesting output kind.
		if (ret.isEmpty())
		{
			d_warnings.addWarning(new Warning(String.format(Intl
					.__("Unsupported %1$s Quantity: %2$s"), source,
					solidPhase), String.format(Intl.__("%s quantity dropped."),
					source)));
		}
		return ret;
	}

	private Boundaries fromLegacy(Boundaries dest, Serialized serial,
			BNDFList source)
	{
		List<Measurement> msrs = new ArrayList<Measurement>();

		//Add supported...
		for (BNDFRecord r : source)
		{
			List<Measurement> dev = getSolidPhaseMsrs(r.getQuantity(), serial,
					Intl.__("Boundary"));
			msrs.addAll(dev);
		}
		// An empty list keeps the existing measurements rather than clearing them.
		if (!msrs.isEmpty())
			dest.setMeasurements(msrs);

		return dest;
	}

	private Plot3d fromLegacy(Plot3d dest, Serialized serial,
			PL3DRecord source)
	{
		String[] quanRecs = source.getQuantities();

		List<Measurement> msrs = new ArrayList<Measurement>();

		for (int i = 0; i < quanRecs.length; i++)
		{
			// Each legacy quantity yields at most one Plot3D measurement.
			List<Measurement> quan = getGasPhaseMsrs(quanRecs[i], serial,
					Intl.__("Plot3D"));
			if (!quan.isEmpty())
			{
				Measurement dev = quan.iterator().next();
				msrs.add(dev);
				// When a quantity expands, only the first particle's measurement is kept and the
				// warning names that particle; the cast assumes expanded measurements are
				// ObjectMsr.
				if (quan.size() > 1)
				{
					ObjectMsr om = (ObjectMsr) dev;
					d_warnings
							.addWarning(new Warning(
									String
											.format(
													Intl
															.__("Cannot add all new Plot3D quantities for the old quantity, %s, due to limited Plot3D size."),
													quanRecs[i]),
									String
											.format(Intl
													.__("Only adding quantity for object, \"%s.\""),
													om.getSource().getName())));
				}
			}
		}
		// Unlike boundaries, the list is set even when empty.
		dest.setMeasurements(msrs);

		return dest;
	}

	private IsosurfaceMgr fromLegacy(IsosurfaceMgr dest, Serialized serial,
			IsofList source)
	{
		List<Isosurface> isos = new ArrayList<Isosurface>();

		for (IsofRecord r : source)
		{
			String quanRec = r.getGasPhaseQuantity();
			List<eltabex.legacy_2006_2.melvotra.units.UnitDouble> siVals = r.getValues();
			List<Measurement> quans = getGasPhaseMsrs(quanRec, serial,
					Intl.__("Isosurface"));
			// Unsupported quantities add no isosurface.
			if (quans.isEmpty())
				continue;

			// Values are converted with the first measurement's unit type and shared by every
			// expanded measurement.
			final int unitType = quans.iterator().next().getUnitType();
			List<UnitDouble> vals = new ArrayList<UnitDouble>();
			for (eltabex.legacy_2006_2.melvotra.units.UnitDouble siVal : siVals)
				vals.add(Convert.fromLegacy(siVal, unitType));

			for (Measurement msr : quans)
			{
				isos.add(new Isosurface(msr, vals));
			}
		}
		dest.taskAddAll(isos).run();
		return dest;
	}

	private SliceList fromLegacy(SliceList dest, Serialized serial,
			SlcfList source)
	{
		List<PlanarSlice> slices = new ArrayList<PlanarSlice>();
		for (SlcfRecord r : source)
		{
			String gasphase = r.getGasPhaseQuantity();
			String plane = r.getPlane();
			eltabex.legacy_2006_2.melvotra.units.UnitDouble offset = r.getValue();
			boolean useVec = r.getUseVector();

			// "PBY" gives 1, "PBZ" gives 2 and anything else 0.
			int ypz = 0;
			if (plane.compareTo("PBY") == 0)
				ypz = 1;
			else if (plane.compareTo("PBZ") == 0)
				ypz = 2;

			UnitDouble offsetU = Convert.fromLegacy(offset,
					0);
			//Add all slices for this one slice record...
			List<Measurement> quantities = getGasPhaseMsrs(gasphase, serial,
					Intl.__("Slice"));
			// One slice per measurement, all at the same offset and vector setting.
			for (Measurement m : quantities)
			{
				slices.add(new PlanarSlice(ypz, offsetU, m, useVec));
			}
		}
		dest.taskAddAll(slices).run();
		return dest;
	}
}
