/*
 * Draws a wall by dragging in plan. The press creates a wall with both ends at the press point's x
 * and y, bottom and top taken from the min and max view properties, and the configured thickness.
 * Each drag then moves the second end to the cursor. While the left button is held, a change in
 * the shift state negates the thickness. The release either discards the wall or runs one task
 * that adds and selects it.
 */
package eltabex.mv.tools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.vecmath.Point2d;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.IDisplayManager;

import melvotra.geometry.objs.WallGeom;
import melvotra.gui.Application;
import melvotra.util.Task;

public abstract class ANewWallObjectTool<T extends IGeomSrc> extends AObjectCursorTool
	{
	private T d_wall;
	/**
	 * The shift state that the current thickness sign matches; it is reset at every press.
	 */
	private boolean d_wasShifted;
	public ANewWallObjectTool(IDisplayManager dm,ModelView mv)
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

		WallGeom geom = new WallGeom(
				new Point2d(getP0().x,getP0().y),
				new Point2d(getP0().x,getP0().y),
				props.getMinView().getValue(Geometry.LU),
				props.getMaxView().getValue(Geometry.LU),
				props.getThickness().getValue(Geometry.LU));
		d_wall = createUnalignedObject(geom,props);
		d_wasShifted = false;
		getDrawManager().addDisplays(Arrays.asList(d_wall));
		// Because d_wasShifted was just reset to false, a shift already held at the press negates
		// the thickness at once, e.g. 0.2 becomes -0.2.
		updateThickness();
		}
	protected abstract T createUnalignedObject(WallGeom geom,FDSObjectProps props);
	protected abstract String getTaskDesc();
	public void mouseReleased(MouseEvent e)
		{
		if(e.getButton()!=MouseEvent.BUTTON1)
			{
			return;
			}
		setConsumeEvents(false);
		super.mouseReleased(e);
		getDrawManager().removeDisplays(Arrays.asList(d_wall));
		if(!dragAboveTolerance(0))
			{
			d_wall = null;
			}
		if(d_wall==null)
			{
			return;
			}
		PyroMod pm = ((EltaBex)Application.getApp()).getMediator();
		SelectTask st = new SelectTask(pm,d_wall);
		st.addTask(getAddTask(d_wall));
		pm.getTaskManager().exec(st,getTaskDesc());
		d_wall = null;
		}
	protected abstract Task getAddTask(T wall);
	public void keyPressed(KeyEvent e)
		{
		pauseRepaint();
		super.keyPressed(e);
		// Shift changes matter only while the left button is held, since d_wall exists only
		// between press and release.
		if(getPressedButton()==MouseEvent.BUTTON1)
			{
			updateThickness();
			}
		resumeRepaint(true);
		}
	public void keyReleased(KeyEvent e)
		{
		pauseRepaint();
		super.keyReleased(e);
		if(getPressedButton()==MouseEvent.BUTTON1)
			{
			updateThickness();
			}
		resumeRepaint(true);
		}
	private void updateThickness()
		{
		// If the shift state changed, flip the wall thickness to the other side
		if(getPressedButton()==MouseEvent.BUTTON1)
			{
			// True exactly when shift and d_wasShifted differ, so repeated key events with no
			// change in shift leave the wall alone.
			if(isShiftPosition()&& !d_wasShifted || (!isShiftPosition() && d_wasShifted))
				{
				WallGeom oldGeom = (WallGeom)d_wall.getGeom();
				WallGeom newGeom = new WallGeom(oldGeom.a,oldGeom.b,oldGeom.bottom,oldGeom.top,-oldGeom.thickness);
				d_wall.setGeom(newGeom);

				d_wasShifted = isShiftPosition();
				updateStatusMessage();
				getDrawManager().updateDisplays(Arrays.asList(d_wall));
				}
			}
		}
	public void mouseDragged(MouseEvent e)
		{
		if(getPressedButton()!=MouseEvent.BUTTON1)
			{
			super.mouseMoved(e);
			return;
			}
		pauseRepaint();
		super.mouseMoved(e);

		WallGeom oldGeom = (WallGeom) d_wall.getGeom();
		// Only the second end moves; bottom, top and the current thickness sign are carried over.
		WallGeom newGeom = new WallGeom(oldGeom.a,
				new Point2d(getP1().x, getP1().y), oldGeom.bottom, oldGeom.top,
				oldGeom.thickness);
		d_wall.setGeom(newGeom);
		getDrawManager().updateDisplays(Arrays.asList(d_wall));

		resumeRepaint(true);
		}
	protected FDSObjectProps getProps()
		{
		return(getMV().getNewUnalignedObstructionProps());
		}
	}
