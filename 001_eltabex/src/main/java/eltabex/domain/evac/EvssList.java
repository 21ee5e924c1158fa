/*
 * Keeps Evss objects in an ADepPyroUniqueMap and reports Evss as its element type.
 */
package eltabex.domain.evac;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class EvssList extends ADepPyroUniqueMap<Evss> {
    static final long serialVersionUID = -3700972255606501817L;

    public EvssList() {
        super(false);
    }

    public Class<Evss> getType() {
        return Evss.class;
    }
}
