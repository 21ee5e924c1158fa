/*
 * Ordered list of Slice objects that never offers to make a slice unique and describes each entry
 * by its toString text.
 */
package eltabex.domain.output;

import java.io.Serializable;

import eltabex.domain.managers.APyroList;

import melvotra.util.Task;

public class SliceList extends APyroList<Slice> implements Serializable
{    
    static final long serialVersionUID = 1L;

    public SliceList()
    {
        super(true);
    }

    public Class<Slice> getType()
    {
        return Slice.class;
    }

    public boolean canMakeUnique(Slice obj)
    {
        return false;
    }

    public Task taskMakeUnique(Slice obj)
    {
        // Pairs with canMakeUnique, which refuses every slice, by offering no task.
        return null;
    }

    public String describeObject(Slice obj)
    {
        // For a PlanarSlice this yields the axis letter, the location and the measurement
        // description.
        return obj.toString();
    }
}
