package eltabex.domain;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

import eltabex.domain.managers.IPyroManager;

/**
 * A read-only Collection view backed by an IPyroManager; every mutator throws
 * UnsupportedOperationException.
 */
public class PyroCollection<V extends IPyroObject> implements Collection<V> {
    private IPyroManager<V> d_manager;
    
    public PyroCollection( IPyroManager<V> manager) {
        d_manager = manager;
    }
    
    public int size() {
        return d_manager.size();
    }
    
    public boolean isEmpty() {
        return d_manager.size() == 0;
    }
    
    public boolean contains( Object vObj ) {
        // Membership follows the manager's own lookup.
        Class<V> vcls = d_manager.getType();
        // Null and objects of another type give false without asking the manager.
        return vcls.isInstance(vObj) && d_manager.getExisting(vcls.cast(vObj)) != null;
    }
    
    /**
     * An empty collection gives true.
     */
    public boolean containsAll( Collection<?> collection ) {
        for ( Object o : collection ) {
            if (  !contains ( o )  )
                return false;
        }
        return true;
    }
    
    public Iterator<V> iterator() {
        return d_manager.iterator();
    }
    
    public Object[] toArray() {
        // The array is sized from size(), so the manager's iterator must yield exactly that many
        // objects.
        Object[] ret = new Object[d_manager.size()];
        int i=0;
        for ( V v : d_manager )
            ret[i++] = v;
        return ret;
    }
    
    public <T> T[] toArray( T[] ret ) {
        // Fills the given array, or a new one of the same component type when the given array
        // is smaller than size().
        int size = d_manager.size();
        // A larger array is filled from the start and returned itself.
        if ( ret.length < size )
            ret = (T[]) Array.newInstance( ret.getClass().getComponentType(), size );
        int i=0;
        for ( V v : d_manager )
            ret[i++] = (T)v;
        return ret;
    }
    
    /**
     * Every mutator throws, even one given an empty collection.
     */
    public boolean add( V v ) {
        throw new UnsupportedOperationException();
    }
    
    public boolean addAll( Collection<? extends V> c) {
        throw new UnsupportedOperationException();
    }
    
    public boolean remove( Object o ) {
        throw new UnsupportedOperationException();
    }
    
    public boolean removeAll( Collection<?> c) {
        throw new UnsupportedOperationException();
    }
    
    public boolean retainAll( Collection<?> c) {
        throw new UnsupportedOperationException();
    }
    
    public void clear() {
        throw new UnsupportedOperationException();
    }
    
}
