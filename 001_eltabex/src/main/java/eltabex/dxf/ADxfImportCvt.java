package eltabex.dxf;

import de.caff.dxf.file.AbstractBasicDxf14Converter;
import de.caff.dxf.file.Dxf3DFACE;
import de.caff.dxf.file.DxfARC;
import de.caff.dxf.file.DxfBLOCK;
import de.caff.dxf.file.DxfCIRCLE;
import de.caff.dxf.file.DxfColors;
import de.caff.dxf.file.DxfELLIPSE;
import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfEntitySet;
import de.caff.dxf.file.DxfFile;
import de.caff.dxf.file.DxfINSERT;
import de.caff.dxf.file.DxfLINE;
import de.caff.dxf.file.DxfLWPOLYLINE;
import de.caff.dxf.file.DxfLWPOLYLINE.LwVertex;
import de.caff.dxf.file.DxfPOINT;
import de.caff.dxf.file.DxfPOLYLINE;
import de.caff.dxf.file.DxfSOLID;
import de.caff.dxf.file.DxfSPLINE;
import de.caff.dxf.file.DxfTRACE;
import de.caff.dxf.file.DxfVERTEX;
import de.caff.trafo.Point3D;
import de.caff.trafo.Transformation3D;
import de.caff.trafo.Vector3D;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util2D;
import melvotra.geometry.Util3D;
import melvotra.util.ColorPool;

/**
 * Abstract DXF file converter.
 */
@SuppressWarnings("unchecked")
public abstract class ADxfImportCvt extends AbstractBasicDxf14Converter {

  private final Settings d_prefs;
  private final IEntryPoint d_ep;
  private final Map<Object, Integer> d_stats;
  private final Map<Object, Integer> d_unsupported;
  private final Stack<Color> d_insertColors;

  private static final double PI2 = 6.283185307179586;
  private static final Vector3D s_xAxis = new Vector3D(1.0, 0.0, 0.0);


  public ADxfImportCvt(final Settings settings, final IEntryPoint ep) {
    d_prefs   = settings;
    d_ep      = ep;
    d_stats   = new HashMap<Object, Integer>();
    d_unsupported  = new HashMap<Object, Integer>();
    d_insertColors = new Stack<Color>();
  }


  /**
   * Keys are entity type name strings; the first occurrence stores 1.
   */
  private static void inc(final DxfEntity entity, final Map<Object, Integer> map) {
    final String name = entity.getEntityType();
    final Integer c = map.get(name);
    if (c == null) {
      map.put(name, 1);
    } else {
      map.put(name, (c.intValue() + 1));
    }
  }


  /**
   * Increments the statistics for a supported entity type.
   * @param entity The entity.
   */
  protected void incSupported(final DxfEntity entity) {
    inc(entity, d_stats);
  }


  /**
   * Increments the statistics for an unsupported entity type.
   * @param entity The entity.
   */
  protected void incUnsupported(final DxfEntity entity) {
    inc(entity, d_unsupported);
  }


  /**
   * Retrieves the conversion statistics for supported entity types.
   * The keys are (String) entity type names, and the values
   * are (Integer) counts.
   * @return  The conversion statistics.
   */
  public Map getSupportedCount() {
    return d_stats;
  }


  /**
   * Retrieves the conversion statistics for unsupported entity types.
   * The keys are (String) entity type names, and the values
   * are (Integer) counts.
   * @return  The conversion statistics.
   */
  public Map getUnsupportedCount() {
    return d_unsupported;
  }


  /**
   * Retrieves the entry point data interface.
   * @return The entry point data interface.
   */
  public IEntryPoint getEntryPoint() {
    return d_ep;
  }


  /**
   * Retrieves the settings.
   * @return The settings.
   */
  public Settings getPrefs() {
    return d_prefs;
  }


  /**
   * Tests for near-equality between two numbers based on a threshold derived
   * from a given entity.
   * @param v1      The first value.
   * @param v2      The second value.
   * @param entity  The entity.
   * @param df      The DXF file.
   * @return True if the values are to be considered equal, otherwise false.
   */
  private static boolean same(final double v1, final double v2, final DxfEntity entity,
      final DxfFile df) {
    // Tolerance is a thousandth of the bounding sphere's radius; a radius of 50 allows a
    // difference of 0.05.
    final double threshold = entity.getBoundingBox(df).getSphereRadius() / 1000.0;
    return Math.abs(v2 - v1) <= threshold;
  }


  /**
   * Retrieves the plane of a given entity (based on the entity's upward direction
   * and elevation).
   * @param subject The subject entity.
   * @return The plane.
   */
  protected static Plane3d getPlane(final DxfEntity subject) {
    final Vector3D upDir = subject.getUpwardDirection();
    // The normal is normalized first, so the elevation term is measured along a unit normal.
    upDir.normalize();
    final Plane3d result = new Plane3d(upDir.x, upDir.y, upDir.z, -subject.getElevation());
    return result;
  }


  /**
   * Converts a Point3D to a Point3d.
   * @param point The Point3D.
   * @return The Point3d.
   */
  private static Point3d toP3d(final Point3D point) {
    return new Point3d(point.x, point.y, point.z);
  }


  /**
   * Converts a Point3D[] to a Point3d[].
   * @param points The array of Point3D.
   * @return The array of Point3d.
   */
  private static Point3d[] toP3d(final Point3D[] points) {
    final Point3d[] result = new Point3d[points.length];
    for (int i = 0; i < points.length; i++) {
      result[i] = toP3d(points[i]);
    }
    return result;
  }


  /**
   * Retrieves the line type of an entity.
   * @param entity  The entity.
   * @return The line type of the entity.
   */
  private static String getLineType(final DxfEntity entity) {
    final String ltype = entity.getLtypeName();
    // A null, empty or "BYLAYER" line type falls back to the layer's line type.
    if (ltype == null || ltype.length() == 0 || ltype.equals("BYLAYER")) {
      return entity.getLayer().getLineTypeName();
    } else {
      return ltype;
    }
  }


  /**
   * Retrieves the current insert color.
   * @return The current insert color.
   */
  private Color getInsertColor() {
    // Outside any insert, by-block color resolves to color index 7.
    return d_insertColors.isEmpty() ? getColor((short)7) : d_insertColors.peek();
  }


  /**
   * Pushes a new color to the insert color stack.
   * @param col The color.
   */
  private void pushInsertColor(final Color col) {
    d_insertColors.push(col);
  }


  /**
   * Pops a color from the insert color stack.
   * @return The popped color.
   */
  private Color popInsertColor() {
    return d_insertColors.pop();
  }


  /**
   * Retrieves the color of an entity, or null if entity colors are disabled.
   * @param entity  The entity.
   * @return The color of the entity, or null if entity colors are disabled.
   */
  protected Color getColor(final DxfEntity entity) {
    // When colors are disabled the entity's color is never read.
    if (!d_prefs.getBoolVal("dxf.import.colors")) {
      return null;
    }
    final short c = entity.getColor();
    switch (entity.getColor()) {
      case 256 : // by layer
        return getColor(entity.getLayer().getColor());
      case 0 : // by block
        return getInsertColor();
      default:
        return getColor(c);
    }
  }


  /**
   * Retrieves the color from the AutoCAD color list.
   * @param index The AutoCAD color index.
   * @return The color corresponding to the index.
   */
  private Color getColor(final short index) {
    // A negative index maps to the same color as its absolute value.
    final int i = Math.abs(index);
    return ColorPool.get(new Color(DxfColors.red[i], DxfColors.green[i], DxfColors.blue[i]));
  }


  /**
   * Retrieves the name of an entity.
   * @param entity The entity.
   * @return The name.
   */
  protected static String getName(final DxfEntity entity) {
    if (entity instanceof DxfINSERT) {
      return ((DxfINSERT) entity).getBlockName();
    } else {
      return entity.getMainAutocadClassName();
    }
  }


  /**
   * Converts an insert.
   * @param entity  The Insert entity.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfINSERT entity, final DxfFile df, final Object object) {
    incSupported(entity);

    final int rows = entity.getRows();
    final int columns = entity.getColumns();
    // Negative counts are rejected, and the product is taken as long so the array size below
    // cannot overflow int. Zero rows or columns give an empty array, and begin/endInsert still
    // run. The color is pushed only after this check, so this early return leaves the color stack
    // balanced.
    if (rows < 0 || columns < 0 || (long) rows * columns > Integer.MAX_VALUE) {
      System.err.println("Invalid insert specified; " + rows + " rows and " + columns + " columns.");
      return;
    }

    // Sub-entities with color 0 (by block) take the innermost insert's color. The push must stay
    // paired with popInsertColor below.
    pushInsertColor(getColor(entity));

    final Point3D ip = entity.getInsertPoint();
    final double sx = entity.getScaleX();
    final double sy = entity.getScaleY();
    final double sz = entity.getScaleZ();
    final double dr = entity.getRotation();
    // Matrices post-multiply, so a point is scaled first, then offset by row/column, rotated about
    // local z, moved to the insert point, and finally mapped from the entity plane to world.
    final Matrix4d base = Util.getLocalToWorldXform(getPlane(entity));
    base.mul(Util.translateMat(ip.x, ip.y, ip.z));
    base.mul(Util.rotMat(0.0, 0.0, 1.0, dr));

    // Row-major layout: with 3 columns, row 1 column 2 lands at index 5.
    final Matrix4d[] mat = new Matrix4d[rows * columns];
    final Matrix4d s = Util.scaleMat(sx, sy, sz);
    for (int r = 0; r < rows; r++) {
      final double y = r * entity.getRowDistance();
      for (int c = 0; c < columns; c++) {
        final double x = c * entity.getColumnDistance();

        // Each cell copies base so that one cell's offset does not leak into the next.
        final Matrix4d mult = new Matrix4d(base);
        mult.mul(Util.translateMat(x, y, 0.0));
        mult.mul(s);
        mat[r * columns + c] = mult;
      }
    }

    d_ep.beginInsert(entity, entity.getBlockName(), mat);
    // The block contents are converted once per cell, each under its own matrix. Push and pop keep
    // the stack depth unchanged after each pass.
    for (int i = 0; i < mat.length; i++) {
      final Matrix4d m = mat[i];
      d_ep.pushInsertMatrix();
      d_ep.multInsertMatrix(m);
      convert(entity.getSubEntities(df), df, object);
      d_ep.popInsertMatrix();
    }
    d_ep.endInsert(entity, entity.getBlockName(), mat);

    popInsertColor();
  }


  /**
   * Adds a 3D face.
   * @param entity The entity.
   * @param points The points of the face.
   */
  protected abstract void add3DFace(Dxf3DFACE entity, Point3d... points);


  /**
   * Converts a 3D face.
   * @param dface   The DXF entity.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final Dxf3DFACE dface, final DxfFile df, final Object object) {
    incSupported(dface);
    if (!d_prefs.getBoolVal("dxf.import.3dface")) {
      return;
    }

    final Point3d[] dat = toP3d(dface.getCorners());
    // A repeated corner (e.g. a triangle stored as four corners) is removed. Fewer than three
    // distinct corners cannot form a face.
    final Point3d[] dat2 = Util3D.deleteDupPoints(0, true, dat);

    if (dat2.length < 3) {
      System.err.println("Could not convert 3DFACE: too few unique vertices");
      return;
    }

    add3DFace(dface, dat2);
  }


  /**
   * Converts a block.
   * @param entity  The block entity.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfBLOCK entity, final DxfFile df, final Object object) {
    incSupported(entity);

    if (!d_prefs.getBoolVal("dxf.import.block")) {
      return;
    }

    final Point3D bp = entity.getBasePoint();
    final Matrix4d mat = new Matrix4d();
    mat.setIdentity();
    // Translating by the negated base point maps the block's base point to the origin.
    mat.setTranslation(new Vector3d(-bp.x, -bp.y, -bp.z));

    d_ep.beginBlock(entity, entity.getBlockName(), mat);
    d_ep.pushInsertMatrix();
    d_ep.multInsertMatrix(mat);
    // Block contents are converted with null result data, not the caller's object.
    convert(entity.getEntities(), df, null);
    d_ep.popInsertMatrix();
    d_ep.endBlock(entity, entity.getBlockName(), mat);
  }


  /**
   * Adds a line.
   * @param line  The DXF line.
   * @param sp    The start point.
   * @param ep    The end point.
   */
  protected abstract void addLine(DxfLINE line, Point3d sp, Point3d ep);


  /**
   * Converts a line.
   * @param line    The DXF entity.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfLINE line, final DxfFile df, final Object object) {
    incSupported(line);
    if (!d_prefs.getBoolVal("dxf.import.line")) {
      return;
    }

    final Point3d sp = toP3d(line.getStartPoint());
    final Point3d ep = toP3d(line.getEndPoint());
    addLine(line, sp, ep);
  }


  /**
   * Adds a trace.
   * @param trace The DXF trace.
   * @param points The points of the trace.
   */
  protected abstract void addTrace(DxfTRACE trace, Point3d... points);


  /**
   * Converts a trace.
   * @param trace   The DXF entity.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfTRACE trace, final DxfFile df, final Object object) {
    incSupported(trace);
    if (!d_prefs.getBoolVal("dxf.import.trace")) {
      return;
    }

    final Point3D[] p3d = trace.getCorners();
    if (p3d.length != 4) {
      System.err.println("Invalid trace specified; it has " + p3d.length + " corners, but should have 4.");
      return;
    }
    // TRACE corners are stored in zig-zag order. Swapping the last two gives perimeter order, so
    // corners 0,1,2,3 become 0,1,3,2.
    final Point3d[] dat = new Point3d[4];
    dat[0] = toP3d(p3d[0]);
    dat[1] = toP3d(p3d[1]);
    dat[2] = toP3d(p3d[3]);
    dat[3] = toP3d(p3d[2]);
    addTrace(trace, dat);
  }


  /**
   * Adds a point.
   * @param point The DXF point.
   * @param pos The position of the point.
   */
  protected abstract void addPoint(DxfPOINT point, Point3d pos);


  /**
   * Converts a point.
   * @param point   The DXF entity.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfPOINT point, final DxfFile df, final Object object) {
    incSupported(point);
    if (!d_prefs.getBoolVal("dxf.import.point")) {
      return;
    }

    final Point3d pos = toP3d(point.getPosition());
    addPoint(point, pos);
  }


  /**
   * Converts an entity set to a list of the given type. If any of the entities
   * are not of the specified type, null is returned.
   * @param set The entity set.
   * @param type The entity type.
   * @param <T> The entity type.
   * @return A list of entities, or null.
   */
  private static <T> List<T> convertEntities(final DxfEntitySet set, final Class<T> type) {
    // Returns null at the first entity of another type; an empty set gives an empty list.
    final List<T> entities = new ArrayList<T>(set.getNrOfEntities());
    for (final Object entity : set.getEntities()) {
      if (!type.isInstance(entity)) {
        return null;
      }
      entities.add(type.cast(entity));
    }
    return entities;
  }


  /**
   * Adds a polygon mesh.
   * @param polyline The polyline entity.
   * @param vertices The vertices.
   * @param indices The face indices.
   */
  protected abstract void addPolygonMesh(DxfPOLYLINE polyline, Point3d[] vertices, int[] indices);


  /**
   * Converts a polyline to a polygon mesh.
   * @param polyline  The DXF polyline.
   * @param df        The DXF file.
   * @param object    The result data used for conversion.
   * @param closedU   True if the polyline is closed in the U direction.
   * @param closedV   True if the polyline is closed in the V direction.
   */
  private void convertAsPolygonMesh(final DxfPOLYLINE polyline, final DxfFile df, final Object object,
      final boolean closedU, final boolean closedV) {

    final int nrU = polyline.getNrCtrlU();
    final int nrV = polyline.getNrCtrlV();

    // At least two vertices per direction are needed to form a single cell.
    if (nrU < 2 || nrV < 2) {
      return;
    }

    final List<DxfVERTEX> entities = convertEntities(polyline.getVertices(), DxfVERTEX.class);
    if (entities == null) {
      System.err.println("Invalid entities specified for polygon mesh vertices.");
      return;
    }

    // The product is taken as long so a huge declared grid cannot overflow int. Vertices beyond
    // nrU * nrV are copied but no index refers to them.
    if (entities.size() < ((long) nrU * nrV)) {
      System.err.println("Not enough vertices are specified for polygon mesh.");
      System.err.println(entities.size() + " were given, but " + ((long) nrU * nrV) + " are needed.");
      return;
    }

    final Point3d[] vertices = new Point3d[entities.size()];
    for (int i = 0; i < entities.size(); i++) {
      final DxfVERTEX dv = entities.get(i);
      vertices[i] = toP3d(dv.getPosition());
    }

    // An open direction with n vertices has n - 1 cells; a closed one has n cells, the last
    // wrapping back to index 0. For example, nrU = 3 open and nrV = 4 closed give 2 x 4 = 8 quads
    // and 32 indices.
    final int numU = closedU ? nrU : (nrU - 1);
    final int numV = closedV ? nrV : (nrV - 1);
    final int[] indices = new int[numU * numV * 4];
    int i = 0;

    // One quad per grid cell; closed directions wrap around to the first row/column
    for (int r = 0; r < numU; r++) {
      // The modulo only wraps when the direction is closed, because an open direction stops one
      // row short.
      final int nextR = (r + 1) % nrU;
      // Vertices are laid out row by row with U as the row, so grid point (r, c) is at index r *
      // nrV + c.
      final int rs = r * nrV;
      final int rn = nextR * nrV;
      for (int c = 0; c < numV; c++) {
        final int nextC = (c + 1) % nrV;
        // Each quad lists (r,c), (r,c+1), (r+1,c+1), (r+1,c), giving every cell the same winding.
        indices[i++] = rs + c;
        indices[i++] = rs + nextC;
        indices[i++] = rn + nextC;
        indices[i++] = rn + c;
      }
    }

    addPolygonMesh(polyline, vertices, indices);
  }


  private int[] toIntArray(final Collection<Integer> collection) {
    final int[] result = new int[collection.size()];
    int i = 0;
    for (final Integer val : collection) {
      result[i++] = val.intValue();
    }
    return result;
  }


  /**
   * Adds a polyface mesh.
   * @param polyline The polyline entity.
   * @param vertices The vertices.
   * @param indices The vertex indices for each face type.
   */
  protected abstract void addPolyfaceMesh(DxfPOLYLINE polyline, Point3d[] vertices, int[][] indices);


  /**
   * Converts a polyline to a polyface mesh.
   * @param polyline  The DXF polyline.
   * @param df        The DXF file.
   * @param object    The result data used for conversion.
   */
  private void convertAsPolyfaceMesh(final DxfPOLYLINE polyline, final DxfFile df, final Object object) {

    final int numVertices = polyline.getNrPolyMeshKnots();
    final int numFaces = polyline.getNrPolyMeshFaces();
    // Both position vertices and face records are stored as VERTEX entities, so the list must hold
    // at least the sum of the two counts.
    final int totalVertices = numVertices + numFaces;

    final List<DxfVERTEX> entities = convertEntities(polyline.getVertices(), DxfVERTEX.class);
    if (entities == null) {
      System.err.println("Invalid entities specified for polygon mesh vertices.");
      return;
    }

    if (entities.size() < totalVertices) {
      System.err.println("Invalid polyface specified; not enough vertices: " +
          entities.size() + " provided, " + totalVertices + " needed.");
      return;
    }

    final List<Point3d> cVertices = new ArrayList<Point3d>(numVertices);
    final List[] cIndices = new List[4];
    for (int i = 0; i < cIndices.length; i++) {
      // List i collects the indices of faces with i + 1 corners, so its capacity is sized for
      // numFaces faces of that size.
      cIndices[i] = new ArrayList(numFaces * (i + 1));
    }

    int maxIndex = Integer.MIN_VALUE;
    for (final DxfVERTEX dv : entities) {
      final short flags = dv.getType();
      // Position vertices of a polyface mesh carry both bits 128 and 64 (192), while face records
      // carry 128 alone. The 192 test must come first, because a position vertex would also pass
      // the 128 test.
      if (testFlag(flags, (short) 192)) {
        // Found a vertex
        cVertices.add(toP3d(dv.getPosition()));

      } else if (testFlag(flags, (short) 128)) {
        // Found a face. Read indices.
        final int[] indices = dv.getReferences();

        int nrValid = 0;
        // The references end at the first zero. A face is filed by how many references it has: a
        // triangle goes to cIndices[2] and a quad to cIndices[3].
        for (; nrValid < indices.length; nrValid++) {
          if (indices[nrValid] == 0) {
            break;
          }
        }

        if (nrValid == 0) {
          // Face without any vertex references
          continue;
        }

        final List ind = cIndices[nrValid - 1];
        for (int i = 0; i < nrValid; i++) {
          // Face references are 1-based, and a negative value marks an invisible edge. The sign is
          // dropped and the value shifted to 0-based, so -3 becomes 2.
          final int index = Math.abs(indices[i]) - 1;
          if (index >= numVertices) {
            System.err.println("Bad polyface vertex index: " + index
                + ". The maximum possible is " + numVertices + ".");
            return;
          }
          ind.add(index);

          if (index > maxIndex) {
            maxIndex = index;
          }
        }
      }
    }

    // The check above compares against the declared vertex count; this one compares against the
    // vertices actually read. With no face records maxIndex stays at Integer.MIN_VALUE and this
    // check passes.
    if (maxIndex >= cVertices.size()) {
      System.err.println("Invalid polyface specified; not enough vertices exist to fulfill index requirements.");
      return;
    }

    // Entries stay null for face sizes that never occur, so addPolyfaceMesh can receive null
    // slots.
    final int[][] indices = new int[4][];
    for (int i = 0; i < 4; i++) {
      if (!cIndices[i].isEmpty()) {
        indices[i] = toIntArray(cIndices[i]);
      }
    }

    addPolyfaceMesh(polyline, cVertices.toArray(new Point3d[cVertices.size()]), indices);
  }


  /**
   * Adds a 3D polyline.
   * @param polyline The polyline entity.
   * @param vertices The vertices.
   */
  protected abstract void add3DPolyline(DxfPOLYLINE polyline, Point3d... vertices);


  /**
   * Converts a polyline to a 3D polyline.
   * @param polyline  The DXF polyline.
   * @param df        The DXF file.
   * @param object    The result data used for conversion.
   * @param closed    True if the polyline is closed, otherwise false.
   */
  private void convertAs3DPolyline(final DxfPOLYLINE polyline, final DxfFile df,
      final Object object, final boolean closed) {

    final List<DxfVERTEX> entities = convertEntities(polyline.getVertices(), DxfVERTEX.class);
    if (entities == null) {
      System.err.println("Invalid entities specified for polygon mesh vertices.");
      return;
    }

    if (entities.size() < 2) {
      return;
    }

    final List<Point3d> vertices = new ArrayList<Point3d>();
    for (int i = 0; i < entities.size(); i++) {
      final DxfVERTEX dv = entities.get(i);
      // Only vertices flagged 32 are kept; other vertex records in the set are skipped.
      if (testFlag(dv.getType(), (short) 32)) {
        vertices.add(toP3d(dv.getPosition()));
      }
    }

    if (closed) {
      // A closed polyline repeats its first point at the end as the same Point3d instance.
      vertices.add(vertices.get(0));
    }

    add3DPolyline(polyline, vertices.toArray(new Point3d[vertices.size()]));
  }


  /**
   * Starts a 2D polyline.
   * @param entity The entity.
   * @param transform The transformation matrix.
   * @param start The first vertex.
   */
  protected abstract void beginPolyline2D(DxfEntity entity, Matrix4d transform, Point2d start);


  /**
   * Adds a segment of a 2D polyline.
   * @param entity The entity.
   * @param vertex The end point of the segment.
   */
  protected abstract void addPolyline2DSeg(DxfEntity entity, Point2d vertex);


  /**
   * Adds a curved segment of a 2D polyline.
   * @param entity The entity.
   * @param vertex The end point of the segment.
   * @param bulge The bulge amount.
   */
  protected abstract void addPolyline2DBulge(DxfEntity entity, Point2d vertex, double bulge);


  /**
   * Ends a 2D polyline.
   * @param entity The entity.
   * @param close True if the polyline should be closed.
   */
  protected abstract void endPolyline2D(DxfEntity entity, boolean close);


  /**
   * Adds a segment to a 2D polyline.
   * @param polyline The polyline.
   * @param v1 The start vertex, which also holds the bulge.
   * @param v2 The end vertex.
   * @param xform The transformation applied to the vertex positions.
   */
  private void add2DPolylineSeg(final DxfPOLYLINE polyline, final DxfVERTEX v1, final DxfVERTEX v2, final Transformation3D xform) {
    final Point3D s = new Point3D(v1.getPosition());
    final Point3D e = new Point3D(v2.getPosition());
    xform.transform(s);
    xform.transform(e);

    // The bulge belongs to the segment starting at v1; zero means a straight segment.
    final double bulge = v1.getBulge();
    if (bulge == 0.0) {
      addPolyline2DSeg(polyline, new Point2d(e.x, e.y));
    } else {
      addPolyline2DBulge(polyline, new Point2d(e.x, e.y), bulge);
    }
  }


  /**
   * Converts a polyline to a 2D polyline.
   * @param polyline  The DXF polyline.
   * @param df        The DXF file.
   * @param object    The result data used for conversion.
   * @param closed    True if the polyline is closed, otherwise false.
   */
  private void convertAs2DPolyline(final DxfPOLYLINE polyline, final DxfFile df, final Object object,
      final boolean closed) {

    final List<DxfVERTEX> entities = convertEntities(polyline.getVertices(), DxfVERTEX.class);
    if (entities == null) {
      System.err.println("Invalid entities specified for polygon mesh vertices.");
      return;
    }

    if (entities.size() < 2) {
      return;
    }

    // Every vertex goes through this same inverse transform. Only x and y reach the 2D calls, and
    // the first vertex's z becomes the height set by mat.
    final Transformation3D t3d = polyline.getArbitraryAxisTransformationOrUnity().getInverse();
    final Point3D first = new Point3D(entities.get(0).getPosition());
    t3d.transform(first);

    // Multiply all points in the polyline by this matrix:
    final Matrix4d mat = Util.translateMat(0.0, 0.0, first.z);

    beginPolyline2D(polyline, mat, new Point2d(first.x, first.y));
    for (int i = 0; i < (entities.size() - 1); i++) {
      final DxfVERTEX v1 = entities.get(i);
      final DxfVERTEX v2 = entities.get(i + 1);
      add2DPolylineSeg(polyline, v1, v2, t3d);
    }

    boolean close = false;
    if (closed) {
      // Only close the polyline if the last vertex differs from the first.
      final DxfVERTEX last = entities.get(entities.size() - 1);
      final DxfVERTEX first2 = entities.get(0);
      // The positions must match exactly. A closed polyline whose last vertex repeats the first
      // gets no closing segment.
      if (!last.getPosition().equals(first2.getPosition())) {
        // Find out if a curved end to start protrudes
        if (last.getBulge() == 0.0) {
          close = true;
        } else {
          // A curved closing segment is added explicitly and close stays false, so endPolyline2D
          // does not draw a straight chord as well.
          add2DPolylineSeg(polyline, last, first2, t3d);
        }
      }
    }

    endPolyline2D(polyline, close);
  }


  /**
   * Tests a (bit valued) flag value for the presence of a particular flag.
   * @param value The flags value.
   * @param flag The flag to test.
   * @return True if the flags value has the flag.
   */
  private static boolean testFlag(final short value, final short flag) {
    return (value & flag) == flag;
  }


  /**
   * Converts a polyline.
   * @param polyline  The DXF polyline.
   * @param df        The DXF file.
   * @param object    The result data used for conversion.
   */
  public void convert(final DxfPOLYLINE polyline, final DxfFile df, final Object object) {
    incSupported(polyline);
    if (!d_prefs.getBoolVal("dxf.import.polyline")) {
      return;
    }

    // Bit 1 means closed (in U for meshes) and bit 32 means closed in V. The polyface bit 64 is
    // tested before the mesh bit 16.
    final short type = polyline.getType();
    // Order of type testing:
    // 1. Polyface mesh
    // 2. Polygon mesh
    // 3. 3D polyline
    // 4. 2D polyline
    if (testFlag(type, (short) 64)) {
      convertAsPolyfaceMesh(polyline, df, object);

    } else if (testFlag(type, (short) 16)) {
      convertAsPolygonMesh(polyline, df, object, testFlag(type, (short) 1),
          testFlag(type, (short) 32));

    } else if (testFlag(type, (short) 8)) {
      convertAs3DPolyline(polyline, df, object, testFlag(type, (short) 1));

    } else {
      convertAs2DPolyline(polyline, df, object, testFlag(type, (short) 1));
    }
  }


  /**
   * Adds a segment to a 2D LW polyline.
   * @param polyline The polyline.
   * @param v1 The first vertex.
   * @param v2 The second vertex.
   */
  private void addLwPolylineSeg(final DxfLWPOLYLINE polyline, final LwVertex v1, final LwVertex v2) {
    final double bulge = v1.getBulge();
    if (bulge == 0.0) {
      addPolyline2DSeg(polyline, new Point2d(v2.getX(), v2.getY()));
    } else {
      addPolyline2DBulge(polyline, new Point2d(v2.getX(), v2.getY()), bulge);
    }
  }


  /**
   * Converts an LW polyline.
   * @param polyline The DXF polyline.
   * @param df The DXF file.
   * @param object The result data used for conversion.
   */
  public void convert(final DxfLWPOLYLINE polyline, final DxfFile df, final Object object) {
    incSupported(polyline);
    if (!d_prefs.getBoolVal("dxf.import.lwpolyline")) {
      return;
    }

    final LwVertex[] vertices = polyline.getVertices();
    if (vertices.length < 2) {
      return;
    }

    // Identity: LW vertex coordinates are passed on unchanged.
    final Matrix4d mat = new Matrix4d();
    mat.setIdentity();
    final LwVertex firstVertex = vertices[0];
    beginPolyline2D(polyline, mat, new Point2d(firstVertex.getX(), firstVertex.getY()));
    for (int i = 0; i < (vertices.length - 1); i++) {
      addLwPolylineSeg(polyline, vertices[i], vertices[i + 1]);
    }

    boolean close = false;
    // Only close the polyline if the last vertex differs from the first.
    if ((polyline.getType() & 1) == 1) {
      final LwVertex lastVertex = vertices[vertices.length - 1];
      if (!lastVertex.getPosition().equals(firstVertex.getPosition())) {
        // Find out if a curved end to start protrudes
        if (lastVertex.getBulge() == 0.0) {
          close = true;
        } else {
          addLwPolylineSeg(polyline, lastVertex, firstVertex);
        }
      }
    }

    endPolyline2D(polyline, close);
  }


  /**
   * Counts a spline as unsupported; splines are not converted.
   * @param spline  The spline.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfSPLINE spline, final DxfFile df, final Object object) {
    // Splines are always counted as unsupported, whether or not the setting is on.
    incUnsupported(spline);
    if (!d_prefs.getBoolVal("dxf.import.spline")) {
      return;
    }

  }


  /**
   * Adds a solid.
   * @param solid The DXF solid.
   * @param points The points of the solid.
   */
  protected abstract void addSolid(DxfSOLID solid, Point3d... points);


  /**
   * Converts a solid.
   * @param solid   The DXF entity.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfSOLID solid, final DxfFile df, final Object object) {
    incSupported(solid);
    if (!d_prefs.getBoolVal("dxf.import.solid")) {
      return;
    }

    final Point3D p3d[] = solid.getCorners();
    final int numPoints = p3d.length;

    if (numPoints < 3) {
      return;
    }

    int numCorners = p3d.length;
    // A fourth corner equal to the third encodes a triangle.
    if (p3d.length == 4 && p3d[3].equals(p3d[2])) {
      // Convert to triangle
      numCorners = 3;
    }
    final Point3d[] dat = new Point3d[numCorners];
    if (numCorners == 3) {
      for (int i = 0; i < numCorners; i++) {
        dat[i] = toP3d(p3d[i]);
      }
    } else if (numCorners == 4) {
      // The same zig-zag to perimeter reordering as for TRACE.
      dat[0] = toP3d(p3d[0]);
      dat[1] = toP3d(p3d[1]);
      dat[2] = toP3d(p3d[3]);
      dat[3] = toP3d(p3d[2]);
    }

    addSolid(solid, dat);
  }


  /**
   * Adds a circle.
   * @param circle The DXF circle.
   * @param transform The circle transform.
   * @param radius The circle radius.
   */
  protected abstract void addCircle(DxfEntity circle, Matrix4d transform, double radius);


  /**
   * Adds a circular arc.
   * @param arc The DXF arc.
   * @param transform The circle transform.
   * @param radius The arc radius.
   * @param startAngle The angle to the start of the arc.
   * @param endAngle The angle to the end of the arc.
   */
  protected abstract void addCirclularArc(DxfEntity arc, Matrix4d transform, double radius,
      double startAngle, double endAngle);


  /**
   * Converts a circle.
   * @param circle  The DXF entity.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfCIRCLE circle, final DxfFile df, final Object object) {
    incSupported(circle);
    if (!d_prefs.getBoolVal("dxf.import.circle")) {
      return;
    }

    final Point3D p3d = circle.getCenter();
    final double r = circle.getRadius();

    // Only the position goes into the matrix; the radius is passed separately.
    final Matrix4d mat = Util.translateMat(p3d.x, p3d.y, p3d.z);
    addCircle(circle, mat, r);
  }


  /**
   * Converts an arc.
   * @param arc     The DXF arc.
   * @param df      The DXF file.
   * @param object  The result data used for conversion.
   */
  public void convert(final DxfARC arc, final DxfFile df, final Object object) {
    incSupported(arc);
    if (!d_prefs.getBoolVal("dxf.import.arc")) {
      return;
    }

    final double sa = arc.getStartAngle();
    final double ea = arc.getEndAngle();
    // Equal angles produce nothing. They are not treated as a full circle, even though a zero
    // difference would pass isFullAngle.
    if (sa == ea) {
      return;
    }

    final double rd = arc.getRadius();
    final Point3D c = arc.getCenter();

    final Matrix4d mat = Util.translateMat(c.x, c.y, c.z);
    if (!isFullAngle(sa, ea)) {
      addCirclularArc(arc, mat, rd, sa, ea);
    } else {
      addCircle(arc, mat, rd);
    }
  }


  /**
   * Only x and y of the vectors enter the angle.
   */
  private static double angle(final Vector3D a, final Vector3D b) {
    return Util2D.sAngle(a.x, a.y, b.x, b.y);
  }


  /**
   * Only remainders at or just above a whole multiple count. For example, a difference of -2π
   * gives div = -1 and remainder 0, so it counts. A value a hair below 2π gives a remainder near 1
   * and is not a multiple.
   */
  private static boolean is2PIMultiple(final double a) {
    final double div = a / PI2;
    final double rem = div - Math.floor(div);
    return (rem <= 1e-12);
  }


  private static boolean isFullAngle(final double a1, final double a2) {
    final double diff = a1 - a2;
    return is2PIMultiple(diff);
  }


  /**
   * Adds an ellipse.
   * @param ellipse The DXF ellipse.
   * @param transform The transformation.
   * @param majorDiameter The major diameter.
   * @param minorDiameter The minor diameter.
   */
  protected abstract void addEllipse(DxfELLIPSE ellipse, Matrix4d transform,
      double majorDiameter, double minorDiameter);


  /**
   * Adds an elliptical arc.
   * @param ellipse The DXF arc.
   * @param transform The circle transform.
   * @param majorDiameter The arc major diameter.
   * @param minorDiameter The arc minor diameter.
   * @param startAngle The angle to the start of the arc.
   * @param endAngle The angle to the end of the arc.
   */
  protected abstract void addEllipticalArc(DxfELLIPSE ellipse, Matrix4d transform,
      double majorDiameter, double minorDiameter, double startAngle, double endAngle);


  public void convert(final DxfELLIPSE ellipse, final DxfFile dxfFile, final Object object) {
    incSupported(ellipse);
    if (!d_prefs.getBoolVal("dxf.import.ellipse")) {
      return;
    }

    final double a1 = ellipse.getStartAngle();
    final double a2 = ellipse.getEndAngle();
    if (a1 == a2) {
      return;
    }

    // Copies are made so that transforming them in place leaves the entity's own vectors
    // untouched.
    final Vector3D dir = new Vector3D(ellipse.getAxisDir());
    final Point3D centre = new Point3D(ellipse.getCenter());

    final Transformation3D t3d = ellipse.getArbitraryAxisTransformationOrUnity().getInverse();
    t3d.transform(dir);
    t3d.transform(centre);

    // The angle is the signed rotation of the major axis from the x axis in the xy plane; z is
    // ignored.
    final double angle = angle(s_xAxis, dir);
    // The axis vector's length is the major radius. For an axis (3,4,0) with ratio 0.5, majR = 5
    // and minR = 2.5, so the diameters passed are 10 and 5.
    final double majR = dir.length();
    final double minR = majR * ellipse.getAspectRatio();

    final Matrix4d mat = Util.translateMat(centre.x, centre.y, centre.z);
    // Post-multiplied, so the shape is rotated about its centre first and then moved to it.
    mat.mul(Util.rotMat(0.0, 0.0, 1.0, angle));
    if (!isFullAngle(a1, a2)) {
      addEllipticalArc(ellipse, mat, majR * 2.0, minR * 2.0, a1, a2);
    } else {
      addEllipse(ellipse, mat, majR * 2.0, minR * 2.0);
    }
  }


  private static String toString(final Transformation3D m) {
    // The 16 components are read row by row, c[i * 4 + j] being row i, column j.
    final double[] c = m.getComponents();
    String result = "";
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        result += ( c[i * 4 + j] + " " );
      }
      result += "\n";
    }
    return result;
  }


  public static abstract class AEntryPoint implements IEntryPoint {

    private final Settings d_settings;
    private final Stack<Matrix4d> d_insertXforms3d;


    public AEntryPoint(final Settings prefs) {
      this(prefs, null);
    }


    public AEntryPoint(final Settings prefs, final Matrix4d xform) {
      d_settings = prefs;
      d_insertXforms3d = new Stack<Matrix4d>();
      final Matrix4d base;
      if (xform == null) {
        base = new Matrix4d();
        base.setIdentity();
      } else {
        base = xform;
      }
      // The stack's bottom entry is the base transform. updateSettings then pushes a second entry
      // holding base times the unit scale.
      d_insertXforms3d.push(base);
      updateSettings(d_settings);
    }


    protected Settings getPrefs() {
      return d_settings;
    }


    private Matrix4d getUnitScaleXform(final Settings prefs) {
      final double factor = prefs.getUnitVal("dxf.import.unit")
          .getConverterTo(prefs.getUnitVal("dxf.store.unit")).convert(1.0);
      return Util.scaleMat(factor, factor, factor);
    }


    public void updateSettings(final Settings prefs) {
      // With only the base and unit-scale entries, the old scale entry is replaced. With inserts
      // still open (size above 2) the update is refused, so nested transforms are never rebuilt on
      // a stale scale.
      if (d_insertXforms3d.size() == 2) {
        d_insertXforms3d.pop();
      } else if (d_insertXforms3d.size() != 1) {
        System.err.println("Trying to update unit transform with non-empty transform stack.");
        return;
      }
      pushInsertMatrix();
      multInsertMatrix(getUnitScaleXform(prefs));
    }


    public void pushInsertMatrix() {
      // A clone is pushed so that multiplying the new top cannot alter the entry below it.
      d_insertXforms3d.push((Matrix4d) d_insertXforms3d.peek().clone());
    }


    public void popInsertMatrix() {
      d_insertXforms3d.pop();
    }


    public void multInsertMatrix(final Matrix4d mat) {
      // Post-multiplication: mat acts on points before the transforms already on the stack.
      d_insertXforms3d.peek().mul(mat);
    }


    /**
     * Returns the live top matrix; changing it changes the stack.
     */
    public Matrix4d getInsertMatrix() {
      return d_insertXforms3d.peek();
    }
  }


  /**
   * Abstract entry point.
   */
  public interface IEntryPoint {

    /**
     * Pushes a copy of the current insert matrix to the stack.
     */
    void pushInsertMatrix();


    /**
     * Pops an insert matrix from the stack.
     */
    void popInsertMatrix();


    /**
     * Multiplies the current insert matrix with another matrix. Inserts can be nested
     * in which case matrices are multiplied on top of each other.
     * @param mat The matrix to concatenate with.
     */
    void multInsertMatrix(Matrix4d mat);


    /**
     * Starts conversion of an INSERT entity. The inserted block is converted once
     * for each row and column entry, with that entry's matrix pushed onto the
     * insert matrix stack, until <code>endInsert</code> is called.
     * @param insert The container entity.
     * @param name The name of the inserted block.
     * @param mat The 3D transformations, one per row and column entry in the
     * INSERT entity. Scaling is applied first, then the row/column offset, the
     * rotation and the translation to the insert point.
     */
    void beginInsert(DxfINSERT insert, String name, Matrix4d[] mat);


    /**
     * Ends conversion of an INSERT entity.
     * @param entity The container entity.
     * @param name The name of the inserted block.
     * @param mat The 3D transformations, one per row and column entry in the
     * INSERT entity.
     */
    void endInsert(DxfINSERT entity, String name, Matrix4d[] mat);


    /**
     * Begins conversion of a block. The block's entities are converted
     * until <code>endBlock()</code> is called.
     * @param block The block entity.
     * @param blockName The name of the block.
     * @param mat The 3D transformation moving the block's base point to the origin.
     */
    void beginBlock(DxfBLOCK block, String blockName, Matrix4d mat);


    /**
     * Ends conversion of a block.
     * @param entity The block entity.
     * @param name The name of the block.
     * @param mat The 3D transformation moving the block's base point to the origin.
     */
    void endBlock(DxfBLOCK entity, String name, Matrix4d mat);
  }
}
