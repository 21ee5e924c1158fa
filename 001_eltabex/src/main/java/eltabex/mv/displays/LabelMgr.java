/*
 * Shows each device's name as a text label, anchored to the geometry display that a separate
 * GeomDisplayMgr keeps for the same object. Every label points at one shared TextRenderer, so font
 * size, padding and colour are set in one place. A label shows only when its object is enabled and
 * visible, labels are not filtered out, and the object passes the room check. Device event
 * channels drive adding, removing and refreshing labels.
 */
package eltabex.mv.displays;

import java.awt.Color;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.EltaBexColors;
import eltabex.domain.Floor;
import eltabex.domain.IGeomSrc;
import eltabex.domain.INamed;
import eltabex.domain.devices.IDevice;

import melvotra.geometry.GeomConstants;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.StringRenderer;
import melvotra.scene3d.nativebuffered.TextRenderer;
import melvotra.util.EventChannel;
import melvotra.util.Events;

public class LabelMgr
extends 
	AFilterableDisplayManager<IGeomSrc, StringRenderer>
{
	private final GeomDisplayMgr d_baseMgr;
	private final TextRenderer d_tr;

	public LabelMgr(
		PyroMod mediator,
		ModelScene scene,
		GeomDisplayMgr baseMgr,
		DisplayFilter filter
	)
	{
		super(mediator, scene, IGeomSrc.class, filter);
		d_baseMgr = baseMgr;

		// Shared by every label, so the colour set in updateColors restyles all existing labels at
		// once.
		d_tr = new TextRenderer();
		d_tr.setFontSize(12);
		d_tr.setFontColor(Color.GREEN);
		d_tr.setPadding(new int[] {10, 10, 10, 10});
	}

	public void updateColors(EltaBexColors colors)
	{
		Color c = colors.getColor(EltaBexColors.TEXT_COLOR);
		d_tr.setFontColor(c);
	}

	/**
	 * Marker type used only as the filter key that switches labels on or off.
	 */
	public static class Filter {}

	@Override
	protected Class[] getFilterTypes()
	{
		return new Class[] { Filter.class };
	}

	@Override
	protected void filterChanged(DisplayFilter df, Class filterType)
	{
		updateVisibility();
	}

	@Override
	public void addAll() 
	{ 
		addDisplays
		(
			(Collection<? extends IGeomSrc>) 
			getMediator().getDevices().toCollection()
		);
	}

	@Override
	public StringRenderer createDisplay(IGeomSrc obj) 
	{ 
		GeomDisplay disp = d_baseMgr.getDisplay(obj);
		
		StringRenderer string = new StringRenderer();
		// Places the text at the origin of the base display, so the label follows that geometry as
		// it moves.
		string.setLocation(GeomConstants.PNT3D_ORIGIN, disp);
		string.setRenderer(d_tr);
		assert obj instanceof INamed;
		string.setString(((INamed)obj).getName());
		
		string.setVisible(isVisible(obj, getCurrentFloor()));
		
		return string;
	}

	@Override
	public void updateDisplay(IGeomSrc obj, StringRenderer string) 
	{
		GeomDisplay disp = d_baseMgr.getDisplay(obj);
		// Without a base display there is no anchor, so the label is left as it is.
		if (disp == null) return;
		
		assert obj instanceof INamed;
		string.setString(((INamed)obj).getName());

		string.setVisible(isVisible(obj, getCurrentFloor()));
	};

	/**
	 * Label filtering is decided inside isVisible, so these hooks do nothing.
	 */
	protected void filterObjects(Collection<? extends IGeomSrc> objs, Floor floor) {}

	protected void unfilterObjects(Collection<? extends IGeomSrc> objs, Floor floor) {}

	protected void setVisibility(IGeomSrc obj, StringRenderer renderer) 
	{
		setVisibility(obj, renderer, null);
	}
	
	@Override
	protected void setVisibility(IGeomSrc obj, StringRenderer renderer, Floor floor) 
	{
		if (renderer == null) return;
		
		renderer.setVisible(isVisible(obj, floor));
	}
	
	@Override
	protected boolean isFiltered(Object o) 
	{
		// The object is ignored, so the filter shows or hides all labels together.
		return getFilter().isFilteringAllOf(Filter.class);
	}

	protected boolean isVisible(IGeomSrc obj, Floor floor)
	{
		return 
		(
			obj.isEnabled() &&
			obj.isVisible() &&
			!isFiltered(obj)
			&& inCurrentRoom(obj, floor)
		);
	}
		
	@Override
	public void processEvents(Events evts, EventResult result)
	{
		// The steps run in order: add, remove, full refresh, then visibility. Changes other than
		// visibility or selection refresh the name. Visibility and selection changes only
		// recompute whether the label shows.
		for (EventChannel c : evts.getAffectedChannels(IDevice.class))
		{
			addDisplays((Collection)c.getAddedObjs());
			removeDisplays((Collection)c.getRemovedObjs());
			updateDisplays(c.getChangedNotOfType(PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_SEL));
			updateVisibility(c.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_SEL));
		}
	}

}
