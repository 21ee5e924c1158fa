/*
 * Creates an axis-aligned box by dragging. The press adds a preview block, and each drag reshapes
 * it to the rectangle between the press point and the cursor. The release either discards the box
 * or runs one task that adds and selects it. Along the axis nearest the view direction, the box
 * spans the min and max view properties.
 */
package eltabex.mv.tools;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.IDisplayManager;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.gui.Application;
import melvotra.scene3d.Rectifier;
import melvotra.util.Task;

public abstract class ANewAABoxObjectTool<T extends IGeomSrc> extends AObjectCursorTool<T>
	{
	private T d_block = null;
	public ANewAABoxObjectTool(IDisplayManager<? super T> dm,ModelView mv)
		{
		super(dm,mv);
		}
	public void mousePressed(MouseEvent e)
		{
		if(e.getButton()!=MouseEvent.BUTTON1)
			{
			return;
			}
		setConsumeEvents(true);
		super.mousePressed(e);

		FDSObjectProps props = getProps();

		// The block starts as a zero-size box at the origin; updateBlock below gives it its real
		// corners at once.
		d_block = createAlignedBlock(new AABoxGeom(GeomConstants.PNT3D_ORIGIN,GeomConstants.PNT3D_ORIGIN,0),getProps());
		updateAlignedBlock(d_block,props);
		getDrawManager().addDisplays(Arrays.asList(d_block));

		updateBlock();
		}
	protected abstract T createAlignedBlock(AABoxGeom geom,FDSObjectProps props);
	protected abstract void updateAlignedBlock(T t,FDSObjectProps p);
	protected abstract String getTaskDesc();
	public void mouseReleased(MouseEvent e)
		{
		if(e.getButton()!=MouseEvent.BUTTON1)
			{
			return;
			}
		setConsumeEvents(false);
		super.mouseReleased(e);
		getDrawManager().removeDisplays(Arrays.asList(d_block));
		// The preview is removed first in every case; when dragAboveTolerance(0) reports false,
		// the box is dropped and nothing is added.
		if(!dragAboveTolerance(0))
			{
			d_block = null;
			}
		if(d_block==null)
			{
			return;
			}
		T b = d_block;
		PyroMod pm = ((EltaBex)Application.getApp()).getMediator();
		SelectTask st = new SelectTask(pm,b);
		st.addTask(getAddTask(b));
		pm.getTaskManager().exec(st,getTaskDesc());
		d_block = null;
		}
	protected abstract Task getAddTask(T b);
	public void mouseDragged(MouseEvent e)
		{
		if(getPressedButton()!=MouseEvent.BUTTON1)
			{
			super.mouseDragged(e);
			return;
			}
		pauseRepaint();
		super.mouseDragged(e);
		updateBlock();
		resumeRepaint(true);
		}
	private void updateBlock()
		{
		Unit lu = Geometry.LU;

		// Cloning keeps rectify and the depth overwrite from changing the tool's own press and
		// cursor points.
		Point3d minPt = (Point3d)getP0().clone();
		Point3d maxPt = (Point3d)getP1().clone();
		Rectifier.rectify(minPt,maxPt);

		FDSObjectProps props = this.getProps();
		double minView = props.getMinView().getValue(lu);
		double maxView = props.getMaxView().getValue(lu);

		int axis = Util.getClosestAxis(getView().getCamera().getViewVector());
		convertPointFromDepth(minPt,minView,axis);
		convertPointFromDepth(maxPt,maxView,axis);
		// Rectified again because the depth values replace one coordinate of each corner and can
		// reverse their order, e.g. with minView 3 and maxView 1.
		Rectifier.rectify(minPt,maxPt);

		d_block.setGeom(new AABoxGeom(minPt,maxPt,0));
		getDrawManager().updateDisplays(Arrays.asList(d_block));
		}
	}
