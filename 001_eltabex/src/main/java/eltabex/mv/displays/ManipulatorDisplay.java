/*
 * Draws the handles of one manipulator as HandleDisplays and reports the manipulator as both its
 * object and its selection target. The view is stored and pushed into existing handle displays,
 * and new handle displays receive it when created. The base is built with no mediator or filter,
 * and processEvents ignores events, so handles arrive only through addAll and refresh only through
 * update.
 */
package eltabex.mv.displays;

import eltabex.mv.manipulators.IHandle;
import eltabex.mv.manipulators.IManipulator;

import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.Events;

public class ManipulatorDisplay
extends
	ADisplayManager<IHandle, HandleDisplay>
implements
	IObjectDisplay<IManipulator>
{
	private View d_view;
	private final IManipulator<?> d_manip;
	
	public ManipulatorDisplay(ModelScene scene, IManipulator<?> manip)
	{
		super(null, scene, IHandle.class, null);
		d_manip = manip;
	}

	@Override
	protected Class[] getFilterTypes() 
	{
		return null;
	}

	@Override
	public void update()
	{
		updateDisplays(getDisplayMap().keySet());
	}
	
	public void setView(View view)
	{
		d_view = view;

		// Existing handle displays get the new view, and createDisplay passes d_view to later
		// ones, so setView may come before or after addAll.
		for (HandleDisplay hd : getDisplayMap().values()) hd.setView(d_view);
	}
	
	@Override
	public HandleDisplay createDisplay(IHandle handle) 
	{
		return new HandleDisplay(handle, d_view);
	}

	@Override
	public void updateDisplay(IHandle handle, HandleDisplay display) 
	{
		//this is the go for a re-render the next cycle.
		display.update();
	}

	@Override
	public void processEvents(Events evts, EventResult result){}

	@Override
	public void addAll() 
	{ 
		// Takes the handle set as it is at call time. Handles added to the manipulator later need
		// another addAll.
		addDisplays(d_manip.getHandles());
	}

	@Override
	public IManipulator getObject() 
	{
		return d_manip;
	}

	@Override
	public Object getSelectionObject() 
	{
		return d_manip;
	}

	@Override
	public void dispose() { }
}
