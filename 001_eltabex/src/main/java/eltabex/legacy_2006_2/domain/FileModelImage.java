/*
 * A ModelImage identified by the file name it was built from, with a factory that converts a
 * legacy background image into this form.
 */
package eltabex.legacy_2006_2.domain;

import javax.vecmath.Point2d;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.legacy.v17.MVBackgroundImage;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class FileModelImage extends ModelImage {
	static final long serialVersionUID = 1;

	private final String d_filename;

	public FileModelImage( String filename, Point2d anchorImg,
								  UnitPoint2D anchorModel, Point2d a, Point2d b,
								  UnitDouble distAB, UnitDouble zPos, float opacity ){
		super( anchorImg, anchorModel, a, b, distAB, zPos, opacity );
		d_filename = filename;
	}

	/**
	 * The legacy ID becomes the file name and the image-space points are copied into new Point2d
	 * values. The model anchor, distance and opacity pass through unchanged, and the z position is
	 * set to zero in the geometry length unit.
	 */
	public static FileModelImage fromLegacy( MVBackgroundImage bg ){
		return new FileModelImage( bg.getID(), 
											new Point2d( bg.getAnchorImage().getX(), 
														    bg.getAnchorImage().getY() ),
											bg.getAnchorModel(),
											new Point2d( bg.getA().getX(), bg.getA().getY() ),
											new Point2d( bg.getB().getX(), bg.getB().getY() ),
											bg.getDistAB(),
											new UnitDouble( 0.0, Geometry.GEOM_LENGTH_UNIT ),
											bg.getOpacity() );
	}

	public String getID(){
		return d_filename;
	}
}
