/*
 * Collection of distinct objects that keeps its storage as small as the element count allows, in
 * one field: null when empty, the element itself for one, an ArrayList for two to nine, and an
 * IdentityHashSet beyond that. Static methods work on such a bare holder and return the possibly
 * replaced holder with a changed flag in a Pair. The instance methods delegate to them and store
 * the holder back, so state changes only through that returned value.
 */
package eltabex.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import melvotra.util.IdentityHashSet;
import melvotra.util.Pair;

public class LWIdentityHashSet<T> extends AbstractCollection<T> {

    /**
     * Holder in one of the four shapes; its runtime type (Set, List, other object or null) picks
     * the branch taken in every method.
     */
    private Object d_obj;

    /**
     * Constructor
     */
    public LWIdentityHashSet() {
        d_obj = null;
    }

    @Override
    public boolean contains(Object o) {
        return contains(d_obj, o);
    }

    public static boolean contains(Object obj, Object o) {
        // A List or Set holder uses that collection's own contains, while a single element is
        // matched by identity.
        if (obj instanceof Collection)
            return ((Collection<?>)obj).contains(o);
        else
            return obj == o;
    }

    @Override
    public Iterator<T> iterator() {
        return iterator(d_obj);
    }

    @SuppressWarnings("unchecked")
    public static <T> Iterator<T> iterator(Object obj) {
        if (obj instanceof Collection)
            return ((Collection<T>)obj).iterator();
        else
            return new SingleIterator<T>(obj);
    }

    @Override
    public int size() {
        return size(d_obj);
    }

    public static int size(Object obj) {
        if (obj instanceof Collection)
            return ((Collection<?>)obj).size();
        else if (obj != null)
            return 1;
        else
            return 0;
    }

    @Override
    public boolean add(T o) {
        Pair<Object, Boolean> result = add(d_obj, o);
        d_obj = result.v1;
        return result.v2;
    }

    @SuppressWarnings("unchecked")
    public static <T> Pair<Object,Boolean> add(Object obj, T o) {
        if (obj instanceof Set) {
            Set<T> set = (Set<T>)obj;
            boolean result = set.add(o);
            return new Pair<Object,Boolean>(obj, result);
        } else if (obj instanceof List) {
            List<T> list = (List<T>)obj;
            // Duplicates in the list form are detected by reference, not by equals.
            if (indexOf(list, o) != -1)
                return new Pair<Object,Boolean>(obj, false);
            // A list already holding nine elements is replaced by an IdentityHashSet when the
            // tenth distinct element arrives.
            if (list.size() == 9) {
                Set<T> newSet = new IdentityHashSet<T>(list);
                newSet.add(o);
                obj = newSet;
            } else
                list.add(o);
            return new Pair<Object,Boolean>(obj, true);
        } else if (obj != null) {
            if (o == obj)
                return new Pair<Object,Boolean>(obj, false);
            // A second distinct element turns the single-object holder into a two-element list.
            List<T> newList = new ArrayList<T>();
            newList.add((T)obj);
            newList.add(o);
            return new Pair<Object,Boolean>(newList, true);
        } else
            return new Pair<Object,Boolean>(o, true);
    }

    private static <T> int indexOf(List<T> list, T o) {
        for (int t = 0; t < list.size(); ++t)
            if (list.get(t) == o)
                return t;
        return -1;
    }

    @Override
    public boolean remove(Object o) {
        Pair<Object, Boolean> result = remove(d_obj, o);
        d_obj = result.v1;
        return result.v2;
    }

    @SuppressWarnings("unchecked")
    public static <T> Pair<Object,Boolean> remove(Object obj, Object o) {
        if (obj instanceof Set) {
            Set<T> set = (Set<T>)obj;
            if (set.remove(o)) {
                // Demotes back to a list once at most nine elements remain, e.g. removing one of
                // ten leaves an ArrayList of nine.
                if (set.size() <= 9)
                    obj = new ArrayList<T>(set);
                return new Pair<Object,Boolean>(obj, true);
            } else
                return new Pair<Object,Boolean>(obj, false);
        } else if (obj instanceof List) {
            List<T> list = (List<T>)obj;
            int idx = indexOf(list, (T)o);
            if (idx == -1)
                return new Pair<Object,Boolean>(obj, false);
            list.remove(idx);
            // With one element left the list collapses to that element, e.g. removing b from [a,
            // b] leaves holder a.
            if (list.size() == 1)
                obj = list.get(0);
            return new Pair<Object,Boolean>(obj, true);
        } else if (obj != null) {
            if (obj == o)
                return new Pair<Object, Boolean>(null, true);
            else
                return new Pair<Object,Boolean>(obj, false);
        } else
            return new Pair<Object,Boolean>(obj, false);
    }

    @Override
    public void clear() {
        d_obj = clear(d_obj);
    }

    /**
     * Any holder is discarded and null, the empty form, is returned.
     */
    public static Object clear(Object obj) {
        return null;
    }

    /** Local Classes - - - - - */

    private static class SingleIterator<T> implements Iterator<T> {

        private Object              d_obj;

        /**
         * Walks the empty or single-object holder: it yields the object once if it is non-null,
         * then next returns null instead of throwing. Removal is unsupported.
         */
        public SingleIterator(Object obj) {
            d_obj = obj;
        }

        @Override
        public boolean hasNext() {
            return d_obj != null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T next() {
            if (d_obj == null)
                return null;
            T result = (T)d_obj;
            d_obj = null;
            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

}
