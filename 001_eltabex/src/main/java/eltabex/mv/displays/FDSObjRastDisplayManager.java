/*
 * Builds a rasterized preview display for each FDSObject the mediator's rasterizations say should
 * be rasterized, and swaps it into the scene in place of that object's normal geometry display
 * from GeomDisplayMgr. The preview is on only while the display filter lets FDSObjectRasterization
 * through, and every add, remove and event method does nothing while it is off. Selection and
 * visibility are copied from the matching normal display, not worked out here. Geometry comes from
 * RastGeomSrc, which rasterizes the object each time the display asks for it.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.domain.IGeomSrc;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.rasterization.FaceProps;
import eltabex.geom.TexCoordGenerator;
import eltabex.mv.ModelView;

import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.gui.IDomainObject;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.Pair;

/**
 * Generates views of the rasterized FDSObjects.
 * 
 */
public class FDSObjRastDisplayManager extends ADisplayManager<FDSObject, GeomDisplay>
{
	private final ModelView d_mv;
	
	/** records if we are showing the rasterization preview **/
	private boolean d_previewEnabled = false;
	/**
	 * Manager owning the normal displays that preview displays replace in the scene and take
	 * selection and visibility from.
	 */
	private final GeomDisplayMgr d_normalDisplays;
	
	public FDSObjRastDisplayManager(PyroMod domain, ModelView mv, ModelScene scene, GeomDisplayMgr normalDisplays, DisplayFilter filter)
	{
		super(domain, scene, FDSObject.class, filter);
		d_mv = mv;
		d_normalDisplays = normalDisplays;
	}
	
	@Override
	protected Class[] getFilterTypes() {
		return new Class[] { FDSObjectRasterization.class };
	}

	@Override
	protected void filterChanged(DisplayFilter filter, Class objClass) {
		// The preview stays on unless the filter hides every FDSObjectRasterization.
		setPreviewEnabled(!filter.isFilteringAllOf(FDSObjectRasterization.class));
	}
	
	/**
	 * Sets whether the rasterization preview should be shown.
	 * 
	 * @param mode whether the rasterization preview should be shown
	 */
	public void setPreviewEnabled(boolean mode)
	{
		if (d_previewEnabled != mode)
		{
			// removeAll runs before the flag is cleared and addAll after it is set, because both
			// return early when preview is off; the other order would leave preview displays in
			// the scene or never add them.
			if(! mode)
				removeAll();

			d_previewEnabled = mode;

			if(d_previewEnabled)
				addAll();

			// The view is repainted after either switch so the scene change shows at once.
			d_mv.getRenderComponent().repaint();
		}
	}
	
	@Override
	public void addAll() 
	{
		if(! isPreviewMode())
			return;
		
		List<FDSObject> addObjs = new ArrayList<FDSObject>();
		
		for(FDSObject obj : getMediator().getFDSObjectManager())
			if(shouldRasterize(obj))
				addObjs.add(obj);

		addDisplays(addObjs);
	}
	
	@Override
	public void removeAll()
	{
		if(! isPreviewMode())
			return;
		super.removeAll();
	}

	private boolean updateAllObjs(Events events)
	{
		// Changed rasterization settings on the domain force a full rebuild.
		for(EventChannel chan : events.getAffectedChannels(PyroMod.class))
			if(chan.containsChange(PyroMod.EVT_RAST_PROPS))
				return true;

		Set<EventChannel<? extends Grid>> gridChanges = events.getAffectedChannels(Grid.class);

		// A grid channel forces a rebuild unless it holds only changes, and those changes are only
		// visibility or selection, so grid adds, removes and general edits all count.
		for(EventChannel chan : gridChanges)
			if (!(chan.areChangesOnly()
					&& chan.areChangesExclusiveTo(PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_SEL)))
				return true;

		return false;
	}
	
	@Override
	public void processEvents(Events events, EventResult result)
	{
		if(! isPreviewMode()) return;

		/*
		 * regen everything if the preferences for the rasterization changed
		 */
		if(updateAllObjs(events))
		{
			List<FDSObject> addObjs = new ArrayList<FDSObject>();
			List<FDSObject> remObjs = new ArrayList<FDSObject>();
		
			// Displays that no longer qualify are collected and removed after the loop over the
			// display map, and the rest are updated in place.
			for(Map.Entry<FDSObject, GeomDisplay> entry : getDisplayMap().entrySet())
				if(! shouldRasterize(entry.getKey()))
					remObjs.add(entry.getKey());
				else
					updateDisplay(entry.getKey(), entry.getValue());

			// Objects that now qualify but have no display yet get one, which covers objects made
			// eligible by the settings or grid change.
			for(FDSObject obj : getMediator().getFDSObjectManager())
				if(getDisplay(obj) == null && shouldRasterize(obj))
					addObjs.add(obj);

			addDisplays(addObjs);
			removeDisplays(remObjs);

			return;
		}

		// Composite channels are read together with plain FDSObject channels; the raw cast lets
		// both be treated as FDSObject channels.
		Set<EventChannel<FDSObject>> channels = (Set)events.getAffectedChannels(FDSObject.class, FDSComposite.class);
		
		for(EventChannel<FDSObject> chan : channels)
		{
			List<FDSObject> addObjs = new ArrayList<FDSObject>();
			
			/** Add objects that are not composites **/
			for(FDSObject obj : chan.getAddedObjs())
				if(shouldRasterize(obj))
					addObjs.add(obj);
			
			// Selection and visibility are mirrored before general changes are handled, so they
			// act only on displays that already exist.
			removeDisplays(chan.getRemovedObjs());
			updateSelected(chan.getChangedObjs(PyroMod.EVT_SEL));
			updateVisibility(chan.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED));
			
			/* only update materials if a change occurred */
			List<FDSObject> remObjs = new ArrayList<FDSObject>();
			Set<FDSObject> genChanges = chan.getChangedObjs(EventChannel.EVT_GENERAL);
			
			// A general change can flip whether an object qualifies: a missing display that should
			// exist is added, and an existing one that shouldn't is removed.
			for(FDSObject obj : genChanges)
			{
				GeomDisplay dis = getDisplay(obj);
				
				boolean rast = shouldRasterize(obj);
				
				/* if it currently exists but shouldn't be rast., remove it, or vice versa */
				if(dis == null && rast)
					addObjs.add(obj);
				else if(dis != null && ! rast)
					remObjs.add(obj);
			}

			// All displays listed in the general changes are then updated so that their rasterized
			// geometry is rebuilt.
			removeDisplays(remObjs);
			addDisplays(addObjs);
			updateDisplays(genChanges);
		}
	}
	
	/**
	 * Determines if the object should be have a rasterized preview constructed
	 * 
	 * @param obj the object to check
	 * @return if a preview should be constructed
	 */
	private boolean shouldRasterize(FDSObject obj)
	{
		return EltaBex.getApp().getMediator().getRasterizations().shouldRasterize(obj);
	}
	
	/**
	 * Sets the current floor.
	 * 
	 * @param newFloor the newly selected floor
	 */
	public void setCurrentFloor(Floor newFloor)
	{
		// The visibility of each preview display is copied again from its normal display, which is
		// expected to already reflect the new floor.
		if(isPreviewMode())
			updateVisibility(getDisplayMap().keySet());
	}
	
	/**
	 * Determines if we are in preview mode.
	 * 
	 * @return if the rasterization preview is shown
	 */
	private boolean isPreviewMode()
	{
		return d_previewEnabled;
	}

	@Override
	public void addToScene(Collection<? extends IDisplayable> displays)
	{
		if (isPreviewMode())
		{
			// The normal displays for the same objects are taken out before the previews go in, so
			// no object is drawn twice.
			d_normalDisplays.removeFromScene(getNormalDisplays(displays));
			getScene().addObjects(displays);
		}
	}
	
	@Override
	public void removeFromScene(Collection<? extends IDisplayable> displays)
	{
		if (isPreviewMode())
		{
			// The reverse of addToScene: previews come out and the normal displays go back in.
			getScene().removeObjects(displays);
			d_normalDisplays.addToScene(getNormalDisplays(displays));
		}
	}

	private List<GeomDisplay> getNormalDisplays(Collection<? extends IDisplayable> displays)
	{
		List<GeomDisplay> gDisplays = new ArrayList<GeomDisplay>(displays.size());
		for (IDisplayable dis : displays)
		{
			// The cast works because createDisplay makes only Display instances; getSource gives
			// back the FDSObject, which is the key for the normal manager.
			Display p_display = (Display) dis;
			gDisplays.add(d_normalDisplays.getDisplay(p_display.getSource()));
		}
		
		return gDisplays;
	}

	private void updateSelected(Collection<? extends FDSObject> changed)
	{
		for(FDSObject obj : changed)
		{
			Display disp = (Display) getDisplay(obj);
			GeomDisplay normalDisplay = d_normalDisplays.getDisplay(obj);
			// Objects with no display on either side are skipped.
			if (disp != null && normalDisplay != null)
				disp.setSelected(normalDisplay.isSelected());
		}
	}
	
	private void updateVisibility(Collection<? extends FDSObject> changed)
	{
		for(FDSObject obj : changed)
		{
			Display disp = (Display) getDisplay(obj);
			GeomDisplay normalDisplay = d_normalDisplays.getDisplay(obj);
			if (disp != null && normalDisplay != null)
				disp.setVisible(normalDisplay.isVisible());
		}
	}
	
	/**
	 * A display class for FDSObject's geometry.
	 * 
	 */
	public static class Display extends GeomDisplay
	{
		/**
		 * Initializes the geometry's display.
		 * 
		 * @param props the display properties
		 * @param obj the object to display
		 */
		public Display(INativeDisplayProps props, FDSObject obj)
		{
			super(props, new RastGeomSrc(obj));
		}
		
		/**
		 * Selection and getSource report the FDSObject rather than the RastGeomSrc wrapper, so
		 * selection and normal-display lookups use the domain object.
		 */
		public Object getSelectionObject() {
			return ((RastGeomSrc)super.getSource()).d_obj;
		}
		
		@Override
		public FDSObject getSource() {
			return ((RastGeomSrc)super.getSource()).d_obj;
		}
	}

	@Override
	public void updateDisplay(FDSObject obj, GeomDisplay display)
	{
		display.update();
	}

	@Override
	public GeomDisplay createDisplay(FDSObject obj) {
		INativeDisplayProps props = EltaBex.getApp().getModelView().getCurrentDrawProps().toDisplayProps();
		GeomDisplay normalDis = d_normalDisplays.getDisplay(obj);
		
		// With no normal display, the preview starts unselected and visible.
		boolean selected = normalDis != null ? normalDis.isSelected() : false;
		boolean visible = normalDis != null ? normalDis.isVisible() : true;
		
		GeomDisplay dis = new Display(props, obj);
		dis.setVisible(visible);
		dis.setSelected(selected);
		
		return dis;
	}
	
	/**
	 * Adapter that gives an FDSObject's rasterization to GeomDisplay. Enabled, visible and domain
	 * come from the object, setters are ignored, no events are reported as changes, and getGeom is
	 * null because all geometry comes from getDisplayGeom.
	 */
	private static class RastGeomSrc implements IGeomSrc
	{
		private final FDSObject d_obj;

		public RastGeomSrc(FDSObject obj)
		{
			d_obj = obj;
		}

		@Override
		public void setDomain(PyroMod domain) {}

		@Override
		public void setEnabled(boolean enabled) {}

		@Override
		public boolean isEnabled() {
			return d_obj.isEnabled();
		}

		@Override
		public boolean isVisible() {
			return d_obj.isVisible();
		}

		@Override
		public boolean isMixFracOnly() {
			return false;
		}

		@Override
		public boolean invokesMixFrac() {
			return false;
		}

		@Override
		public boolean changedEvt(Object... evts) {
			return false;
		}

		@Override
		public boolean changedEvt(IDomainObject<PyroMod> domObj,
				Object... evts) {
			return false;
		}

		@Override
		public boolean changedEvt(Collection<?> domObjs, Object... evts) {
			return false;
		}

		@Override
		public PyroMod getDomain() {
			return d_obj.getDomain();
		}

		@Override
		public void setGeom(IGeom geom) {}

		@Override
		public IGeom getGeom() {
			return null;
		}

		@Override
		public DisplayGeom getDisplayGeom(IDisplayProps props) {
			// The object is rasterized again on every call, and a null result is shown as empty
			// geometry.
			FDSObjectRasterization rast = EltaBex.getApp().getMediator().getRasterizations().rasterize(d_obj);

			if(rast == null)
				return DisplayGeom.EMPTY;

			List<IGeom> geoms = new ArrayList<IGeom>(rast.geoms.length);
			PropsBuilder propsBuilder = new PropsBuilder();

			for(Pair<IGeom, FaceProps[]> geom : rast.geoms)
			{
				geoms.add(geom.v1);

				// A geometry with one FaceProps shares one props entry across all its primitives;
				// for example, 12 primitives give one entry covering 12. Otherwise each FaceProps
				// is added as its own entry, one per face, in the same order as the geometry.
				if(geom.v2.length == 1)
				{
					IPrimProps prs = rast.fragGen.generateDisplayProps(geom.v2[0]);
					int nTris = geom.v1.getNumPrims(1);

					propsBuilder.add(prs, nTris);
				}
				else
					for(FaceProps fp : geom.v2)
						propsBuilder.add(rast.fragGen.generateDisplayProps(fp), false);


			}

			IPropsSrc propsSrc = propsBuilder.finalizeProps();

			GeomGroup geom = new GeomGroup(geoms);
			
			// Obstructions supply their own texture origin; every other object uses the default
			// world origin.
			TexOrigin texOrigin = d_obj instanceof Obstruction ? ((Obstruction)d_obj).getTextureOrigin() : TexOrigin.DEF_WORLD;
			
			TexCoordGenerator texCoords = new TexCoordGenerator(geom,texOrigin);
			
			return new DisplayGeom(geom,texCoords,propsSrc);
		}
		
		@Override
		public void setVisible(boolean vis) {}

		@Override
		public Object clone() {
			// Returns null if the object cannot be cloned.
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}
}
