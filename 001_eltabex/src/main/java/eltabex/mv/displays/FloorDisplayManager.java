package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.texture.ModelImage;
import eltabex.mv.ModelView;

import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.util.EventChannel;
import melvotra.util.Events;

/**
 * Creates, deletes, and maintains floor displays.
 * 
 */
public class FloorDisplayManager extends ADisplayManager<Floor, FloorDisplay>
{
	/** the view on which displays are generated **/
	private final ModelView d_mv;
	
	/**
	 * Instantiates the new floor display manager.
	 * 
	 * @param domain the domain on which displays should be generated
	 * @param view the view where the display manager resides
	 */
	public FloorDisplayManager(PyroMod domain, ModelScene scene, ModelView view, DisplayFilter filter)
	{
		super(domain, scene, Floor.class, filter);
		d_mv = view;
	}

	@Override
	public FloorDisplay createDisplay(Floor obj) 
	{
		return new FloorDisplay(obj);
	}

	@Override
	protected Class[] getFilterTypes() {
		return new Class[] { ModelImage.class };
	}

	@Override
	protected void filterChanged(DisplayFilter filter, Class objClass) {
		updateAll();
	}
	
	@Override
	public void addToScene(Collection<? extends IDisplayable> displays)
	{
		// The scene holds the inner ModelImageDisplay of each FloorDisplay, not the FloorDisplay
		// itself; removal unwraps the same way.
		Collection<? extends IDisplayable> floorDisplays = getFloorDisplays(displays);
		getScene().addObjects(floorDisplays);
	}
	
	@Override
	public void removeFromScene(Collection<? extends IDisplayable> displays)
	{
		super.removeFromScene(getFloorDisplays(displays));
	}

	private static List<IDisplayable> getFloorDisplays(Collection<? extends IDisplayable> displays)
	{
		List<IDisplayable> disps = new ArrayList<IDisplayable>(displays.size());
		
		for(IDisplayable p_dis : displays)
		{
			FloorDisplay fd = (FloorDisplay) p_dis;
			
			disps.add(fd.getDisplay());
		}
		
		return disps;
	} 

	/**
	 * Updates the appearance of a floor display.
	 * 
	 * @param obj the displayed floor
	 * @param display the corresponding display object
	 */
	@Override
	public void updateDisplay(Floor obj, FloorDisplay display)
	{
		// No updates happen without a view, because visibility depends on the view's current
		// floor.
		if(d_mv != null)
		{
			ModelImage img = display.getObject().getBgImage();
			// A floor without a background image, or whose image type is filtered, is hidden.
			boolean vis = img != null && ! isFiltered(img);
		
			// In perspective view every floor image may show; in other views only the current
			// floor's image is shown.
			boolean perspCam = (Object) getScene().getCamera() instanceof PerspectiveCamera;
			
			vis &= perspCam || obj == d_mv.getCurrentFloor();
			
			display.setVisible(vis);
			display.update();
		}
	}
	
	@Override
	public void addAll()
	{
		Collection<? extends Floor> floors = getMediator().getFloorManager().toCollection();
		
		addDisplays(floors);
	}
	
	/**
	 * Processes floor events.
	 * 
	 * @param evts the events to process
	 * @param result the result of the event processing
	 */
	@Override
	public void processEvents(Events evts, EventResult result) 
	{
		Set<EventChannel<? extends Floor>> channels = evts.getAffectedChannels(Floor.class);

		for(EventChannel<? extends Floor> chan : channels)
		{
			addDisplays(chan.getAddedObjs());
			updateDisplays(chan.getChangedObjs());
			removeDisplays(chan.getRemovedObjs());
		}
	}
	
	@Override
	public void addDisplays(Collection<? extends Floor> objs)
	{
		// New floor displays are updated right away, because creation alone does not apply the
		// filter and camera visibility rules.
		super.addDisplays(objs);
		updateDisplays(objs);
	}
}
