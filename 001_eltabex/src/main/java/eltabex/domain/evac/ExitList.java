/*
 * Keeps Exit objects in an ADepPyroUniqueMap and reports Exit as its element type.
 */
package eltabex.domain.evac;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class ExitList extends ADepPyroUniqueMap<Exit> {
    static final long serialVersionUID = 1L;

    public ExitList() {
        super(false);
    }

    @Override
    public Class<Exit> getType() {
        return Exit.class;
    }
}
