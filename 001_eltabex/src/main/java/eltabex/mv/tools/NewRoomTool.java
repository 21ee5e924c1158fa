/*
 * Implements a room-drawing tool that previews four walls while the left button is dragged and, on
 * release, adds them as a grouped room. mousePressed creates the four preview Obstruction walls
 * and registers their displays. Each drag or key event while the left button is held calls
 * updateRoom, which recomputes the rectangle and swaps new WallGeom objects into those same four
 * walls. mouseReleased removes the previews and, if the bounds are valid, clones the walls into a
 * "Room" composite through one task. d_validBounds records whether the last recompute succeeded
 * and is the flag that allows the commit.
 */
package eltabex.mv.tools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Icon;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.gui.guiUtil;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.GeomDisplayMgr;
import melvotra.scene3d.Rectifier;

import melvotra.geometry.objs.WallGeom;
import melvotra.gui.Application;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;

public class NewRoomTool extends AObjectCursorTool {

	public static final Icon ICON = guiUtil.loadEltaBexIcon("room16_2.png");
	
	/**
	 * The four preview walls in order bottom, right, top, left; mousePressed fills them, and
	 * updateRoom and mouseReleased reuse them.
	 */
	private Obstruction[] d_drawingWalls = new Obstruction[4];
	/**
	 * Result of the last updateRoom call; mouseReleased commits only when it is true.
	 */
	private boolean d_validBounds = false;
	
	public NewRoomTool(GeomDisplayMgr drawManager, ModelView modelView) {
		super(drawManager, modelView);
	}
	
	/**
	 * Gets the coordinates of the room we are trying to create.  Takes interior
	 * versus exterior dimensions into account.
	 */
	private boolean getRoomCoordsGeom(Point2d p0, Point2d p1, Point2d p2, Point2d p3) {
		Unit u = Geometry.LU;
		
		// Copies the points so that rectifying and expanding them leaves the tool's stored drag
		// points unchanged.
		Point3d p0c = new Point3d(getP0());
		Point3d p1c = new Point3d(getP1());
		
		Rectifier.rectify(p0c, p1c);
		
		// Without shift, the drawn rectangle is the room's interior and is grown by one wall
		// thickness on each side. For example, with corners (0,0) and (4,3) and thickness 0.2 the
		// result is (-0.2,-0.2) to (4.2,3.2). With shift held, the drawn rectangle is used as is.
		if (!isShiftPosition()) {
			FDSObjectProps props = getProps();
			double thickness = props.getThickness().getValue(u);
			
			p0c.set(p0c.x - thickness, p0c.y - thickness, 0);
			p1c.set(p1c.x + thickness, p1c.y + thickness, 0);
		}
		
		// A zero width or depth gives no room. Without shift this can only happen for a zero
		// thickness, since the expansion adds twice the thickness.
		if (p0c.x == p1c.x || p0c.y == p1c.y) {
			return false;
		}
		
		// Fills the corners in the order (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), so
		// consecutive pairs trace the four sides in turn.
		p0.set(p0c.x, p0c.y);
		p1.set(p1c.x, p0c.y);
		p2.set(p1c.x, p1c.y);
		p3.set(p0c.x, p1c.y);
		return true;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (getPressedButton() != MouseEvent.BUTTON1) {
			super.mouseDragged(e);
		} else {			
			// Pausing repaint lets the base drag handling and the wall update redraw together
			// once, instead of after each step.
			pauseRepaint();
			super.mouseDragged(e);
			d_validBounds = updateRoom();			
			resumeRepaint(true);
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		pauseRepaint();
		super.keyPressed(e);
		
		// Recomputes the walls after the base class handles the key, but only while the left
		// button is held, so the preview follows the current position mode.
		if (getPressedButton() == MouseEvent.BUTTON1) {
			d_validBounds = updateRoom();
			repaintSurface();
		}
		resumeRepaint();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		pauseRepaint();
		super.keyReleased(e);
		
		if (getPressedButton() == MouseEvent.BUTTON1) {
			d_validBounds = updateRoom();
			repaintSurface();
		}
		resumeRepaint();
	}

	private WallGeom constructGeom(Point2d p0, Point2d p1) {
		FDSObjectProps props = getProps();
		// All three lengths are converted into the geometry length unit Geometry.LU before the
		// wall is built.
		return new WallGeom(p0, p1, props.getMinView().getValue(Geometry.LU),
				props.getMaxView().getValue(Geometry.LU),
				props.getThickness().getValue(Geometry.LU));
		
	}
	
	private boolean updateRoom() {
		Point2d p0 = new Point2d(), p1 = new Point2d(),
			p2 = new Point2d(), p3 = new Point2d();
		
		
		// On failure the walls keep their previous geometry, and the false result stops
		// mouseReleased from committing.
		if (!getRoomCoordsGeom(p0, p1, p2, p3)) {
			return false;
		}
		
		WallGeom[] geoms = new WallGeom[] {
			constructGeom(p0, p1), constructGeom(p1, p2),
			constructGeom(p2, p3), constructGeom(p3, p0)
		};
		
		for (int i = 0; i < geoms.length; i++) {
			// Needs mousePressed to have filled all four walls first; updateRoom is called only
			// while the left button is held, after that setup has run.
			d_drawingWalls[i].setGeom(geoms[i]);
		}
		
		getDrawManager().updateDisplays(Arrays.asList(d_drawingWalls));
		
		return true;
	}
	
	@Override
	protected String getStatusMessage() {
		if (!isDragging()) {
			return super.getStatusMessage();
		} else {
			String interior = null;
			if (isShiftPosition()) {
				interior = " (exterior)";
			} else {
				interior = " (interior)";
			}
			// The suffix matches the rule in getRoomCoordsGeom: shift means the drawn rectangle is
			// the exterior, and otherwise it is the interior.
			return "Drawing Room:" + super.getStatusMessage() + interior;
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		// The tool consumes events from press until release, the span in which the preview walls
		// exist.
		setConsumeEvents(true);
		super.mousePressed(e);
		Point2d p0 = new Point2d(), p1 = new Point2d(),
			p2 = new Point2d(), p3 = new Point2d();
		
		// The result is ignored here; d_validBounds is set only by later updates, so a press and
		// release with no drag in between does not commit.
		getRoomCoordsGeom(p0, p1, p2, p3);
		d_drawingWalls[0] = createWall(p0, p1, Intl.__("Bottom Wall (Min X)"));
		d_drawingWalls[1] = createWall(p1, p2, Intl.__("Right Wall (Max Y)"));
		d_drawingWalls[2] = createWall(p2, p3, Intl.__("Top Wall (Max X)"));
		d_drawingWalls[3] = createWall(p3, p0, Intl.__("Left Wall (Min Y)"));
		getDrawManager().addDisplays(Arrays.asList(d_drawingWalls));
	}
	
	private Obstruction createWall(Point2d p0, Point2d p1, String name) {
		FDSObjectProps props = getProps();
		WallGeom newGeom = constructGeom(p0, p1);
		Obstruction newWall = new Obstruction(name, newGeom, new Surface[] {props.getSurface()});
		newWall.setColors(props.getColor());
		newWall.setOptions(1, props.isThicken());
		newWall.setOptions(2, !props.isSawtooth());
		newWall.setOptions(4, props.permitsHoles());
		return newWall;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		// Turned off before anything else on release, so later events reach other handlers even
		// when the commit is skipped.
		setConsumeEvents(false);
		super.mouseReleased(e);
		
		// Preview displays are removed in every case, whether or not the room is committed.
		getDrawManager().removeDisplays(Arrays.asList(d_drawingWalls));
		if (!dragAboveTolerance(0) || !d_validBounds || d_drawingWalls[0] == null) {
			return;
		}
		
		Obstruction[] toTask = new Obstruction[d_drawingWalls.length];
		for (int i = 0; i < d_drawingWalls.length; i++) {
			// Clones so that the committed walls are separate instances from the preview array,
			// which the next press overwrites.
			toTask[i] = (Obstruction)d_drawingWalls[i].clone();
		}
		
		PyroMod app = ((EltaBex)Application.getApp()).getMediator();
		
		Task task = taskAddRoom(getMV().getNewObstructionGroup(), toTask);
		app.getTaskManager().exec(task, Intl.__("Add Room"));
	}
	
    /**
     * Builds the walls into a new "Room" composite by running each add task at once, outside any
     * task manager. Only adding the group to the parent is placed inside the returned SelectTask,
     * which pairs that addition with selecting the group.
     */
    public Task taskAddRoom(FDSComposite parent, Obstruction[] children){
		
		//add these in groups
		FDSComposite grp = new FDSComposite("Room");
		for (Obstruction child : children) {
			grp.taskAdd(child).run();
		}
		
		PyroMod app = ((EltaBex)Application.getApp()).getMediator();
		
		SelectTask selectTask = new SelectTask(app, grp);
		selectTask.addTask(parent.taskAdd(grp));
		return selectTask;
	}

	@Override
	protected int getEditOptions() {
		return 509;
	}

	@Override
	protected IObjectFilter<Surface> getSurfFilter() {
		return Obstruction.getSurfaceFilter();
	}

	@Override
	protected FDSObjectProps getProps() {
		// Unlike the box tools, this tool reads the aligned-obstruction property set, because its
		// walls also need the thickness and the min/max view values.
		return getMV().getNewAlignedObstructionProps();
	}

	@Override
	protected String getThicknessDescription() {
		return Intl.__("Wall Thickness");
	}

	@Override
	protected String getPropsDescription() {
		return Intl.__("New Room Properties");
	}

}
