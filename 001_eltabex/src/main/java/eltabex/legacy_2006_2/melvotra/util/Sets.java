package eltabex.legacy_2006_2.melvotra.util;

import java.util.HashSet;

public class Sets
{
    public static final <T> HashSet<T> fromArrayHS( T... ts )
    {
        // Capacity of length/0.75 plus one avoids rehashing at the default load factor, e.g. 3
        // elements give 5.
        HashSet<T> s = new HashSet<T>( (int)(ts.length/0.75)+1 );
        for( int i=0; i<ts.length; i++ )
            s.add( ts[i] );
        return s;
    }
}
