package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;

import melvotra.util.AUndoableTask;

/**
 * FilterGeomTask shows only selected objects.
 */
public class FilterGeomTask extends AUndoableTask {

    /** modified domain object. */
    private final PyroMod d_mediator;

    /** objects to make visible */
    private final List<? extends IGeomSrc> d_selObjs;

    /** all geometry objects of the domain at the time of the run */
    private List<? extends IGeomSrc> d_allObjs;

    /** stores old visibility */
    private boolean[] d_oldVisible;

    /**
     * Copies the selection so later changes to the caller's collection do not alter what run
     * shows.
     */
    public FilterGeomTask(PyroMod mediator,
                          Collection<? extends IGeomSrc> selObjs) {
        d_mediator = mediator;
        d_selObjs = new ArrayList<IGeomSrc>(selObjs);
    }

    public boolean canUndo() {
        return true;
    }

    public void undo() {
        d_mediator.pauseUpdates();

        // Relies on d_allObjs keeping the order used in run, so each saved flag returns to its own
        // object; undo before run would fail on the null list.
        int i = 0;
        for (IGeomSrc val : d_allObjs)
            val.setVisible(d_oldVisible[i++]);
        d_oldVisible = null;
        d_allObjs = null;
        d_mediator.resumeUpdates();
    }

    public int getEst() {
        return 0;
    }

    /**
     * make selected objects visible while hiding all others.
     */
    public void run() {
        // Snapshots the geometry list so undo restores exactly the objects seen here, even if the
        // domain changes later.
        d_allObjs = new ArrayList<IGeomSrc>(d_mediator.getAllGeom(true));
        d_oldVisible = new boolean[d_allObjs.size()];
        d_mediator.pauseUpdates();
        // hide the world and save visibilities:
        int i = 0;
        // Visibility is saved before hiding; reversing these two lines would save false for every
        // object.
        for (IGeomSrc val : d_allObjs) {
            d_oldVisible[i++] = val.isVisible();
            val.setVisible(false);
        }
        // show selObjects:
        for (IGeomSrc val : d_selObjs)
            val.setVisible(true);

        d_mediator.resumeUpdates();
    }
}
