/*
 * Base for objects that belong to a Mediator domain, passing update control and add, remove and
 * change notifications on to that domain. Each method first checks for a null domain and then does
 * nothing, returning false where a boolean is expected, so an object with no domain fires no
 * events. The domain field is transient and cleared on clone, so serialized or cloned copies stay
 * detached until setDomain is called.
 */
package melvotra.gui;

import java.util.Collection;

public class ADomainObject<T extends Mediator> implements IDomainObject<T>, Cloneable {
	
    private transient T d_domain;
    
    public T getDomain() { return d_domain; }
    public void setDomain(T domain) { d_domain = domain; }
    
    public Object clone() {
        try {
            // force null on cloned
            ADomainObject<T> result = (ADomainObject<T>) super.clone();
            // super.clone is shallow and would share the source's domain, so nulling it stops the
            // copy from firing events into that domain.
            result.d_domain = null;
            return result;
        } catch (CloneNotSupportedException e) { assert false; }
        // Reached only if super.clone throws, which cannot happen while the class implements
        // Cloneable; with assertions off the method would return null.
        return null;
    }

    
    /*
     * Event and Update Convenience methods
     */
    public boolean isListening() {
        if (d_domain != null) return d_domain.isListening();
        return false;
    }
    public void pauseUpdates() {
        if (d_domain != null) d_domain.pauseUpdates();
    }
    public void pauseUpdates(boolean enable) {
        if (d_domain != null) d_domain.pauseUpdates(enable);
    }
    public boolean resumeUpdates() {
        if (d_domain != null) return d_domain.resumeUpdates();
        return false;
    }
    public boolean willFireOnResume() {
        if (d_domain != null) return d_domain.willFireOnResume();
        return false;
    }
    public boolean addedEvt(Object o) {
        return (d_domain != null ? d_domain.getEvents().added(o) : false);
    }
    public boolean addedEvt(Object... objs) {
        return (d_domain != null ? d_domain.getEvents().added(objs) : false);
    }
    public boolean addedEvt(Collection<?> objs) {
        return (d_domain != null ? d_domain.getEvents().added(objs) : false);
    }
    public boolean removedEvt(Object obj) {
        return (d_domain != null ? d_domain.getEvents().removed(obj) : false);
    }
    public boolean removedEvt(Object... objs) {
        return (d_domain != null ? d_domain.getEvents().removed(objs) : false);
    }
    public boolean removedEvt(Collection<?> objs) {
        return (d_domain != null ? d_domain.getEvents().removed(objs) : false);
    }
    /**
     * Reports this object itself as the changed one; the overloads below report another object or
     * a collection.
     */
    public boolean changedEvt(Object... subscopes) {
        return (d_domain != null ? d_domain.getEvents().changed(this, subscopes) : false);
    }
    public boolean changedEvt(IDomainObject<T> obj, Object... subscopes) {
        return (d_domain != null ? d_domain.getEvents().changed(obj, subscopes) : false);
    }
    public boolean changedEvt(Collection<?> objs, Object... subscopes) {
        return (d_domain != null ? d_domain.getEvents().changed(objs, subscopes) : false);
    }
    
    
}
