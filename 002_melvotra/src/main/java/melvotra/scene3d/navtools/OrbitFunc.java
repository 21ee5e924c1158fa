package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Vector3d;

import melvotra.gui.guiUtil;

/**
 * implementation of an orbit viewing function.
 * clicking and dragging the mouse across the drawing orbits the
 * camera like a trackball.
 */
public class OrbitFunc extends AToolFunction<CursorTool> {

    /**
     * tool function's drawing cursor.
     */
    public static final Cursor CURSOR = guiUtil.createTeciCursor("Orbit", "orbit32.png", 15, 15);

    /**
     * tool function's tool bar icon.
     */
    public static final Icon ICON = guiUtil.loadTeciIcon("orbit16.png");

    /**
     * trackball vector of the previous drag event, null when not dragging.
     */
    private Vector3d d_vLast;

    /**
     * {@inheritDoc}
     *
     * <p> this override allows the cursor to be null if the orbiting is not active,
     * so only shows the orbit cursor while dragging.
     */
    public Cursor getCursor(CursorTool tool) {
        // Returning null outside a drag leaves the cursor to its default, so the orbit cursor only
        // shows while dragging.
        return tool.isDragging() ? CURSOR : null;
    }

    public boolean isDrawable(CursorTool c) {
        return false;
    }

    /*
     * maps the mouse position onto a virtual trackball sphere centered on the surface.
     */
    private void turnMEIntoVec(CursorTool c, MouseEvent me, Vector3d v) {
        double x = me.getX() - c.getView().getSurface().getWidth() / 2d;
        double y = -(me.getY() - c.getView().getSurface().getHeight() / 2d);
        // The trackball radius is tied to the surface width: a 500 pixel wide surface gives r =
        // 200.
        double r = c.getView().getSurface().getWidth() / 2.5;

        v.x = x;
        v.y = y;

        // Points on or outside the sphere keep z = 0, which also keeps the square root below from
        // taking a negative number.
        if (r * r <= x * x + y * y) {
            v.z = 0;
        } else {
            v.z = Math.sqrt(r * r - x * x - y * y);
        }
    }

    public void mousePressed(CursorTool c, MouseEvent me) {
    }

    public void mouseReleased(CursorTool c, MouseEvent me) {
        // when we release the mouse, clear out our vector.
        d_vLast = null;
    }

    public void mouseMoved(CursorTool c, MouseEvent me) {
        // we don't need to do anything for a mouse move for the orbit tool.
    }

    public void mouseDragged(CursorTool c, MouseEvent me) {
        // if all of this is going to work, we have to establish a starting point.
        if (d_vLast == null) {
            d_vLast = new Vector3d();
            turnMEIntoVec(c, me, d_vLast);
        }

        Vector3d vNew = new Vector3d();
        Vector3d vCross = new Vector3d();
        Vector3d vAxis = new Vector3d();

        turnMEIntoVec(c, me, vNew);
        vAxis.sub(vNew, d_vLast);
        vCross.cross(d_vLast, vNew);
        // On the first drag event d_vLast equals vNew, so nothing turns. Small moves return
        // without updating d_vLast, so they add up until the cross product reaches 0.1.
        if (vCross.length() < 0.1) {
            return;
        }

        // |a x b| / (|a||b|) is the sine of the angle between the vectors; clamping keeps asin
        // inside its domain despite rounding.
        double sine = vCross.length() / (d_vLast.length() * vNew.length());
        if (sine > 1) {
            sine = 1;
        } else if (sine < -1) {
            sine = -1;
        }

        // The sine is never negative, so the angle is 0 to 90 degrees and the direction comes from
        // the axis. Example: sine 0.5 gives 30 degrees, orbited as -45.
        double deltaTheta = Math.asin(sine) * 180d / 3.1415926;
        vCross.normalize();
        c.getView().getCamera().orbit(deltaTheta * -1.5,
                vCross.x,
                vCross.y,
                vCross.z);

        // the new old heading for the next iteration.
        d_vLast.set(vNew);
        c.repaintSurface();
    }
}
