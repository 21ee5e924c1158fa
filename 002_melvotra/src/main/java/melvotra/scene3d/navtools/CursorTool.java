/*
 * Turns AWT mouse, wheel and key events on a render component into tool state for 3D navigation
 * and picking. That state is a press point p0 and a current point p1, each kept in view-screen 2D
 * and in world 3D, plus drag, button, key and mouse-inside flags. Each handler records positions
 * first and refreshes the status text, then forwards the event to the optional IToolFunction, so
 * the function sees current points. Most handlers wrap their work in pauseRepaint/resumeRepaint on
 * the view's surface, so setView must be called before events arrive. State changes mark the
 * natively mirrored peer dirty, and writeNativeData serializes that state.
 */
package melvotra.scene3d.navtools;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiUtil;
import melvotra.gui.tool.Tool;
import melvotra.gui.tool.ToolAdapter;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.NativelyMirroredHelper;
import melvotra.scene3d.SceneColors;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.View;
import melvotra.units.UnitDouble;

/**
 * Works with no function: when d_toolFunc is null, the default cursor and status text apply, zoom
 * about the pointer is on and drag guides are off.
 */
public class CursorTool extends ToolAdapter implements Tool, IRenderable
{
    /**
     * Modes for the static aboveTolerance test; any other value makes that test return true.
     */
    public static final int TOLMODE_X_OR_Y = 0;
    public static final int TOLMODE_X_AND_Y = 1;

    /**
     * Per-axis move, in view-screen pixels, that aboveTolerance counts as movement.
     */
    public static final double PIXEL_TOL = 2.0;
    /**
     * Snap radius in pixels, converted to a world length by getTolWorld.
     */
    public static final double SNAP_PIXEL_TOL = 10.0;
    private static final Cursor INVIS_CURSOR = guiUtil.createTeciCursor("Blank", "blank16.gif", 0, 0);

    private IToolFunction d_toolFunc;
    private boolean d_dragging;
    private boolean d_active = false;
    /**
     * Zero means no button is held; mousePressed keeps the first button until mouseReleased resets
     * it to zero.
     */
    private int d_pressedButton = 0;
    /**
     * Key codes currently held, added in keyPressed and removed in keyReleased.
     */
    private Set<Integer> d_pressedKeys = new HashSet<Integer>(4);
    private Cursor d_toolCursor;
    private final IToolController d_mv;
    private View d_view;
    private boolean d_pointerVisible = true;
    private boolean d_guidesVisible = true;
    private static final int CURSOR_SIZE = 4;
    /**
     * Shared by all instances and formats in the default locale's number style.
     */
    private static NumberFormat d_numFormat = NumberFormat.getNumberInstance();

    /**
     * Wall-clock milliseconds of the press and of the latest pointer update; dragAboveTolerance
     * compares the gap between them.
     */
    private long d_p0TimeStamp;
    private long d_p1TimeStamp;

    /**
     * p0 is the press point and p1 the current point; mousePressed gives p1 fresh copies, so later
     * writes into p1 leave p0 unchanged.
     */
    private Point2d d_p02d;
    private Point2d d_p12d;
    private Point3d d_p03d;
    private Point3d d_p13d;
    private boolean d_mouseIn;

    private boolean d_shiftPosition;
    private boolean d_consumeEvents;

    private NativelyMirroredHelper d_nativeHelper = new NativelyMirroredHelper(this);

    protected boolean showDragGuides()
    {
        return (d_toolFunc != null) ? d_toolFunc.showDragGuides(this) : false;
    }

    protected boolean enableZoomAboutPoint()
    {
        // Defaults to true without a function, so the wheel then zooms about the pointer.
        return (d_toolFunc != null) ? d_toolFunc.enableZoomAboutPoint(this) : true;
    }

    public CursorTool(IToolController mv)
    {
        this(mv, null);
    }

    public CursorTool(IToolController mv, IToolFunction toolFunc)
    {
        this(mv, toolFunc, false);
    }
    
    /**
     * With delayInit true, init is skipped, and nativeConstructed runs only when init is called
     * later; mv must be non-null because the status message is cleared here.
     */
    public CursorTool(IToolController mv, IToolFunction toolFunc, boolean delayInit)
    {
        d_nativeHelper.createPeer();
        
        d_mv = mv;
        d_toolFunc = toolFunc;
        d_dragging = false;
        d_shiftPosition = false;
        d_p02d = new Point2d();
        d_p12d = new Point2d();
        d_p03d = new Point3d();
        d_p13d = new Point3d();
        d_consumeEvents = false;

        d_toolCursor = null;
        // Runs after d_toolFunc is assigned, so the function's cursor is picked up; the component
        // itself changes cursor only when showToolCursor runs.
        updateMouseProps();
        updateStatusMessage(" ");
        
        if (!delayInit)
            init();
    }

    protected void init()
    {
        nativeConstructed(CursorTool.class);
    }
    
    public void dispose()
    {
    }

    protected void snapP0(MouseEvent e)
    {
    }

    protected void snapP1(MouseEvent e)
    {
    }

    public IToolFunction getFunction()
    {
        return d_toolFunc;
    }

    public void setConsumeEvents(boolean consumeEvents)
    {
        d_consumeEvents = consumeEvents;
    }

    /**
     * A cursor from the function is used even when the pointer is hidden; the blank cursor is
     * chosen only when the function gives none and the pointer is hidden.
     */
    protected void updateMouseProps()
    {
        Cursor c = getCursor();
        if (c == null && !d_pointerVisible)
            setToolCursor(INVIS_CURSOR);
        else
            setToolCursor(c);
    }

    protected Cursor getCursor()
    {
        return (d_toolFunc != null) ? d_toolFunc.getCursor(this) : null;
    }

    protected boolean repaintDuringMove(MouseEvent e)
    {
        return isDrawable();
    }

    protected boolean repaintDuringDrag(MouseEvent e)
    {
        return isDrawable();
    }
    
    /**
     * The new cursor reaches the component at the next showToolCursor call, such as on activate or
     * mouse enter.
     */
    public void setPointerVisible(boolean visible)
    {
        d_pointerVisible = visible;
        updateMouseProps();
    }
    
    public boolean isPointerVisible()
    {
        return d_pointerVisible;
    }
    
    public void setGuidesVisible(boolean visible)
    {
        d_guidesVisible = visible;
        markNativeDirty();
    }
    
    public boolean areGuidesVisible()
    {
        return d_guidesVisible;
    }

    public void setView(View mv)
    {
        d_view = mv;
    }

    public View getView()
    {
        return d_view;
    }

    public Component getAttachedComponent()
    {
        return d_mv.getRenderComp();
    }

    public ColorMgr getColors()
    {
        return d_mv.getColors();
    }

    protected void setToolCursor(Cursor cursor)
    {
        d_toolCursor = cursor;
    }

    protected Cursor getToolCursor()
    {
        return d_toolCursor;
    }

    /**
     * Projects p to the screen and reads the depth buffer at that pixel; p is visible if its depth
     * is within 1e-4 of the stored value or smaller. A component that is not a RenderComponent
     * reports every point as visible.
     */
    protected boolean isPointVisible(Point3d p)
    {
        if (getAttachedComponent() instanceof RenderComponent) {
            RenderComponent attachedComp = (RenderComponent) getAttachedComponent();
            Point3d screen = getView().worldToScreen(p);
            float z = attachedComp.getZValue((int) screen.x, (int) screen.y);
            return (Math.abs(screen.z - z) < 1e-4) || (screen.z < z);
        }
        return true;
    }

    /**
     * The ray starts at p's screen projection moved to screen depth 0 and mapped back to world,
     * and points along the camera's view vector at p, normalized; both results go into the
     * caller's objects.
     */
    protected void getPickRay(Point3d p, Point3d rayPnt, Vector3d rayDir)
    {
        Camera camera = getView().getCamera();
        rayPnt.set(getView().worldToScreen(p));
        rayPnt.z = 0;
        rayPnt.set(getView().screenToWorld(rayPnt));
        rayDir.set(camera.getViewVector(p));
        rayDir.normalize();
    }

    public Ray getPickRay(Point3d pickPnt)
    {
        Ray pickRay = new Ray();
        getPickRay(pickPnt, pickRay.begin, pickRay.dir);
        return pickRay;
    }

    /**
     * Ray under the current point p1, as DragFunc uses it.
     */
    public Ray getPickRay()
    {
        return getPickRay(getP1());
    }

    /**
     * Converts from getLengthUnits()[0] to [1], so the controller must supply at least two units;
     * a space and the target unit follow the number.
     */
    public String toString(double d)
    {
        Unit[] fromUnits = d_mv.getLengthUnits();
        double val = UnitDouble.convert(d, fromUnits[0], fromUnits[1]);
        return d_numFormat.format(val) + " " + fromUnits[1];
    }

    public String toString(Point3d p)
    {
        return pointToString(p, "(", ", ", ")");
    }

    /**
     * s0, s1 and s2 open, separate and close the coordinates, with s1 used twice; for example "(",
     * ", ", ")" gives (1, 2, 3) followed by a space and the target unit.
     */
    public String pointToString(Point3d p, String s0, String s1, String s2)
    {
        Unit[] fromUnits = d_mv.getLengthUnits();
        Unit toUnits = fromUnits[1];
        double x = UnitDouble.convert(p.x, fromUnits[0], toUnits);
        double y = UnitDouble.convert(p.y, fromUnits[0], toUnits);
        double z = UnitDouble.convert(p.z, fromUnits[0], toUnits);
        return s0 + format(x) + s1 + format(y) + s1 + format(z) + s2 + " " + toUnits;
    }

    public String format(double d)
    {
        return d_numFormat.format(d);
    }

    public int getPressedButton()
    {
        return d_pressedButton;
    }

    /**
     * p0 and p1 start at the same position with equal timestamps, so dragAboveTolerance stays
     * false until a later update; snapP0 runs before the copy, so any snapping carries over into
     * p1.
     */
    public void mousePressed(MouseEvent e)
    {
        pauseRepaint();

        d_dragging = true;
        // Only record the first pressed button
        if (d_pressedButton == 0)
            d_pressedButton = e.getButton();
        d_p0TimeStamp = d_p1TimeStamp = recordMousePos(e, d_p02d, d_p03d);
        snapP0(e);
        d_p12d = new Point2d(d_p02d); // Preserve p0 values
        d_p13d = new Point3d(d_p03d); // Preserve p0 values

        if (d_toolFunc != null)
            d_toolFunc.mousePressed(this, e);

        markNativeDirty();

        resumeRepaint();
    }

    /**
     * Maps the window pixel to view-screen coordinates, then to a world point at screen depth 0,
     * and writes both into the given objects; returns the current wall-clock time, not the event's
     * time.
     */
    protected long recordMousePos(MouseEvent e, Point2d pos2d, Point3d pos3d)
    {
        long timeStamp = System.currentTimeMillis();
        Point p = e.getPoint();
        pos2d.set(d_view.windowScreenToViewScreen(p));
        pos3d.set(d_view.screenToWorld(new Point3d(pos2d.x, pos2d.y, 0)));
        return timeStamp;
    }

    public boolean isActive()
    {
        return d_active;
    }

    /**
     * When the pointer is over the component, a synthetic enter and move at that spot set p1, the
     * status text and the cursor at once; getMousePosition returns null otherwise, and then no
     * event is made. d_active is set only after these calls.
     */
    public void activate()
    {
        pauseRepaint();
        showToolCursor();

        Point mouse = getAttachedComponent().getMousePosition();
        if (mouse != null) {
            MouseEvent enterEvent = new MouseEvent(getAttachedComponent(), 0, 0, 0, mouse.x, mouse.y, 0, false);
            mouseEntered(enterEvent);
            mouseMoved(enterEvent);
        }

        d_active = true;
        if (d_toolFunc != null)
            d_toolFunc.activate(this);
        
        resumeRepaint();
    }

    /**
     * Sends a synthetic exit when the pointer is over the component, then clears d_active and
     * notifies the function.
     */
    public void deactivate()
    {
        pauseRepaint();

        restoreSystemCursor();

        Point mouse = getAttachedComponent().getMousePosition();
        if (mouse != null) {
            MouseEvent mouseExit = new MouseEvent(getAttachedComponent(), 0, 0, 0, mouse.x, mouse.y, 0, false);
            mouseExited(mouseExit);
        }

        d_active = false;
        if (d_toolFunc != null)
            d_toolFunc.deactivate(this);
        
        resumeRepaint();
    }

    public void cancel()
    {
        if (d_toolFunc != null)
            d_toolFunc.cancel(this);
    }

    public void pauseRepaint()
    {
        d_view.getSurface().pauseRender();
    }

    public void resumeRepaint()
    {
        d_view.getSurface().resumeRender();
    }
    
    public void resumeRepaint(boolean forceRender)
    {
        d_view.getSurface().resumeRender(forceRender);
    }

    /**
     * Checks the view for null, unlike pauseRepaint and resumeRepaint, which require a view.
     */
    public void repaintSurface()
    {
        if (d_view != null)
            d_view.getSurface().repaint();
    }
    
    /**
     * Dragging and the button are cleared before the status update, so the message shows only the
     * current point rather than the from/to form.
     */
    public void mouseReleased(MouseEvent e)
    {
        pauseRepaint();

        d_dragging = false;
        d_pressedButton = 0;

        updateCurrentEvent(e);
        updateStatusMessage();

        if (isDrawable())
            repaintSurface();

        if (d_toolFunc != null)
            d_toolFunc.mouseReleased(this, e);

        markNativeDirty();
        
        resumeRepaint();
    }

    /**
     * Final and empty, so all click handling goes through press and release.
     */
    final public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
        pauseRepaint();

        updateCurrentEvent(e);
        updateStatusMessage();

        if (isDrawable())
            repaintSurface();

        if (d_toolFunc != null)
            d_toolFunc.mouseDragged(this, e);
        
        resumeRepaint();
    }

    protected boolean wasDragged(int tolMode)
    {
        return aboveTolerance(tolMode, getP0(), getP1());
    }
    
    public void mouseMoved(MouseEvent e)
    {
        pauseRepaint();

        updateCurrentEvent(e);
        updateStatusMessage();

        if (isDrawable())
            repaintSurface();

        if (d_toolFunc != null)
            d_toolFunc.mouseMoved(this, e);

        resumeRepaint();
    }

    /**
     * Each notch scales by 2 raised to minus rotation*100/width; on an 800-pixel surface, one
     * notch with rotation 1 gives 2^-0.125, about 0.917, and rotation -1 gives about 1.091. Wider
     * surfaces zoom less per notch.
     */
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        double zoomValue = 100.0;
        double zoomPercent = 1.0 / Math.pow(2, e.getWheelRotation() * zoomValue
                                                / d_view.getSurface().getWidth());
        if (enableZoomAboutPoint()) {
            Point2d uv = d_view.windowScreenToViewScreen(e.getPoint());
            getView().zoomAboutPoint(zoomPercent, uv);
        } else {
            getView().zoom(zoomPercent);
        }
        repaintSurface();
    }

    /**
     * Changes only p1 and its timestamp; snapP1 may adjust p1 before the peer is marked dirty.
     */
    protected void updateCurrentEvent(MouseEvent e)
    {
        d_p1TimeStamp = recordMousePos(e, d_p12d, d_p13d);
        snapP1(e);
        markNativeDirty();
    }

    protected void updateStatusMessage()
    {
        if (d_mv.getStatusMessage() != null)
            d_mv.getStatusMessage().setMessage(getStatusMessage());
    }

    protected void updateStatusMessage(String s)
    {
        if (d_mv.getStatusMessage() != null)
            d_mv.getStatusMessage().setMessage(s);
    }

    /**
     * Per-axis absolute extent; from (1, 5, 0) to (4, 2, 0) gives (3, 3, 0).
     */
    protected Point3d getDim(Point3d fromPos, Point3d toPos)
    {
        return new Point3d(Math.abs(toPos.x - fromPos.x), Math.abs(toPos.y - fromPos.y),
                Math.abs(toPos.z - fromPos.z));
    }

    /**
     * While dragging, the text reads "from to to Dim=[dx x dy x dz]", each part followed by its
     * unit; otherwise only toPos is shown.
     */
    public String makeCoordMessage(Point3d fromPos, Point3d toPos)
    {
        String msgBegin = toString(toPos);
        if (d_dragging) {
            Point3d dimVec = getDim(fromPos, toPos);
            msgBegin = toString(fromPos) + " to " + msgBegin;
            msgBegin += " Dim=" + pointToString(dimVec, "[", "x", "]");
        }
        return msgBegin;
    }

    /**
     * A non-null message from the function replaces the coordinate text.
     */
    protected String getStatusMessage()
    {
        String msgOverride = (d_toolFunc != null) ? d_toolFunc.getStatusMessage(this) : null;
        return (msgOverride == null) ? makeCoordMessage(getP0(), getP1()) : msgOverride;
    }

    public void mouseEntered(MouseEvent e)
    {
        pauseRepaint();

        // Set before updateCurrentEvent so that isDrawable can be true for the repaint below.
        d_mouseIn = true;
        updateCurrentEvent(e);
        if (d_toolFunc != null)
            d_toolFunc.mouseEntered(this, e);
        showToolCursor();
        
        markNativeDirty();

        if (isDrawable())
            repaintSurface();
        
        resumeRepaint();
    }

    public void mouseExited(MouseEvent e)
    {
        // Read before d_mouseIn is cleared, because clearing it can make isDrawable false and skip
        // the final repaint.
        boolean redraw = isDrawable();

        pauseRepaint();

        d_mouseIn = false;

        if (d_toolFunc != null)
            d_toolFunc.mouseExited(this, e);
        updateStatusMessage(" ");
        showToolCursor();

        markNativeDirty();

        if (redraw)
            repaintSurface();
        
        resumeRepaint();
    }

    /**
     * Needs more than 200 ms between press and latest update; a 30-pixel move 150 ms after the
     * press still returns false.
     */
    public boolean dragAboveTolerance(int mode)
    {
        return d_p1TimeStamp - d_p0TimeStamp > 200 ? aboveTolerance(mode, getP0(), getP1()):false;
    }

    /**
     * Tests the stored view-screen points p0 and p1 rather than the world arguments.
     */
    public boolean aboveTolerance(int mode, Point3d fromWorld, Point3d toWorld)
    {
        return aboveTolerance(mode, getP02d(), getP12d());
    }

    /**
     * For example, from (10, 10) to (13, 11) moves x by 3 and y by 1, so X_OR_Y gives true and
     * X_AND_Y gives false.
     */
    public static boolean aboveTolerance(int tolMode, Point2d fromPnt, Point2d toPnt)
    {
        double xTol = Math.abs(fromPnt.x - toPnt.x);
        double yTol = Math.abs(fromPnt.y - toPnt.y);
        if (tolMode == TOLMODE_X_AND_Y)
            return (xTol >= PIXEL_TOL && yTol >= PIXEL_TOL);
        else if (tolMode == TOLMODE_X_OR_Y)
            return (xTol >= PIXEL_TOL || yTol >= PIXEL_TOL);
        else
            return true;
    }

    public IToolController getModelView()
    {
        return d_mv;
    }

    /**
     * World length that matches SNAP_PIXEL_TOL pixels at the view's current scale.
     */
    public double getTolWorld()
    {
        return d_view.screenToWorld(SNAP_PIXEL_TOL);
    }

    public Point2d getP02d()
    {
        return d_p02d;
    }

    /**
     * The point getters return the live fields, so a caller that changes them changes the tool's
     * state.
     */
    public Point3d getP0()
    {
        return d_p03d;
    }

    public Point2d getP12d()
    {
        return d_p12d;
    }

    public Point3d getP1()
    {
        return d_p13d;
    }

    public boolean isDragging()
    {
        return d_dragging;
    }

    public boolean isKeyPressed(int keyCode)
    {
        return d_pressedKeys.contains(keyCode);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Integer> getPressedKeys()
    {
        return d_pressedKeys;
    }

    protected void setShiftPosition(boolean flag)
    {
        d_shiftPosition = flag;
    }

    /**
     * Escape cancels before its key is added to the pressed set; the function is told last, after
     * the status update.
     */
    public void keyPressed(KeyEvent e)
    {
        pauseRepaint();

        if (d_consumeEvents)
            e.consume();

        switch (e.getKeyCode())
        {
            case KeyEvent.VK_SHIFT:
                setShiftPosition(true);
                break;
            case KeyEvent.VK_ESCAPE:
                cancel();
                break;
        }

        d_pressedKeys.add(e.getKeyCode());

        updateStatusMessage();

        if (d_toolFunc != null)
            d_toolFunc.keyPressed(this, e);
        
        resumeRepaint();
    }

    public void keyTyped(KeyEvent e)
    {
        if (d_consumeEvents)
            e.consume();
    }

    public void keyReleased(KeyEvent e)
    {
        pauseRepaint();

        if (d_consumeEvents)
            e.consume();

        // Releasing Shift clears the shift flag and requests a repaint.
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            setShiftPosition(false);
            repaintSurface();
        }

        d_pressedKeys.remove(e.getKeyCode());

        updateStatusMessage();

        if (d_toolFunc != null)
            d_toolFunc.keyReleased(this, e);
        
        resumeRepaint();
    }

    public boolean isShiftPosition()
    {
        return d_shiftPosition;
    }

    public boolean isMouseIn()
    {
        return d_mouseIn;
    }

    protected void showToolCursor()
    {
        getAttachedComponent().setCursor(d_toolCursor);
    }

    protected void restoreSystemCursor()
    {
        getAttachedComponent().setCursor(null);
    }

    /**
     * Drawable while dragging or while the pointer is inside, and only if the function, when
     * present, also agrees.
     */
    protected boolean isDrawable()
    {
        return (d_dragging || d_mouseIn) && (d_toolFunc == null || d_toolFunc.isDrawable(this));
    }

    private void write(INativeStream stream, Point2d p)
    {
        stream.writeDoubles(p.x, p.y);
    }
        
    private void write(INativeStream stream, Point3d p)
    {
        stream.writeDoubles(p.x, p.y, p.z);
    }
    
    /**
     * The order of writes sets the stream layout: drawable flag, p0 and p1 as 2D doubles, a flag,
     * p1 in world, three RGBA colors of four floats each for guides, tool and snap point, then the
     * guide-visibility, drag-guide and dragging flags.
     */
    public void writeNativeData(INativeStream stream)
    {
        stream.writeBoolean(isDrawable());
        write(stream, getP02d());
        write(stream, getP12d());
        stream.writeBoolean(!getP1().equals(d_p13d));
        write(stream, getP1());
        stream.writeFloats(getColors().getColor(SceneColors.TOOL_GUIDES_COLOR).getComponents(new float[4]));
        stream.writeFloats(getColors().getColor(SceneColors.TOOL_COLOR).getComponents(new float[4]));
        stream.writeFloats(getColors().getColor(SceneColors.SNAP_POINT_COLOR).getComponents(new float[4]));
        stream.writeBooleans(areGuidesVisible(), showDragGuides(), isDragging());
    }
    
    public Class resolveNativeClass()
    {
        return CursorTool.class;
    }

    public void markNativeClean()
    {
        d_nativeHelper.markNativeClean();
    }

    public void markNativeDirty()
    {
        d_nativeHelper.markNativeDirty();
    }
    
    protected void nativeConstructed(Class nativeType)
    {
        d_nativeHelper.nativeConstructed(nativeType);
    }
        
    public Integer getKey()
    {
        return d_nativeHelper.getKey();
    }

    /**
     * Start point and direction of a pick ray; the two-argument constructor keeps the objects it
     * is given without copying them.
     */
    public static class Ray
    {
        public final Point3d begin;
        public final Vector3d dir;

        public Ray()
        {
            begin = new Point3d();
            dir = new Vector3d();
        }

        public Ray(Point3d begin, Vector3d dir)
        {
            this.begin = begin;
            this.dir = dir;
        }
    }
}
