package eltabex.domain.rasterization;

import eltabex.domain.geom.FDSObject;

import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.IPrimProps;

/**
 * Builds the fragments of a rasterized object. Equal generators mark objects whose fragments may
 * be merged.
 */
public interface IFragGenerator<T extends FDSObject>
{
    /**
     * Adjusts a rasterized geometry before fragments are built from it (identity for most kinds).
     */
    public IGeom transformGeom(IGeom g);

    /**
     * Implementations are grouped as hash keys when merging, so equals and hashCode must agree.
     * This maps a face's properties to how it is drawn.
     */
    public IPrimProps generateDisplayProps(FaceProps props);

    /**
     * Builds an object of the source's kind over {@code g}; {@code props} holds one entry, or one
     * per primitive of {@code g}.
     */
    public T generateFrag(IGeom g, FaceProps[] props);
}
