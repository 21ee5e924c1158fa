/*
 * Maps texture file names to TextureInfo entries, filled from the jpg files in a textures folder
 * under a root directory. The constructor makes sure that folder exists and scans it, and refresh,
 * loader and loadDefaults repeat the scan. copyIn converts an outside image to a jpg in that
 * folder and registers it. Every insertion goes through put, which ranks entries by origin, so a
 * scan cannot displace an entry from a higher origin.
 */
package eltabex.legacy_2006_2.legacy.v17;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import eltabex.legacy_2006_2.melvotra.scene3d.nativebuffered.Image;

public class TextureDB implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TEX_DIR_NAME = "textures";
    
    /**
     * Keyed by the bare file name handed to put, e.g. wood.jpg.
     */
    private Map<String, TextureInfo> d_texmap;
    
    private Map<String, Image> d_nativeImageMap = new HashMap<String, Image>();
       
    public TextureDB(File rootDir) {
        d_texmap = new HashMap<String, TextureInfo>();
        
        File texdir = new File(rootDir, TEX_DIR_NAME);
        // A plain file named textures is deleted so the folder can be created in its place.
        if (!texdir.isDirectory()) {
            if (texdir.exists())
                texdir.delete();
            texdir.mkdir();
        }
        refresh(rootDir);
    }
    
    private void writeObject(ObjectOutputStream o) throws IOException {
    }
    
    /**
     * Expects a count followed by that many TextureInfo objects, and inserts each one through put
     * so origin ranking applies as it does for a live insert.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        d_texmap = new HashMap<String, TextureInfo>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            TextureInfo texinfo = (TextureInfo) in.readObject();
            put(texinfo.getFileName(), texinfo);
        }
    }
    
    public Set<String> keys() {
        return d_texmap.keySet();
    }
    
    public TextureInfo get(String filename) {
        return d_texmap.get(filename);
    }
    
    /**
     * Returns false only when the existing entry's origin outranks the new one, so equal origins
     * replace. A TextureInfo without an image still returns true but is not stored, leaving any
     * previous entry in place.
     */
    public boolean put(String filename, TextureInfo texInfo) {
        TextureInfo curInfo = d_texmap.get(filename);
        // An entry from a higher-ranked origin is never replaced.
        if (curInfo != null && curInfo.getOrigin() > texInfo.getOrigin()) {
            return false;
        }
        if (texInfo.getImage() != null) {
            d_texmap.put(filename, texInfo);
        }
        return true;
    }
    
    public boolean containsKey(String filename) {
        return d_texmap.containsKey(filename);
    }
    
    public void refresh(File rootDir) {
        loadDefaults(rootDir);
      
    }
    
    /**
     * When run, it performs the same scan as refresh, so a caller can delay it or run it on
     * another thread.
     */
    public Runnable loader(final File rootDir) {
        return new Runnable() {
            public void run() {
                loadDefaults(rootDir);                
            }            
        };
    }

    public void copyIn(File rootDir, File textureFile) throws IOException {
        File texdir = new File(rootDir, TEX_DIR_NAME);
        // Replaces the last extension with .jpg, or adds one: wood.png gives wood.jpg, a.b.png
        // gives a.b.jpg and wood gives wood.jpg. A file of that name already in the folder is
        // replaced.
        File outfile = new File(texdir, textureFile.getName().replaceFirst("(\\.[^.]*)?$", ".jpg"));
        
        // Re-drawn copy of the file saved as jpg under its name with a jpg extension, which
        // loadDefaults reads back; ImageIO.read returns null for unreadable formats, which makeSafe
        // then fails on.
        BufferedImage image = makeSafe(ImageIO.read(textureFile));
        
        if (!ImageIO.write(image, "jpg", outfile))
            throw new IOException("Cannot save as jpg: " + textureFile.getName());
       
        // Registered with the directory-scan origin, so it cannot replace an existing same-named
        // entry of higher origin.
        TextureInfo tex = new TextureInfo(outfile.getName(), image, TextureInfo.ORIGIN_DIRSCAN);
        put(tex.getFileName(), tex);
    }
    
    public void loadDefaults(File rootDir) {       
        File texdir = new File(rootDir, TEX_DIR_NAME);
        File[] files = texdir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Case-insensitive suffix test without the dot, so .JPG files and names such as
                // xjpg are also accepted.
                return name.toLowerCase().endsWith("jpg");
            }
        });
        
        for (int i = 0; i < files.length; i++) {
            // A file that cannot be read is reported and skipped, so one bad file does not stop
            // the rest of the scan.
            try {
                TextureInfo tex = createFromFile(files[i], TextureInfo.ORIGIN_DIRSCAN);
                put(tex.getFileName(), tex);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws the image into a new BufferedImage of the same size and pixel type, so the result
     * does not share a raster with the image ImageIO returned.
     */
    public static BufferedImage makeSafe(BufferedImage img) {
        BufferedImage bufimage = new BufferedImage(
                img.getWidth(), img.getHeight(), img.getType());
        Graphics2D g2d = bufimage.createGraphics();
        g2d.drawImage(img, null, 0, 0);
        g2d.dispose();
        return bufimage;
    }

    private TextureInfo createFromFile(File file, int origin) throws IOException {
        BufferedImage read = ImageIO.read(file);
        if (read == null)
            throw new IOException("Unreadable image: " + file.getName());
        BufferedImage img = makeSafe(read);
        TextureInfo tex = new TextureInfo(file.getName(), img, origin);
        return tex;
    }
}
