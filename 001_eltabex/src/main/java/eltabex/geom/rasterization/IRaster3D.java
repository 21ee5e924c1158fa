package eltabex.geom.rasterization;

import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import melvotra.util.Pair;

/**
 * Interface for classes of which represent a 3D space
 */
public interface IRaster3D
{
  /**
   * Clear the contents of the "raster"
   */
  public void clear();

  /**
   * Creates logical divisions in the 3D space. Each contianing a set of primitives that may be rasterized onto it.
   * Each division is represented by a double that denotes the distance between it and the preceding division.
   * Once the object has been supplied with these values it has to be finalized to allow rasterization
   *
   * @param x  divisions along the x axis
   * @param y  divisions along the y axis
   * @param z  divisions along the z axis
   */
  public void setDivisions(double[] x, double[] y, double[] z);

  /**
   * Get the increments that make up the divisions of the horizontal axis
   *
   * @return a doubles array with an element for each increment
   */
  public double[] getXDiv();

  /**
   * Get the increments that make up the divisions of the vertical axis
   *
   * @return a double array with an element for each increment
   */
  public double[] getYDiv();

  /**
   * Get the increments that make up the divisions of the axis normal to the horizontal and vertical axes
   *
   * @return a double array with an element for each increment
   */
  public double[] getZDiv();

  /**
   * @param contiguous  Combine any neighboring id units if true
   *
   * @return  An array of IDListings representing the logical divisions of this object that contain data
   */
  public CellListing[] getListings(boolean contiguous);

  /**
   * Rasterizes the provided points onto the 3d raster .
   *
   * @param id the primitive to apply to all the found cells
   * @param pnts a set of 3D points that represent a 3D polygon with an equal
   *             number of points on each side of the polygon
   */
  public void rasterizePolygon(int id, Point3d... pnts);

  /**
   * Rasterizes a solid described by the given point sets onto the 3d raster.
   */
  public void rasterizeSolid(int id, int[] types, Point3d[][] pnts);

  /**
   * Fill in the inside of a 3d point set that forms a surface by making the surface thicker.
   * This is needed because the math calculations are not accurate enough and leave holes in the ids
   * which aren't conductive.
   *
   * @param secondPass pass through index
   */
  public void thicken(int secondPass);

  /**
   * Combine the given 3D raster with this one. Any conflicts should be resolved by
   * overwriting existing data with the new values. This is required for allowing recursive
   * 3d rasterization to support a recursively defined obstruction tree.
   *
   * This method shouldn't throw any exception since the intended use should resolve any merge conflicts
   * between rasters of the same object.
   *
   * @param r3 a rasterize
   * @return true on success, false otherwise
   */
  public boolean merge(IRaster3D r3);

  /**
   * Signals the end of the rasterization process. All information compiled should be compressed
   * to make it a optimal size. This function can call the @link IRaster3D.clear() method but it
   * should be computed less times than @link IRaster3D.getListings()
   */
  public void finalizeData();

  /**
    * Helper class to define generic listings of primitives
    */
   public static class CellListing
   {
     /**
      * A list of 1d primitives.
      */
     public Pair<Point3i,int[]>[] cell;

     /**
      * A list of 2d primitives.
      */
     public Pair<Point3i,int[]>[] xy;

     /**
      * A list of 2d primitives.
      */
     public Pair<Point3i,int[]>[] yz;

     /**
      * A list of 2d primitives.
      */
     public Pair<Point3i,int[]>[] xz;

   }
}
