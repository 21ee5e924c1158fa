package eltabex.mv.manipulators;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

import melvotra.util.Keyable;

/**
 * IHandle defines a handle by which an IManipulator gets displayed.  There
 * are multiple ways to grab an IHandle based on the snappable points returned
 * by the getGrips() method, but the IHandle is intended to indicate, for
 * instance, a rotation axis.  The IHandle itself has a location function so
 * that it can be updated when its grips move.
 */
public interface IHandle<T extends IGeomSrc> extends Keyable
{
    /** Simple display mode. */
    public static final int DISPLAY_SIMPLE = 0;
    
    /** Full display mode. */
    public static final int DISPLAY_FULL   = 1;
    
    
    /** Return my attached manipulator. */
    IManipulator<T> getAttachedManipulator();

    /**
     * @return where this handle is located.
     */
    Point3d getLocation();

    /**
     * Returns the possible locations of this point as points that can be
     * snapped to.  These points automatically move as the IManipulator does.
     */
    Collection<IHandleGrip<T>> getGrips();

    /**
     * Instructs the handle to modify its location based on where the mouse
     * cursor has gone and the location of the grip being grabbed, which
     * usually has a fixed distance from the handle's location.
     *
     * @return true if the location was modified, false if not.
     */
    boolean modifyHandleLocation(Vector3d mousePos, Point3d gripLoc);
    
    /**
     * @return The display mode for this handle.
     */
    public int getDisplayMode();
    
    /**
     * Sets the display mode for this handle.
     */
    public void setDisplayMode(int dispMode);
    
    /**
     * @return a Collection of normal vectors of the faces that this handle is
     *         currently on. This will return an empty collection if it doesn't
     *         matter (ie. the handle is a vertex but by itself has no direction).
     */
    Collection<Vector3d> getAttachedFaceNormals();

    /**
     * Implements equals. IHandles intended to function similarly as long as
     * they're the same object. No two should or may be "equal."
     * @see Object#equals(Object)
     */
    boolean equals(Object o);
}
