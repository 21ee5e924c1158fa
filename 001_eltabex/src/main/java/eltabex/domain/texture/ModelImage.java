package eltabex.domain.texture;

import java.io.Serializable;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.BGImageXform;
import melvotra.image.Image;

/**
 * <p>
 * The object transform data for an IImage that describes the position on a model
 * to place a texture map.
 * </p>
 */
public class ModelImage implements Serializable, Cloneable, Comparable<ModelImage> {
	static final long serialVersionUID = 1L;
	
	private final Image d_image;
	private BGImageXform d_xform;
	private float d_opacity=1.0f;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 * 
	 * @param image The image placed on the model.
	 * @param transform The transform that places the image on the model.
	 * @param opacity The opacity of the image.
	 */
	public ModelImage(Image image, BGImageXform transform, float opacity) {
		d_image  = image;
		d_xform  = transform;
		d_opacity=opacity;
	}
	/**
	 * Fields are written in a fixed order separated by semicolons: anchor image, model anchor x,y,
	 * a image, b image, model anchor z, model distance, opacity. Anything that parses this text
	 * depends on that order.
	 */
	public String toString() {
		Point3d binit = d_xform.anchorModel;
		double  dist  = d_xform.distABModel;
		return d_xform.anchorImage + ";" + binit.x + "," + binit.y + ";" + d_xform.aImage + ";" + d_xform.bImage + ";" + binit.z + ";" + dist + ";" + d_opacity;
	}

	/**
	 * <p>
	 * Returns a shallow copy of this object.
	 * </p>
	 * 
	 * @return a copy of this object
	 */
	public ModelImage clone() {
		try {
			// The copy is shallow, so the original and the clone share the same Image and
			// BGImageXform objects.
			return (ModelImage)super.clone();
		} catch (CloneNotSupportedException e) {
			return null; // never happens
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ModelImage)) {
			return false;
		}
		ModelImage modelText = (ModelImage)obj;
		// Only the transform and the opacity are compared; two instances holding different images
		// can still be equal. Opacity is compared with float ==, so NaN never equals itself.
		return modelText.d_xform.equals(this.d_xform) &&
			   modelText.d_opacity == this.d_opacity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// BGImageXform has no value hashCode, so only the opacity is hashed. 0.0f and -0.0f are
		// equal under ==, so both hash alike.
		float opacity = (d_opacity == 0.0f) ? 0.0f : d_opacity;
		return Float.floatToIntBits(opacity);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(ModelImage o) {
		if (o == null) {
			return 1;
		}

		ModelImage modelText = o;
		// Filenames are compared in reverse order (argument against this), so sorting gives
		// descending filename order. The result is independent of equals, which ignores the image.
		return modelText.d_image.getFilename().compareTo(this.d_image.getFilename());		
	}

	/**
	 * @return The image used by this object.
	 */
	public Image getImage() {
		return this.d_image;
	}

	public void setLWTransform(BGImageXform xform) {
		d_xform = xform;
	}

	public BGImageXform getLWTransform() {
		return d_xform;
	}

	public float getOpacity() {
		return d_opacity;
	}
	public void setOpacity(float value) {
		d_opacity = value;
	}
}
