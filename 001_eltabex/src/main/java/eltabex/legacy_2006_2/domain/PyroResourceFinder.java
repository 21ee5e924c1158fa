package eltabex.legacy_2006_2.domain;

import java.util.Set;

import eltabex.legacy_2006_2.PyroMod;

/**
 * This class searches a set of PyroMods and returns the first matching value
 * it finds.
 */
public class PyroResourceFinder {
    
    /**
     * Returns the first match in the set's iteration order, or null if no mod has one. Every mod
     * must provide a manager for iManagerIntf.
     */
    public static <K,V extends IPyroObject>  V find( Class iManagerIntf, K k, Set<PyroMod> s )  {

        for ( PyroMod m : s ) {
            IPyroManager<K,V> pm = m.getEltaBexManager(iManagerIntf);
            V v = pm.get(k);
            if ( v != null ) return v;
        }
        return null;
    }
}
