package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point2d;

import melvotra.gui.guiUtil;
import melvotra.scene3d.Rectifier;
import melvotra.scene3d.nativebuffered.IRenderSurface;

/**
 * implementation of a zoom to the box function.
 * clicking and dragging the mouse draws a box which, when the mouse
 * is released, the view zooms onto.
 */
public class ZoomBoxFunc
        extends AToolFunction<CursorTool> {

    public static final Cursor CURSOR = guiUtil.createTeciCursor("Zoom Box", "ZoomboxCur.gif", 15, 15);

    public static final Icon ICON = guiUtil.loadTeciIcon("zoombox16.gif");

    public Cursor getCursor(CursorTool c) {
        return CURSOR;
    }

    public boolean showDragGuides(CursorTool c) {
        return true;
    }

    public void mouseDragged(CursorTool c, MouseEvent me) {
    }

    public void mouseMoved(CursorTool c, MouseEvent me) {
    }

    public void mousePressed(CursorTool c, MouseEvent me) {
    }

    public void mouseEntered(CursorTool c, MouseEvent me) {
    }

    public void mouseExited(CursorTool c, MouseEvent me) {
    }

    public void mouseReleased(CursorTool c, MouseEvent me) {
        // A click without a real drag leaves the view as it is.
        if (c.dragAboveTolerance(0) == false) {
            return;
        }

        Point2d corner0 = c.getP02d();
        Point2d corner2 = c.getP12d();
        // A zero-width or zero-height box would make a zoom ratio infinite, so the surface is only
        // repainted.
        if (corner0.x == corner2.x || corner0.y == corner2.y) {
            c.repaintSurface();
            return;
        }

        IRenderSurface testSurface = c.getView().getSurface();

        //need to rectify these points since box could be on a diagonal.
        Rectifier.rectify(corner0, corner2);
        Point2d midPoint = new Point2d();
        midPoint.add(corner2, corner0);
        midPoint.scale(0.5);
        double rectWidth = corner2.x - corner0.x;
        double rectHeight = corner2.y - corner0.y;
        double idealXZoom = (double) testSurface.getWidth() / rectWidth;
        double idealYZoom = (double) testSurface.getHeight() / rectHeight;

        //take whichever ideal zoom would prevent us from having to go
        //off the screen as a zoom factor.
        double zoomfactor = idealXZoom > idealYZoom ? idealYZoom : idealXZoom;

        // The smaller ratio makes the whole box fit: an 800 by 600 surface and a 200 by 100 box
        // give 4 and 6, so the view zooms by 4 about the box's midpoint.
        c.getView().zoom(zoomfactor, midPoint);
        c.repaintSurface();
    }
}
