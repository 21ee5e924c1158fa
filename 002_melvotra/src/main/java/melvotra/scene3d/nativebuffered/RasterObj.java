package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.INativeStream;

/**
 * An image drawn as a rectangle: the image's pixel rectangle (0,0)-(width,height) in the z=0
 * plane, placed by a transform and tinted by a colour whose alpha is the opacity.
 */
public class RasterObj extends Object3D
{
    static final long serialVersionUID = 1L;

    private NativeImage d_image = null;
    /**
     * Identity until setTransform, so the image lies on its pixel rectangle.
     */
    private Matrix4d d_xform = new Matrix4d();
    private Color d_color = Color.WHITE;
    private boolean d_visible = true;

    public RasterObj()
    {
        d_xform.setIdentity();
        nativeConstructed(RasterObj.class);
    }

    public Class resolveNativeClass()
    {
        return RasterObj.class;
    }

    public NativeImage getImage()
    {
        return d_image;
    }

    public void setImage(NativeImage image)
    {
        d_image = image;
        markNativeDirty();
    }

    public void setTransform(Matrix4d xform)
    {
        // Copied, so later changes to the caller's matrix do not move the image.
        d_xform = new Matrix4d(xform);
        markNativeDirty();
    }

    public void setColor(Color c)
    {
        d_color = c;
        markNativeDirty();
    }

    public void setVisible(boolean visible)
    {
        d_visible = visible;
        markNativeDirty();
    }

    protected void addBounds(AABox into)
    {
        // A hidden raster, or one without an image, adds nothing to the bounds.
        if (d_image == null || !d_visible)
            return;
        int w = d_image.getBaseImage().getWidth(), h = d_image.getBaseImage().getHeight();
        // Transforms the four corners in place and adds each one. A 100 by 50 image under the
        // identity gives (0,0,0)-(100,50,0).
        for (Point3d p : new Point3d[] { new Point3d(0, 0, 0), new Point3d(w, 0, 0), new Point3d(w, h, 0), new Point3d(0, h, 0) }) {
            d_xform.transform(p);
            into.add(p);
        }
    }

    public void writeNativeData(INativeStream os)
    {
        os.write(d_image);
        nb3dUtil.write(os, d_xform);
        nb3dUtil.writeFloats(os, d_color);
        os.writeBoolean(d_visible);
    }
}
