/*
 * Lets the user drag out a rectangular vent in the model view with the left mouse button. A press
 * creates a preview vent from the new-vent properties and shows it. Each drag or event update
 * rebuilds its rectangle from the tool's two cursor points, placed at the properties' depth along
 * the closest view axis. A release removes the preview and, if the drag passed the tolerance, adds
 * the vent to the new-obstruction group through an undoable task that also selects it.
 */
package eltabex.mv.tools;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Icon;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.Vent;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.gui.guiUtil;
import eltabex.mv.FDSObjectProps;
import eltabex.mv.ModelView;
import eltabex.mv.displays.GeomDisplayMgr;
import melvotra.scene3d.Rectifier;

import melvotra.geometry.objs.AARectangle;
import melvotra.gui.Application;
import melvotra.util.IObjectFilter;

/**
 * Used to create a new Vent in the geometry.
 * 
 */

public class NewVentTool extends AObjectCursorTool<Vent> {
	public static final Icon ICON = guiUtil.loadEltaBexIcon("vent16.gif");
	
	/**
	 * Vent being drawn; it is set on a left press and cleared on release, so it is non-null only
	 * during a left-button drag.
	 */
	private Vent d_vent = null;
	
	public NewVentTool(GeomDisplayMgr dispMgr, ModelView mv) {
		super(dispMgr, mv);
	}
	
	public void mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) return;
		
		// Events are consumed for the length of the left-button drag, and consuming is switched
		// off again in mouseReleased.
		setConsumeEvents(true);
		super.mousePressed(e);
		
		FDSObjectProps props = getProps();
		
		d_vent = new Vent(Intl.__("Vent"), props.getSurface());
		d_vent.setColors( props.getColor() );
		
		getDrawManager().addDisplays(Arrays.asList(new Vent[] {d_vent}));
		updateVent();
	}
	
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) return;
		
		setConsumeEvents(false);
		super.mouseReleased(e);

		// The preview display is dropped before the tolerance check, so a discarded click leaves
		// nothing on screen.
		getDrawManager().removeDisplays(Arrays.asList(new Vent[] {d_vent}));
		
		// A press and release that barely moves would give a degenerate rectangle, so such a click
		// creates no vent.
		if (!dragAboveTolerance(1)) {
			d_vent = null;
		}
		
		if (d_vent == null) return;
		
		PyroMod pmod = ((EltaBex) Application.getApp()).getMediator();
		FDSComposite group = getMV().getNewObstructionGroup();
	
		// Wrapping the group's add task in a SelectTask makes adding and selecting the vent a
		// single step in the task manager, under the "Add Vent" label.
		SelectTask task = new SelectTask(pmod, d_vent);
		
		task.addTask(group.taskAdd(d_vent));
		pmod.getTaskManager().exec(task, Intl.__("Add Vent"));
		
		d_vent = null;
	}
	
	public void mouseDragged(MouseEvent e) {
		if (getPressedButton() != MouseEvent.BUTTON1) {
			super.mouseDragged(e);
			return;
		}
		
		// Repaints are held back while the base drag handling and the vent update both run, then
		// resumed once.
		pauseRepaint();
		super.mouseDragged(e);
		
		updateVent();
		
		resumeRepaint(true);
	}
	
	protected void updateCurrentEvent(MouseEvent e) {
		super.updateCurrentEvent(e);
		
		if (getPressedButton() == MouseEvent.BUTTON1)
			updateVent();
	}

	private void updateVent() {
		final Unit dockedDepthUnit = Geometry.LU;
		
		// Copies are taken so that rectifying them and moving them to the docked depth does not
		// change the tool's own points.
		Point3d pa = (Point3d) getP0().clone();
		Point3d pb = (Point3d) getP1().clone();
		
		Rectifier.rectify(pa, pb);
		
		double depth = getProps().getLocation().getValue(dockedDepthUnit);
		int closestAxis = getClosestViewAxis();
		
		
		convertPointFromDepth(pa, depth, closestAxis);
		convertPointFromDepth(pb, depth, closestAxis);
		
		AARectangle rect = AARectangle.construct(pa, pb);

		d_vent.setGeom(rect);
		getDrawManager().updateDisplays(Arrays.asList(new Vent[] {d_vent}));
	}
	
	protected int getEditOptions() {
		return 50;
	}

	protected IObjectFilter<Surface> getSurfFilter() {
		return Vent.getSurfaceFilter();
	}
	
	protected FDSObjectProps getProps() {
		return this.getMV().getNewVentProps();
	}
	
	protected String getPropsDescription() {
		return Intl.__("New Vent Properties");
	}
}
