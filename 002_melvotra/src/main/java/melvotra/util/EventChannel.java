package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages the state of changed objects and provides queries on that state.
 */
public class EventChannel<ObjT> extends AEventRec<ObjT> {
    
    public static final Object EVT_GENERAL = Events.EVT_GENERAL;
    
    private final Set<ObjT> d_adds;
    private final Set<ObjT> d_removes;
    private final Map<Object, Set<ObjT>> d_changeMap;
    private final Class<ObjT> d_type;
    private final boolean d_identityObjHash;

    public EventChannel(Class<ObjT> type, boolean identityObjHash) {
        d_type = type;
        d_identityObjHash = identityObjHash;
        // Linked sets keep objects in insertion order; with identity hashing, objects that are
        // equal but distinct are tracked apart.
        d_adds = identityObjHash ? new LinkedIdentityHashSet<ObjT>()
                : new LinkedHashSet<ObjT>();
        d_removes = identityObjHash ? new LinkedIdentityHashSet<ObjT>()
                : new LinkedHashSet<ObjT>();
        // Maps each facet to the objects changed in it, keeping facets in the order they were
        // first recorded.
        d_changeMap = new LinkedHashMap<Object, Set<ObjT>>();
    }
    
    /**
     * Returns the type this channel tracks.
     * 
     * @return the tracked type
     */
    public Class<ObjT> getObjectType() {
        return d_type;
    }
    
    /**
     * Returns whether this channel handles the given type.
     * 
     * @param subType
     * @return true if the type of this channel is assignable to subType.
     */
    public boolean handlesSubType(Class subType) {
        // This is true when subType is d_type itself or one of its supertypes.
        return subType.isAssignableFrom(d_type);
    }
    
    protected Set<ObjT> newObjSet() {
        return d_identityObjHash ? new IdentityHashSet<ObjT>() : new HashSet<ObjT>();
    }
    
    /**
     * Notify this channel that this object is new.
     * 
     * @param obj
     * 
     * @return Whether this operation made this channel state new.
     */
    public boolean added(ObjT obj) {
        // New objects cancel remove events:
        if (!d_removes.remove(obj)) {
            // If object wasn't removed, add to adds list.
            d_adds.add(obj);
            // so we return true if it's added.
            return true;
        }
        // If object was removed, the net effect is a change.
        return changed(obj);
    }

    /**
     * Notify this channel that these objects are new.
     * 
     * @param objs
     * 
     * @return Whether this operation made this channel state new.
     */
    public boolean added(ObjT... objs) {
        boolean changed = false;

        for (ObjT obj: objs) {
            // Every object is processed; there is no early exit once one reports a change.
            if (added(obj)) changed = true;
        }
        
        return changed;
    }
    
    /**
     * Notify this channel that these objects are new.
     * 
     * @param objs
     * 
     * @return Whether this operation made this channel state new.
     */
    public boolean added(Collection<? extends ObjT> objs) {
        boolean changed = false;
        
        for (ObjT obj: objs) {
            if (added(obj)) changed = true;
        }
        
        return changed;
    }
    
    private void removeChangesTo(ObjT obj) {
        for (Iterator<Map.Entry<Object, Set<ObjT>>> i = d_changeMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry<Object, Set<ObjT>> entry = i.next();
            Set<ObjT> objSet = entry.getValue();
            // A facet left with no objects is dropped, so getChanges() never lists an empty facet.
            if (objSet.remove(obj)) {
                // Object was in set.
                if (objSet.isEmpty()) {
                    // Empty set for specific object change so its not reported.
                    i.remove();
                }
            }
        }
    }

    private void addChangeTo(ObjT obj, Object specific) {
        Set<ObjT> objSet = d_changeMap.get(specific);
        if (objSet == null) {
            objSet = newObjSet();
            d_changeMap.put(specific, objSet);
        }
        objSet.add(obj);
    }
    
    /**
     * Notify this channel that this object is removed.
     * 
     * @param obj
     * 
     * @return Whether this operation made this channel state new.
     */
    public boolean removed(ObjT obj) {
        // An add followed by a remove cancels out:
        if (!d_adds.remove(obj)) {
            // Remove all changes to this object: the object is gone!
            removeChangesTo(obj);
            // And register that this object is gone.
            d_removes.add(obj);
            return true;
        }
        
        //
        // Assert: Object was added since the last dispatch, so nothing is reported.
        //
        return false;
    }

    /**
     * Notify this channel that these objects are removed.
     * 
     * @param objs
     * 
     * @return Whether this operation made this channel state new.
     */
    public boolean removed(ObjT... objs) {
        boolean changed = false;
        
        for (ObjT obj: objs) {
            changed |= removed(obj);
        }
        
        return changed;
    }
    
    /**
     * Notify this channel that these objects are removed.
     * 
     * @param objs
     * 
     * @return Whether this operation made this channel state new.
     */
    public boolean removed(Collection<? extends ObjT> objs) {
        boolean changed = false;
        
        for (ObjT obj: objs) {
            changed |= removed(obj);
        }
        
        return changed;
    }
    
    /**
     * Notify this channel that this object changed in the given facets.
     * 
     * If no facets are specified, a general facet is assumed.
     * 
     * @param obj
     * @param facets
     * 
     * @return Whether this operation made this channel state new.
     */
    public boolean changed(ObjT obj, Object... facets) {
        // We don't care about changed objects that are also removed or new.
        if (!d_adds.contains(obj) && !d_removes.contains(obj)) {
            // With no facets given, the change is filed under EVT_GENERAL.
            if (facets.length == 0) {
                addChangeTo(obj, EVT_GENERAL);
            }
            else {
                for (Object facet: facets) {
                    addChangeTo(obj, facet);
                }
            }
            return true;
        }

        //
        // Assert: Object is added or removed and thus isn't (known to be)
        // modified.
        //
        return false;
    }
    
    /**
     * Notify this channel that these objects changed in the given facets.
     * 
     * If no facets are specified, a general facet is assumed.
     * 
     * @param objs
     * @param facets
     * 
     * @return Whether this operation made this channel state new.
     */
    public boolean changed(Collection<? extends ObjT> objs, Object... facets) {
        boolean changed = false;
        
        for (ObjT obj: objs) {
            changed |= changed(obj, facets);
        }
        
        return changed;
    }
    
    @Override
    public Set<ObjT> getAddedObjs() {
        // These views are read-only but live, so they show later events until eventDispatched()
        // clears them.
        return Collections.unmodifiableSet(d_adds);
    }

    @Override
    public Set<ObjT> getRemovedObjs() {
        return Collections.unmodifiableSet(d_removes);
    }
    
    @Override
    public Set<Object> getChanges() {
        return Collections.unmodifiableSet(d_changeMap.keySet());
    }
    
    @Override
    public Set<ObjT> getChangedObjs(Object... changes) {
        if (d_changeMap.isEmpty()) {
            return Collections.emptySet();
        }
        if (changes.length == 0) {
            if (d_changeMap.size() == 1) {
                // Okay to avoid copy-make if there's only one collection.
                return d_changeMap.values().iterator().next();
            }
            // Combine the objects of all changes.
            Set<ObjT> combinedChanges = newObjSet();
            for (Set<ObjT> set: d_changeMap.values()) {
                combinedChanges.addAll(set);
            }
            return combinedChanges; 
        }
        else if (changes.length == 1) {
            Set<ObjT> changedObjs = d_changeMap.get(changes[0]);
            if (changedObjs == null) {
                return Collections.emptySet();
            }
            else {
                // The stored set itself is returned; it is emptied when the event is dispatched.
                return changedObjs;
            }
        }
        else {
            Set<ObjT> combinedChanges = newObjSet();
            for (Object change: changes) {
                Set<ObjT> objs = d_changeMap.get(change);
                if (objs != null) {
                    combinedChanges.addAll(objs);
                }
            }
            return combinedChanges;
        }
    }
    
    @Override
    public boolean isChanged(Object obj) {
        for (Set<ObjT> set: d_changeMap.values()) {
            if (set.contains(obj)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean containsChange(Object obj) {
        return d_changeMap.containsKey(obj);
    }
    
    protected void eventDispatched() {
        // All three collections are cleared together so the next round starts with nothing
        // pending.
        d_adds.clear();
        d_removes.clear();
        d_changeMap.clear();
    }
    
    @Override
    public String toString() {
        return "EventChannel of " +d_type;
    }
}
