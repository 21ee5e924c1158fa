/*
 * Moves the camera by dragging, using the mouse movement since the previous event. A left drag
 * orbits, a left drag with Alt pans vertically, and a left drag with Ctrl pans sideways and along
 * the depth axis. The last mouse location is set on press and after each drag, so a drag needs a
 * prior press.
 */
package eltabex.mv.tools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import melvotra.gui.guiUtil;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.navtools.AToolFunction;
import melvotra.scene3d.navtools.CursorTool;

/**
 * A navigation function that replicates the behavior of SmokeView
 * 
 */

public class SmokeViewNavigationFunc extends AToolFunction<CursorTool> {
	public static final Cursor CURSOR = guiUtil.createTeciCursor("Drag", "DRAG.gif", 15, 15);
	
	private double d_rotX = 0, d_rotZ = 0;
	private Point d_lastMouseLocation;
	
	public boolean isDrawable(CursorTool tool) {
		return false;
	}

	public Cursor getCursor(CursorTool tool) {
		return tool.isDragging() ? CURSOR : null;
	}

	public void mousePressed(CursorTool tool, MouseEvent e) {
		d_lastMouseLocation = e.getPoint();
	}
	
	public void mouseReleased(CursorTool tool, MouseEvent e) { }
	

	public void mouseDragged(CursorTool tool, MouseEvent e) {
		int dx = e.getX() - d_lastMouseLocation.x;
		int dy = e.getY() - d_lastMouseLocation.y;

		int KEY_MOD_PAN_Z = MouseEvent.CTRL_DOWN_MASK+MouseEvent.BUTTON1_DOWN_MASK;
		int KEY_MOD_PAN_Y = MouseEvent.ALT_DOWN_MASK+MouseEvent.BUTTON1_DOWN_MASK;
		int KEY_MOD_ROTATE = MouseEvent.BUTTON1_DOWN_MASK;
		
		//check to see if this is a pan event
		boolean bIsPanY = (KEY_MOD_PAN_Y == (e.getModifiersEx() & KEY_MOD_PAN_Y));
		boolean bIsPanZ = (KEY_MOD_PAN_Z == (e.getModifiersEx() & KEY_MOD_PAN_Z));
		// Pan X follows the Ctrl test, so one Ctrl drag pans along X and Z together.
		boolean bIsPanX = bIsPanZ;
		boolean bIsPan = bIsPanY || bIsPanZ || bIsPanX;		// a pan event is fired if Alt or Ctrl is held while dragging with the left button
		// Each modifier test needs every bit of its mask but ignores other bits. So Ctrl and Alt
		// together pan along all three axes, and no rotation happens during any pan.
		boolean bIsRotate = (!bIsPan && KEY_MOD_ROTATE == (e.getModifiersEx() & KEY_MOD_ROTATE));
		
		Camera cam = tool.getView().getCamera();
		
		if (bIsPan) {
			double d_panX = 0.1, d_panY = -0.1;
			double dtx = dx * d_panX;
			// For example, dx = 10 and dy = -5 give dtx = 1.0 and dty = 0.5. An Alt drag then
			// moves the eye 0.5 in Y, and a Ctrl drag moves it 1.0 in X and -0.5 in Z.
			double dty = dy * d_panY;

			if (bIsPanY)
				cam.translateEye(0, dty, 0, true);
			if (bIsPanZ)
				cam.translateEye(0, 0, -dty, true);
			if (bIsPanX)
				cam.translateEye(dtx, 0, 0, true);	
		} 
		
		if (bIsRotate) {
			double sensitivityX = 1;
			double sensitivityY = -1;
			double rotX = dx * sensitivityX;
			double rotZ = dy * sensitivityY;

			cam.getRightVector().normalize();
			Matrix3d mat = cam.getLocalTransformRHR();
			// Horizontal movement orbits about the camera's -Z direction mapped through its local
			// transform, and negated vertical movement orbits about the X axis.
			Vector3d kaxis = new Vector3d(0, 0, -1);
			mat.transform(kaxis);
			
			cam.orbit(rotX, kaxis.x, kaxis.y, kaxis.z);
			cam.orbit(rotZ, 1, 0, 0);
		}
		
		tool.repaintSurface();
		
		d_lastMouseLocation = e.getPoint();
	}

	public void mouseMoved(CursorTool tool, MouseEvent e) { }

}
