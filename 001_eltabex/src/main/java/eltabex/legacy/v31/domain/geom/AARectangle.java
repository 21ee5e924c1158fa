/*
 * Holds an axis-aligned rectangle as a plane index, a coordinate along the axis normal to that
 * plane, and 2D min/max bounds, all in one stored unit. convert() maps the plane byte to an index
 * and rescales every coordinate from d_unit into Geometry.LU for the melvotra rectangle.
 */
package eltabex.legacy.v31.domain.geom;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import eltabex.geom.Geometry;

import melvotra.units.UnitDouble;

/**
 * Planar (2D) rectangle axis-aligned (AA) in the 3D world,
 * with unit support
 */
public class AARectangle implements Serializable, Cloneable {

  static final long serialVersionUID = 1L;
  
  public static final byte X = 0;
  public static final byte Y = 1;
  public static final byte Z = 2;

  private byte d_plane; // plane
  private double d_planeVal; //coord along the axis perpendicular to plane
  private double d_minx;
  private double d_miny;
  private double d_maxx;
  private double d_maxy;
  private Unit d_unit;

  public melvotra.geometry.objs.AARectangle convert() {
    int plane;
    switch (d_plane) {
      case X: plane = 0; break;
      case Y: plane = 1; break;
      case Z: plane = 2; break;
      // A plane value other than X, Y or Z is passed on as -1.
      default: plane = -1; break;
    }
    return new melvotra.geometry.objs.AARectangle(
      (byte) plane,
      UnitDouble.convert(d_planeVal, d_unit, Geometry.LU),
      UnitDouble.convert(d_minx, d_unit, Geometry.LU),
      UnitDouble.convert(d_miny, d_unit, Geometry.LU),
      UnitDouble.convert(d_maxx, d_unit, Geometry.LU),
      UnitDouble.convert(d_maxy, d_unit, Geometry.LU));
  }
  
}
