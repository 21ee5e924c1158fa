/*
 * Tracks which non-geometry items are selected; FDSObject instances are refused, and grids,
 * materials, reactions and any other objects are accepted. They are kept in a SetMetrics that can
 * be filtered and counted by class. Each select or deselect updates that set and then fires a
 * domain event through the owning PyroMod. Grid, Material and Reaction get their own event type;
 * everything else gets a generic PyroDomainEvent carrying the object's runtime class. isSelected,
 * getSelected, isExclusive and toString only read the set and fire nothing.
 */
package eltabex.legacy_2006_2;

import java.util.Iterator;
import java.util.Set;

import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.domain.GridList;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.domain.MaterialList;
import eltabex.legacy_2006_2.domain.Reaction;
import eltabex.legacy_2006_2.domain.ReactionList;
import eltabex.legacy_2006_2.events.GridDomainEvent;
import eltabex.legacy_2006_2.events.MaterialDomainEvent;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.events.ReactionDomainEvent;
import eltabex.legacy_2006_2.melvotra.util.SetMetrics;

/** Selection model supporting Grid's etc.
 */
public class EltaBexSelectionModel {
    
    // -----------------------------------------------------------
    // -----------------------------------------------------------
    /** Constructor
     */
    public EltaBexSelectionModel(PyroMod pyMod) {
        // The model is the only channel for notifications; every selection change is announced
        // through it.
        d_pyMod = pyMod;
    }
    

    
    
    // -----------------------------------------------------------
    // -----------------------------------------------------------
    /** Selects on a thing.  FDSObject selection is not handled
     *  here.
     */
    public void select(Object o) {
        // FDSObject is rejected before any state change, so a refused call leaves both the
        // selection and listeners untouched.
        if (o instanceof FDSObject) 
            throw new IllegalArgumentException(
                "FDSObject selection is not handled here!");
        
        // Add to selection data
        d_selData.add(o);        
        
        // Fire domain event to alert listeners
        if (o instanceof Grid)
            d_pyMod.fireDomainEvent(new GridDomainEvent(
                (Grid) o, 0));
        else if (o instanceof Material)
            d_pyMod.fireDomainEvent(new MaterialDomainEvent(
                (Material) o, 0));
        else if (o instanceof Reaction)
            d_pyMod.fireDomainEvent(new ReactionDomainEvent(
                (Reaction) o, 0));     
        else {
            // Fallback for any other type; the event carries the object's runtime class. The event
            // fires on every call, even if the object was already selected.
            PyroDomainEvent pde = new PyroDomainEvent(o, o.getClass(), 
                0);
            d_pyMod.fireDomainEvent(pde);
        }
    }
    
    
    
    
    // -----------------------------------------------------------
    // -----------------------------------------------------------
    /** Deselects on a thing
     */
    public void deselect(Object o) {
        // Same guard as select, applied before the set is touched.
        if (o instanceof FDSObject) 
            throw new IllegalArgumentException(
                "FDSObject selection is not handled here!");
        
        // Remove from selection data
        d_selData.remove(o);        
        
        // Fire domain event to alert listeners
        if (o instanceof Grid)
            d_pyMod.fireDomainEvent(new GridDomainEvent(
                (Grid) o, 0));
        else if (o instanceof Material)
            d_pyMod.fireDomainEvent(new MaterialDomainEvent(
                (Material) o, 0));
        else if (o instanceof Reaction)
            d_pyMod.fireDomainEvent(new ReactionDomainEvent(
                (Reaction) o, 0));     
        else {
            // Uses the same event types and code 0 as select, so an event does not say whether the
            // item was added or removed; listeners can ask isSelected.
            PyroDomainEvent pde = new PyroDomainEvent(o, o.getClass(), 
                0);
            d_pyMod.fireDomainEvent(pde);
        }
    }
    
    
    
    // -----------------------------------------------------------
    // -----------------------------------------------------------
    /** Clears all selected data
     */
    public void clearSelection() {
        // Items are deselected one at a time, so listeners receive one event per item rather than
        // a single clear notice.
        for (Iterator i=getSelected(Object.class).iterator(); i.hasNext(); ) {
            deselect(i.next());
        }
    }
    
    
    
    // -----------------------------------------------------------
    // -----------------------------------------------------------
    /** Returns true if the given item is currently selected
     */
    public boolean isSelected(Object o) {
        // Membership is tested against the whole selection regardless of class.
        return d_selData.contains(o);
    }
    
    
    
    // -----------------------------------------------------------
    // -----------------------------------------------------------
    /** Returns the set of objects in the selection that match the
     *  given item.
     */
    public Set getSelected(Class t) {
        // Object.class matches every selected item, which is how clearSelection gathers
        // everything.
        return d_selData.filter(t);
    }
    
    
    
    
    // -----------------------------------------------------------
    // -----------------------------------------------------------
    /** Returns whether the selection is exclusive to the given class
     */
    public boolean isExclusive(Class t) {
        // Answered by the same SetMetrics that getSelected filters.
        return d_selData.isExclusive(t);
    }
    
    
    
    // -----------------------------------------------------------
    // -----------------------------------------------------------
    /** Returns the selection counts per class
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The header includes this object's identity hash so separate instances can be told apart
        // in output. Each following line is getNum for one class; the Object.class line counts
        // under the same filter clearSelection uses.
        sb.append("EltaBexSelectionModel:" + this.hashCode() + " {\n");
        sb.append("   Object.class       -->> " + d_selData.getNum(
            Object.class) + "\n");
        sb.append("   GridList.class     -->> " + d_selData.getNum(
            GridList.class) + "\n");
        sb.append("   Grid.class         -->> " + d_selData.getNum(
            Grid.class) + "\n");
        sb.append("   MaterialList.class -->> " + d_selData.getNum(
            MaterialList.class) + "\n");
        sb.append("   Material.class     -->> " + d_selData.getNum(
            Material.class) + "\n");
        sb.append("   ReactionList.class -->> " + d_selData.getNum(
            ReactionList.class) + "\n");
        sb.append("   Reaction.class     -->> " + d_selData.getNum(
            Reaction.class) + "\n");
        sb.append("}\n");
        return sb.toString();
    }
    
    
    
    // -----------------------------------------------------------
    // Members
    // -----------------------------------------------------------
    private final SetMetrics d_selData = new SetMetrics();
    /**
     * Set once in the constructor; every event leaves through it.
     */
    private final PyroMod d_pyMod;

}
