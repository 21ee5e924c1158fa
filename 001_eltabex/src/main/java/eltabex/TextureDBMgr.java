package eltabex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.filechooser.FileFilter;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.texture.Texture;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;

import melvotra.image.Image;
import melvotra.io.ExampleFileFilter;
import melvotra.units.UnitDouble;

/**
	<code>TextureDBMgr</code> is a class that manages a texture database.  It can read a texture database
	from a specified folder and create a directory populated with properties files detailing the default
	physical dimensions of pictures added to the database.
	<p>
	If instantiated without specifying a directory, the manager will simulate the behavior of a manager
	constructed for a particular directory, but attempts to read or write a specified directory will
	be ineffective.
	
	@see eltabex.domain.texture.TextureDB
	@see eltabex.domain.texture.Texture
	@see eltabex.domain.texture.TextureInfo
	@see javax.swing.filechooser.FileFilter
*/
public class TextureDBMgr {
	private static final long serialVersionUID = 1L;
	
	private static final String
		TEX_DIR_NAME = "textures",
		INFO_EXTN = ".xml";
	
	private File
		d_dbDir;
	
	private TextureDB
		d_db;
	
	
	public TextureDBMgr ( )  {
		this(null);
	}
	
	public TextureDBMgr ( File dir )  {
		d_dbDir	= dir;
		init();
	}
	
	
	private void init ( )  {
		d_db	= new TextureDB();
		
		// getTexDir creates the folder as a side effect; with no base directory it returns null
		// and nothing is scanned.
		File texDir = getTexDir();	// make sure textures folder exists
		if (texDir != null) scanDir(texDir);
	}
	
	// ---------------------------------- Database Accessors ---------------------------------- //
	
	
	public TextureDB getDatabase ( )  { return d_db; }
	
	
	public FileFilter[] getFileFilters ( )  {
		FileFilter[] filters = new FileFilter[5];
		
		filters[0] = new ExampleFileFilter(new String[]{"bmp","gif","jpg","jpeg","png"},"All Supported Formats");
		filters[1] = new ExampleFileFilter(new String[]{"bmp"},"Windows Bitmap");
		filters[2] = new ExampleFileFilter(new String[]{"gif"},"Graphics Interchange Format");
		filters[3] = new ExampleFileFilter(new String[]{"jpg","jpeg"},"JPEG File Interchange Format");
		filters[4] = new ExampleFileFilter(new String[]{"png"},"Portable Network Graphics");
		
		return filters;
	}
	
	
	public void setTextureDB ( TextureDB db )  {
		// Passing the current database is a no-op; otherwise init rebuilds d_db from disk before
		// merging.
		if (db == d_db) return;
		init();
		
		// Make sure texture is valid before
		// persisting it to RAM or to disk.
		// Passes compliment eacher other in
		// order to ensure defaults aren't
		// lost and --in particular-- the
		// presence of null texture/info
		// objects for any texture stays
		// symmetric.
		
		ArrayList<String> names = new ArrayList<String>(db.names());
		
		// First pass fills textures and infos that are missing from the new database with the disk
		// copies, keeping texture and info presence paired.
		for (String texID : d_db.names()) {
			Texture tex = db.getTexture(texID);
			TextureInfo def = db.getDefaultInfo(texID);
			
			if (tex == null) db.setTexture(texID,d_db.getTexture(texID));
			if (def == null) db.setDefaultInfo(texID,d_db.getDefaultInfo(texID));
		}
		
		for (String texID : names) {
			Texture destTex = d_db.getTexture(texID);
			Texture srcTex = db.getTexture(texID);
			TextureInfo info = db.getDefaultInfo(texID);
			
			// Every name listed comes from the new database,
			// so its texture is expected to be present.
			assert srcTex != null;
			
			if (info == null) {
				info = new TextureInfo(texID);
				db.setDefaultInfo(texID,info);
			}
			
			File texDir = getTexDir();	// Side effect: makes sure folder exists
			
			// We need to (1) put this texture on disk
			// and (2) set the persistence mode of this
			// texture for this file.
			if (texDir != null && destTex == null) {
				// A texture not yet on disk is written to the textures folder, reloaded uncached
				// from there, and its defaults stored next to it.
				File texFile = new File(texDir,texID);
				
				if (srcTex.getImage().save(texFile.getAbsolutePath())) {
					Image img = Image.loadUncached(texFile.getAbsolutePath());
					db.setTexture(texID,new Texture(texID,img));
					
					store(texDir,texID,info);
				}
			}
			
			// We need to change the manner in which this texture is
			// persisted for this file.
			else if ((destTex != null && !destTex.getImage().isCached() && srcTex.getImage().isCached() && sudoCompare(destTex.getImage(),srcTex.getImage())) || (destTex != null && !srcTex.isValid())) {
				db.setTexture(texID,destTex);
			}
		}
		
		d_db = db;
	}
	
	/**
	 * Equal size is taken as equal image; contents are not compared.
	 */
	private static boolean sudoCompare ( Image img0, Image img1 )  { return size(img0) == size(img1); }
	
	private static long size ( Image img )  {
		if (img.isCached())
			return img.getBuffer().capacity();
		
		else {
			// Use channel to avoid caching whole file.
			File fsImg = new File(img.getFilename());
			// Any failure to read the file gives size 0.
			try { return new FileInputStream(fsImg).getChannel().size(); }
			catch (Exception e) { return 0; }
		}
	}
	
	
	// Returns the textures folder, replacing a plain file of that name and creating the folder if needed.
	public File getTexDir ( )  {
		if (d_dbDir == null) return null;
		
		File texDir = new File(d_dbDir,TEX_DIR_NAME);
		if (!texDir.isDirectory()) {
			// A plain file named like the folder is deleted so the folder can be created.
			if (texDir.exists()) texDir.delete();
			texDir.mkdir();
		}
		
		return texDir;
	}
	
	/**
	 *	Removes the texture with the given ID from every
	 *	surface that uses it, deletes its files and drops
	 *	it from the database. Returns a count of the number
	 *	of surfaces this operation affected.
	 *
	 *	@param texID Identifies the lookup key which may be used to locate the texture's {@link Texture} object in the hash map
	 *	@return The number of surfaces impacted by this operation
	 */
	public int remove ( String texID )  {
		int num = 0;
		
		// Remove reference from any surfaces.
		for (Surface surf : EltaBex.getApp().getMediator().getSurfaceMgr()) {
			TextureInfo ti = surf.getTextureInfo();
			if (ti != null && ti.getTexID().equals(texID)) {
				surf.setTexture((TextureInfo)null);
				num++;
			}
		}
		
		// Remove texture and defaults.
		File fileTex = getTexFile(texID);
		File fileProps = getPropsFile(texID);
		
		if (fileTex != null) fileTex.delete();
		if (fileProps != null) fileProps.delete();
		
		d_db.removeDefaultInfo(texID);
		d_db.removeTexture(texID);
		
		return num;
	}
	
	public void setDefaultInfo ( String texID, TextureInfo info )  {
		d_db.setDefaultInfo(texID,info);
		
		File texDir = getTexDir();
		if (texDir != null) store(texDir,texID);
	}
	
	/**
	 * Returns true if and only if the supplied filename
	 * exists as a valid entry in the database. A
	 * <code>false</code> return value implies a subsequent
	 * call to {@link #addToDB} will actually modify the
	 * database.
	 * @param fileImg The file to check
	 */
	public boolean contains ( File fileImg )  {
		// The file name alone is the texture ID, so two files with the same name in different
		// folders collide.
		String texID = fileImg.getName();
		return d_db.names().contains(texID);
	}
	
	/**
	 *	This method receives a reference to a file holding
	 *	texture information. If the reference is a duplicate,
	 *	the existing information is returned. Otherwise,
	 *	the texture is added to the database.
	 *
	 *	@throws IOException if there is an I/O error
	 */
	public TextureInfo addToDB ( File fileTex ) throws IOException {
		String texID = fileTex.getName();
		
		// Check for duplicates.
		if (d_db.names().contains(texID)) return d_db.getDefaultInfo(texID);
		
		// Create default info.
		TextureInfo defInfo = new TextureInfo(texID);
		
		Image img;
		
		if (getTexDir() != null) {
			File dstTex = new File(getTexDir(),texID);
			Image rawImg = Image.load(fileTex.getAbsolutePath());
			
			// Copy original to local textures directory.
			// If that fails, use the original file.
			if (rawImg != null && rawImg.save(dstTex.getAbsolutePath())) {
				img = Image.loadUncached(dstTex.getAbsolutePath());
			}
			
			else img = Image.loadUncached(fileTex.getAbsolutePath());
		}
		
		else img = Image.loadUncached(fileTex.getAbsolutePath());
		
		Texture newTex = new Texture(texID,img);
		d_db.setTexture(texID,newTex);
		// Going through setDefaultInfo also writes the defaults file when a textures folder
		// exists.
		setDefaultInfo(texID,defInfo);
		
		return defInfo;
	}
	
	private File getTexFile ( String texID )  {
		File texDir = getTexDir();
		return (texDir == null)? null : new File(texDir,texID);
	}
	
	private File getPropsFile ( String texID )  {
		File texDir = getTexDir();
		if (texDir == null) return null;
		return getPropsFile(texDir,texID);
	}
	
	private static File getPropsFile ( File texDir, String texID )  {
		String fileName = texID + INFO_EXTN;
		return new File(texDir,fileName);
	}
	
	private void store ( File texDir, String texID )  {
		TextureInfo defInfo = d_db.getDefaultInfo(texID);
		store(texDir,texID,defInfo);
	}
	
	private static void store ( File texDir, String texID, TextureInfo defInfo )  {
		System.out.print("storing defaults for \"" + texID +  "\"...");
		
		// Width and height are stored in the width's unit,
		// together with that unit.
		
		TexturePrefs prefs = new TexturePrefs();
		
		// Height is converted into the width's unit, so both values share the one unit saved.
		UnitDouble ud0 = defInfo.getWidth();
		UnitDouble ud1 = defInfo.getHeight();
		Unit unit = ud0.getUnit();
		
		// Throws IllegalArgumentException for any unit other than meters or feet, before the file
		// is opened.
		prefs.setLenUnit(ud0.getUnit());
		prefs.setProperty("width",Double.toString(ud0.getValue(unit)));
		prefs.setProperty("height",Double.toString(ud1.getValue(unit)));
		
		try {
			File fileProps = getPropsFile(texDir,texID);
			// If storeToXML throws, the stream is not closed.
			FileOutputStream fos = new FileOutputStream(fileProps);
			
			prefs.storeToXML(fos,texID);
			fos.close();
			
			System.out.println("done");
		}
		
		catch (IOException e)  {
			System.out.println("failed");
			e.printStackTrace();
		}
	}
	
	// ---------------------------------- File System Access Methods ---------------------------------- //
	
	public FilenameFilter getFilenameFilter ( )  {
		final FileFilter[] filters = getFileFilters();
		
		return new FilenameFilter ( ) {
			public boolean accept ( File dir, String name )  {
				File fileTex = new File(dir,name);
				
				for (FileFilter filter : filters) {
					if (filter.accept(fileTex))
						return true;
				}
				
				return false;
			}
		};
	}
	
	// Scan a directory for texture images. If a properties
	// file exists, load the default texture information.
	private void scanDir ( File texDir )  {
		File[] files = texDir.listFiles(getFilenameFilter());
		String[] texIDs = new String[files.length];
		
		for (int i = 0; i < files.length; i++) {
			
			// Create texture object from image file without caching it.
			
			String path = files[i].getAbsolutePath();
			texIDs[i] = files[i].getName();
			String texID = files[i].getName();
			
			Texture tex = new Texture(texID,Image.loadUncached(path));
			
			// We found a texture!  See if it has associated defaults
			// that also need to be loaded.
			
			File fileProps = new File(texDir,texIDs[i] + INFO_EXTN);
			
			if (fileProps.exists()) {
				TexturePrefs prefs = new TexturePrefs();
				
				// On failure, fall back to the defaults below.
				try { prefs.loadFromXML(new FileInputStream(fileProps)); }
				catch (IOException e) { e.printStackTrace(); prefs = null; }
				
				if (prefs != null) {
					TextureInfo defInfo = new TextureInfo(texID);
					
					// A missing or unknown unit code yields a null unit here.
					Unit units = prefs.getLenUnit();
					// Missing width or height default to 1.0; an unreadable number throws
					// NumberFormatException.
					double width = prefs.getDouble(prefs.KEY_WID,1.0);
					double height = prefs.getDouble(prefs.KEY_HT,1.0);
					
					defInfo.setWidth(new UnitDouble(width,units));
					defInfo.setHeight(new UnitDouble(height,units));
					
					d_db.setTexture(texID,tex);
					d_db.setDefaultInfo(texID,defInfo);
				}
			}
			
			// Textures without readable defaults get new default info.
			if (!d_db.names().contains(texID)) {
				TextureInfo defInfo = new TextureInfo(texID);
				d_db.setTexture(texID,tex);
				setDefaultInfo(texID,defInfo);
			}
		}
	}
	
	// ---------------------------------- Properties Extension Class ---------------------------------- //
	
	
	private static class TexturePrefs extends Properties {
		/**
		 * These codes are what is written to the file, so changing them breaks reading stored
		 * defaults.
		 */
		public static final int
			UNIT_METERS = 0,
			UNIT_FEET = 1;
		
		private static final String
			KEY_WID = "width",
			KEY_HT = "height",
			KEY_UNITS = "length_unit";
		
		
		public double getDouble ( String key, double def )  {
			if (this.getProperty(key) != null)
				return Double.parseDouble(this.getProperty(key));
			return def;
		}
		
		public void setLenUnit ( Unit units )  {
			Unit meters = SI.METER;
			Unit feet = NonSI.FOOT;
			
			if (meters.equals(units))
				this.setProperty(KEY_UNITS,Integer.toString(UNIT_METERS));
			
			else if (feet.equals(units))
				this.setProperty(KEY_UNITS,Integer.toString(UNIT_FEET));
			
			else throw new IllegalArgumentException(units.toString());
		}
		
		public Unit getLenUnit ( )  {
			String unit = this.getProperty(KEY_UNITS);
			
			if (unit != null && unit.equals(Integer.toString(UNIT_METERS)))
				return SI.METER;
			else if (unit != null && unit.equals(Integer.toString(UNIT_FEET)))
				return NonSI.FOOT;
			
			else return null;
		}
	}
}
