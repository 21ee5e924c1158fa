package eltabex.domain.texture;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;

import melvotra.image.Image;

/**
 * Representation of an image as a texture. THIS IS AN IMMUTABLE CLASS.
 */
public class Texture implements Serializable {
	static final long serialVersionUID = 1L;

	private Image d_image;	// the image that defines the texture
	private String d_texName; // the id of the texture image

	/**
	 * Creates a new texture object.
	 * 
	 * @param texName The id of the image.
	 * @param image The image that defines the texture.
	 */
	public Texture(String texName, Image image) {
		d_texName = texName;
		d_image   = image;
	}

	/**
	 * @return the id of the texture image.
	 */
	public String getImageID() { 
		return d_texName;
	}

	/**
	 * @return the image of the texture.
	 */
	public Image getImage() {
		return d_image;
	}
	/**
	 * @return the image of the texture as a BufferedImage.
	 */
	public BufferedImage getBufferedImage() {
		return d_image.toBufferedImage(); 
	}

	/**
	 * @return true if the texture image is valid. An invalid
	 * texture is not loadable.
	 */
	public boolean isValid() {
		return d_image.isValid();
	}

	/**
	 * Redraws the image into a new TYPE_INT_RGB buffer of the same size. Any alpha channel is
	 * dropped, and the result no longer depends on the source's color model. Returns null for null
	 * input.
	 */
	public static BufferedImage makeSafe(BufferedImage img) {
		if (img == null)
			return null;

		BufferedImage safeImg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D     g2      = safeImg.createGraphics();

		g2.drawImage(img, null, 0, 0);
		
		g2.dispose();

		return safeImg;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("[[TextureInfo]"); //$NON-NLS-1$
		sb.append("filename=");				 //$NON-NLS-1$
		sb.append(getImageID());		 
		sb.append("]");						 //$NON-NLS-1$
		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object arg0) {
		if (arg0 == null || !(arg0 instanceof Texture))
			return false;

		Texture txInfo = (Texture)arg0;
		// Identity rests on the image id alone, so two textures with the same id and different
		// images are equal. hashCode below uses the same key.
		return txInfo.getImageID().equals(this.getImageID());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return getImageID().hashCode();
	}

	/**
	 * @return true if this texture is referenced by a surface in the model.
	 */
	public boolean usedIn(PyroMod domain) {
		// Scans every surface in the model; the cost is linear in the surface count.
		for (Surface surf : domain.getSurfaceMgr()) {
			TextureInfo texInfo = surf.getTextureInfo();
			if (texInfo != null && texInfo.getTexID().equals(this.getImageID()))
				return true;
		}

		return false;
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		// A version marker is written first. readObject reads it and ignores it.
		out.writeInt(0);
		
		out.writeObject(d_texName);

		// Writes the cached form of the image when one exists, and falls back to writing the
		// inline image when toCachedImage returns null.
		Image image = d_image.toCachedImage();
		if (image == null)
			image = d_image; // just save the inline image

		out.writeObject(image);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.readInt(); // version, not used
		
		d_texName = (String)in.readObject();
		d_image   = (Image)in.readObject();
	}
}
