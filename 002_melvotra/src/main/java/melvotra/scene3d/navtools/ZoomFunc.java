package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point2d;

import melvotra.gui.guiUtil;

/**
 * Implementation of a zoom function.
 * Clicking and dragging the mouse vertically zooms in or out.
 */
public class ZoomFunc
        extends AToolFunction<CursorTool> {

    public static final Cursor CURSOR = guiUtil.createTeciCursor("Zoom", "Zoom32.gif", 12, 12);

    public static final Icon ICON = guiUtil.loadTeciIcon("Zoom16.gif");

    private double d_mouseYLast;

    /**
     * location where the mouse was pressed.
     */
    private Point2d d_zoomLoc;

    public Cursor getCursor(CursorTool c) {

        return CURSOR;
    }

    public boolean isDrawable(CursorTool c) {
        return false;
    }

    public void mousePressed(CursorTool c, MouseEvent me) {
        d_zoomLoc = c.getView().windowScreenToViewScreen(me.getPoint());
        // Drags measure their vertical change from the pressed position.
        d_mouseYLast = d_zoomLoc.y;
    }

    public void mouseReleased(CursorTool c, MouseEvent me) {
    }

    public void mouseMoved(CursorTool c, MouseEvent me) {
    }

    public void mouseEntered(CursorTool c, MouseEvent me) {
    }

    public void mouseExited(CursorTool c, MouseEvent me) {
    }

    public void mouseDragged(CursorTool c, MouseEvent me) {
        // No vertical change means no zoom and no repaint.
        if (d_mouseYLast == c.getP12d().y) {
            return;
        }
        double yDisp = c.getP12d().y;

        // zoom exponentially with the vertical drag distance relative to the surface width.
        double zoomFactor = 1 / Math.pow(2, (d_mouseYLast - yDisp) * 3 / c.getView().getSurface().getWidth());
        // Example: on a 600 pixel wide surface, moving up 200 pixels gives 1 / 2^(200 * 3 / 600) =
        // 0.5, and moving down 200 gives 2.
        c.getView().zoom(zoomFactor);
        // Each event zooms by the change since the last one; the factors multiply, so the total
        // depends only on the net vertical drag.
        d_mouseYLast = yDisp;
        c.repaintSurface();
    }
}
