/*
 * Builds and drives the model editor's viewport. It owns the layered scenes, the four cameras, the
 * on-screen and screenshot renderers, the drawing, navigation and manipulation tools, and the
 * toolbars and actions that control them, and it keeps all of these in step with the model held by
 * PyroMod. The constructor wires everything in a fixed order and ends in 3D mode. After that,
 * enter2DMode and enter3DMode swap the camera, the draw properties and the visible tool buttons,
 * and setMainCamera rebuilds the render layouts each time. Model changes arrive through update,
 * which gathers the needed work into an EventResult, forwards the events to the snappers, display
 * managers and manipulator manager, and then acts on the flags. Actions, combo boxes and tools
 * talk back through shared fields: the current snapper, current floor, current draw properties and
 * current navigation tool.
 */
package eltabex.mv;

import de.caff.dxf.image.DxfImageProvider2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.domain.Floor;
import eltabex.domain.FloorManager;
import eltabex.domain.Grid;
import eltabex.domain.IGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Vent;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.Slice;
import eltabex.domain.particle.Particle;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.texture.ModelImage;
import eltabex.domain.zones.Zone;
import eltabex.dxf.ImageUtil;
import eltabex.geom.Geometry;
import eltabex.gui.FloorBGImageEditor;
import eltabex.gui.ManageFloorsDlg;
import eltabex.gui.MouseSelectionLogic;
import eltabex.gui.comboboxes.FDSCompositeComboBox;
import eltabex.gui.guiUtil;
import eltabex.gui.tasks.ManageFloorsTask;
import eltabex.mv.displays.DisplayFilter;
import eltabex.mv.displays.DisplayManager;
import eltabex.mv.displays.EventResult;
import eltabex.mv.displays.GeomDisplayMgr;
import eltabex.mv.displays.IDisplayManager;
import eltabex.mv.displays.LabelMgr;
import eltabex.mv.gui.EditSnapToGridDlg;
import eltabex.mv.manipulators.GeomManipTool;
import eltabex.mv.manipulators.IManipulationTool;
import eltabex.mv.manipulators.ManipulatorManager;
import eltabex.mv.manipulators.RotateTool;
import eltabex.mv.manipulators.TranslateTool;
import eltabex.mv.snappers.CompositeModelGridSnapper;
import eltabex.mv.snappers.SnapToGrid;
import eltabex.mv.snappers.Snapper;
import eltabex.mv.tools.GridBlockTool;
import eltabex.mv.tools.GridHoleTool;
import eltabex.mv.tools.NewHoleTool;
import eltabex.mv.tools.NewInitRegionTool;
import eltabex.mv.tools.NewObstructionTool;
import eltabex.mv.tools.NewPartCloudTool;
import eltabex.mv.tools.NewRoomTool;
import eltabex.mv.tools.NewVentTool;
import eltabex.mv.tools.NewWallHoleTool;
import eltabex.mv.tools.NewWallTool;
import eltabex.mv.tools.SelectionTool;
import eltabex.mv.tools.SmokeViewNavigationFunc;
import eltabex.mv.tools.SnappingCursorTool;
import eltabex.treeview.TVEntryPoints;
import eltabex.util.Util;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.BGImageXform;
import melvotra.gui.AbstractComponentListener;
import melvotra.gui.ActionGroup;
import melvotra.gui.Application;
import melvotra.gui.BooleanAction;
import melvotra.gui.DecoratedIcon;
import melvotra.gui.LinkStatus;
import melvotra.gui.MutuallyExclusiveAction;
import melvotra.gui.SelectableAction;
import melvotra.gui.Utils;
import melvotra.gui.colorscheme.ColorChangedEvent;
import melvotra.gui.colorscheme.ColorChangedListener;
import melvotra.gui.guiAction;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiLabel;
import melvotra.gui.guiStatusBar;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.tool.Tool;
import melvotra.gui.tool.ToolManager;
import melvotra.image.Image;
import melvotra.image.ImageManager;
import melvotra.scene3d.IntermediateGraphicsXfer;
import melvotra.scene3d.gui.BGImageDlg;
import melvotra.scene3d.nativebuffered.AxesScene;
import melvotra.scene3d.nativebuffered.BasicRenderer;
import melvotra.scene3d.nativebuffered.BoundsCalculator;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.ClearableBackground;
import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.scene3d.nativebuffered.ISceneObject;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.Object3D;
import melvotra.scene3d.nativebuffered.OriginDisp;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.RenderFile;
import melvotra.scene3d.nativebuffered.SceneLayout;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.navtools.CompositeFunc;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.DragFunc;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.navtools.IToolFunction;
import melvotra.scene3d.navtools.NavtoolUtil;
import melvotra.scene3d.navtools.OrbitFunc;
import melvotra.scene3d.navtools.RoamFunc;
import melvotra.scene3d.navtools.ZoomBoxFunc;
import melvotra.scene3d.navtools.ZoomFunc;
import melvotra.units.UnitDouble;
import melvotra.util.ATask;
import melvotra.util.DisposableObject;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.FilteredCollection;
import melvotra.util.IEventObserver;
import melvotra.util.IObjectFilter;
import melvotra.util.IdentityHashSet;
import melvotra.util.Pair;
import melvotra.util.TeciProps;

/** The view for the EltaBex model
 */
public class ModelView implements ColorChangedListener, IEventObserver, IToolController{

    //view scenes 
    private final AxesScene d_axes = new AxesScene();
    /**
     * Fills the frame with the background color that updateColors sets. The same instance is added
     * to both the on-screen and the screenshot layouts, so a color change reaches both.
     */
    private final ClearableBackground d_colorLayer = new ClearableBackground(true, true);
    /**
     * Holds the floor displays while an orthographic camera is active, because setMainCamera moves
     * the floor display manager here in that case.
     */
    private final ModelScene d_backgroundScene = new ModelScene();
    /**
     * Holds the sketch grid, and also the model grid displays while an orthographic camera is
     * active. The 2D layout draws it together with d_originScene under this scene's camera.
     */
    private final ModelScene d_gridScene = new ModelScene();
    /**
     * Holds only the 2D origin marker; updateOriginVisibility hides it under the perspective
     * camera.
     */
    private final ModelScene d_originScene = new ModelScene();
    /**
     * Holds the model itself. Its camera is the master camera; every other scene receives a copy
     * of it in setMainCamera.
     */
    private final ModelScene d_mainScene = new ModelScene();
    /**
     * Holds the manipulator displays and the objects drawn by d_fdsDrawDispMan while a shape is
     * being created. Both layouts draw this scene last, above the model.
     */
    private final ModelScene d_manipScene = new ModelScene();
    /**
     * Drawn together with d_manipScene and under that scene's camera, so the two always share one
     * view.
     */
    private final ModelScene d_manipToolScene = new ModelScene();
    //Renderable for layers that are displayed above the model.
    private final BasicRenderer d_toolLayer = new BasicRenderer();
    
    /**
     * The Swing component that shows the on-screen layout. The tools, the selection logic, the
     * picker's view and the key listener all attach to it.
     */
    private final RenderComponent d_renderComp = new RenderComponent();
    /**
     * Renders screenshots through the second layout that initLayouts builds. That layout has no
     * axes, no tool layer and no quick save/restore layer.
     */
    private final RenderFile d_renderFile = new RenderFile(d_renderComp);
    
    //view 
    private final View d_mainView = new View(d_renderComp, d_mainScene);
    /**
     * Picks objects in the main scene through the main view; the selection tool is built on it.
     */
    private final Object3DPicker d_picker = new Object3DPicker(d_mainScene, d_mainView);
    /**
     * Shared by the selection tool so that mouse picks become model selections.
     */
    private final MouseSelectionLogic d_selLogic;
    private final PyroMod d_mediator;
    
    //colors
    private final EltaBexColors d_colors;
    
    //origin marker for 2D mode
    private final OriginDisp d_origin = new OriginDisp();
    
    //grids
    private final SnapToGrid d_sketchGrid;
    /**
     * Snaps to the meshes of the model. It is built on the grid display manager and fed events in
     * update.
     */
    private final CompositeModelGridSnapper d_modelGridSnapper;
    /**
     * The snapper passed to snapping tools. It holds null for no snapping, d_sketchGrid, or
     * d_modelGridSnapper; setActiveSnapper is the only place that changes it after construction.
     */
    private Snapper d_currentSnapper;
    
    //floors
    private Floor d_currentFloor;
    /**
     * First entry of the floor box. Choosing it calls setFloor(null), and the renderer prints only
     * its name, without a level range.
     */
    private Floor d_allFloorsFloor = new Floor(Intl.__("All Floors"),0, 0, Geometry.LU, null);
    
    //actions
    private final BooleanAction d_showGridDivsAction;
    private final BooleanAction d_showGridBoundaryAction;
    private final BooleanAction d_showGridOutlinesAction;
    private final BooleanAction d_showGuidesAction;
    private final BooleanAction d_showPointerAction;
    /**
     * Enabled only while the sketch grid is the active snapper (see setActiveSnapper).
     */
    private final EditSnapSize d_editGridSizeAction;
    private final BooleanAction d_showOriginAction;
    private final BooleanAction d_showBackgroundImages;
    private final ConfigureBGImageAction d_configureBGImageAction;
    private final ManageFloorsAction d_manageFloorsAction;
    private final BooleanAction d_useSVNavAction;
    private final BooleanAction d_fdsPreviewAction; 
    private final ResetToAllObjectsAction d_resetToAllAction;
    private final ResetToSelectedObjectsAction d_resetToSelectedAction;
    private final BooleanAction d_showTexturesAction;
    private final BooleanAction d_showOutlinesAction;
    private final BooleanAction d_useSmoothLightingAction;
    private final BooleanAction d_wireframeAction;
    private final BooleanAction d_solidAction;
    private final CutHolesAction d_cutHolesAction;
    /**
     * These three are put in one ActionGroup in the constructor, so selecting one deselects the
     * others, and each of them calls setActiveSnapper when it becomes selected.
     */
    private final MutuallyExclusiveAction d_noSnapperAction;
    private final MutuallyExclusiveAction d_sketchGridAction;
    private final MutuallyExclusiveAction d_modelGridsAction;
    
    //filter actions
    private final FilterActionInfo[] d_filterActions;
    private final FilterActionInfo[] d_gridFilterActions;

    //text stuff
    private final guiStatusBar d_statusBar;
    /**
     * Owned by d_statusBar and exposed for tools and other views to post messages.
     */
    private final guiStatusMessage d_statusMessage;
    
    //toolbars
    private final JToolBar d_viewOptionsToolbar;
    private final JToolBar d_floorToolbar;
    private final JToolBar d_groupToolbar;
    private final JToolBar d_editToolbar;
    private final JToolBar d_viewToolbar;
    private final JToolBar d_createToolbar;
    private final JToolBar d_filterToolbar;

    //GUI components
    private Map<Camera, JToggleButton> d_cameraButtonMap;
    /**
     * Items are Floor objects, with d_allFloorsFloor first; resetFloorBox rebuilds them.
     */
    private final JComboBox d_floorBox;
    /**
     * Its selected composite is returned by getNewObstructionGroup for newly drawn obstructions.
     */
    private final FDSCompositeComboBox d_groupBox;
    
    //tools
    private final ToolManager d_tools;
    /**
     * Either d_svNavTool or d_compositeViewTool, chosen by d_useSVNavAction. Its button sits at
     * one fixed slot of the edit toolbar, and setCurrentNavTool swaps that slot.
     */
    private CursorTool d_currentNavTool;
    private final CursorTool d_compositeViewTool;
    private final CursorTool d_svNavTool;
    private final CursorTool d_modGameRoamTool;
    private final CursorTool d_dragTool;
    private final CursorTool d_zoomTool;
    private final CursorTool d_zoomBoxTool;
    private final NewWallTool d_newWallTool;
    private final NewWallHoleTool d_newWallHoleTool;
    private final GridBlockTool d_gridBlockTool;
    private final GridHoleTool d_gridHoleTool;
    private final NewObstructionTool d_newObstructionTool;
    private final NewHoleTool d_newHoleTool;
    private final NewRoomTool d_newRoomTool;
    private final NewVentTool d_newVentTool;
    private final NewPartCloudTool d_newPartCloudTool;
    private final NewInitRegionTool d_newInitTool;
    /**
     * Draws shapes being created into d_manipScene and applies the same display filter as the main
     * display manager. All creation tools draw through it.
     */
    private GeomDisplayMgr d_fdsDrawDispMan;
    private final GeomManipTool d_manipTool;
    private final TranslateTool d_translateTool;
    private final RotateTool d_rotateTool;
    /**
     * Shared by the translate, rotate and select/manipulate tools. It receives the main view in
     * setMainCamera and the active manipulation tool in updateCurrentTool.
     */
    private final ManipulatorManager d_manipMan;
    
    /**
     * Defaults for new objects. setFloor narrows their view range to the chosen floor, and reset
     * restores their defaults.
     */
    private final FDSObjectProps d_newUnalignedProps;
    private final FDSObjectProps d_newAlignedProps;
    private final FDSObjectProps d_newFloorProps;
    private final FDSObjectProps d_newVentProps;
    
    //camera data
    private static final int CAM_TOP = 0;
    private static final int CAM_FRONT = 1;
    private static final int CAM_LEFT = 2;
    private static final int CAM_PERSP = 3;
    
    /**
     * -1 until the constructor calls enter3DMode. Otherwise it is MODE_3D or MODE_2D, and the
     * guards in enter3DMode and enter2DMode compare against it.
     */
    private int d_mode = -1; //unspecified
    
    /**
     * Camera to restore on entering 2D mode. enter3DMode saves the current main camera here before
     * switching to perspective.
     */
    private Camera d_lastEditCam = null;
    
    /**
     * Tool to restore when returning to a mode. Each mode switch saves the current tool for the
     * mode being left.
     */
    private Tool d_last2DTool = null;
    private Tool d_last3DTool = null;

    /**
     * Draw settings are kept separately for each mode. d_currentProps points at the one for the
     * current mode, and the rendering actions edit only that one.
     */
    private final PyroDrawProps d_2dProps;
    private final PyroDrawProps d_3dProps;
    private PyroDrawProps d_currentProps;
    
    /**
     * Indexed by CAM_TOP, CAM_FRONT, CAM_LEFT and CAM_PERSP. The same instances are reused for the
     * whole life of the view, so camera resets and button lookups act on these four objects.
     */
    private final Camera[] d_cameras = new Camera[4];
    /**
     * An identity set, so each listener object is held once, however often it is added.
     * ChangeViewListener notifies these listeners after a view button switches the camera.
     */
    private Set<CameraChangeListener> d_cameraChangeListeners;
    
    //Display managers
    private DisplayManager d_dispMan;
    /**
     * The display managers that update forwards events to and that reset clears and refills.
     * d_fdsDrawDispMan is not among them.
     */
    private IDisplayManager<?> [] d_allDispMans;

    //snappers
    public static final int SNAPPER_NONE = 0;
    /**
     * Keys accepted by setActiveSnapper. getCurrentSnapper returns one of them, or -1 when the
     * main camera is not orthographic.
     */
    public static final int SNAPPER_SKETCH_GRID = 1;
    public static final int SNAPPER_MODEL_GRIDS = 2;
    
    //modes
    public static final int MODE_3D = 0;
    /**
     * Values of d_mode; see enter3DMode and enter2DMode.
     */
    public static final int MODE_2D = 1;
    
    //static icons
    private static final Icon s_lbOnIcon = guiUtil.loadEltaBexIcon("lightbulb16.png", 8);
    /**
     * Overlays that newVisIcon adds to filter icons: the "on" icon when the filtered type is
     * shown, the "off" icon when it is hidden.
     */
    private static final Icon s_lbOffIcon = guiUtil.loadEltaBexIcon("lightbulb_off16.png",8);

    /**
     * Create a new model view
     * @param mediator the EltaBex data model
     * @param colors manager for model colors
     * @param sketchGrid the sketch grid
     */
    public ModelView(PyroMod mediator, EltaBexColors colors, SnapToGrid sketchGrid){
        // The constructor works in a fixed order. Display managers come first, then draw
        // properties, actions, combo boxes, tools, cameras, toolbars, mode and listeners, because
        // each later step reads fields that an earlier step set.
        d_mediator = mediator;
        d_colors = colors;

        // Must run before anything else. The draw properties, the model grid snapper, the creation
        // tools and every FilterAction constructor use d_dispMan or d_fdsDrawDispMan.
        initDisplayManagers();
        
        //get application
        EltaBex app = (EltaBex)Application.getApp();
        
        // Shared by the selection tool built further down.
        d_selLogic = new MouseSelectionLogic(d_mediator,d_renderComp);
        
        
        //init draw properties
        boolean cutHoles = app.getPrefs().getBoolean(PyroPrefs.PREF_CUT_HOLES);
        
        // Both property sets use the material display manager. Only their stored preferences
        // differ between 2D and 3D.
        d_2dProps = new PyroDrawProps(d_dispMan.d_materialDispMan);
        d_2dProps.setLightingEnabled(true);
        d_2dProps.setDrawWireframe(PyroPrefs.getBoolean(PyroPrefs.DrawWireframeProp2D));
        d_2dProps.setShowTextures(PyroPrefs.getBoolean(PyroPrefs.ShowTexturesProp2D));
        d_2dProps.setDrawOutlines(PyroPrefs.getBoolean(PyroPrefs.ShowOutlinesProp2D));
        d_2dProps.setSmoothLightingEnabled(PyroPrefs.getBoolean(PyroPrefs.UseSmoothLightingProp2D));

        // Hole cutting comes from one preference for both modes, and CutHolesAction later writes
        // both sets together, so the two never diverge.
        d_2dProps.setCutHoles(cutHoles);
        
        // The 3D property set also drives the initial state of the rendering actions below,
        // because the view starts in 3D mode.
        d_3dProps = new PyroDrawProps(d_dispMan.d_materialDispMan);
        d_3dProps.setLightingEnabled(true);
        d_3dProps.setDrawWireframe(PyroPrefs.getBoolean(PyroPrefs.DrawWireframeProp3D));
        d_3dProps.setShowTextures(PyroPrefs.getBoolean(PyroPrefs.ShowTexturesProp3D));
        d_3dProps.setDrawOutlines(PyroPrefs.getBoolean(PyroPrefs.ShowOutlinesProp3D));
        d_3dProps.setSmoothLightingEnabled(PyroPrefs.getBoolean(PyroPrefs.UseSmoothLightingProp3D));
        d_3dProps.setCutHoles(cutHoles);
        
        //init FDS object defaults
        d_newUnalignedProps = new FDSObjectProps(d_mediator);
        // Four independent property sets, one for each kind of object a creation tool can make.
        // Their defaults are reset in reset().
        d_newAlignedProps = new FDSObjectProps(d_mediator);
        d_newFloorProps = new FDSObjectProps(d_mediator);
        d_newVentProps = new FDSObjectProps(d_mediator);

        //grid snappers 
        d_sketchGrid = sketchGrid;
        
        // Starts empty. Its grids come from reset() and from update events, which the constructor
        // subscribes to at its end.
        d_modelGridSnapper = new CompositeModelGridSnapper(d_dispMan.d_gridDispMan);

        //set current snapper to sketch grid
        d_currentSnapper = d_sketchGrid;

        //create actions 
        d_showGridDivsAction = new FilterAction(Intl.__("Show Mesh Divisions"),
                                                guiUtil.loadEltaBexIcon("gridlines16.png"),
                                                GridVis.Divisions.class,
                                                PyroPrefs.ShowGridProp);
        // FilterAction constructors that take a preference read their initial selection from it,
        // and savePreferences writes it back.
        d_showGridBoundaryAction = new FilterAction(Intl.__("Show Mesh Boundaries"),
                                                    guiUtil.loadEltaBexIcon("3dgrid_smooth16.gif"),
                                                    GridVis.Boundary.class,
                                                    PyroPrefs.ShowBoundaryProp);
        d_showGridOutlinesAction = new FilterAction(Intl.__("Show Mesh Outlines"),
                                                    guiUtil.loadEltaBexIcon("boundary16.gif"),
                                                    GridVis.Outline.class,
                                                    PyroPrefs.ShowBoundaryLinesProp);
        // The guides, pointer, origin and navigation actions start from stored preferences;
        // savePreferences stores their state again.
        d_showGuidesAction = new ShowGuidesAction(PyroPrefs.getBoolean(PyroPrefs.ShowGuidesProp));
        d_showPointerAction = new ShowSystemMouseAction(PyroPrefs.getBoolean(PyroPrefs.ShowSystemMouseProp));
        d_editGridSizeAction = new EditSnapSize();
        d_showOriginAction = new ShowOriginAction(PyroPrefs.getBoolean(PyroPrefs.ShowOriginProp));
        // Background images start visible, with no preference behind them.
        d_showBackgroundImages = new FilterAction(Intl.__("Show Background Images"),
                                                   guiUtil.loadEltaBexIcon("ConfigureBackgroundImage16.gif"),
                                                   ModelImage.class,
                                                   true);
        d_configureBGImageAction = new ConfigureBGImageAction();
        d_manageFloorsAction = new ManageFloorsAction();
        d_useSVNavAction = new UseSVNavigationAction(PyroPrefs.getBoolean(PyroPrefs.UseSVNavProp));
        d_resetToAllAction = new ResetToAllObjectsAction();
        d_resetToSelectedAction = new ResetToSelectedObjectsAction();
        // Rendering actions start from the 3D property set; setCurrentDrawProps resyncs them on
        // every mode switch.
        d_showTexturesAction = new ShowTexturesAction(d_3dProps.showTextures());
        d_showOutlinesAction = new ShowOutlinesAction(d_3dProps.drawOutlines());
        d_useSmoothLightingAction = new UseSmoothLightingAction(d_3dProps.useSmoothLighting());
        // Wireframe and solid are two opposite actions on one flag. Exactly one of them starts
        // selected, and their buttons are grouped in createViewOptionsToolbar.
        d_wireframeAction = new UseWireframeAction("Wireframe", Intl.__("Use wireframe rendering"),
                                                   d_3dProps.drawWireframe(),
                                                   "eltabex/icons/wireframe.png", true);
        d_solidAction = new UseWireframeAction("Solid", Intl.__("Use solid rendering"),
                                               !d_3dProps.drawWireframe(),
                                               "eltabex/icons/solid.png", false);
        // The block preview starts hidden, so its constructor registers a filter at once.
        d_fdsPreviewAction = new FilterAction(Intl.__("Preview FDS Blocks"),
                                              guiUtil.loadEltaBexIcon("rasterized16.gif"),
                                              FDSObjectRasterization.class,
                                              false);

        // The sketch grid action starts selected, matching d_currentSnapper as set just above.
        d_noSnapperAction = new SelectGridAction(SNAPPER_NONE, false);
        d_sketchGridAction = new SelectGridAction(SNAPPER_SKETCH_GRID, true);
        d_modelGridsAction = new SelectGridAction(SNAPPER_MODEL_GRIDS, false);
        
        // Makes the three snapper choices mutually exclusive, whether they are triggered from
        // menus or from code.
        ActionGroup group = new ActionGroup();
        group.add(d_noSnapperAction);
        group.add(d_sketchGridAction);
        group.add(d_modelGridsAction);
        
        //cut holes action
        d_cutHolesAction = new CutHolesAction();
        
        //filter actions  used in the filter toolbar
        d_filterActions = new FilterActionInfo[]{
            
            //rasterization preview 
            new FilterActionInfo(d_fdsPreviewAction),

            //obstructions
            new FilterActionInfo(new FilterAction(Intl.__("Show Obstructions"),
                                                  TVEntryPoints.FDSObjEP.ABLOCK_ICON,
                                                  IObstruction.class,
                                                  true)),
            
            //holes
            new FilterActionInfo(new FilterAction(Intl.__("Show Holes"),
                                                  TVEntryPoints.FDSObjEP.AHOLE_ICON,
                                                  IHole.class,
                                                  true)),
            
            //vents
            new FilterActionInfo(new FilterAction(Intl.__("Show Vents"),
                                                  TVEntryPoints.FDSObjEP.VENT_ICON,
                                                  Vent.class,
                                                  true)),
            
            //init regions
            new FilterActionInfo(new FilterAction(Intl.__("Show Init Regions"),
                                                  TVEntryPoints.FDSObjEP.INIT_REGION_ICON,
                                                  InitRegion.class,
                                                  true)),
            
            //particle clouds
            new FilterActionInfo(new FilterAction(Intl.__("Show Particle Clouds"),
                                                  TVEntryPoints.FDSObjEP.PART_CLOUD_ICON,
                                                  PartCloud.class,
                                                  true)),
            
            //devices
            new FilterActionInfo(new FilterAction(Intl.__("Show Devices"),
                                                  guiUtil.loadEltaBexIcon("sprk3.gif"),
                                                  IDevice.class,
                                                  true)),
            
            //separator
            null,
            
            //zones
            new FilterActionInfo(new FilterAction(Intl.__("Show Zones"),
                                                  guiUtil.loadEltaBexIcon("zones16.png"),
                                                  Zone.class,
                                                  false)),
            
            //statistics
            new FilterActionInfo(new FilterAction(Intl.__("Show Statistics Regions"),
                                                  guiUtil.loadEltaBexIcon("stat16.png"),
                                                  IMeasurementStat.class,
                                                  false)),
            
            //slices
            new FilterActionInfo(new FilterAction(Intl.__("Show Slices"),
                                                  guiUtil.loadEltaBexIcon("slices16.png"),
                                                  Slice.class,
                                                  false)),
            
            //labels
            new FilterActionInfo(new FilterAction(Intl.__("Show Labels"),
                                                  guiUtil.loadEltaBexIcon("labels16.png"),
                                                  LabelMgr.Filter.class,
                                                  true))
        };
        
        //grid filter actions 
        d_gridFilterActions = new FilterActionInfo[]{
            new FilterActionInfo(d_showGridDivsAction),
            new FilterActionInfo(d_showGridBoundaryAction),
            new FilterActionInfo(d_showGridOutlinesAction)
        };
        
        //status bar stuff
        d_statusBar = new guiStatusBar();
        // The status bar hosts d_statusMessage, which is exposed through getStatusMessage.
        d_statusBar.setLabelBorder(guiStatusBar.BEVEL_BORDER);
        d_statusMessage = new guiStatusMessage();
        d_statusBar.setStatusMessage(d_statusMessage);
        
        //floor box 
        d_floorBox = new JComboBox();
        // Shows each floor with its level range, in the current length unit.
        d_floorBox.setRenderer(new FloorBoxRenderer());
        // Fires for selections made by the user and for the setSelectedItem calls in
        // resetFloorBox. resetFloorBox detaches this listener while it rebuilds the items.
        d_floorBox.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent event){
                    Object sel = d_floorBox.getSelectedItem();
                    // Ignores an empty box and a reselection of the current floor, so rebuilding
                    // the box with the same floor does not reset the floor state.
                    if(sel == null || sel == d_currentFloor){
                        return;
                    }
                    
                    // The "All Floors" entry maps to a null floor.
                    if(sel.equals(d_allFloorsFloor)){
                        setFloor(null);
                    }else{
                        setFloor((Floor)sel);
                    }
                    
                    // Repaints because setFloor changes what the display managers show.
                    d_renderComp.repaint();
                }
            });
        
        //use heavyweight popups
        d_floorBox.setLightWeightPopupEnabled(false);

        //group box
        d_groupBox = new FDSCompositeComboBox();
        // Uses heavyweight popups, like the floor box.
        d_groupBox.setLightWeightPopupEnabled(false);
        
        
        //tools 
        d_tools = new ToolManager(getRenderComponent());
        
        //building tools 
        d_newWallTool = new NewWallTool(d_fdsDrawDispMan, this);
        // Each creation tool draws its preview through d_fdsDrawDispMan and uses this view as its
        // controller for props, snapper and camera. The first string is the tool's key, the second
        // its tooltip.
        d_tools.addTool(d_newWallTool, "New Wall", Intl.__("Draw a Wall"), NewWallTool.ICON);

        d_newWallHoleTool = new NewWallHoleTool(d_fdsDrawDispMan, this);
        d_tools.addTool(d_newWallHoleTool, "New Wall Hole", Intl.__("Draw a Wall Hole"), NewWallHoleTool.ICON);

        d_gridBlockTool = new GridBlockTool(d_fdsDrawDispMan, this);
        d_tools.addTool(d_gridBlockTool, "New Block", Intl.__("Draw a Block") , GridBlockTool.ICON);
        
        d_gridHoleTool = new GridHoleTool(d_fdsDrawDispMan, this);
        d_tools.addTool(d_gridHoleTool, "New Block Hole", Intl.__("Draw a Block Hole"), GridHoleTool.ICON);
        
        d_newObstructionTool = new NewObstructionTool(d_fdsDrawDispMan, this);
        d_tools.addTool(d_newObstructionTool,
                        "New Obstruction",
                        Intl.__("Draw an Obstruction"),
                        NewObstructionTool.ICON);

        d_newHoleTool = new NewHoleTool(d_fdsDrawDispMan, this);
        d_tools.addTool(d_newHoleTool, "New Hole", Intl.__("Draw a Hole"), NewHoleTool.ICON);

        d_newRoomTool = new NewRoomTool(d_fdsDrawDispMan,this);
        d_tools.addTool(d_newRoomTool,"New Room",Intl.__("Draw a Room"), NewRoomTool.ICON);

        d_newVentTool = new NewVentTool(d_fdsDrawDispMan,this);
        d_tools.addTool(d_newVentTool,"Vent",Intl.__("Draw a Vent"),NewVentTool.ICON);
       
        d_newPartCloudTool = new NewPartCloudTool(d_fdsDrawDispMan,this);
        d_tools.addTool(d_newPartCloudTool,
                        Intl.__("New Particle Cloud"),
                        Intl.__("Draw a Particle Cloud"),
                        NewPartCloudTool.ICON);
        
        d_newInitTool = new NewInitRegionTool(d_fdsDrawDispMan,this);
        d_tools.addTool(d_newInitTool,
                        Intl.__("New Init Region"),
                        Intl.__("Draw an Init Region"),
                        NewInitRegionTool.ICON);

        //selection tool
        SelectionTool selTool = new SelectionTool(d_picker, d_selLogic);

        //manipulation tools 
        d_manipMan = new ManipulatorManager(d_mediator, this, d_manipScene, d_manipToolScene, d_dispMan);

        // Translate and rotate share the manipulator manager with the select/manipulate tool.
        // Their buttons show only in 2D mode.
        d_translateTool = new TranslateTool(d_mediator, this, d_manipMan);
        d_tools.addTool(d_translateTool,
                        "Translate",
                        Intl.__("Translate Objects"),
                        TranslateTool.ICON);

        d_rotateTool = new RotateTool(d_mediator, this, d_manipMan);
        d_tools.addTool(d_rotateTool,
                        "Rotate",
                        Intl.__("Rotate Objects"),
                        RotateTool.ICON);

        // Combines selection with the rotate and translate tools, and is the default tool in 2D
        // mode.
        d_manipTool = new GeomManipTool(this, d_manipMan, selTool, d_rotateTool, d_translateTool);
        d_tools.addTool(d_manipTool,
                        "Select/Manipulate",
                        Intl.__("Select and Manipulate Objects"),
                        GeomManipTool.ICON);

        //navigation tools
        OrbitFunc orbitFunc = new OrbitFunc();
        // Roam also selects through selTool. resetCameras passes it the model bounds.
        RoamFunc roamFunc = new RoamFunc(selTool);
        DragFunc dragFunc = new DragFunc();
        ZoomFunc zoomFunc = new ZoomFunc();
        ZoomBoxFunc zoomBoxFunc = new ZoomBoxFunc();

        // Orbit, zoom, pan and selection combined into one tool.
        CompositeFunc compositeFunc = NavtoolUtil.newCompositeNav3DTool(orbitFunc,
                                                                        zoomFunc,
                                                                        dragFunc,
                                                                        selTool);

        // Its function splits the tool events between a navigation function and selection (see
        // makeSVNavFunc).
        d_svNavTool = new CursorTool(this, makeSVNavFunc(selTool));
        d_tools.addTool(d_svNavTool,
                        "SmokeView Navigation",
                        Intl.__("SmokeView Navigation"),
                        OrbitFunc.ICON);

        d_modGameRoamTool = new CursorTool(this, roamFunc);
        d_tools.addTool(d_modGameRoamTool,
                        "Roam",
                        Intl.__("Roam"),
                        RoamFunc.ICON);

        d_dragTool = new CursorTool(this, dragFunc);
        d_tools.addTool(d_dragTool,
                        "Drag",
                        Intl.__("Pan View"),
                        DragFunc.ICON);

        d_zoomTool = new CursorTool(this, zoomFunc);
        d_tools.addTool(d_zoomTool,
                        "Zoom",
                        Intl.__("Zoom"),
                        ZoomFunc.ICON);

        d_zoomBoxTool = new CursorTool(this, zoomBoxFunc);
        d_tools.addTool(d_zoomBoxTool,
                        "Zoom Box",
                        Intl.__("Zoom Box"),
                        ZoomBoxFunc.ICON);

        d_compositeViewTool = new CursorTool(this, compositeFunc);
        d_tools.addTool(d_compositeViewTool,
                        "3D Orbit Navigation",
                        Intl.__("3D Orbit Navigation"),
                        OrbitFunc.ICON);

        //make sure current tool is consistent with UI
        d_tools.addToolChangeListener(new ToolManager.ToolChangeListener(){
                // Keeps the snapper, guides, pointer, view, tool layer and manipulator manager in
                // line with each tool change.
                public void toolWillChanged(Tool oldTool, Tool newTool){
                    updateCurrentTool();
                }
            });
        
        //set current navigation tool 
        if(d_useSVNavAction.isSelected()){
            // Must be set before createEditToolbar, which places this tool's button.
            d_currentNavTool = d_svNavTool;
        }else{
            d_currentNavTool = d_compositeViewTool;
        }

        //create cameras
        initCameras();
        
        //create toolbars
        d_floorToolbar = createFloorToolbar();
        // Toolbars are built after the tools and cameras they show. createViewToolbar fills
        // d_cameraButtonMap, which enter3DMode reads just below.
        d_groupToolbar = createGroupToolbar();
        d_editToolbar = createEditToolbar();
        d_viewToolbar = createViewToolbar();
        d_createToolbar = createCreationToolbar();
        d_viewOptionsToolbar = createViewOptionsToolbar();
        d_filterToolbar = createFilterToolbar();

        //rotate and translate tools start hidden
        d_tools.getToolbarButton(d_rotateTool).setVisible(false);
        // Rotate and translate are 2D-only tools; enter2DMode shows them and enter3DMode hides
        // them again.
        d_tools.getToolbarButton(d_translateTool).setVisible(false);
        
        //disable particle cloud tool if no particles are defined 
        d_tools.getToolbarButton(d_newPartCloudTool).setEnabled(d_mediator.getPartList().size() > 0);
                
        //init color layer
        updateColors();
        
        //enter 3d mode
        enter3DMode();

        // Runs after the toolbars exist and before any events arrive. It starts the floor box on
        // "All Floors".
        resetFloorBox(true);
        // Needs d_groupBox to already sit in the group toolbar, because updateGroupBox reinserts
        // it into its parent.
        updateGroupBox();

        //update preferences
        updatePrefs();

        // The "reset view to selected" action starts disabled unless geometry is already selected.
        updateResetSelAction();
        
        //init scene
        d_gridScene.addRenderableObjects(new IRenderable[]{ d_sketchGrid });
        // The sketch grid and the origin are added once here. After this, only their visibility
        // changes.
        d_originScene.addRenderableObjects(new IRenderable[]{ d_origin });
        
        //add resize listener
        d_renderComp.addComponentListener(new AbstractComponentListener(){
            // The cameras are fitted once, on the first resize, when the component has a real
            // width and height for resetCameras to use.
            public void componentResized(ComponentEvent e){
                // Removes itself first, so later resizes keep the user's view.
                d_renderComp.removeComponentListener(this);
                resetCameras(d_cameras);
                d_renderComp.repaint();
            }
        });
            
        //listen to color changes and model changes
        d_colors.addColorChangedListener(this);
        // From here on, every model change passes through update.
        d_mediator.getEvents().addObserver(this);

        // Debug helper that reports memory use when F12 is pressed (see GCListener).
        d_renderComp.addKeyListener(new GCListener());
    }
    
    /**
     * Reads the color-buffer and depth-buffer preferences at each call. Because initLayouts calls
     * this on every rebuild, a preference change takes effect through updatePrefs.
     */
    private static QuickSaveRestoreLayer createQuickRestoreLayout(){
        EltaBex app = EltaBex.getApp();
        boolean colorBuf = app.getPrefs().getBoolean(PyroPrefs.PREF_DRAWCOLORBUFFER);
        boolean depthBuf = app.getPrefs().getBoolean(PyroPrefs.PREF_DRAWDEPTHBUFFER);
        
        QuickSaveRestoreLayer ql = new QuickSaveRestoreLayer();

        ql.setColorEnabled(colorBuf);
        ql.setDepthEnabled(depthBuf);
        
        return ql;
    }

    /**
     * With addQL set, the color layer and the main scene go inside the quick save/restore layer.
     * The manipulator scenes are always added to sl directly, after a further ClearableBackground,
     * so they are drawn last.
     */
    private void initLayout3D(SceneLayout sl, boolean addQL){
        SceneLayout layout = sl;

        // Only the on-screen layout asks for this layer; the screenshot layout renders without it.
        if(addQL){
            QuickSaveRestoreLayer ql = createQuickRestoreLayout();
            sl.addLayer(ql);
            layout = ql;
        }

        layout.addLayer(d_colorLayer);        
        layout.addLayer(new BasicRenderer(d_mainScene));//render main scene
        sl.addLayer(new ClearableBackground(false, true));
        // Both manipulator scenes are drawn under the d_manipScene camera, which setMainCamera
        // keeps as a copy of the main camera.
        sl.addLayer(new BasicRenderer(d_manipScene.getCamera(), 
                                      new IRenderable[]{ d_manipScene, d_manipToolScene }));
    }
    
    /**
     * The 2D order is: background color, floor scene, grid and origin scenes, a
     * ClearableBackground, then the model. The manipulator scenes follow outside the quick
     * save/restore layer.
     */
    private void initLayout2D(SceneLayout sl, boolean addQL){
        SceneLayout layout = sl;

        if(addQL){
            QuickSaveRestoreLayer ql = createQuickRestoreLayout();
            sl.addLayer(ql);
            layout = ql;
        }
        
        layout.addLayer(d_colorLayer);
        layout.addLayer(new BasicRenderer(d_backgroundScene));//render background scene
        // The grid and the origin share the grid scene's camera, so they are drawn with one view.
        layout.addLayer(new BasicRenderer(d_gridScene.getCamera(),
                                          new IRenderable[]{ d_gridScene, d_originScene }));
        // A ClearableBackground sits between the grid and the model, as the layer before the model
        // is drawn.
        layout.addLayer(new ClearableBackground(false, true));
        layout.addLayer(new BasicRenderer(d_mainScene));
        // The manipulator part matches the 3D layout exactly.
        sl.addLayer(new ClearableBackground(false,true));
        sl.addLayer(new BasicRenderer(d_manipScene.getCamera(), 
                                      new IRenderable[]{ d_manipScene, d_manipToolScene }));
    }
    
    /**
     * Builds two fresh layouts for the given mode. The first goes to the screen, with the quick
     * save/restore layer, axes and tool layer; the second goes to the screenshot renderer without
     * them.
     */
    private void initLayouts(int mode){
        SceneLayout main = new SceneLayout();
        SceneLayout offScreen = new SceneLayout();

        if(mode == MODE_3D){
            initLayout3D(main, true);
            initLayout3D(offScreen, false);
        }else{
            initLayout2D(main, true);
            initLayout2D(offScreen, false);
        }
        
        // Axes and the tool layer are on-screen only, so screenshots leave out the axes and the
        // cursor.
        main.addLayer(d_axes);
        main.addLayer(d_toolLayer);

        // Called from setMainCamera and updatePrefs, so every camera or preference change replaces
        // both layouts.
        d_renderComp.setLayout(main);
        d_renderFile.setLayout(offScreen);
    }

    /**
     * Builds the function for d_svNavTool. A CompositeFunc sends each listed tool event code to
     * one function, so codes 0, 1 and 4 reach the navigation function and codes 2, 8 and 5 reach
     * selection.
     */
    private static IToolFunction<CursorTool> makeSVNavFunc(SelectionTool selTool){
        CompositeFunc func = new CompositeFunc();

        //SmokeView-style navigation and selection handle different tool events
        func.setToolEvents(new SmokeViewNavigationFunc(), new int[]{ 0, 1, 4 });
        func.setToolEvents(selTool, new int[]{ 2, 8, 5 });

        // The raw cast lets the CompositeFunc be returned as a CursorTool function.
        return (IToolFunction)func;
    }
    
    /**
     * Enabled only while at least one IGeomSrc is selected. update calls this whenever an event
     * marks the selection as changed.
     */
    private void updateResetSelAction(){
        d_resetToSelectedAction.setEnabled(!d_mediator.getSelectionModel().
                                           getSelected(IGeomSrc.class).isEmpty());
    }
    
    /**
     * The first three cameras are orthographic (top, front, left) and the fourth is the
     * perspective camera used in 3D mode. The array keeps these instances for the life of the
     * view.
     */
    private void initCameras(){
        //create cameras
        d_cameras[CAM_TOP] = new OrthoCamera(new Point3d(0,0,1), new Point3d(0,0,0), new Vector3d(0,1,0),
                                             0, 1E+4, 1.0);
        d_cameras[CAM_FRONT] = new OrthoCamera(new Point3d(0,-1,0), new Point3d(0,0,0), new Vector3d(0,0,1),
                                               0, 1E+4, 1.0);
        d_cameras[CAM_LEFT] = new OrthoCamera(new Point3d(-1,0,0), new Point3d(0,0,0), new Vector3d(0,0,1),
                                              0, 1E+4, 1.0);
        d_cameras[CAM_PERSP] = new PerspectiveCamera(new Point3d(0,0,1), new Point3d(0,0,0), new Vector3d(0,1,0),
                                                     0.1, 1E+4, 65.0);

        // Created here rather than at the field, alongside the cameras it reports on.
        d_cameraChangeListeners = new IdentityHashSet<CameraChangeListener>();
    }
    
    /**
     * Creates the main display manager over the main scene. The six display managers inside it are
     * then collected for update and reset.
     */
    private void initDisplayManagers(){
        //create display managers 
        d_dispMan = new DisplayManager(d_mediator, this, d_mainScene, true, null);

        // Order here is the order in which events, removeAll and addAll reach them.
        d_allDispMans = new IDisplayManager<?>[]{ d_dispMan.d_materialDispMan,
                                                  d_dispMan.d_gridDispMan,
                                                  d_dispMan.d_floorDispMan,
                                                  d_dispMan.d_geomDispMan,
                                                  d_dispMan.d_rastDispMan,
                                                  d_dispMan.d_labelMan };
        // Draws previews into d_manipScene and reuses the main display filter, so a hidden type
        // also stays hidden while it is being drawn.
        d_fdsDrawDispMan = new GeomDisplayMgr(d_mediator, d_manipScene, d_dispMan.d_dispFilter);
    }
    
    public DisplayManager getDisplayManager(){ return d_dispMan; }
    
    public PyroDrawProps getCurrentDrawProps(){ return d_currentProps; }
    
    /**
     * Returns two entries: meters and the application's current length unit. The two can be the
     * same unit.
     */
    public Unit[] getLengthUnits(){
        EltaBex app = (EltaBex)Application.getApp();
        return new Unit[]{ SI.METER, app.getUnitSystem().getLengthUnit() };
    }
    
    public Component getRenderComp(){ return d_renderComp; }
    
    public guiStatusMessage getStatusMessage(){ return d_statusMessage; }
    
    /**
     * Wireframe and solid form one exclusive pair. The texture, outline and smooth-lighting
     * buttons are linked to the solid button through LinkStatus.
     */
    private final JToolBar createViewOptionsToolbar(){
        //create toolbar
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        //wireframe button 
        JToggleButton wireframe = createToggleButton(d_wireframeAction);

        //solid button 
        JToggleButton solid = createToggleButton(d_solidAction);

        //create group so that only one is active at a time
        new guiButtonGroup(new AbstractButton[]{ wireframe, solid });
        
        //drawing properties 
        JToggleButton textures = createToggleButton(d_showTexturesAction);
        
        JToggleButton outlines = createToggleButton(d_showOutlinesAction);
        
        JToggleButton smooth = createToggleButton(d_useSmoothLightingAction);
        
        // Links the three shading buttons to the state of the solid button.
        LinkStatus.link(solid, new Component[]{ textures, outlines, smooth });

        //add to toolbar 
        toolbar.add(wireframe);
        toolbar.add(solid);
        
        toolbar.addSeparator();
        
        toolbar.add(textures);
        toolbar.add(outlines);
        toolbar.add(smooth);
        
        Utils.noToolBarFocus(toolbar);
        
        return toolbar;
    }
    
    /**
     * Holds the floor box, the manage-floors button, and the background image configure and show
     * controls.
     */
    private final JToolBar createFloorToolbar(){
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        
        toolbar.add(new guiLabel(Intl.__("Show") + ": "));
        toolbar.add(d_floorBox);
        
        toolbar.add(getManageFloorsAction());
        
        //force floor box to same height as manage floors button 
        Component c = toolbar.getComponent(toolbar.getComponentCount() - 1);
        int h = c.getPreferredSize().height;
        // The width stays at the box's preferred width. resetFloorBox later resets the whole
        // maximum size after each rebuild.
        d_floorBox.setMaximumSize(new Dimension(d_floorBox.getPreferredSize().width, h));
        
        toolbar.add(d_configureBGImageAction);
        
        toolbar.add(createToggleButton(d_showBackgroundImages));
        
        Utils.noToolBarFocus(toolbar);
        
        return toolbar;
    }
    
    /**
     * updateGroupBox relies on d_groupBox having this toolbar as its parent.
     */
    private final JToolBar createGroupToolbar(){
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        toolbar.add(new guiLabel(Intl.__("Group") + ": "));
        toolbar.add(d_groupBox);
        
        Utils.noToolBarFocus(toolbar);
        
        return toolbar;
    }
    
    /**
     * Manipulation tools come first, then navigation. The slot of the current navigation tool's
     * button is what setCurrentNavTool replaces.
     */
    private final JToolBar createEditToolbar(){
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        //add manipulation tool 
        toolbar.add(d_tools.getToolbarButton(d_manipTool));
        toolbar.add(d_tools.getToolbarButton(d_translateTool));
        toolbar.add(d_tools.getToolbarButton(d_rotateTool));

        toolbar.addSeparator();

        
        //add view tools 
        toolbar.add(d_tools.getToolbarButton(d_currentNavTool));
        toolbar.add(d_tools.getToolbarButton(d_modGameRoamTool));
        toolbar.add(d_tools.getToolbarButton(d_dragTool));
        toolbar.add(d_tools.getToolbarButton(d_zoomTool));
        toolbar.add(d_tools.getToolbarButton(d_zoomBoxTool));
        
        toolbar.add(d_resetToAllAction);
        toolbar.add(d_resetToSelectedAction);
        
        Utils.noToolBarFocus(toolbar);
        
        return toolbar;
    }
    
    /**
     * Creates one toggle button per camera, all in one ButtonGroup, and stores them by camera.
     */
    private final JToolBar createViewToolbar(){
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        //add camera choices
        ChangeViewListener top = new ChangeViewListener("Top", Intl.__("Top View"),
                                                        "melvotra/gui/graphics/ViewXY.gif",
                                                        CAM_TOP);

        ChangeViewListener front = new ChangeViewListener("Front", Intl.__("Front View"),
                                                          "melvotra/gui/graphics/ViewXZ.gif",
                                                          CAM_FRONT);
        
        ChangeViewListener left = new ChangeViewListener("Left", Intl.__("Left View"),
                                                         "melvotra/gui/graphics/ViewYZ.gif",
                                                         CAM_LEFT);

        ChangeViewListener perspective = new ChangeViewListener("Perspective",
                                                                Intl.__("Perspective View"),
                                                                "melvotra/gui/graphics/ViewXYZ.gif",
                                                                CAM_PERSP);

        // An identity map, because lookups use the very camera objects held in d_cameras.
        d_cameraButtonMap = new IdentityHashMap<Camera, JToggleButton>();
        d_cameraButtonMap.put(d_cameras[CAM_TOP], createToggleButton(top));
        d_cameraButtonMap.put(d_cameras[CAM_LEFT], createToggleButton(left));
        d_cameraButtonMap.put(d_cameras[CAM_FRONT], createToggleButton(front));
        d_cameraButtonMap.put(d_cameras[CAM_PERSP], createToggleButton(perspective));
        
        ButtonGroup grp = new ButtonGroup();
        // Grouping makes selecting one view deselect the others. ChangeViewListener then acts only
        // on the newly selected view.
        for(JToggleButton b : d_cameraButtonMap.values())
            grp.add(b);
        
        // Only the three orthographic views go on the toolbar. The perspective button stays in the
        // map and group and is selected by enter3DMode.
        toolbar.add(d_cameraButtonMap.get(d_cameras[CAM_TOP]));
        toolbar.add(d_cameraButtonMap.get(d_cameras[CAM_FRONT]));
        toolbar.add(d_cameraButtonMap.get(d_cameras[CAM_LEFT]));

        Utils.noToolBarFocus(toolbar);
        
        return toolbar;
    }
    
    /**
     * Builds a toggle bound to the action. When the action has an icon, the text is dropped; the
     * tooltip falls back to the action name when there is an icon but no short description.
     */
    private JToggleButton createToggleButton(SelectableAction action){
        JToggleButton toggle = new JToggleButton(action);

        //handle text and icon
        Icon smallIcon = (Icon)action.getValue(guiAction.SMALL_ICON);
        // An icon-only button; the name then appears only through the tooltip.
        if(smallIcon != null)
            toggle.setText("");
        
        //set tooltip 
        String tooltip = (String)action.getValue(guiAction.SHORT_DESCRIPTION);
        // Without an icon the button shows its text, so no tooltip is needed.
        if(tooltip == null && smallIcon != null)
            tooltip = (String)action.getValue(guiAction.NAME);
            
        toggle.setToolTipText(tooltip);
        
        //listen to item changes 
        toggle.addItemListener(action);

        return toggle;
    }
    
    /**
     * The creation toolbar is the only floatable toolbar here. Its last entry is the tool
     * manager's action for the current tool's properties.
     */
    private final JToolBar createCreationToolbar(){
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(true);

        //add creation objects 
        toolbar.add(d_tools.getToolbarButton(d_newObstructionTool));
        toolbar.add(d_tools.getToolbarButton(d_newHoleTool));
        toolbar.add(d_tools.getToolbarButton(d_newWallTool));
        toolbar.add(d_tools.getToolbarButton(d_newWallHoleTool));
        toolbar.add(d_tools.getToolbarButton(d_gridBlockTool));
        toolbar.add(d_tools.getToolbarButton(d_gridHoleTool));
        toolbar.add(d_tools.getToolbarButton(d_newVentTool));
        toolbar.add(d_tools.getToolbarButton(d_newRoomTool));
        toolbar.addSeparator();
        toolbar.add(d_tools.getToolbarButton(d_newInitTool));
        toolbar.add(d_tools.getToolbarButton(d_newPartCloudTool));
        toolbar.addSeparator();
        
        //add tool props box
        toolbar.add(d_tools.getToolPropsAction());

        Utils.noToolBarFocus(toolbar);
        
        return toolbar;
    }
    
    /**
     * Adds one toggle per FilterActionInfo, in array order, and turns null entries into
     * separators.
     */
    private final JToolBar createFilterToolbar(){
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        //add actions 
        for(FilterActionInfo info : d_filterActions){
            if(info == null){
                toolbar.addSeparator();
            }else{
                toolbar.add(createToggleButton(info.action));
            }
        }
        
        Utils.noToolBarFocus(toolbar);
        
        return toolbar;
    }
    
    /**
     * Builds a new toolbar each call, but every toolbar shares the same three actions. With dim 0
     * it shows divisions, boundaries and outlines; any other dim shows outlines only.
     */
    private final JToolBar createGridFilterToolbar(int dim){
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        if(dim == 0){
            toolbar.add(createToggleButton(d_showGridDivsAction));
            toolbar.add(createToggleButton(d_showGridBoundaryAction));
        }

        toolbar.add(createToggleButton(d_showGridOutlinesAction));
        
        Utils.noToolBarFocus(toolbar);
        
        return toolbar;
    }

    /** Change to 3D mode.
     */
    public void enter3DMode(){
        // Guarded so that repeated calls do nothing. The first call comes from the constructor,
        // while d_mode is still -1.
        if(d_mode != MODE_3D){
            d_mode = MODE_3D;

            //save last edit camera, switch to perspective
            d_lastEditCam = d_mainScene.getCamera();
            // d_mode is already MODE_3D here, so the initLayouts call inside setMainCamera builds
            // 3D layouts.
            setMainCamera(d_cameras[CAM_PERSP]);
            // Reads d_cameraButtonMap, which must already be filled by createViewToolbar.
            d_cameraButtonMap.get(d_mainScene.getCamera()).setSelected(true);

            //save last 2D tool
            d_last2DTool = d_tools.getCurrentTool();

            //restore last 3D tool
            if(d_last3DTool == null)
                d_last3DTool = d_currentNavTool;

            // On the first switch into 3D, d_last3DTool starts as the current navigation tool.
            d_tools.setCurrentTool(d_last3DTool);

            //enable 3D tools
            d_tools.getToolbarButton(d_compositeViewTool).setVisible(true);
            // Orbit, roam and the alternative navigation are 3D-only buttons.
            d_tools.getToolbarButton(d_modGameRoamTool).setVisible(true);
            d_tools.getToolbarButton(d_svNavTool).setVisible(true);

            //disable 2D tools 
            d_tools.getToolbarButton(d_rotateTool).setVisible(false);
            d_tools.getToolbarButton(d_translateTool).setVisible(false);

            //update drawprops
            setCurrentDrawProps(d_3dProps);
            
            //regain focus to enable keyboard accelerators
            d_renderComp.requestFocus();
        }
    }

    /** Change to 2D mode.
     */
    public void enter2DMode(){
        // On the first entry into 2D, d_lastEditCam is null unless enter3DMode stored a camera.
        // Top view is the fallback.
        if(d_mode != MODE_2D){
            d_mode = MODE_2D;

            //restore last 2D camera 
            if(d_lastEditCam == null){
                //never been in 2D before, use top
                d_lastEditCam = d_cameras[CAM_TOP];
            }

            // setMainCamera also disables the wall and room tools in front and left views, and may
            // switch to the manipulation tool.
            setMainCamera(d_lastEditCam);
            d_cameraButtonMap.get(d_mainScene.getCamera()).setSelected(true);
            
            //save last 3D tool
            d_last3DTool = d_tools.getCurrentTool();
            
            //restore last 2D tool 
            if(d_last2DTool == null)
                d_last2DTool = d_manipTool;

            // On the first switch into 2D, the select/manipulate tool is the default.
            d_tools.setCurrentTool(d_last2DTool);
            
            //disable 3D tools
            d_tools.getToolbarButton(d_compositeViewTool).setVisible(false);
            d_tools.getToolbarButton(d_modGameRoamTool).setVisible(false);
            d_tools.getToolbarButton(d_svNavTool).setVisible(false);

            //enable 2D tools 
            d_tools.getToolbarButton(d_rotateTool).setVisible(true);
            d_tools.getToolbarButton(d_translateTool).setVisible(true);
            
            //update drawprops
            setCurrentDrawProps(d_2dProps);
            
            //regain focus to let keyboard accelerators work
            d_renderComp.requestFocus();
        }
    }

    /**
     * Points the main and manipulator scenes at the given property set, then makes the rendering
     * actions show that set's values, because each mode has its own settings.
     */
    private void setCurrentDrawProps(PyroDrawProps props){
        d_currentProps = props;

        //update scenes
        d_mainScene.setDrawProps(props);
        d_manipScene.setDrawProps(props);
        
        //update actions 
        d_useSmoothLightingAction.setSelected(d_currentProps.useSmoothLighting());
        // The shading actions now reflect the newly active mode rather than the one being left.
        d_showTexturesAction.setSelected(d_currentProps.showTextures());
        d_showOutlinesAction.setSelected(d_currentProps.drawOutlines());
        d_wireframeAction.setSelected(d_currentProps.drawWireframe());
        // Exactly one of wireframe and solid ends up selected.
        d_solidAction.setSelected(!d_currentProps.drawWireframe());
    }

    /**
     * Called at construction and on preference-change events. It rebuilds the layouts, so the
     * quick save/restore buffer preferences are read again.
     */
    private void updatePrefs(){
        EltaBex app = (EltaBex)Application.getApp();

        //update rendering layouts 
        initLayouts(d_mode);

        //toggle immediate rendering if vertex buffers are not in use
        boolean vbos = app.getPrefs().getBoolean(PyroPrefs.PREF_USEVERTEXBUFFERS); 
        // Immediate mode is forced exactly when the vertex buffer preference is off.
        d_mainScene.forceImmediate(!vbos);
    }
    
    /** Return the current RenderComponent
     */
    public RenderComponent getRenderComponent(){ return d_renderComp; }
    
    /** Returns the RenderFile used to render screenshots.
     */
    public RenderFile getScreenshotGenerator(){ return d_renderFile; }
    
    /** Returns the main model scene
     */
    public ModelScene getMainScene(){ return d_mainScene; }
    
    /** Returns the action to cut holes.
     */
    public CutHolesAction getCutHolesAction(){ return d_cutHolesAction; }
    
    /** Returns the current color manager 
     */
    public EltaBexColors getColors(){ return d_colors; }
    
    
    //interface ColorChangedListener ////////////////////////////////////////////////////////
    /** Color listener interface
     */
    public void colorChanged(ColorChangedEvent e){
        // Updates every colored layer and repaints, because the colors are cached in the layers.
        updateColors();
        d_renderComp.repaint();
    }

    
    /** Update the current colors 
     */
    public void updateColors(){
        //update color layer color
        Color color = d_colors.getColor(EltaBexColors.BACKGROUND_COLOR);

        //layer color matches background color
        d_colorLayer.setColor(color);
        
        //axis background color is a nearly opaque equivalent of the background color
        float[] rgba = color.getComponents(new float[4]);

        // Keeps the background RGB and sets alpha to 0.9. A white background (1,1,1,1) gives an
        // axes backdrop of (1,1,1,0.9).
        Color opq = new Color(rgba[0],
                              rgba[1],
                              rgba[2],
                              0.9f);

        // The axes take their colors from d_colors like the other layers, so colorChanged
        // refreshes them too.
        d_axes.setBackgroundColor(opq);
        
        //axes colors
        d_axes.setAxisColor(d_colors.getColor(EltaBexColors.AXIS_COLOR));
        // The box and text colors come from their own keys, independent of the background.
        d_axes.setBoxColor(d_colors.getColor(EltaBexColors.AXIS_BOX_COLOR));
        d_axes.setTextColor(d_colors.getColor(EltaBexColors.AXIS_TEXT_COLOR));
        
        //origin color 
        d_origin.setColor(d_colors.getColor(EltaBexColors.ORIGIN2D_COLOR));

        //grid colors 
        d_sketchGrid.setLineColor(d_colors.getColor(EltaBexColors.SNAP_TO_GRID_COLOR));
        // The sketch grid draws lines and points in separate colors.
        d_sketchGrid.setPointColor(d_colors.getColor(EltaBexColors.SNAP_TO_POINTS_COLOR));

        //labels 
        d_dispMan.d_labelMan.updateColors(d_colors);
    }
    
    //interface IEventObserver ////////////////////////////////////////////////////////////////

    /** Process events 
     */
    public void update(Events events){
        //init result
        EventResult result = new EventResult();

        //Handle group box update when FDS objects are added or removed
        Set channels = null;

        // Adding or removing FDS objects changes the groups available in the group box, and may
        // change the selection.
        channels = events.getAffectedChannels(FDSObject.class);
        for(Iterator it = channels.iterator(); it.hasNext(); ){
            EventChannel channel = (EventChannel)it.next();
            
            // Either kind of membership change sets both flags.
            if(channel.hasAddedObjs() || channel.hasRemovedObjs()){
                result.d_selectionChanged = true;
                result.d_groupBoxUpdateNeeded = true;
            }
            
            // A selection change alone affects only the reset-to-selection action.
            if(channel.containsChange(PyroMod.EVT_SEL))
                result.d_selectionChanged = true;
        }

        //update floor box when floors change 
        result.d_floorBoxResetNeeded |= !events.getAffectedChannels(Floor.class).isEmpty();

        //grid events
        channels = events.getAffectedChannels(Grid.class);
        // Each grid channel marks the event as handled. Camera resets and the switch to model
        // grids depend on the added or changed grids.
        for(Iterator it = channels.iterator(); it.hasNext(); ){
            EventChannel channel = (EventChannel)it.next();
            // Marks the result so the display managers and the final steps know a grid event
            // arrived.
            result.eventProcessed();

            //handle added grids
            if(channel.getAddedObjs().size() > 0){

                //check if we need to reset the camera
                if(isCamResetNeeded(d_mediator.getGridManager(), channel.getAddedObjs(),
                                    d_mediator.getFDSObjectManager()))
                    result.d_cameraResetNeeded = true;

                //switch to model grids if this is first grid
                if(d_mediator.getGridManager().size() == channel.getAddedObjs().size()){
                    // Equal counts mean every grid now in the manager arrived in this batch.
                    // Example: adding 2 grids to a model with none gives 2 == 2, so snapping
                    // switches to model grids.
                    setActiveSnapper(SNAPPER_MODEL_GRIDS);
                }
            }
            
            //check changed grids and reset camera if appropriate
            Set objs = channel.getChangedObjs(EventChannel.EVT_GENERAL);
            // A changed grid fits the camera again only when grids are the only objects in the
            // model; isCamResetNeeded checks this.
            if(objs.size() > 0 && isCamResetNeeded(d_mediator.getGridManager(), objs,
                                                   d_mediator.getFDSObjectManager())){
                result.d_cameraResetNeeded = true;
            }
            
            // A selection change on grids affects the reset-to-selection action, as it does for
            // other objects.
            if(channel.containsChange(PyroMod.EVT_SEL))
                result.d_selectionChanged = true;

            // Model grid visibility changes can affect whether the sketch grid should show.
            if(channel.containsChange(PyroMod.EVT_VISIBILITY_CHANGED))
                updateSketchGridVisibility();
        }

        // A visibility change on the sketch grid itself is handled once, however many channels
        // report it.
        channels = events.getAffectedChannels(SnapToGrid.class);
        
        for(Iterator i = channels.iterator(); i.hasNext(); ){
            EventChannel channel = (EventChannel)i.next();
            
            // The break stops at the first channel reporting the change, because
            // updateSketchGridVisibility depends on no channel data.
            if(channel.containsChange(PyroMod.EVT_VISIBILITY_CHANGED)){
                updateSketchGridVisibility();
                break;
            }
        }

        //see if we need to update the selection
        channels = events.getAffectedChannels(IDevice.class);
        // Device changes can alter the selection; one matching channel is enough to set the flag.
        for(Iterator it = channels.iterator(); it.hasNext(); ){
            EventChannel channel = (EventChannel)it.next();
            
            // Adds, removes or a selection event on a device channel.
            if(channel.containsChange(PyroMod.EVT_SEL) ||
               channel.hasAddedObjs() || channel.hasRemovedObjs() ){
                result.d_selectionChanged = true;
		break;
            }
        }
        
        //handle mediator events 
        channels = events.getAffectedChannels(PyroMod.class);
        // Each PyroMod channel handles at most one of its three changes, checked in the order unit
        // system, model reset, preferences.
        for(Iterator it = channels.iterator(); it.hasNext(); ){
            EventChannel channel = (EventChannel)it.next();

            //detect unit system changes
            if(channel.containsChange(PyroMod.EVT_UNITSYSTEM_CHANGED)){
                // Floor labels show levels in the length unit, so the box is resized; nothing in
                // the scene needs redrawing.
                result.eventProcessed();
                
                //fix the size of floor box since all labels have changed
                d_floorBox.revalidate();

                // Clears the redraw request that eventProcessed set.
                result.noRedrawOnEvent();
                
            }else if(channel.containsChange(PyroMod.EVT_MODEL_CHANGED)){
                //the model was reset 
                result.eventProcessed();
                // A model reset replaces everything, so the selection action, the floor and group
                // boxes (through reset) and the cameras are all refreshed.
                result.d_selectionChanged = true;
                result.d_cameraResetNeeded = true;
                // reset() rebuilds every display before the camera reset at the end of update
                // measures the scenes.
                reset();
            }else if(channel.containsChange(PyroMod.EVT_PREFS_CHANGED)){
                // Rebuilds the render layouts and reapplies the vertex buffer preference.
                updatePrefs();
            }
        }

        //update particle cloud tool 
        channels = events.getAffectedChannels(Particle.class);
        // The particle cloud tool needs at least one particle type, so its button follows the
        // particle count.
        for(Iterator it = channels.iterator(); it.hasNext(); ){
            EventChannel channel = (EventChannel)it.next();

            // Only adds and removes can change the particle count.
            if(channel.hasRemovedObjs() || channel.hasAddedObjs()){
                // Reads whether the tool is active before the button is possibly disabled.
                boolean iconToggled = d_tools.getToolbarButton(d_newPartCloudTool).isSelected();
                // Enabled exactly while the particle list is not empty.
                d_tools.getToolbarButton(d_newPartCloudTool).setEnabled(d_mediator.getPartList().size() > 0);

                //switch to select/manip if no parts remain 
                if(iconToggled && d_mediator.getPartList().size() == 0)
                    d_tools.setCurrentTool(d_manipTool);
            }
        }        
        
        //pass events to snappers
        d_modelGridSnapper.processEvents(events);
        
        //if no model grids remain, switch selection to sketch grid
        if(d_mediator.getGridManager().size() == 0 && d_currentSnapper == d_modelGridSnapper){
            // Falls back to the sketch grid once the last model grid is removed, but only if model
            // grids were the active snapper.
            setActiveSnapper(SNAPPER_SKETCH_GRID);
        }
        
        //pass events to display managers 
        for(IDisplayManager disp : d_allDispMans)
            disp.processEvents(events, result);
        
        //pass events to manipulator manager
        d_manipMan.processEvents(events, result);
        
        //act on result 
        if(result.d_floorBoxResetNeeded)
            resetFloorBox(false);
        
        // The steps below run in a fixed order after the display managers have processed the
        // events. So the floor box, the group box and the camera bounds all see the updated
        // displays.
        if(result.d_groupBoxUpdateNeeded)
            updateGroupBox();
        
        // All four cameras are fitted, not just the active one.
        if(result.d_cameraResetNeeded)
            resetCameras(d_cameras);
        
        // Updates the reset-to-selection action once per batch, however many channels reported a
        // change.
        if(result.d_selectionChanged)
            updateResetSelAction();
        
        // One repaint per batch of events.
        if(result.isRedrawNeeded()){
            d_renderComp.repaint();
        }
    }

    /**
     * Returns true only when objs is non-empty, holds every object in mgrToCheck, and every
     * manager in otherMgrs is empty. Example: the first 3 grids in an otherwise empty model give
     * true; the same grids with one obstruction present give false.
     */
    private <T extends IPyroObject>boolean isCamResetNeeded(IPyroManager<T> mgrToCheck,
                                                            Collection<? extends T> objs,
                                                            IPyroManager<?>... otherMgrs){
        //only check if objs are all of this type 
        if(objs.isEmpty() || mgrToCheck.size() != objs.size())
            return false;
        
        //if other managers are not empty, there are objects of another type and we shouldn't reset
        for(IPyroManager<?> mgr : otherMgrs)
            if(!mgr.toCollection().isEmpty())
                return false;
        
        //this manager has all the objects and all other managers are empty, reset
        return true;
    }
    
    /** Reset the model view 
     */
    public void reset(){
        //remove all objects in all display managers
        for(IDisplayManager disp : d_allDispMans)
            disp.removeAll();
        
        //clear snapper model objs
        d_modelGridSnapper.removeAll();

        //hint at garbage collection
        System.gc();
        
        //reset all boxes 
        resetFloorBox(true);
        // The group box is rebuilt after the floor box, once the model has been replaced.
        updateGroupBox();
        // Restores each filter action to its state at construction; null separator entries are
        // skipped.
        for(FilterActionInfo info : d_filterActions){
            if(info != null)
                info.reset();
        }
        
        //add objects that were just reset
        for(IDisplayManager disp : d_allDispMans){
            // Displays are refilled from the new model only after the boxes and filters are reset,
            // so the filters in force when they are drawn are the initial ones.
            disp.addAll();
        }
        // The model grid snapper is refilled from the mediator, like the display managers.
        d_modelGridSnapper.addAll(d_mediator);
        
        //reset default object properties
        d_newUnalignedProps.reset();
        // Only the unaligned obstruction defaults get sawtooth turned back on after the reset.
        d_newUnalignedProps.setSawtooth(true);
        
        d_newAlignedProps.reset();
        
        d_newFloorProps.reset();
        
        d_newVentProps.reset();

        //hint at garbage collection
        System.gc();
    }
    
    /**
     * Lines and points show only under an orthographic camera while the sketch grid is the active
     * snapper. Both follow the same condition.
     */
    private void updateSketchGridVisibility(){
        d_sketchGrid.setLinesVisible(d_mainScene.getCamera() instanceof OrthoCamera &&
                                     d_currentSnapper == d_sketchGrid);
        d_sketchGrid.setPointsVisible(d_mainScene.getCamera() instanceof OrthoCamera &&
                                      d_currentSnapper == d_sketchGrid);
    }
    
    /**
     * The origin marker shows only under an orthographic camera, and only when the show-origin
     * action is selected.
     */
    private void updateOriginVisibility(){
        d_origin.setVisible(d_mainScene.getCamera() instanceof OrthoCamera &&
                            d_showOriginAction.isSelected());
    }
    
    //camera change listeners 
    public void addCameraChangeListener(CameraChangeListener l){
        // The set holds objects by identity, so adding the same listener twice keeps one entry.
        d_cameraChangeListeners.add(l);
    }
    
    public void removeCameraChangeListener(CameraChangeListener l){
        d_cameraChangeListeners.remove(l);
    }
    
    /** Change the main camera
     */
    public void setMainCamera(Camera cam){
        // Only the top orthographic view allows drawing rooms, walls and wall holes.
        if(cam instanceof OrthoCamera){
            // Compared by identity with the stored top camera.
            boolean isTopView = (cam == d_cameras[CAM_TOP]);
            d_tools.getToolAction(d_newRoomTool).setEnabled(isTopView);
            d_tools.getToolAction(d_newWallTool).setEnabled(isTopView);
            d_tools.getToolAction(d_newWallHoleTool).setEnabled(isTopView);
            
            //see if the current tool needs to switch 
            if(d_tools.getCurrentTool() != null &&
               !d_tools.getToolAction(d_tools.getCurrentTool()).isEnabled())
                d_tools.setCurrentTool(d_manipTool);
        }
        
        //change main camera, other scenes get copies of it
        d_backgroundScene.setCamera(cam.createCopyCam());
        // Every scene except the main one gets its own copy, so all layers draw with the same view
        // parameters. Only d_mainScene holds the live camera that tools move.
        d_gridScene.setCamera(cam.createCopyCam());
        d_originScene.setCamera(cam.createCopyCam());
        // The live camera goes to d_mainScene; d_mainView, the picker and the tools read it
        // through this scene.
        d_mainScene.setCamera(cam);
        d_manipScene.setCamera(cam.createCopyCam());
        d_manipToolScene.setCamera(cam.createCopyCam());
        
        // Orthographic views draw floors and grids in their own layers under the model. The
        // perspective camera draws them in the main scene with everything else.
        if(cam instanceof OrthoCamera){
            //in 2D, floors and grids are drawn in their own scenes
            d_dispMan.d_floorDispMan.setScene(d_backgroundScene);
            d_dispMan.d_gridDispMan.setScene(d_gridScene);
            
        }else{
            // Under the perspective camera, floors and grids are drawn in the main scene.
            d_dispMan.d_floorDispMan.setScene(d_mainScene);
            d_dispMan.d_gridDispMan.setScene(d_mainScene);
        }

        //update axes 
        d_axes.setBaseCamera(d_mainScene.getCamera());
        
        //update  display managers with new camera
        d_dispMan.d_gridDispMan.updateDisplays(d_mediator.getGridManager().toCollection());
        // Both managers redraw for the new camera and scene.
        d_dispMan.d_floorDispMan.updateDisplays(d_mediator.getFloorManager().toCollection());
        // The sketch grid and origin both depend on whether the new camera is orthographic.
        updateSketchGridVisibility();
        updateOriginVisibility();
        
        //update manip manager
        d_manipMan.setView(d_mainView);
        
        //update tool
        updateCurrentTool();
        
        //update layout 
        initLayouts(d_mode);
    }

    /** Returns the main view
     */
    public View getMainView(){ return d_mainView; }

    /** Returns the current snapper, or -1 if the main camera is not orthographic.
     */
    public int getCurrentSnapper(){
        // Snapping is meaningful only for orthographic views, so other cameras report -1.
        if(d_mainScene.getCamera() instanceof OrthoCamera){
            if(d_currentSnapper == null)
                return SNAPPER_NONE;
            
            // Any non-null snapper that is not the sketch grid is the model grid snapper.
            return (d_currentSnapper == d_sketchGrid ? SNAPPER_SKETCH_GRID : SNAPPER_MODEL_GRIDS);
            
        }else{
            return -1;
        }
    }
    
    /** Sets the current active snapper.
     */
    public void setActiveSnapper(int snapKey){
        // Also selects the matching action, keeping menus and toolbars in step.
        setActiveSnapper(snapKey, true);
    }

    /**
     * SelectGridAction passes false because its own action is already selected; selecting it again
     * from here is not needed.
     */
    private void setActiveSnapper(int snapKey, boolean updateAction){
        // Any key other than SNAPPER_NONE or SNAPPER_SKETCH_GRID selects the model grids.
        if(snapKey == SNAPPER_NONE){
            d_currentSnapper = null;
            if(updateAction)
                d_noSnapperAction.setSelected(true);
            
        }else if(snapKey == SNAPPER_SKETCH_GRID){
            d_currentSnapper = d_sketchGrid;
            if(updateAction)
                d_sketchGridAction.setSelected(true);
            
        }else{
            // The model grid snapper is used even when no grids exist; update switches back to the
            // sketch grid when the last grid goes.
            d_currentSnapper = d_modelGridSnapper;
            
            if(updateAction)
                d_modelGridsAction.setSelected(true);
        }
        
        //enable or disable resize action 
        d_editGridSizeAction.setEnabled(d_currentSnapper == d_sketchGrid);
        
        // Grid displays are redrawn, because their look can depend on the active snapper.
        d_dispMan.d_gridDispMan.updateDisplays(d_mediator.getGridManager().toCollection());
        
        //update visibility of sketch grid
        updateSketchGridVisibility();
        
        //pass the snapper to the current tool
        updateCurrentTool();
    }
    
    /** Sets the currently viewed floor, pass null to view all floors
     */
    protected void setFloor(Floor fl){
        // Null shows all floors. The new-object props then keep the view range of the floor chosen
        // last.
        d_currentFloor = fl;
        
        if(d_currentFloor != null){
            // New obstructions made on this floor span from its bottom to its top.
            d_newUnalignedProps.setMinView(d_currentFloor.getBottom());
            d_newUnalignedProps.setMaxView(d_currentFloor.getTop());
            d_newAlignedProps.setMinView(d_currentFloor.getBottom());
            d_newAlignedProps.setMaxView(d_currentFloor.getTop());
            // New floor objects get only the floor's bottom as their lower view bound.
            d_newFloorProps.setMinView(d_currentFloor.getBottom());
            d_configureBGImageAction.setEnabled(true);
        }else{
            // Background images belong to a single floor, so configuring one needs a floor to be
            // chosen.
            d_configureBGImageAction.setEnabled(false);
        }
        
        // The display manager filters by the current floor, and the floor displays are then
        // redrawn.
        d_dispMan.setCurrentFloor(d_currentFloor);
        d_dispMan.d_floorDispMan.updateDisplays(d_mediator.getFloorManager().toCollection());        
    }
    
    public Floor getCurrentFloor(){ return d_currentFloor; }
    
    /**
     * Rebuilds the list from the floor manager, with "All Floors" first. With resetSelection true,
     * or when the old selection no longer exists, it selects "All Floors"; otherwise it keeps the
     * old floor.
     */
    private void resetFloorBox(boolean resetSelection){
        // The selection is read before the items are removed.
        Floor oldSel = (Floor)d_floorBox.getSelectedItem();
        
        //detach listeners while the items are rebuilt
        ActionListener[] listeners = d_floorBox.getActionListeners();
        // Listeners are detached so that removing and adding items does not call setFloor along
        // the way.
        for(ActionListener listener : listeners)
            d_floorBox.removeActionListener(listener);
        FloorManager fm = d_mediator.getFloorManager();
        
        //remove all old entries
        d_floorBox.removeAllItems();
        
        //add all floors 
        d_floorBox.addItem(d_allFloorsFloor);
        // Copies the floors so they can be sorted without touching the manager.
        Floor[] floors = fm.toCollection().toArray(new Floor[fm.size()]);
        
        //sort floors based on level
        Floor.sortByLevel( floors );
    
        //add floors in reverse sorted order
        for(int i = floors.length - 1; i >= 0; i--)
            d_floorBox.addItem(floors[i]);
        
        // The guard keeps this step safe if it runs before the edit toolbar exists.
        if(d_editToolbar != null)
            d_editToolbar.revalidate();
        
        //we want action listener back
        for(ActionListener lis : listeners)
            d_floorBox.addActionListener(lis);
        
        //select the current floor if any
        if(resetSelection){
            // Listeners are back by now, so this selection reaches setFloor through the combo box
            // listener.
            d_floorBox.setSelectedItem(d_allFloorsFloor);
        }else{
            //see if old selected item is still around
            boolean matchFound = (oldSel != null ? (fm.getExisting(oldSel) != null) : false);
            
            // fm.getExisting finds the old floor in the new model. A null old selection counts as
            // no match.
            if(matchFound){
                d_floorBox.setSelectedItem(oldSel);
            }else{
                d_floorBox.setSelectedItem(d_allFloorsFloor);
            }
        }
        
        // Resizes the box to the widest floor label.
        d_floorBox.setMaximumSize(d_floorBox.getPreferredSize());
    }
    
    /**
     * Replaces the group box's root with the current obstruction tree and restores the previous
     * selection when it is still present. Otherwise the first entry is selected.
     */
    private void updateGroupBox(){
        //updates the group box model based on current model data
        FDSComposite rootGrp = d_mediator.getObstructions();
        
        //remember current selection
        FDSComposite sel = d_groupBox.getSelectedComposite();
        // Setting a new root can drop the old selection, so the selection is saved beforehand.
        d_groupBox.setRoot(rootGrp);
        if(sel != null){
           d_groupBox.setSelectedComposite(sel);
           
           // A negative index means the old group no longer exists in the tree.
           if(d_groupBox.getSelectedIndex() < 0)
               d_groupBox.setSelectedIndex(0);
       }else{
           // With no previous selection, the first entry is used.
           d_groupBox.setSelectedIndex(0);
       }

        //fix size of box
        d_groupBox.setMaximumSize(d_groupBox.getPreferredSize());

        //force layout update 
        for(int i = 0; i < d_groupBox.getParent().getComponentCount(); i++){
            // Removes the group box and puts it back at the same index, so its parent lays it out
            // again at its new size. This needs the box to have a parent.
            if(d_groupBox.getParent().getComponent(i) == d_groupBox){
                Container cont = d_groupBox.getParent();
                cont.remove(i);
                cont.add(d_groupBox, i);
                break;
            }
        }
    }
    
    public void setCurrentNavTool(CursorTool tool){
        // Reads whether the old tool is active, because only then does the new one become the
        // current tool.
        boolean activated = d_currentNavTool.isActive();
        CursorTool old = d_currentNavTool;
        d_currentNavTool = tool;
        
        if(activated)
            d_tools.setCurrentTool(d_currentNavTool);
        
        //update toolbar
        int i = d_editToolbar.getComponentIndex(d_tools.getToolbarButton(old));
        // The new tool's button takes the old button's index, so the toolbar order stays the same.
        d_editToolbar.remove(i);
        d_editToolbar.add(d_tools.getToolbarButton(d_currentNavTool), i);
    }
    
    /** Reset current camera to fit the scene 
     */
    public void resetCurrentCamera(){
        // Fits only the camera of the main view.
        resetCameras(d_mainView.getCamera());
    }
    
    /** Reset all cameras to fit the scene
     */
    public void resetCameras(Camera... cams){
        // Bounds take in the model plus the background and grid scenes, so floor images and grids
        // in 2D stay in view, and the meshes shown (their displays are drawn by a GridRenderer,
        // not held as scene objects).
        BoundsCalculator bc = new BoundsCalculator();
        // Each scene adds its objects, and the mesh displays are added as a separate array.
        bc.add(d_mainScene);
        bc.add(d_backgroundScene);
        bc.add(d_gridScene);
        bc.add(d_dispMan.d_gridDispMan.getDisplays(d_mediator.getGridManager().toCollection()).toArray(new Object3D[0]));
        // Bounds of everything added above.
        AABox box = bc.getBounds();

        // true also sets the roam tool's model bounds, since these are the bounds of the whole
        // scene.
        resetCameras(box, true, cams);
    }

    /** Reset current camera to fit a subset of the scene.
     */
    public void resetCurrentCamera(Collection<? extends Object3D> objs){
        // Fits only the active camera to the given objects.
        resetCameras(objs, d_mainView.getCamera());
    }
    
    /** Reset all cameras to fit a subset of the scene.
     */
    public void resetCameras(Collection<? extends Object3D> objs, Camera ... cams){
        // The objects are copied into an array for the bounds calculator.
        Object3D[] a = objs.toArray(new Object3D[objs.size()]);

        BoundsCalculator bc = new BoundsCalculator();
        bc.add(a);
        AABox box = bc.getBounds();
        
        // false keeps the roam bounds, because a subset does not describe the whole model.
        resetCameras(box, false, cams);
    }
    
    /**
     * Fits every given camera to the box at the render component's current pixel size. With
     * snapperBounds set, it also hands the box to the roam function.
     */
    protected void resetCameras(AABox box, boolean snapperBounds, Camera ... cams){
        for(Camera cam : cams ){
            // Uses the component's current width and height, so a call before the first layout
            // uses whatever size the component has then.
            cam.reset(cam.ensureValidForReset(new AABox(box), 5), d_renderComp.getWidth(),
                      d_renderComp.getHeight());
        }
       
        //reset roam bounds box
        if(snapperBounds)
            ((RoamFunc)d_modGameRoamTool.getFunction()).setModelBounds(box);
    }
    
    //Tool Interface //////////////////////////////////////////////////////////////////////////
    /** Request the hosting controller to display a wait cursor.
     */
    public void beginWaitCursor(){
        // Forwards to the application so one wait cursor covers the whole frame.
        EltaBex.getApp().beginWaitCursor();
    }
    
    /** Request the hosting controller return the cursor to normal mode.
     */
    public void endWaitCursor(){
        EltaBex.getApp().endWaitCursor();
    }
    
    
    //new obj props access 
    public FDSComposite getNewObstructionGroup(){
        // The group chosen in the group box receives new obstructions; the result may be null if
        // nothing is selected.
        return d_groupBox.getSelectedComposite();
    }
    
    /**
     * Returns the shared instance, so changes made by a tool persist for later objects.
     */
    public FDSObjectProps getNewAlignedObstructionProps(){
        return d_newAlignedProps;
    }
    
    public FDSObjectProps getNewUnalignedObstructionProps(){
        return d_newUnalignedProps;
    }
    
    public FDSObjectProps getNewFloorProps(){
        return d_newFloorProps;
    }
    
    public FDSObjectProps getNewVentProps(){
        return d_newVentProps;
    }
    
    //grid actions 
    public MutuallyExclusiveAction getNoGridAction(){ return d_noSnapperAction; }
    
    public MutuallyExclusiveAction getSketchGridAction(){ return d_sketchGridAction; }
    
    public MutuallyExclusiveAction getModelGridsAction(){ return d_modelGridsAction; }
    
    //accessors for external menu access
    public guiStatusBar getStatusBar(){ return d_statusBar; }
    
    public BooleanAction getShowGuidesAction(){ return d_showGuidesAction; }
    
    public BooleanAction getShowPointerAction(){ return d_showPointerAction; }
    
    public EditSnapSize getEditSnapSizeAction(){ return d_editGridSizeAction; }
    
    public BooleanAction getShowOriginAction(){ return d_showOriginAction; }
    
    public ManageFloorsAction getManageFloorsAction(){ return d_manageFloorsAction; }
    
    public BooleanAction getShowBGImagesAction(){ return d_showBackgroundImages; }
    
    public BooleanAction getUseSVNavAction(){ return d_useSVNavAction; }
    
    public BooleanAction getFDSPreviewAction(){ return d_fdsPreviewAction; }
    
    public ResetToAllObjectsAction getResetToAllAction(){ return d_resetToAllAction; }
    
    public ResetToSelectedObjectsAction getResetToSelectedAction(){ return d_resetToSelectedAction; }

    public BooleanAction getShowTexturesAction(){ return d_showTexturesAction; }

    public BooleanAction getShowOutlinesAction(){ return d_showOutlinesAction; }

    public BooleanAction getUseSmoothShadingAction(){ return d_useSmoothLightingAction; }
    
    public BooleanAction getDrawWireframeAction(){ return d_wireframeAction; }
    
    /**
     * Stores the grid filters, cursor options and navigation choice. It writes the draw settings
     * for each mode separately, and hole cutting once.
     */
    public void savePreferences(){
        //filters
        PyroPrefs.set(PyroPrefs.ShowGridProp, d_showGridDivsAction.isSelected());
        // Only the three mesh filters are stored; the other filter actions start from fixed
        // defaults.
        PyroPrefs.set(PyroPrefs.ShowBoundaryProp, d_showGridBoundaryAction.isSelected());
        PyroPrefs.set(PyroPrefs.ShowBoundaryLinesProp, d_showGridOutlinesAction.isSelected());

        //grid
        PyroPrefs.set(PyroPrefs.ShowSystemMouseProp, getShowPointerAction().isSelected());
        PyroPrefs.set(PyroPrefs.ShowGuidesProp, getShowGuidesAction().isSelected());
        PyroPrefs.set(PyroPrefs.ShowOriginProp, getShowOriginAction().isSelected());
        PyroPrefs.set(PyroPrefs.UseSVNavProp, getUseSVNavAction().isSelected());
                
        //draw props
        PyroPrefs.set(PyroPrefs.DrawWireframeProp2D, d_2dProps.drawWireframe());
        PyroPrefs.set(PyroPrefs.DrawWireframeProp3D, d_3dProps.drawWireframe());
        PyroPrefs.set(PyroPrefs.ShowTexturesProp2D, d_2dProps.showTextures());
        PyroPrefs.set(PyroPrefs.ShowTexturesProp3D, d_3dProps.showTextures());
        PyroPrefs.set(PyroPrefs.ShowOutlinesProp2D, d_2dProps.drawOutlines());
        PyroPrefs.set(PyroPrefs.ShowOutlinesProp3D, d_3dProps.drawOutlines());
        PyroPrefs.set(PyroPrefs.UseSmoothLightingProp2D, d_2dProps.useSmoothLighting());
        PyroPrefs.set(PyroPrefs.UseSmoothLightingProp3D, d_3dProps.useSmoothLighting());

        //obstruction objects
        PyroPrefs.set(PyroPrefs.PREF_CUT_HOLES, d_currentProps.cutHoles());
    }
    
    
    //toolbar accessors
    public JToolBar getViewOptionsToolbar(){ return d_viewOptionsToolbar; }

    public JToolBar getFloorToolbar(){ return d_floorToolbar; }

    public JToolBar getGroupToolbar(){ return d_groupToolbar; }
    
    public JToolBar getEditToolbar(){ return d_editToolbar; }
    
    public JToolBar getViewToolbar(){ return d_viewToolbar; }
    
    public JToolBar getCreateToolbar(){ return d_createToolbar; }
    
    public JToolBar getFilterToolbar(){ return d_filterToolbar; }
    
    /**
     * Returns a new toolbar on each call; see createGridFilterToolbar.
     */
    public JToolBar getGridFilterToolbar(int dim){ return createGridFilterToolbar(dim); }
    
    //static helper methods 
    private static Icon newVisIcon(Icon baseIcon, Icon lb){
        // Returns null when there is no base icon; otherwise the base icon with the light bulb
        // overlay.
        return (baseIcon == null ? null : new DecoratedIcon(baseIcon, lb, 3));
    }
    
    /**
     * Pushes view state into the current tool: snapper settings for snapping tools, guides,
     * pointer and view for cursor tools, and the manipulator registration for manipulation tools.
     * Each mode or option change calls this.
     */
    private void updateCurrentTool(){
        //update current tool based on snapping
        Tool tool = d_tools.getCurrentTool();

        // Snapping is on exactly when a snapper is active.
        if(tool instanceof SnappingCursorTool){
            SnappingCursorTool sct = (SnappingCursorTool)tool;
            sct.setSnapper(d_currentSnapper);
            sct.setSnappingEnabled(d_currentSnapper != null);
        }

        // A cursor tool also becomes the only entry of the tool layer, which the on-screen layout
        // draws above the scene.
        if(tool instanceof CursorTool){
            CursorTool ct = (CursorTool)tool;

            //update guides 
            ct.setGuidesVisible(d_showGuidesAction.isSelected());

            //update pointer 
            ct.setPointerVisible(d_showPointerAction.isSelected());

            //make sure tool has correct view
            ct.setView(getMainView());

            //update tool layer 
            d_toolLayer.clear();
            // The layer is cleared first, so a previous tool's cursor does not stay drawn.
            d_toolLayer.add(ct);
        }

        // The manipulator manager follows the current tool, and gets null for tools that do not
        // manipulate.
        if(tool instanceof IManipulationTool){
            IManipulationTool mt = (IManipulationTool)tool;

            d_manipMan.setManipTool(mt);
            
        }else{
            d_manipMan.setManipTool(null);
        }
        
    }
    
    /**
     * Asks which length unit a DXF drawing uses. It returns null on cancel and otherwise maps the
     * chosen entry to a unit.
     */
    private static Unit promptLengthUnit(Component parent){
        String title = Intl.__("DXF Unit Selection");
        String message = Intl.__("What is the length unit in this file?");
        Object[] possibleValues = new String[]{ Intl.__("Meters"), Intl.__("Centimeters"), 
                                                Intl.__("Millimeters"), Intl.__("Feet"), Intl.__("Inches") };
        
        // The initial value is "Unknown", which is not among the listed choices.
        Object selectedValue = JOptionPane.showInputDialog(parent, message, title,
                                                           JOptionPane.QUESTION_MESSAGE, null,
                                                           possibleValues,
                                                           Intl.__("Unknown"));
        
        // Cancel or close gives null; ImageLoader.load then returns null as well.
        if(selectedValue == null)
            return null;
        
        // Entries are compared in order. The first four map to meter, centimeter, millimeter and
        // foot.
        if(selectedValue.equals(possibleValues[0]))
            return SI.METER;
        
        if(selectedValue.equals(possibleValues[1]))
            return SI.CENTI(SI.METER);
        
        if(selectedValue.equals(possibleValues[2]))
            return SI.MILLI(SI.METER);
        
        if(selectedValue.equals(possibleValues[3]))
            return NonSI.FOOT;
        
        // The only remaining choice is Inches.
        return NonSI.INCH;
    }

    /**
     * Rasterizes a DXF drawing into an image, cached by absolute path, and builds the transform
     * that places it in model space using the given unit. Every failure surfaces as an
     * IOException.
     */
    public static Pair<Image,BGImageXform> loadDXF( File f, Unit unit ) throws IOException{
        DxfImageProvider2D dxfProv = null;
        Rectangle2D bounds;
        try {
            // Loading and measuring the drawing is wrapped so that any exception becomes an
            // IOException.
            dxfProv = new DxfImageProvider2D( f.getAbsolutePath() );
            bounds = dxfProv.getBounds();
        } catch ( Exception e ) {
            // The original exception is kept as the cause.
            throw new IOException( e );
        }

        //create image 
        final DxfImageProvider2D p = dxfProv;
        final Rectangle2D b = bounds;
        // ImageManager calls the creator only to build the image under this path name. The
        // captured provider and bounds are the final copies made just above.
        Image image = ImageManager.getImage( f.getAbsolutePath(), new ImageManager.Creator() {
            public Image create( String name ) {
                //get resolution
                float res = ImageUtil.getPreferredRes( b );
                
                //create image 
                Image img = Image.load( name, ImageUtil.toImage( p, Color.black, res ) );
                // If caching the rasterized image gives nothing, the file is loaded uncached under
                // the same name.
                if(img == null){
                    img = Image.loadUncached( name );
                }
                
                return img;
            }
        } );
        // A null image from the cache or the creator is reported as a load failure.
        if ( image == null )
            throw new IOException( Intl.__("Could not create image from DXF.") );

        //compute transform
        //currently, we put the DXF (0,0) at the origin of this (0,0)
        BGImageXform xform = Util.createDxfImageTransform( image, bounds, unit,
                                                            new UnitDouble( 0, SI.METER ) );
        
        // Pairs the image with its placement, in the form BGImageDlg expects.
        return new Pair<Image,BGImageXform>( image, xform );
    }
    
    /**
     * Reads the current mode's setting; CutHolesAction keeps both modes equal.
     */
    public boolean isHoleCuttingEnabled(){ return getCurrentDrawProps().cutHoles(); }
    
    //action classes 
    public class SelectGridAction extends MutuallyExclusiveAction{
        /**
         * One of SNAPPER_NONE, SNAPPER_SKETCH_GRID or SNAPPER_MODEL_GRIDS.
         */
        private final int d_grid;
        public SelectGridAction(int grid, boolean sel){
            // The action's label comes from the snapper key.
            super(getSnappingName(grid), sel);
            d_grid = grid;
        }

        protected void stateChanged(){
            // Deselection is ignored; the ActionGroup selects another action, whose own handler
            // then runs.
            if(!isSelected())
                return;
            
            //activate grid
            setActiveSnapper(d_grid, false);
            
            // The grid displays and snapping change immediately, so the view is repainted.
            getRenderComponent().repaint();
        }             
    }
    
    /**
     * Turns hole cutting on or off for both draw modes. It then updates the model's geometry
     * searches and rebuilds the geometry displays.
     */
    public class CutHolesAction extends BooleanAction{
        public CutHolesAction(){
            // Starts from the 2D setting, which the constructor took from the same preference as
            // 3D.
            super(Intl.__("Cut Holes From Obstructions"), d_2dProps.cutHoles());
        }

        protected void stateChanged(){
            // A wait cursor covers the geometry rebuild below.
            EltaBex.getApp().beginWaitCursor();

            // Both modes are written so they never disagree.
            d_2dProps.setCutHoles(isSelected());
            d_3dProps.setCutHoles(isSelected());

            //update searches
            d_mediator.updateGeomSearchesEnabled(isHoleCuttingEnabled());

            //update geometry
            d_dispMan.d_geomDispMan.updateAll();
            // Repaints once the displays are rebuilt.
            d_renderComp.repaint();
            
            EltaBex.getApp().endWaitCursor();
        }
    }

    /* Edit Model Image Task */
    private class EditModelImageAction extends DisposableObject
        implements FloorBGImageEditor.EditBGImageAction{
        /**
         * Passed to the background image dialog for its drawing. editFloor disposes it after each
         * edit, and dispose releases it.
         */
        private final IntermediateGraphicsXfer d_igx = new IntermediateGraphicsXfer();

        /**
         * Opens the background image dialog on the floor's current image, if any. If the user
         * confirms, the new image is applied through an undoable task. Returns false when the user
         * cancels.
         */
        public boolean editFloor( final Floor f ){
            //color assignments
            Map colors = new HashMap();

            // Maps each color slot of the dialog to the application's color key, so the preview
            // matches the main view.
            colors.put( BGImageDlg.Colors.AXIS, EltaBexColors.AXIS_COLOR );
            colors.put( BGImageDlg.Colors.AXIS_BOX, EltaBexColors.AXIS_BOX_COLOR );
            colors.put( BGImageDlg.Colors.AXIS_TEXT, EltaBexColors.AXIS_TEXT_COLOR );
            colors.put( BGImageDlg.Colors.BACKGROUND, EltaBexColors.BACKGROUND_COLOR );
            colors.put( BGImageDlg.Colors.ORIGIN, EltaBexColors.ORIGIN2D_COLOR );

            //open current image 
            ImageLoader il = new ImageLoader();
            BGImageDlg.ImageInfo initInfo = null;
            // With no image yet, the dialog starts empty.
            if ( f.getBgImage() != null ) {
                ModelImage img = f.getBgImage();
                initInfo = new BGImageDlg.ImageInfo( img.getImage(), img.getLWTransform(), img
                    .getOpacity() );
            }

            //edit image 
            BGImageDlg.ImageInfo newimg = BGImageDlg.editImage( EltaBex.getApp().getActiveFrame(),
                                                                 d_renderComp,
                                                                 EltaBex.getApp().getColorManager(),
                                                                 colors,
                                                                 il,
                                                                 EltaBex.getApp().getUnitSystem()
                                                                     .getLengthUnit(),
                                                                 d_igx, initInfo );

            // The finally block disposes d_igx whether the user cancels or applies.
            try {
                //if user cancelled, report no change 
                if ( newimg == null )
                    return false;

                //local final ref so task can see us 
                final BGImageDlg.ImageInfo result = newimg;
                
                //perform image change 
                ATask changeImage = new ATask( false ) {
                    public void run() {
                        // The new image is built from the dialog's image, placement and opacity.
                        ModelImage img = new ModelImage( result.image, result.xform, result.opacity );

                        f.setBgImage( img );
                    }

                    public void undo() {
                    }
                };

                //execute change
                d_mediator.getTaskManager().exec(changeImage, Intl.__("Edit Background Image"));

                // Returns true once the change has been handed to the task manager.
                return true;
            } finally {
                d_igx.dispose();
            }
        }

        /**
         * Releases the graphics transfer when this editor is disposed.
         */
        public void dispose(){
            d_igx.release();
        }
    }

    //image loading
    private static class ImageLoader implements BGImageDlg.IImageLoader{
        /**
         * Pairs of file extension and description for the open dialog. DXF and zip both appear
         * under the DXF description.
         */
        private static final String FILTERS[] = new String[]{ "bmp", Intl.__("BMP Files"), "gif",
            Intl.__("GIF Files"), "jpg", Intl.__("JPEG Files"), "jpeg", Intl.__("JPEG Files"), "jif",
            Intl.__("JPEG Files"), "jpe", Intl.__("JPEG Files"), "png", Intl.__("PNG Files"), "tif",
            Intl.__("TIF Files"), "tga", Intl.__("TARGA Files"), "targa", Intl.__("TARGA Files"), "dxf",
            Intl.__("AutoCAD DXF"), "zip", Intl.__("AutoCAD DXF") };

        /**
         * Uses the application's active frame as the dialog parent.
         */
        public File choose( Component parent, File inix ){
            return EltaBex.getFilenames().getOpenFile( EltaBex.getApp().getActiveFrame(), inix,
                                                        FILTERS );
        }

        /**
         * DXF and zip files go through the unit prompt and loadDXF; any other file is loaded as a
         * plain image with no placement. Returns null when the unit prompt is cancelled.
         */
        public Pair<Image,BGImageXform> load( File f ) throws IOException{
            String fname = f.getAbsolutePath();

            // A case-insensitive suffix check, so "PLAN.DXF" and "plan.zip" both take the DXF
            // path.
            boolean isDXF = fname.toLowerCase().endsWith( "dxf" ) || fname.toLowerCase().endsWith( "zip" );

            if ( isDXF ) {
                // A null unit means the user cancelled; the method then falls through and returns
                // null.
                Unit u = promptLengthUnit( EltaBex.getApp().getActiveFrame() );
                if ( u != null )
                    return loadDXF( f, u );
            } else {
                //first, try loading
                Image image = ImageManager.getImage( fname );
                // An image that cannot be loaded becomes an IOException the dialog can report.
                if ( image == null ) {
                    throw new IOException( Intl.__("Could not load image.") );
                }

                //no transformation information 
                return new Pair<Image,BGImageXform>( image, null );
            }

            //user cancelled 
            return null;
        }
    }

    //action to reset views to selected objects
    private class ResetToSelectedObjectsAction extends guiAction{
        /**
         * Ctrl+E triggers it. updateResetSelAction keeps it enabled only while geometry is
         * selected.
         */
        public ResetToSelectedObjectsAction(){
            super(Intl.__("Reset View to Selected Objects"),
                  new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/ZoomSelectedObjs16.gif")));

            putValue(SHORT_DESCRIPTION, Intl.__("Reset View to Visible, Selected Objects"));
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        }

        /**
         * Fits the active camera to the displays of the selected geometry, plus any block preview
         * displays. It does nothing when none of them are displayed.
         */
        public void actionPerformed(ActionEvent e){
            //get selected objects
            Collection<IGeomSrc> sel = Util.flatten(d_mediator.getSelectionModel().
                                                    getSelected(IGeomSrc.class));

            // Groups are flattened into their members before their displays are collected.
            final List objs = new ArrayList(sel.size());
            
            //keep only displays that are 3D objects
            objs.addAll(new FilteredCollection(d_dispMan.getDisplays(sel), Object3D.class ));

            //add any matching rasterization objects
            for(IGeomSrc src : sel){
                if(src instanceof FDSObject){
                    // Preview displays exist only for FDS objects and may be null when no preview
                    // is shown.
                    ISceneObject disp = (ISceneObject)d_dispMan.d_rastDispMan.getDisplay((FDSObject)src);

                    if(disp != null)
                        objs.add(disp);
                }
            }

            // Nothing to fit, for example when every selected object is hidden.
            if(objs.isEmpty())
                return;
            
            //reset views to visible, selected objects
            resetCurrentCamera(objs);
            
            //repaint the main screen
            d_renderComp.repaint();
        }
    }
    
    /**
     * Ctrl+R fits the active camera to the whole scene and resets the roam bounds.
     */
    private class ResetToAllObjectsAction extends guiAction{
        public ResetToAllObjectsAction(){
            super(Intl.__("Reset View to All Objects"),
                  new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/ZoomFit16.gif")));
            
            putValue(SHORT_DESCRIPTION, Intl.__("Reset View to All Visible Objects"));
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        }

        /**
         * Same as resetCurrentCamera, followed by a repaint.
         */
        public void actionPerformed(ActionEvent e){
            //reset current view to all visible objects
            resetCurrentCamera();
            
            //repaint the main screen
            d_renderComp.repaint();
        }
    }
    
    
    //floor action
    private class ManageFloorsAction extends guiAction{
        /**
         * Opens the floor manager dialog. A confirmed dialog is applied as one undoable task.
         */
        public ManageFloorsAction(){
            super(Intl.__("Manage Floors"),
                  new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/managefloors16_2.gif")));
            
            putValue(SHORT_DESCRIPTION, Intl.__("Define Floor Locations"));
        }
        
        /**
         * The dialog receives an image editor so that floors can get background images from within
         * it.
         */
        public void actionPerformed(ActionEvent e){
            //create dialog
            EditModelImageAction imgEditor = new EditModelImageAction();
            ManageFloorsDlg dlg = new ManageFloorsDlg( Application.getApp().getMainFrame(),
                                                       d_mediator,
                                                       imgEditor );
            
            imgEditor.release();
            
            // Changes are applied only when doModal returns 1.
            if(dlg.doModal() == 1){
                ManageFloorsTask task =
                    new ManageFloorsTask(dlg);
                // All floor edits go through the task manager as one step; update then rebuilds
                // the floor box.
                d_mediator.getTaskManager().exec(task, Intl.__("Edit Floors"));
            }
        }
    }
    
    //configure bg image actions 
    private class ConfigureBGImageAction extends guiAction{
        /**
         * Enabled only while a floor is chosen; setFloor controls this.
         */
        public ConfigureBGImageAction(){
            super( Intl.__("Configure Background Image") + "...",
                   guiUtil.loadEltaBexIcon("ConfigureBackgroundImage16.gif") );
            
            putValue(SHORT_DESCRIPTION, Intl.__("Configure Background Image for the Current Floor"));
        }
        
        /**
         * Edits the current floor's background image, then releases the editor.
         */
        public void actionPerformed(ActionEvent e){
            //allow user to edit image 
            EditModelImageAction task = new EditModelImageAction();
            // d_currentFloor is non-null here, since the action is disabled whenever all floors
            // are shown.
            task.editFloor(d_currentFloor);
            task.release();
        }
    }

    
    //view change actions 
    private class ChangeViewListener extends BooleanAction{
        /**
         * Index into d_cameras.
         */
        private int d_camera;

        /**
         * The name is the action key, desc the tooltip, and iconFile a class path resource.
         */
        public ChangeViewListener(String name, String desc, String iconFile, int camera){
            super(name, false, new ImageIcon(ClassLoader.getSystemResource(iconFile)));
            
            putValue(SHORT_DESCRIPTION, desc);
            d_camera = camera;
        }
        
        /**
         * Acts only on selection; the deselection of the previously selected view is ignored.
         */
        protected void stateChanged(){
            if(isSelected()){
                // Switches the camera first, so listeners are notified after the scenes, tools and
                // layouts have been updated.
                setMainCamera(d_cameras[d_camera]);
                
                //notify all listeners that the camera changed 
                Iterator it = d_cameraChangeListeners.iterator();
                while(it.hasNext() ){
                    CameraChangeListener l = (CameraChangeListener)it.next();
                    // Each listener receives the newly active camera.
                    l.cameraChanged(d_cameras[d_camera]);
                }
                
                d_renderComp.repaint();                
            }
        }
    }
    
    /**
     * Two instances share this class: one sets wireframe on and the other off. Only the newly
     * selected one writes its flag.
     */
    private class UseWireframeAction extends BooleanAction{
        private final boolean d_wireframe;
        
        public UseWireframeAction(String name, String desc, boolean sel, String iconFile,
                                  boolean wireframe){
            super(name, sel, new ImageIcon(ClassLoader.getSystemResource(iconFile)));
            putValue(SHORT_DESCRIPTION, desc);
            d_wireframe = wireframe;
        }
        
        /**
         * The grouped buttons deselect the other instance, and the deselection is ignored.
         */
        protected void stateChanged(){
            // Writes to the current mode's properties only.
            if(isSelected()){
                d_currentProps.setDrawWireframe(d_wireframe);
                d_renderComp.repaint();
            }
        }
    }
    
    private class UseSmoothLightingAction extends BooleanAction{
        public UseSmoothLightingAction(boolean sel){
            super(Intl.__("Use Smooth Lighting"), sel,
                  new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/shaded.png")));
            putValue(SHORT_DESCRIPTION, Intl.__("Use Smooth Lighting"));
        }
        
        /**
         * Affects only the current mode; the other mode keeps its own setting.
         */
        protected void stateChanged(){
            d_currentProps.setSmoothLightingEnabled(isSelected());
            d_renderComp.repaint();
        }
    }
       
    /**
     * Like smooth lighting, this acts on the current mode's properties only.
     */
    private class ShowOutlinesAction extends BooleanAction{
        public ShowOutlinesAction(boolean sel){
            super(Intl.__("Show Object Outlines"), sel,
                  new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/outlines.png")));
            putValue(SHORT_DESCRIPTION, Intl.__("Show Object Outlines"));
        }
        
        protected void stateChanged(){
            d_currentProps.setDrawOutlines(isSelected());
            d_renderComp.repaint();
        }
    }
    
    /**
     * Affects the current mode only; setCurrentDrawProps resyncs the button when the mode changes.
     */
    private class ShowTexturesAction extends BooleanAction{
        public ShowTexturesAction(boolean sel){
            super(Intl.__("Show Textures"), sel,
                  new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/textures.png")));
            putValue(SHORT_DESCRIPTION, Intl.__("Show Textures"));
        }
        
        protected void stateChanged(){
            d_currentProps.setShowTextures(isSelected());
            d_renderComp.repaint();
        }
    }
    
    //use smokeview-like navigation action
    private class UseSVNavigationAction extends BooleanAction{
        /**
         * Chooses which orbit-style tool sits in the edit toolbar.
         */
        public UseSVNavigationAction(boolean sel){
            super(Intl.__("Use Smokeview-like Navigation"), sel);
        }
        
        /**
         * Swaps the navigation tool, and its toolbar button, to match the setting.
         */
        protected void stateChanged(){
            if(isSelected()){
                setCurrentNavTool(d_svNavTool);
            }else{
                setCurrentNavTool(d_compositeViewTool);
            }
        }
    }

    //show pointer action 
    private class ShowSystemMouseAction extends BooleanAction{
        /**
         * Shown or hidden on the current cursor tool through updateCurrentTool.
         */
        public ShowSystemMouseAction(boolean sel){
            super(Intl.__("Show System Mouse"), sel);
        }
        
        /**
         * The tool reads the action's state in updateCurrentTool, then the view repaints.
         */
        protected void stateChanged(){
            updateCurrentTool();
            d_renderComp.repaint();
        }
    }
    
    //show guides action 
    private class ShowGuidesAction extends BooleanAction{
        /**
         * Same pattern as the pointer action, for the cursor guides.
         */
        public ShowGuidesAction(boolean sel){
            super(Intl.__("Show Cursor Guides"), sel);
        }
        
        /**
         * Pushes the new state to the current cursor tool.
         */
        protected void stateChanged(){
            updateCurrentTool();
            d_renderComp.repaint();
        }
    }
    
    //filter action
    private class FilterAction extends BooleanAction{
        /**
         * Hides one type of display while unselected. A filter is registered for d_filterType, and
         * selecting the action removes it. Its icon carries the on or off light bulb overlay to
         * match.
         */
        private final Class d_filterType;
        /**
         * The filter registered for the type; DisplayFilter.FILTER_ALL unless a specific filter is
         * given.
         */
        private final IObjectFilter d_filter;
        private final Icon d_visIcon;
        private final Icon d_hiddenIcon;
     
        /** Create a new filter 
         */
        public FilterAction(String name, Icon icon, Class filterType, TeciProps.Prop<Boolean> pref){
            // The initial state comes from a stored preference.
            this(name, icon, filterType, PyroPrefs.getBoolean(pref));
        }
        
        public FilterAction(String name, Icon icon, Class filterType, boolean sel){
            // Hides every object of the type when unselected.
            this(name, icon, filterType, DisplayFilter.FILTER_ALL, sel);
        }
        
        public FilterAction(String name, Icon icon, Class filterType, IObjectFilter filter, boolean sel){
            super(name, sel, icon);
            
            //create icons
            d_visIcon = newVisIcon(icon, s_lbOnIcon);
            // Both icon variants are built once; updateIcon switches between them.
            d_hiddenIcon = newVisIcon(icon, s_lbOffIcon);
            
            //set type to filter 
            d_filterType = filterType;
            
            // Kept so the same filter object is registered again on each deselection.
            d_filter = filter;
            
            //set current icon 
            updateIcon();

            //update filter 
            if(!sel)
                d_dispMan.d_dispFilter.registerFilter(filterType, d_filter);
        }
        
        /**
         * Selected shows the "on" overlay, unselected the "off" overlay.
         */
        private void updateIcon(){
            if(isSelected()){
                putValue(SMALL_ICON, d_visIcon);
            }else{
                putValue(SMALL_ICON, d_hiddenIcon);
            }
        }
        
        /**
         * Hiding or showing a type can touch many displays, so a wait cursor covers the change.
         */
        protected void stateChanged(){
            EltaBex.getApp().beginWaitCursor();
            updateIcon();
            
            // Unselected means hidden, so the filter is registered. Selecting removes it, which
            // shows the type again.
            if(!isSelected()){
                d_dispMan.d_dispFilter.registerFilter(d_filterType, d_filter);
            }else{
                d_dispMan.d_dispFilter.removeFilter(d_filterType);
            }
            
            getRenderComponent().repaint();
            EltaBex.getApp().endWaitCursor();
        }
    }
    
    /**
     * Remembers a filter action and its state at construction, so reset() can restore it after a
     * model reset.
     */
    private static class FilterActionInfo{
        private final BooleanAction action;
        private final boolean initState;
        
        public FilterActionInfo(BooleanAction act){
            action = act;
            // Captured when the entry is built, right after the action is created.
            initState = action.isSelected();
        }
        
        /**
         * Setting the state runs the action's own handler if the state changes, which keeps the
         * filter registration in step.
         */
        private void reset(){ action.setSelected(initState); }
    }
    
    //show origin action 
    private class ShowOriginAction extends BooleanAction{
        /**
         * The marker is visible only in orthographic views (see updateOriginVisibility).
         */
        public ShowOriginAction(boolean sel){
            super(Intl.__("Show Origin"), sel);
        }
        
        /**
         * Reapplies the orthographic camera check together with the new state.
         */
        protected void stateChanged(){
            updateOriginVisibility();
            d_renderComp.repaint();
        }
    }
    
    //edit grid size
    public class EditSnapSize extends guiAction{
        /**
         * Enabled only while the sketch grid is active.
         */
        public EditSnapSize(){
            super(Intl.__("Set Sketch Grid Spacing") + "...");
        }
        
        /**
         * Opens the spacing dialog on the current spacing and applies it when the dialog returns
         * 1.
         */
        public void actionPerformed(ActionEvent e){
            EditSnapToGridDlg dlg = new EditSnapToGridDlg(Application.getApp().getActiveFrame(),
                                                          d_sketchGrid.getSpacing());
            // Any other result leaves the spacing unchanged.
            if(dlg.doModal() == 1){
                d_sketchGrid.setSpacing(dlg.getSpacing());
                d_renderComp.repaint();
            }
        }
    }
    
    //interface for receiving camera swapping notifications
    public static interface CameraChangeListener{
        /**
         * Receives the camera that was just made the main camera.
         */
        public void cameraChanged(Camera newCam);
    }
    
    //renders floors with their level range
    private class FloorBoxRenderer extends DefaultListCellRenderer{
        /**
         * Shows "All Floors" by name alone. Any other floor appears as its name with its bottom
         * and top levels in the current length unit, using at most two decimals.
         */
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus){
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            if(value != null){
                String str;
                
                // Compared by identity with the "All Floors" entry.
                if(value == d_allFloorsFloor){
                    str = d_allFloorsFloor.getName();
                }else{
                    Floor floor = (Floor)value;
                
                    //create string with name and level info 
                    EltaBex app = (EltaBex)Application.getApp();
                    Unit unit = app.getUnitSystem().getLengthUnit();
                    
                    // A locale-dependent format capped at two fraction digits. Example: a floor
                    // named "Level 1" from 0 to 3.256 m, shown in meters, renders as "Level 1 (0 <
                    // z < 3.26)".
                    NumberFormat f = NumberFormat.getNumberInstance();
                    f.setMaximumFractionDigits(2);
                    // Levels are converted to the unit chosen at render time, so a unit change
                    // only needs the box to be revalidated.
                    str = floor.getName() + " (" + f.format(floor.getBottom().getValue(unit)) + 
                        " < z < " + f.format(floor.getTop().getValue(unit)) + ")";
                }
                
                setText(str);
                
                // The box's tooltip shows the text of the last rendered cell.
                d_floorBox.setToolTipText(str);
            }
            
            return this;
        }
    }
    
    /**
     * Any key other than SNAPPER_NONE or SNAPPER_SKETCH_GRID is labelled as model grid snapping,
     * matching setActiveSnapper.
     */
    private static String getSnappingName(int grid){
        if(grid == SNAPPER_NONE){
            return Intl.__("Disable Grid Snapping");
            
        }else if(grid == SNAPPER_SKETCH_GRID){
            return Intl.__("Snap to Sketch Grid");
            
        }else{
            return Intl.__("Snap to Model Grids");
        }
    }

    //listen for F12 to gc apps 
    private static class GCListener extends KeyAdapter{
        /**
         * On F12, prints the memory in use before and after asking for garbage collection and
         * finalization, in whole megabytes, together with the total and free memory afterwards.
         */
        public void keyPressed(KeyEvent e){
            if(e.getKeyCode() == KeyEvent.VK_F12){
                // Total and free memory are each divided down to whole megabytes before
                // subtracting. Example: 512 MB total and 200.9 MB free give 512 - 200 = 312.
                long startMem = (Runtime.getRuntime().totalMemory()/1024/1024) - 
                    (Runtime.getRuntime().freeMemory()/1024/1024);
                
                System.out.printf("in use before: %d MB%n", startMem);
                
                // Requests only; how much memory is freed depends on the JVM.
                System.gc();
                System.runFinalization();
                
                long endMemT = Runtime.getRuntime().totalMemory()/1024/1024;
                long endMemF = Runtime.getRuntime().freeMemory()/1024/1024;
                long endMem = endMemT - endMemF;
                
                // The freed amount is before minus after, and can come out negative.
                System.out.printf("in use after: %d MB (freed %d MB)%n", endMem, startMem - endMem);
                System.out.printf("total: %d (%d) MB%n", endMemT, endMemF);
            }
        }
    }
}
