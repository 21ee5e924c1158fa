package eltabex.mv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.KeyableObject;

public class Object3DPicker extends ANativelyMirrored {
    private final ModelScene d_scene;  // backing scene to pick objects from.
    private final View d_view; // the associated view
    /**
     * Passed as-is to the native ray pick; the units are screen pixels, not world units.
     */
    private static final double PICK_TOLERANCE_PIXELS = 5.0;
    
    public Object3DPicker(ModelScene scene, View view) {
        d_scene = scene;
        d_view = view;
        // Fields must be set before this call, since creating the native mirror writes d_scene
        // through writeNativeData.
        nativeConstructed(Object3DPicker.class);
    }
    
    /** For creating native object, see base class */
    public void writeNativeData(INativeStream stream) { 
       // Only the scene is mirrored natively; the view stays on the Java side and is used to build
       // the pick geometry.
       stream.write(d_scene);
    }
    /** For creating native object, see base class */
    public Class resolveNativeClass() { return Object3DPicker.class; }
    
    //===================================================================================
    // Method to pick a single 3d point, ray object
    //===================================================================================
    public Object[] pickObjects(Point2d screenPt, boolean getHiddenObjects) {
        // Depth 0.0 and 1.0 give points on the near and far planes, which together make the pick
        // ray.
        Point3d pt1 = d_view.screenToWorld(screenPt, 0.0);
        Point3d pt2 = d_view.screenToWorld(screenPt, 1.0);
        
        // getKey() identifies the native mirror that does the picking.
        ByteBuffer nativeBuffer = pickRayObjects(getKey(), pt1.x, pt1.y, pt1.z, pt2.x, pt2.y, pt2.z, PICK_TOLERANCE_PIXELS, getHiddenObjects); 
        return getObjectsFromBuffer(nativeBuffer);
    }
    
    /**
     * Picks objects closest to the input ray defined by the pt1 and pt2 points.
     * 
     * 
     * @param pickID backing native object key
     * @param pt1X ray start x
     * @param pt1Y ray start y
     * @param pt1z ray start z
     * @param pt2x ray end x
     * @param pt2y ray end y
     * @param pt2z ray end z
     * @param pickTolerance pick tolerance in pixels
     * @param inclHidden true = pick hidden objects; false = do not pick hidden objects
     * @return ByteBuffer that is read with getObjectsFromBuffer, or null if there are no objects.
     */
    private native ByteBuffer pickRayObjects(int pickID, double pt1X, double pt1Y, double pt1z, double pt2x, double pt2y, double pt2z, double pickTolerance, boolean inclHidden);

    //===================================================================================
    // Method to rubber band select window and frustum objects
    //===================================================================================
    /**
     * Fills out all the objects in the selection rectangle.
     * pt1 defines the first pick window corner and pt2 defines the
     * rectangle corner diagonal to the first.  Each of these values
     * is measured in pixels with respect to the current viewport.
     * 
     * rectangle: (pt1X, pt1Y), (pt1X, pt2Y), (pt2X, pt1Y), (pt2X, pt2Y)
     * frustum: rectangle frustum terminated by near and far planes
     * @param pt1 rubber band pick rectangle corner #1
     * @param pt2 rubber band pick rectangle corner #2
     * @param inclHidden true = pick hidden objects; false = do not pick hidden objects
     * @param useFrustums passed through to the native frustum pick
     * @return objects within rubber band window
     */
    public Object[] pickObjects(Point2d pt1, Point2d pt2, boolean inclHidden, boolean useFrustums) {
        // no selection if the user merely clicked on the view
        if ((pt1.x == pt2.x) || (pt1.y == pt2.y)) {
            // A zero-width or zero-height box has no area, so the click returns nothing here
            // rather than a ray pick.
            return new Object[0];
        }
        // check for flips
        pt1 = new Point2d(pt1);
        // The points are copied so rectify() does not change the caller's points.
        pt2 = new Point2d(pt2);
        // After this, pt1 is the minimum corner and pt2 the maximum, e.g. (5,9),(2,3) becomes
        // (2,3),(5,9).
        rectify(pt1, pt2);
        
        // generate the 4 corner of the rubber band window in screen coordinates
        Point2d c0 = pt1;
        // The corners are listed in order around the rectangle, so c0 and c2 are diagonal.
        Point2d c1 = new Point2d(pt2.x, pt1.y);
        Point2d c2 = pt2;
        Point2d c3 = new Point2d(pt1.x, pt2.y);
        
        // convert the screen coordinates to world coordinates on the near projection plane
        Point3d c4 = d_view.screenToWorld(c0, 0.0);
        Point3d c5 = d_view.screenToWorld(c1, 0.0);
        Point3d c6 = d_view.screenToWorld(c2, 0.0);
        Point3d c7 = d_view.screenToWorld(c3, 0.0);
         
        // get the same corners for the far clip plane
        Point3d c8 = d_view.screenToWorld(c0, 1.0);
        Point3d c9 = d_view.screenToWorld(c1, 1.0);
        Point3d c10 = d_view.screenToWorld(c2, 1.0);
        Point3d c11 = d_view.screenToWorld(c3, 1.0);
                
        // The near corners c4..c7 and far corners c8..c11 go to the native method's c0..c7
        // parameters in that order.
        ByteBuffer nativeBuffer = pickFrustumObjects(getKey(), 
                                            c4.x, c4.y, c4.z, 
                                            c5.x, c5.y, c5.z, 
                                            c6.x, c6.y, c6.z, 
                                            c7.x, c7.y, c7.z,
                                            c8.x, c8.y, c8.z, 
                                            c9.x, c9.y, c9.z,
                                            c10.x, c10.y, c10.z,
                                            c11.x, c11.y, c11.z, 
                                            inclHidden, useFrustums);
        return getObjectsFromBuffer(nativeBuffer);
    }
        
    private native ByteBuffer pickFrustumObjects(int pickID, double c0X, double c0Y, double c0Z, 
                                                             double c1X, double c1Y, double c1Z, 
                                                             double c2X, double c2Y, double c2Z, 
                                                             double c3X, double c3Y, double c3Z,
                                                             double c4X, double c4Y, double c4Z,
                                                             double c5X, double c5Y, double c5Z,
                                                             double c6X, double c6Y, double c6Z,
                                                             double c7X, double c7Y, double c7Z, 
                                                             boolean inclHidden,
                                                             boolean useFrustums);


    private void rectify(Point2d pt1, Point2d pt2) {
        double temp;
        if (pt2.x < pt1.x) { // check x flip
            temp = pt1.x;
            pt1.x = pt2.x;
            pt2.x = temp;
        }
        if (pt2.y < pt1.y) { // check y flip
            temp = pt1.y;
            pt1.y = pt2.y;
            pt2.y = temp;
        }
    }

    //===================================================================================
    // Helper Methods
    //===================================================================================
    /**
     * Convenience method for taking a buffer of data returned by the 
     * pickObject method(s) and returning an object array.
     * 
     * If there are no objects the method will return an empty array.
     * 
     * @return array containing the picked objects.  
     * @param nativeBuffer buffer returned by the native pick methods, read in nativeOrder; may be null if there are no objects.
     */ 
    protected Object[] getObjectsFromBuffer(ByteBuffer nativeBuffer) {
        if (nativeBuffer == null) { return new Object[0]; }
        // The native side writes in platform byte order; the default big-endian order would
        // misread the ints.
        nativeBuffer.order(ByteOrder.nativeOrder());
        
        // Layout: an int count, then that many int keys.
        int picks = nativeBuffer.getInt();
        
        // Null is the only empty result; a zero count is treated as a native contract breach,
        // checked only with assertions on.
        assert (picks != 0) : "The native method, Object3DPicker::getObjects(), should return null if there are no picked objects.";
        Object[] pickArr = new Object[picks];
        for (int z = 0; z < picks; z++) {
            // Each key is resolved through the global key generator into its Java object.
            pickArr[z] = KeyableObject.KEY_GENERATOR.get(nativeBuffer.getInt());
        }
        return pickArr;
    }
}
