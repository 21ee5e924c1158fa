/*
 * Replaces selected holes and obstructions with their rasterized form. When it begins, it installs
 * the given rasterization options on the domain, rasterizes either all selected objects together
 * or each on its own depending on mergeIdentical, queues the subtasks that apply the results, then
 * puts the previous options back, all inside one pause of updates. Results are applied either by
 * swapping geometry, surfaces and colors on the existing object or by removing sources and adding
 * new objects.
 */
package eltabex.domain.tasks;

import java.awt.Color;
import java.util.Collection;
import java.util.Vector;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.FDSObjectCollection;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.RasterizationOptions;

import melvotra.geometry.objs.IGeom;
import melvotra.util.AUndoableTask;
import melvotra.util.CompositeTask;
import melvotra.util.Task;

/**
 * rasterize obstructions
 */
public class RasterizeTask extends CompositeTask<PyroMod> {
    /**
     * domain to modify
     */
    private final PyroMod d_pyMod;
    /**
     * rasterization properties
     */
    private final RasterizationOptions d_props;
    /**
     * selected objects to modify
     */
    private final Collection<? extends FDSObject> d_objs;

    public RasterizeTask(PyroMod mediator,
                         Collection<? extends FDSObject> objs,
                         RasterizationOptions rastOptions) {
        super(mediator);

        d_pyMod = mediator;
        // The selection is copied, so later changes to the caller's collection do not alter what
        // is rasterized.
        d_objs = new Vector<FDSObject>(objs);
        d_props = rastOptions;
    }

    public int getEst() {
        return 1;
    }

    protected void queueBeginRuntimeTasks() {
        d_pyMod.pauseUpdates();

        /* save old properties */
        RasterizationOptions oldProps = d_pyMod.getRastOptions();
        // The options are swapped under a nested pause taken with false, while the outer pause
        // from above stays held until the end of the method.
        d_pyMod.pauseUpdates(false);
        d_pyMod.setRastProps(d_props);
        d_pyMod.resumeUpdates();

        if (d_props.mergeIdentical)
            rasterizeAsOne();
        else
            rasterizeSeparately();
        // restore old properties
        d_pyMod.pauseUpdates(false);
        // Restored only after rasterizing, since the queued subtasks already hold their results;
        // the domain keeps its own options once this method returns.
        d_pyMod.setRastProps(oldProps);
        d_pyMod.resumeUpdates();

        d_pyMod.resumeUpdates();
    }

    private static boolean isEmptyParent(FDSObject node) {
        if (!(node instanceof FDSComposite))
            return false;
        for (FDSObject child : ((FDSComposite) node).getMembers())
            if (!isEmptyParent(child))
                return false;
        return true; // all children are empty
    }

    /**
     * A rasterization may have several sources. With one source the result replaces it as in a
     * separate conversion; with more, every source is removed and the single result, if any, is
     * added under the sources' common parent, or under the top-level obstructions when they share
     * none.
     */
    private void rasterizeAsOne() {
        // rasterize all objects together
        for (FDSObjectRasterization rasterization : d_pyMod
                .getRasterizations().rasterize(d_objs)) {
            // get results
            FDSObject newObj = rasterization
                    .getFrags(d_props.geomGroups);

            // replace old with new
            if (rasterization.sources.size() == 1) { // normal conversion
                // ( 0 or 1 -> 1)
                addTask(newConvertTask(
                        rasterization.sources.get(0), newObj));
            } else { // many -> many(0 or 1) conversion
                // restore or delete old objects:
                for (FDSObject obj : rasterization.sources)
                    addTask(obj.getParent().taskRemove(obj,
                            null));

                // replace old(s) with new
                if (newObj != null) {
                    FDSComposite owner = FDSComposite
                            .getCommonParentFromRoot(
                                    rasterization.sources,
                                    d_pyMod.getObstructions());
                    if (owner == null)
                        owner = d_pyMod.getObstructions();
                    addTask(owner.taskAdd(newObj));
                }
            }
        }
    }

    /**
     * Rasterizes each object of the selection on its own; an object for which the rasterizer
     * returns null is left untouched.
     */
    private void rasterizeSeparately() {
        FDSRasterization rasters = d_pyMod.getRasterizations();
        for (FDSObject obj : new FDSObjectCollection<FDSObject>(d_objs,
                true, FDSObject.class)) {
            // rasterize old obj
            FDSObjectRasterization rasterization = rasters
                    .rasterize(obj);
            if (rasterization == null)
                continue; // not a rasterizer???

            // replace old with new
            addTask(newConvertTask(
                    obj,
                    rasterization.getFrags(d_props.geomGroups)
            ));
        }
    }

    /**
     * A null or composite result cannot be applied in place, so the old object is removed, with
     * the result passed as taskRemove's second argument where other callers pass null. Otherwise
     * the old object keeps its identity and only receives the new geometry, colors and, for
     * obstructions, surfaces; newObj is cast to the same kind as oldObj.
     */
    private static Task newConvertTask(FDSObject oldObj,
                                       FDSObject newObj) {
        if (newObj == null || newObj instanceof FDSComposite)
            return oldObj.getParent()
                    .taskRemove(oldObj, newObj);

        else {
            if (oldObj instanceof IObstruction) {
                IObstruction oldObst = (IObstruction) oldObj;
                IObstruction newObst = (IObstruction) newObj;
                return new SetObstGeomTask(oldObst, newObj
                        .getGeom(), newObst.getSurfaces(),
                        newObst.getColors());
            } else {
                IHole oldHole = (IHole) oldObj;
                return new SetHoleGeomTask(oldHole, newObj
                        .getGeom(), newObj.getColors());
            }
        }
    }

    /**
     * run swaps the stored geometry and colors with the hole's current ones, so running again
     * restores the earlier state and undo just calls run: with the hole at A and B stored, run
     * leaves the hole at B with A stored, and undo returns it to A with B stored. Updates are
     * paused only while the hole belongs to a domain.
     */
    private static class SetHoleGeomTask extends AUndoableTask {
        private final IHole d_hole;
        private IGeom d_newGeom;
        private Color[] d_newColors;

        public SetHoleGeomTask(IHole hole, IGeom newGeom,
                               Color[] newColors) {
            d_hole = hole;
            d_newGeom = newGeom;
            d_newColors = newColors;
        }

        public void run() {
            IGeom newGeom = d_newGeom;
            Color[] newColors = d_newColors;
            d_newGeom = d_hole.getGeom();
            d_newColors = d_hole.getColors();
            if (d_hole.getDomain() != null)
                d_hole.getDomain().pauseUpdates();
            d_hole.setGeom(newGeom);
            d_hole.setColors(newColors);
            if (d_hole.getDomain() != null)
                d_hole.getDomain().resumeUpdates();
        }

        public void undo() {
            run();
        }
    }

    /**
     * Same swap as SetHoleGeomTask, extended to surfaces, so undo again simply reruns run.
     */
    private static class SetObstGeomTask extends AUndoableTask {
        private final IObstruction d_obst;
        private IGeom d_newGeom;
        private Surface[] d_newSurfs;
        private Color[] d_newColors;

        public SetObstGeomTask(IObstruction obst, IGeom newGeom,
                               Surface[] newSurfs, Color[] newColors) {
            d_obst = obst;
            d_newGeom = newGeom;
            d_newSurfs = newSurfs;
            d_newColors = newColors;
        }

        public void run() {
            IGeom newGeom = d_newGeom;
            Surface[] newSurfs = d_newSurfs;
            Color[] newColors = d_newColors;
            d_newGeom = d_obst.getGeom();
            d_newSurfs = d_obst.getSurfaces();
            d_newColors = d_obst.getColors();
            if (d_obst.getDomain() != null)
                d_obst.getDomain().pauseUpdates();
            d_obst.setGeom(newGeom);
            d_obst.setColors(newColors);
            d_obst.setSurfaces(newSurfs);
            if (d_obst.getDomain() != null)
                d_obst.getDomain().resumeUpdates();
        }

        public void undo() {
            run();
        }
    }
}
