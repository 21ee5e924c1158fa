/*
 * Gives every grid in the collection six hidden vents, one on each face of its bounding box, all
 * using the OPEN surface, and then selects them. The vents are built when queueBeginRuntimeTasks
 * runs, which queues one subtask that adds them to the domain keyed by grid, followed by one that
 * selects all of them; the add is queued ahead of the selection.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Vent;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;
import melvotra.util.CompositeTask;
import melvotra.util.LinkedIdentityHashMap;

/**
 * create boundary vents for each grid
 */
public class OpenGridsTask extends CompositeTask {
    /**
     * parent object for grid boundary vents
     */
    private static final String GRID_BOUNDARY_VENT_PARENT = "Grid Boundary Vents";

    /**
     * grids to modify
     */
    private final Collection<? extends Grid> d_grids;

    /**
     * domain and task owner
     */
    private final PyroMod d_mediator;

    public OpenGridsTask(PyroMod mediator,
                         Collection<? extends Grid> grids) {
        super(mediator);
        d_grids = grids;
        d_mediator = mediator;
    }

    /**
     * A face arrives as corner points; their axis-aligned bounds give the rectangle's min and max
     * corners, so a face lying in one plane becomes a flat rectangle.
     */
    private static AARectangle toRect(Point3d[] src) {
        AABox aab = new AABox();
        aab.add(src);
        return AARectangle.construct(aab.getMin(), aab.getMax());
    }

    protected void queueBeginRuntimeTasks() {
        // With no grids nothing is queued, not even an empty selection.
        if (d_grids.isEmpty())
            return;

        /* cache open surface */
        Surface open = d_mediator.getSurfaceMgr().get("OPEN");

        /* vents by grid */
        Collection<Vent> allVents = new ArrayList<Vent>();
        Map<Grid, Collection<Vent>> ventsMap = new LinkedIdentityHashMap<Grid, Collection<Vent>>();

        /* add the vents */
        for (Grid grid : d_grids) {
            // Face order is min X, max X, min Y, max Y, min Z, max Z; the six vents below take the
            // faces in that order and are named after the grid and face.
            Point3d[][] faces = grid.getGeom().getBoundingBox(
                    new AABox()).getFaces(); // minx,maxx,miny,maxy...
            Vent minX = new Vent("Vent Min X for " + grid.getName(),
                    open, toRect(faces[0]));
            Vent maxX = new Vent("Vent Max X for " + grid.getName(),
                    open, toRect(faces[1]));
            Vent minY = new Vent("Vent Min Y for " + grid.getName(),
                    open, toRect(faces[2]));
            Vent maxY = new Vent("Vent Max Y for " + grid.getName(),
                    open, toRect(faces[3]));
            Vent minZ = new Vent("Vent Min Z for " + grid.getName(),
                    open, toRect(faces[4]));
            Vent maxZ = new Vent("Vent Max Z for " + grid.getName(),
                    open, toRect(faces[5]));
            // Visibility is the only property changed after construction; every new vent starts
            // hidden.
            minX.setVisible(false);
            maxX.setVisible(false);
            minY.setVisible(false);
            maxY.setVisible(false);
            minZ.setVisible(false);
            maxZ.setVisible(false);

            List<Vent> vents = Arrays.asList(minX, maxX, minY, maxY,
                    minZ, maxZ);
            ventsMap.put(grid, vents);
            allVents.addAll(vents);
        }

        /* add vents to domain */
        addTask(new AddGridBoundaryVentsTask(d_mediator,
                ventsMap));

        /* select new vents */
        addTask(new SelectTask(d_mediator, allVents));
    }
}
