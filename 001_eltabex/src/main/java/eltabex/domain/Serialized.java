/*
 * Holds every part of one fire-model document in public fields, so the whole set is written and
 * read with Java serialization as one object. The constructor builds each manager and list. It
 * creates the shared Measurements first, because the particle list, material manager, ExSpecList
 * and Plot3d output all receive that same instance, and it builds the surface manager before
 * SimParams, which is given it. After construction or loading, setDomain hands the owning model to
 * every field that accepts one.
 */
package eltabex.domain;

import java.io.Serializable;
import java.lang.reflect.Field;

import eltabex.PyroMod;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.evac.CorrList;
import eltabex.domain.evac.DoorList;
import eltabex.domain.evac.EntrList;
import eltabex.domain.evac.EvacList;
import eltabex.domain.evac.EvhoList;
import eltabex.domain.evac.EvssList;
import eltabex.domain.evac.ExitList;
import eltabex.domain.evac.PersList;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectManager;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.SliceList;
import eltabex.domain.output.StatisticMgr;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.zones.LeakMgr;
import eltabex.domain.zones.ZoneMgr;

import melvotra.gui.IDomainObject;

public class Serialized implements Serializable
{
	/**
	 * With initializeDefaults false, each collection is created but gets no default entries;
	 * initDefaults can add them later.
	 */
	public Serialized(boolean initializeDefaults)
	{
		measurements = new Measurements();

		obstructions = new FDSObjectManager<FDSObject>(
			new FDSComposite(eltabex.Intl.__("Model")), true, FDSObject.class);
		
		grids = new GridList();
		zones = new ZoneMgr();
		zoneLeaks = new LeakMgr();
		floors = new FloorManager();
		
		// run through the manager's task so the default floor is added
		// the same way as any other floor
		floors.taskAddDefaultFloor().run();

		particles = new ParticleList( measurements );
		matmgr = new MaterialManager( measurements );
		surfmgr = new SurfaceManager();
		reactions = new ReactionList();
		exSpecs = new ExSpecList( measurements );
		hvacSystem = new HvacList();
		enableFdsEvac = false;
		perss = new PersList();
		exits = new ExitList();
		evacs = new EvacList();
		entrs = new EntrList();
		evhos = new EvhoList();
		corrs = new CorrList();
		evsss = new EvssList();
		doors = new DoorList();
		heatLinkModels = new HeatLinkModelMgr();
		smokeLinkModels = new SmokeLinkModelMgr();
		sprkLinkModels = new SprinklerLinkModelMgr();
		sprayModels = new SprayModelMgr();
		devices = new DeviceManager();
		controls = new ControlMgr();
		boundaryOutput = new Boundaries();
		isosurfaces = new IsosurfaceMgr();
		slices = new SliceList();
		plot3d = new Plot3d( measurements );
		profs = new ProfList();
		msrStats = new StatisticMgr();
		simParams = new SimParams( surfmgr );
		textures = new TextureDB();
		// setDomain asserts that every public field except clusterOptions is non-null, so each new
		// field must be set here or where it is declared.
		unprocessedRecords = "";
		lastFDSRun = new FDSRun();
		// The only field that setDomain's assertion lets stay null.
		clusterOptions = null;
		resultsArchive = new ResultsArchive();
		d_protect = false;
		// An empty array, not null, keeps the non-null assertion in setDomain satisfied.
		d_protectPassHash = new byte[ 0 ];

		if( initializeDefaults )
			initDefaults();
	}

	/**
	 * Particles get their defaults first because the spray models are then given the particle list
	 * while adding their own; swapping the two calls would hand them a list without those entries.
	 */
	public void initDefaults()
	{
		particles.addDefaults();
		heatLinkModels.addDefaults();
		smokeLinkModels.addDefaults();
		sprkLinkModels.addDefaults();
		sprayModels.addDefaults( particles );
	}

	/**
	 * Walks the public fields that reflection finds on Serialized and calls setDomain on each
	 * value that implements IDomainObject, so a field added later is covered without editing this
	 * method. Primitive fields such as enableFdsEvac come back boxed and fail the instanceof test.
	 * The static serialVersionUID is not public, so getFields does not return it.
	 */
	public void setDomain( PyroMod model )
	{
		try
		{
			Class< ? > _this = Serialized.class;
			
			for( Field f : _this.getFields() )
			{
				Object o = f.get( this );
				
				// clusterOptions is allowed to be null
				assert f.getName().equals("clusterOptions") || o != null :
					"Someone forgot to initialize Serialized." + f.getName();
				
				if( o instanceof IDomainObject )
					((IDomainObject)o).setDomain( model );
			}
		}
		catch( IllegalAccessException e )
		{
			// With assertions off, the stack trace is printed and the remaining fields are not
			// visited.
			e.printStackTrace();
			assert( false );
		}
	}

	
	
	
	public Measurements measurements;
	public SimParams simParams;
	public FDSObjectManager<FDSObject> obstructions;
	public GridList grids;
	public ZoneMgr zones;
	public LeakMgr zoneLeaks;
	public FloorManager floors;
	public ParticleList particles;
	public MaterialManager matmgr; 
	public SurfaceManager surfmgr;
	public ReactionList reactions;
	public ExSpecList exSpecs;
	public HvacList hvacSystem;
	public boolean enableFdsEvac;
	public PersList perss;
	public ExitList exits;
	public EvacList evacs; 
	public EntrList entrs;
	public EvhoList evhos;
	public CorrList corrs;
	public EvssList evsss;
	public DoorList doors;
	public ControlMgr controls;
	public HeatLinkModelMgr heatLinkModels;
	public SmokeLinkModelMgr smokeLinkModels;
	public SprinklerLinkModelMgr sprkLinkModels;
	public SprayModelMgr sprayModels;
	public DeviceManager devices;
	public Boundaries boundaryOutput; 
	public IsosurfaceMgr isosurfaces;
	public Plot3d plot3d;
	public SliceList slices;
	public ProfList profs;
	public StatisticMgr msrStats;
	public TextureDB textures;
	/**
	 * The one field initialized at its declaration rather than in the constructor.
	 */
	public RasterizationOptions rastProps = new RasterizationOptions(); 
	public String unprocessedRecords;
	public FDSRun lastFDSRun;
	public FDSClusterOptions clusterOptions;
	public ResultsArchive resultsArchive;
	public boolean d_protect;
	public byte[] d_protectPassHash;

	static final long serialVersionUID = 1;
}
