/*
 * Turns a screen point or screen rectangle into a world-space search and gathers what the scene
 * reports back. A pick builds a ray from the near to the far plane and asks the IPickRoot to find
 * members whose bounds pass a tester. Each found member feeds hits through a collector that checks
 * visibility, screen tolerance and the caller's filter. Hits are then sorted by geometry-type
 * rank, then by proximity, and may be thinned by an occlusion filter that runs a second ray search
 * per point. Box picks skip sorting and return matching objects as found.
 */
package melvotra.scene3d.picking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.LineSegRTreeTest;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;

/**
 * GeomPicker handles all 3d picking and picked element search routines.
 * It keeps track of what is intersected as it moves through the scene.
 * Sorting intersections according to priority is handled via IsectSorter.
 */
public class GeomPicker {
	
	/**
	 * SNAP : face vertices and face edges rank with vertices and edges
	 * PICK : face vertices and face edges rank below faces
	 */
	public static enum Mode {
		SNAP,
		PICK
	}
	
	/**
	 * A ray search with a screen-space tolerance: a hit counts if it projects within tolSc pixels
	 * of the cursor and lies inside the tolerance frustum.
	 */
	private static class RayTolSearchResult<T> extends RaySearchResult {
		
		private final Box3d d_tolFrustum;
		private final Point2d d_rayOriginSc;
		private final View d_view;
		private final double d_tolScrSq;
		
		public RayTolSearchResult(
				Mode mode, IIsectFilter searchFilter, View view, Point2d rayOriginSc, double tolSc,
				LineSeg3D rayWs,
				Box3d tolFrustum,
				IPickRoot geometry) {
			super(mode, searchFilter, rayWs, tolFrustum, geometry);
			d_tolFrustum = tolFrustum;
			d_view = view;
			d_rayOriginSc = rayOriginSc;
			// Kept squared so the test needs no square root: with tolSc 3 the limit is 9, so a hit
			// 2 px right and 2 px up (8) passes.
			d_tolScrSq = tolSc*tolSc;
		}
		
		@Override
		protected RayPointProx getPointProx(Point3d pWs) {
			RayPointProx prox = testTolerance(pWs);
			// Both checks must pass; the frustum test allows 1e-6 of slack.
			if (prox == null || !d_tolFrustum.contains(pWs, 1e-6)) {
				return null;
			}
			return prox;
		}
			
		/**
		 * Checks the screen space tolerance and returns the distance along the ray
		 * together with the squared screen distance, or null if out of tolerance.
		 */
		private RayPointProx testTolerance(Point3d pWs) {
			Point3d pSc = d_view.worldToScreen(pWs);
			double dx = (pSc.x - d_rayOriginSc.x);
			double dy = (pSc.y - d_rayOriginSc.y);
			double distSq = (dx*dx + dy*dy);
			
			if (distSq > d_tolScrSq) {
				return null;
			}
			
			// The radial part here is the squared screen distance, so sorting ranks hits nearest
			// the cursor first and only then by distance along the ray from p1.
			return new RayPointProx(getRay().p1.distance(pWs), distSq);
		}
	}
	
	/**
	 * Collects intersections for ray search.
	 */
	public static class IsectCollector implements IIsectCollector {

		private final RaySearchResult d_result;

		public IsectCollector(RaySearchResult result) {
			d_result = result;
		}

		/**
		 * Tests tolerance and adds intersection if appropriate.
		 */
		public void add(final Object obj, final Point3d isectPoint, GeomType type)
				throws HaltException {
			// Hidden hits are dropped before any distance work.
			if (!d_result.d_display.isVisible(obj, isectPoint)) { 
				return;
			}
			
			// A null result means out of tolerance or off the ray, and the hit is ignored.
			RayPointProx prox = d_result.getPointProx(isectPoint);
			
			if (prox != null) {
				// On wireframe objects, face edges and face vertices are reported as plain edges
				// and vertices, so they take those types' rank in the sorter.
				if ((type == GeomType.FACE_EDGE || type == GeomType.FACE_VERTEX) && d_result.d_display.isWireframe(obj)) {
					type = (type == GeomType.FACE_EDGE) ? GeomType.EDGE : GeomType.VERTEX;
				}
				
				IsectInfo isect = new IsectInfo(type, obj, isectPoint, prox);
				// The filter may also throw HaltException here to end the search; accepted hits
				// stay unsorted until sortIsects.
				if (d_result.d_searchFilter.acceptIntersection(isect)) {
					d_result.d_points.add(isect);
				}
			}
		}
	}
	
	/**
	 * Collects elements for box search.
	 */
	public static class BoxCollector implements IBoxCollector {
		
		private final BoxSearchResult d_result;

		public BoxCollector(BoxSearchResult result) {
			d_result = result;
		}

		public void add(final Object obj) {
			add(obj, null);
		}
		
		/**
		 * The geometry type is ignored and nothing is deduplicated, so an object reported twice
		 * appears twice.
		 */
		public void add(final Object obj, GeomType type) {
			d_result.d_objs.add(obj);
		}
	}
	
	/**
	 * RaySearchResult collects data for picking along a ray.
	 */
	private static class RaySearchResult implements IResult<IPickable> {
		/**
		 * Hits in the order the scene reports them, sorted in place by sortIsects.
		 */
		public final List<IsectInfo> d_points;
		private final LineSeg3D d_ray;
		private final Vector3d d_rayDirN;
		private final ITest<AABox> d_tester;
		private final IsectSorter d_sorter;
		private final IIsectFilter d_searchFilter;
		private final IsectCollector d_isectCollector;
		private final IPickRoot d_display;

		public RaySearchResult(Mode mode, IIsectFilter filter, LineSeg3D ray,
				IPickRoot display) {
			this(mode, filter, ray, new LineSegRTreeTest(ray.p1, ray.p2), display);
		}
		
		public RaySearchResult(Mode mode, IIsectFilter filter, LineSeg3D ray,
				ITest<AABox> tester,
				IPickRoot display) {
			d_tester = tester;
			d_ray = ray;
			d_rayDirN = d_ray.getDirN();
			d_points = new ArrayList<IsectInfo>();
			// The sort priorities are fixed here by mode.
			d_sorter = new IsectSorter<Object>(mode, display);
			d_searchFilter = filter;
			d_display = display;
			d_isectCollector = new IsectCollector(this);
		}

		public List<IsectInfo> sortIsects() {
			Collections.sort(d_points, d_sorter);
			return d_points;
		}
		
		protected LineSeg3D getRay() {
			return d_ray;
		}

		/**
		 * Called for each member the search reports; containment is ignored, so each member is
		 * tested against the ray with its endpoints, unit direction and tester.
		 */
		public void mark(IPickable member, Containment containment) throws HaltException {
			member.pickPoints(d_isectCollector, d_searchFilter, d_ray.p1, d_ray.p2, d_rayDirN, d_tester);
		}

		protected RayPointProx getPointProx(Point3d pWs) {
			// point must lie on the ray segment, with no radial distance
			if (Inter3D.pointWithinSeg(pWs, d_ray.getP1(), d_ray.getP2(), d_rayDirN) && Inter3D.linePointIntersect(d_ray.getP1(), d_rayDirN, pWs, 1e-10)) {
				double zProx = d_ray.getP1().distance(pWs);
				return new RayPointProx(zProx, 0);
			}
			
			return null;
		}
	}

	/**
	 * BoxSearchResult collects the objects found within a search box.
	 */
	private static class BoxSearchResult implements IResult<IPickable> {
		public final List<Object> d_objs;
		private final Box3d d_tester; 
		private final IIsectFilter d_searchFilter;
		private final BoxCollector d_result;
		private final IPickRoot d_display;

		public BoxSearchResult(IIsectFilter searchFilter, Box3d searchBox, IPickRoot display) {
			d_tester = searchBox;
			d_objs = new ArrayList<Object>();
			d_searchFilter = searchFilter;
			d_display = display;
			d_result = new BoxCollector(this);	
		}
		
		/**
		 * A member wholly inside the box gives all its elements through getAll with no per-element
		 * test; any other containment falls back to pickBox against the box.
		 */
		public void mark(IPickable member, Containment containment) throws HaltException {
			switch (containment) {
			case INSIDE:
				member.getAll(d_result, d_searchFilter);
				break;
			default:
				member.pickBox(d_result, d_searchFilter, d_tester);
				break;
			}
		}
	}
	
	/**
	 * Wraps a caller's filter and adds scene-state checks: object visibility, and rejection of
	 * faces on wireframe objects.
	 */
	private static class VisibilityFilter implements IIsectFilter {

		private final IPickRoot d_display;
		private final IIsectFilter d_baseFilter;
		
		public VisibilityFilter(IIsectFilter baseFilter, IPickRoot display) {
			d_display = display;
			d_baseFilter = baseFilter;
		}
		
		public boolean acceptIntersection(IsectInfo isect) throws HaltException {
			// faces of objects shown as wireframe are not pickable
			if (isect.searchType == GeomType.FACE && d_display.isWireframe(isect.obj)) {
				return false;
			}
			
			return d_baseFilter.acceptIntersection(isect);
		}
		
		public boolean acceptGeomType(GeomType geomType) {
			return d_baseFilter.acceptGeomType(geomType);
		}

		public boolean acceptPickObjType(Class klass) {
			return d_baseFilter.acceptPickObjType(klass);
		}

		public boolean acceptPickObject(Object obj) {
			// Short-circuits, so isVisible is asked only about objects the base filter accepts.
			return d_baseFilter.acceptPickObject(obj)
				&& d_display.isVisible(obj);
		}
		
		
	}
	
	/**
	 * Detect if point on face is occluded.
	 */
	private static class OccludedPointIsectFilter extends DefaultFilter {

		/**
		 * The point whose line of sight is tested; hits within 1e-6 of it count as its own surface
		 * and are skipped.
		 */
		private final Point3d d_searchPoint;
		/**
		 * Set to the first face hit found away from the search point and read by
		 * findOccluderDistSq; it stays null if there is none.
		 */
		public Point3d occluderLoc = null;

		public OccludedPointIsectFilter(Point3d searchPoint) {
			// Only faces are searched, on objects of any type.
			super(GeomType.FACE);
			d_searchPoint = searchPoint;
		}
		
		@Override
		public boolean acceptIntersection(IsectInfo isect) throws HaltException {
			if (isect.isectPoint.distance(d_searchPoint) > 1e-6) {
				occluderLoc = isect.isectPoint;
				// One occluder is enough, so the first one ends the search; otherwise false is
				// returned, so no hit is ever collected.
				throw HaltException.INSTANCE;
			}
			return false;
		}
	}
	
	/**
	 * The default filter: any object type, and any geometry type except VOLUME.
	 */
	private final static IIsectFilter s_filterNone = new DefaultFilter() {
		public boolean acceptGeomType(GeomType geomType) {
			return geomType != GeomType.VOLUME;
		}
	};
	
	private final View d_view;
	private final IPickRoot d_geometry;
	/**
	 * True from construction; when false, pick returns the sorted hits without occlusion thinning.
	 */
	private boolean d_occlusionFilterEnabled;

	public GeomPicker(final IPickRoot geometry, final View view) {
		d_geometry = geometry;
		d_view = view;
		d_occlusionFilterEnabled = true;
	}
	
	public void setOcclusionFilteringEnabled(boolean occlusionFilteringEnabled) {
		d_occlusionFilterEnabled = occlusionFilteringEnabled;
	}
	
	public boolean isOcclusionFilteringEnabled() {
		return d_occlusionFilterEnabled;
	}
	
	public IPickRoot getGeomSource() {
		return d_geometry;
	}
	
	public IsectInfo pickClosest(final Mode mode, final Point2d selectPs, double tolerance) {
		return pickClosest(mode, selectPs, tolerance, s_filterNone);
	}

	/**
	 * Returns the first hit of the sorted pick, the best ranked, or null when nothing was hit.
	 */
	public IsectInfo pickClosest(final Mode mode, final Point2d selectPs, double tolerance, final IIsectFilter filter) {
		Iterator<IsectInfo> isects = pick(mode, selectPs, tolerance, filter).iterator();
		if (!isects.hasNext()) {
			return null;
		} else {
			return isects.next();
		}
	}

	public Collection<IsectInfo> pick(Mode mode, final Point2d selectPointSc, double tolerance) {
		return pick(mode, selectPointSc, tolerance, s_filterNone);
	}

	public Collection<IsectInfo> pick(Mode mode, final Point2d selectPointSc, double tolerance, final IIsectFilter baseSearchFilter) {
		IIsectFilter searchFilter = new VisibilityFilter(baseSearchFilter, d_geometry);
		LineSeg3D searchRay = getPickRay(selectPointSc);

		RaySearchResult result;
		ITest<AABox> tester;
		// A positive tolerance searches the pixel frustum and accepts near misses; zero or a
		// negative value uses an exact segment test, where only points on the ray count.
		if (tolerance > 0) {
			tester = d_view.toFrustum(selectPointSc, tolerance);
			result = new RayTolSearchResult<Object>(mode, searchFilter, d_view, selectPointSc, tolerance, searchRay, (Box3d)tester, d_geometry);
		} else {
			tester = new LineSegRTreeTest(searchRay.p1, searchRay.p2);
			result = new RaySearchResult(mode, searchFilter, searchRay, tester, d_geometry);
		}

		d_geometry.find(tester, result);
			
		// Sorting comes first; OcclusionFilter keeps a single face, and which face that is depends
		// on the order hits reach it.
		Collection<IsectInfo> intersections = result.sortIsects();
		if (d_occlusionFilterEnabled) {
			// A new OcclusionFilter is made per call because it remembers the first face and
			// caches occlusion results.
			intersections = new FilteredCollection<IsectInfo>(intersections, IsectInfo.class, new OcclusionFilter(), true);
		}
		
		if (intersections.isEmpty()) {
			// An empty result comes back as an immutable empty list rather than the internal
			// collection.
			return Collections.emptyList();
		}
		
		return intersections;
	}

	public Collection<Object> pickBox(final Point2d p1, final Point2d p2) {
		return pickBox(p1, p2, s_filterNone);
	}

	public Collection<Object> pickBox(final Point2d p1, final Point2d p2, final IIsectFilter baseSearchFilter) {
		IIsectFilter searchFilter = new VisibilityFilter(baseSearchFilter, d_geometry);
		
		// The two corners give a world-space box for the frustum of that screen rectangle.
		Box3d searchBoxWs = d_view.toFrustum(p1, p2);
		BoxSearchResult result = new BoxSearchResult(searchFilter, searchBoxWs, d_geometry);

		d_geometry.find(searchBoxWs, result);
		// The internal list is returned directly, in search order and unsorted.
		return result.d_objs;
	}

	private LineSeg3D getPickRay(final Point2d sc) {
		// Screen depths 0 and 1 are unprojected to give the near and far ends of the ray under the
		// pixel.
		Point3d sc1 = new Point3d(sc.x, sc.y, 0);
		Point3d ws1 = d_view.screenToWorld(sc1);
		Point3d sc2 = new Point3d(sc.x, sc.y, 1);
		Point3d ws2 = d_view.screenToWorld(sc2);
		return new LineSeg3D(ws1, ws2);
	}
	
	/**
	 * Returns the distance (squared) to a face between pWs and the
	 * current view's near plane.  If no point is occluded, Double.NaN is 
	 * returned.
	 */
	public double findOccluderDistSq(Point3d pWs) {
		Point3d sc = d_view.worldToScreen(pWs);
		// Zeroing the depth gives the near-plane point under the same pixel; the segment from
		// there to pWs is the line of sight.
		sc.z = 0;
		Point3d ws = d_view.screenToWorld(sc);
		LineSeg3D line = new LineSeg3D(ws, pWs);
		
		OccludedPointIsectFilter isectFilter = new OccludedPointIsectFilter(pWs);
		// Wrapping in VisibilityFilter means hidden objects and the faces of wireframe objects
		// cannot occlude.
		IIsectFilter searchFilter = new VisibilityFilter(isectFilter, d_geometry);
		
		ITest<AABox> tester = new LineSegRTreeTest(line.getP1(), line.getP2());
		// The mode only picks the sorter's table, and this search never sorts.
		RaySearchResult result = new RaySearchResult(Mode.SNAP, searchFilter, line, d_geometry);
		d_geometry.find(tester, result);
		
		if (isectFilter.occluderLoc == null) {
			return Double.NaN;
		} else {
			// Measured from the near-plane point and squared: an occluder 2 units from it gives 4.
			return isectFilter.occluderLoc.distanceSquared(ws);
		}
	}
	
	/**
	 * Orders hits by a rank looked up by geometry type, then by proximity, then by the scene's own
	 * object order.
	 */
	private static class IsectSorter<T> implements Comparator<IsectInfo> {

		private static final int [] s_snapTypePriorities;
		
		private static final int [] s_selTypePriorities;
		
		static {
			// Both tables are indexed by ordinal, and lower ranks sort first.
			s_snapTypePriorities = new int[GeomType.values().length];
			s_snapTypePriorities[GeomType.VERTEX.ordinal()] = 0;
			s_snapTypePriorities[GeomType.FACE_VERTEX.ordinal()] = 0;
			
			s_snapTypePriorities[GeomType.EDGE.ordinal()] = 1;
			s_snapTypePriorities[GeomType.FACE_EDGE.ordinal()] = 1;
			
			s_snapTypePriorities[GeomType.FACE.ordinal()] = 2;
			s_snapTypePriorities[GeomType.VOLUME.ordinal()] = 3;

			s_selTypePriorities = new int[GeomType.values().length];
			s_selTypePriorities[GeomType.VERTEX.ordinal()] = 0;
			s_selTypePriorities[GeomType.EDGE.ordinal()] = 1;
			s_selTypePriorities[GeomType.FACE.ordinal()] = 2;
			s_selTypePriorities[GeomType.FACE_EDGE.ordinal()] = 3;
			s_selTypePriorities[GeomType.FACE_VERTEX.ordinal()] = 3;
			s_selTypePriorities[GeomType.VOLUME.ordinal()] = 4;
		}
		
		private final int[] d_searchPriorities;
		private final IPickRoot d_geometry;

		public IsectSorter(Mode mode, IPickRoot display) {
			d_searchPriorities = mode == Mode.SNAP ? s_snapTypePriorities : s_selTypePriorities;
			d_geometry = display;
		}

		@Override
		public int compare(IsectInfo isect1, IsectInfo isect2) {

			int priority1 = d_searchPriorities[isect1.searchType.ordinal()];
			int priority2 = d_searchPriorities[isect2.searchType.ordinal()];
			if (priority1 == priority2) {
				// At equal rank the smaller radial distance comes first, and near-equal radial
				// distances are broken by depth.
				int proxCompare = isect1.prox.compareTo(isect2.prox);
				if (proxCompare == 0) {
					if (isect1.obj == isect2.obj) {
						// same object: equal
						return 0;
					}
					// Different objects with equal rank and proximity fall back to the scene's
					// ordering.
					return d_geometry.compare(isect1.obj, isect2.obj);
				} else {
					return proxCompare;
				}
			} else {
				// In PICK mode, FACE (2) against FACE_VERTEX (3) gives -1, so the face comes
				// first; the ranks are small, so the subtraction cannot overflow.
				return priority1 - priority2;
			}
		}
	}

	/**
	 * An inner class, so it can use the picker's geometry and findOccluderDistSq.
	 */
	private class OcclusionFilter implements IObjectFilter<IsectInfo> {

		/**
		 * The first face hit it is asked about; returns true for any other face hit.
		 */
		private IsectInfo d_firstFaceIsect = null;
		/**
		 * Point3d compares by value, so hits at the same coordinates share one occluder search.
		 */
		private Map<Point3d, Boolean> d_occludedCache = new HashMap<Point3d, Boolean>();

		public boolean shouldFilter(IsectInfo isect) {
			
			// if object doesn't allow occlusion detection, then never filter
			if (!d_geometry.testOcclusion(isect.obj)) {
				return false;
			}
			
			if (isect.searchType == GeomType.FACE) {

				if (d_firstFaceIsect == null) {
					d_firstFaceIsect = isect;
					return false;
				} else {
					return isect != d_firstFaceIsect; 
				}
				
			} else {
				Boolean occlusionState = d_occludedCache.get(isect.isectPoint);
				if (occlusionState == null) {
					// A non-NaN distance means some face lies between the point and the near
					// plane.
					occlusionState = !Double.isNaN(findOccluderDistSq(isect.isectPoint));
					d_occludedCache.put(isect.isectPoint, occlusionState);
				}
				return occlusionState;
			}
		}
	}
}
