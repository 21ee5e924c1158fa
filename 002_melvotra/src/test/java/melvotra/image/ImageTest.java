/*
 * Checks Image round trips: a PNG-cached image through Java serialization and through a saved file
 * that is read back uncached, raw pixel rows that have padding, and rejection of unreadable bytes
 * and missing files.
 */
package melvotra.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Textures: a cached image survives saving the model, a file copy and reloading uncached.
 */
public class ImageTest
{
    @Test
    public void cachedImageSavesAndReloads() throws Exception
    {
        BufferedImage pixels = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        pixels.setRGB(4, 2, 0x123456);
        Image img = Image.load("tex.png", pixels);
        assertTrue(img.isCached());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serialization writes the cached PNG bytes after the default fields, so the copy that is
        // read back decodes the same pixels.
        new ObjectOutputStream(bytes).writeObject(img);
        Image read = (Image) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("tex.png", read.getFilename());
        assertEquals(0x123456, read.toBufferedImage().getRGB(4, 2) & 0xffffff);

        File f = File.createTempFile("imagetest", ".png");
        f.deleteOnExit();
        assertTrue(read.save(f.getAbsolutePath()));
        Image uncached = Image.loadUncached(f.getAbsolutePath());
        assertFalse(uncached.isCached());
        assertEquals(5, uncached.getWidth());
        assertEquals(3, uncached.getHeight());
        // save writes the cached bytes unchanged, so the file length equals the buffer capacity.
        assertEquals(img.getBuffer().capacity(), f.length());
    }

    @Test
    public void paddedRawRowsKeepTheirPixels()
    {
        // With pitch 8, each row holds two 3-byte pixels and two padding bytes, so pixel (1,1)
        // starts at 8+3=11 and reads 10, 11, 12.
        byte[] rows = { 1, 2, 3, 4, 5, 6, 0, 0, 7, 8, 9, 10, 11, 12, 0, 0 };
        BufferedImage read = Image.load("raw", rows, 2, 2, 8, (byte) 0, (byte) 1, (byte) 2).toBufferedImage();
        assertEquals(0x040506, read.getRGB(1, 0) & 0xffffff);
        assertEquals(0x0a0b0c, read.getRGB(1, 1) & 0xffffff);
    }

    @Test
    public void unreadableDataIsNoImage()
    {
        assertNull(Image.load("x.jpg", new byte[] { 1, 2, 3 }));
        assertNull(Image.load("/nonexistent/x.jpg"));
        // loadUncached never touches the file, so the failure only shows when isValid decodes it
        // and gets width 0.
        assertFalse(Image.loadUncached("/nonexistent/x.jpg").isValid());
    }
}
