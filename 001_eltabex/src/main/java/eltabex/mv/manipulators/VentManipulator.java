/*
 * Builds the drag handles for a vent in the model view, working on the first of the manipulator's
 * representative objects. There is one edge handle for each pair of vent sides on two different
 * axes, plus one handle that sets the vent's normal. The set of usable sides is recomputed from
 * the vent's bounding box on every getHandles call, and the handle list is rebuilt only when that
 * set changes. Edge handles move the chosen sides to the dragged position without letting them
 * cross the opposite side, then store a new AARectangle. The normal handle turns the drag
 * position, taken relative to the box centre, into a unit normal or clears it.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.domain.geom.Vent;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.AARectangle;

/**
 * Model view manipulator for vent objects.
 */
public class VentManipulator extends AbstractManipulator<IGeomSrc, PyroMod> {

	/**
	 * One bit per vent side, named by axis and direction.
	 */
	private static final int X_POS = 0x1;
	private static final int X_NEG = 0x1 << 1;
	private static final int Y_POS = 0x1 << 2;
	private static final int Y_NEG = 0x1 << 3;
	private static final int Z_POS = 0x1 << 4;
	private static final int Z_NEG = 0x1 << 5;
	/**
	 * Masks covering both sides of one axis; they drop an axis whose extent is zero.
	 */
	private static final int X = X_POS | X_NEG;
	private static final int Y = Y_POS | Y_NEG;
	private static final int Z = Z_POS | Z_NEG;
	private static final int ALL_EDGES = X_POS | X_NEG | Y_POS | Y_NEG |
			Z_POS | Z_NEG;
	/**
	 * Even indices hold a positive side and the next odd index holds the negative side of the same
	 * axis; getHandles depends on this order.
	 */
	private static final int[] EDGES =
	{ X_POS, X_NEG, Y_POS, Y_NEG, Z_POS, Z_NEG };

	/**
	 * Edge and static handles from the last getHandles call. They are reused while
	 * d_lastAffectedEdges still matches, and stay null until the first call.
	 */
	private Collection<IHandle<IGeomSrc>> d_cachedHandles;
	/**
	 * Holds only the normal handle, which does not depend on the vent's extent.
	 */
	private Collection<IHandle<IGeomSrc>> d_staticHandles;
	private int d_lastAffectedEdges;

	public VentManipulator(IGeomSrc src) {
		super(src, IGeomSrc.class);
		d_cachedHandles = null;
		d_lastAffectedEdges = 0;
		d_staticHandles = new ArrayList<IHandle<IGeomSrc>>();
		d_staticHandles.add(new VentNormalHandle());
	}

	public IGeomSrc getRepresentativeObject() {
		// Throws NoSuchElementException if there are no representative objects.
		return getRepresentativeObjects().iterator().next();
	}

	@Override
	public Collection<IHandle<IGeomSrc>> getHandles() {
		// The cache is keyed only on the side mask, so a resize that keeps the same flat axis
		// returns the same handle objects; those handles read the current box when they are used.
		int affectedEdges = getAffectedEdges();
		if (d_cachedHandles != null && d_lastAffectedEdges == affectedEdges) {
			return d_cachedHandles;
		}
		d_cachedHandles = new ArrayList<IHandle<IGeomSrc>>();
		int edge1_i, edge2_i;
		int edge1, edge2;
		// For each present side, pair it with present sides on later axes only.
		for (edge1_i = 0; edge1_i < EDGES.length; edge1_i++) {
			edge1 = EDGES[edge1_i];
			if ((affectedEdges & edge1) > 0) {
				// skip the opposite edge on the same axis
				if (edge1_i % 2 == 0)
					edge2_i = edge1_i + 2;
				else
					edge2_i = edge1_i + 1;
				// Starting past the opposite side means every unordered pair of sides on two
				// different axes is built exactly once. A vent flat in z yields X_POS|Y_POS,
				// X_POS|Y_NEG, X_NEG|Y_POS and X_NEG|Y_NEG; a full box yields 12 pairs.
				for (; edge2_i < EDGES.length; edge2_i++) {
					edge2 = EDGES[edge2_i];
					if ((affectedEdges & edge2) > 0) {
						IHandle<IGeomSrc> edgeHandle = new VentEdgeHandle(edge1 | edge2);
						d_cachedHandles.add(edgeHandle);
					}
				}
			}
		}
		d_cachedHandles.addAll(d_staticHandles);
		d_lastAffectedEdges = affectedEdges;
		return d_cachedHandles;
	}

	/**
	 * Gets the manipulable vent edges.
	 * @return A bitmask whose one-bits indicate which vent edges can be
	 * manipulated. Edges along an axis in which the vent has no extent are
	 * excluded.
	 */
	protected int getAffectedEdges() {
		// Exact floating-point equality decides flatness. For example, a box of [0,4]×[0,2]×[1,1]
		// keeps the X and Y bits and loses both Z bits.
		int affectedEdges = ALL_EDGES;
		AABox boundingBox = getRepresentativeObject().getGeom()
				.getBoundingBox(new AABox());
		Point3d min = boundingBox.getMin();
		Point3d max = boundingBox.getMax();
		if (min.x == max.x)
			affectedEdges &= ~X;
		if (min.y == max.y)
			affectedEdges &= ~Y;
		if (min.z == max.z)
			affectedEdges &= ~Z;
		return affectedEdges;
	}

	/**
	 * Handle for moving an edge of the vent.
	 */
	private class VentEdgeHandle extends AbstractHandle<IGeomSrc> {

		Collection<IHandleGrip<IGeomSrc>> d_grips;
		Collection<Vector3d> d_faceNormals;
		int d_affectedEdges;

		/**
		 * When both sides of one axis are set, the positive side is checked first and wins, so
		 * each axis contributes at most one grip and removes at most one normal.
		 */
		public VentEdgeHandle(int affectedEdges) {
			super(VentManipulator.this);

			d_affectedEdges = affectedEdges;
			Collection<IHandleGrip<IGeomSrc>> stronglyDirectionalGrips = 
					new ArrayList<IHandleGrip<IGeomSrc>>();
			// Starts with all six axis normals and removes the normal opposite each moved side.
			// For X_POS|Y_POS, the list ends as XPOS, YPOS, ZNEG, ZPOS.
			d_faceNormals = new ArrayList<Vector3d>();
			d_faceNormals.add(GeomConstants.VEC3D_XNEG);
			d_faceNormals.add(GeomConstants.VEC3D_XPOS);
			d_faceNormals.add(GeomConstants.VEC3D_YNEG);
			d_faceNormals.add(GeomConstants.VEC3D_YPOS);
			d_faceNormals.add(GeomConstants.VEC3D_ZNEG);
			d_faceNormals.add(GeomConstants.VEC3D_ZPOS);
			IHandleGrip<IGeomSrc> newGrip;

			if ((d_affectedEdges & X_POS) > 0) {
				newGrip = new DirectionalHandleGrip<IGeomSrc>(this,
							GeomConstants.VEC3D_XPOS, 1.0);
				stronglyDirectionalGrips.add(newGrip);
				d_faceNormals.remove(GeomConstants.VEC3D_XNEG);
			} else if ((d_affectedEdges & X_NEG) > 0) {
				newGrip = new DirectionalHandleGrip<IGeomSrc>(this,
						GeomConstants.VEC3D_XNEG, 1.0);
				stronglyDirectionalGrips.add(newGrip);
				d_faceNormals.remove(GeomConstants.VEC3D_XPOS);
			}
			if ((d_affectedEdges & Y_POS) > 0) {
				newGrip = new DirectionalHandleGrip<IGeomSrc>(this,
						GeomConstants.VEC3D_YPOS, 1.0);
				stronglyDirectionalGrips.add(newGrip);
				d_faceNormals.remove(GeomConstants.VEC3D_YNEG);
			} else if ((d_affectedEdges & Y_NEG) > 0) {
				newGrip = new DirectionalHandleGrip<IGeomSrc>(this,
						GeomConstants.VEC3D_YNEG, 1.0);
				stronglyDirectionalGrips.add(newGrip);
				d_faceNormals.remove(GeomConstants.VEC3D_YPOS);
			}
			if ((d_affectedEdges & Z_POS) > 0) {
				newGrip = new DirectionalHandleGrip<IGeomSrc>(this,
						GeomConstants.VEC3D_ZPOS, 1.0);
				stronglyDirectionalGrips.add(newGrip);
				d_faceNormals.remove(GeomConstants.VEC3D_ZNEG);
			} else if ((d_affectedEdges & Z_NEG) > 0) {
				newGrip = new DirectionalHandleGrip<IGeomSrc>(this,
						GeomConstants.VEC3D_ZNEG, 1.0);
				stronglyDirectionalGrips.add(newGrip);
				d_faceNormals.remove(GeomConstants.VEC3D_ZPOS);
			}
			// The grips are the per-axis grips followed by one composite grip built over them.
			d_grips = new ArrayList<IHandleGrip<IGeomSrc>>(
					stronglyDirectionalGrips.size() + 1);
			d_grips.addAll(stronglyDirectionalGrips);
			CompositeHandleGrip<IGeomSrc> compositeGrip = new
					CompositeHandleGrip<IGeomSrc>(this,
							stronglyDirectionalGrips);
			d_grips.add(compositeGrip);
		}

		@Override
		public Collection<IHandleGrip<IGeomSrc>> getGrips() {
			return d_grips;
		}

		@Override
		public Collection<Vector3d> getAttachedFaceNormals() {
			return d_faceNormals;
		}

		@Override
		public Point3d getLocation() {
			IGeomSrc representative = getRepresentativeObject();
			AABox boundingBox = representative.getGeom().getBoundingBox(
					new AABox());
			Point3d min = boundingBox.getMin();
			Point3d max = boundingBox.getMax();
			// A moved side collapses that axis onto its own face, and an unmoved axis keeps its
			// full span, so the midpoint lands on the middle of the edge. For a box of
			// [0,4]×[0,2]×[1,1] with X_POS|Y_NEG, the result is (4,0,1).
			double x = min.x, xMax = max.x, y = min.y, yMax = max.y, z = min.z,
					zMax = max.z;
			if ((d_affectedEdges & X_POS) > 0) {
				x = max.x;
			} else if ((d_affectedEdges & X_NEG) > 0) {
				xMax = min.x;
			}
			if ((d_affectedEdges & Y_POS) > 0) {
				y = max.y;
			} else if ((d_affectedEdges & Y_NEG) > 0) {
				yMax = min.y;
			}
			if ((d_affectedEdges & Z_POS) > 0) {
				z = max.z;
			} else if ((d_affectedEdges & Z_NEG) > 0) {
				zMax = min.z;
			}
			return new Point3d((x + xMax) * 0.5, (y + yMax) * 0.5, (z + zMax)
					* 0.5);
		}

		public boolean modifyHandleLocation(Vector3d dragVector, Point3d newPos) {
			IGeomSrc representative = getRepresentativeObject();
			AABox boundingBox = representative.getGeom().getBoundingBox(
					new AABox());
			Point3d min = boundingBox.getMin();
			Point3d max = boundingBox.getMax();
			// Each side in this handle's mask follows newPos but is clamped at the opposite side;
			// every other side keeps its old coordinate.
			double newXMin = getNewCoordinateL(min.x, max.x, newPos.x, X_NEG);
			double newYMin = getNewCoordinateL(min.y, max.y, newPos.y, Y_NEG);
			double newZMin = getNewCoordinateL(min.z, max.z, newPos.z, Z_NEG);
			double newXMax = getNewCoordinateG(max.x, min.x, newPos.x, X_POS);
			double newYMax = getNewCoordinateG(max.y, min.y, newPos.y, Y_POS);
			double newZMax = getNewCoordinateG(max.z, min.z, newPos.z, Z_POS);

			// If clamping collapses an axis, that axis reverts to the old extent. For x in [0,4],
			// dragging X_POS to -1 clamps the new max to 0, which equals the min of 0, so x stays
			// [0,4]. An axis that was already flat also passes through here unchanged.
			if (newXMin == newXMax) {
				newXMin = min.x;
				newXMax = max.x;
			}
			if (newYMin == newYMax) {
				newYMin = min.y;
				newYMax = max.y;
			}
			if (newZMin == newZMax) {
				newZMin = min.z;
				newZMax = max.z;
			}

			Point3d newVentMin = new Point3d(newXMin, newYMin, newZMin);
			Point3d newVentMax = new Point3d(newXMax, newYMax, newZMax);

			// Returning false when nothing changed tells the caller that no new geometry was set.
			if (newVentMin.equals(min) && newVentMax.equals(max))
				return false;

			representative.setGeom(AARectangle.construct(newVentMin, newVentMax));
			return true;
		}

		/**
		 * Returns newCoord for a moved negative side, capped at fixedCoord (the current max). For
		 * example, with max 4, newCoord 6 gives 4.
		 */
		private double getNewCoordinateL(double originCoord,
				double fixedCoord, double newCoord, int negFlag) {
			double ret;
			if ((d_affectedEdges & negFlag) > 0) {
				ret = newCoord < fixedCoord ? newCoord : fixedCoord;
			} else {
				ret = originCoord;
			}
			return ret;
		}

		/**
		 * This is the mirror of getNewCoordinateL. A moved positive side takes newCoord but never
		 * drops below fixedCoord (the current min).
		 */
		private double getNewCoordinateG(double originCoord,
				double fixedCoord, double newCoord, int posFlag) {
			double ret;
			if ((d_affectedEdges & posFlag) > 0) {
				ret = newCoord > fixedCoord ? newCoord : fixedCoord;
			} else {
				ret = originCoord;
			}
			return ret;
		}
	}

	/**
	 * Handle to set the normal of the vent.
	 */
	private class VentNormalHandle extends AbstractHandle<IGeomSrc> {

		private DirectionalHandleGrip<IGeomSrc> d_normalGrip = null;

		public VentNormalHandle() {
			super(VentManipulator.this);
			// There is one grip, whose direction is left null here and filled in by getGrips.
			d_normalGrip = new VentNormalGrip();
		}

		@Override
		public Collection<IHandleGrip<IGeomSrc>> getGrips() {
			// The grip direction is refreshed from the vent's current normal on every call,
			// because the normal changes as this handle is dragged.
			d_normalGrip.setDirection(getNormal());
			Collection<IHandleGrip<IGeomSrc>> grips = new ArrayList<IHandleGrip<IGeomSrc>>();
			grips.add(d_normalGrip);
			return grips;
		}

		@Override
		public Collection<Vector3d> getAttachedFaceNormals() {
			// cheap hack: returns both the vent normal as well as its inverse
			Vector3d faceNormal = getNormal();
			// The attached normals are the vent normal and its negation, so the handle counts as
			// lying on both sides of the vent.
			Vector3d invFaceNormal = Util3D.negate(faceNormal);
			return Arrays.asList(faceNormal, invFaceNormal);
		}

		private Vector3d getNormal() {
			// This cast requires the representative's geometry to be a Vent.VentGeom.
			return ((Vent.VentGeom) getRepresentativeObject().getGeom())
					.getNormal();
		}

		protected Point3d getMidPoint() {
			IGeomSrc representative = getRepresentativeObject();
			AABox boundingBox = representative.getGeom().getBoundingBox(
					new AABox());
			return Util3D.getMidPoint(boundingBox.getMin(), boundingBox
					.getMax());
		}

		@Override
		public Point3d getLocation() {
			IGeomSrc representative = getRepresentativeObject();
			Vent.VentGeom ventGeom = (Vent.VentGeom) representative.getGeom();
			AABox boundingBox = ventGeom.getBoundingBox(new AABox());
			Point3d location = getMidPoint();
			// A null normal means the vent has none, and the handle then sits at the box centre.
			Vector3d normal = ventGeom.normal;
			if (normal != null) {
				// The normal is copied before scaling because scale works in place and would
				// otherwise alter the geometry's own vector.
				normal = new Vector3d(normal);
				normal.scale(Vent.getNormalDistFromCenter(boundingBox));
				location.add(normal);
			}
			return location;
		}

		public boolean modifyHandleLocation(Vector3d dragVector, Point3d newPos) {
			Vent representative = (Vent) getRepresentativeObject();
			Vent.VentGeom ventGeom = representative.getGeom();
			AABox boundingBox = ventGeom.getBoundingBox(new AABox());
			Vector3d normal = representative.getNormal();

			assert representative instanceof eltabex.domain.geom.Vent;
			Vector3d newNormalUnNorm = new Vector3d();
			// The offset from the box centre to the drag position becomes the candidate normal.
			newNormalUnNorm.sub(newPos, getMidPoint());
			double newNormalLen = newNormalUnNorm.length();
			double normalDist =
					Vent.getNormalDistFromCenter(boundingBox);
			// A drag closer than half the normal distance clears the normal. For example, with a
			// normal distance of 2, any drag within 1 of the centre sets the normal to null, or
			// changes nothing if it is already null.
			if (newNormalLen < normalDist * 0.5) { // make the vector null
				if (normal == null)
					return false;
			} else // normalize it, newNormal is unit length or null:
			{
				newNormalUnNorm.normalize();
				// Equality is checked after normalising, so dragging along the current normal
				// changes nothing.
				if (newNormalUnNorm.equals(normal))
					return false;
				representative
						.setNormal(newNormalUnNorm);
				return true;
			}
			representative
					.setNormal(null);
			return true;
		}

		/**
		 * Grip for modifying the vent normal.
		 */
		private class VentNormalGrip extends DirectionalHandleGrip<IGeomSrc> {
			public VentNormalGrip() {
				// The direction is null until VentNormalHandle.getGrips sets it.
				super(VentNormalHandle.this, null, 0);
			}

			@Override
			public double getDistFromHandle() {
				// A distance of zero places the grip at the handle's own location.
				return 0.0;
			}
		}
	}
}
