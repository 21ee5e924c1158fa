package melvotra.scene3d.navtools;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.gui.guiUtil;
import melvotra.scene3d.nativebuffered.Camera;

/**
 * tool function for roaming through the model with the mouse.
 */
public class RoamFunc<T extends CursorTool>
        extends AToolFunction<T> {

    // Freeroam cursor image:
    public static final Cursor CURSOR = guiUtil.createTeciCursor("Freelook", "blank16.gif", 15, 16);
    // icon:
    public static final Icon ICON = guiUtil.loadTeciIcon("running_man.gif");

    /**
     * the selection tool to be used when exiting roam mode.
     */
    private final ISelector<T> d_selectionTool;

    /**
     * This Robot should only be used to move the mouse mid-drag.
     */
    private Robot d_robot;

    /**
     * the position of the cursor at the last mouse location event.
     */
    private Point d_lastMouseLocation;

    /**
     * true if the mouse is anchored to freelook mode.
     */
    private boolean d_roamMode = false;

    /**
     * the bounds of the model, used to auto-adjust sensitivity. <br>
     * If it is not set (null), then it is ignored when getting movement speed.
     */
    private AABox d_modelBounds;

    /**
     * the x rotation of the camera about its x axis (turn up/down).
     */
    private double d_rotX = 0;

    /**
     * the z rotation of the camera about its z axis (turn left/right).
     */
    private double d_rotZ = 0;

    /**
     * constructor needs to know which selection tool to use when in select mode.
     */
    public RoamFunc(ISelector<T> d_selectionTool) {
        this.d_selectionTool = d_selectionTool;
        try {
            // Robot creation can throw AWTException; d_robot then stays null and respondToMouse
            // keeps roam mode off.
            d_robot = new Robot();
        } catch (AWTException e) {
            // without a robot, roam mode stays unavailable.
        }
    }


    /**
     * mutator. <br>
     * sets which model bounds we should use for figuring movement speed.
     * If it is not set (null), then it is ignored when getting movement speed.
     */
    public void setModelBounds(AABox d_modelBounds) {
        this.d_modelBounds = d_modelBounds;
    }

    /**
     * accessor. <br>
     * gets the speed with which we should be moving in freelook mode.
     * This differs for every model.
     */
    protected double getMovementSpeed(T c) {
        AABox modelBounds = d_modelBounds;
        if( modelBounds == null )
            return 0.05;
        // Speed scales with the model's diagonal: bounds from (0,0,0) to (30,40,0) give 0.001 * 50
        // = 0.05 per pixel, the same as the default.
        return 0.001 * modelBounds.getMin().distance( modelBounds.getMax() );
    }

    @Override
    public boolean isDrawable(T c) {
        return false;
    }

    @Override
    public boolean enableZoomAboutPoint(T c) {
        return false;
    }

    @Override
    public Cursor getCursor(T c) {
        // Should always default cursor.
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    /*
     * Escape leaves roam mode.
     */
    @Override
    public void keyReleased(T c, KeyEvent ke) {
        switch (ke.getKeyCode()) {

            case KeyEvent.VK_ESCAPE:
                // Escape always leaves roam mode, even when it was not on.
                c.restoreSystemCursor();
                d_roamMode = false;
                d_lastMouseLocation = null;
                c.repaintSurface();
                break;
        }
    }

    @Override
    public void mousePressed(T c, MouseEvent me) {
        return;
    }

    /*
	 * If you drag, it should move the camera, not select a box.
	 */
    @Override
    public void mouseDragged(T c, MouseEvent me) {
        respondToMouse(c, me);
    }

    @Override
    public void mouseMoved(T c, MouseEvent me) {
        // Plain mouse moves only steer while roaming; in select mode they are ignored.
        if( !d_roamMode ) { return; }
        
        c.getAttachedComponent().setCursor( CURSOR);
        respondToMouse(c, me);
    }

    /*
     * Swaps in and out of select mode.
     * When not in select mode, we are free to move the mouse.
     */
    @Override
    public void mouseReleased(T c, MouseEvent me) {
        // we should only do anything if the dragging tolerance (if there is one) isn't high enough.
        if (c.dragAboveTolerance(0) == false) {
            // If we press the middle button, toggle between freelook and select modes.
            if (me.getButton() == MouseEvent.BUTTON2) {
                // Only a click with the middle button switches modes, not a drag; the cursor
                // change is chosen from the mode being left.
                if (d_roamMode) {
                    c.restoreSystemCursor();
                } else {
                    c.getAttachedComponent().setCursor(CURSOR);
                }
                d_roamMode = !d_roamMode;
            }
            // And then if we're in select mode, select.
            if (!d_roamMode) {
                // A middle click that has just left roam mode also selects.
                d_selectionTool.select(c, me);
            }
        }
        // Clearing the anchor makes the next event start with zero movement.
        d_lastMouseLocation = null;
    }

    /**
     * respond to the mouse, checking for modifier combinations:
     * <ul>
     * <li> roaming: CTRL or left button moves forward/back and strafes,
     *      ALT or right button raises and lowers the eye.
     * <li> not roaming: left button + CTRL moves forward/back and strafes,
     *      left button + ALT raises and lowers the eye.
     * <li> otherwise: rotate the look direction.
     * </ul>
     */
    public void respondToMouse(T c, MouseEvent me) {
        // if the robot isn't available, we have to always be in select mode.
        if (d_robot == null) {
            // Roam mode needs the robot to re-centre the pointer, so without it the flag is forced
            // off here, before the robot call below.
            d_roamMode = false;
        }

        // we'll need to be considering camera rotation.
        calculateRotation(c);

        // If there is no last mouse location, set it to this one.
        if (d_lastMouseLocation == null) {
            // With no anchor, changeX and changeY are 0 on this event, so nothing moves.
            d_lastMouseLocation = me.getPoint();
        }

        int changeX = me.getX() - d_lastMouseLocation.x;
        int changeY = me.getY() - d_lastMouseLocation.y;

        // Define our constants for looking and moving:
        int lookSpinModifiers = 0;
        // lookSpinModifiers is 0, so its masked test always passes: any event that matches no move
        // combination rotates.
        int lookForModifiers;
        int lookForAltModifiers;
        int lookStrafeModifiers;
        int lookStrafeAltModifiers;
        int lookUpModifiers;
        int lookUpAltModifiers;
        if( d_roamMode ) {
            // keep the mouse anchored at the last location while roaming.
            Point componentLocation = c.getAttachedComponent().getLocationOnScreen();
            // Warping the pointer back to the anchor makes every roaming event measure its change
            // from the same point; d_lastMouseLocation is therefore only updated outside roam
            // mode.
            d_robot.mouseMove(componentLocation.x + d_lastMouseLocation.x,
                    componentLocation.y + d_lastMouseLocation.y);
            // Each action passes if all bits of either of its two masks are held. Roaming: CTRL or
            // button 1 moves forward and strafes, ALT or button 3 raises and lowers.
            lookForModifiers = InputEvent.CTRL_DOWN_MASK;
            lookForAltModifiers = InputEvent.BUTTON1_DOWN_MASK;
            lookStrafeModifiers = lookForModifiers;
            lookStrafeAltModifiers = lookForAltModifiers;
            lookUpModifiers = InputEvent.ALT_DOWN_MASK;
            lookUpAltModifiers = InputEvent.BUTTON3_DOWN_MASK;
        } else {
            // Outside roam mode both masks of each pair are equal, so one combination counts:
            // button 1 with CTRL, or button 1 with ALT.
            lookForModifiers = InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK;
            lookForAltModifiers = lookForModifiers;
            lookStrafeModifiers = lookForModifiers;
            lookStrafeAltModifiers = lookStrafeModifiers;
            lookUpModifiers = InputEvent.BUTTON1_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
            lookUpAltModifiers = lookUpModifiers;
        }

        // Based on the input flags, figure out what we're actually doing:
        boolean look_ = ((me.getModifiersEx() & lookUpModifiers) == lookUpModifiers) ||
                ((me.getModifiersEx() & lookUpAltModifiers) == lookUpAltModifiers);
        boolean _look = ((me.getModifiersEx() & lookForModifiers) == lookForModifiers) ||
                ((me.getModifiersEx() & lookForAltModifiers) == lookForAltModifiers);
        // Forward and strafe share masks, so they always happen together; holding both
        // combinations also raises at the same time.
        boolean look_look = ((me.getModifiersEx() & lookStrafeModifiers) == lookStrafeModifiers) ||
                ((me.getModifiersEx() & lookStrafeAltModifiers) == lookStrafeAltModifiers);
        boolean moving = _look || look_look || look_;
        boolean rotating = !moving && (me.getModifiersEx() & lookSpinModifiers) == lookSpinModifiers;

        // If we're rotating, rotate.
        // This is as simple as rotating by given axis with given degrees.
        // At the bottom, we'll actually apply the new degrees to the camera.
        if (rotating) {
            // 0.175 degrees per pixel: a 100 pixel drag turns 17.5 degrees.
            double degrees = 1.75 / 10d;
            // The new rotX and rotZ now stored so they can be applied at
            // the end of this block.
            double newRotX = d_rotX - degrees * changeY;
            double newRotZ = d_rotZ - degrees * changeX;

            // normalizedX and normalizedZ are how many times over the
            // 360 degrees we've gone.
            double normalizedX = newRotX / 360d;
            // Angles are wrapped only beyond a full turn either way: 370 becomes 10 and -370
            // becomes -10, while 360 and -200 stay as they are.
            if (normalizedX > 1) {
                newRotX = 360 * (normalizedX - Math.floor(normalizedX));
            } else if (normalizedX < -1) {
                newRotX = 360 * (normalizedX - Math.ceil(normalizedX));
            }

            double normalizedZ = newRotZ / 360d;
            if (normalizedZ > 1) {
                newRotZ = 360 * (normalizedZ - Math.floor(normalizedZ));
            } else if (normalizedZ < -1) {
                newRotZ = 360 * (normalizedZ - Math.ceil(normalizedZ));
            }

            // clamp X to +/- 89 degrees so the model is never seen upside down.
            if (newRotX > 89) {
                newRotX = 89;
            } else if (newRotX < -89) {
                newRotX = -89;
            }

            d_rotX = newRotX;
            d_rotZ = newRotZ;

            // The orientation is rebuilt from the absolute angles, not added to, so d_rotX and
            // d_rotZ fully determine it; calculateRotation reads them back from the camera on the
            // next event.
            c.getView().getCamera().resetRotation();
            c.getView().getCamera().rotate(newRotX, 1, 0, 0);
            c.getView().getCamera().rotate(newRotZ, 0, 0, 1);
        }

        if (moving) {
            double movespeed = getMovementSpeed(c);
            // Screen y grows downward, so changeY is negated: dragging up moves up or forward.
            double xDelta = movespeed * changeX,
                    yDelta = movespeed * -changeY;

            if (look_)// moving up/down
            {
                c.getView().getCamera().translateWorld(new Vector3d(0, 0, yDelta), true);
            }

            if (_look)// moving forward/back
            {
                // "forward" is taken in the horizontal plane, perpendicular
                // to the camera's right vector, so it ignores looking up/down.
                Vector3d v = c.getView().getCamera().getRightVector();
                Vector3d v0 = new Vector3d();
                v0.cross(new Vector3d(0, 0, 1), v);
                // Normalizing makes forward speed independent of the right vector's length.
                v0.normalize();
                v0.scale(yDelta);

                c.getView().getCamera().translateWorld(v0, true);
            }

            // strafe left/right.
            if ( look_look ) {
                // Strafing moves along the eye's own x axis, unlike the world-space moves above.
                c.getView().getCamera().translateEye(xDelta, 0, 0, true);
            }
        }

        // Now we can be sure that we can at least repaint properly.
        c.repaintSurface();

        // if we're not roaming, the last mouse location should be
        // this one now.
        if (!d_roamMode) {
            // Outside roam mode the pointer moves freely, so the anchor follows it; roaming keeps
            // the fixed anchor.
            d_lastMouseLocation = me.getPoint();
        }
    }

    /**
     * calculates the rotation x and z of the camera,
     * so we can do better looking down and right
     * as well as rotating/spinning.
     */
    private void calculateRotation(T c) {
        Camera camera = c.getView().getCamera();
        // Copies, so the vector math below leaves the camera's points untouched.
        Point3d eye = new Point3d(camera.getPosition());
        Point3d lookAt = new Point3d(camera.getReference());
        Vector3d vLook = new Vector3d();
        vLook.sub(lookAt, eye);

        // Looking left and right/rotating:

        // First (x,y) plane, rotate around z:
        // Reference vector along the +Y axis.
        Vector3d vUp = new Vector3d(0, 1, 0);

        // Remove z component, as it does not count when we're looking up and down:
        Vector3d vLook0 = new Vector3d(vLook.x, vLook.y, 0);

        // Angle between the two is our first rotation.
        double rotZfirst = vUp.angle(vLook0);
        Vector3d vLook1 = new Vector3d();
        vLook1.cross(vUp, vLook0);

        // The sign of the cross product's z tells which direction
        // we went around the Z axis.
        if (vLook1.z < 0) {
            // vUp x vLook0 has z equal to -vLook0.x, so looking toward +x gives a negative angle.
            rotZfirst = -rotZfirst;
        }
        // If these two vectors end up constituting a NaN angle between
        // them, (and this happens if the user is looking directly straight
        // down,) then we should pull rotZfirst back to 0.
        if (new Double(rotZfirst).isNaN()) {
            rotZfirst = 0;
        }

        // Rotate vLook back around the Z axis by -rotZfirst so it lies in
        // the (y,z) plane, then find its angle to the +Y axis.
        AxisAngle4d aa = new AxisAngle4d(0, 0, 1, -rotZfirst);
        Matrix3d m3 = new Matrix3d();
        m3.set(aa);
        m3.transform(vLook);

        // Constitute our vector along x, (x, y, z) -> (0, y, z)
        Vector3d vLook2 = new Vector3d(0, vLook.y, vLook.z);
        //vUp is still our vector along the +Y axis.
        // Get the angle between these two and find our second rotation.
        double rotXfirst = vUp.angle(vLook2);
        // To see in which direction we really went on our second rotation,
        // take the cross of our two vectors and check the sign of its x.
        Vector3d vLook3 = new Vector3d();
        vLook3.cross(vUp, vLook2);
        // vUp x vLook2 has x equal to vLook2.z, so looking below the horizon gives a negative
        // angle. Example: direction (0,1,-1) yields rotZ 0 and rotX -45 degrees.
        if (vLook3.x < 0) {
            rotXfirst = -rotXfirst;
        }
        if (new Double(rotXfirst).isNaN()) {
            rotXfirst = 0;
        }

        // We're done -- just convert to degrees.
        d_rotZ = rotZfirst * 180 / Math.PI;
        d_rotX = rotXfirst * 180 / Math.PI;
    }
}
