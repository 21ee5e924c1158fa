package eltabex.domain;

import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.IGeomSource;

/** A custom geometry source for PyroMod. */
public interface IGeomSrc extends IGeomSource, IPyroObject {

    /**
     * Geometry whose faces mergeGrids removes from the grid boundary as vents.
     */
    public IGeom getGeom();

    public void setGeom(IGeom g);
}
