/*
 * Keeps one grid's boundary mesh, visibility flags, selection and colours, and writes them into a
 * native stream. The manager passes merged boundary faces and edges to setData, which turns them
 * into indexed vertex, triangle and edge arrays, plus per-corner texture coordinates when the
 * boundary surface has texture info. The update* setters change a field and mark the object dirty
 * so that writeNativeData runs again. setVisible and setSelected instead send only the changed
 * flags at once through Native.manager. The order of writes in writeNativeData is the stream
 * layout, so the reader must take values in the same order.
 */
package eltabex.mv.displays;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.domain.Grid;
import eltabex.geom.Geometry;
import eltabex.geom.TexCoordGenerator;
import eltabex.geom.Util;
import eltabex.mv.PyroDrawProps;

import melvotra.geometry.AABox;
import melvotra.geometry.nmt.Edge;
import melvotra.geometry.nmt.Face;
import melvotra.geometry.objs.Triangle;
import melvotra.gui.Application;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.ITexCoordGenerator;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.scene3d.nativebuffered.Object3D;
import melvotra.util.theUtil;

//=====================================================================
// GridDisplay
//=====================================================================
   public class GridDisplay
      extends Object3D
      implements IObjectDisplay<Grid>, IRenderable
   {
   // Static Fields
   ////////////////

      private static final int
         method_setSelected = 0,
         method_setVisible = 1;

      /**
       * Shared zero-length arrays let an empty display write zero counts without any null checks.
       */
      private static final Point3d[] s_emptyP3dArr = new Point3d[0];
      private static final int[] s_emptyIntArr = new int[0];

   // Instance Fields
   //////////////////

      private final Grid d_grid;
      /**
       * Draw properties are the first value written to the native stream.
       */
      private PyroDrawProps d_drawProps;
      /**
       * Written into the stream as well; its object's texture info decides whether setData
       * generates texture coordinates.
       */
      private SurfaceDisplay d_boundaryDisp;

   // visibility
      private boolean
         d_outlineVis,
         d_meshVis,
         d_boundaryVis;

   // selection state
      private boolean d_selected = false;

   // colors
         private Color d_outlineColor, d_meshColor;

   // plane data
      private Point3d[] d_verts;
      /**
       * d_tris holds index triples into d_verts, one per triangle; d_boundaryLines holds index
       * pairs, one per boundary edge.
       */
      private int[]
         d_tris, // vertex indices
         d_boundaryLines;
      /**
       * One coordinate per triangle corner, in d_tris order, not one per vertex; stays empty when
       * the boundary surface has no texture info.
       */
      private Point2d[] d_texuv;

   // current view
      private Camera d_activeCamera;

   // Constructor(s)
   /////////////////

      public GridDisplay(final Grid grid, final SurfaceDisplay sDisp, final PyroDrawProps drawProps)
      {
         d_grid = grid;
         d_boundaryDisp = sDisp;

      // make visible initially, update will set according to filter
         d_outlineVis = d_meshVis = true;

         // Starts empty so writeNativeData can run before setData has supplied any mesh.
         d_verts = s_emptyP3dArr;
         d_tris = d_boundaryLines = s_emptyIntArr;
         d_texuv = new Point2d[0];

         d_drawProps = drawProps;
         // The colour manager is reached through a cast of the running Application, so
         // construction fails if the app is not EltaBex.
         updateColors();

         // Registration comes last so every field the stream writes is already set.
         nativeConstructed(GridDisplay.class);
      }

   // NativeClass Implementation
   /////////////////////////////

      public Class resolveNativeClass()
         { return GridDisplay.class; }

      /**
       * Each variable-length array is written as its length followed by its values; the grid
       * bounds are the only fixed-size block, three doubles per corner.
       */
      public void writeNativeData(INativeStream socket)
      {
      // property data
         socket.write(d_drawProps);

      // state data
         socket.writeBoolean(d_selected);

      // grid bounds
         final Unit u = Geometry.LU;
         // Bounds are converted to Geometry.LU, the same unit used for the grid line positions
         // below.
         final Point3d gMin = d_grid.getMinPoint().getPoint3dValue(u);
         final Point3d gMax = d_grid.getMaxPoint().getPoint3dValue(u);
         socket.writeDoubles(new double[] { gMin.x, gMin.y, gMin.z });
         socket.writeDoubles(new double[] { gMax.x, gMax.y, gMax.z });

      // grid gen lines
         final double[]
            gldx = Util.convertArray(d_grid.getXLinePositions(), u),
            gldy = Util.convertArray(d_grid.getYLinePositions(), u),
            gldz = Util.convertArray(d_grid.getZLinePositions(), u);
         // Each axis writes its line count and then the positions, so the axes may have different
         // counts.
         socket.writeInt(gldx.length); socket.writeDoubles(gldx);
         socket.writeInt(gldy.length); socket.writeDoubles(gldy);
         socket.writeInt(gldz.length); socket.writeDoubles(gldz);

      // boundary surfaces
         socket.write(d_boundaryDisp);

      // mesh data
         socket.writeInt(d_verts.length);
         // Vertices are narrowed to floats, three per vertex, through writeAsP3f.
         for (int i = 0; i < d_verts.length; ++i)
            { writeAsP3f(socket, d_verts[i]); }
         socket.writeInt(d_tris.length);
         socket.writeInts(d_tris);

      // tex-coords
         socket.writeInt(d_texuv.length);
         // Written as float pairs; the count is the number of triangle corners, not vertices.
         for (final Point2d p2d : d_texuv)
            { socket.writeFloat((float)p2d.x); socket.writeFloat((float)p2d.y); }

      // boundary lines
         socket.writeInt(d_boundaryLines.length);
         socket.writeInts(d_boundaryLines);

      // visibility
         socket.writeBooleans(new boolean[] { d_boundaryVis, d_outlineVis, d_meshVis });

      // colors
         final Color gridColor = d_grid.getColor();
         // A grid's own colour overrides both the outline and mesh colours from the colour
         // manager; only a null grid colour falls back to them.
         final Color
            outlineColor = gridColor != null ? gridColor : d_outlineColor,
            meshColor = gridColor != null ? gridColor : d_meshColor;
         // getComponents fills four floats (RGBA) for each colour.
         socket.writeFloats(outlineColor.getComponents(new float[4]));
         socket.writeFloats(meshColor.getComponents(new float[4]));

      // active camera
         socket.write(d_activeCamera);
      }

      private static void writeAsP3f(final INativeStream socket, final Point3d p)
         { socket.writeFloats(new float[] { (float)p.x, (float)p.y, (float)p.z }); }

   // Operations
   /////////////

      // Body
      ///////

      public void update()
      {
         // Marks the object dirty only; fresh data is written on the next native write.
         markNativeDirty();
      }

      /**
       * Reads colours from the global application colour manager, so the running app must be
       * EltaBex.
       */
      public void updateColors()
      {
         final EltaBex app = (EltaBex)Application.getApp();
         final EltaBexColors colManager = app.getColorManager();

      // colours
         d_outlineColor = colManager.getColor(EltaBexColors.BOUNDARY_LINE_COLOR);
         d_meshColor = colManager.getColor(EltaBexColors.SNAP_TO_GRID_COLOR);

         // The new colours are only sent if the grid has no colour of its own, since
         // writeNativeData prefers the grid colour.
         markNativeDirty();
      }

      // the following can be called (with empty arrays) to clear display
      public void setData(final Collection<Face> faces, final Collection<Edge> bndLines)
      {
         // Resetting first means empty input, or input that yields no vertices, leaves the display
         // cleared.
         d_verts = s_emptyP3dArr;
         d_tris = d_boundaryLines = s_emptyIntArr;
         d_texuv = new Point2d[0];

         // Faces and edge endpoints share one vertex map; insertion order is kept so each index
         // matches the vertex's position in the array built from the key set.
         final Map<Point3d, Integer> verts = new LinkedHashMap<Point3d, Integer>();
         if (!faces.isEmpty() || !bndLines.isEmpty()) {
            final List<Integer> tris = new ArrayList<Integer>();
            for (final Face f : faces) { f.triangulate(0.0, verts, tris); }
            final List<Integer> edges = new ArrayList<Integer>(bndLines.size());
            for (final Edge e : bndLines) {
               // Point3d keys compare by coordinates, so an edge endpoint equal to a face vertex
               // reuses that vertex's index.
               final Integer v1 = getIx(verts, e.v1.loc), v2 = getIx(verts, e.v2.loc);
               edges.add(v1);
               edges.add(v2);
            }

         // generate tex-coords
            if (!verts.isEmpty() && (!tris.isEmpty() || !edges.isEmpty())) {
               d_verts = verts.keySet().toArray(new Point3d[verts.size()]);
               d_tris = theUtil.toIntArray(tris);
               d_boundaryLines = theUtil.toIntArray(edges);

               // Capacity is one entry per triangle corner.
               final List<Point2d> uv = new ArrayList<Point2d>(d_tris.length);
               // Without texture info no coordinates are generated and d_texuv stays empty even
               // when triangles exist.
               if (d_boundaryDisp.getObject().getTextureInfo() != null) {
                  final ITexCoordGenerator tcg = new TexCoordGenerator(new Point3d(0, 0, 0));
                  final IPrimProps.Face faceProps = new IPrimProps.Face(null, d_boundaryDisp.getObject(), false);
                  // Steps three indices at a time; i / 3 is the triangle number passed to the
                  // generator.
                  for (int i = 0; i < d_tris.length; i += 3) {
                     final Point3d
                        pi = d_verts[d_tris[i+0]],
                        pj = d_verts[d_tris[i+1]],
                        pk = d_verts[d_tris[i+2]];

                  // get standard tex-coords
                     final Triangle tri = new Triangle(pk, pj, pi);
                     // The triangle is built in reverse corner order, pk, pj, pi, and the
                     // generator is expected to append three coordinates for it.
                     tcg.generate(i / 3, tri, faceProps, uv);

                  // swap as pi should be 1st
                     final Point2d t = uv.get(uv.size() - 3);
                     uv.set(uv.size() - 3, uv.get(uv.size() - 1));
                     uv.set( uv.size() - 1, t);
                  }
               }

            // set array
               d_texuv = uv.toArray(new Point2d[uv.size()]);
            }
         }

         // Reached on every path, so even a clear is written on the next native write.
         markNativeDirty();
      }

      /**
       * Assigns the next free index on first sight; for example, a new point on an empty map gets
       * 0, a second new point gets 1, and the first point again returns 0.
       */
      private static Integer getIx(final Map<Point3d, Integer> verts, final Point3d vert) {
          Integer ix = verts.get(vert);
          if (ix == null) { verts.put(vert, ix = verts.size()); }
          return ix;
      }

      /**
       * The mesh's box while the display shows anything, so that resetting the view keeps the
       * meshes in it.
       */
      protected void addBounds(final AABox into)
      {
         // Uses the grid's min and max points rather than the mesh vertices, and adds nothing
         // while all three visibility flags are off.
         if (d_outlineVis || d_meshVis || d_boundaryVis)
            into.add(new AABox(d_grid.getMinPoint().getPoint3dValue(Geometry.LU), d_grid.getMaxPoint().getPoint3dValue(Geometry.LU)));
      }

   //--- Settings ---//
      public void updateActiveCamera(final Camera cam)
         { d_activeCamera = cam; markNativeDirty(); }

      /**
       * This setter and the three below only mark the object dirty, so the whole object is
       * rewritten instead of sending a single flag.
       */
      public void updateOutlineVisible(final boolean visible)
         { d_outlineVis = visible; markNativeDirty(); }
      public void updateMeshVisible(final boolean visible)
         { d_meshVis = visible; markNativeDirty(); }
      public void updateBoundaryVisible(final boolean visible)
         { d_boundaryVis = visible; markNativeDirty(); }
      public void updateSelected(final boolean selected)
         { d_selected = selected; markNativeDirty(); }

      /**
       * Order is mesh, boundary, outline.
       */
      public boolean[] getVisibility()
      {
         return new boolean[] {
            d_meshVis,
            d_boundaryVis,
            d_outlineVis };
      }

   //--- State Change Methods ---//
      public void setVisible(final boolean brdOutlines, final boolean brdEdges, final boolean mesh)
      {
         // Unlike the update* setters, the new flags go out at once through execMethod, with only
         // three values sent.
         d_outlineVis = brdOutlines;
         d_meshVis = mesh;
         d_boundaryVis = brdEdges;
         Native.manager.execMethod(GridDisplay.class, this, method_setVisible, new Object[] { d_outlineVis, d_boundaryVis, d_meshVis });
      }

      /**
       * Sends just the selection flag by method index instead of marking the whole object dirty.
       */
      public void setSelected(final boolean flag)
         { d_selected = flag; Native.manager.execMethod(GridDisplay.class, this, method_setSelected, new Object[] { d_selected }); }

      /**
       * Later writes and texture decisions use the new surface; the current texture coordinates
       * stay until setData runs again.
       */
      public void updateBoundarySurface(final SurfaceDisplay sDisp)
         { d_boundaryDisp = sDisp; markNativeDirty(); }

   // Accessor(s)/Mutator(s)
   /////////////////////////

      public Grid getObject()
         { return d_grid; }
      /**
       * Picking the display selects the grid itself.
       */
      public Object getSelectionObject()
         { return d_grid; }

   }
