package eltabex.legacy_2006_2;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.legacy_2006_2.domain.AlignedBlock;
import eltabex.legacy_2006_2.domain.AlignedHole;
import eltabex.legacy_2006_2.domain.BNDFList;
import eltabex.legacy_2006_2.domain.BNDFRecord;
import eltabex.legacy_2006_2.domain.DeepFDSObjectIterator;
import eltabex.legacy_2006_2.domain.DisplayablePointObject;
import eltabex.legacy_2006_2.domain.FDSComposite;
import eltabex.legacy_2006_2.domain.FDSConvexPoly;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.FDSObjectManager;
import eltabex.legacy_2006_2.domain.Floor;
import eltabex.legacy_2006_2.domain.FloorManager;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.domain.GridList;
import eltabex.legacy_2006_2.domain.HeadManager;
import eltabex.legacy_2006_2.domain.HeadRecord;
import eltabex.legacy_2006_2.domain.HeatDetector;
import eltabex.legacy_2006_2.domain.HeatDetectorList;
import eltabex.legacy_2006_2.domain.Hole;
import eltabex.legacy_2006_2.domain.IFDSRenderable;
import eltabex.legacy_2006_2.domain.IPyroManager;
import eltabex.legacy_2006_2.domain.IPyroObject;
import eltabex.legacy_2006_2.domain.IsofList;
import eltabex.legacy_2006_2.domain.IsofRecord;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.MaterialList;
import eltabex.legacy_2006_2.domain.MiscManager;
import eltabex.legacy_2006_2.domain.PL3DManager;
import eltabex.legacy_2006_2.domain.PL3DRecord;
import eltabex.legacy_2006_2.domain.PartList;
import eltabex.legacy_2006_2.domain.PartRecord;
import eltabex.legacy_2006_2.domain.PipeManager;
import eltabex.legacy_2006_2.domain.PipeRecord;
import eltabex.legacy_2006_2.domain.RadiManager;
import eltabex.legacy_2006_2.domain.RadiRecord;
import eltabex.legacy_2006_2.domain.Reaction;
import eltabex.legacy_2006_2.domain.ReactionList;
import eltabex.legacy_2006_2.domain.Slab;
import eltabex.legacy_2006_2.domain.SlcfList;
import eltabex.legacy_2006_2.domain.SlcfRecord;
import eltabex.legacy_2006_2.domain.SmodList;
import eltabex.legacy_2006_2.domain.SmodRecord;
import eltabex.legacy_2006_2.domain.SprkList;
import eltabex.legacy_2006_2.domain.SprkRecord;
import eltabex.legacy_2006_2.domain.ThcpList;
import eltabex.legacy_2006_2.domain.ThcpRecord;
import eltabex.legacy_2006_2.domain.TimeManager;
import eltabex.legacy_2006_2.domain.Vent;
import eltabex.legacy_2006_2.domain.Wall;
import eltabex.legacy_2006_2.domain.dependencies.ADependencyManager;
import eltabex.legacy_2006_2.domain.dependencies.FDSDependencyMap;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.dependencies.IDependent;
import eltabex.legacy_2006_2.domain.dependencies.IPyroDependedOn;
import eltabex.legacy_2006_2.domain.rasterization.FDSRasterization;
import eltabex.legacy_2006_2.events.FDSRasterDomainEvent;
import eltabex.legacy_2006_2.events.GridDomainEvent;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.events.PyroModDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputFile;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.io.ReacProcessor;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.gui.IDomainListener;
import eltabex.legacy_2006_2.melvotra.gui.Mediator;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.CompositeTask;
import melvotra.util.Disposable;
import eltabex.legacy_2006_2.melvotra.util.DisposableCounter;
import eltabex.legacy_2006_2.melvotra.util.DoubleValueRange;
import eltabex.legacy_2006_2.melvotra.util.IntValueRange;
import melvotra.util.Keyable;
import eltabex.legacy_2006_2.melvotra.util.KeyableObject;
import melvotra.util.Task;
import eltabex.legacy_2006_2.melvotra.util.TaskManager;
import melvotra.util.TypedCollection;
import melvotra.util.TypedList;
import melvotra.util.ValueRange;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

import melvotra.gui.Application;
import melvotra.gui.WarningDlg;
import melvotra.util.Warning;
import melvotra.util.WarningReport;

public class PyroMod extends Mediator implements Serializable, Disposable {
  static final long serialVersionUID = 1L;

  private DisposableCounter d_dc = new DisposableCounter();
  /**
   * The default database filename.
  */
  public static final String DEF_DATABASE_FILENAME = "database4.data"; 

  /**
   * The default database filepath. This constant is no longer used.
  */
  public static final String DEF_DATABASE_FILEPATH = "no longer used!";
  
  /**
   * Keys used for storing preference entries.
  */
  public static final String NEWMODELPREF_DATABASE_FILE         = "DatabaseFile";
  public static final String PREF_RESTART                       = "RestartPreviousCalculation";
  public static final String NEWMODELPREF_DTCORE                = "SaveRestartFiles";
  public static final String NEWMODELPREF_SIM_END_TIME          = "NewModelSimEndTime";
  public static final String NEWMODELPREF_SIM_TIME_STEP         = "NewModelSimTimeStep";
  public static final String NEWMODELPREF_SIM_SYNC              = "NewModelSimSync";
  public static final String NEWMODELPREF_SIM_NUM_FRAMES        = "NewModelSimNumFrames";
  public static final String NEWMODELPREF_ATM_TEMP_LAPSE        = "NewModelAtmosphericTempLapseRate";
  public static final String NEWMODELPREF_SIM_TMPA              = "NewModelSimAmbientTemp";
  public static final String NEWMODELPREF_SIM_PRESSAMB          = "NewModelSimAmbientPressure";
  public static final String NEWMODELPREF_SIM_TMPO              = "NewModelSimOutsideTemp";
  public static final String NEWMODELPREF_SIM_U0                = "NewModelSimU0";
  public static final String NEWMODELPREF_SIM_V0                = "NewModelSimV0";
  public static final String NEWMODELPREF_SIM_W0                = "NewModelSimW0";
  public static final String NEWMODELPREF_AUTOMFADJUST          = "NewModelAutoMixFracAdj";
  public static final String NEWMODELPREF_GPFSUPPRESS           = "NewModelGasPhaseFireSup";
  public static final String NEWMODELPREF_SIM_GVECX             = "NewModelSimGvecX";
  public static final String NEWMODELPREF_SIM_GVECY             = "NewModelSimGvecY";
  public static final String NEWMODELPREF_SIM_GVECZ             = "NewModelSimGvecZ";
  public static final String NEWMODELPREF_NULLVALUE             = "null";

  public static final String NEWMODELPREF_SIM_SMAG              = "SmagorinskyConstant";
  public static final String NEWMODELPREF_SIM_SCHMIDT           = "SchmidtNumber";
  public static final String NEWMODELPREF_SIM_PRANDTL           = "PrandtlNumber";
  public static final String PREF_ISOTHERMAL                    = "IsothermalCalcuation"; 
  public static final String PREF_INCOMPRESSIBLE                = "IncompressibleCalculation";
  public static final String PREF_RADSOLVER                     = "RadiationSolver";
  public static final String PREF_SMOKEOFF                      = "3DSmokeVisualization";
  public static final String PREF_SIMTYPE                       = "SimulationType";
  public static final String PREF_BAROCLINIC                    = "BaroclinicTorque";
  public static final String PREF_LASTMATLIBRARY                = "LastMaterialLib";
  public static final String PREF_LASTREACLIBRARY               = "LastReactionLib";
  public static final String PREF_FDSLOCATION                   = "FDSLocation"; 
  public static final String PREF_SVLOCATION                    = "SVLocation";
  public static final String PREF_DXFLOCATION                   = "DXFLocation";
  public static final String PREF_RUNSV                         = "RunSV";
  public static final String PREF_DRAWCOLORBUFFER               = "EnableColorBufferDrawing";
  public static final String PREF_DRAWDEPTHBUFFER               = "EnableDepthBufferDrawing";
  public static final String PREF_USEVERTEXBUFFERS              = "UseVertexBuffers";
  public static final String NEWMODELPREF_SPRK_POROUSFLOOR      = "PorousFloor";
  public static final String NEWMODELPREF_SPRK_DTSPAR           = "NewModelSprinklerDtspar";
  public static final String NEWMODELPREF_PART_DTSAM            = "NewModelParticleDtsam";
  public static final String NEWMODELPREF_PART_DTPAR            = "NewModelParticleDtpar";
  public static final String NEWMODELPREF_PART_NPPS             = "NewModelParticleNumPartsPerSec";
  public static final String NEWMODELPREF_PART_MAXDROP          = "NewModelParticleMaxDroplets";
  public static final String PREF_ANGLE_INCREMENT               = "AngleIncrement";
  public static final String PREF_CH4_BANDS                     = "CH4Bands";
  public static final String PREF_KAPPA0                        = "Kappa0";
  public static final String PREF_NMIEANG                       = "NMIEAng";
  public static final String PREF_NUMBER_RADIATION_ANGLES       = "NumberRadAngles";
  public static final String PREF_PATH                          = "RadiPath";
  public static final String PREF_RADTMP                        = "RadSrcTemp";
  public static final String PREF_TIME_STEP_INCREMENT           = "TimeStepIncrement"; 
  public static final String PREF_WIDE_BAND_MODEL               = "WideBandModel";

  private final transient FDSRasterization d_rasterizations = new FDSRasterization(this);
  transient private boolean d_rasterPreview = false;
  public Serialized ser;
  private final transient PyroModDependencyManager 
                                  d_dependencyManager = new PyroModDependencyManager();
  private final transient TaskManager d_taskMan;
  private final transient File d_sprkDir;
  
  private final transient HeadManager d_headManager = new HeadManager(this);
  private final transient GridList d_gridList = new GridList (this);
  private final transient TimeManager d_timeManager = new TimeManager(this);
  private final transient FloorManager d_floorManager = new FloorManager(this);
  private final transient MiscManager d_miscManager = new MiscManager(this);
  private final transient RadiManager d_radiManager = new RadiManager (this);
  private final transient PL3DManager d_pl3dManager = new PL3DManager(this);
  private final transient PipeManager d_pipeManager = new PipeManager(this);

  private transient UnitDouble d_alignTol;

  private transient EltaBexSelectionModel d_selModel;
  
  //---------------------------------------------------
  // Constructors and initialization
  //---------------------------------------------------

  /**
   * Create a EltaBex model with default contents.
  */
  public PyroMod() {
    this(null, false);
  }

  /**
   * Create a EltaBex model with backing data from a Serialized structure created
   * from a file
   * @param ser The Serialized domain structure to pull data from
  */
  public PyroMod(Serialized ser) {
    this(ser, false);
  }

  /**
   * Create a EltaBex model with default contents.
   * @param rasterPreview currently ignored; preview mode is always off.
  */
  public PyroMod(boolean rasterPreview) {
    this(null, rasterPreview);
  }

  /**
   * Create a EltaBex model with backing data from a Serialized structure created
   * from a file, or with default contents if none is given.
   * @param ser The Serialized domain structure to pull data from, or null
   * @param rasterPreview currently ignored; preview mode is always off.
  */
  public PyroMod(Serialized ser, boolean rasterPreview) {
    d_selModel = new EltaBexSelectionModel(this);
    d_taskMan = new PyroTaskManager(this);
    
    d_sprkDir = EltaBex.getApp().getDatabaseDir();
      
    // The rasterPreview argument is deliberately overwritten; preview rasterization is always off.
    d_rasterPreview = false;

    // A null structure means a new model: resetModel fills every container and adds the default
    // floor. A given structure already holds its data and only needs the managers pointed at it.
    if (ser == null) {
      this.ser = new Serialized();
      resetModel(); //valid serialized object is not present, create a new one
    }
    else {
      //A valid object is provided, use it.
      this.ser = ser;
      // The managers hold their own references to records in ser, so they have to be pointed at
      // the new structure before anyone reads through them.
      updateManagersForLegacyStorage();
    }
    // Registers with all type managers after ser is in place, so they track the objects of the
    // current structure.
    initializeListeners();
    
    // Cleared again after resetModel or the legacy manager update, so no value computed before the
    // listener exists can survive.
    d_alignTol = null;
    addListener(new IDomainListener() {
      public void domainChanged(List evts, Mediator m) {
        for (Iterator i = evts.iterator(); i.hasNext();) {
          Object o = i.next();
          // Any grid, object or model event may change cell sizes, so the cached tolerance is
          // dropped instead of checking what changed.
          if (   o instanceof GridDomainEvent
              || o instanceof PyroDomainEvent
              || o instanceof PyroModDomainEvent) {
            //invalidate alignTol value
            d_alignTol = null;
          }
        }
      }
    });
  }
  
  /**
   * The align tol is the 1/4 the size of grid cells.
  */
  public UnitDouble getAlignTol() {
    // Cached until a grid, pyro-object or model event clears it in the listener added by the
    // constructor, so it is recomputed at most once per change batch.
    if (d_alignTol == null)
      d_alignTol = calcAlignTol();
    
    return d_alignTol;
  }
  
  private UnitDouble calcAlignTol() {
    if (!d_gridList.isEmpty()) {
      Iterator it;
      Grid grid;

      it = d_gridList.iterator();
      // Seeded with Double.MAX_VALUE so the first grid always sets the minimum; the list is
      // non-empty here, so the seed is never returned.
      UnitDouble min = new UnitDouble(Double.MAX_VALUE, SI.METER);
      while(it.hasNext()) {
        grid = (Grid)it.next();
        min = UnitDouble.min(min,grid.getMinXYDim());
      }
      // Quarter of the smallest grid cell dimension over all grids. A smallest XY cell dimension
      // of 0.2 m gives a tolerance of 0.05 m, in that grid's own unit.
      return new UnitDouble(min.getValue(min.getUnit())/4.0, min.getUnit());
    }
    else {
      // With no grids, the tolerance is the smallest positive double in the FDS length unit, so
      // nothing is treated as aligned unless it matches almost exactly.
      Unit unit = FdsSISystem.getInstance().getLengthUnit();
      return new UnitDouble(Double.MIN_VALUE, unit);
    }
  }

  
  //---------------------------------------------------
  // Model controls
  //---------------------------------------------------
  /**
   * Register this domain with the managers of every EltaBex object type.
   * This method must be called whenever the backing Serialized structure for this domain
   * is replaced with another in order to track any new PyroObjects in the new structure.
  */
  public void initializeListeners() {
    Set s = getAllPyroObjectTypes();
    
    for (Iterator it = s.iterator(); it.hasNext(); ) {
      IPyroManager m = getEltaBexManager( (Class) it.next() );
      m.addDomain(this);
    }
  }

  /**
   * Remove this domain from the managers of every EltaBex object type.
  */
  public void removeListeners() {
    Set s = getAllPyroObjectTypes();
    for (Iterator it = s.iterator(); it.hasNext(); ) {
      IPyroManager m = getEltaBexManager( (Class) it.next() );
      m.removeDomain(this);
    }
  }
  
  /**
   * Reset the model to its original, unedited status.
  */
  public void resetModel() {
    // Updates are paused so the whole reset goes out as one open event when resumeUpdates runs at
    // the end.
    pauseUpdates(false);  
    setPreviewMode(false);
    d_selModel.clearSelection();

    // Init new default content into serialized
    // WARNING: Remember to add data containers to serialized class to
    // avoid null pointers exceptions!
    
    //HeadRecord
    ser.d_headRecord = new HeadRecord();
    // Obstructions
    ser.d_walls = new FDSComposite();
    ser.d_walls.taskSetName("Model").run();
    // Materials
    ser.d_materials = new MaterialList(new MaterialList());
    // Grids
    ser.d_grids = new Vector();
    // Floors
    ser.d_floors = new Hashtable();
    // Unprocessed
    ser.d_unprocessedRecords = new String();
    // Reactions
    ser.d_reaction = null;
    // The reaction name is null while the list is empty; readFDSFile sets a name later only if
    // reactions were read.
    ser.d_reactions = new ReactionList();
    // General
    //MiscRecords
    ser.d_simulationEndTime = null;
    ser.d_restart = false;
    ser.d_dtcore = null;
    ser.d_initialTimeStep = null;
    ser.d_synchronized = false;
    // 1000 frames is the default; getInputRecords leaves out NFRAMES when the value equals it, so
    // change both together.
    ser.d_numFrames = 1000;
    ser.d_atmTempLapse = null;
    ser.d_ambientTemp = null;
    ser.d_ambientPressure = null;
    ser.d_outsideTemp = null;
    ser.d_initVel = null;
    ser.d_notPorousFloor = false;
    ser.d_sprkDtspar = null;
    ser.d_partDtpar = null;
    ser.d_partDtsam = null;
    ser.d_partNpps = null;
    // 500000 is the default droplet count; getInputRecords leaves out MAXIMUM_DROPLETS at this
    // value or at 0.
    ser.d_partMaxDrop = 500000;
    ser.d_useAutoMixtureFractionAdjust = new Boolean(true);
    ser.d_useGasPhaseFireSuppression = new Boolean(true);
    ser.d_gvec = null;
    
    // 0.2, 0.5 and 0.5 are the defaults that getInputRecords compares against to leave out CSMAG,
    // SC and PR.
    ser.d_smag         = 0.2;
    ser.d_schmidt      = 0.5;
    ser.d_prandtl      = 0.5;
    ser.d_isothermal = false;
    ser.d_incompressible = false;
    ser.d_radSolverOff = false;
    ser.d_radi = new RadiRecord(RadiRecord.DEFAULT);
    ser.d_smokeOff = false;
    ser.d_simulationType = 0;
    // Evaluates to 0 because simulationType was set to 0 just above; the expression only keeps the
    // two fields tied together.
    ser.d_baroclinic = ser.d_simulationType==1? 1 : 0;

    ser.d_charVel = null;
    ser.d_gaugeTemp = null;
    
    // FileDeps
    ser.d_thcpList = new ThcpList();
    ser.d_isofList = new IsofList();
    ser.d_slcfList = new SlcfList();
    ser.d_bndfList = new BNDFList();
    ser.d_pl3dRecord = new PL3DRecord(null);
    ser.d_partList = new PartList();
    ser.d_sprkList = new SprkList();
    ser.d_pipeRecord = new PipeRecord(new UnitDouble(0, FdsSISystem.getInstance().getTimeUnit()), null);
    ser.d_heatDetectors = new HeatDetectorList();
    ser.d_smodList = new SmodList();
    // Textures
    ser.d_textures = new TextureDB();
    // Must run before taskAddDefaultFloor, since the floor manager adds to the floors table it got
    // from ser here.
    updateManagersForLegacyStorage();
    
    // Every model has at least one floor; the floors table above starts empty.
    getFloorManager().taskAddDefaultFloor().run();

    // Re-registers after the new containers exist so managers see the fresh structure's objects.
    initializeListeners();
    
    //resume updates, announcing the freshly opened model
    resumeUpdates(PyroModDomainEvent.newOpenInstance());
  }
  
  public File getDBDir() {
    return d_sprkDir;
  }
  
  protected void fireEvents(List<IDomainEvent> evts) {
    //deselect deleted objects and pass every event on to the rasterizations
    for (Iterator i=evts.iterator(); i.hasNext(); ) {
      IDomainEvent evt = (IDomainEvent)i.next();
      if (evt instanceof PyroDomainEvent) {
        PyroDomainEvent evtp = (PyroDomainEvent)evt;
        // Event type 4 marks removed objects. They are deselected before the event spreads, so no
        // selection holds deleted obstructions.
        if ( evtp.getEventType() == 4 ) {
          //deselect any obstructions that were deleted
          pauseUpdates(false);
          deselect(evtp.getObjects());
          resumeUpdates();
        }
      }
      // Every event reaches the rasterizations, whatever its type, so they can track geometry
      // changes.
      d_rasterizations.respondToEvents(evt);
    }
    
    if (d_rasterPreview)
      d_rasterizations.rasterizeObjects();
    // The rasterizations gather their own changes while responding. Those changes are added to the
    // batch and merged, so listeners get one combined list.
    FDSRasterDomainEvent rasterEvt = d_rasterizations.getEvents();
    if (rasterEvt.hasChanges()) {
      evts.add(rasterEvt);
      evts = super.mergeEvents(evts);
    }
    
    // Always passes the possibly merged list on, even when the rasterizations had no changes.
    super.fireEvents(evts);
  }
  
  public FDSRasterization getRasterizations() {
    return d_rasterizations;
  }
  
  /**
   * Preview mode is not supported; this method does nothing.
  */
  public void setPreviewMode(boolean vis) {
  }
  
  /**
   * Return whether or not the model is currently in rasterization preview mode.
   * @return true if domain is in rasterization preview mode, false otherwise
   */
  public boolean isPreviewMode() {
    return (d_rasterPreview);
  }
  
  /**
   * Return the TaskManager associated with this model domain.
   * @return The PyroTaskManager associated with the model.
  */
  public TaskManager getTaskManager() {
    return d_taskMan;
  }
  
  /**
   * Get the selection model for this domain.
   * @return The selection model for the domain.
  */
  public EltaBexSelectionModel getSelectionModel() {
    return d_selModel;
  }
  
  /**
   * Acquire a reference to this domain.
  */
  public void acquire() {
    d_dc.acquire(this);
  }
  
  /**
   * Release a reference to this domain.
  */
  public void release() {
    d_dc.release(this);
  }
  
  /**
   * Remove this domain from the managers of all EltaBex object types.
  */
  public void dispose() {
    removeListeners();
  }
  
  
  //---------------------------------------------------
  // Sample data
  //---------------------------------------------------
  /**
   * Initialize the model domain with sample data.
  */
  public void initDemoData() {
    ser.d_materials.taskAdd(new Material("Carpet", new Color(0.1f, 0.2f, 0.3f))).run();
    ser.d_materials.taskAdd(new Material("Wood", new Color(0.8f, 0.8f, 0.6f))).run();
    ser.d_materials.taskAdd(new Material("Upholstery", new Color(0.4f, 0.5f, 0.6f))).run();

    AlignedBlock b;
    BaseUnit u = SI.METER;
    for (int i = -1; i < 4; ++i) {
      // Five unit cubes from (-1,-1,-1) to (4,4,4) along the diagonal, named Obstruction -1 to
      // Obstruction 3.
      b = new AlignedBlock(new UnitPoint3D(i, i, i, u), new UnitPoint3D(i + 1, i + 1, i + 1, u), getDefaultMaterial());
      b.taskSetName("Obstruction " + i).run();
      ser.d_walls.taskAdd(b).run();
    }
    ((AlignedBlock)ser.d_walls.get(Integer.valueOf(1))).setMaterial(ser.d_materials.get("Carpet"));
    ((AlignedBlock)ser.d_walls.get(Integer.valueOf(3))).setMaterial(ser.d_materials.get("Wood"));

    FDSComposite chair = new FDSComposite();
    chair.taskSetName("Chair").run();
    b = new AlignedBlock(new UnitPoint3D(10.0, 10, 10, u), new UnitPoint3D(15, 12, 11, u), "Seat", getDefaultMaterial());
    b.setMaterial(ser.d_materials.get("Upholstery"));
    chair.taskAdd(b).run();

    FDSComposite arms = new FDSComposite();
    arms.taskSetName("Arms").run();

    b = new AlignedBlock(new UnitPoint3D(10.0, 10, 11, u), new UnitPoint3D(11, 12, 14, u), "Left Arm", getDefaultMaterial());
    b.setMaterial(ser.d_materials.get("Upholstery"));
    arms.taskAdd(b).run();

    b = new AlignedBlock(new UnitPoint3D(14.0, 10, 11, u), new UnitPoint3D(15, 12, 14, u), "Right Arm", getDefaultMaterial());
    b.setMaterial(ser.d_materials.get("Upholstery"));
    arms.taskAdd(b).run();

    chair.taskAdd(arms).run();

    ser.d_walls.taskAdd(chair).run();

    // The demo data is added without pausing updates, so an open event afterwards tells listeners
    // to refresh the whole model.
    fireDomainEvent(PyroModDomainEvent.newOpenInstance());
  }
  
  /**
   * Return the composite that is the parent of all the top level obstructions
   * of the model.
  */
  public FDSComposite getObstructions() {
    return ser.d_walls;
  }
  
  /**
   * Return an object representing all the obstruction objects at both the
   * root level and all other levels. 
   * WARNING! Do not add to or remove from this object. It is for iteration
   * purposes only
  */
  public FDSObjectManager<FDSObject> getFDSObjectManager() {
    // A new manager is built on each call over the live tree, so it reflects the current
    // obstructions but is not a copy.
    return new FDSObjectManager<FDSObject>(ser.d_walls, true, FDSObject.class);
  }
  
  /**
   * Return an array of the selected FDS obstructions. Modifying the array does 
   * not change the selected obstructions. 
  */
  public FDSObject[] getSelectedObstructionsArray() {
    Vector ds = new Vector();
    getSelection(ser.d_walls, ds);
    // Returns a new array filled from a temporary Vector, so changes to it do not touch the
    // selection.
    return (FDSObject[])ds.toArray(new FDSObject[ds.size()]);
  }
  
  /**
   * Return a new List of the selected FDS obstructions.
  */
  public List<FDSObject> getSelectedObstructions() {
    Vector ds = new Vector();
    getSelection(ser.d_walls, ds);
    return ds;
  }
  
  /**
   * Get the selected grids.
   * @return The selected grids.
   * The objects in the collection should not be modified.
  */
  public Collection<Grid> getSelectedGrids() {
    return getSelectionModel().getSelected(Grid.class);
  }
  
  /**
   * get the selected materials.
   * @return The selected materials.
   * The collection should not be modified.
  */
  public Collection<Material> getSelectedMaterials() {
    return getSelectionModel().getSelected(Material.class);
  }
  
  /**
   * Get the selected reactions.
   * @return The selected reactions.
   * The collection should not be modified.
  */
  public Collection<Reaction> getSelectedReactions() {
    return getSelectionModel().getSelected(Reaction.class);
  }
  
  /** 
   * Get a list of obstructions that use a certain material on any face.
  */
  public List getObstructionsUsing(Material material) {
    List obstructions = new ArrayList();
    DeepFDSObjectIterator i = new DeepFDSObjectIterator(getObstructions());
    while (i.hasNext()) {
      FDSObject aBlock = i.next();
      if (objectUses(aBlock, material)) {
        obstructions.add(aBlock);
      }
    }
    
    return obstructions;
  }
  
  private boolean objectUses(FDSObject aBlock, Material material) {
    // Every face is checked, and the check uses identity, so a different Material object with the
    // same name does not match.
    for (int i = 0; i < aBlock.getNumFaces(); ++i)
      if (aBlock.getMaterial(i) == material)
        return true;

    return false;
  }
  

  /**
   * Return true if the object is selected itself or is a descendent of a
   * selected composite.
  */
  public boolean isSelectedDecendent(FDSObject object) {
    // Walks only the top-most selected objects; getSelection does not descend into selected
    // composites, so their descendants are checked here with isDecendent.
    FDSObject[] ds = this.getSelectedObstructionsArray();
    for (int i = 0; i < ds.length; ++i) {
      if (ds[i] == object)
        return true;
      else if (ds[i] instanceof FDSComposite)
        if (((FDSComposite)ds[i]).isDecendent(object))
          return true;
    }
      
    return false;
  }

  /** 
   * Collect the selected objects below the given object. The children of a
   * selected composite are not visited.
   * @param composite the object whose selection is to be retrieved.
   * @param ds the data structure in which to place the selected objects
  */
  private void getSelection(FDSObject composite, List ds) {
    // A selected composite stands for its whole subtree, so its children are not added even if
    // they are selected too.
    if (composite.isSelected()) {
      ds.add(composite);
      return;
    }
    
    if (composite instanceof FDSComposite) {
      FDSComposite parent = (FDSComposite)composite;
      
      //count the number of FDSObjects
      int numChildren = parent.size();

      for (int i = 0; i < numChildren; ++i) {
        // Children are looked up by Integer position from 0 to size-1.
        getSelection( parent.get(Integer.valueOf(i)), ds );
      }
    }
  }
  
  /**
   * Select or deselect many obstructions somewhere in the root composite
   * for the model
   * @param fdsObjects The objects to select or deselect
   * @param select If true select them, otherwise deselect them
  */
  public void setFDSObjectsSelected(Collection<? extends FDSObject> fdsObjects, boolean select) {
    pauseUpdates();
    Iterator i = fdsObjects.iterator();
    while (i.hasNext() ) {
      FDSObject fdsObject = (FDSObject)i.next();
      fdsObject.setSelected(select);
    }
    resumeUpdates();
  }
  
  /**
   * Unselect all the objects in the model domain's obstruction tree
  */
  public void unselectFDSObjects() {
    setFDSObjectsSelected(getSelectedObstructions(), false);
  }
  
  /**
   * Set the FDS objects in the obstruction tree for the document as selected
   * (the objects given in the collection), all others unselected.
   * @param fdsObjects The objects to set as the selection
  */
  public void setSelectedFDSObjects(Collection<? extends FDSObject> fdsObjects) {
    pauseUpdates();
    // Clears the old selection first so objects in both sets end up selected; the pause makes both
    // steps one update.
    setFDSObjectsSelected(getSelectedObstructions(), false);
    setFDSObjectsSelected(fdsObjects, true);
    resumeUpdates();
  }
  
  /**
   * Unselect all FDS objects in the obstruction tree and clear the
   * domain's selection model.
  */
  public void clearSelection() {
    pauseUpdates();
    unselectFDSObjects();
    getSelectionModel().clearSelection();
    resumeUpdates();
  }
  
  /**
   * Select all objects in the collection.
   * @param stuffToSelect The objects that should be selected
  */
  public void select(Collection stuffToSelect) {
    pauseUpdates();
    Iterator it = stuffToSelect.iterator();
    while (it.hasNext()) {
      select(it.next());
    }
    resumeUpdates();
  }
  
  /**
   * Select an object of any type. FDS objects are marked selected, all
   * others are selected in the selection model.
   * @param stuffToSelect The object that should be selected
  */
  public void select(Object stuffToSelect) {
    // FDS objects hold their own selected flag; everything else goes through the selection model.
    if (stuffToSelect instanceof FDSObject) {
      FDSObject o = (FDSObject)stuffToSelect;
      o.setSelected(true);
    }
    else {      
      getSelectionModel().select(stuffToSelect);
    }
  }
  
  /**
   * Unselect all the objects in the collection. Does no checking to determine if
   * the object was in the selection.
   * @param keysToUnselect The objects to be unselected 
  */
  public void deselect(Collection keysToUnselect) {
    pauseUpdates();
    Iterator it = keysToUnselect.iterator();
    while (it.hasNext()) {
      deselect(it.next());
    }
    resumeUpdates();
  }
  
  /**
   * Unselect the object parameter supplied
   * @param stuffToDeselect The object that should be deselected
  */
  public void deselect(Object stuffToDeselect) {
    if (stuffToDeselect instanceof FDSObject) {
      FDSObject o = (FDSObject)stuffToDeselect;
      o.setSelected(false);
    }
    else {      
      getSelectionModel().deselect(stuffToDeselect);
    }
  }
  
  /**
   * This method will clear all current selection and select the objects
   * given in stuffToSelect.
   * @param stuffToSelect objects to select
  */
  public void setSelection(Collection stuffToSelect) {
    pauseUpdates();
    // clearSelection and select pause and resume updates themselves; the outer pause keeps the
    // whole replacement as one batch.
    clearSelection();
    
    select(stuffToSelect);
    
    resumeUpdates();
  }
  

  //***************************************************
  // Model querying and specification methods
  //***************************************************
  /**
   * Get the material definitions for the model
   * @return the model's materials
  */
  public MaterialList getMaterials() {
    return ser.d_materials;
  }
  
  /**
   * Return the reactions defined in the model
   * @return the model's reactions
  */
  public ReactionList getReactions() {
    return ser.d_reactions;
  }
  
  
  /**
   * Create a task that moves the given grids to the position index in the
   * grid list.
   * @param index position at which to put grids (pushing those there toward and
   * past end of the list).
   * @param grids the list of grids to move
   * @return the task performing the move
  */
  public Task taskReorderGrids(final List<Grid> grids, int index) {
    Task t;
    
    
    t = new CompositeTask<PyroMod>(this) {
      public void undo() {
        PyroMod.this.pauseUpdates(false);
        super.undo();
        // Undo and redo both report a reorder event (type 2) for the moved grids, after the pause,
        // so listeners see a single change.
        PyroMod.this.resumeUpdates(new GridDomainEvent(grids, 2));
      }
      
      public void run() {
        PyroMod.this.pauseUpdates(false);
        super.run();
        PyroMod.this.resumeUpdates(new GridDomainEvent(grids, 2));
      }
      
      protected void queueBeginRuntimeTasks() {
        // Removal is queued to happen when the task runs; the insert index below is computed now,
        // from positions at task creation.
        this.addTask(PyroMod.this.getGridManager().taskRemoveAll(grids, null));
      }
    };
    // scale index to account for moved items
    int i = index;
    for (Iterator gi = grids.iterator(); gi.hasNext(); ) {
      Grid g = (Grid)gi.next();
      int pos = getGridManager().indexOf(g);
      // Each moved grid in front of the target shifts the target down by one once it is removed.
      // Moving grids at 0 and 1 to index 3 inserts at 1.
      if (pos < index)
        --i;
    }
    ((CompositeTask)t).addTask( getGridManager().taskAddAll(grids, i) );
    
    return t;
  }
  
  
  /**
   * Get the unprocessed, non-table specific records for output to the 
   * edited FDS input file later.
   * 
  */
  public String getUnprocessedRecords() {
    return ser.d_unprocessedRecords;
  }
  
  public void setUnprocessedRecords(String list) {
    ser.d_unprocessedRecords = list;
  } 
  
  /**
   * Return a reference to an arbitrary object that has been given a key.
   * @param key The key of the object to return
   * @return The first object with the key given, or null if no object has it
  */
  public Object getObjectForKey(int key) {
    // Returns the first match only; keys are looked up through the shared KEY_GENERATOR, so the
    // result is not limited to this model.
    return KeyableObject.KEY_GENERATOR.getFirstObjectWithKey(new Integer(key));
  }
  
  /**
   * Return a reference to the objects with keys in this list.
   * Keys without an object are reported on the error stream and skipped.
   * @param keys The keys of the objects we want returned
   * @return A set with the objects having keys in this collection
  */
  public Set<?> getObjectsForKeys(Collection<Integer> keys) {
    // Load factor 1 with capacity set to the key count, so the set does not rehash while it is
    // filled.
    Set objs = new HashSet(keys.size(), 1);
    for (Iterator ki = keys.iterator(); ki.hasNext(); ) {
      Integer keyo = (Integer)ki.next();
      Keyable obj = KeyableObject.KEY_GENERATOR.getFirstObjectWithKey(keyo);
      
      // A missing key is reported and skipped, so the result may have fewer entries than keys.
      if (obj == null)
        System.err.println("No object returned for key, " + keyo);
      else
        objs.add(obj);
    }
    return objs;
  }  
  
  
  /**
   * Show the supplied warning messages either in a dialog box or on the standard
   * output. If there are no warning messages, no action is taken.
   * @param console true to print the warnings, false to show a dialog
   */
  private static void showWarnings(WarningReport<Warning> r,
                                   boolean console) {
    // An empty report produces no dialog and no output.
    if (!r.isEmpty()) {
      if (!console) {
        WarningDlg dlg = new WarningDlg(Application.getApp().getMainFrame(),
                                        Intl.__("PSM Warnings"), 
                                        Intl.__("There were some problems reading the EltaBex file.  The following table lists the problems and how they were resolved."),
                                        r);
        dlg.doModal();
      }
      else {
        System.out.println("Warnings:\n" + r.prepareReport());
      }
    }
  }
  
  //-----------------------------------------------------
  // Model file writing and reading methods
  //-----------------------------------------------------
  /**
   * Open a model from a EltaBex object input stream and show any warnings
   * produced while reading.
   * @param console true to print the warnings, false to show a dialog
  */
  public void openModel(EltaBexObjectInputStream in, boolean console) 
                    throws IOException, ClassNotFoundException, Exception {
    Serialized s;
    
    s = in.readModel();
    
    //fill in fields missing from older files
    if (s.d_textures == null)
      s.d_textures = new TextureDB();
    
    if (s.d_radi == null)
      s.d_radi = new RadiRecord(RadiRecord.DEFAULT);
    
    setSerialized(s);  
    // Files saved without floors get the default floor, the same as a new model.
    if (ser.d_floors.size() == 0)
      getFloorManager().taskAddDefaultFloor().run();
    setPreviewMode(false);
    // Announce the freshly opened model so listeners and cached values refresh.
    fireDomainEvent(PyroModDomainEvent.newOpenInstance());
    // Warnings are shown last, after the model is fully installed.
    showWarnings(in.getWarnings(), console);
  }
  
  
  /**
   * Save the Serialized information to an object output stream.
  */
  public boolean saveModel(ObjectOutputStream out) throws IOException {
    out.writeObject(ser);
    return true;
  }
  
  /**
   * Read a new model from an FDS input file into this PyroMod.
   * @param fileName The string filename 
   * @return true once the file has been read; errors are thrown
  */
  public boolean readFDSFile(String fileName) throws Exception {
    // The file is parsed into a separate model so a failure leaves this one unchanged; only
    // success swaps the structure in.
    PyroMod model; //parse into a separate model so this one is untouched if parsing fails
    MiscRecord mr;
    ReactionList rl;
    
    pauseUpdates(false);
    try {
      model = new PyroMod();
      new FDSInputFile().parseFile(fileName, model);
      // FDS files have no floors, so the parsed table is replaced with an empty one before the
      // default floor is added.
      model.ser.d_floors = new Hashtable();          //floor object not saved in FDS files
    
      // transfer values from model
      setSerialized(model.ser);
      getFloorManager().taskAddDefaultFloor().run();
      setPreviewMode(false);
      
      // Reaction issues
      rl = model.getReactions();
      mr = getMiscManager().getMiscRecord();
      // When the file named no reaction but defined some, the last reaction the processor read
      // becomes the model's reaction.
      if (mr.getReaction() == null && rl.size() > 0) {
        //reaction not specified in input, but reactions were read
        String l = ReacProcessor.last.getName();
        mr.setReaction(l);
      }
      
      // Releases the temporary model once its structure has been taken over.
      model.release();
      model = null;

      resumeUpdates(PyroModDomainEvent.newOpenInstance());
      
    }
    catch (Exception e) {
      // The pause must be closed even on failure, or this model would stop sending events; the
      // error is then rethrown.
      resumeUpdates();
      throw e;
    }
    return true;
  }
  
  public Collection<DisplayablePointObject> getDisplayablePoints() {
    ThcpList heat = ser.d_thcpList;
    HeatDetectorList ptDets = ser.d_heatDetectors;
    SprkList sprinklers = ser.d_sprkList;
    SmodList smokeDets = ser.d_smodList;
    // The initial capacity leaves out the smoke detectors; the Vector just grows when they are
    // added.
    Collection dpo = new Vector(heat.size() + ptDets.size() + sprinklers.size());
    
    for (Iterator it = heat.iterator(); it.hasNext(); ) {
      dpo.add((ThcpRecord)it.next());
    }
    for (Iterator it = ptDets.iterator(); it.hasNext(); ) {
      dpo.add((HeatDetector)it.next());
    }
    for (Iterator it = sprinklers.iterator(); it.hasNext(); ) {
      dpo.add((SprkRecord)it.next());
    }
    for (Iterator it = smokeDets.iterator(); it.hasNext(); ) {
      dpo.add((SmodRecord)it.next());
    }
    
    return dpo;
  }
  
  //--------------------------------------------------------------
  // Eltabex parameter accessors for FDS parameters
  //--------------------------------------------------------------
  /**
   * Replace the backing Serialized structure of this model.
   * @param ser the new Serialized structure to use for the backing collections
  */
  public void setSerialized(Serialized ser) {
    // Unregisters before the swap and registers after, so managers drop objects of the old
    // structure and pick up the new one.
    removeListeners();
    this.ser = ser;
    updateManagersForLegacyStorage();
    initializeListeners();
    // Selections refer to objects of the old structure, so they are cleared.
    d_selModel.clearSelection();
  }
  
  /**
   * Only these managers keep a reference to a record or container of ser; the rest read ser on
   * each call. Add any new stored manager here.
   */
  private void updateManagersForLegacyStorage() {
    d_headManager.setHeadRecord(ser.d_headRecord);
    d_gridList.setGrids(ser.d_grids);
    d_floorManager.setFloors(ser.d_floors);
    d_radiManager.setRadiRecord(ser.d_radi);
    d_pl3dManager.setPL3DRecord(ser.d_pl3dRecord);
    d_pipeManager.setPipeRecord(ser.d_pipeRecord);
  }
  
  //***************************************************
  //Record management object from numerous lists and singles
  //***************************************************
  
  
  /**
   * Get the manager for the header record.
  */
  public HeadManager getHeadManager() {
    return d_headManager;
  }
  
  public void setHeadRecord(HeadRecord rec) {
    // Both the structure and the manager are updated so they keep referring to the same record.
    ser.d_headRecord = rec;
    d_headManager.setHeadRecord(rec);
  }
  
  public GridList getGridManager() {
    return d_gridList;
  }
  
  public TimeManager getTimeManager() {
    return d_timeManager;
  }
  
  public FloorManager getFloorManager() {
    return d_floorManager;
  }
  
  public MiscManager getMiscManager() {
    return d_miscManager;
  }
  
  /**
   * Get the manager for the radiation record.
  */
  public RadiManager getRadiManager() {
    return d_radiManager;
  }
  
  public PL3DManager getPL3DManager() {
    return d_pl3dManager;
  }
  
  public void setPL3DRecord(PL3DRecord rec) {
    ser.d_pl3dRecord = rec;
    d_pl3dManager.setPL3DRecord(rec);
  }
  
  public PipeManager getPipeManager() {
    return d_pipeManager;
  }
  
  public void setPipeRecord(PipeRecord rec) {
    ser.d_pipeRecord = rec;
    d_pipeManager.setPipeRecord(rec);
  }
  
  /**
   * Get the thermocouple records in the model
  */
  public ThcpList getThcpList() {
    return ser.d_thcpList;
  }
  
  /**
   * Get the bndf records for the model
  */
  public BNDFList getBNDFList() {
    return ser.d_bndfList;
  }
  
  public IsofList getIsofList() {
    return ser.d_isofList;
  }
  
  public SlcfList getSlcfList() {
    return ser.d_slcfList;
  }
  
  public PartList getPartList() {
    return ser.d_partList;
  }
  
  public SprkList getSprkList() {
    return ser.d_sprkList;
  }
  
  public HeatDetectorList getHeatDetectors() {
    return ser.d_heatDetectors;
  }
  
  public SmodList getSmokeDetectors() {
    return ser.d_smodList;
  }
  
  public TextureDB getTextureDB() {
    return ser.d_textures;
  }
  
  
  /**
   * Collect the PyroObject objects of the given types, one typed collection per type
  */
  public Collection<TypedCollection<? extends IPyroObject>> collectAllPyroObjectsByType(Set<Class> types) {
    // One TypedCollection per requested type, in the set's iteration order.
    Collection<TypedCollection<? extends IPyroObject>> all = 
      new Vector<TypedCollection<? extends IPyroObject>>(types.size());
      Collection coll;
    for (Iterator<Class> it = types.iterator(); it.hasNext(); ) {
      Class c = it.next();
      coll = getEltaBexManager(c).toCollection();
      all.add( new TypedCollection(coll, c) );
    }
    return all;
  }
  
  /**
   * Collect all the PyroObject objects of the given types into one set
  */
  public Set<IPyroObject> collectAllPyroObjects(Set<Class> types) {
    //size the set for the total number of objects
    int capacity = 0;
    // The first pass only adds up the sizes to set the set capacity. A null manager for an unknown
    // type would throw here.
    for (Iterator<Class> it = types.iterator(); it.hasNext(); ) {
      Class c = it.next();
      capacity += getEltaBexManager(c).toCollection().size();
    }
    
    Set<IPyroObject> allObjs = new HashSet(capacity);
    for (Iterator<Class> it = types.iterator(); it.hasNext(); ) {
      Class c = it.next();
      allObjs.addAll( getEltaBexManager(c).toCollection() ) ;
    }
    return allObjs;
  }

  /**
   * Return a set of all the types of objects in a EltaBex
   * model
   * @return the set of object types (classes)
  */
  public static Set<Class> getAllPyroObjectTypes() {
    Set<Class> notDepOn = getAllPyroObjectTypesNotDependedOn();
    Set<Class> depOn = getAllPyroObjectTypesDependedOn();
    // The two lists do not overlap; a union is taken in any case, so a duplicate would be stored
    // once.
    Set<Class> s = new HashSet<Class>(notDepOn.size() + depOn.size());
    s.addAll(notDepOn);
    s.addAll(depOn);
    
    return s;
  }
  
  /**
   * Get the set of the types of objects in a model that other objects
   * may depend on.
   * @return the set of classes
  */
  public static Set<Class> getAllPyroObjectTypesDependedOn() {
    Class[] allObjTypes = {
      SmodRecord.class,
      HeatDetector.class,
      Material.class,
      PartRecord.class,
      Reaction.class
    };
    Set<Class> s = new HashSet<Class>(new VectorFromArray(allObjTypes));
    return s;
  }
  
  /**
   * Get the set of the types of objects in a model that no other objects
   * depend on.
   * @return the set of classes
  */
  public static Set<Class> getAllPyroObjectTypesNotDependedOn() {
    Class[] allObjTypes = {
      FDSComposite.class,
      AlignedBlock.class,
      Wall.class,
      Slab.class,
      FDSConvexPoly.class,
      AlignedHole.class,
      Hole.class,
      Vent.class,
      BNDFRecord.class,
      Grid.class,
      HeadRecord.class,
      IsofRecord.class,
      MiscRecord.class,
      RadiRecord.class,
      PipeRecord.class,
      PL3DRecord.class,
      SlcfRecord.class,
      SprkRecord.class,
      ThcpRecord.class,
      TimeRecord.class,
      Floor.class
    };
    Set<Class> s = new HashSet<Class>(new VectorFromArray(allObjTypes));
    return s;
  }
  
  /**
   * Get the type-specific manager for a particular type of object in a EltaBex model.
   * @param c The class to return the appropriate collection for
   * @return the IEltaBexManager which will return objects of the exact type c from
   * the model domain or null if no collections of this class are contained in the 
   * domain.
  */
  public <T extends IPyroObject> IPyroManager<?, T> getEltaBexManager(Class<T> c) {
    // BNDFRecord is checked before the FDSObject test so it goes to its own list.
    if (c.equals(BNDFRecord.class))   return (IPyroManager<?, T>)(IPyroManager)getBNDFList();
    
    // All obstruction subtypes are served by a new manager over the whole obstruction tree,
    // filtered to class c, rather than by a stored list.
    if (FDSObject.class.isAssignableFrom(c))
                                        return new FDSObjectManager(getObstructions(), 
                                                                          true,
                                                                          c);
    
    
    if (c.equals(Grid.class))           return (IPyroManager<?, T>)(IPyroManager)getGridManager();
    if (c.equals(HeadRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getHeadManager();
    if (c.equals(HeatDetector.class))   return (IPyroManager<?, T>)(IPyroManager)getHeatDetectors();
    if (c.equals(SmodRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getSmokeDetectors();
    if (c.equals(IsofRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getIsofList();
    if (c.equals(Material.class))       return (IPyroManager<?, T>)(IPyroManager)getMaterials();
    if (c.equals(MiscRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getMiscManager();
    if (c.equals(RadiRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getRadiManager();
    if (c.equals(PartRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getPartList();
    if (c.equals(PipeRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getPipeManager();
    if (c.equals(PL3DRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getPL3DManager();
    if (c.equals(Reaction.class))       return (IPyroManager<?, T>)(IPyroManager)getReactions();
    if (c.equals(SlcfRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getSlcfList();
    if (c.equals(SprkRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getSprkList();
    if (c.equals(ThcpRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getThcpList();
    if (c.equals(TimeRecord.class))     return (IPyroManager<?, T>)(IPyroManager)getTimeManager();
    if (c.equals(Floor.class))          return (IPyroManager<?, T>)(IPyroManager)getFloorManager();
    
    // Types not listed here give null; getAllPyroObjectTypes must only hold types handled above.
    return null;
  }
  
  /**
   * Return a reference to the default replacement object of the type requested
   * These objects are used in default dialogs for preselecting replacement objects.
   * @param type The type of object
   * @return An object of this selected type, or null if no object is appropriate. 
  */
  public <T> T getDefaultReplacementForObjectType(Class<T> type) {
    // Material, or any supertype of it, gets the default material; all other types get null.
    if (type.isAssignableFrom(Material.class)) return type.cast(getDefaultMaterial());
    return null;
  }
  
  public Material getDefaultMaterial() {
    // The default material is the one named "INERT"; this returns null if the list has no such
    // entry.
    return getMaterials().get("INERT");
  }
  
  /**
   * Ask the user for replacements of the objects in list that other objects
   * depend on. The returned list has the same length as list; it holds null
   * at positions whose object has no dependents.
   * @param list The list to get replacments for
   * @return a list containing replacements or null at each index, or null
   * if the user cancelled.
  */
  public <T extends IPyroDependedOn> List<T> getReplacementsFor(TypedList<T> list) {
    List<T> replacements = new Vector<T>(list.size());
    Class type = list.getType();
    
    Collection<T> allTList;
    
    //obtain all objects of the specific type listed in list (type)
    allTList = new LinkedList<T>();
    for (Iterator<IPyroDependedOn> el = getEltaBexManager(type).iterator(); el.hasNext(); ) {
      allTList.add( (T)type.cast(el.next()) );
    }
    
    //Filter out those objects being deleted from allTList
    allTList.removeAll(list);
    assert allTList.size() == getEltaBexManager(type).size() - list.size();

    T defReplacement = getDefaultReplacementForObjectType(list.getType());
    
    for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
      T replacee = it.next();
      if (getDependencyManager()
                .getDependentsOf(replacee).size() == 0) {
        replacements.add(null);
        continue;
      }
      
      ReplaceDlg<T> dlg = new ReplaceDlg<T>(
          "Replace " + replacee.getTypeDescription(), replacee,
          allTList, defReplacement, type);
      int ans = dlg.doModal();
      // Any result other than 1 counts as a cancel; the whole operation then returns null, and
      // nothing is partly replaced.
      if (ans == 1) {
        replacements.add(dlg.getReplacer());
      } else {
        replacements = null;
        break;
      }
    }
    
    return replacements;
  }
  
  /**
   * Return a reference to the dependency manager for the model domain
   * @return the dependency manager to use to manage dependencies
  */
  public PyroModDependencyManager getDependencyManager() {
    return d_dependencyManager;
  }
  
  /**
   * Return the object to synchronize on when accessing the model data.
  */
  public Object getLockObj() {
    // The structure is the lock, so swapping it with setSerialized also changes the lock object.
    return ser;
  }
  
  /**
   * The MISC record of the model. 
  */ 
  public static class MiscRecord extends ADomainObject<PyroMod> implements IDependent, IFDSRenderable, IPyroObject {
    private PyroMod d_pyroMod = null;
    
    /**
   * Hashtable of value ranges for fields in this record
  */
  private static final Hashtable<String, ValueRange> d_ranges;
  
  static {
    d_ranges = new Hashtable<String, ValueRange>(2);
    UnitSystem u = FdsSISystem.getInstance();
    
    // NFRAMES, NPPS and MAXIMUM_DROPLETS must be at least 1.
    d_ranges.put("NFRAMES", IntValueRange.createCheckedMin(1, true));
    d_ranges.put("NPPS", IntValueRange.createCheckedMin(1, true));
    d_ranges.put("MAXIMUM_DROPLETS", IntValueRange.createCheckedMin(1, true));
    
    // The boolean argument chooses whether the minimum 0 itself is allowed. DTSAM_PART is created
    // with true; the others here use false.
    d_ranges.put("DTCORE",  UnitDoubleValueRange.createCheckedMin(0, u.getTimeUnit(), false));
    d_ranges.put("DTSAM_PART", UnitDoubleValueRange.createCheckedMin(0, u.getTimeUnit(), true));
    d_ranges.put("DTSPAR",  UnitDoubleValueRange.createCheckedMin(0, u.getTimeUnit(), false));
    d_ranges.put("DTPAR",  UnitDoubleValueRange.createCheckedMin(0, u.getTimeUnit(), false));
    d_ranges.put("SC",     DoubleValueRange.createCheckedMin(0, false));
    d_ranges.put("PR",     DoubleValueRange.createCheckedMin(0, false));
    d_ranges.put("CSMAG",  DoubleValueRange.createCheckedMin(0, false));
    d_ranges.put("PINF",   UnitDoubleValueRange.createCheckedMin(0, u.getAmbientPressureUnit(), false));
  }
  
  /**
   * Return the ValueRange object for the field name given
   * as a String, or null if there is none.
  */
  public static ValueRange getValueRange(String name) {
    return d_ranges.get(name);
  }
    public MiscRecord(PyroMod pm) {
      d_pyroMod = pm;
    }
    public boolean equals(Object o) {
      if (!(o instanceof MiscRecord))
        return false;
      
      MiscRecord m = (MiscRecord)o;

      // Nullable fields are equal when both are null or when equals holds; primitives are compared
      // directly, so doubles use exact ==.
      return    (getDtcore() != null ? getDtcore().equals(m.getDtcore()) : m.getDtcore()==null)
             && (getAmbientTemp() != null ? getAmbientTemp().equals(m.getAmbientTemp()) : m.getAmbientTemp()==null)
             && (getAmbientPressure() != null ? getAmbientPressure().equals(m.getAmbientPressure()) : m.getAmbientPressure()==null)
             && (getInitVel() != null ? getInitVel().equals(m.getInitVel()) : m.getInitVel()==null)
             && (getCharVel() != null ? getCharVel().equals(m.getCharVel()) : m.getCharVel()==null)
             && (getGaugeTemp() != null ? getGaugeTemp().equals(m.getGaugeTemp()) : m.getGaugeTemp()==null)
             && (getAtmTempLapse() != null ? getAtmTempLapse().equals(m.getAtmTempLapse()) : m.getAtmTempLapse()==null)
             && (getOutsideTemp() != null ? getOutsideTemp().equals(m.getOutsideTemp()) : m.getOutsideTemp()==null)
             && (getSprkDtspar() != null ? getSprkDtspar().equals(m.getSprkDtspar()) : m.getSprkDtspar()==null)
             && (getPartDtsam() != null ? getPartDtsam().equals(m.getPartDtsam()) : m.getPartDtsam()==null)
             && (getPartDtpar() != null ? getPartDtpar().equals(m.getPartDtpar()) : m.getPartDtpar()==null)
             && (getPartNpps() != null ? getPartNpps().equals(m.getPartNpps()) : m.getPartNpps()==null)
             && (getReaction() != null ? getReaction().equals(m.getReaction()) : m.getReaction()==null)
             && (getGvec() != null ? getGvec().equals(m.getGvec()) : m.getGvec()==null)
             && getRestart() == m.getRestart()
             && getNumFrames() == m.getNumFrames()
             && getPorousFloor() == m.getPorousFloor()
             && getPartMaxDrop() == m.getPartMaxDrop()
             && getAutoMFAdjust() == m.getAutoMFAdjust()
             && getGPFSuppress() == m.getGPFSuppress()
             && getSimulationType() ==  m.getSimulationType()
             && getSmag() ==  m.getSmag()
             && getSchmidt()    ==  m.getSchmidt()
             && getPrandtl() ==  m.getPrandtl()
             && getIsothermal() ==  m.getIsothermal()
             && getIncompressible() ==  m.getIncompressible()
             && getRadSolverOff() ==  m.getRadSolverOff()
             && getSmokeOff() ==  m.getSmokeOff()
             && getBaroclinic() == m.getBaroclinic()
             ;
    }
    
    public Object clone() {
      //bury this method to make sure no cloning happens
      assert false; 
      return null;
    }
    
    public void imprint(MiscRecord m) {
      // Pausing collects the change event of each setter, and resumeWithEvent sends one change
      // event for the whole copy.
      pauseUpdates(false);
      // Unit values are cloned so this record shares no mutable value with the source; strings and
      // primitives are copied directly.
      setDtcore(m.getDtcore() != null ? (UnitDouble)m.getDtcore().clone() : null);
      setAmbientTemp(m.getAmbientTemp() != null ? (UnitDouble)m.getAmbientTemp().clone() : null);
      setAmbientPressure(m.getAmbientPressure() != null ? (UnitDouble)m.getAmbientPressure().clone() : null);
      setInitVel(m.getInitVel() != null ? (UnitPoint3D)m.getInitVel().clone() : null);
      setCharVel(m.getCharVel() != null ? (UnitDouble)m.getCharVel().clone() : null);
      setGaugeTemp(m.getGaugeTemp() != null ? (UnitDouble)m.getGaugeTemp().clone() : null);
      setAtmTempLapse(m.getAtmTempLapse() != null ? (UnitDouble)m.getAtmTempLapse().clone() : null);
      setOutsideTemp(m.getOutsideTemp() != null ? (UnitDouble)m.getOutsideTemp().clone() : null);
      setSprkDtspar(m.getSprkDtspar() != null ? (UnitDouble)m.getSprkDtspar().clone() : null);
      setPartDtsam(m.getPartDtsam() != null ? (UnitDouble)m.getPartDtsam().clone() : null);
      setPartDtpar(m.getPartDtpar() != null ? (UnitDouble)m.getPartDtpar().clone() : null);
      setPartNpps(m.getPartNpps() != null ? (UnitDouble)m.getPartNpps().clone() : null);
      setGvec(m.getGvec() != null ? (UnitPoint3D)m.getGvec().clone() : null);
      setRestart(m.getRestart());
      setNumFrames(m.getNumFrames());
      setPorousFloor(m.getPorousFloor());
      setPartMaxDrop(m.getPartMaxDrop());
      setReaction(m.getReaction());
      setAutoMFAdjust(m.getAutoMFAdjust());
      setGPFSuppress(m.getGPFSuppress());
      setSimulationType(m.getSimulationType());
      setSmag(m.getSmag());
      setSchmidt(m.getSchmidt());
      setPrandtl(m.getPrandtl());
      setIsothermal(m.getIsothermal());
      setIncompressible(m.getIncompressible());
      setRadSolverOff(m.getRadSolverOff());
      setSmokeOff(m.getSmokeOff());
      setBaroclinic(m.getBaroclinic());
      resumeWithEvent();
    }
  
    
    //----------------------
    // Field methods
    //----------------------
    /**
     * Get the stored value of RESTART
    */
    public boolean getRestart() {
      return d_pyroMod.ser.d_restart;
    }
    
    public void setRestart(boolean flag) {
      d_pyroMod.ser.d_restart = flag;
      fireChangeEvent();
    }
    
    /**
     * Get the stored value of DTCORE
    */
    public UnitDouble getDtcore() {
      return d_pyroMod.ser.d_dtcore;
    }

    public void setDtcore(UnitDouble dt) {
      d_pyroMod.ser.d_dtcore = dt;
      fireChangeEvent();
    }

    public UnitDouble getAmbientTemp() {
      return d_pyroMod.ser.d_ambientTemp;
    }

    public void setAmbientTemp(UnitDouble a) {
      d_pyroMod.ser.d_ambientTemp = a;
      fireChangeEvent();
    }
    
    public UnitDouble getAmbientPressure() {
      return d_pyroMod.ser.d_ambientPressure;
    }

    public void setAmbientPressure(UnitDouble a) {
      d_pyroMod.ser.d_ambientPressure = a;
      fireChangeEvent();
    }
    
    public UnitPoint3D getInitVel() {
      return d_pyroMod.ser.d_initVel;
    }

    public void setInitVel(UnitPoint3D a) {
      d_pyroMod.ser.d_initVel = a;
      fireChangeEvent();
    }

    public int getNumFrames() {
      return d_pyroMod.ser.d_numFrames;
    }

    public void setNumFrames(int a) {
      d_pyroMod.ser.d_numFrames = a;
      fireChangeEvent();
    }
    
    /**
     * Set the stored value of CHARACTERISTIC_VELOCITY
    */
    public void setCharVel(UnitDouble mps) {
      d_pyroMod.ser.d_charVel = mps;
      fireChangeEvent();
    }
    
    public UnitDouble getCharVel() {
      return d_pyroMod.ser.d_charVel;
    }

    /**
     * Set the stored value of GAUGE_TEMPERATURE
    */
    public void setGaugeTemp(UnitDouble temp) {
      d_pyroMod.ser.d_gaugeTemp = temp;
      fireChangeEvent();
    }
    
    public UnitDouble getGaugeTemp() {
      return d_pyroMod.ser.d_gaugeTemp;
    }
    
    public void setAtmTempLapse(UnitDouble per) {
      d_pyroMod.ser.d_atmTempLapse = per;
      fireChangeEvent();
    }
    
    public UnitDouble getAtmTempLapse() {
      return d_pyroMod.ser.d_atmTempLapse;
    }
    
    public UnitDouble getOutsideTemp() {
      return d_pyroMod.ser.d_outsideTemp;
    }

    public void setOutsideTemp(UnitDouble a) {
      d_pyroMod.ser.d_outsideTemp = a;
      fireChangeEvent();
    }
    
    /** 
     * Get the value of POROUS_FLOOR.
     * NOTE: This value is stored internally in the reverse boolean sense.
     * @return the value of POROUS_FLOOR
    */
    public boolean getPorousFloor() {
      // Stored inverted so that a false default in the structure means a porous floor.
      return !d_pyroMod.ser.d_notPorousFloor;
    }
    
    /** 
     * Set the value of POROUS_FLOOR.
     * NOTE: This value is stored internally in the reverse boolean sense.
     * @param b the value of POROUS_FLOOR
    */
    public void setPorousFloor(boolean b) {
      d_pyroMod.ser.d_notPorousFloor = !b;
      fireChangeEvent();
    }

    /**
     * Set the stored value of DTSPAR
     * @param time time step duration for sprinkler iterations
    */
    public void setSprkDtspar(UnitDouble time) {
      d_pyroMod.ser.d_sprkDtspar = time;
      fireChangeEvent();
    }
    
    public UnitDouble getSprkDtspar() {
      return d_pyroMod.ser.d_sprkDtspar;
    }
    
    public void setPartDtsam(UnitDouble time) {
      d_pyroMod.ser.d_partDtsam = time;
      fireChangeEvent();
    }
    
    public UnitDouble getPartDtsam() {
      return d_pyroMod.ser.d_partDtsam;
    }
    
    public void setPartDtpar(UnitDouble time) {
      d_pyroMod.ser.d_partDtpar = time;
      fireChangeEvent();
    }
    
    public UnitDouble getPartDtpar() {
      return d_pyroMod.ser.d_partDtpar;
    }
    
    public void setPartNpps(UnitDouble rate) {
      d_pyroMod.ser.d_partNpps = rate;
      fireChangeEvent();
    }
    
    public UnitDouble getPartNpps() {
      return d_pyroMod.ser.d_partNpps;
    }
    
    public void setPartMaxDrop(int count) {
      d_pyroMod.ser.d_partMaxDrop = count;
      fireChangeEvent();
    }
    
    public int getPartMaxDrop() {
      return d_pyroMod.ser.d_partMaxDrop;
    }
    
    /**
     * Set the name of the reaction used by the model
     * @param react the reaction name
    */
    public void setReaction(String react) {
      d_pyroMod.ser.d_reaction = react;
      fireChangeEvent();
    }
    
    /**
     * Get the name of the reaction used by the model.
     * @return the reaction for the model from the MISC record
    */
    public String getReaction() {
      return d_pyroMod.ser.d_reaction;
    }

    public boolean getAutoMFAdjust() {
      // A null stored Boolean would throw here; resetModel always sets these two fields.
      return d_pyroMod.ser.d_useAutoMixtureFractionAdjust.booleanValue();
    }
    
    public void setAutoMFAdjust(boolean b) {
      d_pyroMod.ser.d_useAutoMixtureFractionAdjust = new Boolean(b);
      fireChangeEvent();
    }
    
    public boolean getGPFSuppress() {
      return d_pyroMod.ser.d_useGasPhaseFireSuppression.booleanValue();
    }
    
    public void setGPFSuppress(boolean b) {
      d_pyroMod.ser.d_useGasPhaseFireSuppression = new Boolean(b);
      fireChangeEvent();
    }
    
    public int getSimulationType() {
      return d_pyroMod.ser.d_simulationType;
    }
    public void setSimulationType(int simType) {
      d_pyroMod.ser.d_simulationType = simType;
      fireChangeEvent();
    }


    public double getSmag() {
      return d_pyroMod.ser.d_smag;
    }
    public void setSmag(double smag) {
      d_pyroMod.ser.d_smag = smag;
      fireChangeEvent();
    }
    
    public double getSchmidt() {
      return d_pyroMod.ser.d_schmidt;
    }
    
    public void setSchmidt(double dm) {
      d_pyroMod.ser.d_schmidt = dm;
      fireChangeEvent();
    }
    
    public double getPrandtl() {
      return d_pyroMod.ser.d_prandtl;
    }
    
    public void setPrandtl(double p) {
      d_pyroMod.ser.d_prandtl = p;
      fireChangeEvent();
    }
    
    public boolean getIsothermal() {
      return d_pyroMod.ser.d_isothermal;
    }
    
    public void setIsothermal(boolean i) {
      d_pyroMod.ser.d_isothermal = i;
      fireChangeEvent();
    }
    
    public boolean getIncompressible() {
      return d_pyroMod.ser.d_incompressible;
    }
    
    public void setIncompressible(boolean i) {
      d_pyroMod.ser.d_incompressible = i;
      fireChangeEvent();
    }
    
    public boolean getRadSolverOff() {
      return d_pyroMod.ser.d_radSolverOff;
    }
    
    public void setRadSolverOff(boolean r) {
      d_pyroMod.ser.d_radSolverOff = r;
      fireChangeEvent();
    }
    
    public RadiRecord getRadiParams() {
      return d_pyroMod.ser.d_radi;
    }
    
    public boolean getSmokeOff() {
      return d_pyroMod.ser.d_smokeOff;
    }
    
    public void setSmokeOff(boolean r) {
      d_pyroMod.ser.d_smokeOff = r;
      fireChangeEvent();
    }
    
    public int getBaroclinic() {
      return d_pyroMod.ser.d_baroclinic;
    }
    
    public void setBaroclinic(int r) {
      d_pyroMod.ser.d_baroclinic = r;
      fireChangeEvent();
    }
        
    public UnitPoint3D getGvec() {
      return d_pyroMod.ser.d_gvec;
    }
    
    public void setGvec(UnitPoint3D r) {
      d_pyroMod.ser.d_gvec = r;
      fireChangeEvent();
    }
    
    public void setRenderFile(String file) {
      d_pyroMod.ser.d_renderFile = file;
      fireChangeEvent();
    }
    
    public String getRenderFile() {
      return d_pyroMod.ser.d_renderFile;
    }

    //---------------------------------
    // From IFDSRenderable interface
    //---------------------------------
    public String getFDSType() {
      return "MISC";
    }
    
    public void getInputRecords(Collection<FDSInputRecord> recs) {
      FDSInputRecord r;
      r = new FDSInputRecord();
      r.setType("MISC");
      
      UnitDouble dt;
      UnitPoint3D xyz;
      
      //---------------------------------------------
      // Add values to input record
      //---------------------------------------------
      UnitSystem u = FdsSISystem.getInstance();
      
      int simType;        // DNS, etc
      simType = getSimulationType();
      // Any non-zero type writes DNS; BAROCLINIC is written only for type 0, so the two are never
      // both written.
      if( simType != 0 ) {
        r.setValue( "DNS", Boolean.TRUE );
      } else if( getBaroclinic() == 1 ) {
        r.setValue( "BAROCLINIC", Boolean.TRUE );
      }
      
      boolean b;
      b = getRestart();
      if (b) {
        r.setValue("RESTART", new Boolean(b));
      }
      
      String react;
      react = getReaction();
      if (react != null) {
        r.setValue("REACTION", react);
      }
  
      Boolean B;
      B = new Boolean(getAutoMFAdjust());
      if (!B.booleanValue()) {
        r.setValue("AUTOMATIC_Z", B);
      }
      
      B = new Boolean(getGPFSuppress());
      if (!B.booleanValue()) {
        r.setValue("SUPPRESSION", B);
      }

      dt = getDtcore();
      if (dt != null) {
        r.setValue("DTCORE", new Double(dt.getValue(u.getTimeUnit())));
      }
      
      dt = getCharVel();
      if (dt != null) {
        r.setValue("CHARACTERISTIC_VELOCITY", new Double(dt.getValue(u.getVelocityUnit())));
      }
      
      dt = getGaugeTemp();
      if (dt != null) {
        r.setValue("GAUGE_TEMPERATURE", new Double(dt.getValue(u.getTempUnit())));
      }
      
      dt = getAtmTempLapse();
      if (dt != null) {
        // Values equal to the FDS defaults are left out, so the record holds only overrides.
        if (!dt.equals(FDSInputRecord.DEF_DT0DZ))
          r.setValue("DT0DZ", new Double(dt.getValue(u.getAtmGradUnit())));
      }
      
      dt = getAmbientTemp();
      if (dt != null) {
        if (!dt.equals(FDSInputRecord.DEF_AMBIENT_TEMP))  
          r.setValue("TMPA", new Double(dt.getValue(u.getTempUnit())));
      }
      
      dt = getAmbientPressure();
      if (dt != null) {
        if (!dt.equals(FDSInputRecord.DEF_AMBIENT_PRESSURE))  
          r.setValue("PINF", new Double(dt.getValue(u.getAmbientPressureUnit())));
      }
      
      dt = getOutsideTemp();
      if (dt != null) {
        if (!dt.equals(FDSInputRecord.DEF_OUTSIDE_TEMP))
          r.setValue("TMPO", new Double(dt.getValue(u.getTempUnit())));
      }
      
      xyz = getInitVel();
      if (xyz != null) {
        // Each velocity component is compared on its own, so only components that differ from the
        // default are written.
        if (!xyz.xu().equals(FDSInputRecord.DEF_INIT_VEL.xu()))    
          r.setValue("U0", new Double(xyz.x(u.getVelocityUnit())));
        if (!xyz.yu().equals(FDSInputRecord.DEF_INIT_VEL.yu()))
          r.setValue("V0", new Double(xyz.y(u.getVelocityUnit())));
        if (!xyz.zu().equals(FDSInputRecord.DEF_INIT_VEL.zu()))
          r.setValue("W0", new Double(xyz.z(u.getVelocityUnit())));
      }
      
      int rangeInt = 0;
      rangeInt = getNumFrames();
      if (rangeInt != 1000)
        r.setValue("NFRAMES", new Integer(rangeInt));
      
      Boolean B2 = null;
      B2 = new Boolean(getPorousFloor());
      if (!B2.booleanValue())
        r.setValue("POROUS_FLOOR", B2);
      
      dt = getSprkDtspar();
      if (dt != null) {
        if (!dt.equals(FDSInputRecord.DEF_DTSPAR))
          r.setValue("DTSPAR", new Double(dt.getValue(u.getTimeUnit())));
      }
      
      dt = getPartDtpar();
      if (dt != null) {
        if (!dt.equals(FDSInputRecord.DEF_DTPAR))
          r.setValue("DTPAR", new Double(dt.getValue(u.getTimeUnit())));
      }
      
      dt = getPartDtsam();
      if (dt != null) {
        // DTSAM_PART is written only when greater than 0; zero, or a negative value, leaves it
        // out.
        if (dt.getValue(u.getTimeUnit()) > 0.0)
          r.setValue("DTSAM_PART", new Double(dt.getValue(u.getTimeUnit())));
      }
      
      dt = getPartNpps();
      if (dt != null) {
        // NPPS is converted with the time unit, not a rate unit, so the number written is the
        // value in that unit.
        if (!dt.equals(FDSInputRecord.DEF_NPPS))
          r.setValue("NPPS", new Double(dt.getValue(u.getTimeUnit())));
      }
      
      rangeInt = getPartMaxDrop();
        // Zero and the 500000 default both leave MAXIMUM_DROPLETS out.
        if (rangeInt != 0 && rangeInt != 500000) {
          r.setValue("MAXIMUM_DROPLETS", new Integer(rangeInt));
        }

      boolean isoPhase = getIsothermal();
        if ( isoPhase == true )
          r.setValue( "ISOTHERMAL", new Boolean( isoPhase ) );

      boolean incompr = getIncompressible();
        if ( incompr == true )
          r.setValue( "INCOMPRESSIBLE", new Boolean( incompr ) );

      boolean radiation = !getRadSolverOff();
        // Written as RADIATION=false only when the solver is off; on is the default and is left
        // out.
        if ( !radiation )
          r.setValue( "RADIATION", new Boolean( radiation ) );
          
      double csmag = getSmag();
        if( csmag != 0.2 )
          r.setValue( "CSMAG", new Double( csmag ) );
      
      // SC and PR are only written for simulation type 0, and only when they differ from 0.5.
      if( simType == 0 ) {        // SC and PR are only written for simulation type 0
          double sc = getSchmidt();
          if( sc != 0.5  )
            r.setValue( "SC", new Double( sc ) );

          double p = getPrandtl();
          if( p != 0.5 )
            r.setValue( "PR", new Double( p ) );
      }

      boolean smkOnly = getSmokeOff();
        // SMOKE3D is written only as false, when smoke is turned off.
        if( smkOnly )
          r.setValue( "SMOKE3D", new Boolean( !smkOnly ) );
      
      xyz = getGvec();
      if (xyz != null) {
        // GVEC is written as a three-element list in the acceleration unit, and only when it
        // differs from the default.
        if (!xyz.equals(FDSInputRecord.DEF_GVEC)) {
          Vector val = new Vector( 3 );
          val.add( new Double( xyz.x(u.getAccelUnit()) ) );
          val.add( new Double( xyz.y(u.getAccelUnit()) ) );
          val.add( new Double( xyz.z(u.getAccelUnit()) ) );
          r.setValue("GVEC", val);
        }
      }
      
      String fileN = getRenderFile();
      if (fileN != null)
        r.setValue("RENDER_FILE", fileN);
  
      //--------------------------------
      // Send Input Record
      //--------------------------------
      Object[] rT = (r.getKeys());
      // A record without keys is not sent, so a model with all defaults writes no MISC line.
      if (rT.length > 0)
        recs.add(r);
    }
    
    private void fireChangeEvent() {
      // Events are only fired once the record belongs to a domain; before that, setters change the
      // structure silently.
      if (belongsToADomain())
        this.fireDomainEvent( 
            new PyroDomainEvent(this, MiscRecord.class, 5));
    }
    
    private void resumeWithEvent() {
      if (belongsToADomain())
        this.resumeUpdates( 
            new PyroDomainEvent(this, MiscRecord.class, 5));
    }
    
    public String getTypeDescription() {
      return "Miscellaneous Record";
    }

    //-----------------------------------------
    //Dependency methods
    //-----------------------------------------
    public void getObjectsDependedOn(Set<IDependedOn> objsDependedOn, 
                                     Class<IDependedOn> type) {
      // Adds the reaction this record names only when asked for Reaction or a supertype, and only
      // if the name resolves in the model.
      if (type.isAssignableFrom(Reaction.class)) {
        String reactName;
        reactName = getReaction();
        if (reactName != null) {
          Reaction r = d_pyroMod.getReactions().get(reactName);
          if (r != null)
            objsDependedOn.add(r);
        }
      }
    }

    public boolean dependsOnObject(IDependedOn objDepOn) {
      if (objDepOn instanceof Reaction) {
        Reaction reac = (Reaction)objDepOn;
        String reactName = getReaction();
        if (reactName != null && reactName.equals(reac.getName())) {
          return true;
        }
      }
      
      return false;
    }
    
    public Task taskSetReaction(String reactName) {
      return new ReplaceReactionTask(this, getReaction(), reactName);
    }

    /**
     * Replacing a reaction is treated as a rename to the new name; a null replacement clears the
     * reaction name.
     */
    public Task taskUpdateAfterDependedOnReplaced(IDependedOn origObject,
                                                  IDependedOn newObject) {
      assert origObject instanceof Reaction;
      Reaction newReaction = (Reaction)newObject;
      String newReactionNameOnly = newReaction != null? newReaction.getName() : null;
      return taskUpdateBeforeDependedOnRenamed(origObject, newReactionNameOnly);
    }
    
    public Task taskUpdateBeforeDependedOnRenamed(IDependedOn dependedOn,
                                                  String newName) {
      assert dependedOn instanceof Reaction;
      Reaction oldReaction = (Reaction)dependedOn;
      
      // With assertions on, this checks that the record really names the reaction being renamed.
      assert dependedOn != null ? getReaction().equals(oldReaction.getName()) :
                                oldReaction == null;
      return taskSetReaction(newName);
    }
    
    public Task taskUpdateAfterDependedOnChanged(IDependedOn dependedOn,
        Object changePass) {
      // No task is returned, so changes inside the reaction need no update of this record.
      return null;
    }
    
      /**
       * Undo puts back the name held when the task was made, not when it ran.
       */
      private static class ReplaceReactionTask implements Task {
        private final MiscRecord d_owner;
        private final String d_obj;
        private final String d_replacement;
        
        /**
         * Create a new Task assigning a new reaction name to a MISC record
         */
        public ReplaceReactionTask(MiscRecord owner,
                                   String obj,
                                   String replacement) {
          d_owner = owner;
          d_obj = obj;
          d_replacement = replacement;
        }
        /**
         * Return true if this task can be undone after it has been done
         *
         * @return true
         */
        public boolean canUndo() {return true;};
    
        /**
         * Get the estimate of the time for this task to run
         *
         * @return the time estimate
         */
        public int getEst() {return 0;};
        
        public void undo() {
          d_owner.setReaction(d_obj);
          
        }
        public void run() {
          d_owner.setReaction(d_replacement);
        }
      }
  }
  
  public class PyroModDependencyManager extends ADependencyManager {
    public PyroModDependencyManager() {
    }
    
    public Map<Class, Set<Class>> getPossibleDepedentsForDependedOns() {
      return FDSDependencyMap.getPossibleDependenciesForObjectsDependedOn();
    }
    
    public Map<Class, Set<Class>> getPossibleDependedOnsForDependents() {
      return FDSDependencyMap.getPossibleDependenciesForDependentObjects();
    }
    
    public <T extends IDependent> Iterator<T> getDependentObjectsIteratorForType(Class<T> type) {
      if (IPyroObject.class.isAssignableFrom(type)) {
        // Dependents are found through the same type managers used for object lookup; other types
        // give null.
        return PyroMod.this.getEltaBexManager((Class)type).iterator();
      }
      return null;
    }
    
    public <T extends IDependedOn> List<T> getReplacementsFor(TypedList<T> replacees) {
      if (IPyroDependedOn.class.isAssignableFrom(replacees.getType())) {
        // Only IPyroDependedOn types can be replaced through the model's dialogs; other types give
        // null.
        return (List<T>)(List) PyroMod.this.getReplacementsFor((TypedList<IPyroDependedOn>)(TypedList)replacees);
      } else {
        return null;
      }
    }
  }
  
  /**
   * The TIME record of the model. 
  */ 
  public static class TimeRecord extends ADomainObject<PyroMod> implements IFDSRenderable, IPyroObject {
    private PyroMod d_pyroMod = null;
    public TimeRecord(PyroMod pm) {
      d_pyroMod = pm;
    }
    
    /**
     * Hashtable of value ranges for fields in this record
    */
    private static final Hashtable<String, ValueRange> d_ranges;
    
    static {
      d_ranges = new Hashtable<String, ValueRange>(2);
      UnitSystem u = FdsSISystem.getInstance();
      
      // TWFIN allows its minimum 0; DT is created with false.
      d_ranges.put("TWFIN", UnitDoubleValueRange.createCheckedMin(0, u.getTimeUnit(), true));
      d_ranges.put("DT",    UnitDoubleValueRange.createCheckedMin(0, u.getTimeUnit(), false));
    }
    
    /**
     * Return the ValueRange object for the field name given
     * as a String, or null if there is none.
    */
    public static ValueRange getValueRange(String name) {
      return d_ranges.get(name);
    }
    
    public boolean equals(Object o) {
      if (!(o instanceof TimeRecord))
        return false;
      
      TimeRecord t = (TimeRecord)o;

      return    (getSimulationStopTime() == null ? t.getSimulationStopTime()==null : 
                  getSimulationStopTime().equals(t.getSimulationStopTime()))
             && (getInitialTimeStep() == null ? t.getInitialTimeStep()==null : 
                  getInitialTimeStep().equals(t.getInitialTimeStep()))
             && getSyncFlag() == t.getSyncFlag();
    }
    
    public Object clone() {
      //bury this method to make sure no cloning happens
      assert false; 
      return null;
    }
    
    public void imprint(TimeRecord t) {
      // Pausing collects the setter events, and resumeUpdates sends a single change event for the
      // copy.
      pauseUpdates(false);
      setInitialTimeStep(t.getInitialTimeStep() != null ? (UnitDouble)t.getInitialTimeStep().clone() : null);
      setSimulationStopTime(t.getSimulationStopTime() != null ? (UnitDouble)t.getSimulationStopTime().clone() : null);
      setSyncFlag(t.getSyncFlag());
      resumeUpdates(
        new PyroDomainEvent(this, TimeRecord.class, 5));
    }
  
    
    //----------------------
    // Field methods
    //----------------------
    
    /**
     * Get the stored value of SYNCHRONIZE
    */
    public boolean getSyncFlag() {
      return d_pyroMod.ser.d_synchronized;
    }
    
    public void setSyncFlag(boolean value) {
      d_pyroMod.ser.d_synchronized = value;
      fireChangedEvt();
    }
    
    /**
     * Get the stored value of the TWFIN simulation stop time
    */
    public UnitDouble getSimulationStopTime() {
      return d_pyroMod.ser.d_simulationEndTime;
    }

    public void setSimulationStopTime(UnitDouble sec) {
      d_pyroMod.ser.d_simulationEndTime = sec;
      fireChangedEvt();
    }
    
    /** 
     * Get the stored value of the inital time step DT
    */
    public UnitDouble getInitialTimeStep() {
      return d_pyroMod.ser.d_initialTimeStep;
    }

    public void setInitialTimeStep(UnitDouble sec) {
      d_pyroMod.ser.d_initialTimeStep = sec;
      fireChangedEvt();
    }
    
    private void fireChangedEvt() {
      // Unlike MiscRecord, fires without checking domain membership.
      this.fireDomainEvent( 
          new PyroDomainEvent(this, TimeRecord.class, 5));
    }
    
    //----------------------------------
    // From IFDSRenderable interface
    //----------------------------------
    public String getFDSType() {
      return "TIME";
    }
    
    public void getInputRecords(Collection<FDSInputRecord> recs) {
      FDSInputRecord r;
      r = new FDSInputRecord();
      r.setType("TIME");
      
      UnitSystem u = FdsSISystem.getInstance();
      
      UnitDouble ud = null;
      
          ud = getSimulationStopTime();
          // TWFIN is left out when it equals the FDS default; DT is written whenever set.
          if (ud != null && !ud.equals(FDSInputRecord.DEF_TWFIN))
            r.setValue("TWFIN", new Double(ud.getValue(u.getTimeUnit())));
          
          ud = getInitialTimeStep();
          if (ud != null) {
            r.setValue("DT", new Double(ud.getValue(u.getTimeUnit())));
          }
      
      boolean b = getSyncFlag();
      if (b)
        r.setValue("SYNCHRONIZE", Boolean.TRUE);
      
      //--------------------------------
      // Send Input Record
      //--------------------------------
      Object[] rT = (r.getKeys());
      // With all defaults there is nothing to write, and no TIME record is sent.
      if (rT.length > 0)
        recs.add(r);
    }

    public String getTypeDescription() {
      return "Time Record";
    }
  }
}
