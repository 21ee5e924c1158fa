package eltabex.legacy_2006_2.domain.rasterization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.melvotra.rasterization.Raster3D;

/**
 * A rasterization of a given basic FDSObject on all of the grids it's contained in.
 */
public class FDSObjectRasterization 	
{
	
  /**
   * Grids we're rasterizing ourselves on
   */
  private final HashMap<Grid, FDSObjGridRasterization> d_gridRasts;
	
  /**
   * Parent FDS rasterization handler.
   */
  private final FDSRasterization d_parentRast;

  /**
   * FDS object we're tracking
   */
  private final FDSObject d_obj;
	
	
  /** Constructor.
   * 
   * @param fdsObj FDS object.
   * @param rasters Rasters to render to, mapped to the grids they correspond to.
   * @param parentRast Parent rasterization.
   */
  public FDSObjectRasterization(final FDSObject fdsObj, final Map<Grid, Raster3D<FDSObject>> rasters, final FDSRasterization parentRast) 
  {
    d_parentRast = parentRast;
    // There is one grid rasterization per grid. Adding the same grid again replaces the earlier
    // entry without unrasterizing it.
    d_gridRasts = new HashMap<Grid, FDSObjGridRasterization>();
    d_obj = fdsObj;

    //--- Assemble
    for (Map.Entry<Grid, Raster3D<FDSObject>> entry : rasters.entrySet()) 
      addGrid(entry.getKey(), entry.getValue());
  }
	
  public FDSObject getObject() 
  {
	return d_obj;	
  }
	
  /**
   * Add a grid to our grids to rasterize on.
   * @param grid Grid to add.
   * @param raster Renderer to use.
   */
  protected void addGrid(final Grid grid, final Raster3D<FDSObject> raster) 
  {
    final FDSObjGridRasterization rast = new FDSObjGridRasterization(d_obj, grid, this, raster);
    // Adding a grid does not rasterize it. The next rasterize call fills it in, because a new grid
    // rasterization starts out dirty.
    d_gridRasts.put(grid, rast);
  }
	
  /**
   * Removes a grid from our list of grids to rasterize on.
   * @param grid Grid rasterization to remove
   */
  protected void removeGrid(final Grid grid) 
  {
    // The grid is removed without unrasterizing, so its cells stay in that grid's raster.
    d_gridRasts.remove(grid);
    fireChanged();
  }
	
	
  /**
   * Called when the grid is expected to have changed.
   * @param grid Grid that has changed
   */
  protected void gridChanged(final Grid grid) 
  {
    // This throws NullPointerException if the grid was never added.
    d_gridRasts.get(grid).gridChanged();
  }
	
  /**
   * Called when the FDS object itself has changed in some way.
   */
  protected void objChanged() 
  {
    for (FDSObjGridRasterization rast : d_gridRasts.values()) 
      rast.objChanged();
  }
	
  /**
   * Fire change event to our parent
   */
  protected void fireChanged() 
  {
    // All changes on every grid are reported to the parent as a change to this whole object.
    d_parentRast.getEvents().objectChanged(this);
  }
			
  /**
   * Rasterizes the object on our grids
   */
  protected void rasterize() 
  {
    for (final FDSObjGridRasterization rast : d_gridRasts.values()) 
      rast.rasterize();
  }	
	
  /**
   * Unrasterizes the object, removing it from our grids
   */
  protected void unrasterize() 
  {
    for (final FDSObjGridRasterization rast : d_gridRasts.values()) 
      rast.unrasterize();
  }
	
  /**
   * Gets grid rasterizations of the object. 
   * @return Mapping of grids to rasterizations.
   */
  public Map<Grid, FDSObjGridRasterization> getObjGridRasterizations() 
  {
    // This returns the live internal map, not a copy.
    return d_gridRasts;		
  }
	
  /**
   * Get the fragments associated with this rasterization on the given grid.
   *  
   * @param grid Grid to get fragments for.
   * @param mergeFrags True to try to merge fragments.
   * @return the fragments or an empty list if not rasterized. The order of the 
   * fragments is face rasterizations and then interior. 
   */
  public Collection<FDSObject> getFrags(final Grid grid, final boolean mergeFrags) 
  {
    // This throws NullPointerException if the object is not on the given grid.
    return d_gridRasts.get(grid).getFrags(mergeFrags);
  }
	
  /**
   * Gets the fragments for all grids this object is on. 
   * @param mergeFrags True to try to merge fragments
   * @return The fragments.
   */
  public Collection<FDSObject> getFrags(final boolean mergeFrags) 
  {
    // Fragments are grouped by grid. The order of the grids follows HashMap iteration and is not
    // fixed.
    final Collection<FDSObject> frags = new ArrayList<FDSObject>();
    for (Grid grid : d_gridRasts.keySet()) 
    {
      frags.addAll(getFrags(grid, mergeFrags));
    }
    return frags;
  }		
}
