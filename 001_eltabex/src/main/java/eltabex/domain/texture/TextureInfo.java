package eltabex.domain.texture;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;

/**
 * Contains the information needed for mapping a texture on a model face.
 * It is referenced in Surface.
 */
public class TextureInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private UnitDouble d_wid;  // the world width of the tex
	private UnitDouble d_ht;   // the world height of the tex

	private final String d_texID;// the image id part of the key to the Texture map.
	
	/**
	 * Constructor for passing explicit coordinates of dimensions.
	 * 
	 * @param texID The ID of the tex the mapping is using.
	 * @param wid   The tex width  in world coordinates.
	 * @param ht    The tex height in world coordinates.
	 */
	public TextureInfo(String texID, UnitDouble wid, UnitDouble ht) {
		d_texID = texID;
		d_wid   = wid;
		d_ht    = ht;
    }

	public TextureInfo(String texID) {
		// The default mapping size is 1 m by 1 m.
		this(texID, new UnitDouble(1.0, SI.METER), new UnitDouble(1.0, SI.METER));
	}

	public TextureInfo(TextureInfo copy) {
		// The width and height objects are shared with the copy rather than duplicated.
		this(copy.d_texID, copy.d_wid, copy.d_ht);
	}

	public String getTexID() {
		return d_texID;
	}

	public static Texture getTexture(TextureInfo info, TextureDB db) {
		return db.getTexture(info.getTexID());
	}
	
	/**
	 * Get the width of the image.
	 * 
	 * @return UnitDouble
	 */
	public UnitDouble getWidth() {
		return d_wid;
	}

	/**
	 * Set the width of the image.
	 * 
	 * @param width
	 */
	public void setWidth(UnitDouble width) {
		d_wid = width;
	}

	/**
	 * Get the height of the image.
	 * 
	 * @return UnitDouble
	 */
	public UnitDouble getHeight() {
		return d_ht;
	}

	/**
	 * Set the height of the image.
	 * 
	 * @param height
	 */
	public void setHeight(UnitDouble height) {
		d_ht = height;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object arg0) {
		if (!(arg0 instanceof TextureInfo))
			return false;

		TextureInfo txInfo = (TextureInfo)arg0;
		
		// All three fields are compared null-safely. No hashCode override goes with this equals.
		return (d_wid == null ? txInfo.d_wid == null : d_wid.equals(txInfo.d_wid)) && 
			   (d_ht  == null ? txInfo.d_ht == null  : d_ht.equals(txInfo.d_ht)) &&
			   (d_texID == null ? txInfo.d_texID == null :d_texID.equals(txInfo.d_texID));
	}
}
