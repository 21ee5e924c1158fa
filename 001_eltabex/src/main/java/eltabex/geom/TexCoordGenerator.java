package eltabex.geom;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.TexOrigin;
import eltabex.domain.texture.TextureInfo;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.Mesh;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.ITexCoordGenerator;

/**
 * Transform 3d vertices into 2 dimensional texture coordinates of an object
 * for use in rendering a texturemap on the object. This is done by specifying
 * a texture origin point, then computing the x and y vectors based on the object's
 * normal as if the surface was being viewed from the normal's direction. In other
 * words, by acting as if the viewer of the object was in a plane(defined by the
 * x and y vectors) that is perpendicular to the objects normal. The texture
 * coordinates of the vertices are computed as the scaled dot product of the
 * x and y vectors with the points translated so that the texture origin is on
 * the origin.
 */
public class TexCoordGenerator implements ITexCoordGenerator
{
  private final Point3d d_texOrigin;

  /**
   * Create a texcoordgenerator centered on the provided texture information
   * @param g          the geometry the texture origin is relative to
   * @param texOrigin  the texture origin, or null for the world origin
   */
  public TexCoordGenerator(IGeom g, TexOrigin texOrigin)
  {
    // The texture origin is resolved against the given geometry once, at construction, and is not
    // updated if that geometry later moves.
    this((texOrigin != null)
            ? texOrigin.getWorld(g).getValue(Geometry.LU) : GeomConstants.PNT3D_ORIGIN);
  }

  /**
   * Create a texcoordgenerator centered in the world using the provided point
   *
   * @param texOrigin  the texture origin in world coordinates
   */
  public TexCoordGenerator(Point3d texOrigin)
  {
    d_texOrigin = texOrigin;
  }

  /**
   * For each vertex of the given polygon generate a 2 dimensional texture coordinate
   * and add it to the provided list of uvCoordinates.
   *
   * @param part         unused
   * @param poly         a polygon to convert to texture coordinates
   * @param styleInfo    the surface that contains the texture for the provided object
   * @param uvCoordinates   a list to hold the newly generated texture coordinates
   */
  @Override
  public void generate(int part, IPolygon poly, IPrimProps styleInfo,
                       List<Point2d> uvCoordinates)
  {
    Surface surf = (Surface)styleInfo.getMaterial();
    TextureInfo texInfo = surf.getTextureInfo();

    // A texture width of 2 m gives a factor of 0.5, so one texture repeat spans 2 m; a zero width
    // makes the factor infinite.
    double xFactor = 1 / texInfo.getWidth().getValue(Geometry.LU);
    double yFactor = 1 / texInfo.getHeight().getValue(Geometry.LU);

    Vector3d[] localVecs = generateLocalVecs(poly.getNormal());

    // The UVs for all loops, holes included, are added in loop then point order, matching the
    // order the polygon's points are read.
    for (int iLoop = 0; iLoop < poly.getNumLoops(); ++iLoop) {
      int nPnts = poly.getNumPoints(iLoop);
      for (int iPnt = 0; iPnt < nPnts; ++iPnt) {
        Point3d pnt = poly.getPoint(iLoop, iPnt);
        uvCoordinates.add(generateTexUV(d_texOrigin, xFactor, yFactor,
                                        localVecs[0], localVecs[1],
                                        pnt));
      }
    }
  }

  /**
   * For each vertex of the given mesh generate a 2 dimensional texture coordinate
   * and add it to the provided list of uvCoordinates.
   *
   * @param part         unused
   * @param face         unused
   * @param styleInfo        the surface that contains the texture for the provided object
   * @param m            a triangle mesh whose vertices are converted
   * @param uvCoordinates     a list to hold the newly generated texture coordinates
   */
  public void generate(int part, IFace face, IPrimProps styleInfo,
                       Mesh m, List<Point2d> uvCoordinates)
  {
    // meshes should always contain triangular data
    assert (m.primtype == 2);

    final Point3d[] pnts = new Point3d[3];
    final List<Point3d> plist = Arrays.asList(pnts);

    Vector3d avgNormal = new Vector3d(0,0,0);
    // Indices are read three at a time, so the index array length must be a multiple of three or
    // the last read goes out of bounds.
    for (int i = 0; i < m.indices.length;) {
      pnts[0] = m.vertices[m.indices[i++]];
      pnts[1] = m.vertices[m.indices[i++]];
      pnts[2] = m.vertices[m.indices[i++]];
      // A triangle whose normal comes back null adds nothing to the average rather than failing
      // the whole mesh.
      Vector3d normal = Util3D.simplePolygonNormal(plist);
      if (normal != null)
        avgNormal.add(normal);
    }

    if (avgNormal.length() > 0) {
      // Dividing by the triangle count only rescales the sum; the normalize on the next line
      // decides the final direction, so the average is a plain sum of triangle normals.
      avgNormal.scale(1.0/m.getNumPrims(1));
      avgNormal.normalize();
    }
    else {
      // When every triangle is degenerate or the normals cancel to zero length, +Z is used so
      // generateLocalVecs still gets a nonzero axis.
      avgNormal = GeomConstants.VEC3D_ZPOS;
    }

    Vector3d[] localVecs = generateLocalVecs(avgNormal);

    Surface surf = (Surface)styleInfo.getMaterial();
    TextureInfo texInfo = surf.getTextureInfo();

    double xFactor = 1 / texInfo.getWidth().getValue(Geometry.LU);
    double yFactor = 1 / texInfo.getHeight().getValue(Geometry.LU);

    // Every mesh vertex shares one projection plane from the averaged normal, giving one UV per
    // vertex in vertex order, not per index.
    for (Point3d pnt : m.vertices) {
      uvCoordinates.add(generateTexUV(d_texOrigin, xFactor, yFactor,
                                      localVecs[0], localVecs[1],
                                      pnt));
    }
  }

  /**
   *  Generate a 2d texture coordinate for a point given an origin vector and two local vectors.
   *  This is performed by translating the origin of the provided point to the texture origin,
   *  then takes the dot product of the local vectors with the provided point. These values are
   *  then scaled by the provided origin factorss to produce the scaled modified U and V
   *  positions that will represent this point as a texture coordinate
   *
   * @param origin The texture origin
   * @param xFactor  the X scale constant
   * @param yFactor  the Y scale constant
   * @param xVec    a unit vector representing the x axis
   * @param yVec    a unit vector representing the y axis
   * @param pnt     a point to translate to 2d coordinates
   *
   * @return  a texture coordinate
   */
  private static Point2d generateTexUV(Point3d origin, double xFactor, double yFactor,
                                Vector3d xVec, Vector3d yVec, Point3d pnt)
  {
    double x = pnt.x - origin.x;
    double y = pnt.y - origin.y;
    double z = pnt.z - origin.z;
    double dotX = xVec.x * x + xVec.y * y + xVec.z * z;
    double dotY = yVec.x * x + yVec.y * y + yVec.z * z;
    // A point 3 m along xVec from the origin, with a 2 m wide texture, gets u = 1.5, so the
    // texture repeats past 1.
    Point2d uv = new Point2d(dotX * xFactor, dotY * yFactor);
    return uv;
  }

  /**
   * Generate 2 vectors guaranteed to be perpendicular to each other and the provided
   * surface normal.
   *
   * @param normal  a surface normal
   *
   * @return  two perpendicular vectors that are perpendicular to each other as well
   *          as the provided surface normal
   */
  private static Vector3d[] generateLocalVecs(Vector3d normal)
  {
    Vector3d yVec;
    Vector3d xVec;
    // A normal along the Z axis has no horizontal part to rotate, so the world X axis is taken as
    // the texture x direction.
    if (normal.x == 0 && normal.y == 0)
      xVec = new Vector3d(1, 0, 0);
    else {
      // Rotating the normal's XY part by 90 degrees about Z gives a horizontal vector
      // perpendicular to the normal; for normal (1,0,0) this is (0,1,0).
      xVec = new Vector3d(-normal.y, normal.x, 0);
      xVec.normalize();
    }

    // The cross product of the normal and xVec is perpendicular to both, so the three vectors form
    // a right-handed frame when the normal is unit length.
    yVec = Util3D.cross(normal, xVec);
    yVec.normalize();

    return new Vector3d[] {xVec, yVec};
  }

}
