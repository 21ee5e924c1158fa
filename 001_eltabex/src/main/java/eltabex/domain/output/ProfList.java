/*
 * Holds ProfRec objects in an APyroUniqueMap, passing false to the base constructor and reporting
 * ProfRec as the element type.
 */
package eltabex.domain.output;

import java.io.Serializable;

import eltabex.domain.managers.APyroUniqueMap;

public class ProfList extends APyroUniqueMap<ProfRec> implements Serializable
{
    static final long serialVersionUID = 1L;
    
    public ProfList()
    {
        super(false);
    }
    
    public Class<ProfRec> getType()
    {
        return ProfRec.class;
    }
}
