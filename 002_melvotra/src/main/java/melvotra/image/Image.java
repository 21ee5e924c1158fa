package melvotra.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * An image known by its name (normally its file). A cached image holds the encoded image file
 * in memory and is saved with the model; an uncached one only refers to its file and reads it when
 * its pixels are needed.
 */
public class Image implements Serializable
{
    static final long serialVersionUID = 1L;

    private String d_filename;
    /** The encoded image file, or null for an uncached image. */
    private transient ByteBuffer d_buffer;
    private transient int d_width = -1, d_height = -1;

    private Image(String filename, byte[] fileBytes)
    {
        d_filename = filename;
        if (fileBytes != null)
            d_buffer = ByteBuffer.wrap(fileBytes);
    }

    // ------------------------------------------------------------------
    // loading

    /**
     * Reads the file into a cached image; null if it cannot be read as an image.
     */
    public static Image load(String filename)
    {
        try {
            return load(filename, Files.readAllBytes(new File(filename).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A cached image named name from the bytes of an image file; null if they are no image.
     */
    public static Image load(String name, byte[] fileBytes)
    {
        Image image = new Image(name, fileBytes);
        return image.decode() != null ? image : null;
    }

    /**
     * A cached image named name holding img, kept as PNG.
     */
    public static Image load(String name, BufferedImage img)
    {
        if (img == null)
            return null;
        return new Image(name, encode(img));
    }

    /**
     * A cached image from raw pixels: rows of pitch bytes, each pixel three bytes holding its red,
     * green and blue bytes at the given offsets. Returns null if the buffer is too small.
     */
    public static Image load(String name, byte[] pixels, int width, int height, int pitch, byte redOffset,
            byte greenOffset, byte blueOffset)
    {
        if (pixels == null || width <= 0 || height <= 0 || pitch <= 0 || pixels.length < pitch * height)
            return null;
        int bytesPerPixel = 3;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int p = y * pitch + x * bytesPerPixel;
                int r = pixels[p + redOffset] & 0xff, g = pixels[p + greenOffset] & 0xff, b = pixels[p + blueOffset] & 0xff;
                img.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        return load(name, img);
    }

    /**
     * An image that refers to the file without reading it.
     */
    public static Image loadUncached(String filename)
    {
        return new Image(filename, null);
    }

    /**
     * The same image under another name (old models stored images under their own ids).
     */
    public static Image legacySetName(String name, Image image)
    {
        if (image == null)
            return null;
        Image renamed = new Image(name, image.isCached() ? image.getBytes() : null);
        if (!image.isCached())
            renamed.d_filename = image.d_filename;
        return renamed;
    }

    // ------------------------------------------------------------------

    public String getFilename()
    {
        return d_filename;
    }

    public boolean isCached()
    {
        return d_buffer != null;
    }

    /**
     * The encoded image file held in memory; only for a cached image.
     */
    public ByteBuffer getBuffer()
    {
        return d_buffer.duplicate();
    }

    public boolean isValid()
    {
        return getWidth() > 0;
    }

    public int getWidth()
    {
        readSize();
        return d_width;
    }

    public int getHeight()
    {
        readSize();
        return d_height;
    }

    private void readSize()
    {
        if (d_width < 0) {
            BufferedImage img = decode();
            d_width = img != null ? img.getWidth() : 0;
            d_height = img != null ? img.getHeight() : 0;
        }
    }

    /**
     * The pixels, read from memory or from the file; null if they cannot be read.
     */
    public BufferedImage toBufferedImage()
    {
        return decode();
    }

    /**
     * This image if cached, else the image read from its file (null if unreadable).
     */
    public Image toCachedImage()
    {
        return isCached() ? this : load(d_filename);
    }

    /**
     * Writes the image file to filename; false if that fails.
     */
    public boolean save(String filename)
    {
        try {
            byte[] bytes = isCached() ? getBytes() : Files.readAllBytes(new File(d_filename).toPath());
            OutputStream out = new FileOutputStream(filename);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------

    private byte[] getBytes()
    {
        ByteBuffer buf = getBuffer();
        byte[] bytes = new byte[buf.remaining()];
        buf.get(bytes);
        return bytes;
    }

    private BufferedImage decode()
    {
        try {
            if (isCached())
                return ImageIO.read(new ByteArrayInputStream(getBytes()));
            return d_filename != null ? ImageIO.read(new File(d_filename)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] encode(BufferedImage img)
    {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeBoolean(isCached());
        if (isCached()) {
            byte[] bytes = getBytes();
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        d_width = d_height = -1;
        if (in.readBoolean()) {
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            d_buffer = ByteBuffer.wrap(bytes);
        }
    }
}
