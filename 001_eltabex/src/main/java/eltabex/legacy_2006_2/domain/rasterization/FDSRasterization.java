package eltabex.legacy_2006_2.domain.rasterization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.FDSComposite;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.events.FDSRasterDomainEvent;
import eltabex.legacy_2006_2.events.GridDomainEvent;
import eltabex.legacy_2006_2.events.PyroModDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.Util;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;
import eltabex.legacy_2006_2.melvotra.rasterization.Raster3D;
import eltabex.legacy_2006_2.melvotra.util.FilteredCollection;
import eltabex.legacy_2006_2.melvotra.util.TypeFilter;

/**
 * This class manages rasterization of different FDSObject object onto the different 
 * Grids present in the model.
 */
public class FDSRasterization {
    
    /** map of grids to their rasters */
    private final Map<Grid, Raster3D<FDSObject>> d_gridRasterMap = new HashMap<Grid, Raster3D<FDSObject>>();
    
    /** map of objects to their rasterization */
    private final Map<FDSObject, FDSObjectRasterization> d_objRasters = new HashMap<FDSObject, FDSObjectRasterization>();
    
    /** set of objects that cannot be rasterized */
    private final Set<FDSObject> d_unrastObjs = new HashSet<FDSObject>();
    
    /** events for rasterization */
    private final FDSRasterDomainEvent d_events = new FDSRasterDomainEvent();
    
    /** can be null */
    private final PyroMod d_mediator;
    
    /**
     * Builds a rasterization with no mediator, so a model-changed event only empties the maps and
     * nothing is regenerated.
     */
    public FDSRasterization() {
        this(null);
    }
    
    /**
     * The mediator may be null; reset() then skips regenerating grids and objects.
     */
    public FDSRasterization(final PyroMod mediator) {
        d_mediator = mediator;
    }
    
    /**
     * Computes the priority for a given type of object when computing contribution of
     * multiple fragment generators in a single grid.
     * @param isHole
     * @param isDraft
     * @param isTrim
     * @return the priority for a set of given attributes
     */
    public static int getCellPriority(final boolean isHole, final boolean isDraft, final boolean isTrim) {
        // Priorities run: draft non-trim 0, plain 1, hole 2, trim draft 3, trim 4. A hole gets 2
        // whatever its draft and trim flags are.
        if (isHole) {
            return 2;
        } else if (!isTrim) {
            if (isDraft) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (isDraft) {
                return 3;
            } else {
                return 4;
            }
        }
    }
    
    public FDSRasterDomainEvent getEvents() {
        return d_events;
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   RESPOND TO EVENTS
     */
    
    public void respondToEvents(final IDomainEvent events) {
        // Events of any other type are ignored.
        if (events instanceof FDSObjectDomainEvent) {
            respondToEvent((FDSObjectDomainEvent)events);
        } else if (events instanceof GridDomainEvent) {
            respondToEvent((GridDomainEvent)events);
        } else if (events instanceof PyroModDomainEvent) {
            respondToEvent((PyroModDomainEvent)events);
        }
    }
    
    private void respondToEvent(final PyroModDomainEvent events) {
        if (events.isModelChanged()) {
            reset();
        }
    }
    
    private void respondToEvent(final GridDomainEvent events) {
        switch (events.getEventType()) {
            // Event type codes match the ones handled for object events: 3 added, 4 removed, 5
            // changed.
            case 3: { //added
                addRasters(events.getObjects());
                break;
            }
            case 4: { //removed
                removeRasters(events.getObjects());
                break;
            }
            case 5: { //changed
                updateRasters(events.getObjects());
                break;
            }
        }
    }
    
    private void respondToEvent(final FDSObjectDomainEvent events) {
        // Composites are filtered out so that only leaf objects get rasterizations; the filter
        // wraps the event's collection rather than copying it.
        final Collection<FDSObject> objs = new FilteredCollection<FDSObject>(events.getObjects(), new TypeFilter<FDSObject>(FDSObject.class) {

            @Override
            public boolean shouldFilter(final Object object) {
                return object instanceof FDSComposite;
            }

        }); //use filtered collection to exclude composites
        switch (events.getEventType()) {
            case 3: { //added
                addObjects(objs);
                break;
            }
            case 4: { //removed
                removeObjects(objs);
                break;
            }
            case 5: { //changed
                updateObjects(objs);
                break;
            }
            // Selection and visibility changes only forward change flags; no rasters are rebuilt.
            // Objects without a rasterization are dropped by getRasterizations.
            case 0: {
                getEvents().objectsChanged(FDSRasterDomainEvent.CHANGE_SELECTION, getRasterizations(objs));
                break;
            }
            case 1: {
                getEvents().objectsChanged(FDSRasterDomainEvent.CHANGE_VISIBILITY, getRasterizations(objs));
                break;
            }
        }
    }
    
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   APPLICATION STATE
     */
    
    /**
     * Resets the internal grid and object rasterizations according to the underlying
     * domain objects from the mediator. The events will be stored under this object's
     * events. The current objects in the rasterization are removed and new 
     * rasterizations are generated for all the objects in the model.
     */
    private void reset() {
        
        //remove old objects 
        d_events.objectsRemoved(d_objRasters.values());
        
        //clear maps
        d_gridRasterMap.clear();
        // The removed events must be recorded before the map is cleared, because they are taken
        // from its values.
        d_objRasters.clear();
        d_unrastObjs.clear();
        // This only asks the JVM to collect; nothing depends on it.
        System.gc(); //clean old rasterizations
        
        //if we have mediator, generate new rasters
        if (d_mediator != null) {
            //grids
            addRasters(d_mediator.getGridManager().toCollection());
            //objects
            addObjects(d_mediator.getObstructions().toCollection(FDSObject.class, true));
        } 
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   OBJECTS
     */
    
    /** 
     * Clears all the objects and their rasterizations. Grid rasters 
     * will be maintained, but will be emptied.
     */
    public void clearObjs() {
        // The grid rasters are kept with their divisions, so objects added later rasterize into
        // the same grids.
        d_events.objectsRemoved(d_objRasters.values());
        d_objRasters.clear();
        for (final Raster3D rast : d_gridRasterMap.values()) {
            rast.clear();
        }    
        d_unrastObjs.clear();
    }
    
    /**
     * Synchronizes out-of-sync rasterizable objects so that unrasterizable
     * objects do not have rasterizations associated with them, and rasterizable
     * objects are rasterized with all the current rasters held by this object.
     */
    private void syncRasterizableObjects() {
        //look for objects removed from rasterization
        for (final FDSObject obj : new ArrayList<FDSObject>(d_objRasters.keySet())) {
            // Iterates over a copy because removeObject changes d_objRasters during the loop.
            if (!obj.isRasterizable()) {
                removeObject(obj);
                d_unrastObjs.add(obj);
            }
        }
        
        //look for objects required to be added
        for (final FDSObject obj : new ArrayList<FDSObject>(d_unrastObjs)) {
            // Iterates over a copy because addObject may add back to d_unrastObjs.
            if (obj.isRasterizable()) {
                d_unrastObjs.remove(obj);
                addObject(obj);
            }
        }
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   RASTERS
     */
    
    public void addRasters(final Collection<? extends Grid> rasts) {
        final Unit unit = Geometry.GEOM_LENGTH_UNIT;
        for (final Grid raster : rasts) {
            // Line positions are converted to the geometry length unit so every raster shares one
            // unit. An already mapped grid is replaced, and the existing object rasterizations get
            // the new raster.
            final double[] xs = Util.convertArray(raster.getXLinePositions(), unit);
            final double[] ys = Util.convertArray(raster.getYLinePositions(), unit);
            final double[] zs = Util.convertArray(raster.getZLinePositions(), unit);
            final Raster3D<FDSObject> rast = new Raster3D<FDSObject>(FDSObject.class, xs, ys, zs);
            d_gridRasterMap.put(raster, rast);
            for (FDSObjectRasterization objRas : d_objRasters.values()) {
                objRas.addGrid(raster, rast);
            }
        }
        // A grid change can change whether an object is rasterizable, so both sets are re-checked.
        syncRasterizableObjects();
    }
    
    /**
     * Removes the given rasters from this rasterization. Objects and their
     * associated rasterizations still persists, but they no longer hold the
     * given set of rasters.
     * @param rasts the grids to remove from this rasterization
     */
    public void removeRasters(final Collection<? extends Grid> rasts) {
        for (final Grid grid : rasts) {
            // Rasterizations of unrasterizable objects do not exist, so only d_objRasters needs
            // the grid dropped.
            d_gridRasterMap.remove(grid);
            for (final FDSObjectRasterization rast : d_objRasters.values()) {
                rast.removeGrid(grid);
            }
        }
        syncRasterizableObjects();
    }
    
    /**
     * Updates the rasters of the given grids so that their divisions match the
     * current line positions of the grids, and notifies all the object
     * rasterizations of the change.
     * @param rasts grids whose rasters are updated
     */
    public void updateRasters(final Collection<? extends Grid> rasts) {
        // Returns early so that an empty batch does not run the sync pass.
        if (rasts.isEmpty()) {
            return;
        }   
        final Unit unit = Geometry.GEOM_LENGTH_UNIT;
        for (final Grid grid : rasts) {
            final Raster3D<FDSObject> rast = d_gridRasterMap.get(grid);
            // The grid must already have been added; with assertions off, a missing grid throws a
            // NullPointerException on the next line.
            assert(rast != null);
            rast.setDivisions(Util.convertArray(grid.getXLinePositions(), unit),
                              Util.convertArray(grid.getYLinePositions(), unit),
                              Util.convertArray(grid.getZLinePositions(), unit));
            for (final FDSObjectRasterization objRas : d_objRasters.values()) {
                objRas.gridChanged(grid);
            }
        }
        syncRasterizableObjects();
    }
    
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   OBJECT RASTERIZATION
     */
    
    /**
     * Adds the given objects to this rasterizer.
     * @param objs objects
     */
    public void addObjects(final Collection<? extends FDSObject> objs) {
        for (final FDSObject obj : objs) {
            addObject(obj);
        }
    }
    
    /**
     * Adds the given object to this rasterizer. If the object is rasterizable, 
     * an associated rasterization is created for it with the grid rasters
     * held by this object; otherwise it is kept as an unrasterizable object.
     * @param obj object to add
     * @return true if the object was rasterized, false if it's not rasterizable
     */
    public boolean addObject(final FDSObject obj) {
        if (!obj.isRasterizable()) {
            //not rasterizable
            d_unrastObjs.add(obj);
            return false;
        }
        // The rasterization receives the live grid map, not a snapshot.
        final FDSObjectRasterization objRaster = new FDSObjectRasterization(obj, d_gridRasterMap, this);
        d_objRasters.put(obj, objRaster);
        // Events record only rasterizable objects; an unrasterizable add produces no event.
        d_events.objectAdded(objRaster);
        return true;
    }
    
    /**
     * Removes the given objects from this rasterizer and their rasterizations
     * will be removed as well.
     * @param objs objects to remove
     */
    public void removeObjects(final Collection<? extends FDSObject> objs) {
        for (final FDSObject obj : objs) {
            removeObject(obj);
        }
    }
    
    /**
     * Removes the given object from this rasterizer and the rasterization
     * for the object will be removed as well.
     * @param obj
     */
    public void removeObject(final FDSObject obj) {
        // An object is held in at most one of the two collections, so the unrasterizable set is
        // checked only when no rasterization was found.
        final FDSObjectRasterization objRas = d_objRasters.remove(obj);
        if (objRas != null) {
            objRas.unrasterize();
            d_events.objectRemoved(objRas);
        } else {
            d_unrastObjs.remove(obj);
        }
    }
    
    public void updateObjects(final Collection<? extends FDSObject> objs) {
        for (final FDSObject obj : objs) {
            final FDSObjectRasterization objRas = d_objRasters.get(obj);
            if (objRas == null) {
                // An unknown object that is still unrasterizable is left alone; it is not added to
                // d_unrastObjs here.
                if (obj.isRasterizable()) {
                    d_unrastObjs.remove(obj);
                    addObject(obj);
                }
            } else {
                if (obj.isRasterizable()) { 
                    objRas.objChanged();
                } else {
                    removeObject(obj);
                    d_unrastObjs.add(obj);
                }
            }
        }
    }
    
    /**
     * Rasterizes all the objects in this rasterizer.
     * @return events caused by rasterization
     */
    public FDSRasterDomainEvent rasterizeObjects() {
        //rasterize each object
        for (final FDSObjectRasterization objRas : d_objRasters.values()) {
            // Returns the shared event object, which also holds the adds and removes recorded
            // earlier.
            objRas.rasterize();
        }
        return d_events;
    }

    /**
     * Returns the array of frags for the given grid in this rasterizer.
     * @return array of frags for the given grid
     */
    public FDSObject[] getFrags(final Grid grid, final boolean isDraft) {
        final Raster3D<FDSObject> rast = d_gridRasterMap.get(grid);
        // The grid must be one that has been added; with assertions off an unknown grid throws a
        // NullPointerException.
        assert(rast != null);
        return rast.getFrags(isDraft);
    }
    
    
    /**
     * @return all the frags for all the grid in this rasterizer
     */
    public Collection<FDSObject> getFrags(final boolean isDraft) {
        final Collection<FDSObject> frags = new ArrayList<FDSObject>();
        for (final Grid grid : d_gridRasterMap.keySet()) {
            // The order follows HashMap iteration, so the order of grids is not stable.
            frags.addAll(Arrays.asList(getFrags(grid, isDraft)));
        }
        return frags;
    }
    
    /**
     * @return subset of frags of the given type for all the grids in this rasterizer
     */
    public Collection<FDSObject> getFrags(final Class type, final boolean isDraft) {
        final Collection<FDSObject> frags = getFrags(isDraft);
        return new FilteredCollection<FDSObject>(frags, type);
    }
    
    /*/////////////////////////////////////////////////////////////////////////////
     *   QUERIES
     */
    
    /**
     * @return all the grids held by this rasterizer
     */
    public Collection<Grid> getRasterGrids() {
        // Returns live key views; they change with later calls and must not be modified by
        // callers.
        return d_gridRasterMap.keySet();
    }
    
    /**
     * @return all the objects in this rasterizer
     */
    public Collection<FDSObject> getRasterObjects() {
        return d_objRasters.keySet();
    }
    
    /**
     * @return rasterization of the given object in this rasterizer, or null if
     * the object has none
     */
    public FDSObjectRasterization getRasterization(final FDSObject obj) {
        return d_objRasters.get(obj);
    }
    
    /**
     * @return rasterizations of the given objects in this rasterizer; objects
     * without a rasterization in this rasterizer are skipped
     */
    public Collection<FDSObjectRasterization> getRasterizations(final Collection<? extends FDSObject> objs) {
        // The result keeps the order of objs and holds only rasterized objects.
        final Collection<FDSObjectRasterization> rasters = new ArrayList<FDSObjectRasterization>(objs.size());
        for (final FDSObject obj : objs) {
            final FDSObjectRasterization raster = d_objRasters.get(obj);
            if (raster != null) {
                rasters.add(raster);
            }
        }
        return rasters;
    }
    
}
