package melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.INativeStream;

/**
 * A parallel-projection camera. At zoom 1 the view is subject-size units high.
 */
public class OrthoCamera extends Camera
{
    static final long serialVersionUID = 1L;

    /**
     * Replaced by reset, which fits the box to the screen.
     */
    private double d_scale;

    /**
     * @param scale the subject size: world height of the view at zoom 1
     */
    public OrthoCamera(Point3d pos, Point3d ref, Vector3d up, double near, double far, double scale)
    {
        super(pos, ref, up, near, far);
        d_scale = scale;
        nativeConstructed(OrthoCamera.class);
    }

    @Override
    public Class<?> resolveNativeClass()
    {
        return OrthoCamera.class;
    }

    @Override
    public void writeNativeData(INativeStream nOut)
    {
        super.writeNativeData(nOut);
        nOut.writeDoubles(d_scale);
    }

    @Override
    public Camera createCopyCam()
    {
        double[] clip = getClip();
        // clip holds near, then far, matching the constructor's order.
        OrthoCamera copy = new OrthoCamera(getPosition(), getReference(), getUpVector(), clip[0], clip[1], d_scale);
        copy.setCopyCam(this);
        return copy;
    }

    @Override
    public double getSubjectSize()
    {
        return d_scale;
    }

    @Override
    public Vector3d getViewVector(Point3d point)
    {
        // All view rays are parallel in this projection, so the point makes no difference.
        return getViewVector();
    }

    /**
     * Keeps the camera's own direction and up vector.
     */
    @Override
    public void reset(AABox p_box, int p_screenWidth, int p_screenHeight)
    {
        // Passes the current direction and up vector in again, so only the framing changes.
        reset(getViewVector(), getUpVector(), p_box, p_screenWidth, p_screenHeight);
    }

    /**
     * Looks along p_direction at the centre of the box from outside it, and sets the subject size
     * so the whole box fits the screen at zoom 1.
     */
    @Override
    public void reset(Vector3d p_direction, Vector3d p_up, AABox p_box, int p_screenWidth, int p_screenHeight)
    {
        Vector3d dir = new Vector3d(p_direction);
        dir.normalize();
        Point3d center = p_box.getCenter();
        // Half the box diagonal: the radius of a sphere holding the whole box.
        double radius = p_box.getMin().distance(p_box.getMax()) / 2;

        Vector3d right = new Vector3d();
        right.cross(dir, p_up);
        right.normalize();
        Vector3d up = new Vector3d();
        // right and dir are unit and perpendicular, so this up is unit and perpendicular to both.
        up.cross(right, dir);

        double minR = Double.MAX_VALUE, maxR = -Double.MAX_VALUE, minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE;
        for (Point3d v : p_box.getVerts()) {
            Vector3d d = new Vector3d(v);
            d.sub(center);
            minR = Math.min(minR, d.dot(right));
            maxR = Math.max(maxR, d.dot(right));
            minU = Math.min(minU, d.dot(up));
            maxU = Math.max(maxU, d.dot(up));
        }
        // Width over height; a zero-sized screen counts as square.
        double aspect = p_screenWidth > 0 && p_screenHeight > 0 ? (double) p_screenWidth / p_screenHeight : 1;
        // The view height must hold the box's up extent and its right extent scaled by the aspect.
        // Extents of 4 right and 2 up on an 800 by 400 screen give max(2, 4/2) = 2.
        d_scale = Math.max(maxU - minU, (maxR - minR) / aspect);

        pauseUpdates();
        Point3d pos = new Point3d(center);
        // One unit beyond the bounding sphere along -dir, so the eye sits outside the box.
        pos.scaleAdd(-(radius + 1), dir, center);
        // Reference, position and up are set as a group between pauseUpdates and resumeUpdates.
        setReference(center);
        setPosition(pos);
        setUpVector(up);
        resumeUpdates();

        super.reset(p_direction, p_up, p_box, p_screenWidth, p_screenHeight);
        // Clipping is fitted last, once the position is final.
        fitClipping(p_box);
    }

    @Override
    protected Point3d constrainPointToView(Point3d p_global, Point3d p_screen)
    {
        // Slides the cursor point along the view direction into the plane through p_global.
        Vector3d dir = getViewVector();
        dir.normalize();
        Vector3d d = new Vector3d();
        d.sub(p_global, p_screen);
        Point3d result = new Point3d();
        // Moves by the offset's component along the view direction only. Ortho rays are parallel,
        // so the screen position stays the same.
        result.scaleAdd(d.dot(dir), dir, p_screen);
        return result;
    }

    @Override
    protected double calcScreenZValue(double p_aspectRatio)
    {
        return worldToScreen(getReference()).z;
    }

    @Override
    public CameraRecord capture()
    {
        double[] clip = getClip();
        // The subject size takes the place that PerspectiveCamera gives to the field of view.
        return new CameraRecord(getPosition(), getReference(), getUpVector(), getZoom(), getZoomLoc(), clip[0], clip[1], d_scale);
    }
}
