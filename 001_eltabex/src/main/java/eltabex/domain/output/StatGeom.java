package eltabex.domain.output;

import java.io.Serializable;
import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.Grid;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

/**
 * Wraps a {@link eltabex.domain.Grid Grid} so that it can be used as an {@link IGeom} where a 
 * bounding box of the Grid is treated as this Geom.
 */
public class StatGeom
{
	
    /**
     * Hash and equality come from the wrapped grid, so two wrappers around equal grids are
     * interchangeable as keys.
     */
    public static class GridGeom implements IGeom, Serializable
    {
        static final long serialVersionUID = 1L;
        
        public final Grid grid;
        
        public GridGeom(Grid grid)
        {
            this.grid = grid;
        }
        
        public int hashCode()
        {
            return grid.hashCode();
        }
        
        public boolean equals(Object obj)
        {
            return obj == this || obj instanceof GridGeom && ((GridGeom) obj).grid.equals(grid); 
        }
        
        /* (non-Javadoc)
         * @see melvotra.geometry.objs.IGeom#canExplode()
         */
        public boolean canExplode()
        {
            return true;
        }

        /* (non-Javadoc)
         * @see melvotra.geometry.objs.IGeom#explode(java.util.Collection)
         */
        public Collection<IGeom> explode(Collection<IGeom> out)
        {
            // Exploding yields a single box geom built from the grid's current bounding box.
            out.add(new AABoxGeom(grid.getGeom().getBoundingBox(new AABox())));
            return out;
        }

        /* (non-Javadoc)
         * @see melvotra.geometry.objs.IGeom#getBoundingBox(melvotra.geometry.AABox)
         */
        public AABox getBoundingBox(AABox result)
        {
            // The caller's result box is not filled in; a new box is returned instead, so callers
            // must use the return value.
            return grid.getGeom().getBoundingBox(new AABox());
        }

        /*
         * Returns the number of primitives this geometry contains.
         * 
         * @param lodMask specifies the level of detail to include when counting each primitive
         * @return 6 for the faces of the bounding box if the lowest bit of 'lodMask' is set, else 0
         */
        public int getNumPrims(int lodMask)
        {
            // Counts the six faces of the box at the lowest level of detail only.
            return (lodMask & 1) != 0 ? 6 : 0;
        }

        /**
         * Indicates if this Geom represents a meaningful shell that defines an object.
         * 
         * @return always false
         */
        public boolean isShell()
        {
            return false;
        }

        /**
         * Returns a new optimzied object which is a simplified equivalent or this object. If no
         * simplification can be made then 'this' is returned.
         * 
         * @param pool for managing Point3ds
         * @return this object
         */
        public IGeom optimize(HashPool<Point3d> pool)
        {
            return this;
        }

        /**
         * Returns a high level description of the geometry using a {@link IDOG} interface.
         *
         * @return non-null high level description of this geometry
         */
        public IDOG getDOG()
        {
            return IDOG.NONE;
        }

        /**
         * Returns true if this object is an axis aligned block geometry.
         * 
         * @param matrix
         * @return always true
         */
        public boolean isAxisAlignedBlock(Matrix4d matrix)
        {
            return true;
        }

        /*
         * The transform is not applied, this geom is returned unchanged.
         */
        public IGeom transform(Matrix4d xform, XformOp op)
        {
            // Transforms are ignored, so the geom always follows the grid it wraps.
            return this;
        }

        /**
         * Delegates to the geometry of the wrapped Grid.
         */
        public void pickPoints(IIsectCollector collector, IIsectFilter filter, Object geomTag,
            Point3d end, Point3d start, Vector3d dir, ITest<AABox> errorApproximation)
            throws HaltException
        {
            // Picking and searching use the grid's real geometry, not the bounding box reported
            // above.
            grid.getGeom().pickPoints(collector, filter, geomTag, end, start, dir, errorApproximation);
        }

        /**
         * Always reports an intersection.
         */
        public boolean intersectsBox(IIsectFilter filter, Box3d box)
        {
            // Reports an intersection for any box, so box-overlap filtering never excludes this
            // geom.
            return true;
        }

        /* (non-Javadoc)
         * @see melvotra.geometry.objs.IGeom#find(melvotra.geometry.search.ITest, melvotra.geometry.search.IResult)
         */
        public void find(ITest<AABox> test, IResult<? super IPrimitive> result) throws HaltException
        {
            grid.getGeom().find(test, result);
        }

        /* (non-Javadoc)
         * @see melvotra.geometry.objs.IGeom#getAll(melvotra.geometry.search.IResult)
         */
        public void getAll(IResult<? super IPrimitive> result) throws HaltException
        {
            grid.getGeom().getAll(result);
        }
    }
}
