package eltabex;

import static eltabex.Intl.__;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfFile;
import de.caff.dxf.image.DxfImageProvider2D;

import eltabex.domain.ExSpec;
import eltabex.domain.FDSRun;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.domain.IGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.ResultsArchive;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.detectors.CableFailDetector;
import eltabex.domain.devices.detectors.HeatDetector;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeDetector;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLink;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.measurers.AABoxMeasurer;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.measurers.GasPointMeasurer;
import eltabex.domain.devices.measurers.LayerMeasurer;
import eltabex.domain.devices.measurers.PathObscurationMeasurer;
import eltabex.domain.devices.measurers.SolidPointMeasurer;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Nozzle;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.evac.Corr;
import eltabex.domain.evac.Door;
import eltabex.domain.evac.Entr;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.Evho;
import eltabex.domain.evac.Evss;
import eltabex.domain.evac.Exit;
import eltabex.domain.evac.Pers;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Hole;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacComponent;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.managers.Util;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.Plot3d;
import eltabex.domain.particle.Particle;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.AddGroupTask;
import eltabex.domain.tasks.ExplodeTask;
import eltabex.domain.tasks.FilterGeomTask;
import eltabex.domain.tasks.GroupGeomTask;
import eltabex.domain.tasks.InsertAdditionalRecordsTask;
import eltabex.domain.tasks.OpenGridsTask;
import eltabex.domain.tasks.RasterizeTask;
import eltabex.domain.tasks.ReferenceObstTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.domain.tasks.SetEnabledSomeObjsTask;
import eltabex.domain.tasks.ShowAllGeomTask;
import eltabex.domain.tasks.ShowSomeGeomTask;
import eltabex.domain.tasks.SortTreeTask;
import eltabex.domain.texture.ModelImage;
import eltabex.domain.zones.Zone;
import eltabex.dxf.ConvertDlg;
import eltabex.dxf.Dxf2Fds;
import eltabex.dxf.Settings;
import eltabex.dxf.StatsDlg;
import eltabex.gui.ClusterFDSDlg;
import eltabex.gui.ExSpecManagerDlg;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.HvacManagerDlg;
import eltabex.gui.LibraryDlg;
import eltabex.gui.SimulationPropertiesDlg;
import eltabex.gui.boundcond.MaterialManagerDlg;
import eltabex.gui.boundcond.SurfaceManagerDlg;
import eltabex.gui.controls.ControlDlg;
import eltabex.gui.devices.ADeviceDlg;
import eltabex.gui.devices.AspiratorDlg;
import eltabex.gui.devices.AspiratorSamplerDlg;
import eltabex.gui.devices.CableFailDetectorDlg;
import eltabex.gui.devices.DryPipeDlg;
import eltabex.gui.devices.FlowMeasurerDlg;
import eltabex.gui.devices.GasPointDevicesDlg;
import eltabex.gui.devices.HeatDetectorDlg;
import eltabex.gui.devices.HeatLinkModelManagerDlg;
import eltabex.gui.devices.HeatReleaseRateMeasurerDlg;
import eltabex.gui.devices.LayerInformationMeasurerDlg;
import eltabex.gui.devices.NozzleDlg;
import eltabex.gui.devices.PathObscurationMeasurerDlg;
import eltabex.gui.devices.SmokeDetectorDlg;
import eltabex.gui.devices.SmokeLinkModelMgrDlg;
import eltabex.gui.devices.SolidPointDeviceDlg;
import eltabex.gui.devices.SprayModelManagerDlg;
import eltabex.gui.devices.SprinklerDlg;
import eltabex.gui.devices.SprinklerLinkDlg;
import eltabex.gui.devices.SprinklerLinkModelManagerDlg;
import eltabex.gui.fds.ArchiveResultsDlg;
import eltabex.gui.fds.RestoreResultsDlg;
import eltabex.gui.fds.TimeHistoryDlg;
import eltabex.gui.geom.FDSObjectDialog;
import eltabex.gui.geom.GroupChooserDlg;
import eltabex.gui.geom.MirrorDialog;
import eltabex.gui.geom.NewGroupDialog;
import eltabex.gui.geom.RasterizationPropsDlg;
import eltabex.gui.geom.RotateDialog;
import eltabex.gui.geom.ScaleDialog;
import eltabex.gui.geom.TranslateDialog;
import eltabex.gui.grid.GridManagerDlg;
import eltabex.gui.guiUtil;
import eltabex.gui.output.BoundariesDlg;
import eltabex.gui.output.IsofDialog;
import eltabex.gui.output.MeasurementSetDialog;
import eltabex.gui.output.ProfListDlg;
import eltabex.gui.output.SlcfDialog;
import eltabex.gui.output.StatisticsDlg;
import eltabex.gui.particle.ParticleManagerDlg;
import eltabex.gui.reaction.ReactionManagerDlg;
import eltabex.gui.tasks.SimulationTask;
import eltabex.gui.zones.ZoneDlg;
import eltabex.io.IOUtil;
import eltabex.io.ImportDXFTask;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSStringRenderer;
import eltabex.io.fds.v5.renderers.FDS5Renderer;
import eltabex.mv.ModelView;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.BGImageXform;
import melvotra.geometry.objs.ExtrudedPoly;
import melvotra.geometry.objs.NGon;
import melvotra.gui.guiAction;
import melvotra.image.Image;
import melvotra.units.UnitDouble;
import melvotra.util.CompositeTask;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.Pair;
import melvotra.util.Task;

/**
 * Static holder for the menu, toolbar and context-menu actions of the main window, and for the
 * editing jobs they share with the dialogs (delete, copy and paste between models, export, the
 * model editors). The constant actions are made when the class loads; the others in init, once
 * the model exists, and they follow its task manager and selection from then on.
 */
public class Actions {
	private static final int MENU_MASK = InputEvent.CTRL_DOWN_MASK;

	/**
	 * These constants are made when the class loads, before init. They must not use s_mediator or
	 * the init-made actions, and they reach the model only when fired.
	 */
	public static final Action ADD_INIT_REGION_ACTION = new AddInitRegionAction();
	public static final Action EDIT_LIBRARIES_ACTION = new EditLibrariesAction();
	public static final Action ZONES_ACTION = new ZonesAction();
	public static final Action CONTROLS_ACTION = new ControlsAction();

	public static final Action NEW_ASPIRATOR_SAMPLER_ACTION = new NewDeviceAction(__("New Aspiration Sampler")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new AspiratorSamplerDlg(f, m); }
	};
	public static final Action NEW_ASPIRATOR_ACTION = new NewDeviceAction(__("New Aspiration Detector")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new AspiratorDlg(f, m); }
	};
	public static final Action NEW_GAS_POINT_DEVICES_ACTION = new NewDeviceAction(__("New Gas-phase Device")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new GasPointDevicesDlg(f, m); }
	};
	public static final Action NEW_SOLID_POINT_DEVICES_ACTION = new NewDeviceAction(__("New Solid-phase Device")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new SolidPointDeviceDlg(f, m); }
	};
	/** A thermocouple is a gas-phase device with the thermocouple quantity. */
	public static final Action NEW_THERMOCOUPLE_ACTION = new NewDeviceAction(__("New Thermocouple")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) {
			GasPointDevicesDlg dlg = new GasPointDevicesDlg(f, m);
			dlg.specializeToType(__("Thermocouple"), "THCP", Measurements.THERMOCOUPLE);
			return dlg;
		}
	};
	public static final Action NEW_FLOW_MEASURER_ACTION = new NewDeviceAction(__("New Flow Measurement")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new FlowMeasurerDlg(f, m); }
	};
	public static final Action NEW_HEAT_RELEASE_RATE_MEASURER_ACTION = new NewDeviceAction(__("New Heat Release Rate Device")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new HeatReleaseRateMeasurerDlg(f, m); }
	};
	public static final Action NEW_LAYER_INFORMATION_MEASURER_ACTION = new NewDeviceAction(__("New Layer Zoning Device")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new LayerInformationMeasurerDlg(f, m); }
	};
	public static final Action NEW_PATH_OBSCURATION_MEASURER_ACTION = new NewDeviceAction(__("New Path Obscuration (Beam) Detector")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new PathObscurationMeasurerDlg(f, m); }
	};
	public static final Action NEW_CABLE_MSR_ACTION = new NewDeviceAction(__("New Cable")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new CableFailDetectorDlg(f, m); }
	};
	public static final Action NEW_HEAT_DETECTOR_DEVICE_ACTION = new NewDeviceAction(__("New Heat Detector")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new HeatDetectorDlg(f, m); }
	};
	public static final Action NEW_SMOKE_DETECTOR_ACTION = new NewDeviceAction(__("New Smoke Detector")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new SmokeDetectorDlg(f, m); }
	};
	public static final Action NEW_SPRINKLER_DEVICE_ACTION = new NewDeviceAction(__("New Sprinkler")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new SprinklerDlg(f, m); }
	};
	public static final Action NEW_NOZZLE_ACTION = new NewDeviceAction(__("New Nozzle")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new NozzleDlg(f, m); }
	};
	public static final Action NEW_SPRINKLER_LINK_ACTION = new NewDeviceAction(__("New Sprinkler Link")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new SprinklerLinkDlg(f, m); }
	};
	public static final Action NEW_DRY_PIPE_ACTION = new NewDeviceAction(__("New Dry Pipe")) {
		protected ADeviceDlg newDlg(JFrame f, PyroMod m) { return new DryPipeDlg(f, m); }
	};

	public static final Action MSR_STATS_ACTION = new StatisticsAction();

	public static final Action ARCHIVE_RESULTS = new ArchiveResultsAction();
	public static final Action RESTORE_RESULTS = new RestoreResultsAction();
	public static final Action VIEW_HRR_RESULTS_ACTION = new ViewResultsAction(__("View HRR Results"), "_hrr.csv");
	public static final Action VIEW_DEVC_RESULTS_ACTION = new ViewResultsAction(__("View DEVC Results"), "_devc.csv");
	public static final Action VIEW_CTRL_RESULTS_ACTION = new ViewResultsAction(__("View CTRL Results"), "_ctrl.csv");
	public static final Action TC_PLOTS_ACTION = new ViewResultsAction(__("Plot Time History Results"), "_devc.csv");
	public static final Action VIEW_SMOKEVIEW_RESULTS_ACTION = new RunSmokeviewAction();

	/**
	 * Null until init. updateActions and getLastRunFile check for this; the actions themselves
	 * reach the model through model(), that is, through the running application at each call.
	 */
	private static PyroMod s_mediator;
	/** Objects last cut or copied, serialized with everything they depend on. */
	private static byte[] s_clipboard;

	private static guiAction s_undo, s_redo, s_cut, s_copy, s_copyFDS, s_paste, s_delete, s_editNode;
	private static guiAction s_addWall, s_addHole, s_addVent, s_addSlab, s_addPartCloud, s_addGroup, s_addToGroup;
	private static guiAction s_translate, s_mirror, s_scale, s_rotate, s_rasterize;
	private static guiAction s_grid, s_material, s_surface, s_exSpec, s_reaction, s_particle;
	private static guiAction s_heatLinkModels, s_smokeLinkModels, s_sprayModels, s_sprinklerLinkModels;
	private static guiAction s_profList, s_slice, s_boundary, s_isosurface, s_plot3D;
	private static guiAction s_simProps, s_runFDS, s_resumeFDS, s_runFDSmpi, s_resumeFDSmpi, s_runFDSCluster, s_resumeFDSCluster;
	private static guiAction s_smokeviewPreview, s_runSmokeview;
	private static guiAction s_hideNode, s_showNode, s_hideUnselected, s_showAll;
	private static guiAction s_protect, s_importDXF;
	/** The observer of the model's events that updates the actions. */
	private static IEventObserver s_modelObserver;
	/** Actions whose enabled state follows the selection or the undo history. */
	private static final List<guiAction> s_selActions = new ArrayList<guiAction>();

	/**
	 * Makes the actions that act on the model; EltaBex calls it once the model exists.
	 */
	public static void init(PyroMod mediator) {
		// The model is stored before any action exists and observers are added only after all of
		// them exist. updateActions dereferences every action field, so it must not run in
		// between.
		s_mediator = mediator;

		s_undo = new UndoAction();
		s_redo = new RedoAction();
		// sel registers the action in s_selActions, so it is enabled only while something is
		// selected. Paste is left out because it follows the clipboard instead, and undo and redo
		// follow the history.
		s_cut = sel(new CutAction());
		s_copy = sel(new CopyAction());
		s_copyFDS = sel(new CopyFDSAction());
		s_paste = new PasteAction();
		s_delete = sel(new DeleteAction());
		s_editNode = sel(new EditNodeAction());

		s_addWall = new AddObstructionAction();
		s_addHole = new AddHoleAction();
		s_addVent = new AddVentAction();
		s_addSlab = new AddSlabAction();
		s_addPartCloud = new AddPartCloudAction();
		s_addGroup = new AddGroupAction();
		// Also registered with sel, but updateActions overrides its state right after the loop.
		s_addToGroup = sel(new AddToGroupAction());

		s_translate = sel(new TransformAction(__("Translate..."), 0));
		s_mirror = sel(new TransformAction(__("Mirror..."), 1));
		s_scale = sel(new TransformAction(__("Scale..."), 2));
		s_rotate = sel(new TransformAction(__("Rotate..."), 3));
		s_rasterize = sel(new RasterizeAction());

		s_grid = new ManagerAction(__("Edit Meshes..."), guiUtil.loadEltaBexIcon("3dgrid_smooth16.gif"), Grid.class);
		s_material = new ManagerAction(__("Edit Materials..."), null, Material.class);
		s_surface = new ManagerAction(__("Edit Surfaces..."), guiUtil.loadEltaBexIcon("surf2a.gif"), Surface.class);
		s_exSpec = new ManagerAction(__("Edit Species..."), null, ExSpec.class);
		s_reaction = new ManagerAction(__("Edit Reactions..."), guiUtil.loadEltaBexIcon("reaction16.gif"), Reaction.class);
		s_particle = new ManagerAction(__("Edit Particles..."), guiUtil.loadEltaBexIcon("partCloud16.gif"), Particle.class);
		s_heatLinkModels = new ManagerAction(__("Edit Heat Detector Link Models..."), null, HeatLinkModel.class);
		s_smokeLinkModels = new ManagerAction(__("Edit Smoke Detector Models..."), null, SmokeLinkModel.class);
		s_sprayModels = new ManagerAction(__("Edit Spray Models..."), null, SprayModel.class);
		s_sprinklerLinkModels = new ManagerAction(__("Edit Sprinkler Link Models..."), null, SprinklerLinkModel.class);

		s_profList = new OutputAction(__("Solid Profiles..."), 0);
		s_slice = new OutputAction(__("Slices..."), 1);
		s_boundary = new OutputAction(__("Boundary Quantities..."), 2);
		s_isosurface = new OutputAction(__("Isosurfaces..."), 3);
		s_plot3D = new OutputAction(__("Plot3D Quantities..."), 4);

		s_simProps = new SimulationPropertiesAction();
		s_runFDS = new RunFDSAction(__("Run FDS..."), FDSRun.Mode.SINGLE, false);
		s_resumeFDS = new RunFDSAction(__("Resume FDS..."), FDSRun.Mode.SINGLE, true);
		s_runFDSmpi = new RunFDSAction(__("Run FDS Parallel..."), FDSRun.Mode.PARALLEL, false);
		s_resumeFDSmpi = new RunFDSAction(__("Resume FDS Parallel..."), FDSRun.Mode.PARALLEL, true);
		s_runFDSCluster = new RunFDSAction(__("Run FDS Cluster..."), FDSRun.Mode.CLUSTER, false);
		s_resumeFDSCluster = new RunFDSAction(__("Resume FDS Cluster..."), FDSRun.Mode.CLUSTER, true);
		s_smokeviewPreview = new SmokeviewPreviewAction();
		s_runSmokeview = new RunSmokeviewAction();

		s_hideNode = sel(new ShowNodesAction(__("Hide Objects"), false, false));
		s_showNode = sel(new ShowNodesAction(__("Show Objects"), true, false));
		s_hideUnselected = sel(new ShowNodesAction(__("Hide Unselected Objects"), false, true));
		s_showAll = new ShowAllNodesAction();

		s_protect = new ProtectAction();
		s_importDXF = new ImportDXFAction();

		// Undo, redo and any executed task change what can be undone and possibly the selection,
		// so every task-manager change refreshes the actions.
		mediator.getTaskManager().addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				updateActions();
			}
		});
		// Events holds its observers weakly: s_modelObserver keeps this one alive
		s_modelObserver = new IEventObserver() {
			public void update(Events events) {
				updateActions();
			}
		};
		mediator.getEvents().addObserver(s_modelObserver);
		// Sets the initial state: with no selection and no history the selection, undo, redo and
		// paste actions start disabled.
		updateActions();
	}

	/**
	 * Refreshes the actions' states when the main window comes to the front (the clipboard and
	 * the result files may have changed meanwhile).
	 */
	public static void applicationActivated(EltaBex app) {
		updateActions();
	}

	private static guiAction sel(guiAction a) {
		s_selActions.add(a);
		return a;
	}

	private static void updateActions() {
		if (s_mediator == null)
			return;
		boolean haveSel = !s_mediator.getSelectionModel().getSelection().isEmpty();
		for (guiAction a : s_selActions)
			a.setEnabled(haveSel);
		// Runs after the loop on purpose: changing group needs geometry in the selection, not just
		// any selected object.
		s_addToGroup.setEnabled(!s_mediator.getSelectionModel().getSelObst().isEmpty());
		s_undo.setEnabled(s_mediator.getTaskManager().canUndo());
		// The tooltip names the step that undo would reverse; redo's below works the same way.
		s_undo.putValue(Action.SHORT_DESCRIPTION, s_mediator.getTaskManager().describeUndo());
		s_redo.setEnabled(s_mediator.getTaskManager().canRedo());
		s_redo.putValue(Action.SHORT_DESCRIPTION, s_mediator.getTaskManager().describeRedo());
		// Cut and delete never clear the clipboard, so one copy can be pasted any number of times.
		s_paste.setEnabled(s_clipboard != null);
		ActionsEvac.updateActions(s_mediator);
	}

	/**
	 * The path is resolved from the root of the system class path. If it is not found, the URL is
	 * null and ImageIcon throws.
	 */
	public static Icon createIcon(String path) {
		return new ImageIcon(ClassLoader.getSystemResource(path));
	}

	private static EltaBex app() {
		return EltaBex.getApp();
	}

	private static JFrame frame() {
		return EltaBex.getApp().getMainFrame();
	}

	/**
	 * Looked up at each call, unlike s_mediator, which stays the model given to init.
	 */
	private static PyroMod model() {
		return EltaBex.getApp().getMediator();
	}

	/**
	 * A null task means the user cancelled or there was nothing to do. It is dropped so nothing
	 * reaches the undo history.
	 */
	private static void exec(Task task, String desc) {
		if (task != null)
			model().getTaskManager().exec(task, desc);
	}

	// ---------------------------------------------------------------- getters

	public static guiAction getUndoAction() { return s_undo; }
	public static guiAction getRedoAction() { return s_redo; }
	public static guiAction getCutAction() { return s_cut; }
	public static guiAction getCopyAction() { return s_copy; }
	public static guiAction getCopyFDSAction() { return s_copyFDS; }
	public static guiAction getPasteAction() { return s_paste; }
	public static guiAction getDeleteAction() { return s_delete; }
	public static guiAction getEditNodeAction() { return s_editNode; }
	public static guiAction getAddWallAction() { return s_addWall; }
	public static guiAction getAddHoleAction() { return s_addHole; }
	public static guiAction getAddVentAction() { return s_addVent; }
	public static guiAction getAddSlabAction() { return s_addSlab; }
	public static guiAction getAddPartCloudAction() { return s_addPartCloud; }
	public static guiAction getAddGroupAction() { return s_addGroup; }
	public static guiAction getAddToGroupAction() { return s_addToGroup; }
	public static guiAction getTranslateAction() { return s_translate; }
	public static guiAction getMirrorAction() { return s_mirror; }
	public static guiAction getScaleAction() { return s_scale; }
	public static guiAction getRotateAction() { return s_rotate; }
	public static guiAction getRasterizeAction() { return s_rasterize; }
	public static guiAction getGridAction() { return s_grid; }
	public static guiAction getMaterialManagerAction() { return s_material; }
	public static guiAction getSurfaceManagerAction() { return s_surface; }
	public static guiAction getExSpecListAction() { return s_exSpec; }
	public static guiAction getReactionManagerAction() { return s_reaction; }
	public static guiAction getParticleAction() { return s_particle; }
	public static guiAction getHeatLinkModelManagerAction() { return s_heatLinkModels; }
	public static guiAction getSmokeDetectorModelsAction() { return s_smokeLinkModels; }
	public static guiAction getSprayModelManagerAction() { return s_sprayModels; }
	public static guiAction getSprinklerLinkModelManagerAction() { return s_sprinklerLinkModels; }
	public static guiAction getProfListAction() { return s_profList; }
	public static guiAction getSliceAction() { return s_slice; }
	public static guiAction getBoundaryConditionAction() { return s_boundary; }
	public static guiAction getIsosurfaceAction() { return s_isosurface; }
	public static guiAction getPlot3DAction() { return s_plot3D; }
	public static guiAction getEditSimulationPropertiesAction() { return s_simProps; }
	public static guiAction getRunFDSAction() { return s_runFDS; }
	public static guiAction getResumeFDSAction() { return s_resumeFDS; }
	public static guiAction getRunFDSmpiAction() { return s_runFDSmpi; }
	public static guiAction getResumeFDSmpiAction() { return s_resumeFDSmpi; }
	public static guiAction getRunFDSClusterAction() { return s_runFDSCluster; }
	public static guiAction getResumeFDSClusterAction() { return s_resumeFDSCluster; }
	public static guiAction getSmokeviewPreviewAction() { return s_smokeviewPreview; }
	public static guiAction getRunSmokeviewAction() { return s_runSmokeview; }
	public static Action getTCPlotsAction() { return TC_PLOTS_ACTION; }
	public static guiAction getHideNodeAction() { return s_hideNode; }
	public static guiAction getShowNodeAction() { return s_showNode; }
	public static guiAction getHideUnselectedNodeAction() { return s_hideUnselected; }
	public static guiAction getShowAllNodesAction() { return s_showAll; }
	public static guiAction getProtectAction() { return s_protect; }
	public static guiAction getImportDXFAction() { return s_importDXF; }

	// ---------------------------------------------------------------- editors

	/**
	 * Opens the manager dialog of the type of obj with obj selected (or the first entry when obj is
	 * null); the dialogs edit the model's live managers.
	 */
	private static void editManaged(Class<?> type, Object sel) {
		PyroMod m = model();
		JFrame f = frame();
		// sel is cast to the chosen type, so it must be null or of that type. A type with no
		// branch here opens nothing.
		if (type == Grid.class) {
			GridManagerDlg dlg = new GridManagerDlg(f);
			dlg.init(m.getGridManager(), (Grid)sel);
			dlg.doModal();
		} else if (type == Material.class) {
			MaterialManagerDlg dlg = new MaterialManagerDlg(f);
			dlg.init(m.getMaterialMgr(), (Material)sel);
			dlg.doModal();
		} else if (type == Surface.class) {
			SurfaceManagerDlg dlg = new SurfaceManagerDlg(f);
			dlg.init(m.getSurfaceMgr(), (Surface)sel);
			dlg.doModal();
		} else if (type == ExSpec.class) {
			// The species dialog ignores sel and opens without a preselected entry.
			ExSpecManagerDlg dlg = new ExSpecManagerDlg(f);
			dlg.init(m.getExSpecList());
			dlg.doModal();
		} else if (type == Reaction.class) {
			ReactionManagerDlg dlg = new ReactionManagerDlg(f);
			dlg.init(m.getReactions(), (Reaction)sel);
			dlg.doModal();
		} else if (type == Particle.class) {
			ParticleManagerDlg dlg = new ParticleManagerDlg(f);
			dlg.init(m.getPartList(), (Particle)sel);
			dlg.doModal();
		} else if (type == HeatLinkModel.class) {
			HeatLinkModelManagerDlg dlg = new HeatLinkModelManagerDlg(f);
			dlg.init(m.getHeatLinkModels(), (HeatLinkModel)sel);
			dlg.doModal();
		} else if (type == SmokeLinkModel.class) {
			SmokeLinkModelMgrDlg dlg = new SmokeLinkModelMgrDlg(f);
			dlg.init(m.getSmokeLinkModels(), (SmokeLinkModel)sel);
			dlg.doModal();
		} else if (type == SprayModel.class) {
			SprayModelManagerDlg dlg = new SprayModelManagerDlg(f);
			dlg.init(m.getSprayModels(), (SprayModel)sel);
			dlg.doModal();
		} else if (type == SprinklerLinkModel.class) {
			SprinklerLinkModelManagerDlg dlg = new SprinklerLinkModelManagerDlg(f);
			dlg.init(m.getSprinklerLinkModels(), (SprinklerLinkModel)sel);
			dlg.doModal();
		} else if (type == Zone.class) {
			ZoneDlg dlg = new ZoneDlg(f);
			dlg.init(m.getZoneMgr(), (Zone)sel);
			dlg.doModal();
		} else if (type == ControlBridge.class) {
			ControlDlg dlg = new ControlDlg(f);
			dlg.init(m.getControls(), (ControlBridge)sel);
			dlg.doModal();
		} else if (type == IMeasurementStat.class) {
			StatisticsDlg dlg = new StatisticsDlg(f);
			dlg.init(m.getMsrStatMgr(), (IMeasurementStat)sel);
			dlg.doModal();
		} else if (type == HvacComponent.class) {
			HvacManagerDlg dlg = new HvacManagerDlg(f, app().getUnitSystem());
			dlg.init(m.getHvacList(), (HvacComponent)sel);
			dlg.doModal();
		}
	}

	public static void editParticles(Particle sel) { editManaged(Particle.class, sel); }
	public static void editSprayModel(SprayModel sel) { editManaged(SprayModel.class, sel); }
	public static void editSprinklerLinkModels(SprinklerLinkModel sel) { editManaged(SprinklerLinkModel.class, sel); }
	public static void editHeatLinkModels(HeatLinkModel sel) { editManaged(HeatLinkModel.class, sel); }
	public static void editSmokeLinkModels(SmokeLinkModel sel) { editManaged(SmokeLinkModel.class, sel); }

	/** The managed types, most specific first, that editManaged opens a manager for. */
	private static final Class<?>[] MANAGED_TYPES = {
		Grid.class, Material.class, Surface.class, ExSpec.class, Reaction.class, Particle.class,
		HeatLinkModel.class, SmokeLinkModel.class, SprayModel.class, SprinklerLinkModel.class,
		Zone.class, ControlBridge.class, IMeasurementStat.class, HvacComponent.class
	};

	/** The evac types, with the evac menu action that edits each. */
	private static Object[][] getEvacEditors() {
		return new Object[][] {
			{ Pers.class, ActionsEvac.EDIT_PERS }, { Evac.class, ActionsEvac.EDIT_EVAC },
			{ Evho.class, ActionsEvac.EDIT_EVHO }, { Exit.class, ActionsEvac.EDIT_EXIT },
			{ Entr.class, ActionsEvac.EDIT_ENTR }, { Door.class, ActionsEvac.EDIT_DOOR },
			{ Corr.class, ActionsEvac.EDIT_CORR }, { Evss.class, ActionsEvac.EDIT_EVSS }
		};
	}

	/**
	 * Edits the selection: geometry in one FDSObjectDialog, a device in its own dialog, anything
	 * else in its manager dialog.
	 */
	public static void editSelectedNode() {
		PyroMod m = model();
		Set<Object> sel = m.getSelectionModel().getSelection();
		if (sel.isEmpty())
			return;
		// Geometry takes precedence. If any is selected, all selected geometry is edited together
		// in one dialog, any other selected objects are ignored, and the parent shown is that of
		// the first object.
		List<FDSObject> objs = m.getSelectionModel().getSelObst();
		if (!objs.isEmpty()) {
			FDSComposite parent = objs.get(0).getParent();
			FDSObjectDialog dlg = new FDSObjectDialog(frame(), m, objs, parent, FDSObjectDialog.EDIT);
			if (dlg.doModal() == 1)
				dlg.saveValues(objs);
			return;
		}
		// Without geometry, only the first object in the selection's iteration order is edited.
		Object obj = sel.iterator().next();
		if (obj instanceof IDevice) {
			editDevice((IDevice)obj);
			return;
		}
		// The first type that matches wins, so this order decides which manager opens for an
		// object that is an instance of more than one type.
		for (Class<?> type : MANAGED_TYPES) {
			if (type.isInstance(obj)) {
				editManaged(type, obj);
				return;
			}
		}
		for (Object[] ed : getEvacEditors()) {
			if (((Class<?>)ed[0]).isInstance(obj)) {
				((Action)ed[1]).actionPerformed(new ActionEvent(frame(), ActionEvent.ACTION_PERFORMED, null));
				return;
			}
		}
	}

	/**
	 * Loads the device into the dialog of its kind; OK saves the edits as one task.
	 */
	private static void editDevice(final IDevice devc) {
		// Null for a device kind with no dialog here, in which case nothing opens.
		final ADeviceDlg dlg = newDeviceDlg(devc, frame(), model());
		if (dlg == null)
			return;
		dlg.load(devc);
		if (dlg.doModal() == 1) {
			// The save runs when the task manager executes the task, so the edit becomes one undo
			// step.
			exec(new melvotra.util.AOneTimeTask() {
				public void run() {
					dlg.save(devc);
				}
			}, __("Edit Device"));
		}
	}

	/**
	 * The first matching check wins. A type that extends another type in this list must be tested
	 * before it.
	 */
	private static ADeviceDlg newDeviceDlg(IDevice devc, JFrame f, PyroMod m) {
		if (devc instanceof AspiratorSampler) return new AspiratorSamplerDlg(f, m);
		if (devc instanceof Aspirator) return new AspiratorDlg(f, m);
		if (devc instanceof GasPointMeasurer) return new GasPointDevicesDlg(f, m);
		if (devc instanceof SolidPointMeasurer) return new SolidPointDeviceDlg(f, m);
		if (devc instanceof FlowMeasurer) return new FlowMeasurerDlg(f, m);
		if (devc instanceof LayerMeasurer) return new LayerInformationMeasurerDlg(f, m);
		if (devc instanceof AABoxMeasurer) return new HeatReleaseRateMeasurerDlg(f, m);
		if (devc instanceof PathObscurationMeasurer) return new PathObscurationMeasurerDlg(f, m);
		if (devc instanceof CableFailDetector) return new CableFailDetectorDlg(f, m);
		if (devc instanceof HeatDetector) return new HeatDetectorDlg(f, m);
		if (devc instanceof SmokeDetector) return new SmokeDetectorDlg(f, m);
		if (devc instanceof Sprinkler) return new SprinklerDlg(f, m);
		if (devc instanceof Nozzle) return new NozzleDlg(f, m);
		if (devc instanceof SprinklerLink) return new SprinklerLinkDlg(f, m);
		if (devc instanceof DryPipe) return new DryPipeDlg(f, m);
		return null;
	}

	/**
	 * The context menu for the given selection: the editing actions that apply to it.
	 */
	public static JPopupMenu getContextMenu(Set<?> selected) {
		// The shared actions keep the enabled state updateActions gives them. The
		// SelectionTaskActions below are made fresh for each menu and are always enabled.
		JPopupMenu menu = new JPopupMenu();
		menu.add(s_editNode);
		menu.addSeparator();
		menu.add(s_cut);
		menu.add(s_copy);
		menu.add(s_copyFDS);
		menu.add(s_paste);
		menu.add(s_delete);
		boolean geom = false, grids = false, pyro = false;
		int solids = 0;
		for (Object o : selected) {
			geom |= o instanceof FDSObject;
			grids |= o instanceof Grid;
			pyro |= o instanceof IPyroObject;
			// Counts obstructions and holes. For example, three obstructions offer Explode and
			// both groupings, while two obstructions plus one other object offer only Explode.
			if (o instanceof IObstruction || o instanceof IHole)
				solids++;
		}
		if (geom) {
			menu.addSeparator();
			menu.add(s_addToGroup);
			menu.add(s_translate);
			menu.add(s_mirror);
			menu.add(s_scale);
			menu.add(s_rotate);
			menu.add(s_rasterize);
			menu.addSeparator();
			menu.add(s_hideNode);
			menu.add(s_showNode);
			menu.add(s_hideUnselected);
		}
		if (pyro)
			menu.addSeparator();
		if (solids > 0)
			menu.add(new SelectionTaskAction(__("Explode"), 0));
		if (solids > 1 && solids == selected.size()) {
			menu.add(new SelectionTaskAction(__("Group into Obstruction"), 1));
			menu.add(new SelectionTaskAction(__("Group into Hole"), 2));
		}
		// Sort Group is offered only when exactly one object, a group, is selected.
		if (selected.size() == 1 && selected.iterator().next() instanceof FDSComposite)
			menu.add(new SelectionTaskAction(__("Sort Group"), 3));
		if (grids)
			menu.add(new SelectionTaskAction(__("Open Mesh Boundaries"), 4));
		if (pyro) {
			menu.add(new SelectionTaskAction(__("Select Referencing Objects"), 5));
			menu.add(new SelectionTaskAction(__("Activate"), 6));
			menu.add(new SelectionTaskAction(__("Deactivate"), 7));
			menu.add(new SelectionTaskAction(__("Add to Additional Records"), 8));
		}
		return menu;
	}

	// ---------------------------------------------------------------- delete, copy, paste

	/**
	 * The manager that holds obj in the model: its group for geometry, else the model's manager of
	 * its type.
	 */
	private static IPyroManager getManager(PyroMod m, IPyroObject obj) {
		// Geometry is held by its parent group, and each other type by the model's manager for it.
		// Null means the object cannot be deleted this way.
		if (obj instanceof FDSObject) return ((FDSObject)obj).getParent();
		if (obj instanceof IDevice) return m.getDevices();
		if (obj instanceof Grid) return m.getGridManager();
		if (obj instanceof Material) return m.getMaterialMgr();
		if (obj instanceof Surface) return m.getSurfaceMgr();
		if (obj instanceof ExSpec) return m.getExSpecList();
		if (obj instanceof Reaction) return m.getReactions();
		if (obj instanceof Particle) return m.getPartList();
		if (obj instanceof HeatLinkModel) return m.getHeatLinkModels();
		if (obj instanceof SmokeLinkModel) return m.getSmokeLinkModels();
		if (obj instanceof SprayModel) return m.getSprayModels();
		if (obj instanceof SprinklerLinkModel) return m.getSprinklerLinkModels();
		if (obj instanceof Zone) return m.getZoneMgr();
		if (obj instanceof ControlBridge) return m.getControls();
		if (obj instanceof IMeasurementStat) return m.getMsrStatMgr();
		if (obj instanceof HvacComponent) return m.getHvacList();
		if (obj instanceof Pers) return m.getPersList();
		if (obj instanceof Evac) return m.getEvacList();
		if (obj instanceof Entr) return m.getEntrList();
		if (obj instanceof Evho) return m.getEvhoList();
		if (obj instanceof Exit) return m.getExitList();
		if (obj instanceof Door) return m.getDoorList();
		if (obj instanceof Corr) return m.getCorrList();
		if (obj instanceof Evss) return m.getEvssList();
		return null;
	}

	/** The kind of obj as the replacement dialogs name it (e.g. "surface"). */
	private static String getTypeLabel(IPyroObject obj) {
		if (obj instanceof IDevice) return __("device");
		if (obj instanceof Grid) return __("mesh");
		if (obj instanceof Material) return __("material");
		if (obj instanceof Surface) return __("surface");
		if (obj instanceof ExSpec) return __("extra species");
		if (obj instanceof Reaction) return __("reaction");
		if (obj instanceof Particle) return __("particle");
		if (obj instanceof HeatLinkModel) return __("heat link model");
		if (obj instanceof SmokeLinkModel) return __("smoke link model");
		if (obj instanceof SprayModel) return __("spray model");
		if (obj instanceof SprinklerLinkModel) return __("sprinkler link model");
		if (obj instanceof Zone) return __("zone");
		if (obj instanceof ControlBridge) return __("control");
		if (obj instanceof IMeasurementStat) return __("statistic");
		if (obj instanceof HvacComponent) return __("HVAC Component");
		if (obj instanceof Pers) return __("Person Type");
		if (obj instanceof Evac) return __("EVAC");
		if (obj instanceof Entr) return __("ENTR");
		if (obj instanceof Evho) return __("EVHO");
		if (obj instanceof Exit) return __("EXIT");
		if (obj instanceof Door) return __("DOOR");
		if (obj instanceof Corr) return __("CORR");
		if (obj instanceof Evss) return __("EVSS");
		return null;
	}

	/**
	 * One task removing the objects from their managers. Objects other objects still use are
	 * replaced by what the user picks for each; null if the user cancels or one cannot go.
	 */
	public static Task getDeleteTask(PyroMod pm, List<IPyroObject> objs) {
		// Insertion order keeps the managers, and so the replacement prompts and removal tasks, in
		// the order their first objects were selected.
		Map<IPyroManager, List<IPyroObject>> byMgr = new LinkedHashMap<IPyroManager, List<IPyroObject>>();
		for (IPyroObject obj : objs) {
			IPyroManager mgr = getManager(pm, obj);
			// Objects with no known manager are skipped, so a selection made only of them deletes
			// nothing.
			if (mgr == null)
				continue;
			List<IPyroObject> l = byMgr.get(mgr);
			if (l == null)
				byMgr.put(mgr, l = new ArrayList<IPyroObject>());
			l.add(obj);
		}
		// Null tells exec to do nothing, so no empty step reaches the undo history.
		if (byMgr.isEmpty())
			return null;
		CompositeTask<PyroMod> task = new CompositeTask<PyroMod>(pm);
		for (Map.Entry<IPyroManager, List<IPyroObject>> e : byMgr.entrySet()) {
			IPyroManager mgr = e.getKey();
			List repls;
			if (mgr instanceof FDSComposite) {
				// geometry is referenced by nothing that could take a replacement
				repls = new ArrayList<Object>(Collections.nCopies(e.getValue().size(), null));
			} else {
				// The user is asked once per manager, with the label of its first object.
				// Cancelling any prompt drops the whole delete; nothing has been removed yet.
				repls = app().getReplacementsFor(mgr, getTypeLabel(e.getValue().get(0)), (List)e.getValue(), null);
				if (repls == null)
					return null;
			}
			// All removals go into one composite task, so a single undo brings every object back.
			task.addTask(mgr.taskRemoveAll(e.getValue(), repls));
		}
		return task;
	}

	/**
	 * Stands for an object of the source model that the target model already has under the same
	 * name: copies keep referring to the target's own object.
	 */
	private static class ExistingRef implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Position in the existing list of copyObjects. It is only meaningful for the stream pair
		 * that wrote it.
		 */
		final int index;
		ExistingRef(int index) { this.index = index; }
	}

	/**
	 * Copies objs (with what they depend on) into dst. An object dst already has under the same
	 * name is, for the objects given, replaced, kept or added under a new name as the user
	 * chooses; what they only depend on keeps dst's own.
	 *
	 * @return false if nothing was copied (cancelled)
	 */
	public static boolean doTransfer(PyroMod src, PyroMod dst, Set<IPyroObject> objs) {
		// The copies are made against dst, so what dst already has by name is reused rather than
		// duplicated.
		List<IPyroObject> copies = copyObjects(dst, objs);
		return copies != null && pasteObjects(dst, copies);
	}

	/**
	 * Deep copies of objs, followed by copies of the managed objects they depend on that dst lacks;
	 * where dst has such an object already, the copies refer to dst's.
	 */
	private static List<IPyroObject> copyObjects(PyroMod dst, Collection<? extends IPyroObject> objs) {
		DepSnapshot deps = new DepSnapshot();
		deps.add(null, objs);
		deps.removeMappings(objs);
		// Keyed by identity, so two distinct source objects that compare equal still get separate
		// entries. The value is the object's index in existing.
		final Map<Object, Integer> existingIx = new IdentityHashMap<Object, Integer>();
		final List<Object> existing = new ArrayList<Object>();
		List<IPyroObject> all = new ArrayList<IPyroObject>(objs);
		// A dependency whose type dst has no paster for is neither listed nor mapped. It travels
		// only as part of whatever references it.
		for (IPyroObject dep : deps.getAllDependedOn()) {
			PyroMod.IPaster<IPyroObject> paster = dst.getPaster(dep.getClass());
			if (paster == null)
				continue;
			IPyroObject ex = paster.getExisting(dep);
			if (ex != null) {
				existingIx.put(dep, existing.size());
				existing.add(ex);
			} else {
				all.add(dep);
			}
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Serializing and reading back the list is the deep copy. On the way out, any object
			// dst already has is written as an ExistingRef; on the way in, resolveObject turns it
			// into dst's object. For example, a depended-on surface found in dst as the first
			// existing object is written as ExistingRef(0), and every copy that referred to it
			// then refers to existing.get(0).
			ObjectOutputStream out = new ObjectOutputStream(bytes) {
				{ enableReplaceObject(true); }
				protected Object replaceObject(Object obj) {
					Integer ix = existingIx.get(obj);
					return ix == null ? obj : new ExistingRef(ix);
				}
			};
			out.writeObject(all);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
				{ enableResolveObject(true); }
				protected Object resolveObject(Object obj) {
					return obj instanceof ExistingRef ? existing.get(((ExistingRef)obj).index) : obj;
				}
			};
			// The list read back is the one written: the given objects first, in their order, then
			// the dependencies dst lacked.
			return (List<IPyroObject>)in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(frame(), e.toString(), __("Copy Error"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/**
	 * Nothing is executed until the end. Geometry is gathered and added to the paste location in
	 * one step; every other copy goes through the paster for its type and is dropped if there is
	 * none.
	 */
	private static boolean pasteObjects(PyroMod dst, List<IPyroObject> copies) {
		CompositeTask<PyroMod> task = new CompositeTask<PyroMod>(dst);
		List<FDSObject> geom = new ArrayList<FDSObject>();
		for (IPyroObject o : copies) {
			if (o instanceof FDSObject) {
				geom.add((FDSObject)o);
				continue;
			}
			PyroMod.IPaster<IPyroObject> paster = dst.getPaster(o.getClass());
			if (paster == null)
				continue;
			IPyroObject ex = paster.getExisting(o);
			if (ex == null) {
				paster.taskMakeUniqueAndAdd(task, o);
				continue;
			}
			// The option index is the choice: 0 replaces dst's object, 1 keeps it and adds nothing
			// for this copy, and 2 adds the copy under a new name. Option 2 exists only when
			// canMakeUnique allows it.
			List<String> opts = new ArrayList<String>(Arrays.asList(__("Replace"), __("Keep Existing")));
			if (paster.canMakeUnique(o))
				opts.add(__("Add with New Name"));
			int ch = JOptionPane.showOptionDialog(frame(),
					String.format(__("%s already exists."), paster.describeObject(o)),
					__("Paste"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
					opts.toArray(), opts.get(0));
			// Closing the dialog abandons the whole paste, including copies already queued,
			// because the composite task has not been run.
			if (ch < 0)
				return false;
			if (ch == 0)
				task.addTask(paster.taskReplace(ex, o));
			else if (ch == 2)
				paster.taskMakeUniqueAndAdd(task, o);
		}
		// Wrapping the paste in a SelectTask leaves the pasted geometry selected. A paste without
		// geometry leaves the selection as it was.
		if (!geom.isEmpty()) {
			FDSComposite loc = dst.getObstPasteLocation();
			task.addTask(loc.taskAddAll(geom));
			SelectTask selTask = new SelectTask(dst, geom);
			selTask.addTask(task);
			dst.getTaskManager().exec(selTask, __("Paste"));
		} else {
			dst.getTaskManager().exec(task, __("Paste"));
		}
		// True even when every choice kept the existing objects; the empty task is still executed.
		return true;
	}

	/**
	 * Writes the objects, with what they depend on, to an FDS file the user picks (starting from
	 * suggested, or the folder kept under lastDirKey).
	 *
	 * @return the file written, or null if cancelled or failed
	 */
	public static File exportToFile(Component parent, File suggested, PyroMod model,
			Collection<? extends IPyroObject> objs, String lastDirKey) {
		EltaBex app = app();
		if (suggested == null) {
			File dir = app.getLastDir(lastDirKey);
			// With no remembered folder the suggestion is a bare file name, relative to the
			// working folder.
			suggested = dir == null ? new File(__("database.fds")) : new File(dir, __("database.fds"));
		}
		File f = EltaBex.getFilenames().getSaveFile(parent, __("Export to FDS File"), suggested, "fds",
				__("FDS 5 Input Files"));
		if (f == null)
			return null;
		try {
			// Only an IOException is caught here.
			FDS.newRenderer(model).renderFile(f, app.getFDSRenderProps(), objs);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(parent, __("An error occurred creating the file") + ":\n" + e.getMessage(),
					__("File Error"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// The folder is remembered only after a successful write.
		app.setLastDir(lastDirKey, f);
		return f;
	}

	private static List<IPyroObject> getSelectedPyroObjs() {
		List<IPyroObject> l = new ArrayList<IPyroObject>();
		for (Object o : model().getSelectionModel().getSelection())
			if (o instanceof IPyroObject)
				l.add((IPyroObject)o);
		return l;
	}

	/**
	 * The selection is serialized now, so later edits to the originals do not change what a paste
	 * brings. Each paste reads a fresh set from the bytes. If writing fails, the previous
	 * clipboard contents stay.
	 */
	private static void copySelection() {
		List<IPyroObject> objs = getSelectedPyroObjs();
		if (objs.isEmpty())
			return;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new ArrayList<IPyroObject>(objs));
			out.close();
			s_clipboard = bytes.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		updateActions();
	}

	private static class UndoAction extends guiAction {
		public UndoAction() {
			super(__("&Undo"), guiUtil.loadEltaBexIcon("undo16.png"));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, MENU_MASK));
		}
		public void actionPerformed(ActionEvent e) { model().getTaskManager().undo(); }
	}

	private static class RedoAction extends guiAction {
		public RedoAction() {
			super(__("&Redo"), guiUtil.loadEltaBexIcon("redo16.png"));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, MENU_MASK));
		}
		public void actionPerformed(ActionEvent e) { model().getTaskManager().redo(); }
	}

	private static class CopyAction extends guiAction {
		public CopyAction() {
			super(__("&Copy"), guiUtil.loadEltaBexIcon("copy16.png"));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, MENU_MASK));
		}
		public void actionPerformed(ActionEvent e) { copySelection(); }
	}

	private static class CutAction extends guiAction {
		public CutAction() {
			super(__("Cu&t"), guiUtil.loadEltaBexIcon("cut16.png"));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, MENU_MASK));
		}
		public void actionPerformed(ActionEvent e) {
			// The copy is taken before the delete. If the user cancels the delete's replacement
			// prompt, the clipboard still holds the copy and nothing is removed.
			copySelection();
			exec(getDeleteTask(model(), getSelectedPyroObjs()), __("Cut"));
		}
	}

	private static class PasteAction extends guiAction {
		public PasteAction() {
			super(__("&Paste"), guiUtil.loadEltaBexIcon("paste16.png"));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_MASK));
		}
		public void actionPerformed(ActionEvent e) {
			if (s_clipboard == null)
				return;
			try {
				// Each paste reads its own objects from the bytes, so pasting twice gives two
				// independent sets.
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(s_clipboard));
				List<IPyroObject> objs = (List<IPyroObject>)in.readObject();
				// the clipboard holds copies made apart from any model: bring them in as from another
				List<IPyroObject> copies = copyObjects(model(), objs);
				if (copies != null)
					pasteObjects(model(), copies);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/** Puts the selection, as FDS records, on the system clipboard. */
	private static class CopyFDSAction extends guiAction {
		public CopyFDSAction() {
			super(__("Copy as FDS Text"));
		}
		public void actionPerformed(ActionEvent e) {
			FDSStringRenderer text = new FDSStringRenderer(app().getFDSRenderProps());
			FDS.newRenderer(model()).renderObjects(text, getSelectedPyroObjs());
			// StringSelection carries plain text, and no clipboard owner is given.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					new StringSelection(text.toString()), null);
		}
	}

	private static class DeleteAction extends guiAction {
		public DeleteAction() {
			super(__("&Delete"), guiUtil.loadEltaBexIcon("delete16.png"));
			// Delete has no modifier, unlike the Ctrl shortcuts above.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		}
		public void actionPerformed(ActionEvent e) {
			exec(getDeleteTask(model(), getSelectedPyroObjs()), __("Delete"));
		}
	}

	private static class EditNodeAction extends guiAction {
		public EditNodeAction() {
			super(__("&Properties..."), guiUtil.loadEltaBexIcon("properties16.png"));
			putValue(SHORT_DESCRIPTION, __("Edit the Selected Objects"));
		}
		public void actionPerformed(ActionEvent e) { editSelectedNode(); }
	}

	// ---------------------------------------------------------------- model menu

	private static class EditLibrariesAction extends guiAction {
		public EditLibrariesAction() { super(__("Libraries...")); }
		public void actionPerformed(ActionEvent e) {
			new LibraryDlg(frame(), Surface.class).doModal();
		}
	}

	private static class ZonesAction extends guiAction {
		public ZonesAction() { super(__("Edit Zones..."), guiUtil.loadEltaBexIcon("zones16.png")); }
		public void actionPerformed(ActionEvent e) { editManaged(Zone.class, null); }
	}

	private static class ControlsAction extends guiAction {
		public ControlsAction() { super(__("Activation Controls...")); }
		public void actionPerformed(ActionEvent e) { editManaged(ControlBridge.class, null); }
	}

	private static class StatisticsAction extends guiAction {
		public StatisticsAction() { super(__("Statistics..."), guiUtil.loadEltaBexIcon("stat16.png")); }
		public void actionPerformed(ActionEvent e) { editManaged(IMeasurementStat.class, null); }
	}

	private static class ManagerAction extends guiAction {
		private final Class<?> d_type;
		public ManagerAction(String name, Icon icon, Class<?> type) {
			super(name, icon);
			d_type = type;
		}
		public void actionPerformed(ActionEvent e) { editManaged(d_type, null); }
	}

	/**
	 * Opens the add dialog for a new object made by newObject; OK adds it to the chosen group.
	 */
	private static abstract class AddObjectAction extends guiAction {
		public AddObjectAction(String name, Icon icon) {
			super(name, icon);
		}
		protected abstract FDSObject newObject(PyroMod m);
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			// A fixed-size list of one new object, which the dialog fills in. Nothing is added if
			// the user cancels.
			List<FDSObject> objs = Arrays.asList(newObject(m));
			FDSObjectDialog dlg = new FDSObjectDialog(frame(), m, objs, m.getObstPasteLocation(), FDSObjectDialog.ADD);
			if (dlg.doModal() == 1)
				dlg.saveValues(objs);
		}
	}

	private static AABoxGeom unitBox() {
		// A box from 0 to 1 on each axis.
		return new AABoxGeom(new Point3d(0, 0, 0), new Point3d(1, 1, 1), 0);
	}

	private static class AddObstructionAction extends AddObjectAction {
		public AddObstructionAction() { super(__("New Obstruction..."), guiUtil.loadEltaBexIcon("block16_2.gif")); }
		protected FDSObject newObject(PyroMod m) {
			return new Obstruction(__("Obstruction"), unitBox(), new Surface[] { m.getDefaultSurface() });
		}
	}

	private static class AddHoleAction extends AddObjectAction {
		public AddHoleAction() { super(__("New Hole..."), guiUtil.loadEltaBexIcon("hole16.gif")); }
		protected FDSObject newObject(PyroMod m) { return new Hole(__("Hole"), unitBox()); }
	}

	private static class AddVentAction extends AddObjectAction {
		public AddVentAction() { super(__("New Vent..."), guiUtil.loadEltaBexIcon("vent16.gif")); }
		protected FDSObject newObject(PyroMod m) { return new Vent(__("Vent"), m.getDefaultSurface()); }
	}

	private static class AddSlabAction extends AddObjectAction {
		public AddSlabAction() { super(__("New Slab..."), guiUtil.loadEltaBexIcon("triangle.png")); }
		protected FDSObject newObject(PyroMod m) {
			// A 1 by 1 square in the z = 0 plane, extruded 0.1 upwards, so the slab spans z from 0
			// to 0.1.
			ExtrudedPoly slab = new ExtrudedPoly(new NGon(new Point3d(0, 0, 0), new Point3d(1, 0, 0),
					new Point3d(1, 1, 0), new Point3d(0, 1, 0)), new Vector3d(0, 0, 0.1));
			return new Obstruction(__("Slab"), slab, new Surface[] { m.getDefaultSurface() });
		}
	}

	private static class AddPartCloudAction extends AddObjectAction {
		public AddPartCloudAction() { super(__("New Particle Cloud..."), guiUtil.loadEltaBexIcon("partCloud16.gif")); }
		protected FDSObject newObject(PyroMod m) { return new PartCloud(); }
	}

	private static class AddInitRegionAction extends AddObjectAction {
		public AddInitRegionAction() { super(__("New Init Region..."), guiUtil.loadEltaBexIcon("init16.png")); }
		protected FDSObject newObject(PyroMod m) { return new InitRegion(__("Init Region"), unitBox()); }
	}

	private static class AddGroupAction extends guiAction {
		public AddGroupAction() { super(__("New Group..."), guiUtil.loadEltaBexIcon("composite16_2.gif")); }
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			NewGroupDialog dlg = new NewGroupDialog(frame(), m.getObstPasteLocation());
			if (dlg.doModal() == 1)
				exec(new AddGroupTask(m, dlg.getParentComposite(), dlg.getCompositeDescription()), __("New Group"));
		}
	}

	/** Moves the selected geometry into another (or a new) group. */
	private static class AddToGroupAction extends guiAction {
		public AddToGroupAction() { super(__("Change Group...")); }
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			List<FDSObject> objs = m.getSelectionModel().getSelObst();
			if (objs.isEmpty())
				return;
			GroupChooserDlg dlg = new GroupChooserDlg(frame(), m.getObstructions(), objs.get(0).getParent(), objs);
			if (dlg.doModal() != 1)
				return;
			FDSComposite target = dlg.getGroup();
			// The SelectTask is the composite, so the moved geometry stays selected after the move
			// and after undo.
			CompositeTask<PyroMod> task = new SelectTask(m, objs);
			if (dlg.isCreateNew()) {
				FDSComposite comp = new FDSComposite(dlg.getNewText());
				// A new group is created inside the chosen group and becomes the target in its
				// place.
				task.addTask(target.taskAdd(comp));
				target = comp;
			}
			// Removals are grouped by old parent because each taskRemoveAll acts on one group. All
			// removals are queued before the objects are added to the target.
			Map<FDSComposite, List<FDSObject>> byParent = new LinkedHashMap<FDSComposite, List<FDSObject>>();
			for (FDSObject o : objs) {
				List<FDSObject> l = byParent.get(o.getParent());
				if (l == null)
					byParent.put(o.getParent(), l = new ArrayList<FDSObject>());
				l.add(o);
			}
			for (Map.Entry<FDSComposite, List<FDSObject>> en : byParent.entrySet())
				task.addTask(en.getKey().taskRemoveAll(en.getValue(),
						new ArrayList<FDSObject>(Collections.<FDSObject>nCopies(en.getValue().size(), null))));
			task.addTask(target.taskAddAll(objs));
			exec(task, __("Change Group"));
		}
	}

	/** Translate (0), mirror (1), scale (2) or rotate (3) the selected geometry. */
	private static class TransformAction extends guiAction {
		private final int d_kind;
		public TransformAction(String name, int kind) {
			// Only translate (0) and rotate (3) have icons.
			super(name, kind == 0 ? guiUtil.loadEltaBexIcon("move.png") : kind == 3 ? guiUtil.loadEltaBexIcon("rotateObj.png") : null);
			d_kind = kind;
		}
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			List<IGeomSrc> objs = new ArrayList<IGeomSrc>();
			for (Object o : m.getSelectionModel().getSelection())
				if (o instanceof IGeomSrc)
					objs.add((IGeomSrc)o);
			if (objs.isEmpty())
				return;
			switch (d_kind) {
				case 0: new TranslateDialog(m, objs).doModal(); break;
				case 1: new MirrorDialog(m, objs).doModal(); break;
				case 2: new ScaleDialog(m, objs).doModal(); break;
				// Any kind other than 0 to 2 opens the rotate dialog.
				default: new RotateDialog(m, objs).doModal(); break;
			}
		}
	}

	/** Converts the selected geometry to blocks on the meshes, with the options chosen. */
	private static class RasterizeAction extends guiAction {
		public RasterizeAction() { super(__("Convert to Blocks..."), guiUtil.loadEltaBexIcon("rasterized16.gif")); }
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			List<FDSObject> objs = m.getSelectionModel().getSelObst();
			if (objs.isEmpty())
				return;
			RasterizationPropsDlg dlg = new RasterizationPropsDlg();
			// The dialog starts from the model's options; the values saved from it are the ones
			// this conversion uses.
			dlg.load(m.getRastOptions());
			if (dlg.doModal() == 1)
				exec(new RasterizeTask(m, objs, dlg.save()), __("Convert to Blocks"));
		}
	}

	/**
	 * Runs a task of the context menu on the selection: explode (0), group into an obstruction (1)
	 * or a hole (2), sort the group (3), open the meshes (4), select what references it (5),
	 * activate (6), deactivate (7), or append its FDS records to the additional records (8).
	 */
	private static class SelectionTaskAction extends guiAction {
		private final int d_kind;
		public SelectionTaskAction(String name, int kind) {
			super(name);
			d_kind = kind;
		}
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			// Both lists are built up front. Geometry tasks use the first, and the other tasks use
			// every selected model object.
			List<FDSObject> geom = m.getSelectionModel().getSelObst();
			List<IPyroObject> objs = getSelectedPyroObjs();
			Task task;
			switch (d_kind) {
				case 0: task = new ExplodeTask(m, geom); break;
				case 1: task = new GroupGeomTask(m, geom, GroupGeomTask.ConvertType.OBSTRUCTION); break;
				case 2: task = new GroupGeomTask(m, geom, GroupGeomTask.ConvertType.HOLE); break;
				// The sort task is given only the model, not the selected group.
				case 3: task = new SortTreeTask(m); break;
				case 4: task = new OpenGridsTask(m, m.getSelectionModel().getSelected(Grid.class)); break;
				case 5:
					// only selects, and a task that cannot be undone would clear the undo history
					new ReferenceObstTask(m, objs).run();
					return;
				case 6: task = new SetEnabledSomeObjsTask(m, objs, true); break;
				case 7: task = new SetEnabledSomeObjsTask(m, objs, false); break;
				// Kind 8, or any other value: the selection is rendered as FDS text and appended
				// as one undoable task.
				default:
					FDSStringRenderer text = new FDSStringRenderer(app().getFDSRenderProps());
					FDS.newRenderer(m).renderObjects(text, objs);
					task = new InsertAdditionalRecordsTask(m, text.toString());
			}
			// The action's name is also the undo description.
			exec(task, (String)getValue(NAME));
		}
	}

	// ---------------------------------------------------------------- devices menu

	/**
	 * Opens the dialog for a new device; OK adds the device it makes to the model.
	 */
	private static abstract class NewDeviceAction extends guiAction {
		public NewDeviceAction(String name) {
			// "..." is appended here, so each NEW_ action's name is given without it.
			super(name + "...");
		}
		protected abstract ADeviceDlg newDlg(JFrame f, PyroMod m);
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			ADeviceDlg dlg = newDlg(frame(), m);
			if (dlg.doModal() == 1) {
				// save(null) makes a new device, unlike editDevice, which saves into an existing
				// one.
				IDevice devc = dlg.save(null);
				// Adding inside a SelectTask leaves the new device selected.
				SelectTask task = new SelectTask(m, devc);
				task.addTask(m.getDevices().taskAdd(devc));
				exec(task, __("New Device"));
			}
		}
	}

	// ---------------------------------------------------------------- output menu

	/** Solid profiles (0), slices (1), boundary quantities (2), isosurfaces (3), Plot3D (4). */
	private static class OutputAction extends guiAction {
		private final int d_kind;
		public OutputAction(String name, int kind) {
			// Only the slices entry has an icon.
			super(name, kind == 1 ? guiUtil.loadEltaBexIcon("slices16.png") : null);
			d_kind = kind;
		}
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			JFrame f = frame();
			switch (d_kind) {
				case 0: {
					ProfListDlg dlg = new ProfListDlg(f, app().getUnitSystem().getLengthUnit(), m.getMeasurements());
					dlg.init(m.getProfList());
					if (dlg.doModal() == 1)
						exec(dlg.taskSaveTo(m, m.getProfList()), __("Edit Solid Profiles"));
					break;
				}
				case 1:
					new SlcfDialog(f).doModal();
					break;
				case 2: {
					BoundariesDlg dlg = new BoundariesDlg(f, m);
					if (dlg.doModal() == 1)
						dlg.saveValues();
					break;
				}
				case 3:
					new IsofDialog(f).doModal();
					break;
				// Kind 4, or any other value, opens the Plot3D quantities. At most
				// Plot3d.MAX_QUANTITIES can be chosen, and the dialog's size is kept in the
				// preferences.
				default: {
					MeasurementSetDialog dlg = new MeasurementSetDialog(f, __("Plot3D Quantities"), m.getMeasurements(),
							m.getPlot3d(), Plot3d.MAX_QUANTITIES, PyroPrefs.LastPl3dDlgSizeX, PyroPrefs.LastPl3dDlgSizeY);
					if (dlg.doModal() == 1)
						dlg.saveValues();
				}
			}
		}
	}

	// ---------------------------------------------------------------- FDS menu

	private static class SimulationPropertiesAction extends guiAction {
		public SimulationPropertiesAction() { super(__("Simulation Parameters..."), guiUtil.loadEltaBexIcon("fds_icon16.gif")); }
		public void actionPerformed(ActionEvent e) {
			SimulationPropertiesDlg dlg = new SimulationPropertiesDlg(frame());
			if (dlg.doModal() == 1)
				exec(new SimulationTask(model(), dlg), __("Simulation Parameters"));
		}
	}

	/**
	 * Writes the FDS input file (the last run's, or one the user picks) and runs FDS on it: serial,
	 * parallel on this PC, or on a cluster. Resume first sets FDS to restart from its last dump.
	 */
	private static class RunFDSAction extends guiAction {
		private final FDSRun.Mode d_mode;
		private final boolean d_resume;
		public RunFDSAction(String name, FDSRun.Mode mode, boolean resume) {
			super(name, resume ? null : guiUtil.loadEltaBexIcon("fds_icon16.gif"));
			d_mode = mode;
			d_resume = resume;
		}
		public void actionPerformed(ActionEvent e) {
			EltaBex app = app();
			PyroMod m = model();
			File file = null;
			FDSRun last = m.getLastFDSRun();
			// The last run's input file is reused without asking. Only when there is none is the
			// user asked for a file.
			if (last != null && last.fdsFilepath != null)
				file = new File(last.fdsFilepath);
			ClusterFDSDlg clusterDlg = null;
			if (d_mode == FDSRun.Mode.CLUSTER) {
				clusterDlg = new ClusterFDSDlg(frame(), new ArrayList<Grid>(m.getGridManager().toCollection()), m);
				if (file != null)
					clusterDlg.setFDSFile(file);
				if (clusterDlg.doModal() != 1)
					return;
				// The cluster dialog decides the output file, starting from the last run's. Null
				// from it stops at the next check.
				file = clusterDlg.getOutFile();
			} else if (file == null) {
				file = app.getFDSSaveFile();
			}
			if (file == null)
				return;
			// Autosave happens only when the model already has a file name.
			if (PyroPrefs.getBoolean(PyroPrefs.AUTOSAVE_ON_RUN_FDS) && app.getFilename() != null)
				app.doSave(false);
			// Set before the file is written, because the written file reflects it. It stays set
			// in the model until the next run sets it again.
			m.getSimParams().getMisc().setResume(d_resume);
			// If writing fails, the run is neither recorded nor started.
			if (!app.writeFDSFile(file))
				return;
			// Recorded before FDS starts, so the results, Smokeview and archive actions already
			// point at this file.
			m.setLastFDSRun(new FDSRun(d_mode, file.getAbsolutePath()));
			app.setFDSRunMode(d_mode);

			final FDSRunMonitor mon = new FDSRunMonitor(__("FDS Run") + " - " + file.getName(), file.getAbsolutePath());
			// Read on the event thread before the worker starts, so the worker does not read the
			// model.
			final int nGrids = m.getGridManager().size();
			final Map<String, Integer> hosts = clusterDlg == null ? null : clusterDlg.getHosts();
			// The monitor's start methods wait for FDS to finish: they run off the event thread.
			new Thread() {
				public void run() {
					switch (d_mode) {
						case PARALLEL:
							// A preference picks MPI, given the mesh count, or OpenMP.
							if (PyroPrefs.getBoolean(PyroPrefs.PREF_FDSPARALLEL_USEMPI))
								mon.startFDSmpi(nGrids);
							else
								mon.startFdsOpenMp();
							break;
						case CLUSTER:
							// The MPI location preference is chosen by whether the application
							// runs as 64-bit.
							mon.startClusterFDS(hosts, nGrids, new File(PyroPrefs.getString(
									EltaBex.is64Bit() ? PyroPrefs.PREF_FDSMPILOCATION_X64 : PyroPrefs.PREF_FDSMPILOCATION)));
							break;
						default:
							mon.startFDS();
					}
				}
			}.start();
		}
	}

	/** Runs FDS on the model (written to a temporary folder) and shows the result in Smokeview. */
	private static class SmokeviewPreviewAction extends guiAction {
		public SmokeviewPreviewAction() { super(__("Preview in Smokeview")); }
		public void actionPerformed(ActionEvent e) {
			try {
				// createTempFile reserves a unique name; the empty file is then replaced by a
				// folder of that name.
				File dir = File.createTempFile("eltabex", "");
				dir.delete();
				dir.mkdirs();
				// Only the name part of the suggested file is used; the folder is the temporary
				// one.
				File file = new File(dir, app().suggestFile("fds").getName());
				if (app().writeFDSFile(file)) {
					final FDSRunMonitor mon = new FDSRunMonitor(__("Smokeview Preview"), file.getAbsolutePath());
					new Thread() {
						public void run() { mon.previewSmokeview(); }
					}.start();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/** The FDS input file of the last run, or null. */
	private static File getLastRunFile() {
		if (s_mediator == null)
			return null;
		FDSRun last = s_mediator.getLastFDSRun();
		return last == null || last.fdsFilepath == null ? null : new File(last.fdsFilepath);
	}

	private static class RunSmokeviewAction extends guiAction {
		public RunSmokeviewAction() { super(__("Run Smokeview..."), guiUtil.loadEltaBexIcon("fds_logo.gif")); }
		public void actionPerformed(ActionEvent e) {
			File file = getLastRunFile();
			if (file == null) {
				JOptionPane.showMessageDialog(frame(), __("Please run FDS first."), __("Run Smokeview"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Smokeview opens the file CHID + ".smv" in the folder of the input file.
			final FDSRunMonitor mon = new FDSRunMonitor(__("Smokeview") + " - " + file.getName(), new File(file.getParentFile(),
					FDS5Renderer.getProperCHID(file.getAbsolutePath()) + ".smv").getAbsolutePath());
			new Thread() {
				public void run() { mon.startSmokeview(); }
			}.start();
		}
	}

	/**
	 * Plots the results file CHID+suffix of the last run (a CSV table FDS writes next to its
	 * input) in a TimeHistoryDlg.
	 */
	private static class ViewResultsAction extends guiAction {
		private final String d_suffix;
		public ViewResultsAction(String name, String suffix) {
			super(name + "...", guiUtil.loadEltaBexIcon("stat16.png"));
			d_suffix = suffix;
		}
		public void actionPerformed(ActionEvent e) {
			File file = getLastRunFile();
			// For example, with suffix "_hrr.csv" this is the file CHID + "_hrr.csv" in the input
			// file's folder. TC_PLOTS_ACTION and VIEW_DEVC_RESULTS_ACTION read the same file.
			File csv = file == null ? null : new File(file.getParentFile(),
					FDS5Renderer.getProperCHID(file.getAbsolutePath()) + d_suffix);
			// A missing run, a missing file and a path that is not a regular file all give the
			// same message.
			if (csv == null || !csv.isFile()) {
				JOptionPane.showMessageDialog(frame(), __("No results were found. Please run FDS first."),
						getValue(NAME).toString(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			try {
				new TimeHistoryDlg(frame(), csv).doModal();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(frame(), ex.getMessage(), __("Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Archives the folder of the last run (its input and the results FDS wrote there) into the
	 * folder above it, as a folder or a ZIP file of the name chosen.
	 */
	private static class ArchiveResultsAction extends guiAction {
		public ArchiveResultsAction() { super(__("Archive Results...")); }
		public void actionPerformed(ActionEvent e) {
			File file = getLastRunFile();
			if (file == null)
				return;
			ArchiveResultsDlg dlg = new ArchiveResultsDlg(frame());
			if (dlg.doModal() != 1)
				return;
			// The archive is made from the run's folder into the folder above it.
			File dir = file.getParentFile();
			try {
				dlg.getMethod().archive(dir, dir.getParentFile(), dlg.getName(), dlg.getRetainCurrentResults(), dlg.getOptions());
				// Recorded only after the archive has been made, stamped with the current time in
				// milliseconds.
				model().getResultsArchive().addArchive(new ResultsArchive.Record(dlg.getName(), dlg.getMethod(), System.currentTimeMillis()));
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(frame(), ex.getMessage(), __("Archive Results"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private static class RestoreResultsAction extends guiAction {
		public RestoreResultsAction() { super(__("Restore Results...")); }
		public void actionPerformed(ActionEvent e) {
			File file = getLastRunFile();
			if (file == null)
				return;
			File dir = file.getParentFile();
			RestoreResultsDlg dlg = new RestoreResultsDlg(frame());
			// Only archives kept in the folder above the run's folder are listed.
			dlg.load(model().getResultsArchive().getActiveArchives(dir.getParentFile()));
			dlg.setDefaultDestination(dir);
			if (dlg.doModal() != 1)
				return;
			ResultsArchive.Record rec = dlg.getSelectedRecord();
			try {
				// the dialog has had the user agree that the destination's files are deleted
				if (dlg.getDestinationDir().exists())
					IOUtil.delete(dlg.getDestinationDir());
				rec.method.restore(dir.getParentFile(), rec.name, dlg.getDestinationDir(), dlg.getRetainArchive());
				// The record is dropped only after a successful restore that did not keep the
				// archive.
				if (!dlg.getRetainArchive())
					model().getResultsArchive().deleteArchive(rec);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(frame(), ex.getMessage(), __("Restore Results"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// ---------------------------------------------------------------- view, file

	private static class ShowNodesAction extends guiAction {
		private final boolean d_show;
		private final boolean d_unselected;
		public ShowNodesAction(String name, boolean show, boolean unselected) {
			super(name);
			d_show = show;
			d_unselected = unselected;
		}
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			Set<Object> sel = m.getSelectionModel().getSelection();
			List<IGeomSrc> objs = new ArrayList<IGeomSrc>();
			for (Object o : sel)
				if (o instanceof IGeomSrc)
					objs.add((IGeomSrc)o);
			// hiding the unselected shows only the selection
			exec(d_unselected ? new FilterGeomTask(m, objs) : new ShowSomeGeomTask(m, objs, d_show), (String)getValue(NAME));
		}
	}

	private static class ShowAllNodesAction extends guiAction {
		public ShowAllNodesAction() { super(__("Show All Objects")); }
		public void actionPerformed(ActionEvent e) {
			exec(new ShowAllGeomTask(model()), __("Show All Objects"));
		}
	}

	/** Turns write protection of the model on, or off (asking the password if it has one). */
	private static class ProtectAction extends guiAction {
		public ProtectAction() { super(__("Write Protection...")); }
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			if (m.isWriteProtected()) {
				// The password is asked for only if the protection has one.
				WriteProtect.RemoveProtectionDlg dlg = new WriteProtect.RemoveProtectionDlg(frame(), WriteProtect.isPasswordProtected(m));
				if (dlg.doModal() != 1)
					return;
				WriteProtect.removeProtection(m);
			} else {
				WriteProtect.AddProtectionDlg dlg = new WriteProtect.AddProtectionDlg(frame());
				if (dlg.doModal() != 1)
					return;
				// A null password sets protection without a password.
				WriteProtect.addProtection(m, dlg.getPasswordProtection() ? dlg.getPassword() : null);
			}
			// Protection is not a task, so it cannot be undone. This event makes observers,
			// updateActions among them, react to the change.
			m.getEvents().changed(m, PyroMod.EVT_CHANGED);
		}
	}

	/** Imports the chosen layers of a DXF file as a new group of geometry. */
	private static class ImportDXFAction extends guiAction {
		public ImportDXFAction() { super(__("DXF File..."), createIcon("melvotra/gui/graphics/Import16.gif")); }
		public void actionPerformed(ActionEvent e) {
			PyroMod m = model();
			// The cast picks the overload that takes a File.
			File file = EltaBex.getFilenames().getOpenFile(frame(), __("Import DXF File"), (File)null, "dxf", __("DXF Files"));
			if (file == null)
				return;
			try {
				DxfFile dxf = new DxfFile(file.getPath());
				// the DXF's own extent, in its units
				Rectangle2D ext = new DxfImageProvider2D(file.getPath()).getBounds();
				// A flat box at z = 0.
				AABox bounds = new AABox(ext.getMinX(), ext.getMinY(), 0, ext.getMaxX(), ext.getMaxY(), 0);
				ConvertDlg dlg = new ConvertDlg(frame(), m, file, dxf, bounds);
				if (dlg.doModal() != 1)
					return;
				FDSComposite root = new FDSComposite(file.getName());
				Dxf2Fds cvt = new Dxf2Fds(dlg.getSettings(), root);
				// One table is shared by all conversions of this import.
				Hashtable data = new Hashtable();
				for (List<DxfEntity> layer : dlg.getImportLayers().values())
					for (DxfEntity ent : layer)
						ent.convert(cvt, dxf, data);
				// The new group is selected once the import has run.
				SelectTask task = new SelectTask(m, root);
				Floor floor = null;
				if (dlg.getSettings().getBoolVal(Settings.ADD_BG_IMAGE)) {
					// a floor from the ground up to the wall height, the drawing rendered as its
					// background image as ModelView renders a DXF
					Pair<Image, BGImageXform> img = ModelView.loadDXF(file, dlg.getSettings().getUnitVal(Settings.SRC_LENGTH_UNIT));
					// The floor gets a name not yet used in the floor manager and starts at 0 m.
					floor = new Floor(Util.getUniqueName(m.getFloorManager(), file.getName()), new UnitDouble(0, SI.METER),
							dlg.getSettings().getUDVal(Settings.WALL_HT), new ModelImage(img.v1, img.v2, 1f));
				}
				task.addTask(new ImportDXFTask(m, root, floor, dlg.getSettings()));
				exec(task, __("Import DXF"));
				// Shown after the import task has run, with the converter's counts of converted
				// and unconverted entities.
				new StatsDlg(frame(), cvt.getSupportedCount(), cvt.getUnsupportedCount()).doModal();
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(frame(), ex.getMessage(), __("Import DXF"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
