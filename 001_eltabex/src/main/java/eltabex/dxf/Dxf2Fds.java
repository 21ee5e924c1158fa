/*
 * Turns DXF entities, handed in through the ADxfImportCvt callbacks, into FDS objects placed under
 * a root composite. Faces, solids, traces and meshes become Obstruction geometry with the
 * preferred material and the entity colour. Lines, 3D polylines, polyface wall segments and
 * straight 2D polyline segments become extruded wall obstructions, built only when the
 * "dxf.import.linesToWalls" preference is on. The nested EntryPoint decides where each object
 * lands (open block or insert, then layer, then root) and caches each block's geometry so every
 * later INSERT can replay it. 2D polylines keep state in the t_pl2d fields, so beginPolyline2D,
 * its segment calls and endPolyline2D must come in that order.
 */
package eltabex.dxf;

import de.caff.dxf.file.Dxf3DFACE;
import de.caff.dxf.file.DxfARC;
import de.caff.dxf.file.DxfBLOCK;
import de.caff.dxf.file.DxfCIRCLE;
import de.caff.dxf.file.DxfELLIPSE;
import de.caff.dxf.file.DxfEntities;
import de.caff.dxf.file.DxfEntity;
import de.caff.dxf.file.DxfEntitySet;
import de.caff.dxf.file.DxfException;
import de.caff.dxf.file.DxfFile;
import de.caff.dxf.file.DxfINSERT;
import de.caff.dxf.file.DxfLINE;
import de.caff.dxf.file.DxfPOINT;
import de.caff.dxf.file.DxfPOLYLINE;
import de.caff.dxf.file.DxfSOLID;
import de.caff.dxf.file.DxfTRACE;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.GeomUtil;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Obstruction;
import eltabex.geom.Geometry;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.WallGeom;
import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class Dxf2Fds extends ADxfImportCvt {

	/**
	 * Collects the walls of the 2D polyline being converted; it is set only between
	 * beginPolyline2D and endPolyline2D.
	 */
	private FDSComposite t_pl2dGroup = null;
	/**
	 * First vertex, kept so a closed polyline can add its last-to-first segment.
	 */
	private Point3d t_pl2dFirst = null;
	/**
	 * End of the last segment, which is the start of the next one.
	 */
	private Point3d t_pl2dPrev = null;
	/**
	 * Insert matrix times entity-plane matrix times polyline transform, built once per polyline.
	 */
	private Matrix4d t_pl2dXform = null;

	public Dxf2Fds(Settings settings, FDSComposite root) {
		super(settings, new EntryPoint(settings, root));
	}

	/**
	 * Casts the base class entry point back to the EntryPoint type that the constructor hands to
	 * the superclass.
	 */
	public EntryPoint ep() {
		return (EntryPoint)this.getEntryPoint();
	}

	/**
	 * Tolerance is one thousandth of the entity's bounding sphere radius; for example, radius 500
	 * gives 0.5, so 10.0 and 10.4 count as the same.
	 */
	private static boolean same(double n1, double n2, DxfEntity entity, DxfFile file) {
		double tolerance = entity.getBoundingBox(file).getSphereRadius() / 1000;

		double delta = Math.abs( n2 - n1 );

		return delta <= tolerance;
	}

	/**
	 * Falls back to the layer's line type when the entity has none, an empty name or "BYLAYER".
	 */
	private static String getLineType(DxfEntity entity) {
		String ltType = entity.getLtypeName();

		if( ltType == null || ltType.length() == 0 || ltType.equals("BYLAYER") ) {

			ltType = entity.getLayer().getLineTypeName();

		}

		return ltType;
	}

	/**
	 * A null matrix counts as identity, so callers can pass no transform at all.
	 */
	private static boolean isIdentity(Matrix4d xform) {
		return xform == null || GeomConstants.IDENTITY4d.equals(xform);
	}

	private static IGeom transform(IGeom geom, Matrix4d xform) {

		// Identity returns the very same geometry object with no transform call.
		if( isIdentity(xform) ) { return geom; }

		return geom.transform(xform, IGeom.XformOp.RETAINED);
	}

	private void add(DxfEntity entity, IGeom geom) {
		// With no extra matrix, EntryPoint applies only the current insert matrix.
		this.add(entity, geom, null);
	}

	private void add(DxfEntity entity, IGeom geom, Matrix4d xform) {

		Color c = this.getColor(entity);
		// EntryPoint.insert takes a colour array (one colour, or one per primitive), so the single
		// entity colour is wrapped.
		Color[] colors = new Color[]{ c };

		ep().insert(entity, geom, colors, xform);

	}

	/**
	 * With use_entity_plane the points are taken as coordinates in the entity's plane and are
	 * mapped to world by the plane's local-to-world matrix; only the first three points are used.
	 */
	public void addTriangle(DxfEntity entity, boolean use_entity_plane, Point3d... points) {

		Matrix4d xform = null;

		if( use_entity_plane ) {

			Plane3d plane = this.getPlane(entity);

			xform = Util.getLocalToWorldXform(plane);

		}

		Triangle t = new Triangle(points[0], points[1], points[2]);

		this.add(entity, t, xform);

	}

	/**
	 * The points are taken in the entity plane when use_entity_plane is set. With more than three
	 * points, only the fourth is tested against the plane of the first three: within 1e-6 builds
	 * one polygon, otherwise a two-triangle mesh.
	 */
	private void addPolygon(DxfEntity entity, boolean use_entity_plane, Point3d... points) {

		Matrix4d xform = null;

		if( use_entity_plane ) {

			Plane3d plane = this.getPlane(entity);

			xform = Util.getLocalToWorldXform(plane);

		}

		IGeom geom = null;

		boolean planar = true;

		if( points.length > 3 ) {

			Plane3d plane = Util3D.simplePolygonPlane(Arrays.asList(new Point3d[]{ points[0], points[1], points[2] }));

			// In that case the entity adds no geometry at all.
			if( plane == null ) { return; } // points are colinear

			double tolerance = 1e-6;

			// For example, a fourth point 2e-6 off the plane counts as non-planar.
			planar = theUtil.eq0(plane.distance(points[3]), tolerance);
			
		}

		if( planar ) {
			geom = PolyUtil.newPoly(points);
		} else {

			// split the non-planar quad into two triangles
			int[] indices = new int[] { 0, 1, 2, 0, 2, 3 };

			geom = new Mesh(points, indices, (byte) 2, 0);

		}

		this.add(entity, geom, xform);

	}

	/**
	 * Returns null when the wall preference is off or when the transformed endpoints differ in
	 * height by more than 0.001. Otherwise it builds a wall from start to end with its base at
	 * p1's height, using the wall height and width preferences converted to Geometry.LU.
	 */
	private Obstruction constructWall(DxfEntity entity, Matrix4d xform, String name, Point3d p1, Point3d p2) {

		if( !this.getPrefs().getBoolVal("dxf.import.linesToWalls") ) { return null; }

		// The copies keep the in-place transform below from moving the caller's points, such as
		// t_pl2dPrev, which the next segment reuses.
		p1 = new Point3d(p1);
		p2 = new Point3d(p2);

		xform.transform(p1);
		xform.transform(p2);

		double z_tol = 0.001;

		// For example, heights 0 and 0.0005 pass, while 0 and 0.01 give no wall.
		if( Math.abs(p1.z-p2.z) > z_tol ) { return null; }

		final UnitDouble wht = this.getPrefs().getUDVal("dxf.import.wallht");
		final UnitDouble wwd = this.getPrefs().getUDVal("dxf.import.wallwid");

		Surface wmat = this.getPrefs().getVal("dxf.import.material", Surface.class);

		double th = wwd.getValue(Geometry.LU);
		double z = p1.z;
		double ht = wht.getValue(Geometry.LU);
		Point2d start = new Point2d(p1.x, p1.y);
		Point2d end = new Point2d(p2.x, p2.y);

		// The wall runs from z up to z + ht; with p1.z = 0 and a height of 3 it spans 0 to 3.
		WallGeom wall = new WallGeom(start, end, z, z + ht, th);

		Obstruction obs = new Obstruction(name, wall, new Surface[]{ wmat });

		obs.setOptions(2, true);
		obs.setColors( this.getColor(entity) );

		return obs;
	}

	/**
	 * Uses the current insert matrix and adds the wall straight to the insert node, with no
	 * grouping.
	 */
	private void addWall(DxfEntity entity, Point3d p1, Point3d p2) {

		Matrix4d xform = ep().getInsertMatrix();

		String name = ADxfImportCvt.getName(entity);

		Obstruction obs = this.constructWall(entity, xform, name, p1, p2);

		if( obs != null ) {

			ep().insert(entity, obs);

		}

	}

	@Override
	protected void add3DFace(Dxf3DFACE dxf, Point3d... points) {
		this.addPolygon(dxf, false, points);
	}

	/**
	 * faces holds index arrays by kind: [0] points (ignored), [1] vertex pairs for wall segments,
	 * [2] triangles, [3] quads; a null entry is skipped.
	 */
	@Override
	protected void addPolyfaceMesh(DxfPOLYLINE dxf, Point3d[] vertices, int[][] faces) {

		// points

		if( faces[0] != null ) {
			// do nothing yet
		}

		// wall segments

		if( faces[1] != null ) {

			String name = ADxfImportCvt.getName(dxf);
			FDSComposite obs_group = new FDSComposite(name);
			String seg_str = " [" + Intl.__("segment") + "]";

			// Steps over index pairs; for example, {0,1,1,2} gives walls v0-v1 and v1-v2.
			for( int i = 0; i < faces[1].length; i += 2 ) {

				int v1 = faces[1][i+0];
				int v2 = faces[1][i+1];

				Obstruction obs = this.constructWall(dxf, ep().getInsertMatrix(), name + seg_str, vertices[v1], vertices[v2]);

				if( obs != null ) {

					obs_group.taskAdd(obs).run();

				}

			}

			// The group is inserted only if at least one wall was built, so no empty group
			// appears.
			if( obs_group.size() > 0 ) {

				ep().insert(dxf, obs_group);

			}

		}

		// triangles

		if( faces[2] != null ) {

			IGeom tris = new Mesh(vertices, faces[2], (byte) 2, 0);
			
			this.add(dxf, tris);

		}

		// quads

		if( faces[3] != null ) {

			IGeom quads = new Mesh(vertices, faces[3], (byte) 3, 0);
			
			this.add(dxf, quads);

		}

	}

	@Override
	protected void addPolygonMesh(DxfPOLYLINE dxf, Point3d[] points, int[] indices) {

		// The whole polygon mesh becomes one Mesh built from the given index array.
		IGeom geom = new Mesh(points, indices, (byte) 3, 0);

		this.add(dxf, geom);

	}

	@Override
	protected void addSolid(DxfSOLID dxf, Point3d... points) {
		// Solids take their points in the entity plane; 3D faces and traces pass false and use the
		// points as given.
		this.addPolygon(dxf, true, points);
	}

	@Override
	protected void addTrace(DxfTRACE dxf, Point3d... points) {
		this.addPolygon(dxf, false, points);
	}

	@Override
	protected void add3DPolyline(DxfPOLYLINE dxf, Point3d... points) {

		// Each pair of neighbouring points gives one wall, so n points give n-1 walls and no
		// closing segment; fewer than two points give nothing.
		for( int i = 0; i < points.length - 1; i++ ) {

			this.addWall(dxf, points[i+0], points[i+1]);

		}

	}

	@Override
	protected void addLine(DxfLINE dxf, Point3d p1, Point3d p2) {
		this.addWall(dxf, p1, p2);
	}

	/**
	 * Circles, arcs, ellipses and points produce no geometry through these callbacks; the convert
	 * overrides further down count such entities as unsupported.
	 */
	@Override
	protected void addCircle(DxfEntity dxf, Matrix4d xform, double radius) {

	}

	@Override
	protected void addCirclularArc(DxfEntity dxf, Matrix4d xform, double radius, double startAngle, double sweepAngle) {

	}

	@Override
	protected void addEllipse(DxfELLIPSE dxf, Matrix4d xform, double major, double minor) {

	}

	@Override
	protected void addEllipticalArc(DxfELLIPSE dxf, Matrix4d xform, double major, double minor, double startAngle,
			double endAngle) {

	}

	@Override
	protected void addPoint(DxfPOINT dxf, Point3d p) {

	}

	/**
	 * Because vecmath mul multiplies on the right, a point is mapped first by xform, then from the
	 * entity plane to world, then by the insert matrix.
	 */
	@Override
	protected void beginPolyline2D(DxfEntity dxf, Matrix4d xform, Point2d begin) {

		t_pl2dGroup  = new FDSComposite( ADxfImportCvt.getName(dxf) );
		t_pl2dXform = new Matrix4d( ep().getInsertMatrix() );
		t_pl2dXform.mul( Util.getLocalToWorldXform(this.getPlane(dxf)) );
		t_pl2dXform.mul(xform);

		t_pl2dPrev = new Point3d(begin.x, begin.y, 0);
		// Sharing one object here is fine because constructWall copies its points before
		// transforming them.
		t_pl2dFirst = t_pl2dPrev;

	}

	/**
	 * Arc segments with a bulge add no wall.
	 */
	@Override
	protected void addPolyline2DBulge(DxfEntity dxf, Point2d end, double bulge) {

	}

	/**
	 * Each straight segment becomes a wall from t_pl2dPrev to end, named after the group plus the
	 * localised segment tag.
	 */
	@Override
	protected void addPolyline2DSeg(DxfEntity dxf, Point2d end) {

		String seg_str = " [" + Intl.__("segment") + "]";

		Point3d cur = new Point3d(end.x, end.y, 0);

		Obstruction obs = this.constructWall(dxf, t_pl2dXform, t_pl2dGroup.getName() + seg_str, t_pl2dPrev, cur);

		if( obs != null ) {

			t_pl2dGroup.taskAdd(obs).run();

		}

		// Advances even when constructWall returned null, so the next segment still starts at this
		// vertex.
		t_pl2dPrev = cur;

	}

	@Override
	protected void endPolyline2D(DxfEntity dxf, boolean closed) {

		// A closed polyline gets one more wall, from the last vertex back to the first.
		if( closed ) {

			String seg_str = " [" + Intl.__("segment") + "]";

			Obstruction obs = this.constructWall(dxf, t_pl2dXform, t_pl2dGroup.getName() + seg_str, t_pl2dPrev, t_pl2dFirst);

			if( obs != null ) {

				t_pl2dGroup.taskAdd(obs).run();

			}

		}

		if( t_pl2dGroup.size() > 0 ) {

			FDSObject data = t_pl2dGroup;

			// A lone wall is inserted on its own, renamed to the polyline name without the segment
			// tag, rather than wrapped in a one-member group.
			if( t_pl2dGroup.size() == 1 ) {

				FDSObject obj = t_pl2dGroup.iterator().next();

				obj.taskSetName(t_pl2dGroup.getName()).run();

				data = obj;

			}

			ep().insert(dxf, data);

		}

		// Reset so no state carries into the next polyline.
		t_pl2dGroup = null;
		t_pl2dPrev = null;
		t_pl2dFirst = null;
		t_pl2dXform = null;

	}

	@Override
	public void convert(DxfELLIPSE dxf, DxfFile file, Object data) {
		// These shapes are counted as unsupported, not converted.
		this.incUnsupported(dxf);

	}

	@Override
	public void convert(DxfCIRCLE dxf, DxfFile file, Object data) {
		this.incUnsupported(dxf);

	}

	@Override
	public void convert(DxfARC dxf, DxfFile file, Object data) {
		this.incUnsupported(dxf);

	}

	@Override
	public void convert(DxfPOINT dxf, DxfFile file, Object data) {
		this.incUnsupported(dxf);

	}

	/**
	 * Chooses where each converted object goes in the FDS tree and records block geometry for
	 * replay by later INSERTs.
	 */
	public static class EntryPoint extends ADxfImportCvt.AEntryPoint {

		private final FDSComposite d_root;

		/**
		 * Layer name to composite; each one is created on first use and added directly under
		 * d_root.
		 */
		private final Map<String, FDSComposite> d_layerMap;
		/**
		 * Composites of the open blocks and inserts; the top one receives new objects.
		 */
		private final Stack<FDSComposite> d_compStack;

		/**
		 * Block name to captured geometry; a null value still marks the block as seen, since the
		 * check uses containsKey.
		 */
		private final Map<String, DispGeom> d_blockMap;
		/**
		 * One entry per open block: true while that block's geometry is being captured, false when
		 * its name was already mapped.
		 */
		private final Stack<Boolean> d_convertBlockStack;
		/**
		 * One collector per capturing block; it is pushed and popped together with a true entry on
		 * d_convertBlockStack.
		 */
		private final Stack<TempBlock> d_blockStack;

		public EntryPoint(Settings settings, FDSComposite root) {
			super(settings);

			d_root = root;

			d_layerMap = new HashMap<String, FDSComposite>();
			d_compStack = new Stack<FDSComposite>();

			d_blockMap = new HashMap<String, DispGeom>();
			d_convertBlockStack = new Stack<Boolean>();
			d_blockStack = new Stack<TempBlock>();

		}

		public FDSComposite getLayer(String name) {
			return d_layerMap.get(name);
		}

		/**
		 * Priority: the top of the open-block stack, then the entity's layer (created if needed),
		 * then the root.
		 */
		public FDSComposite getInsertNode(DxfEntity dxf) {

			if( !d_compStack.isEmpty() ) {

				return d_compStack.peek();

			}

			// use layer if one is available

			String layerName = dxf.getLayerName();

			if( layerName != null ) {

				return this.addLayer(layerName);

			}

			return d_root;

		}

		/**
		 * Drops the layer from the map and from the root; an unknown name returns null and changes
		 * nothing.
		 */
		public FDSComposite removeLayer(String name) {

			FDSComposite layer = d_layerMap.remove(name);

			if( layer != null ) {

				d_root.taskRemove(layer, null).run();

			}

			return layer;

		}

		/**
		 * Repeated calls with one name return the same composite, so only one child per layer is
		 * added to the root.
		 */
		public FDSComposite addLayer(String name) {

			FDSComposite layer = d_layerMap.get(name);

			if( layer == null ) {

				layer = new FDSComposite(name);

				d_root.taskAdd(layer).run();

				d_layerMap.put(name, layer);

			}

			return layer;

		}

		public void insert(DxfEntity dxf, FDSObject data) {

			this.getInsertNode(dxf).taskAdd(data).run();

		}

		/**
		 * Three cases. Outside any block, the insert matrix (times xform) is applied and an
		 * Obstruction with the preferred material goes to the insert node. Inside a capturing
		 * block, only xform is applied and the geometry goes to that block's collector. Inside a
		 * block that was already mapped, nothing is added.
		 */
		public void insert(DxfEntity dxf, IGeom geom, Color[] colors, Matrix4d xform) {

			if( d_convertBlockStack.isEmpty() ) {

				Matrix4d insert_xform = this.getInsertMatrix();

				if( xform != null ) {

					// mul changes the matrix it is called on, so a copy keeps the insert matrix
					// itself unchanged.
					insert_xform = new Matrix4d(insert_xform);
					insert_xform.mul(xform);

				}

				geom = transform(geom, insert_xform);

				Surface mat = getPrefs().getVal("dxf.import.material", Surface.class);

				String name = ADxfImportCvt.getName(dxf);
				Obstruction obs = new Obstruction(name, geom, new Surface[]{ mat });

				// When GeomUtil.isUniform holds, the array is cut down to its first colour.
				if( GeomUtil.isUniform(colors) ) {
					colors = new Color[]{ colors[0] };
				}

				obs.setColors(colors);

				this.getInsertNode(dxf).taskAdd(obs).run();

			} else if( d_convertBlockStack.peek() ) {

				assert !d_blockStack.isEmpty();

				d_blockStack.peek().add( transform(geom, xform), colors );

			} // else don't add

		}

		/**
		 * Objects converted while the insert is open go to the same node that would take the
		 * INSERT entity itself.
		 */
		@Override
		public void beginInsert(DxfINSERT dxf, String name,
				Matrix4d[] xforms) {

			d_compStack.push( this.getInsertNode(dxf) );

		}

		/**
		 * Replays the cached block geometry once per transform in xforms; a block mapped to null,
		 * or one never captured, adds nothing.
		 */
		@Override
		public void endInsert(DxfINSERT dxf, String name,
				Matrix4d[] xforms) {

			d_compStack.pop();

			DispGeom dgeom = d_blockMap.get(name);

			if( dgeom != null ) {

				for( Matrix4d xform : xforms ) {

					this.insert(dxf, dgeom.geom, dgeom.colors, xform);

				}

			}

		}

		/**
		 * Adds a composite for the block under the current node and makes it the target. Geometry
		 * is captured only the first time a block name is seen.
		 */
		@Override
		public void beginBlock(DxfBLOCK dxf, String name, Matrix4d xform) {

			FDSComposite comp = new FDSComposite(name);

			this.getInsertNode(dxf).taskAdd(comp).run();

			d_compStack.push(comp);

			boolean convertBlock = !d_blockMap.containsKey(name);

			d_convertBlockStack.push(convertBlock);

			if( convertBlock ) {

				d_blockStack.push( new TempBlock(xform));

			}

		}

		@Override
		public void endBlock(DxfBLOCK dxf, String name, Matrix4d xform) {

			// The pops here match the pushes in beginBlock, so block calls must nest properly.
			FDSComposite comp = d_compStack.pop();

			// A block composite that got no objects, such as walls, is taken out of its parent
			// again.
			if( comp.size() == 0 ) {

				comp.getParent().taskRemove(comp, null).run();

			}

			// If nothing was captured, null is stored. One piece is stored transformed by the
			// block xform. Several pieces are merged into one GeomGroup with a single colour
			// array.
			if( d_convertBlockStack.pop() ) {

				TempBlock tb = d_blockStack.pop();

				if( tb.geom.isEmpty() ) {

					d_blockMap.put(name, null);

				} else if( tb.geom.size() == 1 ) {

					DispGeom dgeom = tb.geom.get(0);

					d_blockMap.put(name, new DispGeom(dgeom.colors, transform(dgeom.geom, xform)) );

				} else {

					List<Color> colors = new ArrayList<Color>(tb.geom.size());
					List<IGeom> geom = new ArrayList<IGeom>(tb.geom.size());

					for( int i = 0; i < tb.geom.size(); i++ ) {

						DispGeom dgeom = tb.geom.get(i);

						Color[] my_colors = dgeom.colors;

						// expand a single color to one color per primitive
						if( my_colors.length == 1 ) {

							int tri_count = dgeom.geom.getNumPrims(7);

							my_colors = new Color[tri_count];

							for( int j = 0; j < tri_count; j++ ) {
								my_colors[j] = dgeom.colors[0];
							}

						}

						colors.addAll(Arrays.asList(my_colors));

						geom.add( transform(dgeom.geom, xform) );

					}

					DispGeom dg = new DispGeom( colors.toArray(new Color[colors.size()]), new GeomGroup(geom) );

					d_blockMap.put(name, dg);

				}

			}

		}

	}

	/**
	 * Collects the geometry and colours captured while one block is open.
	 */
	private static class TempBlock {

		public final Matrix4d xform;
		public final List<DispGeom> geom;

		public TempBlock(Matrix4d xform) {
			this.xform = xform;
			this.geom = new ArrayList<DispGeom>();
		}

		public void add(IGeom geom, Color c) {
			this.geom.add( new DispGeom( new Color[]{c}, geom ) );
		}

		public void add(IGeom geom, Color[] colors) {
			this.geom.add( new DispGeom( colors, geom ) );
		}

	}

	/**
	 * Pairs geometry with either one colour or one colour per primitive.
	 */
	private static class DispGeom {

		public final Color[] colors;
		public final IGeom geom;

		public DispGeom(Color[] colors, IGeom geom) {
			this.colors = colors;
			this.geom = geom;
		}

	}


	/**
	 * Command-line harness that times parsing, converting model space and computing bounds, then
	 * prints the supported count. It returns silently unless given exactly one existing file.
	 */
	public static void main(String[] args) throws DxfException {

		if( args.length != 1 ) { return; }

		File f = new File(args[0]);

		if( !f.exists() ) { return; }

		long start = System.currentTimeMillis();

		DxfFile file = new DxfFile(f.getPath());

		long end = System.currentTimeMillis();

		System.out.println("parse time: " + (end-start) + " ms");

		DxfEntities dxf = file.getEntities();

		DxfEntitySet modelspace = dxf.getModelSpaceEntitySet();

		// Run on its own, no program runs yet: the settings read the program's preferences and the
		// default surface of its document, so that document is created here.
		if( EltaBex.getApp() == null ) {
			new EltaBex("EltaBex", null, null).createDocument();
		}

		Dxf2Fds cvt = new Dxf2Fds(new Settings(), new FDSComposite("root"));

		// Raw Hashtable passed as the data argument of the convert calls.
		Hashtable h = new Hashtable();

		long start2 = System.currentTimeMillis();

		modelspace.convert(cvt, file, h);

		long end2 = System.currentTimeMillis();

		System.out.println("convert time: " + (end2-start2) + " ms");

		long start3 = System.currentTimeMillis();

		System.out.println(dxf.getBoundingBox(file));

		long end3 = System.currentTimeMillis();

		System.out.println("bounds time: " + (end3-start3) + " ms");

		System.out.println( cvt.getSupportedCount() );

	}

}
