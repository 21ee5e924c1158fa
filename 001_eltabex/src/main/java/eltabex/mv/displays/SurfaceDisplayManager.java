/*
 * Keeps one SurfaceDisplay material per Surface from the mediator's surface manager. There is no
 * scene, and both scene hooks do nothing. The displays exist only as materials that stay up to
 * date with their surfaces through surface events.
 */
package eltabex.mv.displays;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;

import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.util.EventChannel;
import melvotra.util.Events;

public class SurfaceDisplayManager 
extends
	ADisplayManager<Surface, SurfaceDisplay>
{
	public SurfaceDisplayManager(PyroMod mediator)
	{
		super(mediator, null, Surface.class, null);
	}

	@Override
	protected Class[] getFilterTypes() 
	{
		return null;
	}

	@Override
	public void addToScene(Collection<? extends IDisplayable> displays) {}

	@Override
	public void removeFromScene(Collection<? extends IDisplayable> displays) {}

	@Override
	public SurfaceDisplay createDisplay(Surface obj) 
	{ 
		return new SurfaceDisplay(obj);
	}

	@Override
	public void updateDisplay(Surface obj, SurfaceDisplay display) 
	{ 
		display.update();
	}
	
	@Override
	public void addAll() 
	{ 
		addDisplays
		(
			(Collection<? extends Surface>) 
			getMediator().getSurfaceMgr().toCollection()
		);
	}

	@Override
	public void processEvents(Events evts, EventResult result)
	{
		for (EventChannel c : evts.getAffectedChannels(Surface.class))
		{
			// Marks surface events as handled and asks for no redraw because of them.
			result.eventProcessed();
			result.noRedrawOnEvent();
			addDisplays((Collection)c.getAddedObjs());
			// Only general change events refresh a material. Other change types on surfaces are
			// ignored here.
			updateDisplays(c.getChangedObjs(EventChannel.EVT_GENERAL));
			removeDisplays((Collection)c.getRemovedObjs());
		}
	}
}
