package melvotra.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A small set kept in a list, in insertion order, whose elements are compared by an IHasher
 * (identity or equals()).
 */
public class ListSet<T> extends AbstractSet<T> implements Serializable
{
    static final long serialVersionUID = 1L;

    private final IHasher<? super T> d_hasher;
    private final ArrayList<T> d_list;

    /** A set holding the one element, compared by identity. */
    public ListSet(T elem)
    {
        // Identity hasher: a later add of an equal but distinct object is kept as a second
        // element.
        this(IdentityHasher.INSTANCE);
        d_list.add(elem);
    }

    public ListSet(IHasher<? super T> hasher)
    {
        d_hasher = hasher;
        d_list = new ArrayList<T>(2);
    }

    public ListSet(IHasher<? super T> hasher, Collection<? extends T> c)
    {
        d_hasher = hasher;
        d_list = new ArrayList<T>(c.size());
        addAll(c);
    }

    /**
     * An empty set; args[0], an Integer, is the number of elements to make room for.
     */
    public ListSet(IHasher<? super T> hasher, Object[] args)
    {
        d_hasher = hasher;
        // args[0] must be a non-negative Integer; any other type throws ClassCastException.
        d_list = new ArrayList<T>((Integer) args[0]);
    }

    private int indexOf(Object o)
    {
        for (int i = 0; i < d_list.size(); i++)
        {
            T e = d_list.get(i);
            // e == o is tried first, so null matches only null and the hasher is never given null.
            if (e == o || (e != null && o != null && d_hasher.equal(e, o)))
                return i;
        }
        return -1;
    }

    @Override public Iterator<T> iterator() { return d_list.iterator(); }
    @Override public int size() { return d_list.size(); }
    @Override public boolean contains(Object o) { return indexOf(o) >= 0; }
    @Override public void clear() { d_list.clear(); }

    @Override
    public boolean add(T o)
    {
        // Linear scan, so add, contains and remove cost grows with size. This suits small sets.
        if (indexOf(o) >= 0)
            return false;
        return d_list.add(o);
    }

    @Override
    public boolean remove(Object o)
    {
        int i = indexOf(o);
        if (i < 0)
            return false;
        // Removing by index shifts later elements, keeping insertion order.
        d_list.remove(i);
        return true;
    }
}
