/*
 * Holds a 4x4 matrix as a transform whose toMatrix returns a copy and whose transform builds a new
 * instance composed with a later matrix.
 */
package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;

public class MatrixXform implements ITransform {
	static final long serialVersionUID = 1L;
	public final Matrix4d xform;
	
	public MatrixXform(Matrix4d xform) {
		this.xform = xform;
	}
	
	public IDOG getDOG() {
		return IDOG.FREE;
	}
	public Matrix4d toMatrix() {
		return new Matrix4d(xform);
	}

	public ITransform transform(Matrix4d postXform) {
		Matrix4d newXform = new Matrix4d(postXform);
		// Computes postXform times xform, so this transform's matrix is applied first and
		// postXform after it.
		newXform.mul(xform);
		return new MatrixXform(newXform);
	}
}
