package eltabex.mv.manipulators;

import java.util.Collection;

import javax.swing.Icon;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.gui.guiUtil;
import eltabex.mv.ModelView;
import eltabex.util.ASelectionChangedListener;

import melvotra.scene3d.nativebuffered.View;
import melvotra.util.IEventObserver;

/**
 * The translate tool allows moving selected objects through space. Hard-wired to 
 * EltaBex model and view for now.
 */
public class TranslateTool extends ATransformTool
{
    public final static Icon ICON = guiUtil.loadEltaBexIcon("move.png");

	private final PyroMod d_mediator;
	private final IEventObserver d_selList;
	

	public TranslateTool(PyroMod mediator, ModelView view, ManipulatorManager handleMan)
	{
		super(view, handleMan);
		// The listener stays detached until activate(), so selection changes only reach the
		// manipulator while the tool is active.
		d_selList=new ASelectionChangedListener<IGeomSrc>(mediator,IGeomSrc.class)		{
			@Override
			protected void updateSelection(Collection<IGeomSrc> newSel)
			{ updateManipulator(newSel);	}	};
		d_mediator=mediator;
	}

	@Override
	protected String getTaskDesc()
	{
		if (cloneMode())
			return Intl.__("Copy/Move");
		else 
			return Intl.__("Move");
	}

	/**
	 * Overridden here so that when a view is assigned to this tool, we set its new manipulator's
	 * attached objects as the current objects of interest.
	 */
	@Override
	public void setView(View view)
	{
		super.setView(view);
		// A new view creates a new manipulator, so its objects are pushed again to re-centre the
		// handle.
		updateManipulator(getTranslateManipulator().getAttachedObjects());
	}
	
	@Override
	protected ATransformManipulator createManipulator()
	{
		return new TranslateManipulator();
	}

	private TranslateManipulator getTranslateManipulator()
	{
		return (TranslateManipulator)getManipulator();
	}

	@Override
	public void activate()
	{
		super.activate();
		updateManipulator(getTranslateManipulator().getAttachedObjects());
		// The observer is added after the initial update, so the handle starts at the current
		// objects before any selection event arrives.
		d_mediator.getEvents().addObserver(d_selList);
	}

	@Override
	public void deactivate()
	{	d_mediator.getEvents().removeObserver(d_selList); super.deactivate();	}
	
	/**
	 * Replaces the current objects in the manipulator with the passed
	 * objects and forces a manipulator udpate. This method assumes, the
	 * manipulator behind this tool is a {@link TranslateManipulator}.
	 */
	private void updateManipulator(Collection<? extends IGeomSrc> workingObjs)
	{
		getTranslateManipulator().updateWorkingObjects(workingObjs);
		// All manipulators are refreshed so the moved handle shows at once.
		getManipMan().updateManipulators();
	}
}
