/*
 * Carries notifications about Grid objects, optionally naming the owning GridList.
 * FDSRasterization reads these and treats event types 3, 4 and 5 as grids added, removed and
 * changed, rebuilding or dropping the matching rasters.
 */
package eltabex.legacy_2006_2.events;

import java.util.Collection;

import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.domain.GridList;

public class GridDomainEvent extends PyroDomainEvent<GridList, Grid> {

    public GridDomainEvent(final Grid obj, final int eventType) {
        super(obj, Grid.class, eventType);
    }
    
    public GridDomainEvent(final Grid[] objs, final int eventType) {
        super(objs, Grid.class, eventType);
    }
    
    public GridDomainEvent(final Collection<? extends Grid> objs, final int eventType) {
        super(objs, Grid.class, eventType);
    }
    
    public GridDomainEvent(final GridList source, final Grid obj, final int eventType) {
        super(source, obj, Grid.class, eventType);
    }
    
    public GridDomainEvent(final GridList source, final Collection<Grid> objs, final int eventType) {
        super(source, objs, Grid.class, eventType);
    }
    
}
