package eltabex.geom;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.units.UnitPoint3D;
import melvotra.util.HashPool;

/**
 * Contains some geometry constants and utility methods. Also
 * holds a shared pool of Point3d objects.
 */
public class Geometry implements Serializable {

  static final long serialVersionUID = 1L;
  static public final Unit LU = SI.METER;
  static public final Unit AU = SI.RADIAN;

  static public final UnitPoint3D UP3D_ZERO = new UnitPoint3D(0,0,0,LU);
	/**
	 * Tolerance used when triangulating; its unit is not fixed here.
	 */
	static public final double TRIANGULATE_TOL = 0.1;


  /**
   * One pool shared by all callers of this class, holding Point3d values.
   */
  public static final HashPool<Point3d> P3D_POOL = new HashPool<Point3d>();

  /**
   * Transform the provided UnitPoint3D object by the provided Matrix4d
   *
   * @param m   the transformation matrix
   * @param p   a 3d - vector representing a point in space
   *
   * @return  a 3d vector representing the given point that has been transformed by the matrix
   */
  public static UnitPoint3D xform(Matrix4d m, UnitPoint3D p) {
    // The point is transformed in meters, so the matrix's translation part must be in meters
    // whatever unit the point uses.
    Point3d pnt3d = p.getPoint3dValue(LU);
    m.transform(pnt3d);

    // convert back to the point's own unit
    Converter u_cv = LU.getConverterTo(p.getUnit());
    return new UnitPoint3D(
      u_cv.convert(pnt3d.x),
      u_cv.convert(pnt3d.y),
      u_cv.convert(pnt3d.z),
      p.getUnit()
    );
  }



  
}
