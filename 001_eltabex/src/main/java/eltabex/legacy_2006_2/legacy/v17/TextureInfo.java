/*
 * Serializable record of one texture: its file name, its image, a width and height (1.0 each by
 * default) and an origin rank. Custom writeObject and readObject store the plain fields in a fixed
 * order, then the image as JPEG data in the same stream, so both methods must keep that order.
 */
package eltabex.legacy_2006_2.legacy.v17;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

public class TextureInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String d_texname;

    // We will writeobject these manually.
    private transient BufferedImage d_texdata;
    
    private double d_width;
    private double d_height;
    
    /**
     * TextureDB.put compares these numerically: ORIGIN_USER (2) outranks ORIGIN_DBREF (1), which
     * outranks ORIGIN_DIRSCAN (0).
     */
    public static final int ORIGIN_DIRSCAN = 0;
    public static final int ORIGIN_DBREF = 1;
    public static final int ORIGIN_USER = 2;
    
    private int d_origin;
        
    public TextureInfo(String texname, BufferedImage img, int origin) {
        this(texname, img, 1.0, 1.0, origin);
    }
    
    public TextureInfo(String texname, BufferedImage img, double width, double height, int origin) {
        d_texname = texname;
        d_texdata = img;
        d_width = width;
        d_height = height;
        d_origin = origin;
    }
    
    /**
     * The image is written last, encoded as JPEG directly onto the object stream after name, size
     * and origin, and readObject reads them back in exactly this order. JPEG is lossy, so a round
     * trip yields a re-encoded copy of the pixels.
     */
    private void writeObject(ObjectOutputStream o) throws IOException {
        o.writeObject(d_texname);
        o.writeDouble(d_width);
        o.writeDouble(d_height);
        o.writeInt(d_origin);
        ImageIO.write(d_texdata, "jpg", o);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        d_texname = (String) in.readObject();
        d_width = in.readDouble();
        d_height = in.readDouble();
        d_origin = in.readInt();
        d_texdata = ImageIO.read(in);
    }
    
    public String getFileName() {
        return d_texname;
    }
    
    public BufferedImage getImage() {
        return d_texdata;
    }
    
    public double getWidth() {
        return d_width;
    }
    
    public double getHeight() {
        return d_height;
    }
    
    public void setWidth(double width) {
        d_width = width;
    }
    
    public void setHeight(double height) {
        d_height = height;
    }
    
    public int getOrigin() {
        return d_origin;
    }
    
    /**
     * Uses only the name; equals also requires equal names, so equal objects always share a hash.
     */
    public int hashCode() {
        return d_texname.hashCode();
    }
    
    public String toString() {
        
        StringBuffer buf = new StringBuffer();
        buf.append("[[TextureInfo]");
        buf.append(d_texname + ":");
        buf.append(d_origin + ":");
        buf.append(d_width + ":");
        buf.append(d_height + "]");
        
        return buf.toString();
    }
    
    /**
     * Compares name, size and origin but not the image, so two entries for the same file with
     * different pixels count as equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TextureInfo) || obj == null) {
            return false;
        }
        
        TextureInfo info = (TextureInfo) obj;
        
        return (info.d_texname.equals(d_texname)
                && info.d_height == d_height
                && info.d_width == d_width
                && info.d_origin == d_origin);
    }
}
