/*
 * Keeps Evho objects in an ADepPyroUniqueMap and reports Evho as its element type.
 */
package eltabex.domain.evac;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class EvhoList extends ADepPyroUniqueMap<Evho> {
    static final long serialVersionUID = -5227181148364752196L;

    public EvhoList() {
        super(false);
    }

    @Override
    public Class<Evho> getType() {
        return Evho.class;
    }
}
