package eltabex;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.FDSClusterOptions;
import eltabex.domain.FDSRun;
import eltabex.domain.Floor;
import eltabex.domain.FloorManager;
import eltabex.domain.GeomLocator;
import eltabex.domain.GeomProximity;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.IGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.ResultsArchive;
import eltabex.domain.Serialized;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.evac.Corr;
import eltabex.domain.evac.CorrList;
import eltabex.domain.evac.Door;
import eltabex.domain.evac.DoorList;
import eltabex.domain.evac.Entr;
import eltabex.domain.evac.EntrList;
import eltabex.domain.evac.Evac;
import eltabex.domain.evac.EvacList;
import eltabex.domain.evac.Evho;
import eltabex.domain.evac.EvhoList;
import eltabex.domain.evac.Evss;
import eltabex.domain.evac.EvssList;
import eltabex.domain.evac.Exit;
import eltabex.domain.evac.ExitList;
import eltabex.domain.evac.Pers;
import eltabex.domain.evac.PersList;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectCollection;
import eltabex.domain.geom.FDSObjectManager;
import eltabex.domain.hvac.HvacComponent;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.ProfRec;
import eltabex.domain.output.Slice;
import eltabex.domain.output.SliceList;
import eltabex.domain.output.StatisticMgr;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.LeakMgr;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.io.BimImporter;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.fds.FDS;
import eltabex.io.eltabexV4V5.Convert;

import melvotra.gui.Application;
import melvotra.gui.Mediator;
import melvotra.gui.WarningDlg;
import melvotra.util.AUndoableTask;
import melvotra.util.CompositeTask;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.Task;
import melvotra.util.Warning;
import melvotra.util.WarningReport;
import melvotra.util.theUtil;

/**
 * EltaBex Domain Model.
 */
public class PyroMod extends Mediator implements Serializable
{
    static final long serialVersionUID = 1;

    /* Used as entries in eventSelectors to respond to notifications when various parts of the
     * program change.
     */
    public static final Object EVT_CHANGED = new Object();                              // something that doesn't fit the below major types changed
    public static final Object EVT_SEL = new Object();                                  // selection model changed
    public static final Object EVT_ORDER_CHANGED = new Object();                        // ordering of mesh changed
    public static final Object EVT_ENABLED_CHANGED = new Object();                      // some kind of enable/disable
    public static final Object EVT_VISIBILITY_CHANGED = new Object();                   // GL visibility changed - typically change to a mesh
    public static final Object EVT_CHILDREN_ADDED = new Object();                       // children added
    public static final Object EVT_CHILDREN_REMOVED = new Object();                     // children removed
    public static final Object EVT_FILENAME_CHANGED = new Object();                     // filename changed NOT path
    public static final Object EVT_FDS_RUN_CHANGED = new Object();                      // record last FDS run filename
    public static final Object EVT_FDS_CLUSTER_OPTIONS_CHANGED = new Object();          // cluster options changed
    public static final Object EVT_MODEL_CHANGED = new Object();                        // entire model changed
    public static final Object EVT_PREFS_CHANGED = new Object();                        // preferences changed
    public static final Object EVT_UNITSYSTEM_CHANGED = new Object();                   // unit system changed
    public static final Object EVT_UNPROC_RECS_CHANGED = new Object();                  // unprocessed records changed
    public static final Object EVT_APPEARANCE = new Object();                           // appearance (material/surface) of windows changed
    public static final Object EVT_FDS_EVAC_CHANGED = new Object();                     // FDS+EVAC changed
    public static final Object EVT_RAST_PROPS = new Object();                           // rasterization settings changed

    private Serialized ser;
    /*  We don't save
     */
    private final transient PyroTaskManager d_taskMan;
    private transient EltaBexSelectionModel d_selModel;
    private final transient FDSRasterization d_rasterizations = new FDSRasterization(this);
    private transient Map<Class, IPaster<? extends IPyroObject>> d_typePasterMap;
    /**
     * Not transient, unlike the neighbouring fields, so this flag is written along with the model.
     */
    private boolean d_autoProxUpdate = true;
    private final transient GeomProximity d_geomProx;
    private final transient GeomLocator d_geomLocator;
    private transient TextureDBMgr d_texdbMgr;

    /* ctor */ public PyroMod()
    {
        this(false);
    }
    
    public PyroMod(boolean init)
    {
        this(null, init, true);
    }
    
    public PyroMod(Serialized ser)
    {
        this(ser, false, true);
    }
    
    /**
     * The events object must exist before the selection model, task manager and geometry helpers
     * are built, because they are given this model. When sendEvents is false a NilEvents is used,
     * which discards every notification, for example in a model used only as a parse target.
     */
    public PyroMod(Serialized ser, boolean init, boolean sendEvents)
    {
        // PyroEvents must be created first as they are used throughout domain model
        if (sendEvents)
            setEvents(new PyroEvents());
        else
            setEvents(new NilEvents());
        
        // other objects need to be created
        d_selModel = new EltaBexSelectionModel(this);
        d_taskMan = new PyroTaskManager(this);
        d_geomLocator = new GeomLocator();
        d_geomProx = new GeomProximity(this);
        d_texdbMgr = new TextureDBMgr();
        
        // A null argument gets a fresh state; init is passed through to its constructor.
        if (ser == null)
        {
            // set serialized domain.  this should never be null
            setSerialized(new Serialized(init));
        }
        else
            setSerialized(ser);
        
        // setSerialized has already linked the domain; this repeats the link on the same object.
        this.ser.setDomain(this);
    }
    
    /**
     * Sets texture and material databases.
     */
    public void setTextureDBMgr(TextureDBMgr mgr)
    {
        d_texdbMgr = mgr;
        d_texdbMgr.setTextureDB(ser.textures);
    }

    public TextureDBMgr getTextureDBMgr()
    {
        return d_texdbMgr;
    }
    
    /* methods */
    /**
     * Enables/Disables automatic updating of geometry proximity when changes occur to domain
     * objects.  If disabled one call getGeomProx().update() to update or use pauseUpdates() and
     * resumeUpdates().
     */
    public void setAutoProxUpdate(boolean enabled)
    {
        d_autoProxUpdate = enabled;
    }
    
    /**
     * Return the geometry locator associated with this domain model.
     */
    public GeomLocator getGeomLocator()
    {
        return d_geomLocator;
    }
    
    /**
     * Return the geometry proximity object associated with this domain model.  It contains
     * methods to find what objects are near and intersect with other objects (geometry).
     */
    public GeomProximity getGeomProx()
    {
        return d_geomProx;
    }
    
    /**
     * Enable or disable geometry search structures.  This keeps us from incurring the overhead of
     * registering each object with search data structures.  Must call this function after any domain model
     * synchronization because the search data structures are disconnected upon synchronization.
     */
    public void updateGeomSearchesEnabled(boolean enabled)
    {
        // Enabled or disabled before registration, so the add calls below go into active
        // structures.
        d_geomLocator.setEnabled(enabled);
        d_geomProx.setEnabled(enabled);
        
        if (enabled)
        {
            // Passing true registers each obstruction separately rather than only the root
            // composite.
            for (IGeomSrc src : getAllGeom(true))
            {
                d_geomLocator.add(src);
                d_geomProx.add(src);
            }
            
            // One proximity rebuild after every source is registered, with its events fired
            // together.
            pauseUpdates(false);
            d_geomProx.update();
            resumeUpdates();
        }
    }
    
    public FDSRasterization getRasterizations()
    {
        return d_rasterizations;
    }

    public PyroTaskManager getTaskManager()
    {
        return d_taskMan;
    }

    public EltaBexSelectionModel getSelectionModel()
    {
        return d_selModel;
    }

    /**
     * Create a new blank slate EltaBex project.
     */
    public void resetModel()
    {
        // hold back events while the model is swapped
        pauseUpdates(false);
        d_selModel.clearSelection();
        setSerialized(new Serialized(true));
        resumeUpdates();
        
        getEvents().changed(this, EVT_MODEL_CHANGED, EVT_FILENAME_CHANGED);
    }

    public RasterizationOptions getRastOptions() 
    {
        return ser.rastProps;
    }

    public void setRastProps(RasterizationOptions rastProps)
    {
        // No event is fired when the new options are equal to the current ones.
        if (ser.rastProps.equals(rastProps))
            return;
        
        ser.rastProps = rastProps;
        getEvents().changed(this, EVT_RAST_PROPS);
    }
    
    public FDSComposite getObstructions() 
    {
        return ser.obstructions.getRoot();
    }
    
    public FDSObjectManager<FDSObject> getFDSObjectManager()
    {
        return ser.obstructions;
    }

    public SimParams getSimParams() 
    {
        return ser.simParams;
    }

    public MaterialManager getMaterialMgr() 
    {
        return ser.matmgr;
    }
    
    public SurfaceManager getSurfaceMgr() 
    {
        return ser.surfmgr;
    }

    public ReactionList getReactions() 
    {
        return ser.reactions;
    }

    /**
     * @return task that will reorder grids.  also fires an changed event when task is
     * finished, but the event reports the entire grid list changed.
     */
    public Task taskReorderGrids(final List<Grid> grids, int i)
    {
        CompositeTask<PyroMod> t;
        
        // The removal runs when the task runs, so the indices are read from the current order.
        // Events are paused while it runs, and a single order-changed event for the whole grid
        // list is fired after run or undo instead of one event per grid.
        t = new CompositeTask<PyroMod>(this)
        {
            public void undo() 
            { 
                pauseUpdates(false);
                super.undo(); 
                resumeUpdates();
                
                getEvents().changed(ser.grids, EVT_ORDER_CHANGED);
            }
            
            public void run() 
            {
                pauseUpdates(false);
                super.run(); 
                resumeUpdates();
                
                getEvents().changed(ser.grids, EVT_ORDER_CHANGED);
            }
            
            protected void queueBeginRuntimeTasks()
            {
                // remove all the grids that we want to reorder
                addTask(getGridManager().taskRemoveAll(grids, null));
            }
        };
        
        // put all the grids at front index
        //
        // we need to figure out what index to insert the grids at since we must
        // count grids before front that are selected and will be removed.
        int nift = i;
        // Each moved grid that sits before the target index will be removed first, so the
        // insertion point shifts down by one for each of them. For example, with grids at 1 and 3
        // moved to index 4, both are before it and they are re-added at index 2.
        for (Grid g : grids)
        {
            int gi = getGridManager().indexOf(g);
            
            // reduce index for selection grids that are in front
            if (gi < i)
                nift--;        
        }
        
        // Queued after the removal, so the grids are added back in the order given, starting at
        // the adjusted index.
        t.addTask(getGridManager().taskAddAll(grids, nift));
        
        return t;
    }

    public String getUnprocessedRecords()
    {
        return ser.unprocessedRecords;
    }

    public void setUnprocessedRecords(String s)
    {
        ser.unprocessedRecords = s;
    }

    /**
     * Keep issues with reading legacy files out of EltaBex proper.  Users
     * should replace their current model with the new one obtained reading
     * the file.
     * 
     * @param file
     * @param legacy
     */
    public boolean fromLegacy(final File file, final eltabex.legacy_2006_2.PyroMod legacy,
            final boolean text) {
        eltabex.legacy_2006_2.Serialized s = legacy.ser;
        pauseUpdates(false);
        // resetModel pauses and resumes by itself; the outer pause here stays in force until the
        // end of this method, so the reset and the conversion reach observers as one model change.
        resetModel();
        final Convert c = new Convert(file);
        setSerialized(c.fromLegacy(new Serialized(false), s));
        
        // Deferred to the event thread so the warning dialog opens after the model swap has been
        // announced. The main frame is null when there is no application, for example in text
        // mode.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Application app = Application.getApp();
                c.showWarnings(app != null ? app.getMainFrame() : null, text);                
            }});
        
        resumeUpdates();
        getEvents().changed(this, EVT_MODEL_CHANGED, EVT_FILENAME_CHANGED);
        
        return true;
    }
    
    /**
     * Show warning report containing warnings generated while reading file.
     */
    private static void showWarnings(
            WarningReport<Warning> report,
            boolean text)
    {
        if (!report.isEmpty())
        {
            if (!text)
            {
                WarningDlg dlg = new WarningDlg(
                        Application.getApp().getMainFrame(),
                        Intl.__("PSM Warnings"),
                        Intl.__("There were some problems reading the EltaBex file.  The following table lists the problems and how they were resolved."),
                        report);
                dlg.doModal();
            }
            else
                System.out.println("Warnings:\n" + report.prepareReport());
        }
    }

    /**
     * Opens a EltaBex FDS simulation.
     */
    public void openModel(
            EltaBexObjectInputStream oin,
            boolean text) throws IOException, ClassNotFoundException, Exception 
    {
        // Held until the new state is in place so that no events for half-loaded data go out. The
        // finally block resumes events even when reading fails, and the model-changed event is
        // only fired on success.
        pauseUpdates(false); // prevent pep
        
        try 
        {
            setSerialized(oin.readModel());            
            showWarnings(oin.getWarnings(), text);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            resumeUpdates();
        }
        
        getEvents().changed(this, EVT_MODEL_CHANGED, EVT_FILENAME_CHANGED);
    }
    
    public boolean saveModel(ObjectOutputStream oos) throws IOException 
    {
        oos.writeObject(ser);
        return true;
    }

    public boolean readBIMFile(String filename) 
    {
        boolean success;

        // resumeUpdates runs after the catch, so events resume even when the import throws. Any
        // failure, including errors, is reported only through the false return value.
        pauseUpdates();
        try
        {
            BimImporter.open(this.ser, filename);
            success = true;
        }
        catch (Throwable e)
        {
            success = false;
            e.printStackTrace();
        }
        resumeUpdates();
        
        return success;
    }
    
    // TODO: should use openModel, but open model causes warnings to
    //       be issued.
    public boolean readFDS5File(String filePath, boolean text) throws Exception 
    {
        pauseUpdates(false);

        try {

            // The file is parsed into a separate model with proximity updates off, so a failed
            // parse leaves the current model untouched. Only after defaults are filled in is its
            // state adopted.
            PyroMod tmp = new PyroMod();        
            tmp.setAutoProxUpdate(false);
        
            FDS.newParser(5).parseFile(filePath, tmp).warningReport.showWarnings(text);
            
            tmp.ser.initDefaults();
            setSerialized(tmp.ser);    
            // Runs directly and not through the task manager, so adding the default floor cannot
            // be undone.
            Task t = getFloorManager().taskAddDefaultFloor();
            t.run();
            tmp = null;
        
            resumeUpdates();
            
            getEvents().changed(this, EVT_MODEL_CHANGED, EVT_FILENAME_CHANGED);
            return true;
        } catch (Exception e) {
            resumeUpdates();
            throw e;
        }
    }

    /**
     * Detaches the old serialized state from this model before attaching the new one, so the old
     * state no longer points back here. The texture database, selection and pending events all
     * refer to the old state and are reset here.
     */
    public void setSerialized(Serialized ser)
    {
        if (this.ser != null)
            this.ser.setDomain(null);
        
        this.ser = ser;
        this.ser.setDomain(this);
        
        d_texdbMgr.setTextureDB(this.ser.textures);     // need TextureDB
        d_selModel.clearSelection();
        // Pending events name objects from the replaced state, so they are dropped rather than
        // fired.
        getEvents().resetEvents();
    }

    public GridList getGridManager()
    {
        return ser.grids;
    }
    
    public ZoneMgr getZoneMgr()
    {
        return ser.zones;
    }

    public LeakMgr getZoneLeakMgr() 
    {
        return ser.zoneLeaks;
    }
    
    public FloorManager getFloorManager()
    {
        return ser.floors;
    }

    public void setPL3DRecord(Plot3d plot3d) {
        ser.plot3d = plot3d;
        getEvents().changed(ser.plot3d, new Object[]{});
    }

    public void setSimParams(SimParams simParams) {
        ser.simParams = simParams;
        getEvents().changed(ser.simParams);
    }

    /**
     * Returns collection of smoke sensor models for project.
     */
    public SmokeLinkModelMgr getSmokeLinkModels() 
    {
        return ser.smokeLinkModels;
    }

    /**
     * Returns collection of heat sensor models for project.
     */
    public HeatLinkModelMgr getHeatLinkModels() 
    {
        return ser.heatLinkModels;
    }

    /**
     * Returns collection of sprinklers link models for project.
     */
    public SprinklerLinkModelMgr getSprinklerLinkModels() 
    {
        return ser.sprkLinkModels;
    }
    
    /**
     * Returns collection of sprayer models.
     */
    public SprayModelMgr getSprayModels() 
    {
        return ser.sprayModels;
    }

    public DeviceManager getDevices()
    {
        return ser.devices;
    }
    
    /**
     * Returns collection of control functionality.
     */
    public ControlMgr getControls() 
    {
        return ser.controls;
    }
    
    /**
     * Returns boundary output specification.
     */
    public Boundaries getBoundaryOutput() 
    {
        return ser.boundaryOutput;
    }
    
    /**
     * Returns collection of isof records.
     */
    public IsosurfaceMgr getIsofList() 
    {
        return ser.isosurfaces;
    }

    /**
     * Returns collection of SLCF records.
     */
    public SliceList getSlcfList() 
    {
        return ser.slices;
    }
    
    /**
     * Returns collection of Particle records.
     */
    public ParticleList getPartList() 
    {
        return ser.particles;
    }
    
    /**
     * Returns the list of external species.
     */
    public ExSpecList getExSpecList()
    {
        return ser.exSpecs;
    }
    
    /**
     * Returns the HVAC system.
     */
    public HvacList getHvacList() 
    {
        return ser.hvacSystem;
    }

    /**
     * Returns flag indicating whether FDS+EVAC is enabled.
     */
    public boolean getFdsEvacEnabled() 
    {
        return ser.enableFdsEvac;
    }
        
    private Task taskSetFdsEvacEnabled(final boolean state)
    {
        return new AUndoableTask()
                {
                    public void undo()
                    {   set(!state);
                    }
                    
                    public void run()
                    {   set(state);
                    }
                    
                    private void set(boolean bState)
                    {
                        ser.enableFdsEvac = bState;
                        getEvents().changed(PyroMod.this, EVT_FDS_EVAC_CHANGED);
                    }
                };
    }

    /**
     * Modifies FDS+EVAC enabled state.
     */
    public void setEvacEnabled(boolean enab) 
    {
        Task t = taskSetFdsEvacEnabled(enab);
        
        String name = enab ? Intl.__("Enable FDS+EVAC") : Intl.__("Disable FDS+Evac");
        getTaskManager().exec(t, name);
    }

    /**
     * Returns the list of evacuation pathways.
     */
    public EvacList getEvacList() 
    {
        return ser.evacs;
    }

    /**
     * Returns the list of entrance doors.
     */
    public EntrList getEntrList() 
    {
        return ser.entrs;
    }

    /**
     * Returns the list of evacuation doors.
     */
    public EvhoList getEvhoList() 
    {
        return ser.evhos;
    }

    /**
     * Returns the list of corridors.
     */
    public CorrList getCorrList() 
    {
        return ser.corrs;
    }

    /**
     * Returns the list of evacuation stairs.
     */
    public EvssList getEvssList() 
    {
        return ser.evsss;
    }

    /**
     * Returns the list of exit doors.
     */
    public ExitList getExitList() 
    {
        return ser.exits;
    }

    /**
     * Returns the list of evacuees.
     */
    public PersList getPersList() 
    {
        return ser.perss;
    }

    /**
     * Returns the internal doors list.
     */
    public DoorList getDoorList() 
    {
        return ser.doors;
    }

    /**
     * Returns the 3d plot output specification.
     */
    public Plot3d getPlot3d() 
    {
        return ser.plot3d;
    }
    
    /**
     * Returns the PROF output records.
     */
    public ProfList getProfList() 
    {
        return ser.profs;
    }
    
    /**
     * Returns the statistics output records.
     */
    public StatisticMgr getMsrStatMgr()
    {
        return ser.msrStats;
    }

    /**
     * Returns the Thunderhead texture database.
     */
    public TextureDB getTextureDB()
    {
        return ser.textures;
    }
    
    /**
     * Returns the instrument measurements.
     */
    public Measurements getMeasurements()
    {
        return ser.measurements;
    }
    
    /**
     * Returns the Default surface.
     */
    public Surface getDefaultSurface()
    {
    	// The default surface is found by the name "INERT"; the cast picks the Object overload of
    	// get.
    	return getSurfaceMgr().get((Object) "INERT");
    }

    /**
     * Returns the results archive.
     */
    public ResultsArchive getResultsArchive() 
    {
        return ser.resultsArchive;
    }
    
    
    /**
     * The estimated size only counts devices, grids, zones and one root obstruction; when every
     * obstruction is listed, the list just grows.
     */
    public Collection<? extends IGeomSrc> getAllGeom(boolean getObstImpl)
    {
        // get all objects that implement IGeomSrc
        // this will include devices, zones, grids and obstructions.
        int estSize = 1 + ser.devices.size() + ser.grids.size() + ser.zones.size();
        Collection col = new ArrayList(estSize);
        
        col.addAll(ser.devices.toCollection());
        col.addAll(ser.zones.toCollection());
        col.addAll(ser.grids.toCollection());
        
        // get an obstruction list that either includes
        // all the obstructions or just the root composite.
        // composites will have implied geom bnds.
        if (getObstImpl)
        {
            // true asks the collection to include nested objects, so composites contribute their
            // children as well as their own implied bounds.
            col.addAll(new FDSObjectCollection(
                            ser.obstructions.toCollection(), true, FDSObject.class));
        }
        else
            col.add(ser.obstructions.getRoot());
        
        return col;
    }
    
    /**
     * Return object that will be used as owner of any pasted object that needs
     * to be added to the obstruction tree.  This location points to either the
     * single selected node in the tree, or if multiple items are selected, the
     * nearest common parent of the selected items.
     * 
     * @return either current object selection of parent of current selection
     */
    public FDSComposite getObstPasteLocation()
    {
        // With a single selected composite, pasting goes into it. Otherwise, including an empty
        // selection or a single non-composite, the common parent found from the root is used.
        List<FDSObject> selobst = d_selModel.getSelObst();
        FDSComposite f = null;
        
        // if there is one selected composite then we're
        // paste into it.  otherwise we find common parent.
        if (selobst.size() == 1)
        {
            // get ref to selected if it is composite
            FDSObject o = selobst.iterator().next();
            if (o instanceof FDSComposite)
                f = (FDSComposite)o;
        }
        
        // if we don't have a composite (originally selected or set because
        // nothing was selected or the selection was multiple), use common
        // parent of the selection, starting from the root.
        if (f == null)
            f = FDSComposite.getCommonParentFromRoot(
                    selobst, getObstructions());
        
        return f;
    }
    
    public DepSnapshot getDependencies(IPyroObject... objs)
    {
        return getDependencies(Arrays.asList(objs));
    }
    
    /**
     * Collect references to objects in collection inner dependencies snapshot.
     * Caller can obtain all the references that depend on a collection of objects,
     * including the object themselves, by using sub collections of the snapshot.
     * 
     * @param objs objects to include in test for dependencies.
     * 
     * @return a snapshot of objects organized by what depends on them
     */
    public DepSnapshot getDependencies(Collection<? extends IPyroObject> objs)
    {
        DepSnapshot d = new DepSnapshot(objs);
        collectDeps(d);

        return d;
    }

    private void collectDeps(DepSnapshot d)
    {
        d.start(this, ser);
    }
    
    /**
     * Return an IPaster for the specified class.
     */
    public <T extends IPyroObject> IPaster<T> getPaster(Class cls)
    {
        // The lookup is done by class through theUtil.findObjectForClass, so it is not limited to
        // exact keys. Subtypes of IDevice or FDSObject are expected to resolve to those entries.
        return (IPaster) theUtil.findObjectForClass(getTypePasterMap(), cls);
    }

    /**
     * Built on first use because the field is transient and is null again after deserialization.
     * The pasters read ser each time they are called, so they stay valid after setSerialized swaps
     * the state.
     */
    private Map<Class, IPaster<? extends IPyroObject>> getTypePasterMap()
    {
        if (d_typePasterMap == null)
        {
            d_typePasterMap = new HashMap<Class, IPaster<? extends IPyroObject>>();
            
            d_typePasterMap.put(SimParams.class, new SingletonPaster<SimParams>(Intl.__("Simulation Parameters"))
            {
                protected void set(SimParams o) { setSimParams(o); }
                public SimParams getExisting(SimParams o) { return ser.simParams; }
            });
            
            d_typePasterMap.put(SprayModel.class, new ManagerPaster<SprayModel>()
            {
                protected IPyroManager<SprayModel> getManager() { return ser.sprayModels; } 
            });
            d_typePasterMap.put(SprinklerLinkModel.class, new ManagerPaster<SprinklerLinkModel>() 
            {   
                protected IPyroManager<SprinklerLinkModel> getManager() { return ser.sprkLinkModels; } 
            });
            d_typePasterMap.put(HeatLinkModel.class, new ManagerPaster<HeatLinkModel>()
            {
                protected IPyroManager<HeatLinkModel> getManager() { return ser.heatLinkModels; }
            });
            d_typePasterMap.put(SmokeLinkModel.class, new ManagerPaster<SmokeLinkModel>() 
            {
                protected IPyroManager<SmokeLinkModel> getManager() { return ser.smokeLinkModels; } 
            });

            d_typePasterMap.put(IDevice.class, new ManagerPaster() 
            {
                protected IPyroManager getManager() { return ser.devices; }
            });
            
            d_typePasterMap.put(ControlBridge.class, new ManagerPaster<ControlBridge>() 
            {
                protected IPyroManager<ControlBridge> getManager() { return ser.controls; }
            });
            
            // Obstructions paste into the location chosen by the current selection at paste time,
            // not into a fixed manager.
            d_typePasterMap.put(FDSObject.class, new ManagerPaster<FDSObject>() 
            {
                protected IPyroManager<FDSObject> getManager() { return getObstPasteLocation(); }
            });
            
            d_typePasterMap.put(Grid.class, new ManagerPaster<Grid>() 
            {
                protected IPyroManager<Grid> getManager() { return ser.grids; }
            });
            
            d_typePasterMap.put(Zone.class, new ManagerPaster<Zone>() 
            {
                protected IPyroManager<Zone> getManager() { return ser.zones; }
            });
            
            d_typePasterMap.put(Leak.class, new ManagerPaster<Leak>() 
            {
                protected IPyroManager<Leak> getManager() { return ser.zoneLeaks; }
            });
            
            d_typePasterMap.put(Floor.class, new ManagerPaster<Floor>() 
            {
                protected IPyroManager<Floor> getManager() { return ser.floors; }
            });
            
            d_typePasterMap.put(Particle.class, new ManagerPaster<Particle>() 
            {
                protected IPyroManager<Particle> getManager() { return ser.particles; }
            });
            
            d_typePasterMap.put(Material.class, new ManagerPaster() 
            {
                protected IPyroManager getManager() { return ser.matmgr; }
            });
            
            d_typePasterMap.put(Surface.class, new ManagerPaster() 
            {
                protected IPyroManager getManager() { return ser.surfmgr; }
            });
            
            d_typePasterMap.put(Reaction.class, new ManagerPaster<Reaction>() 
            {
                protected IPyroManager<Reaction> getManager() { return ser.reactions; }
            });
            
            d_typePasterMap.put(ExSpec.class, new ManagerPaster<ExSpec>() 
            {
                protected IPyroManager<ExSpec> getManager() { return ser.exSpecs; }
            });
            
            d_typePasterMap.put(ProfRec.class, new ManagerPaster<ProfRec>() 
            {
                protected IPyroManager<ProfRec> getManager() { return ser.profs; }
            });
            
            d_typePasterMap.put(IMeasurementStat.class, new ManagerPaster<IMeasurementStat>() 
            {
                protected IPyroManager<IMeasurementStat> getManager() { return ser.msrStats; }
            });
            
            d_typePasterMap.put(Slice.class, new ManagerPaster<Slice>() 
            {
                protected IPyroManager<Slice> getManager() { return ser.slices; }
            });
            
            d_typePasterMap.put(Isosurface.class, new ManagerPaster<Isosurface>() 
            {
                protected IPyroManager<Isosurface> getManager() { return ser.isosurfaces; }
            });
            
            d_typePasterMap.put(Plot3d.class, new SingletonPaster<Plot3d>(Intl.__("Plot3d Output"))
            {
                protected void set(Plot3d o) { setPL3DRecord(o); }
                public Plot3d getExisting(Plot3d o) { return ser.plot3d; }
            });
            
            // The same key as the earlier Slice entry; this put replaces that entry with an
            // equivalent paster.
            d_typePasterMap.put(Slice.class, new ManagerPaster<Slice>() 
            {
                protected IPyroManager<Slice> getManager() { return ser.slices; }
            });

            d_typePasterMap.put(Corr.class, new ManagerPaster<Corr>() 
            {
                protected IPyroManager<Corr> getManager() { return ser.corrs; }
            });

            d_typePasterMap.put(Door.class, new ManagerPaster<Door>() 
            {
                protected IPyroManager<Door> getManager() { return ser.doors; }
            });

            d_typePasterMap.put(Entr.class, new ManagerPaster<Entr>() 
            {
                protected IPyroManager<Entr> getManager() { return ser.entrs; }
            });

            d_typePasterMap.put(Evac.class, new ManagerPaster<Evac>()
            {
                protected IPyroManager<Evac> getManager() { return ser.evacs; }
            });

            d_typePasterMap.put(Evho.class, new ManagerPaster<Evho>() 
            {
                protected IPyroManager<Evho> getManager() { return ser.evhos; }
            });

            d_typePasterMap.put(Evss.class, new ManagerPaster<Evss>() 
            {
                protected IPyroManager<Evss> getManager() { return ser.evsss; }
            });

            d_typePasterMap.put(Exit.class, new ManagerPaster<Exit>() 
            {
                protected IPyroManager<Exit> getManager() { return ser.exits; }
            });

            d_typePasterMap.put(Pers.class, new ManagerPaster<Pers>() 
            {
                protected IPyroManager<Pers> getManager() { return ser.perss; }
            });

            d_typePasterMap.put(HvacComponent.class, new ManagerPaster<HvacComponent>() 
            {
                protected IPyroManager<HvacComponent> getManager() { return ser.hvacSystem; }
            });
        }

        return d_typePasterMap;
    }
    
    /**
     * The serialized state serves as the lock, so the lock object changes when setSerialized
     * replaces it.
     */
    public Object getLockObj() 
    {
        return ser;
    }
    
    public void setLastFDSRun(FDSRun run)
    {
        // theUtil.equal is used so that a null run can be compared; an event is fired only when
        // the value actually changes.
        if (!theUtil.equal(run, ser.lastFDSRun))
        {
            ser.lastFDSRun = run;
            getEvents().changed(this, EVT_FDS_RUN_CHANGED);
        }
    }

    public FDSRun getLastFDSRun() 
    {
        return ser.lastFDSRun;
    }

    public FDSClusterOptions getClusterOptions() 
    {
        return ser.clusterOptions;
    }

    public void setClusterOptions(FDSClusterOptions opts) 
    {
        ser.clusterOptions = opts;
        getEvents().changed(this, EVT_FDS_CLUSTER_OPTIONS_CHANGED);
    }

    public void setWriteProtected(boolean p, byte[] passHash)
    {
        // The hash is stored as given, not copied, so later changes to the array by the caller are
        // seen here.
        assert passHash != null;
        ser.d_protect = p;
        ser.d_protectPassHash = passHash;
    }
    
    public boolean isWriteProtected()
    {
        return ser.d_protect;
    }
    
    public byte[] getWriteProtectedPassHash()
    {
        return ser.d_protectPassHash;
    }

    
    /**
     * Because sometimes we want to get only objects that are exposed as geometry, we 
     * need a way to get objects out of composites as dubious as this is...
     * 
     * @param c type of objects
     * 
     * @return objects selected
     */
    public <T> List<T> getDeeplySelectedObjs(Class<T> c)
    {
        Set<T> l = getSelectionModel().getSelected(c);
        
        return getDeepObjs(l, c);
    }

    /**
     * Because sometimes we want to get only objects that are exposed as geometry, we 
     * need a way to get objects out of composites as dubious as this is...
     * 
     * @param l objects to get children of
     * @param c type of objects to include in result
     * 
     * @return objects from the list and its children that are of type c
     */
    public static <T> List<T> getDeepObjs(Collection<T> l, Class<T> c)
    {
        // Composites are replaced by the nested objects of type c; all other entries are kept as
        // they are, even when they are not of type c.
        List<T> fin = new ArrayList<T>(l.size());
        for (T objects : l)
        {
            if (objects instanceof FDSComposite)
            {
                FDSComposite co = (FDSComposite)objects;
                
                Iterator<FDSObject> itr = co.toCollection(FDSObject.class, true).iterator();
                while (itr.hasNext())
                {
                    FDSObject no = itr.next();
                    if (c.isInstance(no))
                        fin.add(c.cast(no));
                }    
            }
            else
                fin.add(objects);
        }
        
        return fin;
    }
    
    // -------------------- Events -------------------- 
    
    private class PyroEvents extends Events
    {
        /**
         * Runs before observers are told of changes, so proximity data, selection and
         * rasterizations are already current when observers look at them. Proximity is only
         * refreshed when automatic updates are enabled.
         */
        protected void fireNotification()
        {
            // did the model change?
            if (d_autoProxUpdate)
            {
                boolean modelChanged = false;
                // Only PyroMod channels are scanned, because EVT_MODEL_CHANGED is always fired
                // with this model as the source.
                for (EventChannel e : getAffectedChannels(PyroMod.class))
                {
                    if (e.containsChange(EVT_MODEL_CHANGED))
                    {
                        modelChanged = true;
                        break;
                    }
                }
                
                // A whole-model swap can touch every geometry source, so events are held back
                // while proximity is recomputed and then fired together once.
                if (modelChanged)
                    pauseUpdates(false);
                
                d_geomProx.update();
                
                if (modelChanged)
                    resumeUpdates();
            }

            /* 
             * remove deleted objects from selection so we keep things robust
             */
            // prevent pep due to selection update
            pauseUpdates(false);
            // Drop removed objects from the selection so it never refers to objects that are gone;
            // paused so each deselect does not start a nested notification while this one is still
            // running.
            for (EventChannel chan : getChannels())
                d_selModel.deselectAll(chan.getRemovedObjs());
            resumeUpdates();
            
            // now do rasterization changes
            d_rasterizations.update(this);
            
            // fire by default
            super.fireNotification();
        }
    }
    
    // --------------------  Paste Options --------------------
    /**
     * Used with IPyroObject.paste methods to indicate how objects copied should be added
     * to existing objects based on whether the name of the incoming objects conflicts with
     * objects that already exist.
     */
    public static class PasteOption
    {
        /**
         * Copied object will be added in addition to existing objects using naming
         * convention unless no object exists with name.
         */
        public static final int PASTE_ADD_INCOMING = 0;
        
        /**
         * Copied object will replace already existing object in a manager.
         */
        public static final int PASTE_REPLACE_EXISTING = 1;
        
        /**
         * Copied object will be abandoned if object already exists.
         */
        public static final int PASTE_KEEP_EXISTING = 2;
        
        /**
         * Copied object will be given a new name, unless conflict occurs, in
         * which case it will be abandoned.
         */
        public static final int PASTE_MAKE_INCOMING_UNIQUE = 3;
        
        /**
         * One of the PASTE_ constants, 0 to 3.
         */
        public final int command;
        public final Object param;
        
        /**
         * Translate paste check to PasteOption object.
         */
        public PasteOption(int cmd, Object p)
        {
            command = cmd;
            param = p;
        }
    }  
    
    /**
     * Used to mediate pasting of IPyroObject objects into the domain
     * model.
     */
    public static interface IPaster<T extends IPyroObject>
    {
        /**
         * Return object that exists in manager that conflicts w/ supplied object.
         */
        T getExisting(T o);
        
        /**
         * Return whether the supplied object can be made unique.
         */
        boolean canMakeUnique(T o);
        
        /**
         * Return task that will replace the old object with the new one.
         */
        Task taskReplace(T old, T nu);
        
        /**
         * Add tasks to a composite that will make the object unique and then add it.
         */
        void taskMakeUniqueAndAdd(CompositeTask<PyroMod> t, T o);
        
        /**
         * Return object description from supplied object.
         */
        String describeObject(T o);
    }
    
    /**
     * Used to implement paster of objects that manage a single object
     * and need to support a replace operation. 
     */
    private abstract static class SingletonPaster<T extends IPyroObject> implements IPaster<T>
    {
        private final String d_desc;
        
        public SingletonPaster(String desc)
        {
            d_desc = desc;
        }
        
        protected abstract void set(T o);

        public String describeObject(T o)
        {
            return d_desc;
        }
        
        /**
         * A singleton can only be replaced, never made unique, so taskMakeUniqueAndAdd does
         * nothing.
         */
        public boolean canMakeUnique(T o)
        {
            return false;
        }

        public void taskMakeUniqueAndAdd(CompositeTask<PyroMod> t, T o)
        {   // nop;
        }

        /**
         * Undo restores the previous object even when that was null. Zero is returned as the
         * estimate.
         */
        public Task taskReplace(final T old, final T nu)
        {
            return new Task()
            {
                public int getEst()
                {
                    return 0;
                }

                public boolean canUndo()
                {
                    return true;
                }

                public void undo()
                {
                    set(old);
                }

                public void run()
                {
                    set(nu);
                }
            };
        }
    }
    
    /**
     * Convenience class for objects that exist inside a manager.
     */
    private abstract static class ManagerPaster<T extends IPyroObject> implements IPaster<T>
    {
        protected abstract IPyroManager<T> getManager();
    
        public T getExisting(T o)
        {
            return getManager().getExisting(o);
        }

        public boolean canMakeUnique(T o)
        {
            return getManager().canMakeUnique(o);
        }
        
        /**
         * A null old object means nothing conflicts, so the new object is simply added. Otherwise
         * the manager's remove task is given both objects to do the swap.
         */
        public Task taskReplace(T old, T nu)
        {
            if (old == null)
                return getManager().taskAdd(nu);
            else
                return getManager().taskRemove(old, nu);
        }
        
        /**
         * The rename is queued before the add, so the object is added under its new unique name.
         */
        public void taskMakeUniqueAndAdd(CompositeTask<PyroMod> t, T o)
        {
            Task cp = getManager().taskMakeUnique(o);
            t.addTask(cp);
            
            cp = getManager().taskAdd(o);
            t.addTask(cp);
        }
        
        public String describeObject(T o)
        {
            return getManager().describeObject(o);
        }
    }
    
    /**
     * Represents an events model that does nothing when asked to
     * fire notifications.
     */
    private static class NilEvents extends Events
    {
        @Override
        public void addObserver(IEventObserver observer) {}

        public void clearObservers() {}
        
        @Override
        public void removeObserver(IEventObserver observer) {}
        
        @Override
        public void resetEvents() {}
        
        @Override
        public Set<EventChannel> getAffectedChannels(Class src, Class... evtClses) 
        {   return Collections.emptySet();
        }
        
        public void pause() {}
        
        public void pause(boolean resetfire) {}
        
        /**
         * Always returns false, so callers never see a pending notification from this model.
         */
        public boolean resume() 
        {   return false;
        }
        
        public boolean willFireOnResume()
        {   return false;
        }
        
        @Override
        public Collection<EventChannel> getChannels()
        {   return Collections.emptySet();
        }
        
        public boolean added(Object... objs)
        {   return false;
        }
        
        public boolean added(Object obj)
        {   return false;
        }
        
        @Override
        public boolean added(Collection<?> objs)
        {   return false;
        }

        public boolean removed(Object obj)
        {   return false;
        }

        public boolean removed(Object... objs)
        {   return false;
        }
        
        @Override
        public boolean removed(Collection<?> objs)
        {   return false;
        }
        
        @Override
        public boolean changed(Object obj, Object... props)
        {   return false;
        }
        
        @Override
        public boolean changed(Collection<?> objs, Object... props)
        {   return false;
        }
    }
}
