/*
 * Base for cursor tools that create objects in the model view. It holds the model view and the
 * display manager that previews are sent to, and it maps a point onto a depth along a chosen axis.
 * It also opens a modal dialog for the object properties, which subclasses supply through getProps
 * and the other abstract hooks.
 */
package eltabex.mv.tools;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.IDisplayManager;
import eltabex.mv.gui.FDSObjectToolPropertiesDlg;

import melvotra.geometry.Util;
import melvotra.gui.Application;
import melvotra.gui.tool.PropertyEditor;
import melvotra.util.IObjectFilter;

public abstract class AObjectCursorTool<T extends IGeomSrc> extends SnappingCursorTool implements PropertyEditor
	{
	private final ModelView d_mv;
	private final IDisplayManager<? super T> d_drawManager;
	public AObjectCursorTool(IDisplayManager<? super T> dm,ModelView mv)
		{
		super(mv);
		d_mv = mv;
		d_drawManager = dm;
		}
	protected boolean useQuickRepaint()
		{
		return(true);
		}
	public ModelView getMV()
		{
		return(d_mv);
		}
	public IDisplayManager<? super T> getDrawManager()
		{
		return(d_drawManager);
		}
	protected int getClosestViewAxis()
		{
		int axis = Util.getClosestAxis(getView().getCamera().getViewVector());
		return(axis);
		}
	protected static void convertPointFromDepth(Point3d pt,double depth,int axis)
		{
		// Axis 0, 1 and 2 replace x, y or z with depth; any other value leaves the point
		// unchanged.
		switch(axis)
			{
			case 0:
				pt.set(depth,pt.y,pt.z);
				break;
			case 1:
				pt.set(pt.x,depth,pt.z);
				break;
			case 2:
				pt.set(pt.x,pt.y,depth);
				break;
			}
		}
	protected abstract FDSObjectProps getProps();
	protected abstract int getEditOptions();
	protected abstract String getPropsDescription();
	protected abstract IObjectFilter<Surface> getSurfFilter();
	/**
	 * Returns null by default; subclasses may return a label for the dialog's thickness field.
	 */
	protected String getThicknessDescription()
		{
		return(null);
		}
	public void editProperties()
		{
		// Edit the obstruction props
		// 1. Must control whether user can change: Surfaces, Thickness
		// 2. Thickness description (can be null)
		int options = getEditOptions();

		PyroMod pm = ((EltaBex)Application.getApp()).getMediator();

		FDSObjectProps props = getProps();

		FDSObjectToolPropertiesDlg dlg = new FDSObjectToolPropertiesDlg(
				getPropsDescription(),
				Application.getApp().getMainFrame(),
				pm,
				props,
				options,
				getThicknessDescription(),
				getSurfFilter(),
				getView().getCamera());
		// Props are saved only when doModal returns 1; any other result leaves them unsaved.
		if(dlg.doModal()==1)
			{
			dlg.saveProps();
			}
		}
	}
