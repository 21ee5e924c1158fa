/*
 * Triangular slab defined by three points and a thickness. convert extrudes the triangle along the
 * reverse of its normal into an ExtrudedPoly obstruction, attaches the face surfaces and applies
 * the shared properties. NUM_FACES counts five faces, not the six of a box.
 */
package eltabex.legacy.v31.domain.geom;

import java.util.Arrays;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;
import eltabex.geom.Geometry;
import eltabex.geom.Util;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.ExtrudedPoly;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class Slab extends AbstractFDSObject {

		static final long serialVersionUID = 1L;

  private static final String[] FDS_FACE_NAMES = {
    Intl.__("Min X"), Intl.__("Max X"), Intl.__("Min Y"), Intl.__("Max Y"), Intl.__("Min Z"), Intl.__("Max Z")};

  public static class SlabFace extends AbstractFace {

  static final long serialVersionUID = 1L;

    public Slab d_slab;
    public int d_faceIndex;
  }
  
  private boolean d_thicken = false;
  private boolean d_permitHole = true;
  private boolean d_sawtooth = false;
	
	private UnitPoint3D d_pt1;
	private UnitPoint3D d_pt2;
	private UnitPoint3D d_pt3;
  private UnitDouble d_thickness;
  
	public Obstruction convert() {
		// All three points are converted into Geometry.LU before the normal is computed.
		Point3d[] pts = Util.convertArray(Geometry.LU, d_pt1, d_pt2, d_pt3);
    // extrude the triangle against its normal by the thickness
    Vector3d v = Util3D.simplePolygonNormal(Arrays.asList(pts));
    // When no normal is found, (0, 0, 1) is used, so the slab then extrudes downward along -Z.
    if (v == null) v = new Vector3d(0, 0, 1);
    // The normal is scaled by minus the thickness. With a normal of (0, 0, 1) and a thickness of
    // 0.2, the extrusion vector is (0, 0, -0.2).
    v.scale(-d_thickness.getValue(Geometry.LU));
    
    IPolygon pol = PolyUtil.newPoly(pts);
    ExtrudedPoly epoly = new ExtrudedPoly(pol, v);
    
	  Surface[] surfs = convertSurfs();
	  Obstruction obj = new Obstruction(d_name, epoly, surfs);
    // The defaults (hole true, thicken false, sawtooth false) give options 4 | 2 = 6.
    convertProps(obj, convertOptions(d_permitHole, d_thicken, d_sawtooth));
    return obj;
	}
	
	//face indices into the surface array
	private static final int FACE_POINTS = 0,
		FACE_POINTS_EXTRUDED = 1,
		FACE_P1_P2 = 2,
		FACE_P2_P3 = 3,
		FACE_P3_P1 = 4;
	public static final int NUM_FACES = 5;
  
}
