/*
 * Turns a finished click or drag into a selection. On release, a drag within tolerance picks the
 * objects under the press point, and a longer drag picks those in the rectangle between the press
 * and current points. Either way the picked displays are mapped to the objects they show and
 * passed, with the event and held keys, to the selection logic. Holding G switches picking to grid
 * selection.
 */
package eltabex.mv.tools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;

import eltabex.EltaBex;
import eltabex.gui.MouseSelectionLogic;
import eltabex.mv.Object3DPicker;
import eltabex.mv.displays.IObjectDisplay;

import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.navtools.AToolFunction;
import melvotra.scene3d.navtools.CompositeFunc;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.ISelector;

public class SelectionTool	extends AToolFunction<CursorTool>
	implements ISelector<CursorTool> {
	
	private final Object3DPicker 	d_picker;
	private final MouseSelectionLogic	d_selLogic;
	
	public SelectionTool(Object3DPicker picker, MouseSelectionLogic selLogic) {
		d_picker = picker;
		d_selLogic = selLogic;
	}
	
	public boolean showDragGuides(CursorTool cursor) {
		return true;
	}
	
	public boolean useQuickRepaint(CursorTool cursor) { 
		return true; 
	}
	
	public boolean isDrawable(CursorTool cursor) { 
		// The selection rectangle is not drawn while the cursor's function is a composite.
		return !(cursor.getFunction() instanceof CompositeFunc);
	}
	
	public void mouseMoved(CursorTool cursor, MouseEvent e) {}
	public void mousePressed(CursorTool cursor, MouseEvent e) {}
	public void mouseDragged(CursorTool cursor, MouseEvent e) {}
	
	public void mouseReleased(CursorTool cursor, MouseEvent e){
		EltaBex app = EltaBex.getApp();
		app.beginWaitCursor();
		
		// A drag no farther than the tolerance counts as a single click.
		if (!cursor.dragAboveTolerance(1))
			select(cursor, e);
		else
			selectMultiple(cursor, e);
		
		app.endWaitCursor();
	}
	
	public void select(CursorTool cursor, MouseEvent e) {
		Point2d p2d = cursor.getP02d();
		// The single pick uses only the press point, not where the mouse was released.
		Object [] objs = d_picker.pickObjects(p2d, gridSelEnabled(cursor));
		getObjectsFromDisplays(objs);
		
		d_selLogic.handleSelectionSingle(e, cursor.getPressedKeys(), objs);
	}
	
	public void selectMultiple(CursorTool cursor, MouseEvent e) {
		Point2d p02d = cursor.getP02d();
		Point2d p12d = cursor.getP12d();
		Object [] objs = d_picker.pickObjects(p02d, p12d, false, gridSelEnabled(cursor));
		getObjectsFromDisplays(objs);
		
		d_selLogic.handleSelectionMultiple(e, cursor.getPressedKeys(), objs);
	}
	
	private boolean gridSelEnabled(CursorTool cursor) { return cursor.isKeyPressed(KeyEvent.VK_G); }
			
	/**
	 * Replaces each entry in place: object displays give their selection object, geometry displays
	 * give their source, and anything else becomes null. The array keeps its length and order.
	 */
	private void getObjectsFromDisplays(Object [] objs) {
		for (int i = 0; i < objs.length; i++) {
			Object o = objs[i];
			
			if (o instanceof IObjectDisplay)
				objs[i] = ((IObjectDisplay) o).getSelectionObject();
			else if (o instanceof GeomDisplay)
				objs[i] = ((GeomDisplay) o).getSource();
			else
				objs[i] = null;
		}
	}
	
	public Cursor getCursor(CursorTool cursor) { return null; }

}
