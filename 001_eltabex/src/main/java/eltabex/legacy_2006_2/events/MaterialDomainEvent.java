/*
 * Carries notifications about Material objects, optionally naming the MaterialList that holds
 * them. Every constructor only passes its arguments, Material.class and the event type to
 * PyroDomainEvent.
 */
package eltabex.legacy_2006_2.events;

import java.util.Collection;

import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.MaterialList;

public class MaterialDomainEvent extends PyroDomainEvent<MaterialList, Material> {

    public MaterialDomainEvent(final Material obj, final int eventType) {
        super(obj, Material.class, eventType);
    }
    
    public MaterialDomainEvent(final Material[] objs, final int eventType) {
        super(objs, Material.class, eventType);
    }
    
    public MaterialDomainEvent(final Collection<? extends Material> objs, final int eventType) {
        super(objs, Material.class, eventType);
    }
    
    public MaterialDomainEvent(final MaterialList source, final Material obj, final int eventType) {
        super(source, obj, Material.class, eventType);
    }
    
    /**
     * The source form requires a collection typed exactly as Collection<Material>, while the form
     * without a source accepts any subtype collection.
     */
    public MaterialDomainEvent(final MaterialList source, final Collection<Material> objs, final int eventType) {
        super(source, objs, Material.class, eventType);
    }
    
}
