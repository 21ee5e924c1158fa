package melvotra.scene3d.nativebuffered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.AABox;

/**
 * Camera queries through Native.manager, as View and the navigation tools make them.
 */
public class CameraBridgeTest
{
    private static View topView(Camera cam, int w, int h)
    {
        ModelScene scene = new ModelScene();
        scene.setCamera(cam);
        RenderBuffer surface = new RenderBuffer(null);
        surface.setSize(w, h);
        return new View(surface, scene);
    }

    /** Top view 10 units high on a 200x100 surface: 10 pixels a unit, centred on the origin. */
    @Test
    public void orthoViewConvertsAndZooms()
    {
        OrthoCamera cam = new OrthoCamera(new Point3d(0, 0, 10), new Point3d(0, 0, 0), new Vector3d(0, 1, 0), 0, 100, 10.0);
        View view = topView(cam, 200, 100);

        Point3d s = view.worldToScreen(new Point3d(2.5, 1, 0));
        assertEquals(125, s.x, 1e-9);
        assertEquals(60, s.y, 1e-9);
        assertEquals(0.1, s.z, 1e-9);

        // depth 0 and 1 are the near and far planes (the pick ray of Object3DPicker)
        assertEquals(new Point3d(0, 0, 10), round(view.screenToWorld(new Point2d(100, 50), 0.0)));
        assertEquals(new Point3d(0, 0, -90), round(view.screenToWorld(new Point2d(100, 50), 1.0)));

        // ZoomBoxFunc: zoom 2 about the point at (150,50) brings it to the centre
        view.zoom(2, new Point2d(150, 50));
        assertEquals(2, cam.getZoom(), 1e-12);
        Point3d c = view.worldToScreen(new Point3d(5, 0, 0));
        assertEquals(100, c.x, 1e-9);
        assertEquals(50, c.y, 1e-9);

        // the wheel zoom keeps the point under the cursor in place
        Point3d before = view.screenToWorld(new Point3d(30, 20, 0));
        view.zoomAboutPoint(1.5, new Point2d(30, 20));
        Point3d after = view.worldToScreen(before);
        assertEquals(30, after.x, 1e-9);
        assertEquals(20, after.y, 1e-9);

        double[] clip = cam.getClip();
        assertEquals(0, clip[0], 0);
        assertEquals(100, clip[1], 0);
    }

    /** ModelView's other scenes draw through copies that must follow the main camera. */
    @Test
    public void copyCameraFollowsItsSource()
    {
        OrthoCamera cam = new OrthoCamera(new Point3d(0, 0, 10), new Point3d(0, 0, 0), new Vector3d(0, 1, 0), 0, 100, 10.0);
        Camera copy = cam.createCopyCam();
        View main = topView(cam, 200, 100);
        View other = topView(copy, 200, 100);

        main.zoom(4, new Point2d(150, 50));
        cam.translateWorld(1, 0, 0, true);
        Point3d p = new Point3d(3, 2, 0);
        assertEquals(main.worldToScreen(p), other.worldToScreen(p));
    }

    /** Reset View: the fitted camera shows the whole box and its clip planes hold it. */
    @Test
    public void resetFitsTheBox()
    {
        AABox box = new AABox(-3, 1, 0, 7, 4, 2);
        Camera[] cams = {
                new OrthoCamera(new Point3d(0, -1, 0), new Point3d(0, 0, 0), new Vector3d(0, 0, 1), 0, 1E+4, 1.0),
                new PerspectiveCamera(new Point3d(0, 0, 1), new Point3d(0, 0, 0), new Vector3d(0, 1, 0), 0.1, 1E+4, 65.0) };
        for (Camera cam : cams) {
            View view = topView(cam, 300, 200);
            cam.reset(cam.ensureValidForReset(new AABox(box), 5), 300, 200);
            for (Point3d v : box.getVerts()) {
                Point3d s = view.worldToScreen(v);
                assertTrue(cam + " " + s, s.x >= -1e-6 && s.x <= 300 + 1e-6 && s.y >= -1e-6 && s.y <= 200 + 1e-6);
                assertTrue(cam + " " + s, s.z > 0 && s.z < 1);
            }
        }
    }

    private static Point3d round(Point3d p)
    {
        return new Point3d(Math.round(p.x * 1e6) / 1e6, Math.round(p.y * 1e6) / 1e6, Math.round(p.z * 1e6) / 1e6 + 0.0);
    }
}
