/*
 * Lets the user paint grid-aligned blocks. A preview block follows the cursor, and each press or
 * drag step clones it into a pending list; the release turns that list into one executed task that
 * adds and selects the blocks. The preview's box is the snapper's cell when one is available and
 * otherwise a cube sized by the thickness property, with its depth taken from the min and max view
 * values. activate must run before the mouse handlers, since they reshape d_block.
 */
package eltabex.mv.tools;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.GeomDisplayMgr;
import eltabex.mv.snappers.Snapper;
import melvotra.scene3d.Rectifier;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.gui.Application;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.util.Task;

public abstract class AGridAlignedObjectTool<T extends IGeomSrc> extends AObjectCursorTool
	{
	private final EltaBex d_pySim = (EltaBex)Application.getApp();
	private final PyroMod d_pyMod = d_pySim.getMediator();
	private T d_block;
	/**
	 * Minimum corners of the blocks pending in this stroke; Point3d compares by value, so dragging
	 * back over a cell adds no duplicate.
	 */
	private final Set<Point3d> d_coordsUsed = new HashSet<Point3d>();
	private final List<T> d_blocksToAdd = new ArrayList<T>();
	/**
	 * Whether the preview is registered with the draw manager, so enter and exit never add or
	 * remove it twice.
	 */
	private boolean d_blockVis = false;
	public AGridAlignedObjectTool(GeomDisplayMgr dm,ModelView mv)
		{
		super(dm,mv);
		}
	public boolean shouldSnap()
		{
		return(false);
		}
	public void mouseEntered(MouseEvent e)
		{
		pauseRepaint();
		super.mouseEntered(e);
		updateBlock();
		showBlock();
		resumeRepaint(true);
		}
	public void mouseExited(MouseEvent e)
		{
		pauseRepaint();
		super.mouseExited(e);
		hideBlock();
		resumeRepaint(true);
		}
	private void showBlock()
		{
		if(d_blockVis==false)
			{
			getDrawManager().addDisplays(Arrays.asList((IGeomSrc)d_block));
			d_blockVis = true;
			}
		}
	private void hideBlock()
		{
		if(d_blockVis==true)
			{
			getDrawManager().removeDisplays(Arrays.asList((IGeomSrc)d_block));
			d_blockVis = false;
			}
		}
	public void activate()
		{
		// The preview starts as a zero-size box at the origin; mouseEntered reshapes it through
		// updateBlock before showing it.
		d_block = createAlignedObject(new Point3d(0,0,0),new Point3d(0,0,0),getProps());
		super.activate();
		}
	public void deactivate()
		{
		super.deactivate();
		hideBlock();
		d_block = null;
		}
	public void mouseMoved(MouseEvent e)
		{
		pauseRepaint();
		super.mouseMoved(e);
		updateBlock();
		resumeRepaint(true);
		}
	private void updateBlock()
		{
		updateAlignedObject(d_block,getProps());
		Point3d min = new Point3d();
		Point3d max = new Point3d();
		getBlockCoordsGeom(min,max);
		d_block.setGeom(new AABoxGeom(min,max,0));
		getDrawManager().updateDisplays(Arrays.asList((IGeomSrc)d_block));
		}
	/**
	 * The cursor gives us a line, not a single point, so we need to decide where we want to snap our block
	 */
	private void getBlockCoordsGeom(Point3d min,Point3d max)
		{
		Unit lu = Geometry.LU;
		FDSObjectProps props = getProps();
		Snapper snapper = getSnapper();

		Camera camera = getView().getCamera();
		Vector3d v = camera.getViewVector();
		v.normalize();

		boolean findBox = true;
		if(snapper!=null)
			{
			// A null box from the snapper falls through to the thickness cube below.
			AABox box = snapper.getSnapBox(getP1(),v,1.0E-6);
			if(box!=null)
				{
				min.set(box.getMin());
				max.set(box.getMax());
				findBox = false;
				}
			}
		if(findBox)
			{
			// The fallback is a cube with side equal to the thickness, centred on the cursor
			// point; e.g. thickness 0.2 around (1,1,1) spans 0.9 to 1.1 on every axis.
			double thicknessHalf = props.getThickness().getValue(lu)*0.5;
			min.set(getP1().x-thicknessHalf,getP1().y-thicknessHalf,getP1().z-thicknessHalf);
			max.set(getP1().x+thicknessHalf,getP1().y+thicknessHalf,getP1().z+thicknessHalf);
			}

		double minView = props.getMinView().getValue(lu);
		double maxView = props.getMaxView().getValue(lu);

		// Overwrites the coordinate along the axis nearest the view direction, so the block spans
		// minView to maxView in depth whatever the snapped cell gave.
		int axis = Util.getClosestAxis(camera.getViewVector());
		convertPointFromDepth(min,minView,axis);
		convertPointFromDepth(max,maxView,axis);

		Rectifier.rectify(min,max);
		}
	private void addBlock()
		{
		try
			{
			// Blocks are keyed by their bounding-box minimum; the clone is kept rather than
			// d_block, so the preview can go on moving.
			Point3d min = d_block.getGeom().getBoundingBox(new AABox()).getMin();
			if(d_coordsUsed.contains(min))
				{
				return;
				}
			d_coordsUsed.add(min);
			@SuppressWarnings("unchecked")
			T blok = (T)d_block.clone();
			d_blocksToAdd.add(blok);
			getDrawManager().addDisplays(Arrays.asList((IGeomSrc)blok));
			}
		catch(Throwable t)
			{
			// Any failure, including a checked one from clone, propagates unchanged.
			throw rethrow(t);
			}
		}
	// Rethrows checked exceptions (such as from clone) without wrapping them
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException rethrow(Throwable t) throws E
		{
		// The unchecked cast is erased at run time, so t is thrown as it is; the declared return
		// type only lets callers write throw rethrow(t).
		throw (E)t;
		}
	public void mousePressed(MouseEvent e)
		{
		if(e.getButton()!=MouseEvent.BUTTON1)
			{
			return;
			}
		pauseRepaint();
		super.mousePressed(e);
		setConsumeEvents(true);
		// A single click with no drag still adds the block under the cursor.
		addBlock();
		resumeRepaint(true);
		}
	protected abstract String getTaskDesc();
	public void mouseReleased(MouseEvent e)
		{
		if(e.getButton()!=MouseEvent.BUTTON1)
			{
			return;
			}
		pauseRepaint();
		super.mouseReleased(e);
		addBlock();
		// The final position is added first; then one task selects the pending blocks and runs
		// their add task, and afterwards the temporary displays and stroke state are reset for the
		// next press.
		SelectTask task = new SelectTask(d_pyMod,d_blocksToAdd);
		task.addTask(getAddTask(d_blocksToAdd));
		d_pyMod.getTaskManager().exec(task,getTaskDesc());
		getDrawManager().removeDisplays(d_blocksToAdd);
		d_blocksToAdd.clear();
		d_coordsUsed.clear();
		setConsumeEvents(false);
		resumeRepaint(true);
		}
	protected abstract Task getAddTask(Collection<T> bloxToAdd);
	protected abstract T createAlignedObject(Point3d min,Point3d max,FDSObjectProps props);
	protected abstract void updateAlignedObject(T obst,FDSObjectProps props);
	public void mouseDragged(MouseEvent e)
		{
		if(getPressedButton()!=MouseEvent.BUTTON1)
			{
			super.mouseDragged(e);
			return;
			}
		pauseRepaint();
		super.mouseDragged(e);
		// The preview is moved before adding, so each drag step drops a block in the cell now
		// under the cursor.
		updateBlock();
		addBlock();
		resumeRepaint(true);
		}
	protected String getStatusMessage()
		{
		Point3d min = new Point3d();
		Point3d max = new Point3d();
		getBlockCoordsGeom(min,max);
		String s = toString(min);
		s += " Dim=" + pointToString(getDim(min,max),"[","x","]");
		return(s);
		}
	protected FDSObjectProps getProps()
		{
		return(getMV().getNewAlignedObstructionProps());
		}
	protected String getThicknessDescription()
		{
		return(Intl.__("Size (snapping off)"));
		}
	}
