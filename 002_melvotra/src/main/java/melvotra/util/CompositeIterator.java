package melvotra.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Iterates over the elements of several sets, one set after another.
 */
public class CompositeIterator<T> implements Iterator<T>
{
    private final Iterator<Set<? extends T>> d_sets;
    private Iterator<? extends T> d_curr;

    public CompositeIterator(List<Set<? extends T>> sets)
    {
        d_sets = sets.iterator();
    }

    public boolean hasNext()
    {
        // Skips empty sets. d_curr stays null until the first call finds a set.
        while ((d_curr == null || !d_curr.hasNext()) && d_sets.hasNext())
            d_curr = d_sets.next().iterator();
        return d_curr != null && d_curr.hasNext();
    }

    public T next()
    {
        // Advancing happens in hasNext, so next() works without a prior hasNext() call.
        if (!hasNext())
            throw new NoSuchElementException();
        return d_curr.next();
    }

    public void remove()
    {
        d_curr.remove();
    }
}
