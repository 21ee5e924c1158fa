package eltabex.mv.manipulators;

import java.util.Collection;

import eltabex.domain.IGeomSrc;

/**
 * IManipulationTool is the interface to creating instances of Manipulator
 * for a set of objects in the scene given to this interface's
 * createManipulator() method.
 */
public interface IManipulationTool
{
    /**
     * Creates a new manipulator (e.g. TransformedGeomManip) for the given
     * objects.
     *
     * @param elems the set of elements to manipulate.
     * @param type the type of the elements.
     * @return null if no appropriate Manipulator can be created for the
     *          given objects.
     */
    public <T extends IGeomSrc> IManipulator<T> createManipulator(
            final Collection<? extends T> elems, final Class<T> type);
}
