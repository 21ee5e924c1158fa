package eltabex.geom;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Contains several utility methods for converting unit values and 3d unit points, and
 * calculating 3d volume.
 */
public class Util
{


  /**
   * Convert an array of UnitDoubles into an array of doubles representing
   * values that are relative to the provided unit.
   *
   * @param values an array of UnitDoubles
   * @param u      The new units that resulting array will be relative to
   *
   * @return an array doubles with equal value to the provided array of
   *         UnitDoubles as values in the provided unit
   */
  public static double[] convertArray(UnitDouble[] values, Unit u)
  {
    // An empty input gives an empty result; a null element throws when it is read.
    double[] ret = new double[values.length];
    for (int i = 0; i < ret.length; ++i) {
      ret[i] = values[i].getValue(u);
    }
    return ret;
  }

  /**
   * Convert an array of UnitPoint3D into an array of Point3d representing
   * values that are relative to the provided unit.
   *
   * @param u      The new unit that resulting array will be relative to
   * @param pnt3dArr an array of UnitPoint3D objects
   *
   * @return an array Point3d with equal value to the provided array of
   *         Point3d but the units are converted to the provided one
   */
  public static Point3d[] convertArray(Unit u, UnitPoint3D... pnt3dArr)
  {
    int size = pnt3dArr.length;
    Point3d[] retList = new Point3d[size];

    for (int i = 0; i < retList.length; ++i) {
      // Each point gets its own converted Point3d; the result is the same length and order as the
      // input.
      retList[i] = pnt3dArr[i].getPoint3dValue(u);
    }

    return retList;
  }


  /**
   * Calculate the volume of a bounding box in the cube of the min corner's unit
   *
   * @param min  a corner of the box with the smallest coordinates
   * @param max  the diagonal corner with the largest coordinates of the box
   *
   * @return volume of the box at the provided corners
   */
  public static UnitDouble calcVolume(UnitPoint3D min, UnitPoint3D max)
  {
    Unit u = min.getUnit();
    // Both corners are expressed in min's unit, so the result unit is that unit cubed; with min in
    // cm and max in m, 1 m becomes 100 cm.
    Point3d minPnt = min.getPoint3dValue(u);
    Point3d maxPnt = max.getPoint3dValue(u);

    // The volume is signed: if any max coordinate is below the matching min, a side length goes
    // negative, and a flat box gives zero.
    double volume = (maxPnt.x - minPnt.x) *
                    (maxPnt.y - minPnt.y) *
                    (maxPnt.z - minPnt.z);

    return new UnitDouble(volume, u.pow(3));
  }
}
