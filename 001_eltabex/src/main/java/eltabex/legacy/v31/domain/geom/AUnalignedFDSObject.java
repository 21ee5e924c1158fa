/*
 * Base class for wall-like objects defined by two plan points a and b, bottom and top heights, and
 * a thickness, all carrying units. convertGeom reads each value in Geometry.LU and builds a
 * WallGeom from them. Two sets of constants name the same six face slots: axis-based
 * FACE_XMIN..FACE_ZMAX and FACE_AB..FACE_TOP.
 */
package eltabex.legacy.v31.domain.geom;

import java.io.Serializable;

import eltabex.Intl;
import eltabex.geom.Geometry;

import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.WallGeom;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;

public abstract class AUnalignedFDSObject extends AbstractFDSObject implements Serializable, Cloneable {

		static final long serialVersionUID = 1L;

    public static final int NUM_FACES = 6;

		private static final String[] FDS_FACE_NAMES = {
		  Intl.__("Min X"), Intl.__("Max X"), Intl.__("Min Y"), Intl.__("Max Y"), Intl.__("Min Z"), Intl.__("Max Z"), };
  
  //face indices
  public static final byte FACE_XMIN = 0;
  public static final byte FACE_XMAX = 1;
  public static final byte FACE_YMIN = 2;
  public static final byte FACE_YMAX = 3;
  public static final byte FACE_ZMIN = 4;
  public static final byte FACE_ZMAX = 5;
  
	/**
	 * Each of these constants has the same value as the axis constant in the same position, e.g.
	 * FACE_A and FACE_YMIN are both 2.
	 */
	public static final byte FACE_AB = 0;
	public static final byte FACE_ABP = 1;
	public static final byte FACE_A = 2;
	public static final byte FACE_B = 3;
	public static final byte FACE_BOTTOM = 4;
	public static final byte  FACE_TOP= 5;
  
	protected UnitPoint2D d_a;
	protected UnitPoint2D d_b;
	protected UnitDouble d_top;
	protected UnitDouble d_bottom;
	protected UnitDouble d_thickness;

  //block face
  public static class BlockFace extends AbstractFace implements Serializable {

		static final long serialVersionUID = 1L;
  
    protected AUnalignedFDSObject d_block;
    protected byte d_index;
  }
  
	// only face 2 permits a rotation
	private static final IDOG s_dog = new IDOG() {
    public int getAllowedRotation(int faceIndex) {
      return faceIndex == 2 ? 2 : 0;
    }
  };
  
	protected WallGeom convertGeom() {
    // All five fields must be set, since a null one throws when it is read; the thickness is the
    // last argument, after bottom and top.
    return new WallGeom(d_a.getP2dValue(Geometry.LU),
      d_b.getP2dValue(Geometry.LU),
      d_bottom.getValue(Geometry.LU),
      d_top.getValue(Geometry.LU),
      d_thickness.getValue(Geometry.LU));
  }
  
}
