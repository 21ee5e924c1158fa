/*
 * Convex polygonal obstruction given by a list of points that carry units. convert builds a
 * polygon from the points in Geometry.LU, attaches the face surfaces and applies the shared
 * properties with option bits taken from its flags.
 */
package eltabex.legacy.v31.domain.geom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.geom.Geometry;
import eltabex.geom.Util;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.units.UnitPoint3D;

public class FDSConvexPoly extends AbstractFDSObject implements Serializable {
	
  static final long serialVersionUID = 1L;
  
  private UnitPoint3D[] d_points;
  private boolean d_thicken = false;
  private boolean d_permitHole = true;
  private boolean d_sawtooth = false;

  private void readObject(ObjectInputStream stream) 
    throws IOException, ClassNotFoundException {
    //initialize fields to avoid new fields being set to "0"
    d_sawtooth = false;
    d_permitHole = true;
    d_thicken = false;
    stream.defaultReadObject();
  }
  
  /**
   * Face that keeps a back reference to its polygon in d_obj.
   */
  public static class ConvexPolyFace extends AbstractFace {
    static final long serialVersionUID = 1L;
    protected FDSConvexPoly d_obj;
  } 
  
  public Obstruction convert() {
    // The points are converted to Geometry.LU before the polygon is built.
    IPolygon p = PolyUtil.newPoly(Util.convertArray(Geometry.LU, d_points));
    Surface[] surfs = convertSurfs();
    Obstruction obj = new Obstruction(d_name, p, surfs);
    // The defaults (hole true, thicken false, sawtooth false) give options 4 | 2 = 6.
    convertProps(obj, convertOptions(d_permitHole, d_thicken, d_sawtooth));
    return obj;
  }
	
}
