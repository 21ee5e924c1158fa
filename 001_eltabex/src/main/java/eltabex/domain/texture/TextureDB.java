/*
 * Holds textures and their default mapping info, both keyed by image id, plus a domain reference
 * that is needed only when saving. Saving writes format version 2: a list of the textures that
 * some surface in the domain uses, then a parallel list of their default infos. Loading rebuilds
 * both maps from either that format or the older TextureData format. In the older format, raw
 * images are re-encoded as JPEG and reloaded as Image objects.
 */
package eltabex.domain.texture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import eltabex.PyroMod;

import melvotra.gui.IDomainObject;
import melvotra.image.Image;

public class TextureDB implements IDomainObject<PyroMod>, Serializable {
	private static final long serialVersionUID = 1L;
	
	private PyroMod                  d_domain;
	private Map<String, TextureInfo> d_defaults = new HashMap<String, TextureInfo>();
	private Map<String, Texture>     d_textures = new HashMap<String, Texture>();
	
	@Override
	public void setDomain(PyroMod domain) {
		d_domain = domain;
	}
	@Override
	public PyroMod getDomain() {
		return d_domain;
	}
	/**
	 * Textures that no surface references are left out of the stream, and all textures are left
	 * out when no domain is set. A used texture with no default info adds a null entry to tiList,
	 * which readObject skips.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		List<Texture>      txList = new ArrayList<Texture>();
		List<TextureInfo>  tiList = new ArrayList<TextureInfo>();
		
		// only save the textures that are used in the model
		if (d_domain != null) {
			for (Texture tx : d_textures.values())
				if (tx.usedIn(d_domain)) {
					txList.add(tx);
					tiList.add(d_defaults.get(tx.getImageID()));
				}
		}
		// The stream layout is the version int, then the texture list, then the default-info list
		// in the same order as the textures.
		out.writeInt(2);
		out.writeObject(txList);
		out.writeObject(tiList);
	}
	/**
	 * Supports reading versions 0-2.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int version = in.readInt();

		// Field initializers do not run for a deserialized Serializable class, so both maps must
		// be created here.
		d_textures = new HashMap<String, Texture>();
		d_defaults = new HashMap<String, TextureInfo>();
		
		// Versions 0 and 1 hold only images, so d_defaults stays empty after loading them.
		if (version < 2) { // old format textures
			List<TextureData> list = (List<TextureData>)in.readObject();
			for (TextureData obj : list) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				// encode the old buffered image as jpg and load it as an Image
				if (ImageIO.write(obj.img, "jpg", buf)) { //$NON-NLS-1$
					Image image = Image.load(obj.id, buf.toByteArray());
					if (image != null)
						d_textures.put(obj.id, new Texture(obj.id, image));
				}
			}
		}
		else {
			List<Texture> texList = (List<Texture>)in.readObject();
			List<TextureInfo> defList = (List<TextureInfo>)in.readObject();

			for (Texture tex : texList)
				d_textures.put(tex.getImageID(), tex);
			// An entry that was written as null here is skipped.
			for (TextureInfo def : defList)
				if (def != null)
					d_defaults.put(def.getTexID(), def);
		}
	}

	
	/**
	 * The returned set is a live view of the texture map's keys, so removing from it removes
	 * textures.
	 */
	public Set<String> names() {
		return d_textures.keySet();
	}

	public Texture getTexture(String id) {
		return d_textures.get(id);
	}

	/**
	 * The key need not match tex.getImageID(). After a save and load, the texture is keyed by its
	 * image id instead.
	 */
	public void setTexture(String id, Texture tex) {
		d_textures.put(id, tex);
	}

	public void removeTexture(String name) {
		d_textures.remove(name);
	}

	public void setDefaultInfo(String id, TextureInfo info) {
		d_defaults.put(id, info);
	}

	public TextureInfo getDefaultInfo(String id) {
		return d_defaults.get(id);
	}

	public void removeDefaultInfo(String name) {
		d_defaults.remove(name);
	}

	// used for the old format (versions below 2)
	private static class TextureData implements Serializable {
		static final long serialVersionUID = 6282794853364214105L;
		private static final int VERSION   = 1;

		public String        id;
		public BufferedImage img;

		public TextureData(String id, BufferedImage img) {
			this.id  = id;
			this.img = img;
		}
		/**
		 * The JPEG bytes are written straight into the object stream after the id, and a missing
		 * image is written as a null object.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeInt(VERSION);

			out.writeObject(id);
			if (img != null) {
				ImageIO.write(img, "jpg", out); //$NON-NLS-1$
			}
			else {
				out.writeObject(null);
			}
		}
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.readInt(); // version, not used

			id    = (String)in.readObject();
			img   = ImageIO.read(in);
		}
	}	
}
