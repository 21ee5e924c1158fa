package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.PolyUtil;

/**
 * PolygonManipulator allows direct manipulation of vertices of a polygon.
 */
public class PolygonManipulator extends AbstractManipulator<IGeomSrc, PyroMod>
{
    /** All my handles. */
    private Collection<PolygonHandle> d_handles;

    
    /**
     * Construct a new PolygonManipulator for the given object.
     * @param polyGeomObj the object to manipulate.  Its geometry must be an
     * IPolygon.
     */
    public PolygonManipulator(IGeomSrc polyGeomObj)
    {
        // The geometry cast below throws if it is not an IPolygon.
        super(polyGeomObj, IGeomSrc.class);
        // Handles refer to vertex indexes in loop 0; they become stale if the point count changes
        // without a rebuild.
        IPolygon poly = (IPolygon) polyGeomObj.getGeom();

        // Only polygons without holes are supported.
        assert poly.getNumLoops() == 1;
        
        // Create the handle array from the polygon points and add it to our
        // handles.
        d_handles = new ArrayList<PolygonHandle>(poly.getNumPoints(0));
        // One handle per vertex of the outer loop.
        for (int i = 0; i < poly.getNumPoints(0); ++i)
            d_handles.add(new PolygonHandle(i));
    }

    /*
     * (non-Javadoc)
     * @see eltabex.mv.manipulators.IManipulator#getHandles()
     */
    @Override
    public Collection<? extends IHandle<IGeomSrc>> getHandles()
    {
        return d_handles;
    }
    
    /** @return the object being manipulated, the first object in
     *       getRepresentativeObjects(). */
    private IGeomSrc getObject()
    {
        // The manipulator is built for a single object, so the first one is the only one.
        return this.getRepresentativeObjects().iterator().next();
    }
    
    
    /**
     * PolygonHandle allows a move of a polygon's point.
     */
    private class PolygonHandle extends AbstractHandle<IGeomSrc>
    {
        /** My polygon point I'm controlling. */
        private final int d_point;
        
        /** All my normals. */
        private final Collection<Vector3d> d_normals;
        
        /** All my grips to draw. */
        private final Collection<IHandleGrip<IGeomSrc>> d_grips;

        /**
         * Constructor.
         * @param point the polygon point this handle should control the
         *        motion of.
         */
        public PolygonHandle(int point)
        {
            super(PolygonManipulator.this);
            d_point   = point;
            // We allow motion in all dimensions.

            d_normals = Arrays.asList(GeomConstants.VEC3D_XNEG,
                    GeomConstants.VEC3D_XPOS,
                    GeomConstants.VEC3D_YNEG,
                    GeomConstants.VEC3D_YPOS,
                    GeomConstants.VEC3D_ZNEG,
                    GeomConstants.VEC3D_ZPOS);

            // Create all my grips: one per positive axis, plus a composite.
            Collection<DirectionalHandleGrip<IGeomSrc>> dirGrips =
                new ArrayList<DirectionalHandleGrip<IGeomSrc>>();
            // Only the positive axes get grips; dragging along one moves both ways along that
            // axis.
            dirGrips.addAll(Arrays.asList(
                new DirectionalHandleGrip<IGeomSrc>(this,
                    GeomConstants.VEC3D_XPOS),
                new DirectionalHandleGrip<IGeomSrc>(this,
                    GeomConstants.VEC3D_YPOS),
                new DirectionalHandleGrip<IGeomSrc>(this,
                    GeomConstants.VEC3D_ZPOS)));
            d_grips = new ArrayList<IHandleGrip<IGeomSrc>>(
                dirGrips.size() + 1);

            d_grips.addAll(dirGrips);
            // The composite grip combines the three axis grips into one, and it comes last in the
            // collection.
            d_grips.add(new CompositeHandleGrip<IGeomSrc>(this, dirGrips));
        }

        @Override
        public Collection<IHandleGrip<IGeomSrc>> getGrips()
        {
            return d_grips;
        }

        @Override
        public Collection<Vector3d> getAttachedFaceNormals()
        {
            return d_normals;
        }

        @Override
        public Point3d getLocation()
        {
            IPolygon poly
                = (IPolygon) PolygonManipulator.this.getObject().getGeom();
            // A copy is returned, so callers cannot move the vertex by changing the point.
            return new Point3d(poly.getPoint(0, d_point));
        }

        @Override
        public boolean modifyHandleLocation(Vector3d mouse,
            Point3d newLoc)
        {
            IPolygon poly  = (IPolygon) PolygonManipulator.this.getObject().getGeom();

            // If it hasn't changed, don't do anything.
            if (poly.getPoint(0, d_point).equals(newLoc)) { return false; }
            
            // Just sets my point to that.
            Point3d[] pts = new Point3d[poly.getNumPoints(0)];
            
            for (int i = 0; i < poly.getNumPoints(0); i++)
                pts[i] = poly.getPoint(0, i);
            
            // The new location is copied, so the caller's point can change later without moving
            // the vertex.
            pts[d_point] = new Point3d(newLoc);
            // A whole new polygon replaces the old geometry rather than the old one being changed
            // in place.
            PolygonManipulator.this.getObject().setGeom(PolyUtil.newPoly(pts));
            return true;
        }
    }
}
