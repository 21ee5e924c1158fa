package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.List;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.gui.IDomainObject;

import melvotra.util.Task;

/**
 * Holds the model objects of one type, found by key. Changes are made through tasks.
 */
public interface IPyroManager<K, V extends IPyroObject> extends IDomainObject<PyroMod>, Iterable<V> {
    public int size();

    public boolean isEmpty();

    public boolean contains(K key);

    public V get(K key);

    public Object[] toArray();

    /** A read-only view of the objects. */
    public Collection<? extends V> toCollection();

    /**
     * The key and value classes, since the type arguments are erased at run time.
     */
    public Class<K> getKClass();

    public Class<V> getVClass();

    public String describeObject(V obj);

    /** True if the object can be given a key none of the others has. */
    public boolean canMakeUnique(V obj);

    /**
     * Pairs with canMakeUnique, which tells whether a key none of the others has can be found.
     */
    public Task taskMakeUnique(V obj);

    public Task taskAdd(V obj);

    public Task taskAddAll(Collection<? extends V> objs);

    /** Removes the object; where it is in use, the replacement (or null) takes its place. */
    public Task taskRemove(V obj, V replacement);

    public Task taskRemoveAll(List<V> toRemove, List<V> replacements);
}
