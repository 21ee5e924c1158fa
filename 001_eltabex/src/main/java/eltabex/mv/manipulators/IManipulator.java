package eltabex.mv.manipulators;

import java.util.Collection;
import java.util.Map;

import eltabex.domain.IGeomSrc;

import melvotra.util.Keyable;
import melvotra.util.Task;

/**
 * IManipulator is an object that manipulates a model by displaying actionable
 * handles that can be dragged around to perform operations.
 */
public interface IManipulator<T extends IGeomSrc> extends Keyable
{
    /** A good default grip dist for Manipulators that use this feature. */
    public static final double DEFAULT_GRIP_DISTANCE = 1;


    /**
     * Sets up the objects needed for manipulation and returns a map of the
     * objects to be modified by the handles to the corresponding objects
     * actually to be used, whether the object itself or a clone.
     *
     * @param grip the grip that is explicitly grabbed by the user.
     *             This may be null so this parameter must be able to be ignored.
     * @return a mapping from each object to modify to the actual exact object that
     *         should be modified instead, whether it be the object itself or a clone.
     */
    public Map<T, T> startManipulating(IHandleGrip<T> grip);

    /**
     * Prepares this Manipulator for finishing the manipulation.
     *
     * @param resetAttributesToOld  true to signify that the manipulators should
     *       try to reset the attributes to those found in the old attributes
     *       previous to this manipulation.
     */
    public void prepareForManipulationFinish(boolean resetAttributesToOld);

    /**
     * Finishes the modifying of the manipulated objects and returns a Task
     * that applies the modification to the real objects.
     *
     * @param resetAttributesToOld  true to signify that the manipulators should
     *       try to reset the attributes to those found in the old attributes
     *       previous to this manipulation.
     * @return Task that performs all the changes to the model.
     */
    public Task taskFinishManipulating(boolean resetAttributesToOld);

    /**
     * @return the objects directly manipulated (i.e, the clones).
     */
    public Collection<T> getAttachedObjects();

    /**
     * @return the objects that this Manipulator represents (i.e., the
     *          user-selected objects or actual objects).
     */
    public Collection<T> getRepresentativeObjects();

    /**
     * Returns a map from the original real objects to the temp objects currently
     * being modified.
     *
     * @return  a map from the original objects to the temp objects that are
     *       being tweaked and modified.
     */
    public Map<T, T> getOriginalToTempMap();

    /**
     * Used by grip-finders to find all the grips that are possible in a model
     * view.
     *
     * @return the Handle objects that can be grasped.
     */
    public Collection<? extends IHandle<T>> getHandles();

    /**
     * @return the Class of objects I can act on.
     */
    public Class<T> getObjectType();
}
