/*
 * Name sorter for INamed objects, taking each name from getName.
 */
package eltabex.util;

import eltabex.domain.INamed;

public class NamedSorter<T extends INamed> extends ANameSorter<T> {

    @Override
    protected String getName(T obj) {
        return obj.getName();
    }

}
