package eltabex.legacy_2006_2.domain;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only view of the objects of one type in a collection of
 * FDSObjects, optionally looking into nested FDSComposites.
 *
 * @see FDSObjectIterator
 */
public class FDSObjectCollection<T extends FDSObject> implements Collection<T>
{
    private final boolean d_deep;
    private final Collection<? extends FDSObject> d_objs;
    private final Class<T> d_type;

    /**
     * Cached count, where -1 means not counted yet. It is never reset, so a later change to the
     * underlying collection leaves a stale size.
     */
    private int d_size = -1;

    public FDSObjectCollection(Collection<? extends FDSObject> objs,
                               Class<T> type)
    {
        this(objs, true, type);
    }

    public FDSObjectCollection(Collection<? extends FDSObject> objs, boolean deep,
                               Class<T> type)
    {
        d_deep = deep;
        d_objs = objs;
        d_type = type;
    }

    //Documented in parent.
    public int size()
    {
        // Counting walks the whole filtered and possibly deep iteration once.
        if(d_size == -1) {
            d_size = 0;

            Iterator it = iterator();

            while(it.hasNext()) {
                d_size++;
                it.next();
            }
        }

        return d_size;
    }

    /**
     * The shallow methods count or check only the top-level objects, with no type filter and no
     * descent into composites.
     */
    public int shallowSize()
    {
        return d_objs.size();
    }

    //Documented in parent.
    public boolean isEmpty()
    {
        return !iterator().hasNext();
    }

    public boolean shallowIsEmpty()
    {
        return d_objs.isEmpty();
    }

    //Documented in parent.
    public boolean contains(Object obj)
    {
        return contains(d_objs, obj, d_deep);
    }

    /**
     * Matches by identity and looks into composites when deep is set. The type is not checked, so
     * this can be true for an object the iterator would skip.
     */
    private static boolean contains(Collection<? extends FDSObject> objs, Object obj,
                                    boolean deep)
    {
        Iterator<? extends FDSObject> it = objs.iterator();

        while(it.hasNext()) {
            FDSObject cur = it.next();

            if(cur == obj) {
                return true;
            } else if(deep && cur instanceof FDSComposite) {
                FDSComposite curParent = (FDSComposite)cur;

                // Casts to FDSObject, so an argument of any other type throws ClassCastException.
                if(curParent.contains((FDSObject)obj)) {
                    return true;
                } else {
                    if(contains(curParent.toCollection(), obj, deep)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    //Documented in parent.
    public boolean containsAll(Collection<?> colObjs)
    {
        Iterator<?> it = colObjs.iterator();

        while(it.hasNext()) {
            if(!contains(it.next())) {
                return false;
            }
        }

        return true;
    }

    //Documented in parent.
    public Iterator<T> iterator()
    {
        return new FDSObjectTypeIterator<T>(d_objs, d_deep, d_type);
    }

    public DeepFDSObjectIterator deepIterator()
    {
        return new DeepFDSObjectIterator(d_objs);
    }

    public FDSObjectIterator shallowIterator()
    {
        return new FDSObjectIterator(d_objs, false);
    }

    //Documented in parent.
    public Object[] toArray()
    {
        Object[] aObjs = new Object[size()];

        return toArray(aObjs);
    }

    //Documented in parent.
    public <T2> T2[] toArray(T2[] aFill)
    {
        // If aFill is too small, a new array of the same component type and of the right size
        // is allocated. It adds no trailing null.
        int iRet = 0;

        @SuppressWarnings("unchecked")
        T2[] aRet = aFill.length >= size() ? aFill
                : (T2[])Array.newInstance(aFill.getClass().getComponentType(), size());

        Iterator<T> it = iterator();

        while(it.hasNext()) {
            //The array is expected to have room for every element.
            aRet[iRet++] = (T2)it.next();
        }

        return aRet;
    }

    //Documented in parent.
    public boolean add(T obj)
    {
        // The view is read-only, so every mutator throws.
        throw new UnsupportedOperationException();
    }

    //Documented in parent.
    public boolean remove(Object obj)
    {
        throw new UnsupportedOperationException();
    }

    //Documented in parent.
    public boolean addAll(Collection<? extends T> colObjs)
    {
        throw new UnsupportedOperationException();
    }

    //Documented in parent.
    public boolean removeAll(Collection<?> colObjs)
    {
        throw new UnsupportedOperationException();
    }

    //Documented in parent.
    public boolean retainAll(Collection<?> colObjs)
    {
        throw new UnsupportedOperationException();
    }

    //Documented in parent.
    public void clear()
    {
        throw new UnsupportedOperationException();
    }
}
