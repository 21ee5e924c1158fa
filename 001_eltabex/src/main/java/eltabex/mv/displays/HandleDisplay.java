package eltabex.mv.displays;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.mv.manipulators.IHandle;
import eltabex.mv.manipulators.IHandleGrip;

import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.GenericActor;
import melvotra.scene3d.nativebuffered.View;

//===============================================================
// HandleDisplay
//===============================================================
   public class HandleDisplay
      extends GenericActor
      implements IObjectDisplay<IHandle>, Observer
   {
      //- observes the camera, so it updates when the camera does

   // Instance Fields
   ///////////////////

      private final IHandle<?> d_handle;
      /**
       * Cached from d_view so this handle can stop observing the same camera after the view
       * changes.
       */
      private Camera d_camera;
      /**
       * Null is allowed: then there is no camera and the handle is never made visible.
       */
      private View d_view;

   // Constructor(s)
   /////////////////

      public HandleDisplay(final IHandle<?> handle, final View view)
      {
         // The grip marker is drawn at 7 units and the tether lines at 1 unit.
         super();
         d_handle = handle;
         setPointSize(7);
         setLineWidth(1);
         setView(view);
      }

      /**
       * Adds nothing beyond the superclass finalizer.
       */
      protected void finalize()
         throws Throwable
      {
         super.finalize();
      }

   // Operations
   /////////////

   //--- View ---//
      public void setView(final View newView)
      {
      // broadcast camera updates
         if (d_view != null) { d_camera.removeObserver(this); }
         // The old camera is unregistered before the swap, so this handle never observes two
         // cameras at once.
         d_view = newView;
         if (d_view != null) { (d_camera = d_view.getCamera()).addObserver(this); }
         else { d_camera = null; }
         
         // Redraws right away for the new camera.
         update();
      }
      
      /**
       * Stops observing the camera, so the camera no longer holds on to this disposed handle.
       */
      public void dispose()
      {
         if (d_camera != null) { d_camera.removeObserver(this); }
         super.dispose();
      }

   //--- Body ---//
      public void update()
      {
      // regenerate line data
         final Point3d hcoord = d_handle.getLocation();
         // Copied so later changes to the handle's location do not move the drawn point.
         final Point3d hp = new Point3d(hcoord.x, hcoord.y, hcoord.z);
         // Display mode 1 means tethers are drawn when there is a view; otherwise just the centre point.
         final boolean moving = d_handle.getDisplayMode() == 1;
         // Drawing data is rebuilt from scratch on every update.
         resetData();

       // if the handle is already moving then draw the tethers
         if (moving && d_view != null)
         {
         // generate lines for handle
            for (final IHandleGrip<?> hg : d_handle.getGrips())
            {
               // Uses d_view, so this branch needs a non-null view.
               if (gripAlongCamNormal(hg)) { continue; } // don't draw for grips along current cam dir

            // convert the grip's pixel offset into a world distance
               hg.setDistFromHandle(d_view.screenToWorld(hg.getPixelDistFromHandle(), hcoord));

               // An active grip is drawn all yellow; an inactive one uses a green line with a blue
               // end point.
               final Color c1, c2;
               if (hg.isActive()) { c1 = c2 = Color.YELLOW; }
               else { c1 = Color.GREEN; c2 = Color.BLUE; }

               final Point3d c = hg.getLocation();
               // Copied so the added line and point do not share a Point3d with the grip.
               final Point3d ca = new Point3d(c.x, c.y, c.z);
               addLine(hp, ca, c1);
               addPoint(ca, c2);
            }
         } else { addPoint(hp, Color.BLUE); }

         // The drawing data must be finished before visibility is evaluated.
         finalizeData();
         updateVisibility();
      }

      /**
       * Visible only when some attached face faces the camera and at least one grip does not lie
       * along the view direction.
       */
      public void updateVisibility()
      {
         if (d_view == null) { return; }

      // normal vector direction from camera to this handle's centroid
         final Vector3d viewVec = d_view.getCamera().getViewVector(d_handle.getLocation());

      // show the handle if any of the attached faces faces the camera
         boolean anyDirsPointedTo = false; // point directly towards camera, effectively normal to these faces
         // With no attached face normals the handle stays hidden.
         for (final Vector3d v : d_handle.getAttachedFaceNormals()) {
            // A tolerance of 0.01 on the dot product also accepts faces seen exactly edge-on.
            if (areVectorsFacing(viewVec, v, 0.01)) { anyDirsPointedTo = true; break; }
         }

         if (anyDirsPointedTo)
         {
          // only visible if grips don't lie along cam view dir
            boolean anyGripVisible = false;
            for (final IHandleGrip<?> hg : d_handle.getGrips()) {
               // One grip off the view direction is enough to make the handle visible.
               if (!gripAlongCamNormal(hg)) { anyGripVisible = true; break; }
            }
            if (anyGripVisible) { setVisible(true); }
            else { setVisible(false); }
         }
         else { setVisible(false); }
      }

      /**
       * True when every constraining direction lies within 0.01 rad of the view direction, either
       * parallel or antiparallel. With no directions it also returns true.
       */
      private boolean gripAlongCamNormal(final IHandleGrip<?> grip)
      {
         final Vector3d viewVec = d_view.getCamera().getViewVector();
         for (final Vector3d v : grip.getConstrainingDirections())
         {
            // angle() returns values from 0 to pi, so both ends of the range are tested.
            final double dotAngle = viewVec.angle(v);
            if (dotAngle >= 0.01 && dotAngle <= Math.PI - 0.01) { return false; } // vec is not along view vec
         }
         return true; // all vectors are along view vec
      }

      /**
       * True when the dot product is at most tol. The vectors are not normalised, so tol scales
       * with their lengths.
       */
      public static boolean areVectorsFacing(final Vector3d viewVec, final Vector3d normal, double tol)
      {
      // see if the camera view vector points outwards from face (positive normal) or towards it (i.e. negative)
         if (viewVec.dot(normal) <= tol) { return true; }
         return false;
      }

   //--- Observer ---//
      public void update(final Observable o, final Object arg)
        { update(); } // update when camera does

   // Accessor(s)/Mutator(s)
   /////////////////////////

      public IHandle getObject()
         { return d_handle; }

      public Object getSelectionObject()
         { return d_handle; }

}
