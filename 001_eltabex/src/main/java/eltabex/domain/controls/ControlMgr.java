/*
 * Manager map typed to ControlBridge, which reports ControlBridge.class as its element type.
 */
package eltabex.domain.controls;

import eltabex.domain.managers.ADepPyroUniqueMap;

public class ControlMgr extends ADepPyroUniqueMap<ControlBridge>
{
    static final long serialVersionUID = 1L;

    public ControlMgr()
    {
        super(false);
    }

    @Override
    public Class<ControlBridge> getType()
    {
        return ControlBridge.class;
    }
}
