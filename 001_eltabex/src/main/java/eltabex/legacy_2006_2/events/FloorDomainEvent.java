/*
 * Carries notifications about Floor objects, optionally naming the FloorManager that owns them.
 * Each constructor only passes its arguments, Floor.class and the event type to PyroDomainEvent.
 */
package eltabex.legacy_2006_2.events;

import java.util.Collection;

import eltabex.legacy_2006_2.domain.Floor;
import eltabex.legacy_2006_2.domain.FloorManager;

public class FloorDomainEvent extends PyroDomainEvent<FloorManager, Floor> {

    public FloorDomainEvent(final Floor obj, final int eventType) {
        super(obj, Floor.class, eventType);
    }
    
    public FloorDomainEvent(final Floor[] objs, final int eventType) {
        super(objs, Floor.class, eventType);
    }
    
    public FloorDomainEvent(final Collection<? extends Floor> objs, final int eventType) {
        super(objs, Floor.class, eventType);
    }
    
    public FloorDomainEvent(final FloorManager source, final Floor obj, final int eventType) {
        super(source, obj, Floor.class, eventType);
    }
    
    /**
     * This source form takes a collection typed exactly as Collection<Floor>, unlike the wildcard
     * form without a source.
     */
    public FloorDomainEvent(final FloorManager source, final Collection<Floor> objs, final int eventType) {
        super(source, objs, Floor.class, eventType);
    }
    
}
