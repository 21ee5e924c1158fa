package eltabex.legacy_2006_2;

import java.awt.image.BufferedImage;
import java.io.File;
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

import eltabex.legacy_2006_2.domain.Texture;
import eltabex.legacy_2006_2.domain.TextureInfo;

/** Stores texture database associated with a model.
 */
public class TextureDB implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int VERSION = 1;


    // ================================================================
    // Constructor
    /** Default creates
     */
    public TextureDB() {
        d_defaults = new HashMap<String, TextureInfo>();
        d_textures = new HashMap<String, Texture>();
    }

    // ================================================================
    // Initializes
    private void readObject(ObjectInputStream in) 
            throws IOException, ClassNotFoundException {
        //--- Stage 1 ---
        d_textures = new HashMap<String, Texture>();
    	d_defaults = new HashMap<String, TextureInfo>();

    	//--- Stage 2 ---
        // The model version ID
        in.readInt();

        // Read in the texture data items
        List<TextureData> texList = (List<TextureData>) in.readObject();
        for (TextureData item : texList) {
            addToDB(item.id, item.img);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(VERSION);

        List<TextureData> texList = new ArrayList<TextureData>();
        for (Texture tex : d_textures.values()) {
            texList.add(new TextureData(tex.getImageID(), tex.getImage()));
        }
        out.writeObject(texList);
    }

    // ================================================================
    /** Imports legacy texture DB from a 1.7 model.  This module ties in
     *  tightly to the implementation of the legacy texture db; so only
     *  use it when translating them.
     *  <br><b>Parms:</b>
     *  <ul>
     *      <li><b>inpDB:</b> Legacy texture database from a
     *          EltaBex 1.7 model.
     *  </ul>
     *  <br><b>Returns:</b> A texture database
     */
    public static TextureDB fromLegacy(
            eltabex.legacy_2006_2.legacy.v17.TextureDB inpDB) {
        TextureDB db = new TextureDB();
        for (String key : inpDB.keys()) {
            if (db.d_defaults.containsKey(key)) continue;
            System.out.println("importing legacy texture " + key + "...");
            eltabex.legacy_2006_2.legacy.v17.TextureInfo inp = inpDB.get(key);
            db.addToDB(inp.getFileName(), inp.getImage());
        }

        return db;
    }

    // ================================================================
    /** Adds a texture to the database.
     *  <br><b>Parms:</b>
     *  <ul>
     *      <li><b>id:</b> Key to reference the texture with (usually the
     *          file name).
     *      <li><b>img:</b> Image data
     *  </ul>
     */
    public void addToDB(String id, BufferedImage img) {
        Texture texData = new Texture(id, img);        
        d_textures.put(id, texData);
    }

    // ================================================================
    /** Adds a texture read from an image file to the database and
     *  creates default info for it.
     *  <br><b>Parms:</b>
     *  <ul>
     *      <li><b>inpFile:</b> Image file to open.
     *  </ul>
     *  <br><b>Returns:</b> Default info associated w/ the texture, or
     *  null if the file could not be read as an image
     */
    public TextureInfo addToDB(File inpFile) {
        BufferedImage img = null;
        try {
            img = ImageIO.read(inpFile);
        } catch (IOException e) {
            return null;
        }

        if (img == null)
            return null;
        Texture texData = new Texture(inpFile.getName(), img);        
        d_textures.put(inpFile.getName(), texData);
        TextureInfo info = new TextureInfo(inpFile.getName());
        d_defaults.put(inpFile.getName(), info);
        return info;
    }

    // ================================================================
    /** Return a collection of all the texture names stored in the
     *  texture database.
     */
    public Set<String> names() {
        return d_textures.keySet();
    }

    // ================================================================
    /** Gets texture data associated w/ the given key
     *  <br><b>Parms:</b>
     *  <ul>
     *      <li><b>id:</b> Key of texture to retrieve
     *  </ul>
     *  <br><b>Returns:</b> Texture data
     */
    public Texture getTexture(String id) {
        return d_textures.get(id);
    }

    // ================================================================
    /** Sets the default info for the given key
     */
    public void setDefaultInfo(String id, TextureInfo inp) {
        d_defaults.put(id, inp);
    }

    // ================================================================
    /** Returns the default info for the given key, or null if none
     */
    public TextureInfo getDefaultInfo(String id) {
        return d_defaults.get(id);
    }



    // ================================================================
    // ================================================================
    // ----------------------------------------------------------------
    /** For storing BufferedImage data.
     */
    private static class TextureData implements Serializable {
        static final long serialVersionUID = 8878324277380607853L;
        private final static int VERSION = 1;
        public String id;
        public BufferedImage img;
        public TextureData(String idIn, BufferedImage imgIn) {
            this.id = idIn;
            this.img = imgIn;
        }
        private void writeObject(ObjectOutputStream s) throws IOException {
            // Write out stage 1 version ID
            s.writeInt(VERSION);

            // Write id
            s.writeObject(id);

            // Write image
            if (img != null)                
                ImageIO.write(img, "jpg", s);
            else
                s.writeObject(null);
        }
        private void readObject(ObjectInputStream in) 
                throws IOException, ClassNotFoundException {
            in.readInt();
            id = (String) in.readObject();
            img = ImageIO.read(in);
        }
    }


    // ================================================================
    // Members
    // ================================================================
    private Map<String, TextureInfo> d_defaults;
    private Map<String, Texture> d_textures;
}
