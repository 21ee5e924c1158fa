/*
 * Describes a face as one or more indexed loops of points plus a normal; transform and optimize
 * narrow their IFace return types to IPolygon.
 */
package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.HashPool;

/**
 * {@link IFace} made of loops of points with a normal.
 */
public interface IPolygon extends IFace
{
	public abstract int getNumLoops();
	
	public abstract int getNumPoints(int loopIdx);

	public abstract Point3d getPoint(int loopIdx, int index);
	
	public abstract Vector3d getNormal();
	
	@Override
	public abstract IPolygon transform(Matrix4d tvLocal);

	@Override
	public abstract IPolygon optimize(HashPool<Point3d> vertCache);
}
