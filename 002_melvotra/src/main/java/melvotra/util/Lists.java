/*
 * Small list helpers: build a list of n copies of one element, and test whether any element is
 * null or non-null.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.List;

public class Lists
{
    public static <T> List<T> filled(int n, T init)
    {
        // Every slot refers to the same init object; a negative n makes the ArrayList constructor
        // throw IllegalArgumentException.
        List<T> ret = new ArrayList<T>(n);
        for (int i = 0; i < n; ++i)
            ret.add(init);
        return ret;
    }
    public static <T> boolean containsNonNull(List<T> i)
    {
        for (T t : i) { if (t != null) return true; }
        return false;
    }
    public static <T> boolean containsNull(List<T> i)
    {
        for (T t : i) { if (t == null) return true; }
        return false;
    }
}
