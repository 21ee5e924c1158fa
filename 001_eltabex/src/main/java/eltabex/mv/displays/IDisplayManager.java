/*
 * Contract for a manager that keeps displays for model objects of type T in step with model
 * events. Managers create displays from source objects, update and remove them, and attach or
 * detach the display objects from the scene as separate steps.
 */
package eltabex.mv.displays;

import java.util.Collection;

import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.util.Events;

//=====================================================================
// IDisplayManager
//=====================================================================
   public interface IDisplayManager<T>
   {
   // Operations
   /////////////

   //--- Processing ---//
      void processEvents(final Events ev, final EventResult result);

   //--- Object Management ---//
      void removeAll();
      /**
       * Rebuilds displays for all current objects, usually after removeAll.
       */
      void addAll();

      void addDisplays(final Collection<? extends T> displays);
      void updateDisplays(final Collection<? extends T> displays);
      void removeDisplays(final Collection<? extends T> displays);

      /**
       * Looks up a display by its source object; GridDisplayManager callers expect null when none
       * exists yet.
       */
      IDisplayable getDisplay(final T objSrc);

      /**
       * Takes display objects rather than source objects, so a manager may route them through its
       * own renderer.
       */
      void removeFromScene(final Collection<? extends IDisplayable> displays);
      void addToScene(final Collection<? extends IDisplayable> displays);

   }
