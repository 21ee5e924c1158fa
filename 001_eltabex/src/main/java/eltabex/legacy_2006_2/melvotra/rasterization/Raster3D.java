/*
 * Rasterizes convex polygons, line segments and closed solids into an axis-aligned grid of cells
 * bounded by three division arrays, and turns the occupied cells into fragments. Polygons are
 * clipped to the box spanned by the divisions. Their edges are marched cell by cell, and their
 * interiors are found by casting axis-parallel rays through cell centres. Solids are rasterized by
 * firing rays through the grid, pairing the sorted surface hits and filling the cells between each
 * pair. Each occupied cell has one current rasterization, chosen by lowest cell priority, and
 * keeps the others as potential owners so that removing one hands the cell to the next. A
 * rasterization must be set, through the constructor, setRasterization or an overload that takes
 * one, before cells are added, because addCell credits the current d_rast.
 */
package eltabex.legacy_2006_2.melvotra.rasterization;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import eltabex.legacy_2006_2.melvotra.geometry.ConvexPolygon;
import eltabex.legacy_2006_2.melvotra.geometry.Intersections;
import eltabex.legacy_2006_2.melvotra.geometry.Solid3D;
import eltabex.legacy_2006_2.melvotra.geometry.Solid3D.Edge;
import eltabex.legacy_2006_2.melvotra.geometry.Solid3D.Face;
import eltabex.legacy_2006_2.melvotra.geometry.Solid3D.Vertex;
import eltabex.legacy_2006_2.melvotra.geometry.Util;
import eltabex.legacy_2006_2.melvotra.util.Sets;
import eltabex.legacy_2006_2.melvotra.util.theUtil;

/**
 * Rasterizer used to calculate and store rasterizations of many polygons.
 */
public class Raster3D<T> implements IRaster3D<T> {
   /**
    * Tolerance used for duplicate-point removal, matching values to division boundaries, and
    * judging whether a face is parallel to a ray.
    */
   private static final double EPSILON = 1.0e-9;

   /**
    * Unit directions of the axis-parallel rays cast in the polygon and solid passes.
    */
   private static final Vector3d XPOS = new Vector3d(1,0,0);
   private static final Vector3d YPOS = new Vector3d(0,1,0);
   private static final Vector3d ZPOS = new Vector3d(0,0,1);

   /**
    * Element class used with Array.newInstance to build the T[] results of getFrags, because a
    * generic array cannot be created directly.
    */
   private final Class<T> d_fragType;
   /**
    * Six faces of the box from the first to the last division on each axis; every polygon is
    * clipped against them, and setDivisions rebuilds it.
    */
   private ConvexVolume d_rastVolume;

   /**
    * Cell boundaries per axis: n entries give n-1 cells, cell i spanning d[i] to d[i+1]; the
    * binary search in getUnclampedBoundIndex relies on ascending order.
    */
   private double[] d_xDiv;
   private double[] d_yDiv;
   private double[] d_zDiv;
   /**
    * Ownership record of every occupied cell, keyed by grid index.
    */
   private final CellList d_cells;
   /**
    * Rasterization credited with each cell that addCell adds; the solid pass switches it per face
    * and per fill.
    */
   private IRasterization<? extends T> d_rast;


   /**
    * Leaves d_rast unset, so a rasterization must be supplied before the first rasterize call.
    */
   public Raster3D(Class<T> fragType,
                   double[] xDiv,
                   double[] yDiv,
                   double[] zDiv)
   {
      this(fragType,xDiv,yDiv,zDiv,null);
   }

   public Raster3D(Class<T> fragType,
                   double[] xDiv,
                   double[] yDiv,
                   double[] zDiv,
                   IRasterization rast)
   {
      assert xDiv.length > 0 && yDiv.length > 0 && zDiv.length > 0;

      d_fragType = fragType;

      // Passing null here leaves d_rast null, because setRasterization ignores null.
      setRasterization(rast);

      // Only a sizing hint for the cell map: one eighth of the product of the division counts,
      // e.g. 10 x 10 x 10 divisions give an initial capacity of 125.
      final int fragCount = xDiv.length * yDiv.length * zDiv.length / 8;

      // Must be created before setDivisions, which calls clear() on it.
      d_cells = new CellList(fragCount);

      setDivisions(xDiv, yDiv, zDiv);
   }

   /**
    * Midpoint of each consecutive pair of divisions, e.g. {0, 2, 6} gives {1, 4}; the result has
    * one entry fewer than the input.
    */
   private static double[] getCenters(double[] d)
   {
      final double[] ret = new double[d.length-1];

      for(int i=0;i<ret.length;i++)
         ret[i] = (d[i] + d[i+1]) * 0.5;

      return ret;
   }

   // Bounds are piece-wise continuous from the first to the last division,
   // with each Cell's frag based on the center of each corresponding
   // bounds division
   public void setDivisions(final double[] xDiv,
                            final double[] yDiv,
                            final double[] zDiv)
   {
      // Existing cells are indices into the old divisions and would point at the wrong bounds, so
      // they are dropped and their rasterizations cleared first.
      clear();
      
      // With any null array the cells are still cleared but the previous divisions and clipping
      // volume stay in place.
      if(xDiv == null || yDiv == null || zDiv == null)
         return;

      d_xDiv = xDiv;
      d_yDiv = yDiv;
      d_zDiv = zDiv;

      final double minx = d_xDiv[0];
      final double maxx = d_xDiv[d_xDiv.length-1];

      final double miny = d_yDiv[0];
      final double maxy = d_yDiv[d_yDiv.length-1];

      final double minz = d_zDiv[0];
      final double maxz = d_zDiv[d_zDiv.length-1];

      assert (minx <= maxx && miny <= maxy && minz <= maxz) : "Inside out raster error";
      
      // The eight corners of the raster's bounding box, named by min or max on x, y and z in that
      // order.
      final Point3d ptMinMinMin = new Point3d(minx, miny, minz);
      final Point3d ptMinMinMax = new Point3d(minx, miny, maxz);
      final Point3d ptMinMaxMin = new Point3d(minx, maxy, minz);
      final Point3d ptMinMaxMax = new Point3d(minx, maxy, maxz);
      final Point3d ptMaxMinMin = new Point3d(maxx, miny, minz);
      final Point3d ptMaxMinMax = new Point3d(maxx, miny, maxz);
      final Point3d ptMaxMaxMin = new Point3d(maxx, maxy, minz);
      final Point3d ptMaxMaxMax = new Point3d(maxx, maxy, maxz);
         
      // clipPolyToPoly keeps the side where Util.distance to a face plane is non-negative, so the
      // winding of these quads decides which side of each face survives clipping. The order is
      // x-min, x-max, y-min, y-max, z-min, z-max.
      final ConvexPolygon[] faces = new ConvexPolygon[6];
   
      faces[0] = new ConvexPolygon(ptMinMinMin, ptMinMaxMin, ptMinMaxMax, ptMinMinMax);
      faces[1] = new ConvexPolygon(ptMaxMinMin, ptMaxMinMax, ptMaxMaxMax, ptMaxMaxMin);
      faces[2] = new ConvexPolygon(ptMinMinMin, ptMinMinMax, ptMaxMinMax, ptMaxMinMin);
      faces[3] = new ConvexPolygon(ptMaxMaxMin, ptMaxMaxMax, ptMinMaxMax, ptMinMaxMin);
      faces[4] = new ConvexPolygon(ptMinMinMin, ptMaxMinMin, ptMaxMaxMin, ptMinMaxMin);
      faces[5] = new ConvexPolygon(ptMinMinMax, ptMinMaxMax, ptMaxMaxMax, ptMaxMinMax);
      
      d_rastVolume = new ConvexVolume(faces);
   }
   
   /**
    * Returns the stored array itself, so a caller that edits it changes the grid without any
    * rebuild of the clipping volume or the cells.
    */
   public double[] getXDiv()
   {
      return d_xDiv;
   }
   
   public double[] getYDiv()
   {
      return d_yDiv;
   }
   
   public double[] getZDiv()
   {
      return d_zDiv;
   }
   
   /**
    * A null argument is ignored and the previous rasterization stays current; this is what lets
    * the four-argument constructor leave d_rast unset.
    */
   public void setRasterization(IRasterization<? extends T> rast)
   {
      if (rast == null)
         return;
      d_rast = rast;
   }
   
   /**
    * Empties the cell map after clearing every rasterization it references, both current and
    * potential owners.
    */
   public void clear()
   {
      d_cells.clear();
   }
   
   /**
    * Fragments for every rasterization that currently owns at least one cell; bMerge asks for
    * merged boxes instead of one fragment per cell.
    */
   public T[] getFrags(boolean bMerge) {
      return d_cells.getFrags(bMerge);
   }
   
   public T[] getFrags(Collection<? extends IRasterization<? extends T>> rasts, boolean bMerge) {
      return d_cells.getFrags(rasts, bMerge);
   }
   
   /**
    * Releases every cell owned by rast to its next-best potential owner, or deletes the cell if
    * none remains, then detaches rast from the cells where it was only a potential owner.
    */
   public void removeRasterization(IRasterization<? extends T> rast)
   {
      d_cells.removeCells(rast);
   }
   
   private void addCell(Point3i index)
   {
      d_cells.addCell(index, d_rast);
   }
   
   private void markDirty() {
   }


   /**
    * More than three points are accepted and handled as a convex polygon.
    */
   public void rasterizeTriangle(Point3d... triPoints) {
      assert triPoints.length >= 3;

      rasterizeConvexPolygon(triPoints);
   }
   
   public void rasterizeTriangle(IRasterization<? extends T> rast, Point3d... triPoints) {
      setRasterization(rast);
      rasterizeTriangle(triPoints);
   }

   public void rasterizeConvexPolygon(IRasterization<? extends T> rast, Point3d... points) {
      setRasterization(rast);
      rasterizeConvexPolygon(points);
   }

   public void rasterizeConvexPolygon(Point3d... points) {
      markDirty();

      // Clipping can produce repeated points: a vertex lying exactly on a face plane counts as
      // inside and, when the next vertex is outside, the computed crossing equals that same
      // vertex. Removing them keeps the edge march and ConvexPolygon free of zero-length edges.
      final Point3d[] clip = deleteAdjacentDuplicates(EPSILON,clipConvexPoly(points));

      // A polygon wholly outside the raster volume clips to nothing.
      if(clip.length <= 0)
         return;
      rasterizeClippedConvexPoly(clip);
   }

   /**
    * Grows the inclusive index box min..max to contain index, one axis at a time.
    */
   private static void addToMinMax(Point3i min, Point3i max, Point3i index)
   {
      if(index.x < min.x) min.x = index.x;
      if(index.x > max.x) max.x = index.x;

      if(index.y < min.y) min.y = index.y;
      if(index.y > max.y) max.y = index.y;

      if(index.z < min.z) min.z = index.z;
      if(index.z > max.z) max.z = index.z;
   }
   /**
    * Marches every edge of the closed outline, including the closing edge from the last point back
    * to the first, and records the cell range the outline spans so the interior search only scans
    * rows inside it.
    */
   private void rasterizeClippedEdges(Point3i min, Point3i max, Point3d...clip)
   {
      for(int i=0;i<clip.length;i++)
      {
         final int ni = (i+1)%clip.length;
         final Point3d beginPt = clip[i];
         final Point3d endPt = clip[ni];

         final Point3i begin = getIndex(beginPt);
         final Point3i end = getIndex(endPt);

         rasterizeLineSeg(beginPt,endPt,begin,end);

         addToMinMax(min,max,begin);
         addToMinMax(min,max,end);
      }
   }

   /**
    * Edge cells come first; then, for each axis, rays through the cell centres of the other two
    * axes are tested against the polygon, and each hit marks the cell it falls in. A polygon that
    * lies flat on one axis is still covered by rays along that axis.
    */
   private void rasterizeClippedConvexPoly(Point3d... points) {
      // For each dimension, march through it, and check for 
      // a plane intersection for every bound
      final Point3i min = new Point3i(Integer.MAX_VALUE,
                                      Integer.MAX_VALUE,
				      Integer.MAX_VALUE);

      // Starting at the extremes makes the first addToMinMax call set both corners.
      final Point3i max = new Point3i(-Integer.MAX_VALUE,
                                      -Integer.MAX_VALUE,
                                      -Integer.MAX_VALUE);

      rasterizeClippedEdges(min,max,points);

      // One or two points form a point or segment whose cells the edge march has already added.
      if(points.length < 3)
         return;

      // Passed as the first argument to the intersection test and read after a hit, so it receives
      // the hit point; its starting value is overwritten.
      final Point3d start = new Point3d(0.0,0.0,0.0);

      final ConvexPolygon poly = new ConvexPolygon(points);

      // Look for X plane intersections
      for(int z = min.z; z < max.z; z++)
         for(int y = min.y; y < max.y; y++)
         {
            // Centre of cell (y, z); e.g. zDiv {0, 2, 6} and z = 1 give cellz = 4.
            final double cellz = (d_zDiv[z] + d_zDiv[z+1]) * 0.5;
            final double celly = (d_yDiv[y] + d_yDiv[y+1]) * 0.5;

            // The segment spans the full x extent of the grid at this row, so any crossing of the
            // polygon inside the raster is found.
            final Point3d end = new Point3d(d_xDiv[0],celly,cellz);
            final Point3d finalEnd = new Point3d(d_xDiv[d_xDiv.length-1],celly,cellz);

            if(Intersections.lineSegPolyIntersection(start,end,finalEnd,XPOS,poly.d_plane,poly.d_points))
            {
               // Clamped so a hit lying exactly on the last x division still maps to the last cell
               // instead of one past it.
               final int cellx = getClampedBoundIndex(d_xDiv,start.x);

               addCell(new Point3i(cellx,y,z));
            }
         }

      // Look for y plane intersections
      for(int z = min.z; z < max.z; z++)
         for(int x = min.x; x < max.x; x++)
         {
            // Same row scan as the x pass, with rays along y through the centres of each (x, z)
            // cell.
            final double cellz = (d_zDiv[z] + d_zDiv[z+1]) * 0.5;
            final double cellx = (d_xDiv[x] + d_xDiv[x+1]) * 0.5;

            final Point3d end = new Point3d(cellx,d_yDiv[0],cellz);
            final Point3d finalEnd = new Point3d(cellx,d_yDiv[d_yDiv.length-1],cellz);

            if(Intersections.lineSegPolyIntersection(start,end,finalEnd,YPOS,poly.d_plane,poly.d_points))
            {
               final int celly = getClampedBoundIndex(d_yDiv,start.y);

               addCell(new Point3i(x,celly,z));
            }
         }

      // Look for z plane intersections
      for(int y = min.y; y < max.y; y++)
         for(int x = min.x; x < max.x; x++)
         {
            // Same row scan again, with rays along z through the centres of each (x, y) cell.
            final double celly = (d_yDiv[y] + d_yDiv[y+1]) * 0.5;
            final double cellx = (d_xDiv[x] + d_xDiv[x+1]) * 0.5;

            final Point3d end = new Point3d(cellx,celly,d_zDiv[0]);
            final Point3d finalEnd = new Point3d(cellx,celly,d_zDiv[d_zDiv.length-1]);

            if(Intersections.lineSegPolyIntersection(start,end,finalEnd,ZPOS,poly.d_plane,poly.d_points))
            {
               final int cellz = getClampedBoundIndex(d_zDiv,start.z);

               addCell(new Point3i(x,y,cellz));
            }
         }
   }

   /**
    * Convenience form taking two points and computing their cell indices.
    */
   private void rasterizeLineSeg(Point3d... points) {
      final Point3i start = getIndex(points[0]);
      final Point3i end = getIndex(points[1]);

      rasterizeLineSeg(points[0],points[1],start,end);
   }

   /**
    * Adds every cell on the path from startIdx to endIdx, both included. A path that changes only
    * one index is filled directly; otherwise the cells are walked one step at a time, advancing on
    * each axis as the 2D projections of the real segment decide.
    */
   private void rasterizeLineSeg(Point3d start,
                                 Point3d end,
                                 Point3i startIdx,
                                 Point3i endIdx) {


      // traverse strait lines quickly
      final int dx = Math.abs(endIdx.x-startIdx.x);
      final int dy = Math.abs(endIdx.y-startIdx.y);
      final int dz = Math.abs(endIdx.z-startIdx.z);

      int x = startIdx.x;
      int y = startIdx.y;
      int z = startIdx.z;

      // Quick case for completely strait x lines
      if(dy == 0 && dz == 0)
      {
         final int min = Math.min(startIdx.x,endIdx.x);
         final int max = Math.max(startIdx.x,endIdx.x);

         for(int ix = min; ix <= max; ix++)
            addCell(new Point3i(ix,y,z));

         return;
      }
      else if(dx == 0 && dz == 0)
      {
         final int min = Math.min(startIdx.y,endIdx.y);
         final int max = Math.max(startIdx.y,endIdx.y);

         for(int iy = min; iy <= max; iy++)
            addCell(new Point3i(x,iy,z));
            
         return;
      }
      else if(dx == 0 && dy == 0)
      {
         final int min = Math.min(startIdx.z,endIdx.z);
         final int max = Math.max(startIdx.z,endIdx.z);

         for(int iz = min; iz <= max; iz++)
            addCell(new Point3i(x,y,iz));

         return;
      }

      // Built once per segment from the real coordinates, so each step is judged against the true
      // line rather than against cell indices.
      final MarchTester3D marchTester = new MarchTester3D(start,end,d_xDiv,d_yDiv,d_zDiv);

      // Step direction along each axis
      
      final int xSign = end.x >= start.x ? 1 : -1;
      final int ySign = end.y >= start.y ? 1 : -1;
      final int zSign = end.z >= start.z ? 1 : -1;

      for(;;)
      {
         // Added before the stop test so the end cell is included.
         addCell(new Point3i(x,y,z));

         // An axis that has reached its end index is held still and excluded from the march test.
         final boolean stopX = (x == endIdx.x);
         final boolean stopY = (y == endIdx.y);
         final boolean stopZ = (z == endIdx.z);

         if(stopX && stopY && stopZ)
            break;

         final int nextX = x + xSign;
         final int nextY = y + ySign;
         final int nextZ = z + zSign;

         // An axis advances only if both 2D projections that contain it agree, so one iteration
         // can move one, two or three indices.
         marchTester.test(!stopX,!stopY,!stopZ,x,y,z,nextX,nextY,nextZ);

         if(marchTester.marchX())
            x = nextX;

         if(marchTester.marchY())
            y = nextY;

         if(marchTester.marchZ())
            z = nextZ;
      }
   }

   /**
    * Rasterizes a closed solid: rasts[i] is the rasterization for faces[i], and rast is credited
    * with the interior cells. The faces array is modified in place, since each entry is replaced
    * by its duplicate-free version.
    */
   @SuppressWarnings("unchecked")
   public void rasterizeSolid(IRasterization<? extends T> rast,
                              IRasterization<? extends T>[] rasts,
                              Point3d[][] faces)
   {
      // Start time for the elapsed seconds printed to standard output at the end.
      final long start = System.nanoTime();

      // Validate input data - remove adjacent duplicate points, and faces with less than 3 points
      final List<Point3d[]> validFaces = new ArrayList<Point3d[]>(faces.length);
      final List<IRasterization<? extends T>> validRasts = new ArrayList<IRasterization<? extends T>>(faces.length);

      // A face and its rasterization are kept or dropped together, so validFaces and validRasts
      // stay aligned by index.
      for(int i=0;i<faces.length;i++)
      {
         faces[i] = deleteAdjacentDuplicates(EPSILON, faces[i]);
         if(faces[i].length >= 3)
         {
            validFaces.add(faces[i]);
            validRasts.add(rasts[i]);
         }
      }

      // Clip each polygon in this solid and rasterize as an open surface

      final Point3i outerMin = new Point3i(Integer.MAX_VALUE,
                                      Integer.MAX_VALUE,
                                      Integer.MAX_VALUE);

      final Point3i outerMax = new Point3i(-Integer.MAX_VALUE,
                                      -Integer.MAX_VALUE,
                                      -Integer.MAX_VALUE);

      // Surface pass: each face's clipped outline is marched as edges credited to that face's
      // rasterization, and outerMin and outerMax gather the cell range of all outlines to bound
      // the ray scans below.
      for(int i=0;i<validFaces.size();i++)
      {
         setRasterization(validRasts.get(i));
         final Point3d[] clip = clipConvexPoly(validFaces.get(i));
         for(int j=0;j<clip.length;j++)
         {
            rasterizeClippedEdges(outerMin,outerMax,clip);
         }
      }

      // The face interiors are not filled here; they get their cells from the ray hits below,
      // which carry each hit face's rasterization.
      final Solid3D s = new Solid3D(validFaces);

      final Map<Face,IRasterization<? extends T>> candidateFaces = new HashMap<Face,IRasterization<? extends T>>(s.getFaces().length);
      // Pairs face i of the solid with validRasts.get(i) by position, so this relies on Solid3D
      // returning faces in the order they were given.
      for(int i=0;i<validFaces.size();i++)
         candidateFaces.put(s.getFaces()[i],validRasts.get(i));

      // Rays are read as entry and exit pairs; a ray with an odd number of hits cannot be paired
      // and is skipped.
      final int solidHitCount = 2;

      final List<FillRange> xFills = new ArrayList<FillRange>();
      final List<FillRange> yFills = new ArrayList<FillRange>();
      final List<FillRange> zFills = new ArrayList<FillRange>();

      // Scratch buffer of per-hit cell indices along the current ray, reused for every ray and
      // sorted in place.
      final int[] hits = new int[validFaces.size()];

      // Scratch points reused for every ray so no new points are allocated per row.
      final Point3d scratchStartPos = new Point3d(0.0,0.0,0.0);
      final Point3d scratchEndPos = new Point3d(0.0,0.0,0.0);

      // Search for x ray intersections with the solid
      for(int z=outerMin.z;z<=outerMax.z;z++)
         for(int y=outerMin.y;y<=outerMax.y;y++)
         {
            // Ray along +x through the centre of cell (y, z), starting at the first x division.
            final double cellz = (d_zDiv[z] + d_zDiv[z+1]) * 0.5;
            final double celly = (d_yDiv[y] + d_yDiv[y+1]) * 0.5;

            scratchStartPos.set(d_xDiv[0],celly,cellz);
            scratchEndPos.set(d_xDiv[d_xDiv.length-1],celly,cellz);

            final List<RayFaceIntersection> rayInt = getRaySolidIntersections(scratchStartPos, XPOS, s);
            if(!rayInt.isEmpty())
            {
               // An odd count means the hits cannot be paired into entry and exit, so the row is
               // reported on standard error and left unfilled.
               if(rayInt.size()%solidHitCount != 0)
               {
                  System.err.println("Intersection count not even on x Ray/Solid intersection: " + celly + ", " + cellz + "; " + rayInt.size());
                  continue;
               }
               for(int i=0;i<rayInt.size();i++)
               {
                  final RayFaceIntersection rayi = rayInt.get(i);
                  // Unclamped, so a hit before the first division gives -1 and one beyond the last
                  // gives length-1. Such hits get no surface cell but are still stored in hits, so
                  // the pairing below stays intact.
                  int ix = getUnclampedBoundIndex(d_xDiv,rayi.d_intersection.x,1.0);
                  if(ix >= 0 && ix < d_xDiv.length-1) {
                     final IRasterization<? extends T> fr = candidateFaces.get(rayi.d_face);
                     setRasterization(fr);
                     addCell(new Point3i(ix,y,z));
                  }
                  hits[i] = ix;
               }
               // Sorting puts consecutive hits in pairs along the ray, e.g. hits {7, 2, 9, 4}
               // become {2, 4, 7, 9}, paired as (2, 4) and (7, 9).
               Arrays.sort(hits,0,rayInt.size());
               for(int i=0;i<rayInt.size();i+=solidHitCount)
               {
                  int i1 = i+1;

                  int testi0 = i;
                  int testi1 = i+1;

                  if((testi0 < 0 && testi1 < 0) ||
                     (testi0 > d_xDiv.length-solidHitCount && testi1 > d_xDiv.length-solidHitCount))
                     continue;

                  if(i < -1)
                     i = -1;

                  if(i1 > d_xDiv.length-1)
                     i1 = d_xDiv.length - 1;

				  // Cells strictly between an entry and its exit are interior; the hit cells
				  // themselves already carry face rasterizations. E.g. the pair (2, 6) fills x =
				  // 3..5, while adjacent hits (4, 5) give the range 5..4, which the fill loop
				  // skips as empty.
				  final int k0 = hits[i] + 1;
				  final int k1 = hits[i1] - 1;
				  // For x rays, the FillRange holds the fixed y and z indices and the x run.
				  xFills.add(new FillRange(y, z, k0, k1));
               }
            }
         }

      // Search for y ray intersections with the solid
      for(int z=outerMin.z;z<=outerMax.z;z++)
         for(int x=outerMin.x;x<=outerMax.x;x++)
         {
            // Same ray pass along +y through the centre of each (x, z) cell; the fill ranges hold
            // x and z plus the y run.
            final double cellz = (d_zDiv[z] + d_zDiv[z+1]) * 0.5;
            final double cellx = (d_xDiv[x] + d_xDiv[x+1]) * 0.5;

            scratchStartPos.set(cellx,d_yDiv[0],cellz);
            scratchEndPos.set(cellx,d_yDiv[d_yDiv.length-1],cellz);

            final List<RayFaceIntersection> rayInt = getRaySolidIntersections(scratchStartPos, YPOS, s);
            if(!rayInt.isEmpty())
            {
               if(rayInt.size()%solidHitCount != 0)
               {
                  System.err.println("Intersection count not even on y Ray/Solid intersection: " + cellx + ", " + cellz + "; " + rayInt.size());
                  continue;
               }
               
               for(int i=0;i<rayInt.size();i++)
               {
                  final RayFaceIntersection rayi = rayInt.get(i);
                  int iy = getUnclampedBoundIndex(d_yDiv,rayi.d_intersection.y,1.0);
                  if(iy >= 0 && iy < d_yDiv.length-1) {
					final IRasterization<? extends T> fr = candidateFaces.get(rayi.d_face);
					setRasterization(fr);
					addCell(new Point3i(x,iy,z));
				  }
                  hits[i] = iy;
               }

               Arrays.sort(hits,0,rayInt.size());
               for(int i=0;i<rayInt.size();i+=solidHitCount)
               {
                  int i1 = i+1;
                  
                  int testi0 = i;
                  int testi1 = i+1;
                  if((testi0 < 0 && testi1 < 0) ||
                     (testi0 > d_yDiv.length-solidHitCount && testi1 > d_yDiv.length-solidHitCount))
                     continue;

                  if(i < -1)
                     i = -1;

                  if(i1 > d_yDiv.length-1)
                     i1 = d_yDiv.length - 1;

				  final int k0 = hits[i] + 1;
				  final int k1 = hits[i1] - 1;
				  yFills.add(new FillRange(x, z, k0, k1));
               }
            }
         }

      // Search for z ray intersections with the solid
      for(int y=outerMin.y;y<=outerMax.y;y++)
         for(int x=outerMin.x;x<=outerMax.x;x++)
         {
            // Same ray pass along +z through the centre of each (x, y) cell; the fill ranges hold
            // x and y plus the z run.
            final double celly = (d_yDiv[y] + d_yDiv[y+1]) * 0.5;
            final double cellx = (d_xDiv[x] + d_xDiv[x+1]) * 0.5;

            scratchStartPos.set(cellx,celly,d_zDiv[0]);
            scratchEndPos.set(cellx,celly,d_zDiv[d_zDiv.length-1]);

            final List<RayFaceIntersection> rayInt = getRaySolidIntersections(scratchStartPos, ZPOS, s);
            if(!rayInt.isEmpty())
            {
               if(rayInt.size()%solidHitCount != 0)
               {
                  System.err.println("Intersection count not even on z Ray/Solid intersection: " + cellx + ", " + celly + "; " + rayInt.size());
                  continue;
               }
               for(int i=0;i<rayInt.size();i++)
               {
                  final RayFaceIntersection rayi = rayInt.get(i);
                  int iz = getUnclampedBoundIndex(d_zDiv,rayi.d_intersection.z,1.0);
                  if(iz >= 0 && iz < d_zDiv.length-1) {
					final IRasterization<? extends T> fr = candidateFaces.get(rayi.d_face);
					setRasterization(fr);
					addCell(new Point3i(x,y,iz));
				  }
                  hits[i] = iz;
               }

               Arrays.sort(hits,0,rayInt.size());
               for(int i=0;i<rayInt.size();i+=solidHitCount)
               {
                  int i1 = i+1;

                  int testi0 = i;
                  int testi1 = i+1;
                  if((testi0 < 0 && testi1 < 0) ||
                     (testi0 > d_zDiv.length-solidHitCount && testi1 > d_zDiv.length-solidHitCount))
                     continue;

                  if(i < -1)
                     i = -1;

                  if(i1 > d_zDiv.length-1)
                     i1 = d_zDiv.length - 1;

				  final int k0 = hits[i] + 1;
				  final int k1 = hits[i1] - 1;
				  zFills.add(new FillRange(x, y, k0, k1));
               }
            }
         }
         
         // Fill the interior ranges found between paired hits
         setRasterization(rast);
         // Interior cells are added only after every ray pass, so all surface cells already exist
         // and Cell priority settles any overlap with rast. The three axes fill the same interior
         // redundantly; adding a cell again with its current owner returns early.
         for (FillRange r:xFills)
        	 for (int k=r.localZBegin;k<=r.localZEnd;k++) 
        		 addCell(new Point3i(k,r.localx,r.localy));
         for (FillRange r:yFills)
        	 for (int k=r.localZBegin;k<=r.localZEnd;k++)
        		 addCell(new Point3i(r.localx,k,r.localy));
         for (FillRange r:zFills)
        	 for (int k=r.localZBegin;k<=r.localZEnd;k++)
        		 addCell(new Point3i(r.localx,r.localy,k));


      final long end = System.nanoTime();

      // Prints the elapsed time of the whole solid rasterization in seconds.
      System.out.println( ((double)(end-start))/1e9 );
   }

   /**
    * Clips against the box spanned by the current divisions.
    */
   private Point3d[] clipConvexPoly(Point3d... points) {
      return clipPolyToVolume(d_rastVolume,points);
   }

   /**
    * Clips the polygon against each of the six box faces in turn, each pass feeding the next; the
    * result is empty if the polygon lies outside any face.
    */
   private static Point3d[] clipPolyToVolume(ConvexVolume cv, Point3d... poly) {
      Point3d[] ret = poly;
      for(ConvexPolygon cp : cv.d_polys)
      {
         ret = clipPolyToPoly(cp,ret);
      }

      return ret;
   }

   /**
    * One Sutherland–Hodgman pass: for each edge, the start point is kept if inside, and the
    * crossing point is added when exactly one endpoint is inside. A point at distance exactly zero
    * counts as inside.
    */
   private static Point3d[] clipPolyToPoly(ConvexPolygon clipPlane, Point3d... poly) {

      final List<Point3d> clipOutput = new LinkedList<Point3d>();

      for(int i=0;i<poly.length;i++)
      {
         final Point3d e0 = poly[i];
         final Point3d e1 = poly[(i+1)%poly.length];

         final int e0Inside = Util.distance(e0,clipPlane.d_plane) >= 0 ? 1 : 0;
         final int e1Inside = Util.distance(e1,clipPlane.d_plane) >= 0 ? 1 : 0;


         if( (e0Inside != 0) )
            clipOutput.add(e0);


         // True exactly when one endpoint is inside and the other is not, i.e. the edge crosses
         // the plane.
         if( (e0Inside == 0 || e1Inside == 0) && (e0Inside != 0 || e1Inside != 0) )
         {
            final Point3d interPt = new Point3d();

            Intersections.linePlaneIntersection(interPt,e0,e1,clipPlane.d_plane);
            clipOutput.add(interPt);
         }
      }

      return clipOutput.toArray(new Point3d[clipOutput.size()]);
   }


   /**
    * Treats the input as a closed ring and drops every element equal to its successor, wrapping
    * from last to first; e.g. {A, A, B} becomes {A, B}. An all-equal input becomes empty. When
    * nothing is removed, the input array itself is returned.
    */
   private static <T> T[] deleteAdjacentDuplicates(Class<T> klass, T... input)
   {
      if(input.length <= 1)
         return input;

      final List<T> validPts = new ArrayList<T>(input.length);
      for(int i=0;i<input.length;i++) {
         final T e0 = input[i];
         final T e1 = input[(i+1)%input.length];

         if( !e0.equals(e1) )
            validPts.add(e0);
      }

      final T[] ret;
      if(validPts.size() != input.length)
         ret = validPts.toArray( (T[]) Array.newInstance(klass,validPts.size()));
      else
         ret = input;
      return ret;
   }
   /**
    * Same ring-based removal, but points within epsilon on every coordinate count as equal; the
    * input array itself is returned when nothing is removed.
    */
   private static Point3d[] deleteAdjacentDuplicates(double epsilon, Point3d... input)
   {
      if(input.length <= 1)
         return input;

      final List<Point3d> validPts = new ArrayList<Point3d>(input.length);
      for(int i=0;i<input.length;i++) {
         final Point3d e0 = input[i];
         final Point3d e1 = input[(i+1)%input.length];

         if( !e0.epsilonEquals(e1,epsilon) )
            validPts.add(e0);
      }

      final Point3d[] ret;
      if(validPts.size() != input.length)
         ret = validPts.toArray(new Point3d[validPts.size()]);
      else
         ret = input;
      return ret;
   }

   /**
    * Cell containing pt on each axis, clamped into the grid so points on or past the outer bounds
    * map to edge cells.
    */
   private Point3i getIndex(Point3d pt) {
      return new Point3i(getClampedBoundIndex(d_xDiv,pt.x),
                         getClampedBoundIndex(d_yDiv,pt.y),
                         getClampedBoundIndex(d_zDiv,pt.z));
   }

   
   private static boolean doubleEq(double val0, double val1, double epsilon)
   {
      return Math.abs(val0-val1) <= epsilon;
   }

   private static boolean doubleEq(Double val0, Double val1, double epsilon)
   {
      return Math.abs((val0).doubleValue()-val1.doubleValue()) <= epsilon;
   }

   /**
    * Treats values within EPSILON as equal, so a coordinate that misses a division by rounding
    * error is still found exactly on it.
    */
   static final theUtil.DoubleComparator d_comp = new theUtil.DoubleComparator() {
      public int compare(double lhs,double rhs) {
         if(doubleEq(lhs,rhs,EPSILON))
            return 0;

         return lhs<rhs ? -1 : 1;
      }
   };

   /**
    * Index of the cell whose lower boundary is the last division at or below val, decoding a
    * negative search result as -(insertion point) - 1. With bounds {0, 2, 6}: val 3 gives
    * insertion 2, so cell 1; val 2 matches division 1 and gives cell 1, or cell 0 if dir is
    * negative; val -1 gives -1; val 7 gives 2, which is past the last cell.
    */
   private static int getUnclampedBoundIndex(double[] bounds, double val, double dir) {
      int ret = theUtil.binarySearch(bounds,val,d_comp);
      // Index wasn't found exactly, return previous division index
      if(ret < 0)
      {
         ret = -(ret + 1);
         ret--;
      }
      else if(dir < 0.0) {
         ret--;
      }
      return ret;
   }

   /**
    * Forces the unclamped index into 0..length-2; e.g. bounds {0, 2, 6} and val 6 give 2, clamped
    * to the last cell, 1.
    */
   private static int getClampedBoundIndex(double[] bounds, double val) {
      int ret = getUnclampedBoundIndex(bounds,val,1);
      if(ret < 0)
         ret = 0;
      else if(ret > bounds.length-2)
         ret = bounds.length-2;
      return ret;
   }
   
   /**
    * One ray hit: where it is, and which face's rasterization should own the cell it lands in.
    */
   private static class RayFaceIntersection
   {
      public Point3d d_intersection;
      public Face d_face;
   }
   /**
    * Tests the ray first against vertices, then edges, then faces. A hit on a vertex or edge
    * removes the faces around it from the later tests, so one surface crossing is not counted once
    * per adjoining face.
    */
   private static List<RayFaceIntersection> getRaySolidIntersections(Point3d start, Vector3d direction, Solid3D solid) {
      // Intersect the ray with the solid's vertices, edges and faces.
      // Hits where the solid's surface changes alignment with the ray are recorded twice.
      // Returns results in an arbitrary order

      final Set<Face> faces = Sets.fromArrayHS(solid.getFaces());
      final List<RayFaceIntersection> queryFaces = new ArrayList<RayFaceIntersection>(solid.getFaces().length);

      // First query for intersections with verts (allows us to early out edges/faces)
      final Vertex[] verts = solid.getVerts();
      for(int i=0;i<verts.length;i++)
      {
         final Vertex v = verts[i];
         if(Intersections.linePointIntersect(start,direction,v.getLocation(),EPSILON)) {
            final RayFaceIntersection rayHit = new RayFaceIntersection();
            rayHit.d_intersection = v.getLocation();
            // A vertex hit is credited to the first face its face collection yields; the choice
            // only decides which rasterization owns the hit cell.
            rayHit.d_face = v.getFaces().iterator().next();
            queryFaces.add(rayHit);

            // Vertex has faces in a different alignment with the ray, add it twice
            if(!allFacesInSameAlignmentWithRay(direction,v.getFaces()))
               queryFaces.add(rayHit);

            // Faces touching this vertex are then ignored
            for(final Face f:v.getFaces())
               faces.remove(f);
         }
      }

      // Then query for intersections with edges
      final Set<Face> queryFaceCandidates = new HashSet<Face>(faces);
      final Edge[] edges = solid.getEdges();
      for(int i=0;i<edges.length;i++)
      {
         final Edge e = edges[i];

         // Skip edges parented by at least 1 face which is not a candidate (already intersected)
         if(!(faces.contains(e.getFace1()) && faces.contains(e.getFace2())))
            continue;

         final Point3d intersection = Intersections.lineLineSegIntersection(start,direction,e.getP1().getLocation(),e.getP2().getLocation(),e.getDirection(),EPSILON);

         if(intersection == null)
            continue;


         final RayFaceIntersection rayHit = new RayFaceIntersection();
         // A copy is stored so the hit keeps its own point.
         rayHit.d_intersection = (Point3d) intersection.clone();
         rayHit.d_face = e.getFace1();
         queryFaces.add(rayHit);

         // Edge shares faces at a different alignment, add it twice
         final List<Face> faceList = Arrays.asList(e.getFace1(),e.getFace2());
         if(!allFacesInSameAlignmentWithRay(direction,faceList))
            queryFaces.add(rayHit);

         // Faces sharing this edge are ignored
         queryFaceCandidates.remove(e.getFace1());
         queryFaceCandidates.remove(e.getFace2());
      }      

      // Finally, query for intersections with the face
      final Point3d intersectPoint = new Point3d();
      final Iterator<Face> iterFace = queryFaceCandidates.iterator();
      while(iterFace.hasNext())
      {
         final Face face = iterFace.next();

         // Remaining faces are tested over their full polygon; intersectPoint is reused across
         // faces, which is why each hit stores a clone.
         final boolean intersect = Intersections.linePolyIntersection(intersectPoint,start,direction,face.getPlaneEquation(),face.getPoints());
         if(intersect) {
            final RayFaceIntersection rayHit = new RayFaceIntersection();
            rayHit.d_intersection = (Point3d) intersectPoint.clone();
            rayHit.d_face = face;
            queryFaces.add(rayHit);
         }
      }

      return queryFaces;

   }

   /**
    * Faces nearly parallel to the ray (dot product within EPSILON of zero) are ignored. Returns
    * false once faces facing both with and against the ray have been seen; an empty or
    * all-parallel collection gives true.
    */
   private static boolean allFacesInSameAlignmentWithRay(final Vector3d direction, final Collection<Face> faces) {
     int posFaces = 0;
     int negFaces = 0;
     for(Face f : faces) {
        final double dot = direction.dot(f.getNormal());

        if(doubleEq(dot,0.0,EPSILON))
           continue;

        if(dot < 0)
           if(posFaces > 0)
              return false;
           else
              negFaces++;
        else
           if(negFaces > 0)
              return false;
           else
              posFaces++;
     } 

     return true;
  }

   /**
    * Convex region given by its bounding polygons, used here as the clipping box.
    */
   private static class ConvexVolume {
      public final ConvexPolygon[] d_polys;

      public ConvexVolume(ConvexPolygon[] polys) {
         d_polys = polys;
      }
   }
   /**
    * 2D line stored as a unit normal (nx, ny) and offset, so nx*x + ny*y + offset is the signed
    * perpendicular distance. E.g. (0,0) to (2,0) gives normal (0,-1) and offset 0, so point (1,3)
    * is at distance 3.
    */
   private static class Line2d {
      public final Vector3d d_eq;

      public Line2d(double x0, double y0,
                    double x1, double y1)
      {
         final Vector2d vec = new Vector2d(x1-x0,y1-y0);
         vec.normalize();
         
         final double nx = vec.y;
         final double ny = -vec.x;
         final double dist = -(nx * x0 + ny * y0);
         
         d_eq = new Vector3d(nx,ny,dist);
      }


      public double distToPoint(Point2d pt) {
         return Math.abs(pt.x*d_eq.x + pt.y*d_eq.y + d_eq.z);
      }
   }
   /**
    * Decides, in one 2D projection of a segment, which of its two axes should step next, by
    * comparing distances from candidate cell centres to the projected line; the results are left
    * in march1 and march2.
    */
   private static class MarchTester2D {
      private final double[] d_div1;
      private final double[] d_div2;
      private final Line2d d_line;

      public MarchTester2D(Line2d line, double[] div1, double[] div2) {
         d_div1 = div1;
         d_div2 = div2;

         d_line = line;
      }

      public void test(boolean testIdx0, boolean testIdx1,
                       int idx0Cur, int idx1Cur,
                       int idx0Next, int idx1Next)
      {
         // Both axes have reached their end, so neither moves.
         if(!testIdx0 && !testIdx1)
         {
            march1 = false;
            march2 = false;
            return;
         }

         // With only one axis still active, that axis moves alone.
         if(!testIdx0)
         {
            march1 = false;
            march2 = true;
            return;
         }
         else if(!testIdx1) {
            march1 = true;
            march2 = false;
            return;
         }

         // Default is to step axis 0 only; the checks below may add axis 1 or swap to axis 1
         // alone.
         march1 = true;
         march2 = false;

         // Candidates are stepping axis 0 alone (curPt) and stepping both (nextPt); if stepping
         // alone lies closer to the line, it is kept. On a tie, stepping alone wins when axis 1 is
         // moving toward lower indices.
         final Point2d curPt = getCellCenter(idx0Next,idx1Cur);
         final Point2d nextPt = getCellCenter(idx0Next,idx1Next);

         final double ldC = d_line.distToPoint(curPt);
         final double ldN = d_line.distToPoint(nextPt);

         if(doubleEq(ldC,ldN,EPSILON)) {
            // Equal distances: break the tie by index direction
            if(idx1Cur > idx1Next)
               return;
         }
         else if(ldC < ldN)
            return;

         // The diagonal was not worse, so it is now compared with stepping axis 1 alone (farPt).
         // The diagonal is kept if it is closer, or on a tie when axis 0 is moving toward higher
         // indices; otherwise only axis 1 steps.
         march2 = true;

         final Point2d farPt = getCellCenter(idx0Cur,idx1Next);
         final double ldF = d_line.distToPoint(farPt);

         if(doubleEq(ldN,ldF,EPSILON)) {
            // Equal distances: break the tie by index direction
            if(idx0Next > idx0Cur)
               return;
         }
         else if(ldN < ldF)
            return;

         march1 = false;
      }

      /**
       * Centre of cell (idx0, idx1); both indices must leave room for idx+1 inside the division
       * arrays.
       */
      private Point2d getCellCenter(int idx0, int idx1)
      {
         return new Point2d( (d_div1[idx0] + d_div1[idx0+1]) * 0.5,
                             (d_div2[idx1] + d_div2[idx1+1]) * 0.5);
      }

      /**
       * Results of the last test call; march1 refers to the first axis of the pair and march2 to
       * the second.
       */
      public boolean march1;
      public boolean march2;
   }
   /**
    * Combines the three 2D projections of a 3D segment: an axis steps only when both projections
    * containing it want it to step, e.g. x needs XY and XZ to agree.
    */
   private static class MarchTester3D {
      private final MarchTester2D d_marchTesterXY;
      private final MarchTester2D d_marchTesterXZ;
      private final MarchTester2D d_marchTesterYZ;

      public MarchTester3D(Point3d start, Point3d end,
                           double[] xDiv, double[] yDiv, double[] zDiv)
      {

         final Line2d xyLine = new Line2d(start.x,start.y,end.x,end.y);
         final Line2d xzLine = new Line2d(start.x,start.z,end.x,end.z);
         final Line2d yzLine = new Line2d(start.y,start.z,end.y,end.z);

         d_marchTesterXY = new MarchTester2D(xyLine,xDiv,yDiv);
         d_marchTesterXZ = new MarchTester2D(xzLine,xDiv,zDiv);
         d_marchTesterYZ = new MarchTester2D(yzLine,yDiv,zDiv);
      }

      public void test(boolean testX, boolean testY, boolean testZ,
                       int xCur, int yCur, int zCur,
                       int xNext, int yNext, int zNext)
      {
         d_marchTesterXY.test(testX,testY,xCur,yCur,xNext,yNext);
         d_marchTesterXZ.test(testX,testZ,xCur,zCur,xNext,zNext);
         d_marchTesterYZ.test(testY,testZ,yCur,zCur,yNext,zNext);
      }

      public boolean marchX() {
         return d_marchTesterXY.march1 && d_marchTesterXZ.march1;
      }
      public boolean marchY() {
         return d_marchTesterXY.march2 && d_marchTesterYZ.march1;
      }
      public boolean marchZ() {
         return d_marchTesterXZ.march2 && d_marchTesterYZ.march2;
      }
   }
   
   /** A cell's current rast, and the potential rasts that also cover it */
   private static class Cell<T2> {
      /**
       * The first rasterization to touch a cell owns it and is told about the cell right away, so
       * its getCells reflects ownership.
       */
      public Cell(Point3i idx, IRasterization<? extends T2> rast) {
         d_currentRast = rast;
         
         // Notify the rasterization of this cell
         d_currentRast.addCell(idx);
      }
      
      public IRasterization<? extends T2> getCurrentRast() {
          return d_currentRast;
      }
      
      /**
       * A lower priority value wins the cell; on an equal or higher value the new rasterization is
       * only recorded as a potential owner. E.g. current priority 2 and new priority 1: the new
       * one takes the cell and the old one becomes a potential owner. Re-adding the current owner
       * or a known potential changes nothing.
       */
      public void addRast(Point3i idx, IRasterization<? extends T2> rast) {
         if(d_currentRast == rast)
            return;

         // If this potential rast already exists, skip the new add
         if(d_potentialRasts.contains(rast))
            return;

         if(rast.getFragGenerator().getCellPriority() >= d_currentRast.getFragGenerator().getCellPriority())
         {
            rast.addPotentialCell(idx);
            d_potentialRasts.add(rast);
         }
         else
         {
            // The new rast takes the cell; the current one becomes a potential
            d_currentRast.removeCell(idx);
            d_currentRast.addPotentialCell(idx);

            d_potentialRasts.add(d_currentRast);

            d_currentRast = rast;
            d_currentRast.addCell(idx);
         }
      }
      
      /** Returns true if this cell can be removed */
      public boolean removeCurrentRast(Point3i index) {

         // No other rasterization covers the cell, so the caller must delete it.
         if(d_potentialRasts.isEmpty())
            return true;

         // Hand the cell over to the highest priority potential rast
         final IRasterization<? extends T2> curRast = getHighestPriorityRast();

         assert curRast != null;

         // The new owner's bookkeeping moves the cell from its potential set to its owned set.
         curRast.removePotentialCell(index);
         curRast.addCell(index);

         d_potentialRasts.remove(curRast);
         d_currentRast = curRast;

         return false;
      }
      
      /**
       * Only valid for a rasterization that does not own this cell.
       */
      public void removePotentialRast(IRasterization<? extends T2> rast) {
         assert rast != d_currentRast && d_currentRast != null;

         d_potentialRasts.remove(rast);
      }
      
      /**
       * Returns the potential owner with the smallest priority value; a priority of 0 is returned
       * at once without scanning the rest.
       */
      private IRasterization<? extends T2> getHighestPriorityRast() {
         assert d_potentialRasts.size() > 0;

         IRasterization<? extends T2> currentHighest = null;
         int currentPriority = Integer.MAX_VALUE;

         for(Iterator<? extends IRasterization<? extends T2>> iter = d_potentialRasts.iterator(); iter.hasNext(); )
         {
            IRasterization<? extends T2> cand = iter.next();
            final int p = cand.getFragGenerator().getCellPriority();
            if(p == 0)
               return cand;
            else if(p < currentPriority)
            {
               currentPriority = p;
               currentHighest = cand;
            }
         }
         return currentHighest;
      }
      
      /**
       * Owner whose fragment generator produces this cell's fragment.
       */
      private IRasterization<? extends T2> d_currentRast;
      /**
       * Rasterizations that also cover the cell, waiting to take it if the owner is removed.
       */
      private Set<IRasterization<? extends T2>> d_potentialRasts = new HashSet<IRasterization<? extends T2>>();
   }
   
   /**
    * Tracks the raster cells and the rasterizations that own or may own them.
    */
   private class CellList {
      
      /**
       * Keyed by Point3i value equality, so a key must not be modified after insertion; every
       * caller passes a freshly built index.
       */
      private final Map<Point3i,Cell<T>> d_cells;
      
      
      public CellList(int size) {
        d_cells = new HashMap<Point3i,Cell<T>>(size);
      }
      
      /**
       * Builds fragments from division bounds. When merging, Raster3DMerger returns inclusive
       * index boxes x1..x2 and so on, whose bounds run from division x1 to division x2+1.
       * Otherwise each rasterization yields one fragment per cell it owns, not per potential cell.
       */
      public T[] getFrags(Collection<? extends IRasterization<? extends T>> rasts, boolean bMerge)
      {
        if(bMerge) {
           final Map<Raster3DMerger.MergedCell,IRasterization<? extends T>> cells = Raster3DMerger.mergeCells(rasts);
           
           final T[] ret = (T[])Array.newInstance(d_fragType, cells.size());

           int i=0;
           for(Map.Entry<Raster3DMerger.MergedCell,IRasterization<? extends T>> cell : cells.entrySet())
           {
              final Raster3DMerger.MergedCell key = cell.getKey();
              ret[i++] = cell.getValue().getFragGenerator().generateFrag(
                               d_xDiv[key.x1],d_yDiv[key.y1],d_zDiv[key.z1],
                               d_xDiv[key.x2+1],d_yDiv[key.y2+1],d_zDiv[key.z2+1]);
           }

           return ret;
        }
        else
        {
           // Counts owned cells first so the result array has exactly one slot per fragment.
           int totalFragCount = 0;

           Iterator<? extends IRasterization<? extends T>> it = rasts.iterator();
           while(it.hasNext())
              totalFragCount += it.next().getCells().size();

           final T[] ret = (T[])Array.newInstance(d_fragType, totalFragCount);
           
           int i=0;
           it = rasts.iterator();
           while(it.hasNext())
           {
              final IRasterization<? extends T> rast = it.next();
              final Collection<Point3i> s = rast.getCells();

              for(Point3i cell : s)
                 ret[i++] = rast.getFragGenerator().generateFrag(d_xDiv[cell.x],
                                                                 d_yDiv[cell.y],
                                                                 d_zDiv[cell.z],
                                                                 d_xDiv[cell.x+1],
                                                                 d_yDiv[cell.y+1],
                                                                 d_zDiv[cell.z+1]);
           }
           return ret;
        }
      }
      public T[] getFrags(boolean bMerge) {
         // Only current owners are gathered, and the set keeps each rasterization once however
         // many cells it owns.
         Set<IRasterization<? extends T>> uniqueRasts = new HashSet<IRasterization<? extends T>>();
         for(Map.Entry<Point3i,Cell<T>> cell : d_cells.entrySet())
            uniqueRasts.add(cell.getValue().getCurrentRast());

         return getFrags(uniqueRasts, bMerge);
      }

      /**
       * An empty index gets a new cell owned by rast; an occupied one goes through the priority
       * rules in Cell.addRast.
       */
      public void addCell(Point3i index, IRasterization<? extends T> rast) {
         final Cell<T> c = d_cells.get(index);

         if(c == null)
         {
            final Cell<T> newCell = new Cell<T>(index,rast);
            d_cells.put(index,newCell);
         }
         else
            c.addRast(index,rast);
      }                              
      
      /**
       * The removed rasterization's own cell set is not edited while it is iterated; the hand-over
       * only changes the other rasterizations, and rast.clear() empties this one at the end.
       */
      public void removeCells(IRasterization<? extends T> rast)
      {
         // Release all cells possessed by this rast, dropping those no other rast covers
         for( final Iterator<Point3i> iter = rast.getCells().iterator(); iter.hasNext(); ) {
            final Point3i cellIndex = iter.next();

            final Cell c = (Cell)d_cells.get(cellIndex);

            // True means no potential owner was left, so the cell is dropped from the map.
            if(c.removeCurrentRast(cellIndex))
               d_cells.remove(cellIndex);
         }

         // Detach this rast from the cells where it is only a potential
         for( final Iterator<Point3i> iter = rast.getPotentialCells().iterator(); iter.hasNext(); ) {
            final Point3i cellIndex = iter.next();

            final Cell c = (Cell)d_cells.get(cellIndex);

            c.removePotentialRast(rast);
         }

         rast.clear();
      }
      
      public void clear()
      {
         // Every rasterization referenced by a cell is cleared so none keeps indices into a map
         // that is being emptied.
         for(Cell<T> c : d_cells.values()) {
            c.getCurrentRast().clear();
            for(IRasterization<? extends T> r : c.d_potentialRasts)
               r.clear();
         }
         d_cells.clear();
      }
   }

   /**
    * One run of interior cells along a ray: localx and localy are the two fixed indices (y,z for x
    * rays, x,z for y rays, x,y for z rays), and localZBegin..localZEnd is the inclusive run along
    * the ray axis.
    */
   private class FillRange {
	   public int localx;
	   public int localy;
	   public int localZBegin;
	   public int localZEnd;

	   public FillRange(int _x, int _y, int _b, int _e)
	   {
		   localx = _x;
		   localy = _y;
		   localZBegin = _b;
		   localZEnd = _e;
	   }
   }
}
