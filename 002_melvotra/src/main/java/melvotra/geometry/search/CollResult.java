/*
 * Gathers the objects passed to mark during a tree traversal into a collection, optionally keeping
 * only instances of a given runtime class that a filter does not reject. The no-argument and
 * class-only constructors create a fresh ArrayList, and all three fields are fixed once
 * constructed.
 */
package melvotra.geometry.search;

import java.util.ArrayList;
import java.util.Collection;

import melvotra.util.AcceptAllFilter;
import melvotra.util.IObjectFilter;

public class CollResult<ResT, CollT extends ResT> implements IResult<ResT> {
    public final Collection<CollT> coll;
    public final Class<CollT> type;
    public final IObjectFilter<CollT> filter;
    
    public CollResult() { this(new ArrayList<CollT>()); }
    public CollResult(Class<CollT> type_) {
        this(new ArrayList<CollT>(), type_);
    }
    public CollResult(Class<CollT> type_, IObjectFilter<CollT> f) {
        this(new ArrayList<CollT>(), type_, f);
    }
    public CollResult(Collection<CollT> c) {
        this(c, null);
    }
    public CollResult(Collection<CollT> c, Class<CollT> type_) {
        this(c, type_, AcceptAllFilter.INSTANCE);
    }
    public CollResult(Collection<CollT> c, Class<CollT> type_, IObjectFilter<CollT> f) {
        coll = c;
        type = type_;
        filter = f;
    }
    /**
     * When type is set, t is added only if it is an instance of type and shouldFilter returns
     * false; since && binds before ||, a null type skips both tests.
     */
    @SuppressWarnings("unchecked")
    public void mark(ResT t, Containment relation) throws HaltException {
        // without a type restriction everything is collected and the filter is not consulted
        if (type == null || type.isInstance(t) && !filter.shouldFilter((CollT) t)) {
            coll.add((CollT) t);
        }
    }
}
