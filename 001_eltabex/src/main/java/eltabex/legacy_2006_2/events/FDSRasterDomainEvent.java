package eltabex.legacy_2006_2.events;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.legacy_2006_2.domain.rasterization.FDSObjectRasterization;
import eltabex.legacy_2006_2.melvotra.gui.ADomainEvent;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;

/**
 * This domain event is used for any kinds of rasterization. It can store
 * the added/removed objects, and objects that are changed. The changed objects
 * are stored together with the type of the change. Added objects are never
 * marked as changed, and removed objects drop their recorded changes.
 */
public class FDSRasterDomainEvent extends ADomainEvent {
    
    /** rasterizations currently known to this event */
    private final Set<FDSObjectRasterization> d_objs = new HashSet<FDSObjectRasterization>();
    
    /** added rasterizations */
    private final Set<FDSObjectRasterization> d_objsAdded = new HashSet<FDSObjectRasterization>();
    
    /** removed rasterizations */
    private final Set<FDSObjectRasterization> d_objsRemoved = new HashSet<FDSObjectRasterization>();
    
    /** changed rasterizations */
    private final Map<FDSObjectRasterization, Change> d_changes = new HashMap<FDSObjectRasterization, Change>();
    
    /** marked if the preview mode (draft mode) has changed */
    private boolean d_previewChanged = false;
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   CHANGE TYPES
     */
    
    public static final byte CHANGE_GENERAL = 1;
    /**
     * The change types are single bits so that several can be OR-ed into one Change.
     */
    public static final byte CHANGE_SELECTION = 2;
    public static final byte CHANGE_VISIBILITY = 4;
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   QUERIES
     */
    
    public boolean hasChanges() {
        // Membership in d_objs alone does not count as a change; it persists across dispatches.
        return d_previewChanged || !d_objsAdded.isEmpty() || !d_objsRemoved.isEmpty() || !d_changes.isEmpty();
    }
    
    /**
     * Static factory method
     * @return preview mode changed event
     */
    public static FDSRasterDomainEvent previewModeChangedEvent() {
        final FDSRasterDomainEvent event = new FDSRasterDomainEvent();
        // A preview change stands for every known object, which is how toString reports it.
        event.previewModeChanged();
        return event;
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   SPECIAL CHANGES
     */
    
    /**
     * This call will mark the rasterization as preview mode change.
     */
    public void previewModeChanged() {
        d_previewChanged = true;
    }
    
    /**
     * @return true if the preview mode has been changed
     */
    public boolean isPreviewModeChanged() {
        return d_previewChanged;
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   ROSTER CHANGES
     */
    
    public void objectsAdded(final FDSObjectRasterization... objsAdded) {
        for (final FDSObjectRasterization obj : objsAdded) {
            objectAdded(obj);
        }
    }
    
    public void objectsAdded(final Collection<? extends FDSObjectRasterization> objsAdded) {
        for (final FDSObjectRasterization obj : objsAdded) {
            objectAdded(obj);
        }
    }
    
    /**
     * Informs this domain event that a new object has been added.
     * @param obj object added
     */
    public void objectAdded(final FDSObjectRasterization obj) {
        // A repeated add of a known object does nothing.
        if (d_objs.add(obj)) { //object is indeed added
            
            //check if this object has been actually removed before and not updated
            //after that: then no longer a removed object, but an updated object
            if (!d_objsRemoved.remove(obj)) {
                // An add after a remove in the same event is reported as a general change instead
                // of remove plus add.
                d_objsAdded.add(obj);
            } else {
                //now it's an updated object
                objectChanged(CHANGE_GENERAL, obj);
            }
        }
    }
    
    /**
     * @return set of objects that have been added
     */
    public Set<FDSObjectRasterization> getObjectsAdded() {
        return d_objsAdded;
    }

    public void objectsRemoved(final FDSObjectRasterization... objs) {
        for (final FDSObjectRasterization obj : objs) {
            objectRemoved(obj);
        }
    }
        
    public void objectsRemoved(final Collection<? extends FDSObjectRasterization> objs) {
        for (final FDSObjectRasterization obj : objs) {
            objectRemoved(obj);
        }
    }
    
    /**
     * Informs this domain event that an object has been removed. If the object
     * was added within this event, it is simply no longer marked as added.
     * @param obj removed object
     */
    public void objectRemoved(final FDSObjectRasterization obj) {
        // Removing an unknown object does nothing.
        if (d_objs.remove(obj)) { //object is indeed removed
            
            //object can no longer be updated
            if (!d_objsAdded.remove(obj)) {
                //removing an object for which no updates will occur
                d_changes.remove(obj);
                // A rasterization added and then removed within one event is reported as neither.
                d_objsRemoved.add(obj);
            }
        }
    
    }
    
    /**
     * @return set of objects that have been removed
     */
    public Set<FDSObjectRasterization> getObjectsRemoved() {
        return d_objsRemoved;
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   OBJECT CHANGES
     */
    
    public void objectsChanged(final byte changeType, final FDSObjectRasterization... objRas) {
        for (final FDSObjectRasterization ras : objRas) {
            objectChanged(changeType, ras);
        }
    }
    
    public void objectsChanged(final byte changeType, final Collection<? extends FDSObjectRasterization> objRas) {
        for (final FDSObjectRasterization ras : objRas) {
            objectChanged(changeType, ras);
        }
    }
    
    /**
     * Informs this domain event that an object has changed. Will do nothing if
     * the object is not known to this event or has been added
     * @param changeType general change type (such as CHANGE_VISIBILITY)
     * @param objRaster object rasterization
     */
    public void objectChanged(final byte changeType, final FDSObjectRasterization objRaster) {
        //check if we have this object and it's not already added
        if (d_objs.contains(objRaster) && !d_objsAdded.contains(objRaster)) {
            //check in changes
            Change change = d_changes.get(objRaster);
            // Changes are ignored for objects that are unknown or newly added, because an add
            // already implies a full refresh.
            if (change == null) {
                change = new Change(objRaster);
                d_changes.put(objRaster, change);
            }
            change.addChange(changeType);
        }
    }
    
    /**
     * @return collection of changes
     */
    public Collection<Change> getChanges() {
        return d_changes.values();
    }
    
    
    /**
     * Informs this domain event that an object has changed
     * @param objRaster object rasterization
     */
    public void objectChanged(final FDSObjectRasterization objRaster) {
        objectChanged(CHANGE_GENERAL, objRaster);
    }
    
    /**
     * Informs this domain event that the visibility of an object has changed
     * @param objRaster object rasterization
     */
    public void objectVisibilityChanged(final FDSObjectRasterization objRaster) {
        objectChanged(CHANGE_VISIBILITY, objRaster);
    }
    
    /**
     * Informs this domain event that the selection of an object has changed
     * @param objRaster object rasterization
     */
    public void objectSelectionChanged(final FDSObjectRasterization objRaster) {
        objectChanged(CHANGE_SELECTION, objRaster);
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   MERGE
     */
    
    @Override
    public void eventDispatched() {
        // d_objs is deliberately not cleared, since it tracks which rasterizations are live across
        // events.
        d_objsAdded.clear();
        d_objsRemoved.clear();
        d_changes.clear();
        d_previewChanged = false;
    }
    
    @Override
    public MergeResult merge(final IDomainEvent event) {
        //if we are merging without rasterdomain event, keep both
        if (!(event instanceof FDSRasterDomainEvent)) {
            return MergeResult.keepBoth();
        }
        
        //otherwise attempt the merge
        final FDSRasterDomainEvent raster = (FDSRasterDomainEvent)event;
        // A preview change makes a full refresh, so the other event is absorbed and only one is
        // kept with the preview flag.
        if (raster.isPreviewModeChanged()) {
            previewModeChanged();
            return MergeResult.keepCurrent();
        } else if (isPreviewModeChanged()) {
            raster.previewModeChanged();
            return MergeResult.keepNext();
        } else {
            // Two non-preview raster events are not combined.
            return MergeResult.keepBoth();
        }
    }

    /*/////////////////////////////////////////////////////////////////////////////
     *   GENERAL
     */
    
    /**
     * @return human readable string summary of this rasterization events
     */
    @Override
    public String toString() {
        String str = "";
        if (!d_objsAdded.isEmpty()) {
            str = addMessage(str, d_objsAdded.size(), "Added");
        }
        if (!d_objsRemoved.isEmpty()) {
            str = addMessage(str, d_objsRemoved.size(), "Removed");
        }
        if (!d_changes.isEmpty()) {
            int changes = countChanges(CHANGE_GENERAL);
            if (changes > 0) {
                str = addMessage(str, changes, "Changed");
            }
            changes = countChanges(CHANGE_VISIBILITY);
            if (changes > 0) {
                str = addMessage(str, changes, "Visibility Changed");
            }
            changes = countChanges(CHANGE_SELECTION);
            if (changes > 0) {
                str = addMessage(str, changes, "Selection Changed");
            }
        }
        if (isPreviewModeChanged()) {
            // The count shown is all known objects, since a preview change affects each one.
            str = addMessage(str, d_objs.size(), "Preview Mode Changed");
        }
        return str;
    }
    
    private String addMessage(String str, final int objs, final String msg) {
        if (str.length() > 0) {
            str += System.getProperty("line.separator");
        }
        return str + "FDSRasterDomainEvent: " + msg + " (" + objs + " objects)";
    }
    
    private int countChanges(final int changeType) {
        int changed = 0;
        for (final Change change : d_changes.values()) {
            // A Change may hold several bits, so it can be counted under more than one label.
            if ((change.getChanges() & changeType) == changeType) {
                changed++;
            }
        }
        return changed;
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   CHANGE
     */
    
    public static class Change {
        private byte d_changes = 0;
        private final FDSObjectRasterization d_obj;
        private Change(final FDSObjectRasterization obj) {
            d_obj = obj;
        }
        private void addChange(final byte change) {
            // OR accumulates flags; e.g. selection 2 then visibility 4 gives 6.
            d_changes = (byte)(d_changes | change);
        }
        public FDSObjectRasterization getObject() {
            return d_obj;
        }
        public int getChanges() {
            return d_changes;
        }
        public boolean isSelectionChanged() {
            return (d_changes & CHANGE_SELECTION) == CHANGE_SELECTION;
        }
        public boolean isVisbilityChanged() {
            return (d_changes & CHANGE_VISIBILITY) == CHANGE_VISIBILITY;
        }
        public boolean isChanged() {
            return (d_changes & CHANGE_GENERAL) == CHANGE_GENERAL;
        }
    }
    
}
