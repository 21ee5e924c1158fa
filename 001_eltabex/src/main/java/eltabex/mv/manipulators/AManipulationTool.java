/*
 * Drives direct editing of geometry through manipulator handles and grips in a model view, as a
 * snapping cursor tool. Mouse moves highlight handles near the cursor and pick the closest grip,
 * which also selects the current manipulator. A left press on that grip arms editing, and the
 * first drag starts the manipulation. Each drag moves the grip, then the handle, and refreshes the
 * temporary display. Release commits through the manipulator's finishing task, run by the task
 * manager, and Escape cancels. Subclasses tune cloning, transforms, snapping and cursor locking
 * through the protected hooks and supply the task description.
 */
package eltabex.mv.manipulators;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeomSrc;
import eltabex.mv.ModelView;
import eltabex.mv.tools.SnappingCursorTool;

import melvotra.geometry.Util;
import melvotra.gui.Application;
import melvotra.util.IdentityHashSet;
import melvotra.util.Task;

public abstract class AManipulationTool extends SnappingCursorTool implements IManipulationTool {
    private final ManipulatorManager d_manipMan;

    /**
     * True from the first drag after an armed press until stopManipulating; while set,
     * mousePressed skips the base class and mouseExited leaves the grip display in place.
     */
    private boolean d_editingObject;
    private IManipulator d_manipulator;
    private Set<? extends IHandle> d_editHandles;
    private IHandleGrip d_editGrip;
    /**
     * Only forceSnapPoint sets this, and only for the length of its snapPoint call, so shouldSnap
     * returns false at every other time.
     */
    private boolean d_snapPoint;
    private boolean d_editingCancelled;
    /**
     * Set by a left press while a grip is active; the next drag starts manipulation if this is
     * set, and a drag without it only repaints.
     */
    private boolean d_editingStarted;

    /**
     * Handles light up when a grip lies within the wider view tolerance, but a grip becomes the
     * edit grip only within the smaller edit tolerance, which also bounds grip snapping.
     */
    private static final double GRIP_VIEW_TOL = 18;
    private static final double GRIP_EDIT_TOL = 10;

    public AManipulationTool(ModelView view, ManipulatorManager manipMan) {
        super(view);
        d_editingObject = false;
        d_manipulator = null;
        d_editHandles = new IdentityHashSet<IHandle>();
        d_editGrip = null;
        d_snapPoint = false;
        d_manipMan = manipMan;
        d_editingCancelled = false;
        d_editingStarted = false;
    }

    protected abstract String getTaskDesc();

    /*******************************Manipulator Hooks*******************************/
    protected void editingCommitted(MouseEvent evt) {
    }

    protected boolean cloneMode() {
        return false;
    }

    protected boolean transformsOnly() {
        return false;
    }

    protected Matrix4d getTransform() {
        return null;
    }

    // explicitly set by tools that would need snapGrip
    protected boolean shouldSnapGrip(IHandleGrip grip) {
        return false;
    }
    
    // overridden by tools that should not snap the handle
    protected boolean shouldSnapHandle(IHandle handle) {
        return true;
    }
    
    protected boolean shouldLockCursorToGrip(IHandleGrip grip) {
        return true;
    }

    /*******************************Basic Methods*******************************/
    public ManipulatorManager getManipMan() {
        return d_manipMan;
    }

    public <T extends IGeomSrc> void setCurrentManipulator(IManipulator<T> manip) {
        // Swapping manipulators mid-drag would leave the running manipulation without its owner,
        // hence the assertion.
        assert !isManipulating();
        d_manipulator = manip;
        // Resets the edit handles to an empty set so later code that iterates them, such as
        // stopGripDisplay, can run before manipulateWith sets them again.
        d_editHandles = new IdentityHashSet<IHandle>();
        d_editGrip = null;
    }

    protected IManipulator getCurrentManipulator() {
        return d_manipulator;
    }

    protected Set<? extends IHandle> getCurrentHandles() {
        return d_editHandles;
    }

    protected IHandleGrip getCurrentGrip() {
        return d_editGrip;
    }

    protected boolean isManipulating() {
        return d_editingObject;
    }

    protected boolean wasEditingCancelled() {
        return d_editingCancelled;
    }

    protected boolean wasEditingStarted() {
        return d_editingStarted;
    }

    // allow manipulation to control snap
    public boolean shouldSnap() {
        return d_snapPoint && super.shouldSnap();
    }

    protected boolean useQuickRepaint() {
        return true;
    }

    /*******************************Event Handling*******************************/
    public void activate() {
        super.activate();
        d_manipMan.regenManipulators();
    }

    public void deactivate() {
        super.deactivate();
        d_manipMan.regenManipulators();
    }

    public void mouseExited(MouseEvent evt) {
        pauseRepaint();
        super.mouseExited(evt);

        // During a drag, or with no manipulator, the highlight state is kept and only repainted;
        // otherwise leaving the view drops the hover highlight.
        if (d_editingObject || d_manipulator == null) {
            repaintSurface();
        } else
            stopGripDisplay();

        resumeRepaint();
    }

    /**
     * Undoes manipulateWith: it deactivates the grip, sets every edit handle back to display mode
     * 0, empties the set and forgets the manipulator, so a press can no longer arm editing.
     */
    protected void stopGripDisplay() {
        if (d_editGrip != null) {
            d_editGrip.setActive(false);
            d_editGrip = null;
        }
        for (IHandle handle : d_editHandles)
            handle.setDisplayMode(0);
        d_editHandles.clear();
        d_manipMan.updateManipulators();
        repaintSurface();
        d_manipulator = null;
    }

    public void keyReleased(KeyEvent evt) {
        super.keyReleased(evt);
        performKeyReleased(evt);
    }

    protected void performKeyReleased(KeyEvent evt) {
    }

    public void keyPressed(KeyEvent evt) {
        super.keyPressed(evt);
        performKeyPressed(evt);
    }

    protected void performKeyPressed(KeyEvent evt) {
        // Escape ends a drag in progress without commit; the release that follows then skips
        // editingCommitted, because stopManipulating marks the edit as cancelled.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
            stopManipulating(false);
    }

    protected boolean testMouseCloseToHandles() {
        IdentityHashSet<IHandle> handleSet = new IdentityHashSet<IHandle>();
        // Collects the handles near the cursor, then hands them, with the closest grip (or null),
        // to manipulateWith, whose result is returned.
        d_manipMan.getHandlesWithGripsWithinTolerance(getP12d(), GRIP_VIEW_TOL, handleSet);
        return manipulateWith(handleSet, d_manipMan.getClosestHandleGrip(handleSet, getP12d(), GRIP_EDIT_TOL));
    }

    protected void manipulateWith(IHandle handle, IHandleGrip grip) {
        // A fresh set is needed because manipulateWith keeps the set it receives as the edit set.
        Set<IHandle> handleSet = new IdentityHashSet<IHandle>(1);
        handleSet.add(handle);
        manipulateWith(handleSet, grip);
    }

    protected boolean manipulateWith(Set<? extends IHandle> handleSet, IHandleGrip grip) {
        Set<IManipulator> manips = new IdentityHashSet<IManipulator>();

        // Handles that were highlighted but are no longer near the cursor go back to mode 0; their
        // manipulators are gathered so that manipulators will be updated.
        Set<IHandle> handlesToGray = new IdentityHashSet<IHandle>();
        handlesToGray.addAll(d_editHandles);
        handlesToGray.removeAll(handleSet);
        for (IHandle handle : handlesToGray) {
            handle.setDisplayMode(0);
            manips.add(handle.getAttachedManipulator());
        }

        // highlight the handles now under the cursor
        Object toGrow = null;
        for (IHandle handle : handleSet) {
            handle.setDisplayMode(1);
            manips.add(handle.getAttachedManipulator());
        }
        // The caller's set is stored as is, so a later stopGripDisplay clears this same set.
        d_editHandles = handleSet;

        // On a grip change, the old grip is deactivated and the new one activated, and the current
        // manipulator becomes the new grip's owner, or null when no grip is near.
        if (grip != d_editGrip) {
            if (d_editGrip != null) {
                d_editGrip.setActive(false);
                manips.add(d_editGrip.getAttachedHandle().getAttachedManipulator());
            }
            if (grip != null) {
                grip.setActive(true);
                manips.add(grip.getAttachedHandle().getAttachedManipulator());
            }
            d_editGrip = grip;
            if (d_editGrip != null)
                d_manipulator = d_editGrip.getAttachedHandle().getAttachedManipulator();
            else
                d_manipulator = null;
        }

        // An empty set means nothing was or is highlighted and the grip did not change, so the
        // caller handles any repaint itself.
        if (manips.size() > 0) {
            d_manipMan.updateManipulators();
            repaintSurface();
            return true;
        }
        return false;
    }

    public void mouseMoved(MouseEvent evt) {
        pauseRepaint();
        super.mouseMoved(evt);
        // When manipulateWith did nothing, the surface is still repainted so the moved cursor is
        // drawn.
        if (!testMouseCloseToHandles())
            repaintSurface();
        resumeRepaint();
    }

    public void mousePressed(MouseEvent evt) {
        // During a drag the base press handling is skipped, so a second button does not disturb
        // the running edit.
        if (!d_editingObject)
            super.mousePressed(evt);
        performMousePressed(evt);
    }

    protected boolean manipulationCanStart() {
        // Editing can only be armed with a manipulator, a grip and a non-empty handle set, which
        // is the state manipulateWith leaves when a grip is within edit tolerance.
        return d_manipulator != null && d_editGrip != null && d_editHandles != null && !(d_editHandles.isEmpty());
    }

    protected void performMousePressed(MouseEvent evt) {
        if (d_editGrip == null)
            return;

        // Only the left button arms editing; other buttons leave the flags as they are.
        if (evt.getButton() != MouseEvent.BUTTON1)
            return;

        if (manipulationCanStart())
            d_editingStarted = true;
    }

    protected void startManipulating(InputEvent ie) {
        d_editingStarted = true;
        d_editingObject = true;
        setConsumeEvents(true);
        // If the manipulator returns a result, the manager starts showing the temporary objects
        // mapped from the originals, with this tool's clone, transform-only and matrix settings;
        // otherwise only manipulators are updated.
        if (d_manipulator.startManipulating(d_editGrip) != null)
            d_manipMan.beginManipulationDisplay(d_manipulator.getOriginalToTempMap(),
                                                d_manipulator.getObjectType(),
                                                cloneMode(), transformsOnly(), getTransform());
        else {
            d_manipMan.updateManipulators();
            repaintSurface();
        }
    }

    public void mouseDragged(MouseEvent evt) {
        pauseRepaint();
        super.mouseDragged(evt);
        performMouseDragged(evt);
        resumeRepaint();
    }

    protected void performMouseDragged(MouseEvent evt) {
        // A drag that did not start on an armed grip just repaints the cursor.
        if (!d_editingStarted) {
            repaintSurface();
            return;
        }

        // Manipulation starts lazily on the first drag, so a press and release without moving goes
        // to editingCommitted instead.
        if (!d_editingObject)
            startManipulating(evt);

        boolean editedGeom = false;
        boolean applyCursorToGrip = false;
        Point3d cursorPoint = new Point3d(getP1().x, getP1().y, getP1().z);

        // Grip snapping is forced here because shouldSnap is otherwise false; a null snap leaves
        // the raw cursor point.
        if (shouldSnapGrip(d_editGrip)) {
            Point3d gripSnap = forceSnapPoint(cursorPoint);
            if (gripSnap != null)
                cursorPoint = gripSnap;
        }

        // The cursor is constrained in view relative to the grip's current location, and the grip
        // gets the view direction at that point.
        Point3d gripPoint = getView().constrainPointToView(d_editGrip.getLocation(), cursorPoint);
        Vector3d viewVec = getView().getCamera().getViewVector(gripPoint);
        editedGeom = d_editGrip.modifyGripLocation(viewVec, gripPoint);
        // Only after the grip changed is the attached handle re-snapped and re-constrained, so
        // that it settles on a snapped position too.
        if (editedGeom) {
            Point3d handlePoint = new Point3d(d_editGrip.getAttachedHandle().getLocation());

            if (shouldSnapHandle(d_editGrip.getAttachedHandle())) {
                Point3d handleSnap = forceSnapPoint(handlePoint);
                if (handleSnap != null)
                    handlePoint = handleSnap;
            }

            Point3d conHandlePoint = getView().constrainPointToView(d_editGrip.getAttachedHandle().getLocation(), handlePoint);
            Vector3d conHandleViewVec = getView().getCamera().getViewVector(conHandlePoint);
            d_editGrip.modifyHandleLocation(conHandleViewVec, conHandlePoint);
        }
        // By default the drawn cursor follows the grip's new location rather than the raw cursor
        // point, so it never seems to run ahead of a clamped grip.
        applyCursorToGrip = shouldLockCursorToGrip(d_editGrip);
        
        Point3d cursorPos;
        if (applyCursorToGrip)
            cursorPos = d_editGrip.getLocation();
        else
            cursorPos = cursorPoint;
        
        setCursorPos(new Point3d(cursorPos));
        
        if (editedGeom) {
            // Grips that edit objects refresh the temporary display; other grips only change
            // manipulator state.
            if (d_editGrip.modifiesObjects()) {
                d_manipMan.updateManipulationDisplay(d_manipulator.getOriginalToTempMap(),
                                                     d_manipulator.getObjectType(),
                                                     cloneMode(), transformsOnly(), getTransform());
                repaintSurface();
            } else {
                d_manipMan.updateManipulators();
                repaintSurface();
            }
        } else {
            repaintSurface();
        }

    }

    public void mouseReleased(MouseEvent evt) {
        pauseRepaint();
        super.mouseReleased(evt);
        performMouseReleased(evt);
        resumeRepaint();
    }

    protected void performMouseReleased(MouseEvent evt) {
        if (d_editingObject) {
            // A non-left release during a drag returns before the flags are reset, so the drag
            // keeps going until the left button is released.
            if (evt.getButton() != MouseEvent.BUTTON1)
                return;

            stopManipulating(true);
        } else if (!d_editingCancelled)
            editingCommitted(evt);

        // Both flags are reset after every handled release, so a cancel only suppresses the one
        // release that follows it.
        d_editingStarted = false;
        d_editingCancelled = false;
        repaintSurface();
    }

    // if not committed the manipulation counts as cancelled, otherwise the resulting task is executed
    protected void stopManipulating(boolean commit) {
        d_editingStarted = false;

        if (d_editingObject) {
            d_editingCancelled = !commit;
            // The manipulator is readied first, then the temporary display is ended, and only
            // after that is the finishing task requested.
            d_manipulator.prepareForManipulationFinish(commit);

            if (d_editGrip.modifiesObjects())
                d_manipMan.endManipulationDisplay(d_manipulator.getOriginalToTempMap(),
                                                  d_manipulator.getObjectType(),
                                                  commit, cloneMode(), transformsOnly());

            PyroMod pyroMod = ((EltaBex) Application.getApp()).getMediator();
            Task task = d_manipulator.taskFinishManipulating(commit);

            // A null task means nothing to apply, so the edit is treated as cancelled; otherwise
            // it runs through the mediator's task manager under this tool's description.
            if (task == null)
                d_editingCancelled = true;
            else
                pyroMod.getTaskManager().exec(task, getTaskDesc());

            d_editingObject = false;
            // Re-checks the cursor against handles so the highlight matches the geometry after the
            // edit.
            testMouseCloseToHandles();
        }

        // Event consuming is switched off on every call, even when no drag was running.
        setConsumeEvents(false);
    }

    // manually force a snap, if found the snap point is returned otherwise null is returned
    protected Point3d forceSnapPoint(Point3d startPoint) {
        // The old flag is restored after the call, so a forced snap does not leave snapping
        // enabled.
        boolean diffToForcedSnap = d_snapPoint;
        d_snapPoint = true;
        Point3d forcedSnap = snapPoint(startPoint);
        d_snapPoint = diffToForcedSnap;

        return forcedSnap;
    }

    // snaps to the closer of the grid snap point and the manipulator grip snap point
    protected Point3d snapPoint(Point3d currentPoint) {
        if (!canSnap())
            return null;

        // During a drag only the base class snapping applies, so the manipulator's own grips do
        // not attract the point being dragged.
        if (isManipulating())
            return super.snapPoint(currentPoint);
        else {
            // use grid and grips to snap objects to other objects
            Point3d gridSnap = super.snapPoint(currentPoint);
            Point3d manipSnap = d_manipMan.getGripSnapper().getSnapPoint(currentPoint, getView().getCamera().getViewVector(), GRIP_EDIT_TOL);
            return Util.getClosestPoint(getView(), currentPoint, GRIP_EDIT_TOL, new Point3d[] { gridSnap, manipSnap });
        }
    }
}
