package eltabex.legacy_2006_2.domain;

import java.util.Collection;

import melvotra.util.Task;

/**
 * A manager that keeps its objects in order.
 */
public interface IOrderedPyroManager<K, V extends IPyroObject> extends IPyroManager<K, V> {
    /** The position of the object, or -1. */
    public int indexOf(V obj);

    /**
     * index is a position in the order indexOf reports; IPyroManager.taskAdd(V) takes none.
     */
    public Task taskAdd(V obj, int index);

    public Task taskAddAll(Collection<? extends V> objs, int index);
}
