/*
 * Compares objects by a name that subclasses supply, for sorting. Nulls come first, then names are
 * ordered ignoring case, with a case-sensitive tie-break.
 */
package eltabex.util;

import java.util.Comparator;

public abstract class ANameSorter<T> implements Comparator<T> {

    /**
     * Constructor
     */
    public ANameSorter() {
        super();
    }

    /**
     * @param obj
     * @return name
     */
    protected abstract String getName(T obj);

    @Override
    public int compare(T o1, T o2) {
        if (o1 == o2)
            return 0;
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        String string1 = getName(o1);
        String string2 = getName(o2);
        int result = string1.compareToIgnoreCase(string2);
        if (result != 0)
            return result;
        // Breaks ties that differ only in case, e.g. "ABC" sorts before "abc" because 'A' (65) is
        // below 'a' (97).
        result = string1.compareTo(string2);
        if (result != 0)
            return result;
        // Distinct objects with equal names compare as equal.
        return 0;
    }

}
