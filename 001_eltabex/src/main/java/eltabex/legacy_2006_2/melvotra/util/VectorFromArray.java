package eltabex.legacy_2006_2.melvotra.util;

import java.util.Vector;

/**
 * A Vector holding the given objects, in the order given.
 */
public class VectorFromArray<T> extends Vector<T>
{
    static final long serialVersionUID = 1;

    public VectorFromArray( T... objs )
    {
        // Capacity is set to the argument count, so adding the objects never grows the Vector.
        super( objs.length );
        for( T obj : objs )
            add( obj );
    }
}
