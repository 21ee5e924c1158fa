/*
 * Static helpers for a compact list held as one Object: null for no elements, the element itself
 * for one, and an Object[] for two or more, as newArray builds it.
 */
package eltabex.util;

import java.lang.reflect.Array;

public class LWArray {

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Object obj, Class<T> clazz) {
        int size = size(obj);
        // With two or more elements the stored array itself is returned by a cast; otherwise a
        // typed array of length 0 or 1 is built.
        if (size > 1)
            return (T[])obj;
        else {
            T[] array = (T[])Array.newInstance(clazz, size);
            if (size == 1)
                array[0] = (T)obj;
            return array;
        }
    }

    public static <T> Object newArray(T[] objs) {
        if (objs.length == 0)
            return null;
        if (objs.length == 1)
            return objs[0];
        return objs;
    }

    public static <T> int size(Object obj) {
        if (obj == null)
            return 0;
        if (obj instanceof Object[])
            return ((Object[])obj).length;
        else
            return 1;
    }

    public static boolean isEmpty(Object obj) {
        return obj == null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object obj, int idx) {
        // A null holder has no elements, so any index is out of range.
        if (obj == null)
            throw new IndexOutOfBoundsException();
        if (obj instanceof Object[])
            return (T)((Object[])obj)[idx];
        else if (idx == 0)
            return (T)obj;
        else
            throw new IndexOutOfBoundsException();
    }

    public static <T> Object set(Object obj, int idx, T val) {
        if (obj == null)
            throw new IndexOutOfBoundsException();
        // An array holder is updated in place and returned. A single-element holder is replaced by
        // val, so callers must keep the returned object.
        if (obj instanceof Object[]) {
            ((Object[])obj)[idx] = val;
            return obj;
        } else if (idx == 0)
            return val;
        else
            throw new IndexOutOfBoundsException();
    }

}
