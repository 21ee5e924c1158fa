package melvotra.scene3d.geom;

/**
 * Supplies display geometry plus a visibility flag for a scene object.
 */
public interface IGeomSource
{
    /**
     * Get the display geometry. This function should be efficient. If the display geometry requires a mesh, the mesh
     * should be cached. The source should be able to efficiently determine when callers should receive a cached mesh,
     * or when a new mesh needs to be computed. The source should maintain a reference to the last returned IGeom to
     * support this.
     * 
     * 
     */
    DisplayGeom getDisplayGeom(IDisplayProps displayProperties);

    boolean isVisible();

    void setVisible(boolean isVisible);
}
