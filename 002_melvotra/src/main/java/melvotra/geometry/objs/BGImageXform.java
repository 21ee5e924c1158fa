package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util;
import melvotra.geometry.Util2D;
import melvotra.geometry.Util3D;

/**
 * Places a 2D image in the model using an anchor pair and two image points, A and B, whose model
 * distance and line angle are given. toMatrix turns these into a matrix that moves the image
 * anchor to the origin, rotates, scales x and y, and moves to the model anchor. transform keeps
 * this form only when the applied matrix obeys DOG; otherwise it returns a plain MatrixXform.
 */
public class BGImageXform implements ITransform {
	
	private static final long serialVersionUID = 1L;
	
	public static final IDOG DOG = new BGImgDOG();
	
	public final Point2d anchorImage;
	public final Point3d anchorModel;
	public final Point2d aImage;
	public final Point2d bImage;
	public final double distABModel;
	public final double abAngle;

	public BGImageXform(Point2d anchorImage, Point3d anchorModel,
			Point2d aImage, Point2d bImage, double distABModel, double abAngle)
	{
		this.anchorImage = anchorImage;
		this.anchorModel = anchorModel;
		this.aImage = aImage;
		this.bImage = bImage;
		this.distABModel = distABModel;
		// A NaN angle means A-B keeps its current image angle, so the rotation computed later is
		// zero.
		if (Double.isNaN(abAngle)) {
			this.abAngle = Util2D.angle(
					new Vector2d(1, 0),
					Util2D.vector(aImage, bImage));
		} else {
			this.abAngle = abAngle;
		}
	}
	
	@Override	
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof BGImageXform)) {
			return false;
		}
		BGImageXform otox = (BGImageXform) o;
		return anchorImage.equals(otox.anchorImage) &&
				anchorModel.equals(otox.anchorModel) &&
				aImage.equals(otox.aImage) &&
				bImage.equals(otox.bImage) &&
				distABModel == otox.distABModel &&
				abAngle == otox.abAngle;
	}

	@Override
	public Matrix4d toMatrix() {
		Matrix4d result = new Matrix4d();
		result.setIdentity();
		// Coincident A and B, or a zero distance, give no usable scale, so the identity is
		// returned instead of dividing by zero.
		if (aImage.equals(bImage) || distABModel == 0) {
			return result;
		}
		result.setTranslation(new Vector3d(
				anchorModel.x, anchorModel.y, anchorModel.z));
		double scaleFactor =
				getBackgroundImageScale(aImage, bImage, distABModel);
		// Each step is multiplied on the right, so a point goes through them in reverse: subtract
		// anchorImage, rotate, scale, then add anchorModel. For example, A=(0,0), B=(10,0),
		// distance 5 and angle 0 give scale 0.5 and no rotation, so B lands 5 units from A.
		result.mul(Util.scaleMat(scaleFactor, scaleFactor, 1));
		result.mul(Util.rotMat(0, 0, 1,
				getBGImageRotation(aImage, bImage, abAngle)));
		result.mul(Util.translateMat(-anchorImage.x, -anchorImage.y, 0));
		return result;
	}

	/** Get the scale factor needed to make image points A and B represent the
	 * specified distance s apart.
	 * @param s distance between A and B after scaling.
	 */
	private static double getBackgroundImageScale(Point2d a, Point2d b, double s) {
		double rawDistance = a.distance(b);
		return s / rawDistance;
	}

	/** Get the rotation needed to make the line from image point A to B
	 * lie at angle th.
	 * @param th target angle of the A-B line
	 */
	private static double getBGImageRotation(Point2d a, Point2d b, double th) {
		Vector2d ab = Util2D.vector(a, b);
		return th - Util2D.angle(new Vector2d(1,0), ab);
	}

	@Override
	public IDOG getDOG() {
		return DOG;
	}

	@Override
	public ITransform transform(Matrix4d xfrm) {
		Matrix4d thisMatrix = toMatrix();
		Matrix4d newMatrix = new Matrix4d(xfrm);
		// The combined matrix applies xfrm after this transform.
		newMatrix.mul(thisMatrix);
		if (GeomUtil.obeysDOG(xfrm, DOG)) {
			// The anchor and A and B are pushed through the combined matrix, and the new distance
			// and the A-B angle about +Z are measured from the results. The image-side points are
			// kept as they were.
			Point3d newAnchor = Util3D.xform(newMatrix, anchorModel);
			Point3d newA = Util3D.xform(newMatrix,
					new Point3d(aImage.x, aImage.y, 0));
			Point3d newB = Util3D.xform(newMatrix,
					new Point3d(bImage.x, bImage.y, 0));
			double newDistAB = newA.distance(newB);
			Vector3d abVector = Util3D.vector(newA, newB);
			double abAngle = Util3D.angle(
					GeomConstants.VEC3D_XPOS, abVector, GeomConstants.VEC3D_ZPOS);
			return new BGImageXform(anchorImage, newAnchor,
					aImage, bImage, newDistAB, abAngle);
		}
		return new MatrixXform(newMatrix);
	}
	
	private static class BGImgDOG implements IDOG {
		/** Get allowed rotation relative to model axes. */
		@Override
		public int getAllowedRotation(int srcOrientation) {
			// Orientations 0 and 1 map to 0; every other value maps to 2.
			switch(srcOrientation) {
			case 0:
			case 1:
				return 0;
			default:
				return 2;
			}
		}
	}

}
