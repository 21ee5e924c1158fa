package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.domain.IGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.particle.Particle;

import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;
import melvotra.util.IdentityHashSet;

/**
 * Displays all objects implementing IGeomSrc.
 * 
 */
public class GeomDisplayMgr extends AFilterableDisplayManager<IGeomSrc, GeomDisplay>
{
	/**
	 * Filters out FDSComposite objects as they have no intrinsic geometry.
	 */
	private final IObjectFilter<IGeomSrc> s_compFilter = new IObjectFilter<IGeomSrc>()
	{
		@Override
		public boolean shouldFilter(IGeomSrc obj) 
		{
			return obj instanceof FDSComposite;
		}
	};
	
	/**
	 * Instantiates a new display manager.
	 * 
	 * @param domain the domain for which objects should be displayed
	 * @param filter the display filter to use for filtering types
	 */
	public GeomDisplayMgr(PyroMod domain, ModelScene scene, DisplayFilter filter)
	{
		super(domain, scene, IGeomSrc.class, filter);
	}

	protected IPyroManager<? extends IGeomSrc>[] getManagers(PyroMod domain)
	{
		IPyroManager<? extends IGeomSrc>[] mgrs = new IPyroManager[] {
				domain.getFDSObjectManager(),
				domain.getZoneMgr(),
				domain.getDevices(),
				domain.getMsrStatMgr(),
				domain.getSlcfList()
		};
		
		return mgrs;
	}
	
	@Override
	protected Class[] getFilterTypes() {
		return new Class[] { getType() };
	}

	protected Class[] getIgnoreTypes() {
		return new Class[] { Grid.class };
	}
	
	/**
	 * Determines if the specified object is selected.
	 * 
	 * @param obj the object to check
	 * 
	 * @return if the object is selected
	 */
	protected boolean isSelected(IGeomSrc obj)
	{
		return getMediator().getSelectionModel().isSelected(obj);
	}

	@Override
	public GeomDisplay createDisplay(IGeomSrc obj) {
		return createDisplay(obj, getCurrentFloor());
	}
	
	protected GeomDisplay createDisplay(IGeomSrc obj, Floor measuredFloor)
	{
		INativeDisplayProps props = EltaBex.getApp().getModelView().getCurrentDrawProps().toDisplayProps();
		
		boolean selected = isSelected(obj);
		boolean visible = isVisible(obj, measuredFloor);
		
		GeomDisplay dis = new GeomDisplay(props, obj);
		
		dis.setSelected(selected);
		dis.setVisible(visible);
		
		return dis;
	}
	
	@Override
	public void updateDisplay(IGeomSrc obj, GeomDisplay disp)
	{
		disp.setSelected(isSelected(obj));
		disp.setVisible(isVisible(obj, getCurrentFloor()));
		disp.update();
	}
	
	@Override
	public void addAll() 
	{

		IPyroManager<? extends IGeomSrc>[] mgrs = getManagers(getMediator());

		for (IPyroManager<? extends IGeomSrc> mgr : mgrs)
			addDisplays(filterObjs(mgr.toCollection()));
	}

	@Override
	public void processEvents(Events allEvents, EventResult result)
	{
		// Grid channels are left out here and handled below, where a grid change triggers
		// rebuilding its dependents.
		for(EventChannel chan : allEvents.getAffectedChannels(getType(), getIgnoreTypes()))
		{
			/** Analyze the events returned **/
			result.eventProcessed();

			/** Handle added and removed geometries **/
			if(!chan.getAddedObjs().isEmpty())
				addDisplays(filterObjs(chan.getAddedObjs()));
			
			if (!chan.getRemovedObjs().isEmpty())
				removeDisplays(filterObjs(chan.getRemovedObjs()));

			/** Update displays of objects with general or appearance changes **/
			Set<IGeomSrc> geomChanged = chan.getChangedObjs(EventChannel.EVT_GENERAL, PyroMod.EVT_APPEARANCE);
			
			if (!geomChanged.isEmpty())
				updateDisplays(filterObjs(geomChanged));
			
			/** Update selection on changes **/
			updateSelection(filterObjs(chan.getChangedObjs(PyroMod.EVT_SEL)));
			
			updateVisibility(filterObjs(chan.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED,
					PyroMod.EVT_ENABLED_CHANGED)));
		}


		/** update all objects with surfaces if colors or textures change **/
		Collection<IPyroObject> updateObjs = null;
		boolean gridChanged = false;

		for (EventChannel chan : allEvents.getAffectedChannels(Surface.class))
		{
			Set<Surface> changed = chan.getChangedObjs(Surface.EVT_COLOR, 
					Surface.EVT_TEXTURE);

			if (changed.isEmpty())
				continue;

			/** update surfaces **/
			if (updateObjs == null)
				updateObjs = new ArrayList<IPyroObject>(changed);
			else
				updateObjs.addAll(changed);

			result.eventProcessed();
		}

		for (EventChannel chan : allEvents.getAffectedChannels(Grid.class))
		{
			/** Update grid objects when a grid's spacing changes **/
			result.eventProcessed();
			gridChanged = true;

			Set<Grid> changed = chan.getChangedNotOfType(PyroMod.EVT_SEL, 
					PyroMod.EVT_VISIBILITY_CHANGED);

			if (changed.isEmpty())
				continue;

			if (updateObjs == null)
				updateObjs = new ArrayList<IPyroObject>(changed);
			else
				updateObjs.addAll(changed);
		}

		for (EventChannel chan : allEvents.getAffectedChannels(Particle.class))
		{
			Set<Particle> changed = chan.getChangedNotOfType(PyroMod.EVT_SEL, 
					PyroMod.EVT_VISIBILITY_CHANGED);

			if (changed.isEmpty())
				continue;

			if (updateObjs == null)
				updateObjs = new ArrayList<IPyroObject>(changed);
			else
				updateObjs.addAll(changed);

			result.eventProcessed();
		}

		if (updateObjs != null || gridChanged)
		{
			/** Turn dependents of all changed objects into a set **/
			Set<IGeomSrc> dependents = new IdentityHashSet<IGeomSrc>();

			if (gridChanged)
				dependents.addAll(getMediator().getSlcfList().toCollection());
			if (updateObjs != null)
			{
				DepSnapshot deps = getMediator().getDependencies(updateObjs);

				for (IPyroObject obj : updateObjs)
					dependents.addAll(deps.findAllDependents(IGeomSrc.class, obj));
			}

			updateDisplays(dependents);
		}
	}

	private void updateSelection(Collection<? extends IGeomSrc> coll)
	{
		for(IGeomSrc obj : coll)
		{
			GeomDisplay disp = getDisplayMap().get(obj);
			
			if(disp != null)
				disp.setSelected(isSelected(obj));
		}
	}
	
	protected boolean isVisible(IGeomSrc obj, Floor measuredFloor)
	{
		// An object is shown only if it is enabled, marked visible, not filtered by type and
		// inside the current room for the given floor.
		return obj.isEnabled() && obj.isVisible() && ! isFiltered(obj) && inCurrentRoom(obj, measuredFloor);
	}
	
	@Override
	protected void setVisibility(IGeomSrc obj, GeomDisplay disp, Floor currentFloor) 
	{
		disp.setVisible(isVisible(obj, currentFloor));
	}
	
	/**
	 * Filter out FDSComposite objects as they have no intrinsic geometry.
	 * 
	 * @param objs the objects to filter
	 * @return a collection with only non-composite objects
	 */
	protected Collection<? extends IGeomSrc> filterObjs(Collection<? extends IGeomSrc> objs)
	{
		// Composites are filtered out wherever objects enter this manager, so they never get a
		// display.
		return new FilteredCollection<IGeomSrc>((Collection) objs, IGeomSrc.class, s_compFilter);
	}
}
