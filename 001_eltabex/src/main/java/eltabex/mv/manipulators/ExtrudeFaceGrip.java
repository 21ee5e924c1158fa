package eltabex.mv.manipulators;

import java.util.Collection;

import javax.vecmath.Vector3d;

import eltabex.domain.IGeomSrc;

/**
 * ExtrudeFaceGrip is a directional grip that moves along the face normals of
 * its attached handle.
 */
public class ExtrudeFaceGrip<T extends IGeomSrc> extends DirectionalHandleGrip<T>
{
    /**
     * CONSTRUCTOR
     * @param handle - an IHandle that has a face normal that we can extrude.
     */
    public ExtrudeFaceGrip(IHandle<T> handle, double distFromHandle)
    {
        // The direction is passed as null; the grip's directions come from
        // getConstrainingDirections below instead.
        super(handle, null, distFromHandle);
    }

    /** @return the face normals of the attached handle. */
    @Override
    public Collection<Vector3d> getConstrainingDirections()
    {
        // The directions follow the handle, so they change as the handle moves between faces. An
        // empty collection leaves the grip with no direction.
        return getAttachedHandle().getAttachedFaceNormals();
    }
}
