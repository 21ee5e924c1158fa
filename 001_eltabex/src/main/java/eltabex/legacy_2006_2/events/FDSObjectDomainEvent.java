package eltabex.legacy_2006_2.events;

import java.util.Collection;

import eltabex.legacy_2006_2.domain.FDSComposite;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.melvotra.util.VectorFromArray;

/**
 * Event about FDSObjects, whose source, when given, is the composite that produced them.
 */
public class FDSObjectDomainEvent extends PyroDomainEvent<FDSComposite, FDSObject> {

    /**
     * Single object event such as moved/changed/selected etc.
     * @param obj changed object
     */
    public FDSObjectDomainEvent(final FDSObject obj, final int eventType) {
        // The eventType codes follow PyroDomainEvent; FDSRasterization handles 0 selection, 1
        // visibility, 3 added, 4 removed, 5 changed.
        super(obj, FDSObject.class, eventType);
    }
    
    /**
     * Multi object event such as moved/changed/selected etc. 
     * @param objs changed objects
     */
    public FDSObjectDomainEvent(final FDSObject[] objs, final int eventType) {
        super(objs, FDSObject.class, eventType);
    }
    
    /**
     * Multi object event such as moved/changed/selected etc. 
     * @param objs changed objects
     */
    public FDSObjectDomainEvent(final Collection<? extends FDSObject> objs, final int eventType) {
        super(objs, FDSObject.class, eventType);
    }
    
    /**
     * Single object event such as moved/changed/selected etc.
     * @param source parent that has spawned the given object
     * @param obj changed object
     * @param eventType type of the event
     */
    public FDSObjectDomainEvent(final FDSComposite source, final FDSObject obj, final int eventType) {
        super(source, obj, FDSObject.class, eventType);
    }
    
    /**
     * Changed multi object event such as moved/changed/selected etc.
     */
    public FDSObjectDomainEvent(final FDSComposite source, final Collection<? extends FDSObject> objs, final int eventType) {
        super(source, objs, FDSObject.class, eventType);
    }
    
    /**
     * Changed multi object event such as moved/changed/selected etc.
     */
    public FDSObjectDomainEvent(final FDSComposite source, final FDSObject[] objs, final int eventType) {
        // The array is wrapped so that it can go to the collection constructor of the superclass.
        super(source, new VectorFromArray<FDSObject>(objs), FDSObject.class, eventType);
    }
    
}
