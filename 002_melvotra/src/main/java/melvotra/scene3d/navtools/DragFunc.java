/*
 * Pans the view by dragging. On press it records where the pick ray under the pointer meets the
 * camera's reference plane. On each drag it translates the world by the vector from the current
 * hit back to that first hit, which stays fixed for the whole drag. isDrawable returns false, so
 * the tool draws no overlay.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.gui.guiUtil;

public class DragFunc extends AToolFunction<CursorTool>
{
    public static final Cursor CURSOR = guiUtil.createTeciCursor("Drag", "DRAG.gif", 15, 15);
    public static final Icon ICON = guiUtil.loadTeciIcon("drag16.gif");

    private Point3d d_iniPickPos;

    public Cursor getCursor(CursorTool tool)
    {
        return CURSOR;
    }

    public boolean isDrawable(CursorTool tool)
    {
        return false;
    }

    private Point3d getPickPos(CursorTool tool)
    {
        Plane3d refPlane = tool.getView().getCamera().getRefPlane();
        CursorTool.Ray ray = tool.getPickRay();
        return Inter3D.rayPlaneIntersection(ray.begin, ray.dir, refPlane, 1e-9);
    }
    
    public void mousePressed(CursorTool tool, MouseEvent e)
    {
        d_iniPickPos = getPickPos(tool);
    }

    public void mouseDragged(CursorTool tool, MouseEvent e)
    {
        Point3d curPickPos = getPickPos(tool);
        // A missing hit, either at press or now, skips the move.
        if (d_iniPickPos != null && curPickPos != null) {
            Vector3d dragVec = new Vector3d();
            // Initial minus current: initial (5, 0, 0) and current (7, 0, 0) give (-2, 0, 0).
            dragVec.sub(d_iniPickPos, curPickPos);
            tool.getView().getCamera().translateWorld(dragVec, true);
            tool.repaintSurface();
        }
    }

    public void mouseReleased(CursorTool tool, MouseEvent e)
    {
    }

    public void mouseMoved(CursorTool tool, MouseEvent e)
    {
    }
}
