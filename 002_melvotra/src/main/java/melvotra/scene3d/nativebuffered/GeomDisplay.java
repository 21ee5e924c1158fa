package melvotra.scene3d.nativebuffered;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IGeomSource;

/**
 * Shows the display geometry of a geometry source, with the given display properties, as
 * selected or not and visible or not. update() takes the source's geometry again.
 */
public class GeomDisplay extends Object3D implements ISceneObject
{
    /**
     * The write order below (properties, the two flags, then six bound values) is the layout the
     * native side reads.
     */
    static final long serialVersionUID = 1L;

    private final INativeDisplayProps d_props;
    private final IGeomSource d_source;
    private DisplayGeom d_geom;
    private boolean d_selected = false;
    private boolean d_visible = true;

    public GeomDisplay(INativeDisplayProps props, IGeomSource source)
    {
        d_props = props;
        d_source = source;
        // The geometry is taken once here and again only on update(), so changes to the source
        // stay unseen until then.
        d_geom = source.getDisplayGeom(props);
        nativeConstructed(GeomDisplay.class);
    }

    public Class resolveNativeClass()
    {
        return GeomDisplay.class;
    }

    public IGeomSource getSource()
    {
        return d_source;
    }

    public void update()
    {
        d_geom = d_source.getDisplayGeom(d_props);
        // Marked dirty so the new geometry's bounds are sent again.
        markNativeDirty();
    }

    public boolean isSelected()
    {
        return d_selected;
    }

    public void setSelected(boolean selected)
    {
        d_selected = selected;
        markNativeDirty();
    }

    public boolean isVisible()
    {
        return d_visible;
    }

    public void setVisible(boolean visible)
    {
        d_visible = visible;
        markNativeDirty();
    }

    protected void addBounds(AABox into)
    {
        // A hidden display adds nothing to the scene bounds, but writeNativeData still sends its
        // bounds.
        if (d_visible)
            d_geom.geom.getBoundingBox(into);
    }

    /**
     * Properties, selection and visibility, then the bounds of the geometry (6 doubles, or an
     * empty box of max/-max values).
     */
    public void writeNativeData(INativeStream os)
    {
        os.write(d_props);
        os.writeBooleans(d_selected, d_visible);
        // A fresh box, so only this geometry's bounds are sent and nothing carried over from
        // another call.
        AABox box = d_geom.geom.getBoundingBox(new AABox());
        os.writeDoubles(box.getMinX(), box.getMinY(), box.getMinZ(), box.getMaxX(), box.getMaxY(), box.getMaxZ());
    }
}
