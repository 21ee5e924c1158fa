package eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.AbstractCollection;
import java.util.Iterator;

import eltabex.legacy_2006_2.melvotra.io.nativexfer.ANativelyMirrored;
import eltabex.legacy_2006_2.melvotra.io.nativexfer.INativeStream;

/**
 * Stores a width X height sized image whose pixels are accessed as IPixels
 * through a fixed byte offset for each color component.
 */
public class Image extends ANativelyMirrored implements IImage, Serializable
{
	static final long serialVersionUID = 1L;
	
	/**
	 * The pixel bytes are transient and so skipped by default serialization; readObject refills
	 * them from a flag and a length.
	 */
	public transient byte[] d_bytes;

	public int d_width;
	public int d_height;
	public int d_pitch;
	public byte d_redOffset; // Offset of R component in any IPixel.
	public byte d_greenOffset; // Offset of G component in any IPixel.
	public byte d_blueOffset; // Offset of B component in any IPixel.
	
	/////////////////////////////////////////////////////////////////////////

	private static final int method_getImageInfo = 0;
	
	/////////////////////////////////////////////////////////////////////////

	public Image()
	{
		nativeConstructed(Image.class);
	}
	
	public void writeNativeData(INativeStream stream)
	{
	}
	
	public Class resolveNativeClass()
	{
		return Image.class;
	}
	
	/**
	 * Writes a boolean, then an int count and that many bytes only when the image has bytes.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.defaultWriteObject();
		boolean haveBytes = d_bytes != null;
		oos.writeBoolean(haveBytes);
		if (haveBytes)
		{
			oos.writeInt(d_bytes.length);
			oos.write(d_bytes);
		}
	}
	
	/**
	 * Expects a boolean, then an int count and that many bytes only when the boolean is true; with
	 * no bytes the image gets an empty array, never null.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		ois.defaultReadObject();
		boolean haveBytes = ois.readBoolean();
		if (haveBytes)
		{
			int nbrBytes = ois.readInt();
			d_bytes = new byte[nbrBytes];
			ois.readFully(d_bytes);
		}
		else
		{
			d_bytes = new byte[0];
		}
	}
	
	public int getHeight()
	{
		return d_height;
	}
	
	public int getWidth()
	{
		return d_width;
	}
	
	public ByteBuffer getBuffer()
	{
		// Not supported.
		throw new UnsupportedOperationException();
	}
	


	public interface IPixel
	{
		public void set(byte red, byte green, byte blue);
	}

	/** Iterates from left to right over the pixels of a buffer. */
	public class PixelIterator implements Iterator<IPixel>
	{
		/**
		 * Takes three bytes per pixel, so a row of numPixels pixels spans numPixels * 3
		 * components.
		 */
		public PixelIterator(ByteBuffer buffer, int numPixels)
		{
			d_buffer = buffer;
			d_numComponents = numPixels * 3;
		}
		
		public boolean hasNext()
		{
			// Compares the red index one step ahead against the component count.
			return d_redix + 3 < d_numComponents;
		}
		
		/**
		 * Moves every component index by one pixel; the same Pixel object is returned on each call
		 * and writes at the indexes current when set is called.
		 */
		public IPixel next()
		{
			// Assumes that all indexes offsets change at the same rate.
			d_redix += 3; 
			d_greenix += 3;
			d_blueix += 3;
			
			return d_pixel;
		}
		
		public void remove()
		{
			// Removal is not supported.
			assert(false);
		}
		
		public class Pixel implements IPixel
		{
			public void set(byte red, byte green, byte blue)
			{
				d_buffer.put(d_redix, red);
				d_buffer.put(d_greenix, green);
				d_buffer.put(d_blueix, blue);
			}
		}

		
		private final ByteBuffer d_buffer;
		private final int d_numComponents;

		private final Pixel d_pixel = new Pixel();
		// Start one pixel before the first, so the first next call lands on it.
		private int d_redix = -3 + d_redOffset;
		private int d_greenix = -3 + d_greenOffset;
		private int d_blueix = -3 + d_blueOffset;

	}

	/** A single row of the image as a collection of pixels. */
	public class ImageRow extends AbstractCollection<IPixel>
	{
		public ImageRow(int row)
		{
			throw new UnsupportedOperationException();
		}
		
		public Iterator<IPixel> iterator()
		{
			return new PixelIterator(d_rowBuffer, d_width);
		}
		
		public int size()
		{
			return d_width;
		}
		
		private ByteBuffer d_rowBuffer;
	}
}
