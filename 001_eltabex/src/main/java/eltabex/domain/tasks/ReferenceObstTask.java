/*
 * Replaces the current selection with every object that depends on any of the given objects,
 * limited to the kinds listed in s_selectableTypes. Dependencies come from one snapshot taken for
 * the whole input, and results collect in a single set, so an object reached from several inputs
 * is selected once.
 */
package eltabex.domain.tasks;

import java.util.Collection;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.reaction.Reaction;

import melvotra.util.AOneTimeTask;
import melvotra.util.IdentityHashSet;
import melvotra.util.TypeFilter;

/**
 * selects all important PyrObjects that reference this object
 */
public class ReferenceObstTask extends AOneTimeTask {
    private final PyroMod d_mediator;
    private final Collection<? extends IPyroObject> d_selObjs;

    /**
     * selectable types
     */
    private static final Class<? extends IPyroObject>[] s_selectableTypes = new Class[]{
            Reaction.class, Grid.class, FDSObject.class,
            IDevice.class, ControlBridge.class, Material.class,
            Surface.class};

    public ReferenceObstTask(PyroMod mediator,
                             Collection<? extends IPyroObject> obsts) {
        d_mediator = mediator;
        d_selObjs = obsts;
    }

    public int getEst() {
        return 1;
    }

    public void run() {
        /* pause updates or its too slow */
        d_mediator.pauseUpdates();

        /* new domain objects to select: */
        TypeFilter filterTypes = new TypeFilter(s_selectableTypes);

        /* find dependencies: */
        DepSnapshot deps = d_mediator.getDependencies(d_selObjs);

        /* objects to select: */
        Set<IPyroObject> selectables = new IdentityHashSet<IPyroObject>();

        /* find dependencies: */
        for (IPyroObject obst : d_selObjs)
            deps.findAllDependents(filterTypes, obst, selectables);
        // The selection is cleared first, so the inputs stay selected only if they turn up as
        // dependents of one another; with no dependents the selection ends empty.
        d_mediator.getSelectionModel().clearSelection();
        d_mediator.getSelectionModel().selectAll(selectables);

        /* resume updates and broadcast selectable objects */
        d_mediator.resumeUpdates();
    }
}
