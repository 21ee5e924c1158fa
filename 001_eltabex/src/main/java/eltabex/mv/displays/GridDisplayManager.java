/*
 * Creates one GridDisplay per Grid, attaches each to a single shared GridRenderer, and turns model
 * events into add, remove, update and selection calls. The boundary faces and edges of all grids
 * are computed together by merging the grids with the vents. The result is cached in d_gridFaces,
 * and setting it to null forces a rebuild on the next updateDisplay. Visibility for each display
 * comes from the grid's visible and enabled flags, the current floor, the camera type, the snapper
 * mode and the display filter.
 */
package eltabex.mv.displays;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.GridMergeUtil;
import eltabex.domain.SimParams;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Vent;
import eltabex.mv.GridVis;
import eltabex.mv.ModelView;
import eltabex.mv.PyroDrawProps;

import melvotra.gui.colorscheme.ColorChangedEvent;
import melvotra.gui.colorscheme.ColorChangedListener;
import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IdentityHashSet;

//=====================================================================
// GridDisplayManager
//=====================================================================
   public class GridDisplayManager
      extends ADisplayManager<Grid, GridDisplay>
      implements ColorChangedListener
   {
   // Instance Fields
   //////////////////

      private final ModelView d_mv;
      /**
       * Gives each display the display of the default surface, used for textures and written with
       * the grid.
       */
      private final SurfaceDisplayManager d_surfDispMgr;
      /**
       * The one scene renderable that every grid display is attached to.
       */
      private final GridRenderer d_renderer;
      /**
       * Held weakly so the manager does not keep a floor alive; processEvents checks changed
       * floors against it.
       */
      private WeakReference<Floor> d_currentFloor;

      /**
       * Maps each grid to its merged boundary faces and edges; null means stale and is rebuilt for
       * every grid at once.
       */
      private Map<Grid, GridMergeUtil.BoundaryInfo> d_gridFaces;

   // Constructor(s)
   /////////////////

      public GridDisplayManager(final PyroMod mediator, final ModelScene scene,
         final SurfaceDisplayManager sDispMgr, final ModelView mv, final DisplayFilter filter)
      {
         super(mediator, scene, Grid.class, filter);
         d_mv = mv;
         // Any colour-scheme change then refreshes every grid's display through colorChanged.
         d_mv.getColors().addColorChangedListener(this);
         d_surfDispMgr = sDispMgr;

         d_gridFaces = null; // force update of meshes
         d_renderer = new GridRenderer();
         d_currentFloor = new WeakReference<Floor>(mv.getCurrentFloor());

         // Only the renderer is added to the scene; displays are attached to it through addToScene
         // and removeFromScene.
         getScene().addRenderableObjects(Arrays.asList(new GridRenderer[] { d_renderer }));
      }

   // Operations
   /////////////

   //--- Filtering/Visualisation ---//
      protected Class[] getFilterTypes()
         { return new Class[] { GridVis.Boundary.class, GridVis.Outline.class, GridVis.Divisions.class }; }

      /**
       * Any filter change updates every display, because getVisibility reads the filter.
       */
      protected void filterChanged(final DisplayFilter f, final Class id)
         { updateAll(); }

   //--- Events ---//
      public void colorChanged(final ColorChangedEvent e)
         { updateDisplays(getMediator().getGridManager().toCollection()); }

   //--- Current Floor ---//
      public void setCurrentFloor(final Floor newFloor)
      {
         d_currentFloor = new WeakReference<Floor>(newFloor);

      // setting the current floor can change visibility of everything
         for (final Map.Entry<Grid, GridDisplay> me : getDisplayMap().entrySet()) {
            // Values come in the order outline, boundary, mesh, which matches the parameters of
            // setVisible.
            final boolean[] visibility = getVisibility(me.getKey());
            me.getValue().setVisible(visibility[0], visibility[1], visibility[2]);
         }
      }

   //--- Creator ---//
      private SurfaceDisplay getBoundarySurf()
      {
         // Every grid display shows the default surface from the misc simulation parameters.
         final Surface s = getMediator().getSimParams().getMisc().getSurfDefault();
         return d_surfDispMgr.getDisplay(s);
      }

      /**
       * The display is filled before it is returned, which needs a boundary entry for this grid in
       * the cache.
       */
      public GridDisplay createDisplay(final Grid o)
      {
         final PyroDrawProps drawProps = (PyroDrawProps)d_mv.getMainScene().getDrawProps();
         final GridDisplay newDisp = new GridDisplay(o, getBoundarySurf(), drawProps);
         updateDisplay(o, newDisp);
         return newDisp;
      }

      /**
       * Every display passed in must be a GridDisplay, or the cast fails.
       */
      public void addToScene(final Collection<? extends IDisplayable> disps)
      {
          for (final IDisplayable id : disps) {
              d_renderer.addDisplay((GridDisplay)id);
          }
      }

      public void removeFromScene(final Collection<? extends IDisplayable> disps)
      {
          for (final IDisplayable id : disps) {
              d_renderer.removeDisplay((GridDisplay)id);
          }
      }

      public void addAll()
      { 
          // Clearing the cache makes the first updateDisplay merge the current grids and vents
          // again.
          d_gridFaces = null; // clear viz data cache and refresh visuals
          addDisplays(getMediator().getGridManager().toCollection());
      }

   //--- Event Processing ---//
      public void processEvents(final Events ev, final EventResult result)
      {
         // Identity sets compare grids by reference, so two equal but distinct grids are tracked
         // separately.
         final Set<Grid>
            toAdd = new IdentityHashSet<Grid>(),
            toRemove = new IdentityHashSet<Grid>(),
            toUpdate = new IdentityHashSet<Grid>(),
            toSelect = new IdentityHashSet<Grid>();

         // bndChanged also forces the triangulation to be rebuilt; refreshAll only re-updates
         // every display.
         boolean bndChanged = false, refreshAll = false;

         for (final EventChannel ech : ev.getAffectedChannels(Grid.class, new Class[0]))
         {
            result.eventProcessed();

            final Set<Grid>
               added = ech.getAddedObjs(),
               removed = ech.getRemovedObjs(),
               changed = ech.getChangedObjs(EventChannel.EVT_GENERAL),
               pdChange = ech.getChangedObjs(PyroMod.EVT_SEL),
               visChange = ech.getChangedObjs(PyroMod.EVT_VISIBILITY_CHANGED),
               enabChange = ech.getChangedObjs(PyroMod.EVT_ENABLED_CHANGED);

            toAdd.addAll(added);
            toRemove.addAll(removed);

            // General changes need a full data update; selection, visibility and enabled changes
            // only need flags, so they go to toSelect.
            toUpdate.addAll(changed);
            toSelect.addAll(pdChange);
            toSelect.addAll(visChange);
            toSelect.addAll(enabChange);

         // if added/removed/changed
            bndChanged |= !changed.isEmpty() || !added.isEmpty() || !removed.isEmpty() || !enabChange.isEmpty();
         }

       // If a Floor state changes, everything must be re-updated
         for (final EventChannel flev : ev.getAffectedChannels(Floor.class, new Class[0])) {
            // Only a change to the current floor matters; once it matches, every grid is queued
            // and the loop stops.
            if (flev.getChangedObjs().contains(d_currentFloor.get()))
            {
               toSelect.addAll(getMediator().getGridManager().toCollection());
               break;
            }
         }

       // update everything if the SimParams/Misc changes
         refreshAll |= !ev.getAffectedChannels(SimParams.Misc.class, new Class[0]).isEmpty();

       // if the default surface changes, everything may (in theory) be updated
         for (final EventChannel surfEv : ev.getAffectedChannels(Surface.class, new Class[0]))
         {
            final Surface defSurf = getMediator().getSimParams().getMisc().getSurfDefault();
            final Set<Surface>
               c = surfEv.getChangedObjs(Surface.EVT_COLOR, Surface.EVT_TEXTURE);
            // Only colour or texture changes to the default surface force a refresh.
            for (final Surface s : c) { if (s == defSurf) { refreshAll = true; break; } }
         }

       // if a Vent is changed, added or removed it updates the main boundary triangulation
         for (final EventChannel ev1 : ev.getAffectedChannels(Vent.class, new Class[0]))
         {
            // Vent changes that are only selection or visibility leave the triangulation alone.
            if (ev1.hasAddedObjs() || ev1.hasRemovedObjs() ||
               ev1.hasChangedObjs() && !ev1.areChangesExclusiveTo(PyroMod.EVT_SEL, PyroMod.EVT_VISIBILITY_CHANGED))
            { bndChanged = true; break; } // changes are for more than just selection
         }

       // If triangulation needs to be updated, so do SelectedGrid's and changed ones
         if (bndChanged) { d_gridFaces = null; }

         if (bndChanged || refreshAll)
         {
            // Every grid is updated except newly added ones, which addDisplays builds fresh.
            toUpdate.addAll(getMediator().getGridManager().toCollection());
            toUpdate.removeAll(toAdd);
         }

         // A full update already sets selection and visibility, so those grids need no separate
         // flag call.
         toSelect.removeAll(toUpdate); // don't bother if they update as that also updates selection

      // remove/add
         addDisplays(toAdd);
         removeDisplays(toRemove);

      // update and mark as selected if in selection set
         for (final Grid g : toUpdate) { updateDisplay(g); }
         for (final Grid g : toSelect) {
          // colour, visibility (e.g. visibility for grids not on the current Floor)
          final GridDisplay gd = getDisplay(g);
          // Grids with no display yet are skipped.
          if (gd == null) { continue; } // not yet in scene
            gd.setSelected(isSelected(g));
            final boolean[] visibility = getVisibility(g);
            gd.setVisible(visibility[0], visibility[1], visibility[2]);
         }
      }

      public void updateDisplay(final Grid g, final GridDisplay gd)
      {
      // regenerate boundary data if cleared
         updateBoundaries();

         // The setter calls up to resumeUpdates are bracketed by this pause.
         gd.pauseUpdates();
         
         // Needs updateBoundaries to have produced an entry for g; a missing entry leaves
         // boundaryData null and the next call fails.
         final GridMergeUtil.BoundaryInfo boundaryData = d_gridFaces.get(g);

         gd.updateBoundarySurface(getBoundarySurf());
         gd.setData(boundaryData.faces, boundaryData.boundaryEdges);
         gd.updateActiveCamera(getScene().getCamera());
         gd.updateColors();
         gd.updateSelected(isSelected(g));

      // visibility flags
         final boolean[] visibility = getVisibility(g);
         // Index 0 is outline, 1 is boundary and 2 is mesh.
         gd.updateOutlineVisible(visibility[0]);
         gd.updateBoundaryVisible(visibility[1]);
         gd.updateMeshVisible(visibility[2]);
         
         gd.resumeUpdates();
      }

      private boolean isSelected(final Grid g)
        { return getMediator().getSelectionModel().isSelected(g); }

      private boolean[] getVisibility(final Grid g)
      {
         final boolean orthoView = getScene().getCamera() instanceof OrthoCamera;
         boolean outline = g.isVisible() && g.isEnabled();

      // set visibility for current Floor
         if (outline && d_mv.getCurrentFloor() != null) {
            // Only whereIs results of 1 or 2 keep the grid shown while a current floor is set.
            final int where = d_mv.getCurrentFloor().whereIs(g);
            outline &= where == 1 || where == 2;
         }

         boolean divisions;
         if (orthoView) {
            // In an orthographic view the outline also needs snapper mode 2, divisions ignore the
            // filter, and the boundary is always hidden.
            outline &= d_mv.getCurrentSnapper() == 2;
            divisions = true;
         } else { divisions = !getFilter().isFilteringAllOf(GridVis.Divisions.class); }

         // Example: a visible, enabled grid in a non-orthographic view with no filters gives
         // {true, true, true}; in an orthographic view with snapper not 2 it gives all false.
         return new boolean[] {
            outline && !getFilter().isFilteringAllOf(GridVis.Outline.class),
            outline && !orthoView && !getFilter().isFilteringAllOf(GridVis.Boundary.class),
            outline && divisions };
      }

   // rebuild the cached boundary faces by merging the grids with the vents
      private void updateBoundaries()
      {
         // Returns early while the cache is valid, so many updateDisplay calls share one merge.
         if (d_gridFaces != null) { return; }

         final GridList grids = getMediator().getGridManager();
         final Collection<Vent> vents = getMediator().getFDSObjectManager().toCollection(Vent.class);
         // All grids are merged with all vents in one call, so one vent change invalidates every
         // grid's faces.
         d_gridFaces = GridMergeUtil.mergeGrids(grids.toCollection(), vents).faces;
         // With assertions enabled, checks that the merge gave exactly one entry per grid.
         assert(grids.size() == d_gridFaces.size());
      }

   }
