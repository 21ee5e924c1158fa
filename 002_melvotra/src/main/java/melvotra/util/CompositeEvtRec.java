/*
 * Presents several event records as one: each yes/no query is true when any channel answers yes,
 * getChanges merges every channel's changes, and the added, removed and changed object sets are
 * views built over the channels. Each view fetches a channel's set the first time it needs it and
 * then reuses it, so one view keeps answering from the sets it fetched first. Calling a getter
 * again makes a new view with an empty cache.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeEvtRec<ObjT> extends AEventRec<ObjT>
{
    private final List<? extends IEventRecord<? extends ObjT>> d_channels;

    /**
     * Filled on the first getChanges call and returned as is afterwards, so changes that channels
     * report later do not appear.
     */
    private Set<Object> d_cachedChanges;
    
    public CompositeEvtRec (Collection<? extends IEventRecord<? extends ObjT>> coll) {
        // A List is used as given; any other collection is copied once, in its iteration order,
        // into a new ArrayList.
        d_channels = coll instanceof List ? (List)coll : new ArrayList (coll);
    }
    
    public boolean isModified() 
    {
        for (IEventRecord<? extends ObjT> rec : d_channels)
            if (rec.isModified())
                return true;
        return false;
    }
    
    public Set<ObjT> getAddedObjs() 
    {
        return new CompAddSet();
    }
    
    public Set<ObjT> getRemovedObjs()
    {
        return new CompRemoveSet();
    }
    
    public Set<Object> getChanges()
    {
        if (d_cachedChanges == null) {
            // Insertion order keeps changes grouped by channel order, and a change reported by
            // several channels appears once.
            d_cachedChanges = new LinkedHashSet<Object>();
            for (IEventRecord<? extends ObjT> rec : d_channels)
                d_cachedChanges.addAll (rec.getChanges());            
        }
        return d_cachedChanges;
    }
    
    public Set<ObjT> getChangedObjs (Object ...changes) {
        // The changes array is held by reference and passed unchanged to each channel's
        // getChangedObjs.
        return new CompChangedObjsSet (changes);
    }
    
    public boolean isChanged (Object change)
    {
        for (IEventRecord<? extends ObjT> rec : d_channels)
            if (rec.isChanged (change))
                return true;
        return false;
    }
    
    public boolean containsChange (Object change) 
    {
        for (IEventRecord<? extends ObjT> rec : d_channels)
            if (rec.containsChange (change))
                return true;
        return false;
    }
    
    private class CompChangedObjsSet extends CompositeSet<ObjT>
    {
        private final Object[] d_changes;
        
        public CompChangedObjsSet (Object[] changes) {
            d_changes = changes;
        }
        
        protected Set<? extends ObjT> getSet (IEventRecord<? extends ObjT> rec) {
            return rec.getChangedObjs (d_changes);
        }
    }
    
    private class CompRemoveSet extends CompositeSet<ObjT>
    {
        protected Set<? extends ObjT> getSet (IEventRecord<? extends ObjT> rec)  {
            return rec.getRemovedObjs();
        }
    }
    
    private class CompAddSet extends CompositeSet<ObjT>
    {
        protected Set<? extends ObjT> getSet (IEventRecord<? extends ObjT> rec) { 
            return rec.getAddedObjs(); 
        }
    }
    
    /**
     * Base for the three views: subclasses only choose which per-channel set to read, and
     * iteration, size, contains and isEmpty walk the channels in list order through that choice.
     */
    private abstract class CompositeSet<E>
        extends AbstractSet<E>
    {
        private final Map<IEventRecord<? extends ObjT>, Set<? extends E>> d_cachedSets;
        
        public CompositeSet() {
            // Keyed by record identity, so two records that compare equal still keep separate
            // cached sets.
            d_cachedSets = new IdentityHashMap<IEventRecord<? extends ObjT>, Set<? extends E>>();
        }
        
        protected abstract Set<? extends E> getSet (IEventRecord<? extends ObjT> rec);

        protected Set<? extends E> getCachedSet (IEventRecord<? extends ObjT> rec) {
            Set<? extends E> set = d_cachedSets.get (rec);
            if (set == null) {
                set = getSet (rec);
                d_cachedSets.put (rec, set);
            }
            return set;
        }
        
        public Iterator<E> iterator() {            
            List<Set<? extends E>> sets = new ArrayList<Set<? extends E>>(d_channels.size());
            for (IEventRecord<? extends ObjT> rec : d_channels)
                sets.add (getCachedSet (rec));                
            return new CompositeIterator<E> (sets);
        }
        
        public int size() {
            // Adds up the channel set sizes, so an object held in two channels' sets counts once
            // for each.
            int sz = 0;
            for (IEventRecord<? extends ObjT> rec : d_channels)
                sz += getCachedSet (rec).size();
            return sz;
        }
        
        public boolean contains (Object o) {
            for (IEventRecord<? extends ObjT> rec : d_channels)
                if (getCachedSet (rec).contains (o))
                    return true;
            return false;
        }
        
        public boolean isEmpty() {
            for (IEventRecord<? extends ObjT> rec : d_channels)
                if (!getCachedSet (rec).isEmpty())
                    return false;
            return true;
        }
    }
}
