package melvotra.geometry.objs;

import java.io.Serializable;
import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.search.HaltException;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.HashPool;

/**
 * Base interface for geometric objects. These objects may contain more than
 * one geometric primitive ({@link Point}, {@link IFace}, or {@link ICurve}).
 */
public interface IGeom extends Serializable
{
	/**
	 * Controls whether transform breaks composites into primitives or keeps aggregates.
	 */
	public static enum XformOp
	{
		/**
		 * Fully explode the geometry.
		 */
		EXPLODED,
		/**
		 * Try to take advantage of geometry aggregations (eg. faces on meshes).
		 */
		RETAINED
	}

	/**
	 * Applies optimization methods to this object, returning a more efficient
	 * object (or the same one if no further optimization is warranted).
	 * 
	 * @param vertCache
	 * @return {@link IGeom} in optimized form
	 */
	public abstract IGeom optimize(HashPool<Point3d> vertCache);

	/**
	 * Expands the given bounding box to contain this shape.
	 * 
	 * @param into The bounding box to expand to cover all geometry shapes
	 * @return the expanded box
	 */
	public abstract AABox getBoundingBox(AABox into);

	/**
	 * Gets the allowed rotation of this object about each of the three major
	 * axes, X, Y, and Z.
	 */
	public abstract IDOG getDOG();

	/**
	 * Returns a 3D transform of this shape, creating a new shape.
	 * 
	 * @param t The transform to apply to the shape
	 * @param op Specifies whether the composite should be exploded into
	 *        primitive geometry objects or not
	 * @return A new shape that is the transformed version of this one.
	 */
	public abstract IGeom transform(final Matrix4d t, XformOp op);

	public abstract boolean isAxisAlignedBlock(Matrix4d xform);

	/**
	 * @return {@code true} if this structure is a shell rather than a solid,
	 *         otherwise {@code false}
	 */
	public abstract boolean isShell();
	
	public abstract boolean intersectsBox(IIsectFilter isectFilter, Box3d box);
	
	public abstract boolean canExplode();
	
	public abstract int getNumPrims(int primtypes);
	
	/**
	 * Adds the direct parts into the given collection and returns it; callers recurse for deeper
	 * levels.
	 */
	public abstract Collection<IGeom> explode(Collection<IGeom> into);
	
	public abstract void pickPoints(IIsectCollector into, IIsectFilter isectFilter, Object object,
			Point3d origin, Point3d point, Vector3d ray, ITest<AABox> hitTest) throws HaltException;
	
	/**
	 * Implementations may prune by testing bounding boxes; a HaltException stops the search early.
	 */
	public abstract void find(ITest<AABox> query, IResult<? super IPrimitive> results) throws HaltException;
	
	public abstract void getAll(IResult<? super IPrimitive> results) throws HaltException;
}
