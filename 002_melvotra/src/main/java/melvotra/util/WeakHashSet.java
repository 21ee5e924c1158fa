package melvotra.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Spliterator;
import java.util.WeakHashMap;

/**
 * A HashSet that holds its elements weakly: an element nothing else refers to drops out.
 */
public class WeakHashSet<T> extends HashSet<T>
{
    static final long serialVersionUID = 1L;

    /**
     * transient: a deserialized set starts empty, and readObject builds a new one.
     */
    private transient Set<T> d_set = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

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

    private void readObject(java.io.ObjectInputStream in)
        throws java.io.IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Needed because field initializers do not run on deserialization; without it d_set would
        // be null.
        d_set = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        WeakHashSet<T> clone = (WeakHashSet<T>) super.clone();
        // The clone gets its own weak set. The elements are shared and held weakly by both sets.
        clone.d_set = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
        clone.d_set.addAll(d_set);
        return clone;
    }
}
