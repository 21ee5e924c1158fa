/*
 * Builds a composite task that files vents into per-grid groups under a top-level group in the
 * domain's obstructions. Existing groups are reused, and missing ones are created with their
 * insertion queued. Each grid's vents are then queued for adding to its group, so every container
 * is queued before its contents.
 */
package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.Vent;

import melvotra.util.CompositeTask;

public class AddGridBoundaryVentsTask extends CompositeTask<PyroMod> {
    private static final String GRID_BOUNDARY_VENT_PARENT = "Grid Boundary Vents";

    public AddGridBoundaryVentsTask(PyroMod domain,
                                                  Map<Grid, Collection<Vent>> gridVentMap) {
        super(domain);
        FDSComposite parent = findComposite(domain.getObstructions(), GRID_BOUNDARY_VENT_PARENT, 0);
        
        for (Map.Entry<Grid, Collection<Vent>> ent : gridVentMap.entrySet()) {
            Grid grid = ent.getKey();
            Collection<Vent> vents = ent.getValue();
            FDSComposite gridComposite = findComposite(parent, String.format(Intl.__("Vents for %s"), grid.getName()), null);
            addTask(gridComposite.taskAddAll(vents));
        }
    }

    /**
     * A null index appends the new composite. A non-null index inserts it at that position, which
     * places the top group first at index 0.
     */
    private FDSComposite findComposite(FDSComposite parent, String name, Integer index) {
        FDSComposite result = parent.findComposite(name);
        
        if (result == null) {
            result = new FDSComposite(name);
            
            if (index != null) {
                addTask(parent.taskInsert(index, Arrays.asList(result)));
            } else {
                addTask(parent.taskAdd(result));
            }
        }
        
        return result;
    }
}
