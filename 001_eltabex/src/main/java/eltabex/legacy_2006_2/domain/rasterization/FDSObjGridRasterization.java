package eltabex.legacy_2006_2.domain.rasterization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.Grid;
import eltabex.legacy_2006_2.domain.IFace;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.Util;
import eltabex.legacy_2006_2.melvotra.rasterization.ARasterization;
import eltabex.legacy_2006_2.melvotra.rasterization.IFragGenerator;
import eltabex.legacy_2006_2.melvotra.rasterization.Raster3D;

/**
 * A rasterization of a given basic FDSObject on a given grid.
 */
public class FDSObjGridRasterization 	
{

  /**
   * Grid we're rasterizing ourselves on
   */
  private final Grid d_grid;

  /**
   * FDS object being rasterized
   */
  private final FDSObject d_obj;
	
  /**
   * Parent object rasterization
   */
  private final FDSObjectRasterization d_parentRast;
	
  /**
   * Renderer.
   */
  private final Raster3D<FDSObject> d_raster;
	
  /**
   * Interior rasterization
   */
  private ObjectRasterization d_interiorRasterization = null;
	
  /**
   * Rasterization of each face
   */		
  private ObjectRasterization[] d_faceRasterizations = null;
	
  /**
   * True if the rasterization needs to be redone
   */
  private boolean d_rasterDirty = true;
	
  /**
   * If updates are paused
   */
  private boolean d_updatesPaused = false;
	
  /**
   * Wrapper around an object rasterization.
   */
  public class ObjectRasterization extends ARasterization<FDSObject> 	
  {
    private final IFDSFragGenerator d_fragGenerator; 

    /**
     * Constructor.
     * @param generator fragment generator
     */
    public ObjectRasterization(IFDSFragGenerator generator) 
    {
       // Cell changes are forwarded to the enclosing grid rasterization. They are suppressed while
       // it has updates paused.
       d_fragGenerator = generator;				
    }
			
    @Override
    public IFragGenerator<? extends FDSObject> getFragGenerator() 
    {
      return d_fragGenerator;
    }

    public IFDSFragGenerator getFDSFragGenerator() 
    {
      return d_fragGenerator;
    }

    @Override
    public void addCell(Point3i cell) 
    {
      super.addCell(cell);
      // This notifies the parent after every single cell change, unless a bulk rasterize or
      // unrasterize has paused updates.
      FDSObjGridRasterization.this.fireChanged();
    }

    @Override
    public void removeCell(Point3i cell) 
    {
      super.removeCell(cell);
      FDSObjGridRasterization.this.fireChanged();
    }

    @Override
    public void clear() 
    {
      super.clear();
      FDSObjGridRasterization.this.fireChanged();
    }		
  }
	
  /** Constructor.
   * 
   * @param fdsObj FDS object
   * @param grid Grid to rasterize on
   * @param parentRast Parent rasterization
   * @param renderer Renderer
   */
  public FDSObjGridRasterization(final FDSObject fdsObj, final Grid grid, final FDSObjectRasterization parentRast, final Raster3D<FDSObject> renderer) 
  {
    d_parentRast = parentRast;
    d_grid = grid;
    d_raster = renderer;
    d_obj = fdsObj;
  }	
	
  /**
   * Called when the grid is expected to have changed.
   */
  protected void gridChanged() 
  {
    // This only drops references and does not remove cells from the raster. The next rasterize
    // call rebuilds the arrays.
    d_rasterDirty = true;
		 
    d_faceRasterizations =  null;
    d_interiorRasterization = null;
  }
	
  /**
   * Called when the FDS object itself has changed in some way.
   */
  protected void objChanged() 
  {
    // Existing cells are removed from the raster before the object is marked dirty, so old and new
    // cells never both stay in it.
    unrasterize();
    d_rasterDirty = true;			
  }	
	
  /**
   * Rasterizes the object on our grid
   */
  protected void rasterize() 
  {
    // This returns early when nothing has changed, so repeated calls are cheap.
    if (!d_rasterDirty)
      return;
		 
    //--- Convenience
    final Unit unit = Geometry.GEOM_LENGTH_UNIT;
		
    //--- Pause rendering notification while we render
    d_updatesPaused = true;
				
    //--- Do faces
    d_faceRasterizations = new ObjectRasterization[d_obj.getNumFaces()];
    // A solid object is rasterized in one pass that fills both the faces and the interior. The
    // face polygons together are expected to enclose the volume.
    if (d_obj.isSolid()) 
    {
      Point3d[][] polys = new Point3d[d_obj.getNumFaces()][];
      for (int i = 0; i < d_obj.getNumFaces(); i++)
      {
        //--- Get our faces for rendering
        IFace face = d_obj.getFace(i);	
        d_faceRasterizations[i] = new ObjectRasterization(face.getFDSFragGenerator());
        polys[i] = Util.convertArray(unit, face.getVerts());
      }		
			
      //--- Do interior rasterization
      d_interiorRasterization = new ObjectRasterization(d_obj.getInteriorFragGenerator());
      // The face rasterizations must all be created before this call, because rasterizeSolid fills
      // faces and interior together.
      d_raster.rasterizeSolid(d_interiorRasterization, d_faceRasterizations, polys);
			
    } 
    else 
    {
      for (int i = 0; i < d_obj.getNumFaces(); i++) 
      {
        //--- Get our faces for rendering
        final IFace face = d_obj.getFace(i);	
        d_faceRasterizations[i] = new ObjectRasterization(face.getFDSFragGenerator());

        //--- Rasterize the face as a convex polygon
        Point3d[] vertices = Util.convertArray(unit, face.getVerts());
        // A non-solid object gets only face cells, one convex polygon per face.
        d_raster.rasterizeConvexPolygon(d_faceRasterizations[i], vertices);
      }		
      d_interiorRasterization = null;
    }

    //--- Resume rendering notification
    d_updatesPaused = false;
    // The dirty flag is cleared only after both branches finish. One notification then replaces
    // the per-cell events that were suppressed during the pass.
    d_rasterDirty = false;

    //--- Notification
    fireChanged();
  }	
	
  /**
   * Unrasterizes the object, removing it from our raster
   */
  protected void unrasterize() 
  {
    // If the object was never rasterized, or the grid changed since, there is nothing to remove
    // and the call does nothing.
    if (d_faceRasterizations == null)
      return;
		
    //--- Avoid multiple updates
    d_updatesPaused = true;
				
    //--- Do faces
    for (ObjectRasterization objRast : d_faceRasterizations) 
    {
      d_raster.removeRasterization(objRast);
    }
	
    //--- Interior
    if (d_interiorRasterization != null) 
    {
      d_raster.removeRasterization(d_interiorRasterization);
    }
    // After this, getFaceRasterizations returns an empty array until rasterize runs again. No
    // change event is fired here.
    d_faceRasterizations = null;
    d_interiorRasterization = null;		
		
    //--- Toggle updates back
    d_updatesPaused = false;

  }
	
  /**
   * Get the rasterization of the object's interior. If the object is not solid, this will always be null.
   * @return interior or null if not necessary
   */
  public ObjectRasterization getInteriorRasterization() 
  {
	 // This is also null before the first rasterize call and after a grid change or unrasterize.
	 return d_interiorRasterization;		
  }	

  /**
   * Get the rasterizations for each face of the object.
   * @return face rasterizations, or an empty array if not rasterized
   */
  public ObjectRasterization[] getFaceRasterizations() 
  {
    // A new empty array is returned so that callers can iterate without checking for null.
    if (d_faceRasterizations == null)
		return new ObjectRasterization[]{};
	else
	{
      // This returns the internal array itself, so changing its elements changes this
      // rasterization.
      return d_faceRasterizations;
	}	
  }
	
  /**
   * Get the fragments associated with this rasterization.
   * @param mergeFrags True to try to merge fragments.
   * @return the fragments or an empty list if not rasterized. The order of the 
   * fragments is face rasterizations and then interior. 
   */
  public Collection<FDSObject> getFrags(final boolean mergeFrags) 
  {
    final ObjectRasterization[] faceRasterizations = getFaceRasterizations();
    final ObjectRasterization rastObject = getInteriorRasterization();

    //--- Assemble
    List<ARasterization<? extends FDSObject>> raster = new ArrayList<ARasterization<? extends FDSObject>>();
    // Face rasterizations go first and the interior goes last. This gives the fragment order
    // described for this method.
    raster.addAll(Arrays.asList(faceRasterizations));
    if (rastObject != null)
	  raster.add(rastObject);

    //--- Generate
    Collection<FDSObject> frags = Arrays.asList(d_raster.getFrags(raster, mergeFrags));
    return frags;
  }

  /**
   * Gets the number of cells this frag grid rasterization occupies.
   * @return The number of cells the object uses.
   */
  public int getNumCells() 
  {
    // Cells are counted for each face rasterization and for the interior. A cell that appears in
    // more than one of them is counted once for each.
    int sum = 0;
    final ObjectRasterization[] faceRasterizations = getFaceRasterizations();
    for (ObjectRasterization faceRast : faceRasterizations) 
      sum += faceRast.getCells().size();
    final ObjectRasterization rastObject = getInteriorRasterization();

    //--- Add up
    if (rastObject != null) 
      sum += rastObject.getCells().size();

    return sum;
  }

  /**
   * Fire change notification
   */
  private void fireChanged() 
  {
    // While paused, change events are dropped, not queued. The caller must fire one event itself
    // afterwards, as rasterize does.
    if (d_updatesPaused)
      return;
    d_parentRast.fireChanged();
  }
}
