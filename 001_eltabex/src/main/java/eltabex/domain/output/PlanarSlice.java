package eltabex.domain.output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.measure.Measurement;
import eltabex.geom.Geometry;
import eltabex.legacy_2006_2.melvotra.geometry.Util;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.IGeom;
import melvotra.units.UnitDouble;
import melvotra.util.Global;
import melvotra.util.HashPool;

/**
 * A slice cut by an axis-aligned plane at a fixed location; equality adds plane and location to
 * the measurement and flow-vector checks of Slice.
 */
public class PlanarSlice extends Slice
{
    static final long serialVersionUID = 1L;
    
    /**
     * Values for {@link #d_plane}.
     */
    public static final int X = 0, Y = 1, Z = 2;
    
    /**
     * Expected to be X, Y or Z; other values make toString print no axis, getGeom produce no quads
     * and SliceGeom.transform fail on a null plane.
     */
    private int d_plane; // plane this slice cut through, one of X, Y, Z
    private UnitDouble d_location; // location of the cut plane in the axis
        // of the requested perspective, unit is LU

    /**
     * @see eltabex.domain.output.Slice#Slice(Measurement, boolean)
     */
    public PlanarSlice(int plane, UnitDouble location,
        Measurement measurement, boolean vector)
    {
        super(measurement, vector);
        d_plane = plane;
        d_location = location;
    }

    /**
     * @return one of X, Y, Z
     */
    public int getPlane()
    {
        return d_plane;
    }

    /**
     * @return UnitDouble, units of LU
     */
    public UnitDouble getLocation()
    {
        return d_location;
    }

    /* (non-Javadoc)
     * @see eltabex.domain.output.Slice#equals(java.lang.Object)
     */
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj instanceof PlanarSlice)
        {
            final PlanarSlice sl = (PlanarSlice) obj;
            return super.equals(sl) && d_plane == sl.d_plane
                && d_location.equals(sl.d_location);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see eltabex.domain.output.Slice#getGeom()
     */
    public IGeom getGeom()
    {
        PyroMod mod = getDomain();
        Collection grids = mod != null
            ? mod.getGridManager().toCollection()
            : Collections.EMPTY_LIST;
        // With no domain the grid collection is empty, so the geom has no quads but still keeps
        // its plane and location.
        return new SliceGeom(d_plane, d_location.getValue(Geometry.LU), grids);
    }

    /**
     * Sets the state of this object to match the new geometry.
     * @param geom SliceGeom
     */
    public void setGeom(IGeom geom)
    {
        // Any other geom type is ignored, leaving plane, location and listeners untouched.
        if(geom instanceof SliceGeom)
        {
            SliceGeom newg = (SliceGeom) geom;

            d_plane = newg.plane;
            // The location is stored in LU because SliceGeom.loc is always expressed in LU.
            d_location = new UnitDouble(newg.loc, Geometry.LU);

            // Fires a change event even when the plane and location are unchanged.
            changedEvt();
        }
    }

    /**
     * @see eltabex.domain.output.Slice#toString()
     */
    public String toString()
    {
        String planeStr = "";

        switch (d_plane)
        {
            case X: planeStr = Intl.__("X"); break;
            case Y: planeStr = Intl.__("Y"); break;
            case Z: planeStr = Intl.__("Z"); break;
        };

        // For example a Z slice at 2.5 gives "Z = 2.5: " followed by the measurement description.
        String result = planeStr + " = " + Global.format(d_location);
        result += ": " + getMeasurement().getDescription();
        return result;
    }

    /**
     * A 3D rendered planar slice. Constructs quads from {@link Grid}s intersecting the slices
     * {@link #loc} value along the {@link #plane}. The quads are the children of the
     * {@link GeomGroup}.
     */
    private static class SliceGeom extends GeomGroup
    {
        /** One of X, Y or Z indicating which plane this slice was defined by */
        public final int plane;
        /** The location (in LU) along {@link #plane} where this slice is defined */
        public final double loc;
        /** The collection of grids in the physical model, saved to enable duplication of this geom */
        public final Collection<? extends Grid> grids;
        
        /** Main constructor, creates quads which reflect the interections between the slice
         * defined by the {@link #plane} and {@link #loc} values and any Grids in the {@link #grids}
         * collection */
        public SliceGeom(int plane, double loc, Collection<? extends Grid> grids)
        {
            // Quads are computed once here; the private constructor lets optimize reuse its
            // simplified children without recomputing them.
            this(getQuads(plane, loc, grids), plane, loc, grids);
        }
        
        /** Creates the geom from already computed quads, which are passed directly to the
         * {@link GeomGroup} */
        private SliceGeom(List<? extends IGeom> quads, int plane, double loc, Collection<? extends Grid> grids)
        {
            super((Collection) quads);
            this.plane = plane;
            this.loc = loc;
            this.grids = grids;
        }
        
        private static List<AARectangle> getQuads(int plane, double loc, Collection<? extends Grid> grids)
        {
            final List<AARectangle> quads = new ArrayList<AARectangle>();
            // Each grid that the plane touches adds one rectangle spanning that grid's full extent
            // in the other two axes; grids the plane misses add nothing.
            for(Grid grid : grids)
            {
                AABox gridBox = grid.getGeom().getBoundingBox(new AABox());
                
                switch (plane)
                {
                    case X:
                        // The bounds are inclusive, so a plane lying exactly on a shared grid face
                        // produces a rectangle for both grids.
                        if(gridBox.getMinX() <= loc && loc <= gridBox.getMaxX())
                        {
                            // The byte axis code 0, 1 or 2 matches the X, Y, Z constants. The two
                            // corners are given in the remaining axes in order, for example Y then
                            // Z for an X slice.
                            quads.add(new AARectangle((byte) 0, loc,
                                gridBox.getMinY(), gridBox.getMinZ(),
                                gridBox.getMaxY(), gridBox.getMaxZ()));
                        }
                        break;
                    case Y:
                        if(gridBox.getMinY() <= loc && loc <= gridBox.getMaxY())
                        {
                            quads.add(new AARectangle((byte) 1, loc,
                                gridBox.getMinX(), gridBox.getMinZ(),
                                gridBox.getMaxX(), gridBox.getMaxZ()));
                        }
                        break;
                    case Z:
                        if(gridBox.getMinZ() <= loc && loc <= gridBox.getMaxZ())
                        {
                            quads.add(new AARectangle((byte) 2, loc,
                                gridBox.getMinX(), gridBox.getMinY(),
                                gridBox.getMaxX(), gridBox.getMaxY()));
                        }
                        break;
                    default:
                        break;
                }
            }
            return quads;
        }

        /*
         * Returns a new optimzied object which is a simplified equivalent or this object. If no
         * simplification can be made then 'this' is returned.
         * 
         * @param pool for managing Point3ds
         * @return this object or a simplified equivalent
         */
        public GeomGroup optimize(HashPool<Point3d> pool)
        {
            final GeomGroup result = super.optimize(pool);
            // A simplified result is wrapped again so that plane, location and grids survive
            // optimization.
            return result == this
                ? this
                : new SliceGeom(result.children, plane, loc, grids);
        }

        /*
         * Returns a high level description of the geometry using a {@link IDOG} interface.
         *
         * @return non-null high level description of this geometry
         */
        public IDOG getDOG()
        {
            return IDOG.ALIGNED;
        }

        /*
         * Transforms the slice plane and snaps it to the closest axis.
         */
        public IGeom transform(Matrix4d xform, XformOp op)
        {
            final Plane3d sliceOnPlane;
            switch(plane)
            {
                // Plane equation n·p + w = 0 with w = -loc. For example x = 3 gives (1, 0, 0, -3).
                case 0: sliceOnPlane = new Plane3d(  1.0,  0.0,  0.0, -loc); break;
                case 1: sliceOnPlane = new Plane3d(  0.0,  1.0,  0.0, -loc); break;
                case 2: sliceOnPlane = new Plane3d(  0.0,  0.0,  1.0, -loc); break;
                default: sliceOnPlane = null;
            }
            final Plane3d transformedPlane = sliceOnPlane.transformBy(xform);
            // -n*w is the point on the plane nearest the origin, valid for a unit normal; (1, 0,
            // 0, -3) gives (3, 0, 0).
            final Point3d transformedOrigin = new Point3d(
                -transformedPlane.x * transformedPlane.w,
                -transformedPlane.y * transformedPlane.w,
                -transformedPlane.z * transformedPlane.w);

            // A rotated plane is snapped to the axis nearest its normal, and the slice is rebuilt
            // from the same grids at the origin's coordinate on that axis.
            switch(Util.getClosestAxis(transformedPlane.getNormal()))
            {
                case 0: return new SliceGeom(X, transformedOrigin.x, grids);
                case 1: return new SliceGeom(Y, transformedOrigin.y, grids);
                case 2: return new SliceGeom(Z, transformedOrigin.z, grids);
            }
            // Reached only if the axis index is not 0, 1 or 2; the geometry is then left
            // untransformed.
            return this;
        }
    }
}
