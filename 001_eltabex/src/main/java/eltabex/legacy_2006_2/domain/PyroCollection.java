/*
 * Presents any IPyroManager as a read-only java.util.Collection. Size, emptiness, membership,
 * iteration and array copies are forwarded to the manager. Every mutating method throws
 * UnsupportedOperationException, so this view cannot change the manager.
 */
package eltabex.legacy_2006_2.domain;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public class PyroCollection<V extends IPyroObject> implements Collection<V> {
    private IPyroManager<Object,V> d_manager;
    
    public PyroCollection( IPyroManager<?,V> manager) {
        // The unchecked cast lets keys be passed as Object; the real key type is checked on each
        // call by getKClass().cast.
        d_manager = (IPyroManager<Object,V>)manager;
    }
    
    public int size() {
        return d_manager.size();
    }
    
    public boolean isEmpty() {
        return d_manager.isEmpty();
    }
    
    public boolean contains( Object vObj ) {
        Class<Object> kcls =  d_manager.getKClass();
        // Class.cast throws ClassCastException for an object that is not of the key class; null is
        // passed on to the manager.
        Object key = kcls.cast(vObj);
        return d_manager.contains(key);
    }
    
    public boolean containsAll( Collection<?> collection ) {
        Class<Object> kcls = d_manager.getKClass();
        // Returns false at the first element the manager does not hold.
        for ( Object o : collection ) {
            if (  !d_manager.contains ( kcls.cast(o)  )  )
                return false;
        }
        return true;
    }
    
    public Iterator<V> iterator() {
        return d_manager.iterator();
    }
    
    public Object[] toArray() {
        return d_manager.toArray();
    }
    
    public <T> T[] toArray( T[] ret ) {
        // Fills the given array, allocating a new one of the same component type when the
        // given array is smaller than size().
        int n = d_manager.size();
        // For example, with size 1 and a zero-length array, a new one-slot array of the same
        // component type is made. A longer array is filled from index 0, and its later slots are
        // left unchanged.
        if ( ret.length < n )
            ret = (T[])Array.newInstance( ret.getClass().getComponentType(), n );
        int i=0;
        for ( V v : d_manager )
            ret[i++] = (T)v;
        return ret;
    }
    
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
