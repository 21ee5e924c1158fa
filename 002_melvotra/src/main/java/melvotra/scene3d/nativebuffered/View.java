package melvotra.scene3d.nativebuffered;

import java.awt.Point;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import melvotra.geometry.Box3d;

/**
 * View incorporates view dependent information into a Scene.  A View is used for any information related to a 
 * particular RenderSurface yet it still resides inside of a Scene.
 */
public class View
{
   public View( IRenderSurface surface, Scene scene)
   {
      d_scene=scene;
      d_surface=surface;
   }
   /**
    * Scene accessor.
    * @return Scene associated with this view, never null.
    */
   public Scene getScene()
   {
      return d_scene;
   }
   /**
    * Camera accessor.
    * @return Camera associated with the View (Same as getScene().getCamera()).
    */
   public Camera getCamera()
   {
      return d_scene.getCamera();
   }
   /**
    * RenderSurface accessor.
    * @return RenderSurface associated with the View.
    */
   public IRenderSurface getSurface()
   {
      return d_surface;
   }
   /**
    * Zoom the View about a specified screen coordinate.
    * @param value Scale factor to zoom the view about.
    * @param screenPt Screen  Coordinate about which zoom should take place.
    */
   public void zoomAboutPoint(double value, Point2d screenPt)
   {
      // The screen point is mapped to camera space before updateLayout runs, so it uses the layout
      // in effect before the zoom.
      Point3d worldCt=screenToCamera(new Point3d( screenPt.x, screenPt.y, 0));
      Point2d viewCt=new Point2d( worldCt.x, worldCt.y);
      updateLayout();
      getCamera().zoomAboutPoint( value, viewCt);
   }
   /**
    * Zoom the View about a specified screen coordinate.
    * @param value Scale factor to zoom the view.
    * @param screenPt Screen  Coordinate about which zoom should take place.
    */
   public void zoom(double value, Point2d screenPt)
   {
      Point3d worldCt=screenToCamera(new Point3d( screenPt.x, screenPt.y, 0));
      Point2d viewCt=new Point2d( worldCt.x, worldCt.y);
      updateLayout();
      getCamera().zoom( value, viewCt);
   }

   /**
    * Zoom the View about the center of the View
    * @param value Scale factor to zoom the view by.
    */
   public void zoom(double value)
   {
      // Half the surface size is the centre point; for an 800x600 surface that is (400, 300).
      double w=getSurface().getWidth()*0.5;
      double h=getSurface().getHeight()*0.5;
      updateLayout();
      zoom( value, new Point2d(w,h));
   }
   /**
    * Calculate screen depth from a world coordinate
    * @param value World Coordinate to convert
    * @return Screen depth of the specified coordinate relative to the center of the view.
    */
   public double calcScreenZValue(double value)
   {
      // Every conversion below refreshes the surface layout first, so the camera uses the current
      // surface size.
      updateLayout();
      return d_scene.getCamera().calcScreenZValue(value);
   }

   /**
    * Get the corresponding location of the point if the constrained to the view orientation plane.
    * @param point Point to constraint to the orientation plane.'
    * @param ref reference point on the orientation plane.
    * @return Point constrained to the orientation plane. z value is clipped from Camera coordinate
    */
   public Point3d constrainPointToView(Point3d point, Point3d ref)
   {
      updateLayout();
      return d_scene.getCamera().constrainPointToView(point, ref);
   }   
   /**
    * Find the World transform for the specified camera variables.
    * @param pt Point3d in World coordinates.
    * @return Point3d in Camera coordinates.
    */
   public Point3d worldToView(Point3d pt)
   {
      updateLayout();
      return d_scene.getCamera().worldToView( pt);
   }
   /**
    * Find the World transform for the specified camera variables.
    * @param pt Point4d (with w being perspective component) in world coordinates.
    * @return Point4d in Camera World coordinates.
    */
   public Point4d worldToView(Point4d pt)
   {
      updateLayout();
      return d_scene.getCamera().worldToView(pt);
   }
   /**
    * Find the World transform for the specified camera variables.
    * @param p0 point in View coordinates
    * @return Point3d in World coordinates
    */
   public Point3d viewToWorld( Point3d p0)
   {
      updateLayout();
      return d_scene.getCamera().viewToWorld(p0);
   }
   /**
    * Find the World transform for the specified camera variables.
    * @param p0 Point4d (with w being perspective component) in Camera coordinates.
    * @return Point4d in world coordinates
    */
   public Point4d viewToWorld( Point4d p0)
   {
      updateLayout();
      return d_scene.getCamera().viewToWorld(p0);
   }
   /**
    * Take a world coordinate and convert it to an unaligned local coordinate frame.
    * @param worldPt World point coordinate to convert to Local coordinates.
    * @return Point3d of the passed in world coordinate in the local frame.
    */
   public Point3d worldToLocal( Point3d worldPt)
   {
      updateLayout();
      return d_scene.getCamera().worldToLocal(worldPt);
   }
   /**
    * Take a world point and convert to a screen coordinate
    * @param p0 Point3d in World Coordinates.
    * @return Point3d of screen coordinates.  Z coordinate is screen depth.
    */
   public Point3d worldToScreen( Point3d p0)
   {
      updateLayout();
      return d_scene.getCamera().worldToScreen(p0);
   }
   /**
    * Take a world point and convert to a screen coordinate
    * @param p0 Point4d (with w being perspective component) in World Coordinates.
    * @return Point3d of screen coordinates.  Z coordinate is screen depth.
    */
   public Point3d worldToScreen( Point4d p0)
   {
      updateLayout();
      return d_scene.getCamera().worldToScreen(p0);
   }

   /**
    * Take a screen point and convert to a world coordinate
    * @param p0 Point3d in Screen Coordinates.  Z value is screen depth.
    * @return Point3d in World coordinates
    */
   public Point3d screenToWorld( Point3d p0)
   {
      updateLayout();
      return d_scene.getCamera().screenToWorld(p0);
   }
   /**
    * Take a screen point and convert to a world coordinate
    * @param screenPt Point2d in Screen Coordinates.
    * @param screenZ New screen depth to use.
    * @return Point3d in World coordinates
    */
   public Point3d screenToWorld( Point2d screenPt, double screenZ)
   {
      // No updateLayout here; the overload called does it.
      return screenToWorld( new Point3d(screenPt.x, screenPt.y, screenZ));
   }

   /**
    * Determine screen depth for world coordinates
    * @param worldZ World coordinate
    * @param screenPt Screen coordinate
    * @return screen depth associated with screenPt for the specified world coordinate.
    */
   public double screenToWorld( double worldZ, Point3d screenPt)
   {
      updateLayout();
      return d_scene.getCamera().screenToWorld( worldZ, screenPt);
   }
   /**
    * Take a view point and convert to a screen coordinate
    * @param p0 Point4d (with w being perspective component) in View coordinates.
    * @return Point3d in Screen coordinates.
    */
   public Point3d viewToScreen( Point4d p0)
   {
      updateLayout();
      return d_scene.getCamera().viewToScreen(p0);
   }
   /**
    * Take a view point and convert to a screen coordinate
    * @param p0 Point3d in View coordinates.
    * @return Point3d in Screen coordinates.
    */
   public Point3d viewToScreen( Point3d p0)
   {
      updateLayout();
      return d_scene.getCamera().viewToScreen(p0);
   }
   /**
    * Take a view point and convert to a screen point taking into account current zoom settings.
    * @param p0 Point3d in View coordinates.
    * @return Point3d in Screen coordinates allowing for the current zoom setting.
    */
   public Point3d screenToView( Point3d p0)
   {
      updateLayout();
      return d_scene.getCamera().screenToView(p0);
   }
   /**
    * Take a screen size and determine the corresponding screen size at the current zoom.
    * @param x screen size to convert.
    * @return screen size accounting for the current zoom level.
    */
   public double screenToView( double x)
   {
      updateLayout();
      return d_scene.getCamera().screenToView(x);
   }
   /**
    * Take a screen point and convert to a world coordinate
    * @param p0 Point2d in Screen Coordinates.
    * @return Point3d in World Coordinates.
    */
   public Point3d screenToWorld( Point2d p0)
   {
      double z=0;
      // Only concrete surfaces can report a stored depth; any other surface gets depth 0.
      if( d_surface instanceof IConcreteRenderSurface)
      {
         IConcreteRenderSurface crs=(IConcreteRenderSurface)d_surface;
         // Coordinates are truncated toward zero to index pixels, so 10.7 reads pixel 10.
         z=crs.getZValue((int)p0.x, (int)p0.y);
      }
      return screenToWorld( new Point3d( p0.x,  p0.y, z));
   }

   /**
    * Convert a screen distance to a world distance at Z=0.  Note: This function really doesn't
    * work in projective view mode as expected.
    * @param screenDist screen distance to convert
    * @return world distance equivalent to passed in screen distance.
    */
   public double screenToWorld( double screenDist)
   {
      return screenToWorld( screenDist, 0 );
   }
   /**
    * Convert a screen distance to a world distance at Z=zValue.  Note: This function really doesn't
    * work in projective view mode as expected.
    * @param screenDist screen distance to convert
    * @param zValue zValue in world coordinates to base the conversion on.
    * @return world distance equivalent to passed in screen distance.
    */
   public double screenToWorld( double screenDist, double zValue)
   {
      // Maps a horizontal screen offset and the origin at the same depth and measures their
      // distance; with perspective the result depends on zValue.
      return screenToWorld( new Point3d( screenDist, 0, zValue)).distance(screenToWorld( new Point3d(0, 0, zValue)));
   }

   public Point3d screenToCamera( Point3d screenPt)
   {
      updateLayout();
      return d_scene.getCamera().screenToCamera(screenPt);
   }


   public Point2d windowScreenToViewScreen( Point point)
   {
      return windowScreenToViewScreen( new Point2d( point.x, point.y));
   }
   /**
    * Flips the vertical axis between window space (origin at top) and view space (origin at
    * bottom). With height 600, y=0 becomes 599 and y=599 becomes 0.
    */
   public Point2d windowScreenToViewScreen( Point2d point)
   {
      double x=point.x;
      double y=d_surface.getHeight()-point.y-1;
      return new Point2d( x,y);
   }
   /**
    * The flip is its own inverse, so this matches windowScreenToViewScreen exactly.
    */
   public Point2d viewScreenToWindowScreen( Point2d point)
   {
      double x=point.x;
      double y=d_surface.getHeight()-point.y-1;
      return new Point2d( x, y);
   }
   /**
    * convert a screen coordinate to a world coordinate frustum.
    * @param ptA screen coordinate at Z=0
    * @param radius screen radius
    * @return Box containing the 4 Z=0 points and 4 Z=1 points.
    */
   public Box3d toFrustum( Point2d ptA, double radius)
   {
      return toFrustum(ptA, radius, radius);
   }
   
   /**
    * convert a screen coordinate to a world coordinate frustum.
    * @param ptA one pt for box to search for objects
    * @param ptB second pt for box to search for objects.
    * @return Box containing the 4 Z=0 points and 4 Z=1 points.
    */
   public Box3d toFrustum( Point2d ptA, Point2d ptB)
   {
      // The two points become a centre and half-extents: (0,0) and (100,50) give centre (50,25),
      // half-width 50, half-height 25.
      Point2d ptC=new Point2d((ptA.x+ptB.x)*0.5, (ptA.y+ptB.y)*0.5);
      double width=Math.abs(ptC.x-ptA.x);
      double height=Math.abs(ptC.y-ptA.y);
      return toFrustum( ptC, width, height);
   }
   /**
    * width and height are half-extents measured from the centre ptA; screen depth 0 gives the near
    * face and 1 the far face.
    */
   private Box3d toFrustum( Point2d ptA, double width, double height)
   {
      double left=ptA.x-width;
      double right=ptA.x+width;
      double top=ptA.y-height;
      double bottom=ptA.y+height;
      double screenDepth=0;
      Point3d ptLT=new Point3d( left, top, screenDepth);
      Point3d ptRT=new Point3d( right, top, screenDepth);
      Point3d ptRB=new Point3d( right, bottom, screenDepth);
      Point3d ptLB=new Point3d( left, bottom, screenDepth);
      screenDepth=1;
      Point3d ptLT1=new Point3d( left, top, screenDepth);
      Point3d ptRT1=new Point3d( right, top, screenDepth);
      Point3d ptRB1=new Point3d( right, bottom, screenDepth);
      Point3d ptLB1=new Point3d( left, bottom, screenDepth);
      
      ptLT=screenToWorld( ptLT);
      ptRT=screenToWorld( ptRT);
      ptRB=screenToWorld( ptRB);
      ptLB=screenToWorld( ptLB);
      ptLT1=screenToWorld( ptLT1);
      ptRT1=screenToWorld( ptRT1);
      ptRB1=screenToWorld( ptRB1);
      ptLB1=screenToWorld( ptLB1);

      // Corner order is near face LT, RT, RB, LB, then the same order for the far face.
      return new Box3d( ptLT, ptRT, ptRB, ptLB, ptLT1, ptRT1, ptRB1, ptLB1);
   }
   /**
    * Get the frustum of the entire view.
    * @return frustum of the entire view.
    */
   public Box3d getFrustum()
   {
      // Covers the whole surface by passing its corners through the two-point overload.
      int x=0;
      int y=0;
      int width=getSurface().getWidth();
      int height=getSurface().getHeight();
      return toFrustum( new Point2d(x,y), new Point2d(width,height));
   }

   protected void updateLayout()
   {
      {
         getSurface().updateLayout();
      }
   }

   // View data
   private final Scene d_scene;
   private final IRenderSurface d_surface;

};
