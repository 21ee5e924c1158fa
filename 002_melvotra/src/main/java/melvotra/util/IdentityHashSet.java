package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Spliterator;

/**
 * A HashSet whose elements are compared by identity (==) instead of equals().
 */
public class IdentityHashSet<T> extends HashSet<T>
{
    static final long serialVersionUID = 1L;

    /**
     * Every operation goes to this identity set. The storage inherited from HashSet stays empty,
     * so each overridden method must use d_set.
     */
    private Set<T> d_set;

    public IdentityHashSet()
    {
        d_set = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
    }

    public IdentityHashSet(int expectedSize)
    {
        d_set = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>(expectedSize));
    }

    public IdentityHashSet(Collection<? extends T> c)
    {
        // Sized first, then filled through d_set, because the inherited HashSet storage is never
        // used.
        this(c.size());
        d_set.addAll(c);
    }

    @Override public Iterator<T> iterator() { return d_set.iterator(); }
    @Override public Spliterator<T> spliterator() { return d_set.spliterator(); }
    @Override public int size() { return d_set.size(); }
    @Override public boolean isEmpty() { return d_set.isEmpty(); }
    @Override public boolean contains(Object o) { return d_set.contains(o); }
    @Override public boolean add(T o) { return d_set.add(o); }
    @Override public boolean remove(Object o) { return d_set.remove(o); }
    @Override public void clear() { d_set.clear(); }
    @Override public Object[] toArray() { return d_set.toArray(); }
    @Override public <E> E[] toArray(E[] a) { return d_set.toArray(a); }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        // super.clone copies the d_set reference. A new set is made so the clone and the original
        // do not share elements.
        IdentityHashSet<T> clone = (IdentityHashSet<T>) super.clone();
        clone.d_set = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>(size()));
        clone.d_set.addAll(d_set);
        return clone;
    }
}
