/*
 * Keeps one ManipulatorDisplay per manipulator and passes the view, events, updates and scene
 * membership through to each of them. Each ManipulatorDisplay is itself a display manager, so
 * adding one to the scene means having it add its handle displays. Removing it means having it
 * remove them.
 */
package eltabex.mv.displays;

import java.util.Collection;

import eltabex.mv.manipulators.IManipulator;

import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.Events;

public class ManipulatorDisplayManager 
extends
	ADisplayManager<IManipulator, ManipulatorDisplay>
{
	private View d_view;
	
	public ManipulatorDisplayManager(ModelScene scene)
	{
		super(null, scene, IManipulator.class, null);
	}

	@Override
	protected Class[] getFilterTypes() 
	{
		return null;
	}

	public void setView(View view)
	{
		d_view = view;

		// New displays also pick up d_view in createDisplay, so every manipulator display shares
		// the latest view.
		for (ManipulatorDisplay md : getDisplayMap().values()) md.setView(d_view);
	}
	
	@Override
	public ManipulatorDisplay createDisplay(IManipulator manip) 
	{
		ManipulatorDisplay md = new ManipulatorDisplay(getScene(), manip);
		// Sets the view before returning, so handle displays built later by addAll get it, even if
		// it is still null.
		md.setView(d_view);
		return md;
	}
	
	@Override
	public void addToScene(Collection<? extends IDisplayable> displays)
	{
		// The cast holds because createDisplay builds only ManipulatorDisplay instances.
		for (IDisplayable d : displays)
		{
			((ManipulatorDisplay)d).addAll();
		}
	}
	
	@Override
	public void removeFromScene(Collection<? extends IDisplayable> displays)
	{
		for (IDisplayable d : displays)
		{
			((ManipulatorDisplay)d).removeAll();
		}
	}

	@Override
	public void updateDisplay(IManipulator manip, ManipulatorDisplay display) 
	{
		display.update();
	}

	@Override
	public void processEvents(Events evts, EventResult result)
	{
		for (ManipulatorDisplay md : getDisplayMap().values())
		{
			md.processEvents(evts, result);
		}
	}

	@Override
	public void addAll() 
	{ 
		// Only reloads handles for manipulators already registered here. It does not look up new
		// manipulators.
		for (ManipulatorDisplay md : getDisplayMap().values()) md.addAll();
	}
}
