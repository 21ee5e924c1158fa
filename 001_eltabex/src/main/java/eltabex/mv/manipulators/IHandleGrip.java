package eltabex.mv.manipulators;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

import melvotra.util.Keyable;

/**
 * IHandleGrip defines where something can be grasped into the handle's
 * location.
 */
public interface IHandleGrip<T extends IGeomSrc> extends Keyable
{
    /**
     * @return the handle that this grip is attached to.
     */
    IHandle<T> getAttachedHandle();

    /**
     * @return the location of the center of the grip, along the line the grip
     * is moving along.  That is, it's the visual location.
     */
    Point3d getLocation();

    /**
     * @return a collection of the directions along which this grip may move.
     * If a vertex handle has multiple directions (constrained by edges...), then
     * the collection can have multiple Vectors.  Some code might just use the
     * first Vector.
     */
    Collection<Vector3d> getConstrainingDirections();

    /** @return the my distance from the center of my parent handle. */
    double getDistFromHandle();
    
    /** Sets the distance of this grip from the center of my parent handle. */
    void setDistFromHandle(double distFromHandle);
    
    /**
     * @return the pixel-distance of this grip from the center of the parent
     * handle.
     */
    double getPixelDistFromHandle();

    /**
     * Takes a mouse position, determines the nearest point on the locus
     * that this grip follows, and returns the location where modifyGripLocation
     * would place the Grip if that mouse position had been used as the actionPos.
     *
     * Note that the point passed in will be the location of either this grip,
     * its parent handle, or a fixed point in space representing the location
     * of the object (if it is only selected, not being modified).
     */
    Point3d constrainPoint(Vector3d mousePos, Point3d p);

    /**
     * Attempts to modify the parent handle's position, including a move of this
     * grip.  If we're constrained to moving the object along a line then modify
     * the object's position along that line.
     *
     * @param v the screenPos of the mouse translated into world coordinates.
     * @param p the location of this grip.
     *
     * @return true if the handle location was modified.
     */
    boolean modifyHandleLocation(Vector3d v, Point3d p);

    /**
     * Attempts to modify only this grip's position, not that of the parent
     * handle itself.  The implementation might, based on reasonable assumptions,
     * also change the handle's position.
     *
     * @param v the screenPos of the mouse translated into world coordinates.
     * @param p the location of this grip.
     * @return true if this grip's location was modified.
     */
    boolean modifyGripLocation(Vector3d v, Point3d p);

    /** Activate this grip if b is true. Else deactivate. */
    void setActive(boolean b);

    /** @return true if this grip is active. */
    boolean isActive();

    /**
     * @return if moving this grip modifies something.
     */
    boolean modifiesObjects();
}
