package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.util.HashPool;

public interface IFace extends IPrimitive
{
	/**
	 * Describes the possible values returned by
	 * {@link IFace#classify(Point3d, double)}.
	 */
	public static enum PointClassify
	{
		/**
		 * Both INSIDE and ON_BOUNDARY count as positive, so a boundary point passes a positive
		 * test.
		 */
		INSIDE(true), ON_BOUNDARY(true), OUTSIDE(false);

		public final boolean	positive;

		private PointClassify(boolean positive)
		{
			this.positive = positive;
		}
	}

	public abstract IFace transform(Matrix4d t);

	public abstract IFace optimize(HashPool<Point3d> vertCache);

	/**
	 * The returned mesh holds index triples into its vertex array, one triple per triangle.
	 */
	public abstract Mesh triangulate(double tesselationRatio);

	public abstract void getBoundary(List<ICurve> into);

	/**
	 * Classifies a point in space against this face.
	 */
	public abstract PointClassify classify(Point3d p, double epsilon);
}
