/*
 * Base class for volume objects bounded by a box between two corner points that carry units, with
 * six faces indexed MIN_X through MAX_Z. Static tables built at class load relate face indices to
 * outward unit directions and to rotation about each axis. getIndexForFaceDir does the reverse
 * lookup from a direction to an index. Subclasses turn the corners into an AABoxGeom with
 * convertGeom, and toString prints the corners in metres.
 */
package eltabex.legacy.v31.domain.geom;

import java.io.Serializable;

import javax.vecmath.Vector3d;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.geom.Geometry;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.units.UnitPoint3D;
import melvotra.util.Global;

/**
 * Superclass of volume components which must be aligned
 * with the global co-ordinate axes
 */
public abstract class AAlignedFDSObject extends AbstractFDSObject implements
		Serializable, Cloneable {

  static final long serialVersionUID = 1L;

  protected UnitPoint3D d_minPoint;
  protected UnitPoint3D d_maxPoint;
  
  /**
   * Each axis has a min and a max face, so index / 2 is the axis (0 X, 1 Y, 2 Z) and index % 2 is
   * 1 for the max face.
   */
  public static final byte MIN_X = 0;
  public static final byte MAX_X = 1;
  public static final byte MIN_Y = 2;
  public static final byte MAX_Y = 3;
  public static final byte MIN_Z = 4;
  public static final byte MAX_Z = 5;

  public static final int NUM_FACES = 6;

  private static final String[] FACE_NAMES = { Intl.__("Min X"), Intl.__("Max X"),
      Intl.__("Min Y"), Intl.__("Max Y"), Intl.__("Min Z"), Intl.__("Max Z")};
  
  /**
   * Face record that links back to its object through d_block and d_index, while its surface comes
   * from AbstractFace.
   */
  public static class AAlignedFDSObjectFace extends AbstractFace
    implements Serializable {

    static final long serialVersionUID = 1L;

    protected AAlignedFDSObject d_block;
    protected byte d_index;

  }  
  
  // rotation axis indices into FACE_INDEX_ROT_LU
  private static final byte X = 0;
  private static final byte Y = 1;
  private static final byte Z = 2;

  private static final int NUM_ROT_AXES = 3;
  // the array indices are rotation axes.  each subarray of six elements
  // contains the original face indices
  private static final byte[][] FACE_INDEX_ROT_LU = new byte[3][6];

  private static final Vector3d[] s_faceDirs;

  static {
    // initialize FACE_INDEX_ROT_LU
    FACE_INDEX_ROT_LU[X][0] = MIN_X;
    FACE_INDEX_ROT_LU[X][1] = MAX_X;
    FACE_INDEX_ROT_LU[X][2] = MIN_Z;
    FACE_INDEX_ROT_LU[X][3] = MAX_Z;
    FACE_INDEX_ROT_LU[X][4] = MAX_Y;
    FACE_INDEX_ROT_LU[X][5] = MIN_Y;

    FACE_INDEX_ROT_LU[Y][0] = MAX_Z;
    FACE_INDEX_ROT_LU[Y][1] = MIN_Z;
    FACE_INDEX_ROT_LU[Y][2] = MIN_Y;
    FACE_INDEX_ROT_LU[Y][3] = MAX_Y;
    FACE_INDEX_ROT_LU[Y][4] = MIN_X;
    FACE_INDEX_ROT_LU[Y][5] = MAX_X;

    FACE_INDEX_ROT_LU[Z][0] = MIN_Y;
    FACE_INDEX_ROT_LU[Z][1] = MAX_Y;
    FACE_INDEX_ROT_LU[Z][2] = MAX_X;
    FACE_INDEX_ROT_LU[Z][3] = MIN_X;
    FACE_INDEX_ROT_LU[Z][4] = MIN_Z;
    FACE_INDEX_ROT_LU[Z][5] = MAX_Z;

    // faces are pointing OUT of the block!
    s_faceDirs = new Vector3d[6];
    s_faceDirs[MIN_X] = GeomConstants.VEC3D_XNEG;
    s_faceDirs[MAX_X] = GeomConstants.VEC3D_XPOS;
    s_faceDirs[MIN_Y] = GeomConstants.VEC3D_YNEG;
    s_faceDirs[MAX_Y] = GeomConstants.VEC3D_YPOS;
    s_faceDirs[MIN_Z] = GeomConstants.VEC3D_ZNEG;
    s_faceDirs[MAX_Z] = GeomConstants.VEC3D_ZPOS;
  }
  
  /**
   * Compares the direction against each of the six axis unit vectors with a per-component
   * tolerance of 0.000001 and returns the first match, so (0, 0, -1) gives MIN_Z. A non-axis or
   * non-unit direction such as (0.7, 0.7, 0) or (0, 0, -2) returns -1, so check for it before
   * using the result as an index.
   */
  protected static int getIndexForFaceDir(Vector3d faceDir) {
		if(faceDir.epsilonEquals(GeomConstants.VEC3D_XNEG, 0.000001))
				return MIN_X;

		if(faceDir.epsilonEquals(GeomConstants.VEC3D_XPOS, 0.000001))
				return MAX_X;

		if(faceDir.epsilonEquals(GeomConstants.VEC3D_YNEG, 0.000001))
				return MIN_Y;

		if(faceDir.epsilonEquals(GeomConstants.VEC3D_YPOS, 0.000001))
				return MAX_Y;

		if(faceDir.epsilonEquals(GeomConstants.VEC3D_ZNEG, 0.000001))
				return MIN_Z;

		if(faceDir.epsilonEquals(GeomConstants.VEC3D_ZPOS, 0.000001))
				return MAX_Z;

    return -1;
  }
  
  @Override
  public String toString() {
    String bbox;
    // If either corner is missing, only the class name is shown, which avoids dereferencing a null
    // point.
    if (d_maxPoint == null || d_minPoint == null) {
      bbox = this.getClass().getName();
    }
    else {
      // Corners are always printed in metres, whatever unit they were entered in.
      BaseUnit u = SI.METER;
      bbox = this.getClass().getName() + ": (" +
        Global.format(d_minPoint.x(u)) + ", " +
        Global.format(d_minPoint.y(u)) + ", " +
        Global.format(d_minPoint.z(u)) + ") to (" +
        Global.format(d_maxPoint.x(u)) + ", " +
        Global.format(d_maxPoint.y(u)) + ", " +
        Global.format(d_maxPoint.z(u)) + ")";
    }
    String s = d_name;
    // The name is appended in brackets only when it is non-null and non-empty, e.g. "...: (...) to
    // (...) [wall]".
    return (s == null || s.equals("") ? bbox : bbox + " [" + s + "]");
  }

  protected AABoxGeom convertGeom() {
    // Unlike toString, this needs both corners to be set; both are read in Geometry.LU.
    return new AABoxGeom(d_minPoint.getPoint3dValue(Geometry.LU),
      d_maxPoint.getPoint3dValue(Geometry.LU),
      0);
  }
  
}
