/*
 * Holds the placement of one background image: a filename, a pixel anchor pinned to a model point,
 * two picked pixels A and B with their real distance, and an opacity. getBackgroundImageScale
 * turns the pixel distance A–B and that real distance into pixels per length unit. getTransform
 * combines the scale with both anchors into an image-to-model AffineTransform. Fields are
 * serialized in the default form, and readObject reduces streams that carry image data to just the
 * filename. getID and compareTo identify and order instances by filename alone.
 */
package eltabex.legacy_2006_2.legacy.v17;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.melvotra.scene3d.IFileImage;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class MVBackgroundImage implements Serializable, Cloneable {

    static final long serialVersionUID = 1L;

    
    /**
     * Anchor on the actual image, in pixels, of the given image.
     */
    private double d_anchorImageX;
    private double d_anchorImageY;
    /**
     * Anchor on the model world. <code>(d_anchorImageX, d_anchorImageY)</code>
     * in the image will be translated to this point.
     */
    private UnitPoint2D   d_anchorModel;
    
    private float d_opacity = 1.0f;
    
    private String  d_filename = null;

    /*
     * If actual image data is read, it is stored here.
     */
    private IFileImage  d_image;
    
    /*
     * Initial clicked-on points, used together with d_distAB to derive the
     * scale of the background image relative to the model coordinate space.
     */
    private double		d_aX;
    private double		d_aY;
    private double		d_bX;
    private double		d_bY;
    /**
     * Real length between A and B; it is read back in Geometry.GEOM_LENGTH_UNIT whenever the scale
     * or the text form is computed.
     */
    private UnitDouble  d_distAB;

    
    /**
     * Copies the coordinates of anchorImage, a and b, but keeps references to the anchorModel and
     * distAB objects rather than copies; every argument is dereferenced or used later, so none may
     * be null.
     */
    public MVBackgroundImage( String filename, Point2D anchorImage, UnitPoint2D anchorModel, 
    							Point2D a, Point2D b, UnitDouble distAB, float opacity ) {
    	d_anchorImageX = anchorImage.getX();
    	d_anchorImageY = anchorImage.getY();
    	d_anchorModel = anchorModel;
    	d_aX = a.getX();
    	d_aY = a.getY();
    	d_bX = b.getX();
    	d_bY = b.getY();
    	d_distAB = distAB;
    	d_opacity = opacity;
    	d_filename = filename;
    	
    }
    
    /**
     * Gives filename;anchorImage;anchorModel;A;B;distance;opacity with each pair joined by a comma
     * and the model values in GEOM_LENGTH_UNIT, e.g.
     * img.png;100.0,50.0;2.0,3.0;0.0,0.0;300.0,400.0;10.0;0.5.
     */
    public String toString() {
    	Point2D anchor = d_anchorModel.getValue(Geometry.GEOM_LENGTH_UNIT);
    	double dist = d_distAB.getValue(Geometry.GEOM_LENGTH_UNIT);
    	return d_filename + ";" + 
				            d_anchorImageX + "," + d_anchorImageY + ";" +
				            anchor.getX() + "," + anchor.getY() + ";" +
    						d_aX + "," + d_aY + ";" + 
    						d_bX + "," + d_bY + ";" +
    						dist + ";" + 
    						d_opacity;
    }
    
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
    	/*
    	 *  Default serialization.
    	 */
        in.defaultReadObject();
        // d_image is not transient, so defaultReadObject fills it from the stream; nulling it
        // afterwards means a read instance never holds image data.
        if (d_image != null) {
        	/*
        	 * Older versions stored the image itself; keep only its filename.
        	 */
            d_filename = d_image.getFilename();
            d_image = null;
        }
    }
    
	/**
	 * Orders by filename in reverse, because the argument's ID is compared against this one's:
	 * "b.png" sorts before "a.png". Any object of another type ranks this one after it (returns
	 * 1).
	 */
	public int compareTo( Object obj ) {
		if( !(obj instanceof MVBackgroundImage)) {
			return 1;
		}
		
		MVBackgroundImage backImg = (MVBackgroundImage)obj;
		return backImg.getID().compareTo( getID() );
	}
	
	/**
	 * Clone.
	 */
	public Object clone() {
		try {
			// super.clone has already copied every field; cloning the two unit objects gives the
			// copy its own anchor point and distance, and both must be non-null here.
			MVBackgroundImage that = (MVBackgroundImage)super.clone();
			that.d_filename = d_filename;
			that.d_anchorImageX = d_anchorImageX;
			that.d_anchorImageY = d_anchorImageY;
			that.d_anchorModel = (UnitPoint2D)d_anchorModel.clone();
			that.d_aX = d_aX;
			that.d_aY = d_aY;
			that.d_bX = d_bX;
			that.d_bY = d_bY;
			that.d_distAB = (UnitDouble)d_distAB.clone();
			that.d_opacity = d_opacity;
			return( that );
		} catch( CloneNotSupportedException e ) {
			// Not reached, since the class implements Cloneable.
			return( null );
		}
	}
	
	/** 
	 * Test for equality.  An MVBackgroundImage is equal if the filename,
	 * anchors, reference points, reference distance and opacity match.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof MVBackgroundImage)) return( false );
		MVBackgroundImage aThat = (MVBackgroundImage)o;
		// The argument's filename is dereferenced, so it must be non-null, while the two unit
		// fields may be null on both sides. Doubles and the float are compared with ==, so NaN
		// never matches and 0.0 equals -0.0.
		return  aThat.d_filename.equals(d_filename) &&
				  (aThat.d_anchorModel != null ? aThat.d_anchorModel.equals(d_anchorModel) : d_anchorModel == null) &&
				  (aThat.d_distAB != null ? aThat.d_distAB.equals(d_distAB) : d_distAB == null) &&
				  aThat.d_anchorImageX == d_anchorImageX &&
				  aThat.d_anchorImageY == d_anchorImageY &&
				  aThat.d_aX == d_aX &&
				  aThat.d_aY == d_aY &&
				  aThat.d_bX == d_bX &&
				  aThat.d_bY == d_bY &&
				  aThat.d_opacity == d_opacity;
	}

	/**
	 * Get the transform from image to model coordinates.
	 */
	public AffineTransform getTransform() {
		// define the image to model transform
		Unit unit = Geometry.GEOM_LENGTH_UNIT;
		// The last added step applies first: a pixel is shifted so the image anchor sits at the
		// origin, scaled to model units, then moved onto the model anchor. Example: anchor
		// (100,50) → model (2,3) at 50 px/unit turns pixel (150,50) into (2 + 50/50, 3) = (3,3).
		AffineTransform imageToModel = new AffineTransform();
		imageToModel.translate( d_anchorModel.x.getValue( unit ), 
								d_anchorModel.y.getValue( unit ) );
		// Inverting pixels per unit gives units per pixel; if A and B are the same pixel the scale
		// is 0 and this factor is infinite.
		double scale = 1 / getBackgroundImageScale().getValue( unit );
		imageToModel.scale( scale, scale );
		imageToModel.translate( -d_anchorImageX, -d_anchorImageY );
							  
		return( imageToModel );
	}
	
	public UnitDouble getBackgroundImageScale() {
		// Euclidean pixel distance from A to B divided by the real distance: A (0,0) and B
		// (300,400) are 500 px apart, so with distAB 10 units the scale is 50 px per unit.
		double distAB = Math.sqrt( (d_bX - d_aX) * (d_bX - d_aX) +
								   (d_bY - d_aY) * (d_bY - d_aY) );
		Unit unit = Geometry.GEOM_LENGTH_UNIT;
		return( new UnitDouble( distAB / d_distAB.getValue( unit ), unit ) );
	}
	
	public String getID() {
		return( d_filename );
	}

	public UnitPoint2D getAnchorModel() {
		return d_anchorModel;
	}

	public void setAnchorModel(UnitPoint2D anchor) {
		d_anchorModel = anchor;
	}

	public Point2D getAnchorImage() {
		/*
		 * TODO: Return UnitPoint
		 */
		return( new Point2D.Double( d_anchorImageX, d_anchorImageY )); 
	}

	public void setAnchorImage(Point2D anchor) {
		/*
		 * TODO: Migrate to UnitPoint
		 */
		d_anchorImageX = anchor.getX();
		d_anchorImageY = anchor.getY();
	}

	public UnitDouble getDistAB() {
		return d_distAB;
	}

	public void setDistAB(UnitDouble distAB) {
		d_distAB = distAB;
	}

	public Point2D getA() {
		return( new Point2D.Double( d_aX, d_aY ) );
	}
	
	public void setA( Point2D p ) {
		d_aX = p.getX();
		d_aY = p.getY();
	}
	
	public Point2D getB() {
		return( new Point2D.Double( d_bX, d_bY ) );
	}
	
	public void setB( Point2D p ) {
		d_bX = p.getX();
		d_bY = p.getY();
	}
	
	public float getOpacity() {
		return d_opacity;
	}

	public void setOpacity(float opacity) {
		d_opacity = opacity;
	}
}
