package melvotra.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Matrix4d;

/**
 * A geometric transform.
 */
public interface ITransform extends Serializable
{

	/**
	 * Gets this transform's equivalent {@link Matrix4d}.
	 */
	public abstract Matrix4d toMatrix();
	
	/**
	 * Composes this transform with the given matrix.
	 * 
	 * @param next
	 * @return composed transform
	 */
	public abstract ITransform transform(Matrix4d next);

	/**
	 * Retrieves the DOG object associated with this transformation.
	 */
	public abstract IDOG getDOG();
}
