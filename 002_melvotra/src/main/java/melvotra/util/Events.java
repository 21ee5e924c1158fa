package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Records added, removed and changed objects in one EventChannel per object
 * class, and notifies observers once no <code>pause()</code> scope is open.
 * 
 * Events are queried by type via {@link #getEvents(Class, Class...)}, which
 * also covers channels of subclasses and implementing classes.
 */
public class Events {
    public static final Object EVT_GENERAL = "Events.EVT_GENERAL";
    
    private final Set<IEventObserver> d_observers;
    private final Map<Class, EventChannel> d_typeChannelMap;
    private final Map<Class, Set<EventChannel>> d_superclassChannelMap;
    /**
     * This is the nesting depth of open pause() calls; notifications only fire when it is zero.
     */
    private int d_pauseCounter = 0;
    private boolean d_listening = true;
    /**
     * This is the pause depth below which events are still recorded; resuming back to it turns
     * recording on again.
     */
    private int d_lastListeningPos = 0;
    private boolean d_changed = false;
    private boolean d_identityObjHashes;

    public Events() {
        this(true);
    }


    public Events(boolean identityObjHashes)
    {
        // Observers are held weakly, so an observer nobody else refers to can drop out without
        // being removed.
        d_observers = new WeakHashSet<IEventObserver>();
        d_typeChannelMap = new HashMap<Class, EventChannel>();
        d_superclassChannelMap = new HashMap<Class, Set<EventChannel>>();
        d_identityObjHashes = identityObjHashes;
    }
    
    /**
     * @return true if events are currently being recorded, or false
     *         otherwise.
     */
    public boolean isListening() {
        return d_listening;
    }
    
    /**
     * @param observer
     */
    public void addObserver(IEventObserver observer) {
        d_observers.add(observer);
    }
    
    /**
     * @param observer
     */
    public void removeObserver(IEventObserver observer) {
        d_observers.remove(observer);
    }

    public void clearObservers() {
        d_observers.clear();
    }
    
    /**
     * Discards all channels and their recorded events.
     */
    public void resetEvents() {
        d_typeChannelMap.clear();
        d_superclassChannelMap.clear();
    }
    
    /* *************************************************************************
     *                              Channel Query
     **************************************************************************/

    /**
     * Returns whether the given channel is affected by events in this record.
     * 
     * @param channelType
     * @return true if the given channel was the cause of an update, otherwise
     *         false.
     */
    public boolean isChannelAffected(Class channelType) {
        return isAffected(channelType);
    }

    /**
     * Returns whether the given channel is affected by events in this record.
     * 
     * @param channelType
     * @return true if the given channel was the cause of an update, otherwise
     *         false.
     */
    public boolean isAffected(Class channelType) {
        return !getAffectedChannels(channelType).isEmpty();
    }
    
    public <T> Set<EventChannel<? extends T>> getAffectedChannels(Class<T> objType,
                                                                  Class... exceptObjTypes) {
        Set<EventChannel<? extends T>> hits = new IdentityHashSet<EventChannel<? extends T>>();
        
        // This covers channels for objType and for every subclass or implementor seen so far.
        Set<EventChannel> candidates = d_superclassChannelMap.get(objType);
        if (candidates != null) {
            for (EventChannel channel: candidates) {
                if (channel.isModified()) {
                    hits.add(channel);
                }
            }
        }
        // Channels filed under an excluded type are removed even if they also match objType.
        for (Class exceptObjType: exceptObjTypes) {
            Set<EventChannel> exceptions = d_superclassChannelMap.get(exceptObjType);
            if (exceptions != null) {
                hits.removeAll(exceptions);
            }
        }
        
        return hits;
    }
    
    public <T> IEventRecord<T> getEvents(Class<T> objType, Class... exceptObjTypes) {
        Set<EventChannel<? extends T>> hits = getAffectedChannels(objType, exceptObjTypes);
        
        if (hits.isEmpty()) {
            return EMPTY_EVENT_REC;
        }
        else if (hits.size() == 1) {
            // A single channel is returned directly as the record, without a wrapper.
            return (AEventRec) hits.iterator().next();
        }
        else {
            return new CompositeEvtRec<T>(hits);
        }
    }
    
    /**
     * Causes event updates to be suppressed until enclosing scopes call
     * <code>resume()</code>.
     */
    public void pause() {
        pause(true); // Default to always-listen
    }
    
    public void pause(boolean showEvents) {
        ++d_pauseCounter;
        // Once recording is off, a nested pause cannot turn it back on; only the resume that
        // reaches the last listening depth does.
        if (!d_listening) return;
        d_listening = showEvents;
        if (d_listening) d_lastListeningPos = d_pauseCounter; 
    }
    
    /**
     * Resumes event logging after the most recent pause().
     *
     * If this call pops the last open <code>pause()</code>, pending change
     * events are delivered through {@link #fireNotification()}.
     * 
     * @return whether a notification was fired.
     */
    public boolean resume() {
        assert d_pauseCounter > 0;
        // While above the listening depth, a resume only unwinds the stack and never fires.
        if (d_pauseCounter > d_lastListeningPos) {
            --d_pauseCounter;
            if (d_pauseCounter == d_lastListeningPos) {
                // Back to last listening position, reset listening state:
                d_listening = true;
            }
            return false;
        }
        
        // Both counters drop together so that, at the listening depth, the stack unwinds one level
        // at a time down to zero.
        --d_pauseCounter;
        --d_lastListeningPos;
        
        return tryFireNotification();
    }
    
    public boolean willFireOnResume() {
        // True only when the next resume() closes the outermost pause and changes are pending.
        return d_pauseCounter == 1 && d_changed;
    }
    
    private boolean d_tryFireLock = false;
    private boolean tryFireNotification() {
        if (d_pauseCounter == 0 && d_changed) {
            // This lock stops a second, nested dispatch when an observer records events while
            // being notified.
            if (d_tryFireLock) {
                return false;
            }
            d_tryFireLock = true;
            try {
                fireNotification();
                
                // Channels are cleared only after every observer has run, so observers see the full
                // set of events.
                for (EventChannel channel: d_typeChannelMap.values()) {
                    channel.eventDispatched();
                }

                d_changed = false;
            } finally {
                d_tryFireLock = false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Called if no <code>pause()</code> sequences are open, and one or more
     * events have occurred in the event channels; implementors should not
     * modify the contents of the event service during this update.
     */
    protected void fireNotification() {
        for (IEventObserver obs: d_observers) {
            obs.update(this);
        }
    }

    /**
     * @return all known channels in the event record.
     */
    public Collection<EventChannel> getChannels() {
        return d_typeChannelMap.values();
    }
    
    /* *************************************************************************
     *                             Event DSL
     **************************************************************************/

    public  boolean added(Object obj) {
        // Events that arrive while not listening are dropped for good, not queued.
        if (!d_listening) return false;
        return tryChange(getSpecificChannel(obj).added(obj));
    }
    
    public boolean added(Object ...objs) {
        if (!d_listening) return false;
        boolean changed = false;
        for (Object obj: objs) {
            EventChannel specificChannel = getSpecificChannel(obj);
            changed |= specificChannel.added(obj);
        }
        return tryChange(changed);
    }
    
    public boolean added(Collection<?> objs) {
        if (!d_listening) return false;
        boolean changed = false;
        
        for (Object obj: objs) {
            EventChannel specificChannel = getSpecificChannel(obj);
            changed |= specificChannel.added(obj);
        }
        
        return tryChange(changed);
    }
    
    public  boolean removed(Object obj) {
        if (!d_listening) {
            return false;
        }
        return tryChange(getSpecificChannel(obj).removed(obj));
    }
    
    public boolean removed(Object ...objs) {
        if (!d_listening) return false;
        boolean changed = false;
        for (Object obj: objs) {
            EventChannel specificChannel = getSpecificChannel(obj);
            changed |= specificChannel.removed(obj);
        }
        return tryChange(changed);
    }
    
    public boolean removed(Collection<?> objs) {
        if (!d_listening) return false;
        boolean changed = false;
        
        for (Object obj: objs) {
            EventChannel specificChannel = getSpecificChannel(obj);
            changed |= specificChannel.removed(obj);
        }
        
        return tryChange(changed);
    }
    
    public boolean changed(Object obj, Object ...facets) {
        if (!d_listening) {
            return false;
        }
        return tryChange(getSpecificChannel(obj).changed(obj, facets));
    }
    
    public boolean changed(Collection<?> objs, Object ...facets) {
        if (!d_listening) return false;
        boolean changed = false;
        for (Object obj: objs) {
            EventChannel specificChannel = getSpecificChannel(obj);
            changed |= specificChannel.changed(obj, facets);
        }
        return tryChange(changed);
    }
    
    
    /* *************************************************************************
     *                            Factory Methods
     **************************************************************************/
    
    @SuppressWarnings("unchecked")
    private EventChannel getSpecificChannel(Object obj) {
        // Channels are keyed by the exact runtime class, so a null obj throws
        // NullPointerException.
        Class type = obj.getClass();
        EventChannel channel = d_typeChannelMap.get(type);
        if (channel == null) {
            channel = new EventChannel(type, d_identityObjHashes);
            d_typeChannelMap.put(type, channel);
            associateSuperclassesWithChannel(type, channel);
        }
        return channel;
    }
    
    private void associateSuperclassesWithChannel(Class type,
                                                  EventChannel channel)
    {
        // The recursion ends past Object, and past an interface, whose getSuperclass() is null.
        if (type == null) {
            return;
        }
        
        Set<EventChannel> assoc = d_superclassChannelMap.get(type);
        if (assoc == null) {
            assoc = new IdentityHashSet<EventChannel>();
            d_superclassChannelMap.put(type, assoc);
        }
        assoc.add(channel);
        
        // Recursive Case:
        
        // Associate successive superclass...
        associateSuperclassesWithChannel(type.getSuperclass(), channel);
        
        // ...and the interfaces, too:
        Class[] interfaces = type.getInterfaces();
        for (Class iface: interfaces) {
            associateSuperclassesWithChannel(iface, channel);
        }
    }

    private boolean tryChange(boolean value) {
        if (value) {
            d_changed = true;
            // With no pause open, each change is sent to observers at once.
            return tryFireNotification();
        }
        return false;
    }
    
    /**
     * An EventRec that has no change (as good as null but easier for clients).
     */
    private static final IEventRecord EMPTY_EVENT_REC = new AEventRec() {
        
        public boolean hasChanged() {
            return false;
        }
        
        @Override
        public Set getAddedObjs() {
            return Collections.emptySet();
        }
        
        @Override
        public Set getRemovedObjs() {
            return Collections.emptySet();
        }
        
        @Override
        public Set getChanges() {
            return Collections.emptySet();
        }
        
        @Override
        public Set getChangedObjs(Object... kind) {
            return Collections.emptySet();
        }
        
        @Override
        public boolean isChanged(Object obj) {
            return false;
        }
        
        @Override
        public boolean containsChange(Object change) {
            return false;
        }
    };
}
