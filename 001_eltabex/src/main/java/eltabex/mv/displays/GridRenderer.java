/*
 * Scene object with a native counterpart that grid displays are attached to and detached from.
 * addDisplay and removeDisplay send nothing but a method index and the display through
 * Native.manager. GridDisplayManager makes one renderer, adds it to the scene, and routes every
 * display through it.
 */
package eltabex.mv.displays;

import melvotra.io.nativexfer.Native;
import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.scene3d.nativebuffered.Object3D;

//===============================================================
// GridRenderer
//===============================================================
   public class GridRenderer
      extends Object3D
      implements IRenderable
   {
   // Static Fields
   ////////////////

      private static final int
         method_addDisplay = 0,
         method_removeDisplay = 1;

   // Constructor(s)
   /////////////////

      public GridRenderer()
         { super(); nativeConstructed(GridRenderer.class); }

   // NativeClass Implementation
   /////////////////////////////

      public Class resolveNativeClass()
         { return GridRenderer.class; }

   // Operations
   /////////////

      public void addDisplay(final GridDisplay gd)
         { Native.manager.execMethod(GridRenderer.class, this, method_addDisplay, new Object[] { gd }); }

      /**
       * Uses method index 1; each index must match the method of the same number in the native
       * class.
       */
      public void removeDisplay(final GridDisplay gd)
         { Native.manager.execMethod(GridRenderer.class, this, method_removeDisplay, new Object[] { gd }); }

   }
