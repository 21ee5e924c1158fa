package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.mv.ModelView;
import eltabex.mv.displays.DisplayManager;
import eltabex.mv.displays.EventResult;
import eltabex.mv.displays.ManipulatorDisplay;
import eltabex.mv.displays.ManipulatorDisplayManager;
import eltabex.mv.snappers.PointSnapper;

import melvotra.geometry.AABox;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IdentityHashSet;

/**
 * ManipulatorManager
 */
public class ManipulatorManager
{
    /** Mediator for fetching selection. */
    private final PyroMod d_mediator;

    /** View for checking on projections and so on. */
    private View d_view;

    /** Current manipulator. */
    private IManipulator d_currentManip;
    
    /** The MV for which this manager is managing. */
    private final ModelView d_mv;

    /** The manipulator displays of the current manipulator, if any. */
    private ManipulatorDisplay d_manipDisp;

    /** The display system for manipulators. */
    private final ManipulatorDisplayManager d_manipDispMan;

    /** The original DisplayManager, cached here for regeneration purposes. */
    private final DisplayManager d_origDisplayMan;

    /** Our own temporary display system for the original (manipulated) objects
     * while they're being transformed. */
    private final DisplayManager d_tempDisplayMan;

    /** Snappable locations where grips are. */
    private final PointSnapper d_gripSnapper = new PointSnapper();

    /** Current Manipulation Tool, or null if none. Setting this causes the
     * manipulator for the current selection to be recreated.
     */
    private IManipulationTool d_currentManipTool;

    
    /**
     * Construct a new ManipulatorManager.
     *
     * @param mediator  The central repository.
     * @param mv the ModelView for which this is managing manipulators.
     * @param origScene      the scene used for the temporary displays.
     * @param manipScene      the scene for the manipulator displays.
     * @param origDisplayMan     the original DisplayManager, cached here for
     *                regeneration purposes.
     */
    public ManipulatorManager(PyroMod mediator, ModelView mv, ModelScene origScene,
        ModelScene manipScene, DisplayManager origDisplayMan)
    {
        d_mediator       = mediator;
        d_mv             = mv;
        d_manipDispMan   = new ManipulatorDisplayManager(manipScene);
        d_origDisplayMan = origDisplayMan;
        // The temporary manager shares the original's material display manager, so manipulated
        // objects keep the same materials.
        d_tempDisplayMan = new DisplayManager(mediator, mv, origScene, false,
            d_origDisplayMan.d_materialDispMan);
    }

    /**
     * Set and store the ManipulationTool that we should be using, and
     * regenerate the manipulators.
     *
     * @param  manipTool  the IManipulationTool to use.
     */
    public void setManipTool(IManipulationTool manipTool)
    {
        d_currentManipTool = manipTool;
        
        // The manipulator depends on the tool, so changing the tool rebuilds it at once.
        regenManipulators();
    }

    /** @return the GripSnapper that is constructed just for this class instance. */
    public PointSnapper getGripSnapper() { return d_gripSnapper; }

    /**
     * @param events the Events to process.
     * @param result the EventResult to mark as processed.
     */
    public void processEvents(Events events, EventResult result)
    {
        // We don't directly deal with the existence, transform, or material of
        // the objects we're manipulating.  We do need to regen our arrays if
        // the geometry changes because the handles could be at totally
        // different positions.
        boolean needRegen = false;

        // Check object changes
        if (!events.getAffectedChannels(IGeomSrc.class).isEmpty())
        {
            // Any change to a geometry source can move handles, so the manipulators are rebuilt.
            result.eventProcessed();
            needRegen = true;
        }

        // Check model component changes.
        for (EventChannel ec : events.getAffectedChannels(PyroMod.class))
        {
            result.eventProcessed();
            // Only a model-changed event forces a rebuild; other model events are consumed without
            // a redraw.
            if (ec.containsChange(PyroMod.EVT_MODEL_CHANGED)) needRegen = true;
            else result.noRedrawOnEvent();
        }

        // If necessary, regenerate the manipulators...
        if (needRegen) regenManipulators();

        // Let the manipulator display manager process the events.
        d_manipDispMan.processEvents(events, result);
    }

    /**
     * Set the View that we're dealing with.
     */
    public void setView(View view)
    {
        d_view = view;
        d_manipDispMan.setView(view);
        d_gripSnapper.setView(view);
    }

    /** Regenerates the manipulators from the current selection. */
    public void regenManipulators()
    {
        // Remove all current displays.
        d_manipDispMan.removeAll();
        // The old state is cleared before the tool check, so a null tool or a failed creation
        // leaves no stale manipulator or snap points.
        d_currentManip = null;
        d_manipDisp    = null;
        d_gripSnapper.clearPoints();

        // Ask the manipulation tool to make us a Manipulator from the
        // selected Objects.
        if (d_currentManipTool == null) return;
        // Deeply selected objects are used, so objects inside groups can be manipulated.
        List<? extends IGeomSrc> objs = d_mediator.getDeeplySelectedObjs(IGeomSrc.class);
        d_currentManip = d_currentManipTool.createManipulator(objs, IGeomSrc.class);

        // No manipulator can be made for this selection; displays and snap points stay empty.
        if (d_currentManip == null) return;
        d_manipDispMan.addDisplays(d_currentManip);
        d_manipDisp = d_manipDispMan.getDisplay(d_currentManip);

        // Set the points in the GripSnapper now.
        addManipulatorSnapPoints(d_currentManip);
    }

    /**
     * Adds the snap points from the grips of the handles of the given
     * manipulator.
     * @param manip the Manipulator whose snap points are to be added.
     */
    private void addManipulatorSnapPoints(IManipulator<?> manip)
    {
        // Each grip location is copied, so the snapper does not hold points that a grip may change
        // later.
        for (IHandle h : manip.getHandles())
        {
            for (IHandleGrip g : (Collection<IHandleGrip>) h.getGrips())
                d_gripSnapper.addPoint(new Point3d(g.getLocation()));
        }
    }

    /** Repaints the associated Scene. */
    private void repaint()
    {
        // Requires setView to have been called first.
        d_view.getSurface().repaint();
    }

    /** Updates the manipulators' positions, e.g. because the real object moved. */
    public void updateManipulators()
    {
        // Nothing to update until regenManipulators has produced both a manipulator and its
        // display.
        if (d_currentManip == null || d_manipDisp == null) return;

        // Otherwise, update the handle positions and add their grip points to
        // the grip snap system...
        d_manipDispMan.updateDisplays(d_currentManip);

        // And update the GripSnapper for the same thing.
        d_gripSnapper.clearPoints();
        // Snap points are rebuilt from scratch, because grips move with the manipulated object.
        addManipulatorSnapPoints(d_currentManip);

        repaint();
    }

    /**
     * Used to retrieve the nearest IHandleGrip of the given handles that the
     * mouse would grab onto.
     *
     * @param handles the handles whose grips are considered.
     * @param actionPos the screenPos where we want to grab a grip.
     * @param pixTolerance the tolerance in pixels where we will look.
     * @param gripsInTol if non-null, then all grips that are found within the
     *        given tolerance will be added to this set.
     * @param pos if non-null, a map of all the grips in gripsInTol to the
     *       distance on the screen from the action position of the mouse pointer.
     * @return nearest handle grip, or null if none is within the tolerance.
     */
    public IHandleGrip getClosestHandleGrip(Collection<? extends IHandle> handles,
        Point2d actionPos, double pixTolerance,
        Set<IHandleGrip> gripsInTol, Map<IHandleGrip, Double> pos)
    {
        // The small padding keeps grips lying exactly on the view boundary from being culled.
        AABox vv = getViewVolume(1e-05);
        
        // Convert the given tolerance (in pixels) to a distance in XY coordinates.
        double toTol = d_view.screenToView(pixTolerance);
        // Squared distances are compared, which avoids a square root per grip.
        double toTolSq = toTol * toTol;
        IHandleGrip closestGrip = null;
        double closestDistSq = Double.MAX_VALUE;
        double closestZ      = Double.MAX_VALUE;
        // The mouse position is in view coordinates, the same space as locInView, so XY distances
        // compare directly.
        Point3d screenPos = d_view.screenToView(new Point3d(actionPos.x, actionPos.y, 0));

        // Go through each handle's grips and check their distance from the
        // cursor.
        for (IHandle h : handles)
        {
            for (IHandleGrip g : (Collection<IHandleGrip>) h.getGrips())
            {
                // Find the location.
                Point3d locInView = d_view.worldToView(g.getLocation());

                // Ignore points that are getting culled here.
                if (vv.cull(locInView)) continue;

                // Compare my distance to the cursor to best closest distance.
                double squareDist = (locInView.x - screenPos.x)
                    * (locInView.x - screenPos.x)
                    + (locInView.y - screenPos.y)
                    * (locInView.y - screenPos.y);

                // A grip whose every direction points along the camera axis cannot be dragged on
                // screen, so it is never picked.
                if (squareDist <= toTolSq && !gripAlongCamNormal(g))
                {
                    // Add the grip to the set of grips in tolerance if that was
                    // requested.
                    if (gripsInTol != null) { gripsInTol.add(g); }

                    if (pos != null)
                    {
                        // The map holds the real distance, not the squared one.
                        pos.put(g,
                            new Double(Math.sqrt(squareDist)));
                    }

                    // The closest grip wins; on a tie, the one of the
                    // lowest Z.
                    boolean thisIsMinimum =
                        squareDist < closestDistSq
                            || (squareDist == closestDistSq && locInView.z < closestZ);
                    // Ties are broken by the smaller Z, the grip nearer the front of the view
                    // volume.
                    if (thisIsMinimum)
                    {
                        closestGrip   = g;
                        closestDistSq = squareDist;
                        closestZ      = locInView.z;
                    }
                }
            }
        }

        // Null if no grip lies within the tolerance.
        return closestGrip;
    }

    /**
     * Returns true if all directions of the given grip are along the camera
     * normal and it therefore should be culled (not able to be clicked on).
     * @param g the grip to check.
     * @return true if the grip is in the camera normal direction.
     */
    private boolean gripAlongCamNormal(IHandleGrip g)
    {
        // The angle is in radians, from 0 to pi; both directions along the axis count as parallel.
        Vector3d camNorm = d_view.getCamera().getViewVector();

        // Any direction not too close to the camera normal makes the grip usable.
        for (Vector3d dir : (Collection<Vector3d>) g.getConstrainingDirections())
        {
            // Directions within 0.01 rad of either orientation of the view vector count as
            // parallel.
            double angle = camNorm.angle(dir);
            // A single usable direction is enough to keep the grip.
            if (angle >= 0.01 && angle <= Math.PI - 0.01) return false;
        }

        // Also true when the grip has no directions, so grips with an empty direction list are
        // never picked.
        return true;
    }

    /**
     * Finds all visible handles whose grips are within a certain radius in
     * pixels of the mouse pointer position in actionPos and adds them to the
     * given Set handlesInTol.
     *
     * @param actionPos the screenPos of the mouse on the scene, used for
     *         finding grips.
     * @param pixTolerance how many pixels out a grip can be from actionPos but
     *         still be found.
     * @param handlesInTol a set to store found handles.
     */
    public void getHandlesWithGripsWithinTolerance(Point2d actionPos,
        double pixTolerance, Set<IHandle> handlesInTol)
    {
        // Leaves handlesInTol unchanged when there is no manipulator.
        if (d_currentManip == null || d_manipDisp == null) return;

        // The single-element list and the identity set are reused across handles to avoid
        // allocations. Identity is used because grips should not be equal to one another.
        Collection<IHandle> temp = new ArrayList<IHandle>();
        Set<IHandleGrip> gripsFound = new IdentityHashSet<IHandleGrip>();
        
        for (IHandle h : (Collection<IHandle>) d_currentManip.getHandles())
        {
            // Skip handles that aren't being drawn because they're not visible.
            if (!d_manipDisp.getDisplay(h).isVisible()) continue;

            // Find all the grips on this handle that are in the tolerance.
            gripsFound.clear();
            temp.clear(); temp.add(h);
            // Only whether any grip matched is needed, so no distance map is asked for.
            getClosestHandleGrip(temp, actionPos, pixTolerance, gripsFound, null);
            if (!gripsFound.isEmpty()) handlesInTol.add(h);
        }
    }

    /**
     * @see ManipulatorManager#getClosestHandle(int, int, double, Set, Map)
     */
    public IHandle getClosestHandle(int x, int y, double pixTolerance)
    {
        // Callers must ensure a manipulator exists; the full version asserts it.
        return getClosestHandle(x, y, pixTolerance, null, null);
    }

    /**
     * Used to retrieve the nearest visible IHandle on the current Manipulator
     * that the mouse would grab onto.
     *
     * @param x     the pixel x coordinate of the mouse
     * @param y the pixel y coordinate of the mouse
     * @param pixTolerance the tolerance in pixels where we will look.
     * @param handlesInTol if non-null, then all handles that are found within
     *              the given tolerance will be added to this set.
     * @param dist  if non-null, a map of all the handles in handlesInTol to the
     *        distance on the screen from the action position of the
     *        mouse pointer.
     * @return nearest handle
     */
    public IHandle getClosestHandle(int x, int y, double pixTolerance,
        Set<IHandle> handlesInTol, Map<IHandle, Double> dist)
    {
        // Callers must check for a manipulator first, since d_manipDisp is used below without a
        // null check.
        assert !(d_currentManip == null || d_manipDisp == null);

        // Search for the handle that is within the tolerance range and of the
        // lowest Z.
        
        IRenderSurface surface = d_view.getSurface();
        // The view spans -aspect to aspect in X, -1 to 1 in Y and 0 to 1 in Z. For example,
        // 800x600 gives X from -1.333 to 1.333.
        double aspect          = (double) surface.getWidth()
                               / (double) surface.getHeight();
        double minX            = -aspect;
        double toTol           = d_view.screenToView(pixTolerance);
        double toTolSq         = toTol * toTol;
        IHandle closestHandle  = null;
        double closestDistSq   = Double.MAX_VALUE;
        double closestZ        = Double.MAX_VALUE;
        Point3d screenPos      = d_view.screenToView(
            new Point3d((double) x, (double) y, 0));

        // Go through each handle and check its distance from the cursor.
        for (IHandle h : (Collection<IHandle>) d_currentManip.getHandles())
        {
            // Don't look for handles that are not drawn to the screen.
            if (!d_manipDisp.getDisplay(h).isVisible()) continue;
            
            Point3d locInView = d_view.worldToView(h.getLocation());

            // Skip handles outside the view volume.
            boolean visibleHandle =
                (!(locInView.x < minX) && !(locInView.x > aspect)
                && !(locInView.y < -1) && !(locInView.y > 1))
                && (!(locInView.z < 0) && !(locInView.z > 1));
            // Unlike grips, handles are tested against the unpadded volume.
            if (!visibleHandle) continue;

            // Compare my distance to the cursor to best closest distance.
            double squareDist = (locInView.x - screenPos.x) * (locInView.x - screenPos.x)
                + (locInView.y - screenPos.y) * (locInView.y - screenPos.y);
            if (squareDist <= toTolSq)
            {
                // Add the handle to the set of handles in tolerance if that was
                // requested.
                if (handlesInTol != null) { handlesInTol.add(h); }

                if (dist != null)
                {
                    dist.put(h, new Double(Math.sqrt(squareDist)));
                }

                // The closest handle wins; on a tie, the one of the
                // lowest Z.
                boolean thisIsMinimum =
                    squareDist < closestDistSq
                        || (squareDist == closestDistSq && locInView.z < closestZ);
                if (thisIsMinimum)
                {
                    closestHandle = h;
                    closestDistSq = squareDist;
                    closestZ      = locInView.z;
                }
            }
        }

        // Null if no visible handle lies within the tolerance.
        return closestHandle;
    }

    /**
     * Calls getClosestHandleGrip(grips, sp, ptol, null, null).
     *
     * @param  grips  the handles whose grips are considered.
     * @param  sp     the position to consider close to the grip.
     * @param  ptol   the pixel tolerance.
     */
    public IHandleGrip getClosestHandleGrip(Collection grips, Point2d sp, double ptol)
    {
        // Despite the parameter name, the collection holds handles whose grips are searched.
        return getClosestHandleGrip(grips, sp, ptol, null, null);
    }

    /** For this View and Scene, return the view volume as an AABox,
     *  within the given tolerance radius as a buffer so that clipping
     *  isn't too tight.
     *
     *  @param tolerance  the number of units in XYZ on what the tolerance
     *            should be for all sides (+/- to the extents on each axis).
     *  @return the view volume
     */
    public AABox getViewVolume(double tolerance)
    {
        // Uses the same bounds as the handle test, widened by tolerance on every side.
        IRenderSurface surface = d_view.getSurface();
        
        // Aspect ratio is W/H.
        double aspect   = (double) surface.getWidth()
                        / (double) surface.getHeight();
        // For example, 800x600 with tolerance 0.1 gives X -1.433..1.433, Y -1.1..1.1 and Z
        // -0.1..1.1.
        return new AABox(
            -aspect - tolerance, -1.0 - tolerance, 0.0 - tolerance,
            aspect + tolerance, 1.0 + tolerance, 1.0 + tolerance);
    }

    
    /**
     * Starts displaying the manipulated objects in {@link #d_tempDisplayMan},
     * then updates the display.
     *
     * @param objMap      The original-object-to-temp-object mapping supplied
     *                by the Manipulator.
     * @param objType     the type of objMap's key set
     * @param origObjsStay true if the original objects will stay in the
     *                normal {@link #d_origDisplayMan}.
     * @param useScenegraph true if the transform on the scenegraph should be
     *                changed instead of updating displays from objects.
     * @param sceneTransform the transform to apply to the {@link #d_tempDisplayMan}
     *                scene (if useScenegraph is true).
     */
    public <T extends IGeomSrc> void beginManipulationDisplay(Map<T, T> objMap,
        Class<T> objType, boolean origObjsStay, boolean useScenegraph,
        Matrix4d sceneTransform)
    {
        // The originals are hidden unless they stay, so the old and new shapes are not both drawn.
        if (!origObjsStay)
            d_origDisplayMan.removeFromScene(objMap.keySet());
        
        // In scenegraph mode the original displays are moved under the temporary scene's
        // transform. Otherwise the temp objects get displays of their own.
        if (useScenegraph)
            d_tempDisplayMan.getScene().addObjects(
                d_origDisplayMan.getDisplays(objMap.keySet()));
        else
            d_tempDisplayMan.add(objMap.values());

        // Applies the first transform or update right away, so the first frame already shows the
        // manipulated state.
        updateManipulationDisplay(objMap, objType, origObjsStay, useScenegraph,
            sceneTransform);
    }

    /**
     * Updates the temporary display of the manipulated objects, then updates
     * all the manipulator positions and the view.
     *
     * @param objMap      The original-object-to-temp-object mapping supplied
     *                by the Manipulator.
     * @param objType     the type of objMap's key set
     * @param origObjsStay true if the original objects will stay in the
     *                normal {@link #d_origDisplayMan}.
     * @param useScenegraph true if the transform on the scenegraph should be
     *                changed instead of updating displays from objects.
     * @param sceneTransform the transform to apply to the {@link #d_tempDisplayMan}
     *                scene (if useScenegraph is true).
     */
    public <T> void updateManipulationDisplay(Map<T, T> objMap,
        Class<T> objType, boolean origObjsStay, boolean useScenegraph,
        Matrix4d sceneTransform)
    {
        // The mode must match the one given to beginManipulationDisplay.
        if (useScenegraph)
            d_tempDisplayMan.getScene().setTransform(sceneTransform);
        else
            d_tempDisplayMan.updateDisplays(objMap.values());

        // Handles follow the temporary objects before the repaint.
        updateManipulators();
        
        repaint();
    }

    /**
     * Undoes what {@link #beginManipulationDisplay(Map, Class, boolean,
     * boolean, Matrix4d)} and {@link #updateManipulationDisplay(Map, Class,
     * boolean, boolean, Matrix4d)} do, restoring the original objects to the
     * original scene unless they are kept hidden.
     */
    public <T> void endManipulationDisplay(Map<T, T> objMap,
        Class<T> objType, boolean useTransform, boolean origObjsKeptHidden,
        boolean useScenegraph)
    {
        // Must mirror how beginManipulationDisplay added the objects, or displays are left behind
        // in the temporary scene.
        if (useScenegraph)
        {
            d_tempDisplayMan.getScene().removeObjects(
                d_origDisplayMan.getDisplays(objMap.keySet()));
        }
        else
            d_tempDisplayMan.remove(objMap.values());
        
        // Originals return to the normal scene unless the caller keeps them hidden.
        if (!origObjsKeptHidden)
            d_origDisplayMan.addToScene(objMap.keySet());
        
        // The transform is cleared so the next manipulation starts from identity.
        d_tempDisplayMan.getScene().setTransform(null);

        // Without a transform to apply, the displays are refreshed from the objects, or the
        // manipulators in scenegraph mode.
        if (!useTransform)
        {
            if (useScenegraph)
                updateManipulators();
            else
                d_origDisplayMan.updateDisplays(objMap.keySet());
        }
        
        repaint();
    }
}
