package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * Plain holder; center starts null and radius 0.
 */
public class BoundingSphere implements Serializable {
	private static final long serialVersionUID = 1L;

	public Point3d center;
	public double radius;
}
