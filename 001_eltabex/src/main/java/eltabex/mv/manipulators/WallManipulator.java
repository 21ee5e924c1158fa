/*
 * Provides five drag handles for a wall: one for each end point, one each for the top and bottom
 * heights, and one for thickness. Every handle reads the current WallGeom from the first
 * representative object. Handles find their position from the faces obtained by exploding that
 * geometry into six polygons. On a drag, a handle builds a new WallGeom with one value changed and
 * passes it to setGeom. The handle list is built once in the constructor and is returned unchanged
 * by getHandles.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.WallGeom;

public class WallManipulator extends AbstractManipulator<IGeomSrc,PyroMod>
	{
	/**
	 * POINT_START picks geom.a and POINT_END picks geom.b; WALL_HEIGHT_TOP picks the top and
	 * WALL_HEIGHT_BOTTOM picks the bottom.
	 */
	private static final int POINT_START=0, POINT_END=1;
	private static final int WALL_HEIGHT_TOP=0, WALL_HEIGHT_BOTTOM=1;

	private Collection<IHandle<IGeomSrc>> d_handles;

	private static final Vector3d s_x = new Vector3d(1.0,0.0,0.0);
	private static final Vector3d s_y = new Vector3d( 0.0,1.0,0.0);
	private static final Vector3d s_zp = new Vector3d(0.0,0.0,1.0);
	private static final Vector3d s_zn = new Vector3d(0.0,0.0,-1.0);

	public WallManipulator(IGeomSrc src)
		{
		super(src,IGeomSrc.class);
		assert(src.getGeom() instanceof WallGeom);
		d_handles = new ArrayList<IHandle<IGeomSrc>>(5);
		d_handles.add(new WallPointHandle(POINT_START));
		d_handles.add(new WallPointHandle(POINT_END));
		d_handles.add(new WallHeightHandle(WALL_HEIGHT_TOP));
		d_handles.add(new WallHeightHandle(WALL_HEIGHT_BOTTOM));
		d_handles.add(new WallThicknessHandle());
		}

	public IGeomSrc getRepresentativeObject() {
		return getRepresentativeObjects().iterator().next();
	}

	public Collection<IHandle<IGeomSrc>> getHandles()
		{
		return d_handles;
		}

	/**
	 * Explodes the wall into its six polygons and returns those at the requested indices, in the
	 * order asked. The handles use index 0 with 1 for thickness, 2 and 3 for the start and end
	 * points, 4 for the bottom and 5 for the top.
	 */
	private static IPolygon[] getFaces(IGeomSrc src,int...faces)
		{
		List<IPolygon> polygons = GeomUtil.explode((WallGeom) src.getGeom(),IPolygon.class);
		assert(polygons.size()==6);
		IPolygon[] retArray = new IPolygon[faces.length];
		for(int i=0;i<faces.length;i++)
			{
			retArray[i] = polygons.get(faces[i]);
			}
		return retArray;
		}

	private class WallPointHandle extends AbstractHandle<IGeomSrc>
		{
		private int d_point;
		/**
		 * The two lists share the same x and y grips; the all-direction list also adds a grip
		 * along the wall's end face.
		 */
		private Collection<IHandleGrip<IGeomSrc>> d_alignedAxisGrips, d_allDirectionGrips;
		private CompositeHandleGrip<IGeomSrc> d_compositeGrip;

		public WallPointHandle(int point)
			{
			super(WallManipulator.this);
			d_point=point;
			d_alignedAxisGrips = new ArrayList<IHandleGrip<IGeomSrc>>();
			d_alignedAxisGrips.add(
					new DirectionalHandleGrip<IGeomSrc>(this,s_x,1.0));
			d_alignedAxisGrips.add(
					new DirectionalHandleGrip<IGeomSrc>(this,s_y,1.0));
			d_allDirectionGrips = new ArrayList<IHandleGrip<IGeomSrc>>();
			d_allDirectionGrips.addAll(d_alignedAxisGrips);
			d_allDirectionGrips.add(
					new PointFaceExtrusionGrip());
			// The composite grip combines only the x and y grips, whichever list getGrips returns.
			d_compositeGrip = new CompositeHandleGrip<IGeomSrc>(this,d_alignedAxisGrips);
			}

		public Collection<IHandleGrip<IGeomSrc>> getGrips()
			{
			Collection<IHandleGrip<IGeomSrc>> grips;
			// The end-face grip is offered only when the wall is not an axis-aligned block. A
			// fresh list is returned on each call, so callers cannot change the stored lists.
			if(!getRepresentativeObject().getGeom().isAxisAlignedBlock(null))
				{
				grips = d_allDirectionGrips;
				}
			else
				{
				grips = d_alignedAxisGrips;
				}
			Collection<IHandleGrip<IGeomSrc>> retList = new ArrayList<IHandleGrip<IGeomSrc>>();
			retList.addAll(grips);
			retList.add(d_compositeGrip);
			return retList;
			}

		public int getWhichPoint()
			{
			return d_point;
			}

		public Point2d getPoint()
			{
			WallGeom geom = (WallGeom)getRepresentativeObject().getGeom();
			return d_point==POINT_START ? geom.a : geom.b;
			}

		public Collection<Vector3d> getAttachedFaceNormals()
			{
			int f1 = 0;
			// The attached normals come from face 0 plus the end face at this point: face 2 for
			// the start, face 3 for the end.
			int f2 = getWhichPoint()==POINT_START ? 2 : 3;

			IPolygon[] faces = getFaces(getRepresentativeObject(),f1,f2);
			Vector3d facej = faces[0].getNormal();
			Vector3d facek = faces[1].getNormal();
			return Arrays.asList(facej,facek);
			}

		public Point3d getLocation()
			{
			WallGeom geom = (WallGeom)getRepresentativeObject().getGeom();
			Point2d p = getWhichPoint()==POINT_START ? geom.a : geom.b;
			// The handle sits at the end point, halfway between the bottom and top heights.
			double midHeight = (geom.bottom + geom.top)*0.5;
			return new Point3d(p.x,p.y,midHeight);
			}

		public boolean modifyHandleLocation(Vector3d dragVector, Point3d newPos)
			{
			IGeomSrc src = getRepresentativeObject();
			WallGeom geom = (WallGeom)src.getGeom();
			// Only x and y of the drag are used. A point equal to either end is refused, which
			// covers both "no change" and a drag that would give the wall zero length.
			Point2d p = new Point2d(newPos.x,newPos.y);
			if(d_point==POINT_START)
				{
				if(p.equals(geom.a) || p.equals(geom.b))
					return false;
				geom = new WallGeom(p,geom.b,geom.bottom,geom.top,geom.thickness);
				}
			else
				{
				if(p.equals(geom.b) || p.equals(geom.a))
					return false;
				geom = new WallGeom(geom.a,p,geom.bottom,geom.top,geom.thickness);
				}
			src.setGeom(geom);
			return true;
			}
			/**
			 * This grip's direction is null; movement is constrained to the normal of the end face
			 * at this handle's point, read anew on each call.
			 */
			private class PointFaceExtrusionGrip extends DirectionalHandleGrip<IGeomSrc>
				{
				public PointFaceExtrusionGrip()
					{
					super(WallPointHandle.this,null,1.0);
					}
				@Override
				public Collection<Vector3d> getConstrainingDirections()
					{
					int faceIndex = WallPointHandle.this.getWhichPoint()==POINT_START ? 2 : 3;
					IPolygon[] faces = WallManipulator.getFaces(WallManipulator.this.getRepresentativeObject(),faceIndex);
					return Arrays.asList(faces[0].getNormal());
					}
				};
		}

	private class WallHeightHandle extends WallFaceExtrusionHandle
		{
		private int d_topOrBottom;

		public WallHeightHandle(int topOrBottom)
			{
			super();
			d_topOrBottom=topOrBottom;
			}

		@Override
		protected byte getFaceIndex()
			{
			// The top handle uses face 5 and the bottom handle uses face 4.
			return d_topOrBottom==WALL_HEIGHT_TOP ? (byte)5 : (byte)4;
			}

		@Override
		protected IHandleGrip<IGeomSrc> getFaceGrip()
			{
			return new ExtrudeFaceGrip<IGeomSrc>(this,1.0);
			}

		public boolean modifyHandleLocation(Vector3d dragVector, Point3d newPos)
			{
			IGeomSrc src = getRepresentativeObject();
			WallGeom geom = (WallGeom)src.getGeom();
			double top=geom.top, bot=geom.bottom;
			if(d_topOrBottom==WALL_HEIGHT_TOP)
				{
				if(newPos.z == geom.top)
					return false;
				// The top is clamped to be no lower than the bottom, and the bottom no higher than
				// the top, so height can reach zero but not go negative. For example, with bottom
				// 0 and top 3, dragging the top to -1 sets the top to 0.
				top = newPos.z > geom.bottom ? newPos.z : geom.bottom;
				}
			else
				{
				if(newPos.z == geom.bottom)
					return false;
				bot = newPos.z < geom.top ? newPos.z : geom.top;
				}
			geom = new WallGeom(geom.a,geom.b,bot,top,geom.thickness);
			src.setGeom(geom);
			return true;
			}
		}

	private class WallThicknessHandle extends WallFaceExtrusionHandle
		{
		private boolean d_negativeNormal = false;

		private WallThicknessHandle()
			{
			super();
			}

		@Override
		protected byte getFaceIndex()
			{
			return 1;
			}

		@Override
		protected IHandleGrip<IGeomSrc> getFaceGrip()
			{
			return new ExtrudeFaceGrip<IGeomSrc>(this,1.0);
			}

		public boolean modifyHandleLocation(Vector3d dragVector, Point3d newPos)
			{
			IGeomSrc src = getRepresentativeObject();
			// The new thickness is the distance from the centre of face 0 to the drag position,
			// while the handle itself sits on face 1.
			Point3d centerOfFace = getCenterOfFace((byte)0);
			Vector3d thicknessPushVec = new Vector3d();
			thicknessPushVec.sub(newPos,centerOfFace);
			
			WallGeom geom = (WallGeom)src.getGeom();
			double oldT = geom.thickness;
			Point2d start = geom.a;
			Point2d end = geom.b;
			// Both ends are placed at the drag height, so startToEnd has no z part and the cross
			// product's z is startToEnd.x*push.y - startToEnd.y*push.x. For a=(0,0) and b=(10,0),
			// a push of (0,2,0) gives z=20 and thickness +2, while (0,-2,0) gives z=-20 and
			// thickness -2.
			Point3d start2 = new Point3d(start.x,start.y,newPos.z);
			Point3d end2 = new Point3d(end.x,end.y,newPos.z);

			Vector3d startToEnd = new Vector3d();
			startToEnd.sub(end2,start2);
			Vector3d normal = new Vector3d();
			normal.cross(startToEnd,thicknessPushVec);
			double newT = thicknessPushVec.length();

			// the side of the center line decides the sign of the thickness
			if(normal.z < 0.0)
				newT = -newT;

			if(newT==oldT)
				return false;

			geom = new WallGeom(geom.a,geom.b,geom.bottom,geom.top,newT);
			src.setGeom(geom);
			return true;
			}
		}
	private abstract class WallFaceExtrusionHandle extends AbstractHandle<IGeomSrc>
		{
		private Collection<IHandleGrip<IGeomSrc>> d_grips;

		/**
		 * getFaceGrip is called from this constructor, before subclass fields such as
		 * d_topOrBottom are assigned, so implementations must not depend on those fields.
		 */
		public WallFaceExtrusionHandle()
			{
			super(WallManipulator.this);
			Collection<IHandleGrip<IGeomSrc>> g1 = new ArrayList<IHandleGrip<IGeomSrc>>(1);
			g1.add(getFaceGrip());
			d_grips = new ArrayList<IHandleGrip<IGeomSrc>>();
			d_grips.addAll(g1);
			// The grips are the face grip followed by a composite grip wrapping that same grip.
			d_grips.add(new CompositeHandleGrip<IGeomSrc>(this,g1));
			}

		public Collection<IHandleGrip<IGeomSrc>> getGrips()
			{
			return d_grips;
			}

		// index of the exploded wall face this handle sits on
		protected abstract byte getFaceIndex();
		protected abstract IHandleGrip<IGeomSrc> getFaceGrip();

		public Collection<Vector3d> getAttachedFaceNormals()
			{
			byte f1 = getFaceIndex();
			IPolygon f = getFace(f1);
			// The normal is copied, so callers cannot alter the polygon's vector.
			return Arrays.asList(new Vector3d(f.getNormal()));
			}

		public Point3d getLocation()
			{
			return getCenterOfFace(getFaceIndex());
			}

		protected Point3d getCenterOfFace(byte faceIndex)
			{
			IPolygon face = getFace(faceIndex);
			// The face centre is taken as the midpoint of the face's bounding box.
			AABox b = face.getBoundingBox(new AABox());
			return Util3D.getMidPoint(b.getMin(),b.getMax());
			}

		protected IPolygon getFace(byte faceIndex)
			{
			IGeomSrc src = getRepresentativeObject();
			IPolygon[] faces = getFaces(src,faceIndex);
			return faces[0];
			}
		}

	}
