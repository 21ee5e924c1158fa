/*
 * Extends the cursor tool so that its press and current points can be replaced by snapped ones.
 * The snap methods ask the snapper for a point near the raw one, using the camera's view vector
 * and the world tolerance, and store it with its screen position. The point getters return the
 * snapped values when set and the raw ones otherwise. Snapping applies only in non-perspective
 * views, and holding the space bar flips the enabled setting.
 */
package eltabex.mv.tools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.mv.ModelView;
import eltabex.mv.snappers.Snapper;

import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.IToolFunction;

/** 
 * Adds optional snapping facilities to a tool.
 * 
 */

public class SnappingCursorTool extends CursorTool {
	/**
	 * Snapped points in world and screen space; null means no snap, so the getters fall back to
	 * the raw points.
	 */
	private Point3d d_sp0, d_sp1;
	private Point2d d_sp02d, d_sp12d;
	private boolean d_snappingEnabled = true;		// snapping enabled
	private boolean d_snapToToggle = false;			// toggled when user holds down space bar
	
	private Snapper d_snapper; 
	
	public SnappingCursorTool(ModelView view) {
		this(view, null);
	}

	public SnappingCursorTool(ModelView view, IToolFunction func) {
		super(view, func);
		init();
	}
	
	public void setSnapper(Snapper snapper) { d_snapper = snapper; }
	public Snapper getSnapper() { return d_snapper; }
	
	/**
	 * Both snapped points start at the snapped press point, so the current point is defined before
	 * any drag; snapP1 later replaces only the current one.
	 */
	protected void snapP0(MouseEvent e) {
		// initialize snap points
		d_sp0 = d_sp1 = snapPoint(super.getP0());
		
		// initialize 2d snap points
		d_sp02d = d_sp12d = toScreen(d_sp0);
	}
	
	protected void snapP1(MouseEvent e) {
		d_sp1 = snapPoint(super.getP1());
		d_sp12d = toScreen(d_sp1);
	}
	
	protected Point3d snapPoint(Point3d p) {
		Point3d snap = null;
		
		if (canSnap()) {
			Camera cam = getView().getCamera();
			Vector3d view = cam.getViewVector();
			snap = d_snapper.getSnapPoint(p, view, this.getTolWorld());
		}
		
		// Null when snapping is off or there is no snapper, which leaves the raw point in use.
		return snap;
	}
	
	protected Point2d toScreen(Point3d p) {
		if (p == null)
			return null;
		Point3d screen = getView().worldToScreen(p);
		return new Point2d(screen.x, screen.y);
	}
	
	
	protected boolean canSnap() {
		return shouldSnap() && d_snapper != null; } 
	
	public Point3d getP0() { return d_sp0 != null ? d_sp0 : super.getP0(); }
	public Point3d getP1() { return d_sp1 != null ? d_sp1 : super.getP1(); }
	
	public Point2d getP02d() { return d_sp02d != null ? d_sp02d : super.getP02d(); }
	public Point2d getP12d() { return d_sp12d != null ? d_sp12d : super.getP12d(); }

	
	public void setCursorPos(Point3d p3d) {
		d_sp1 = p3d;
		
		d_sp12d = toScreen(p3d);
		markNativeDirty();
	}
	
	public void keyPressed(KeyEvent e) {
		pauseRepaint();
		
		if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			d_snapToToggle = true;
			repaintSurface();
		}
			
		super.keyPressed(e);
		
		resumeRepaint();
	}
	
	public void keyReleased(KeyEvent e) {
		pauseRepaint();
		
		if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			d_snapToToggle = false;
			repaintSurface();
		}
			
		super.keyReleased(e);
		
		resumeRepaint();
	}
	
	public void setSnappingEnabled(boolean b) { d_snappingEnabled = b; }
	public boolean shouldSnap() {
		boolean snapToggleActive = d_snappingEnabled;
		
		// The toggle inverts the setting: with snapping enabled, holding space turns it off, and
		// with snapping disabled, holding space turns it on.
		if (d_snapToToggle)
			snapToggleActive = !snapToggleActive;	// toggle on
		
		// snapping only allowed in orthographic view
		return snapToggleActive && !(getView().getCamera() instanceof PerspectiveCamera);
	}
}
