/*
 * Creates one shared DisplayFilter and a set of type-specific display managers over a single
 * scene, then routes each domain object to the managers that handle its kind. Adding, removing,
 * showing, hiding and updating all go through getDispManagers, which picks managers by instanceof
 * tests. The label and raster managers are built with the geometry manager, so it must be created
 * before them.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.domain.IGeomSrc;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSObject;
import eltabex.mv.ModelView;

import melvotra.scene3d.nativebuffered.IDisplayable;
import melvotra.scene3d.nativebuffered.ModelScene;

/** Manages the display objects of the ModelView.
 * It is given the scene from ModelView,
 * and is responsible for converting domain objects into
 * displayable objects, and managing the appropriate lifetime of these
 * displayable objects.
 */
public class DisplayManager {
  private final PyroMod d_domain;
  private final ModelView d_mv;
  private final ModelScene d_scene;

  //Filter manager
  public DisplayFilter d_dispFilter;

  //Display Managers
  public GridDisplayManager d_gridDispMan;
  public FloorDisplayManager d_floorDispMan;
  public SurfaceDisplayManager d_materialDispMan;
  public GeomDisplayMgr d_geomDispMan;
  public FDSObjRastDisplayManager d_rastDispMan;
  public LabelMgr d_labelMan;


  public DisplayManager(PyroMod domain,
		  ModelView modelView,
		  ModelScene scene,
		  boolean withRastDisplay,
		  SurfaceDisplayManager sdm
  ) {
    d_domain = domain;
    d_mv = modelView;
    d_scene = scene;

    //Filter manager
    d_dispFilter = new DisplayFilter();

    //Display Mgrs
    d_materialDispMan = (sdm == null) ? new SurfaceDisplayManager (domain) : sdm;
    d_gridDispMan = new GridDisplayManager ( domain, scene, d_materialDispMan, modelView, d_dispFilter );
    d_floorDispMan = new FloorDisplayManager ( domain, scene, modelView, d_dispFilter );
    d_geomDispMan = new GeomDisplayMgr ( domain, scene, d_dispFilter );
    d_labelMan = new LabelMgr ( domain, scene, d_geomDispMan, d_dispFilter );
    // When the flag is false the raster manager stays null, and every routine here skips it.
    if(withRastDisplay) {
	    d_rastDispMan = new FDSObjRastDisplayManager ( domain, modelView, scene, d_geomDispMan, d_dispFilter );
    }
  }

  /**
   * The floor manager is not told the current floor; only the raster, grid, geometry and label
   * managers change visibility.
   */
  public void setCurrentFloor ( Floor floor ) {
	  if ( d_rastDispMan != null ) d_rastDispMan.setCurrentFloor ( floor );
	  d_gridDispMan.setCurrentFloor ( floor );
	  d_geomDispMan.setCurrentFloor ( floor );
	  d_labelMan.setCurrentFloor ( floor );
  }

  
  /**
   * Tests run in order, so an object that is both an FDSObject and an IDevice gets the FDSObject
   * list, and the geometry manager comes first in every list that holds it.
   */
  private IDisplayManager[] getDispManagers (Object o) {
	  if ( o instanceof Grid ) return new IDisplayManager[] { d_gridDispMan };
	  if ( o instanceof FDSObject ) {
		  return d_rastDispMan != null ? 
			  new IDisplayManager[] { d_geomDispMan, d_rastDispMan } :
			  new IDisplayManager[] { d_geomDispMan };
	  }
	  if ( o instanceof IDevice ) return new IDisplayManager[] { d_geomDispMan,
	                                                             d_labelMan };
	  if ( o instanceof IGeomSrc ) return new IDisplayManager[] { d_geomDispMan };
	  return null;
  }
  
  public void add(Collection<?> l) {
	  for (Object o: l) {
		  IDisplayManager [] dmgrs = getDispManagers(o);
		  for ( IDisplayManager dmgr : dmgrs) dmgr.addDisplays( Arrays.asList(o) );

	  }
  }
  
  public void remove ( Collection <?> l ) {
	  //Removes from both the scene and the display managers
	  for (Object o: l) {
		  IDisplayManager [] dmgrs = getDispManagers(o);
		  // Walks the list backwards so the label or raster manager drops its display before the
		  // geometry manager it was built on.
		  for ( int i = dmgrs.length-1; i >=0; i-- )
			  dmgrs[i].removeDisplays( Arrays.asList(o) );
	  }
  }
 
 
  public void removeFromScene ( Collection<?> l ) {
	  for (Object o: l) {
		  IDisplayManager [] dmgrs = getDispManagers(o);
		  for ( int i = dmgrs.length-1; i >=0; i-- ) {
			  IDisplayable disp = dmgrs[i].getDisplay( o );
			  if ( disp != null ) dmgrs[i].removeFromScene( Arrays.asList(disp) );
		  }
	  }
  }
  
  public void addToScene ( Collection<?> l ) {
	  for (Object o: l) {
		  IDisplayManager [] dmgrs = getDispManagers(o);
		  for ( IDisplayManager dmgr: dmgrs ) {
			  IDisplayable disp = dmgr.getDisplay( o );
			  if ( disp != null ) dmgr.addToScene( Arrays.asList(disp) );
		  }
	  }
  }
  
  public Collection<IDisplayable> getDisplays ( Collection<?> l ) {
	  Collection<IDisplayable> disp = new ArrayList<IDisplayable>(l.size());
	  for (Object o: l) {
		  IDisplayManager [] dmgrs = getDispManagers(o);
		  
		  // Only the first manager is asked, so for geometry-backed objects this returns the
		  // geometry display and never a label or raster one.
		  if ( dmgrs.length > 0 ) {
			  IDisplayable currDisp = dmgrs[0].getDisplay( o );
			  if ( currDisp != null ) disp.add( currDisp );
		  }
	  }
	  return disp;
  }
  
  public void updateDisplays ( Collection<?> l ) {
	  for (Object o: l) {

		  IDisplayManager [] dmgrs = getDispManagers(o);
		  // As in getDisplays, only the first manager, the grid or geometry one, refreshes the
		  // display.
		  if ( dmgrs.length > 0 ) dmgrs[0].updateDisplays( Arrays.asList(o) );
	  }
  }
  
  public ModelScene getScene() {
	 return d_scene;
  }
}
