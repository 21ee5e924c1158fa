package melvotra.scene3d.nativebuffered;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import melvotra.io.nativexfer.INativePeer;
import melvotra.io.nativexfer.Native;

/**
 * The Java half of the renderer stand-in for cameras: it keeps a camera's zoom and clip planes
 * and answers its coordinate conversions. Camera and screen coordinates follow OpenGL:
 * <ul>
 * <li>camera: eye space, eye at the origin looking down -z, y up;</li>
 * <li>view: homogeneous, the projection (zoom included) applied; after division x spans -aspect to
 * aspect and y -1 to 1 across the viewport, and z is the screen depth, 0 at the near plane and 1 at
 * the far one (ManipulatorManager.getViewVolume);</li>
 * <li>screen: pixels of the current viewport from its lower left corner; depth 0 at the near
 * plane, 1 at the far plane.</li>
 * </ul>
 * Zoom z and zoom location (zx,zy) act in the eye-space plane (for a perspective camera the near
 * plane): (zx,zy) is shown at the viewport centre, magnified z times. The visible height at zoom 1
 * is the subject size of an OrthoCamera, and 2 near tan(fov/2) for a PerspectiveCamera.
 * A copy camera (setCopyCam) answers with the state of the camera it copies.
 */
class CameraPeer implements INativePeer
{
    /**
     * Weak keys let a peer go when its camera does. d_camera is weak too, so a peer never keeps
     * its own key alive.
     */
    private static final Map<Camera, CameraPeer> s_peers = new WeakHashMap<Camera, CameraPeer>();
    /**
     * One viewport is shared by all cameras and guarded by the class lock, the same lock the
     * static synchronized methods take.
     */
    private static int s_vpWidth = 1, s_vpHeight = 1;

    private final WeakReference<Camera> d_camera;
    private Camera d_copyOf = null;
    private double d_zoom = 1, d_zoomX = 0, d_zoomY = 0;
    private double d_near = 0.1, d_far = 1000;

    private CameraPeer(Camera camera)
    {
        d_camera = new WeakReference<Camera>(camera);
    }

    static synchronized CameraPeer of(Object camera)
    {
        // One peer per camera. A non-Camera argument throws ClassCastException.
        return s_peers.computeIfAbsent((Camera) camera, CameraPeer::new);
    }

    /** The viewport the screen coordinates refer to. */
    static synchronized void setViewport(int width, int height)
    {
        // Clamped to at least 1 so the aspect and the screen mappings never divide by zero.
        s_vpWidth = Math.max(width, 1);
        s_vpHeight = Math.max(height, 1);
    }

    private CameraPeer state()
    {
        // Follows copies through to the camera whose state is used.
        return d_copyOf != null ? of(d_copyOf).state() : this;
    }

    public void exec(Class<?> nativeClass, int methodId, Object[] args, Native reply)
    {
        // Every read and write below goes to s, so zoom and clip changes made through a copy
        // camera change the camera it copies.
        CameraPeer s = state();
        switch (methodId) {
            case Camera.method_worldToView:
                reply.replyDoubles(xform(s.projection(), s.worldToCamera(), p4(args)));
                break;
            case Camera.method_viewToWorld:
                // The result stays homogeneous, with no division by w, unlike screenToWorld.
                reply.replyDoubles(xform(inverse(mul(s.projection(), s.worldToCamera())), null, p4(args)));
                break;
            case Camera.method_worldToScreen:
                reply.replyDoubles(s.viewToScreen(xform(s.projection(), s.worldToCamera(), p4(args))));
                break;
            case Camera.method_screenToWorld:
                reply.replyDoubles(s.unproject(inverse(mul(s.projection(), s.worldToCamera())), args));
                break;
            case Camera.method_viewToScreen:
                reply.replyDoubles(s.viewToScreen(new double[] { (Double) args[0], (Double) args[1], (Double) args[2], (Double) args[3] }));
                break;
            case Camera.method_screenToView:
                reply.replyDoubles(s.screenToView(args));
                break;
            case Camera.method_worldToCamera:
                reply.replyDoubles(xform(s.worldToCamera(), null, p4(args)));
                break;
            case Camera.method_screenToCamera:
                reply.replyDoubles(s.unproject(inverse(s.projection()), args));
                break;
            case Camera.method_getMatrix:
                reply.replyDoubles(rows(s.matrix((Integer) args[0])));
                break;
            case Camera.method_setCopyCam:
                // A camera asked to copy itself clears the copy instead. The link is set on this
                // peer, not on s.
                d_copyOf = (Camera) args[0] != camera() ? (Camera) args[0] : null;
                break;
            case Camera.method_setClip:
                s.d_near = (Double) args[0];
                s.d_far = (Double) args[1];
                break;
            case Camera.method_getClip:
                reply.replyDoubles(s.d_near, s.d_far);
                break;
            case Camera.method_zoom: // magnify and centre the point
                // The factor multiplies the zoom; the location is replaced, not shifted.
                s.d_zoom *= (Double) args[0];
                s.d_zoomX = (Double) args[1];
                s.d_zoomY = (Double) args[2];
                break;
            case Camera.method_zoomAboutPoint: // magnify keeping the point where it is on the screen
            {
                double px = (Double) args[1], py = (Double) args[2];
                double ratio = 1 / (Double) args[0];
                s.d_zoom *= (Double) args[0];
                // The point's screen offset, (p - zoomX) * zoom, is unchanged. Example: zoom 1→2,
                // zoomX 0, p 4: ratio 0.5, zoomX = 4 - 4*0.5 = 2, and (4-2)*2 = 4 as before.
                s.d_zoomX = px - (px - s.d_zoomX) * ratio;
                s.d_zoomY = py - (py - s.d_zoomY) * ratio;
                break;
            }
            case Camera.method_setZoom:
                s.d_zoom = (Double) args[0];
                s.d_zoomX = (Double) args[1];
                s.d_zoomY = (Double) args[2];
                break;
            case Camera.method_getZoom:
                reply.replyDoubles(s.d_zoom, s.d_zoomX, s.d_zoomY);
                break;
            case Camera.method_fitClipping:
                s.fitClipping(args);
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------

    private Camera camera()
    {
        return d_camera.get();
    }

    private Matrix4d customTransform()
    {
        // A null transform means identity. The copy can be changed without touching the camera's
        // matrix.
        Matrix4d c = camera().getCustomTransform();
        if (c != null)
            return new Matrix4d(c);
        Matrix4d id = new Matrix4d();
        id.setIdentity();
        return id;
    }

    /** World to eye space: the custom transform, then the look-at transform. */
    private Matrix4d worldToCamera()
    {
        // The custom transform is applied to a point first.
        return mul(lookAt(), customTransform());
    }

    private Matrix4d lookAt()
    {
        Point3d eye = camera().getPosition();
        Vector3d f = camera().getViewVector();
        f.normalize();
        Vector3d s = new Vector3d();
        s.cross(f, camera().getUpVector());
        // When the view vector is parallel to up, the cross product vanishes. The x axis is used
        // instead, or the y axis when the view lies near x.
        if (s.lengthSquared() < 1e-24)
            s.cross(f, Math.abs(f.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0));
        s.normalize();
        Vector3d u = new Vector3d();
        u.cross(s, f);
        Vector3d e = new Vector3d(eye);
        // Rows are side, up and minus view, each translated by the eye, as in gluLookAt.
        return new Matrix4d(s.x, s.y, s.z, -s.dot(e), u.x, u.y, u.z, -u.dot(e), -f.x, -f.y, -f.z, f.dot(e), 0, 0, 0, 1);
    }

    private boolean isPerspective()
    {
        return camera() instanceof PerspectiveCamera;
    }

    /** Eye space to view space, zoom included: the OpenGL projection, then x times the aspect, z to 0..1. */
    private Matrix4d projection()
    {
        double aspect;
        synchronized (CameraPeer.class) {
            // Read under the class lock because setViewport may change the size meanwhile.
            aspect = (double) s_vpWidth / s_vpHeight;
        }
        double n = d_near, f = d_far;
        // Equal planes would divide by zero, so the far plane is moved one unit out.
        if (f == n)
            f = n + 1;
        double halfH = isPerspective() ? n * Math.tan(((PerspectiveCamera) camera()).getFOV() / 2) / d_zoom
                : camera().getSubjectSize() / (2 * d_zoom);
        double halfW = halfH * aspect;
        // The bounds are shifted by the zoom location, so (zoomX,zoomY) lands at the viewport
        // centre.
        double l = d_zoomX - halfW, r = d_zoomX + halfW, b = d_zoomY - halfH, t = d_zoomY + halfH;
        // Row 0 scales x by the aspect. Row 2 gives z' = (z + w)/2, mapping depth -1..1 after
        // division to 0..1.
        Matrix4d toView = new Matrix4d(aspect, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0.5, 0.5, 0, 0, 0, 1);
        if (isPerspective())
            return mul(toView, new Matrix4d(2 * n / (r - l), 0, (r + l) / (r - l), 0, 0, 2 * n / (t - b), (t + b) / (t - b), 0,
                    0, 0, -(f + n) / (f - n), -2 * f * n / (f - n), 0, 0, -1, 0));
        // glOrtho form.
        return mul(toView, new Matrix4d(2 / (r - l), 0, 0, -(r + l) / (r - l), 0, 2 / (t - b), 0, -(t + b) / (t - b), 0, 0,
                -2 / (f - n), -(f + n) / (f - n), 0, 0, 0, 1));
    }

    private Matrix4d matrix(int code)
    {
        switch (code) {
            case Camera.MAT_TRANSFORM:
                return customTransform();
            case Camera.MAT_INV_TRANSFORM:
                return inverse(customTransform());
            case Camera.MAT_VIEW:
                return lookAt();
            case Camera.MAT_INV_VIEW:
                return inverse(lookAt());
            case Camera.MAT_PROJECTION:
                return projection();
            case Camera.MAT_INV_PROJECTION:
                return inverse(projection());
            default:
                // Unknown codes throw instead of replying.
                throw new IllegalArgumentException("matrix code " + code);
        }
    }

    private double[] viewToScreen(double[] view)
    {
        int w, h;
        synchronized (CameraPeer.class) {
            w = s_vpWidth;
            h = s_vpHeight;
        }
        double x = view[0] / view[3], y = view[1] / view[3], z = view[2] / view[3];
        // Both x and y are scaled by the height, keeping pixels square. Example 800x600: x = -4/3
        // gives 0, x = 4/3 gives 800.
        return new double[] { (x * h + w) / 2, (y + 1) / 2 * h, z };
    }

    private double[] screenToView(Object[] args)
    {
        int w, h;
        synchronized (CameraPeer.class) {
            w = s_vpWidth;
            h = s_vpHeight;
        }
        // Inverse of viewToScreen with w = 1. Depth passes through unchanged.
        return new double[] { (2 * (Double) args[0] - w) / h, 2 * (Double) args[1] / h - 1, (Double) args[2] };
    }

    /** Screen point to the space inv maps view space to. */
    private double[] unproject(Matrix4d inv, Object[] screen)
    {
        double[] v = screenToView(screen);
        double[] p = xform(inv, null, new Point4d(v[0], v[1], v[2], 1));
        // Divided by w to give an ordinary point.
        return new double[] { p[0] / p[3], p[1] / p[3], p[2] / p[3] };
    }

    /**
     * Near and far planes around the eye-space depths of the box, widened by fraction of the
     * depth range; a perspective near plane stays at least fraction of the far distance.
     */
    private void fitClipping(Object[] args)
    {
        double[] v = new double[6];
        for (int i = 0; i < 6; ++i)
            v[i] = (Double) args[i];
        double fraction = (Double) args[6];
        Matrix4d m = worldToCamera();
        double dMin = Double.MAX_VALUE, dMax = -Double.MAX_VALUE;
        for (int i = 0; i < 8; ++i) {
            // Bits 0, 1 and 2 of i pick the minimum (args 0..2) or maximum (args 3..5) of x, y and
            // z, so the loop visits all eight corners.
            Point3d p = new Point3d(v[(i & 1) != 0 ? 3 : 0], v[(i & 2) != 0 ? 4 : 1], v[(i & 4) != 0 ? 5 : 2]);
            m.transform(p);
            // The eye looks down -z, so -z is the distance in front of it.
            dMin = Math.min(dMin, -p.z);
            dMax = Math.max(dMax, -p.z);
        }
        // At least 1e-6, so a flat box still leaves far above near.
        double pad = Math.max((dMax - dMin) * fraction, 1e-6);
        d_near = dMin - pad;
        d_far = dMax + pad;
        if (isPerspective())
            d_near = Math.max(d_near, d_far * fraction);
    }

    // ------------------------------------------------------------------

    private static Point4d p4(Object[] args)
    {
        return new Point4d((Double) args[0], (Double) args[1], (Double) args[2], (Double) args[3]);
    }

    private static double[] xform(Matrix4d a, Matrix4d b, Point4d p)
    {
        Point4d r = new Point4d(p);
        if (b != null)
            b.transform(r);
        a.transform(r);
        return new double[] { r.x, r.y, r.z, r.w };
    }

    private static Matrix4d mul(Matrix4d a, Matrix4d b)
    {
        Matrix4d m = new Matrix4d();
        m.mul(a, b);
        return m;
    }

    private static Matrix4d inverse(Matrix4d m)
    {
        Matrix4d inv = new Matrix4d(m);
        inv.invert();
        return inv;
    }

    private static double[] rows(Matrix4d m)
    {
        // Row-major order, m00 first.
        return new double[] { m.m00, m.m01, m.m02, m.m03, m.m10, m.m11, m.m12, m.m13, m.m20, m.m21, m.m22, m.m23, m.m30, m.m31,
                m.m32, m.m33 };
    }
}
