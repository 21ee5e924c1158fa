package melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.INativeStream;

/**
 * A perspective camera with a vertical field of view.
 */
public class PerspectiveCamera extends Camera
{
    static final long serialVersionUID = 1L;

    /**
     * Kept in degrees; getFOV converts to radians.
     */
    private final double d_fov;

    /**
     * @param fov vertical field of view in degrees
     */
    public PerspectiveCamera(Point3d pos, Point3d ref, Vector3d up, double near, double far, double fov)
    {
        super(pos, ref, up, near, far);
        d_fov = fov;
        nativeConstructed(PerspectiveCamera.class);
    }

    @Override
    public Class<?> resolveNativeClass()
    {
        return PerspectiveCamera.class;
    }

    @Override
    public void writeNativeData(INativeStream nOut)
    {
        super.writeNativeData(nOut);
        nOut.writeDoubles(d_fov);
    }

    /**
     * The vertical field of view in radians.
     */
    public double getFOV()
    {
        return Math.toRadians(d_fov);
    }

    @Override
    public Camera createCopyCam()
    {
        double[] clip = getClip();
        PerspectiveCamera copy = new PerspectiveCamera(getPosition(), getReference(), getUpVector(), clip[0], clip[1], d_fov);
        copy.setCopyCam(this);
        return copy;
    }

    /**
     * The height seen at the reference point at zoom 1.
     */
    @Override
    public double getSubjectSize()
    {
        // A 60 degree view at distance 10 gives 2 * 10 * tan(30°), about 11.55.
        return 2 * getDistance() * Math.tan(getFOV() / 2);
    }

    @Override
    public Vector3d getViewVector(Point3d point)
    {
        Vector3d v = new Vector3d();
        v.sub(point, getPosition());
        return v;
    }

    @Override
    public void reset(AABox p_box, int p_screenWidth, int p_screenHeight)
    {
        // Keeps the current direction and up vector, so only the framing changes.
        reset(getViewVector(), getUpVector(), p_box, p_screenWidth, p_screenHeight);
    }

    /**
     * Looks along p_direction at the centre of the box from where the box's bounding sphere just
     * fits the narrower field of view.
     */
    @Override
    public void reset(Vector3d p_direction, Vector3d p_up, AABox p_box, int p_screenWidth, int p_screenHeight)
    {
        Vector3d dir = new Vector3d(p_direction);
        dir.normalize();
        Point3d center = p_box.getCenter();
        double radius = p_box.getMin().distance(p_box.getMax()) / 2;

        double aspect = p_screenWidth > 0 && p_screenHeight > 0 ? (double) p_screenWidth / p_screenHeight : 1;
        double halfFov = getFOV() / 2;
        // On a screen taller than wide, the horizontal half-angle is the narrower one:
        // atan(tan(half) * aspect).
        if (aspect < 1)
            halfFov = Math.atan(Math.tan(halfFov) * aspect);
        // Distance at which the bounding sphere touches the view cone. Radius 5 at 30° gives 5 /
        // 0.5 = 10. With aspect 0.5 the half-angle becomes about 16.1°, giving about 18.0.
        double dist = radius / Math.sin(halfFov);

        Vector3d right = new Vector3d();
        right.cross(dir, p_up);
        right.normalize();
        Vector3d up = new Vector3d();
        up.cross(right, dir);

        pauseUpdates();
        Point3d pos = new Point3d();
        pos.scaleAdd(-dist, dir, center);
        setReference(center);
        setPosition(pos);
        setUpVector(up);
        resumeUpdates();

        super.reset(p_direction, p_up, p_box, p_screenWidth, p_screenHeight);
        // Clipping is fitted after the eye has moved to its new distance.
        fitClipping(p_box);
    }

    /**
     * Where the ray from the eye through the cursor point meets the plane through p_global facing
     * the eye.
     */
    @Override
    protected Point3d constrainPointToView(Point3d p_global, Point3d p_screen)
    {
        Point3d eye = getPosition();
        Vector3d view = getViewVector();
        view.normalize();
        Vector3d ray = new Vector3d();
        ray.sub(p_screen, eye);
        double denom = ray.dot(view);
        // The ray runs parallel to the plane and never meets it, so the point is returned unmoved.
        if (denom == 0)
            return new Point3d(p_global);
        Vector3d toPlane = new Vector3d();
        toPlane.sub(p_global, eye);
        Point3d result = new Point3d();
        // eye + t*ray, where t is the plane's distance along view divided by the ray's step along
        // view.
        result.scaleAdd(toPlane.dot(view) / denom, ray, eye);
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
        // The field of view is stored in degrees, as the constructor takes it.
        return new CameraRecord(getPosition(), getReference(), getUpVector(), getZoom(), getZoomLoc(), clip[0], clip[1], d_fov);
    }
}
