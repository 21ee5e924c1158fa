/*
 * Gathers a model's objects, builds a dependency snapshot for them and hands both to the subclass.
 * The subclass writes the output either to a file through renderFileForVersion or to a record
 * renderer through renderObjects. Each public entry point either collects the enabled objects from
 * the model or takes a collection from the caller, then computes the snapshot before delegating.
 * Static helpers for subclasses write a GE1 file, a Smokeview ini file, texture images and file
 * copies into a directory, and trim CHID and TITLE strings to length limits.
 */
package eltabex.io.fds;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.texture.Texture;
import eltabex.domain.texture.TextureDB;
import eltabex.domain.texture.TextureInfo;
import eltabex.io.GE1File;

import melvotra.util.FilteredCollection;

/**
 * Base class for objects that render FDS files.
 */
public abstract class FDSRenderer {
	private final PyroMod d_model;

	
	/**
	 * Builds the list in a fixed order, starting with the simulation parameters and then the
	 * manager and list contents; lists with sortByName are added sorted by name. The active
	 * reaction is added only when non-null, and the eight Pers through Evss lists only when
	 * getFdsEvacEnabled returns true. The result is wrapped in a FilteredCollection with
	 * FDSEnabledFilter.
	 */
	private Collection<IPyroObject> collectPyroObjects() {
		Collection<IPyroObject> objs = new ArrayList<IPyroObject>();
		
		objs.add(d_model.getSimParams());
		objs.addAll(d_model.getFDSObjectManager().toCollection());
		objs.addAll(d_model.getGridManager().toCollection());
		objs.addAll(d_model.getZoneLeakMgr().toCollection());
		objs.addAll(d_model.getZoneMgr().sortByName());
		objs.addAll(d_model.getExSpecList().sortByName());

		Reaction activeReaction = d_model.getReactions().getActiveReaction();
		if (activeReaction != null) {
			objs.add(activeReaction);
		}

		objs.addAll(d_model.getDevices().sortByName());
		objs.add(d_model.getBoundaryOutput());
		objs.add(d_model.getPlot3d());
		objs.addAll(d_model.getIsofList().toCollection());
		objs.addAll(d_model.getProfList().sortByName());
		objs.addAll(d_model.getSlcfList().sortByName());
		objs.addAll(d_model.getMsrStatMgr().toCollection());
		objs.addAll(d_model.getHvacList().toCollection());

		if (d_model.getFdsEvacEnabled()) {
			objs.addAll(d_model.getPersList().toCollection());
			objs.addAll(d_model.getExitList().toCollection());
			objs.addAll(d_model.getEvacList().toCollection());
			objs.addAll(d_model.getEntrList().toCollection());
			objs.addAll(d_model.getEvhoList().toCollection());
			objs.addAll(d_model.getDoorList().toCollection());
			objs.addAll(d_model.getCorrList().toCollection());
			objs.addAll(d_model.getEvssList().toCollection());
		}

		return new FilteredCollection<IPyroObject>(
				objs, IPyroObject.class, new FDSEnabledFilter());
	}
	
	
	protected abstract void renderObjects(IFDSRecordRenderer renderer,
										  Collection<? extends IPyroObject> pyroObjs,
										  DepSnapshot objs2Deps);

	protected abstract void renderFileForVersion(File fdsFile,
									  FDSRenderProps renderProps,
									  Collection<? extends IPyroObject> objs,
									  DepSnapshot objs2Deps) throws IOException;


	protected FDSRenderer(PyroMod model) {
		d_model = model;
	}

	
	protected PyroMod getModel() {
		return d_model;
	}
	
	
	public void renderFile(File fdsFile, FDSRenderProps renderProps) throws IOException {
		// Collects the model's objects, then goes through the three-argument overload so the
		// snapshot step lives in one place.
		Collection<IPyroObject> objs = collectPyroObjects();
		renderFile(fdsFile, renderProps, objs);
	}

	
	public void renderFile(File fdsFile,
						   FDSRenderProps renderProps,
						   Collection<? extends IPyroObject> objs) throws IOException {
		DepSnapshot objs2Deps = collectDependedOns(objs);
		renderFileForVersion(fdsFile, renderProps, objs, objs2Deps);
	}
	
	
	public void renderAllObjects(IFDSRecordRenderer renderer) {
		Collection<IPyroObject> objs = collectPyroObjects();
		renderObjects(renderer, objs);
	}

	
	public void renderObjects(IFDSRecordRenderer renderer, Collection<? extends IPyroObject> objs) {
		DepSnapshot objs2Deps = collectDependedOns(objs);
		renderObjects(renderer, objs, objs2Deps);
	}


	/**
	 * Adds the whole collection under a null key, then removes the mappings for those same
	 * objects; the remaining snapshot is what the abstract render methods receive.
	 */
	private static DepSnapshot collectDependedOns(Collection<? extends IPyroObject> objs) {
		DepSnapshot dependedOn = new DepSnapshot();
		dependedOn.add(null, objs);
		dependedOn.removeMappings(objs);

		return dependedOn;
	}
	
	
	protected static boolean writeGE1(File directory, String filename, PyroMod model) throws IOException {
		File ge1File = new File(directory, filename);
		return GE1File.writeFile(ge1File.getAbsolutePath(), model);
	}
	
	
	protected static void writeSmokeViewIni(File directory, String filename, boolean blockLoc) throws IOException {
		File iniFile = new File(directory, filename);
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(iniFile)));

		// Each preference is written as two lines, the name and then the value; BLOCKLOCATION is
		// written only when blockLoc is true.
		if (blockLoc)
			writeSVINIPref(writer, "BLOCKLOCATION", 5);

		writeSVINIPref(writer, "SHOWNORMALWHENSMOOTH", 1);
		writeSVINIPref(writer, "SHOWALLTEXTURES", 1);

		writer.close();
	}
	
	
	private static void writeSVINIPref(PrintWriter writer, String name, Object value) {
		writer.println(name);
		writer.println(value.toString());
	}
	

	protected static void copyTextures(TextureDB texDB, File outputDir, Collection<? extends IPyroObject> objs) {
		// The TreeSet keeps each texture ID once, in sorted order, however many surfaces use it.
		Set<String> texIDs = new TreeSet<String>();
		
		//Collect the unique texture IDs used by surfaces
		for (IPyroObject obj : objs) {
			if (obj instanceof Surface) {
				TextureInfo texInfo = ((Surface)obj).getTextureInfo();
				if (texInfo != null) {
					texIDs.add(texInfo.getTexID());
				}
			}
		}
		
		//Now, copy the textures for these "original" textureIDs
		for (String origTexID : texIDs) {
			assert(texDB.names().contains(origTexID));
			
			// Save each texture under the ID of its default texture info
			TextureInfo texInfo = texDB.getDefaultInfo(origTexID);
			if (texInfo != null) {
				String newTexID = texInfo.getTexID();
				
				Texture tex = texDB.getTexture(newTexID);
				File texFile = new File(outputDir, newTexID);
				// If the empty file cannot be created, the error is printed and only that texture
				// is skipped; the loop goes on with the rest.
				try {
					texFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				tex.getImage().save(texFile.getAbsolutePath());
			}
		}
	}

	
	protected static void copyFile(File srcFile, File dstFile) throws IOException {
		FileChannel in = (new FileInputStream(srcFile)).getChannel();
		FileChannel out = (new FileOutputStream(dstFile)).getChannel();

		// Asks transferTo to copy in.size() bytes starting at position zero.
		in.transferTo(0, in.size(), out);

		in.close();
		out.close();	
	}
	
	
	//Return a CHID acceptable for FDS (file name without extension, no periods
	//or spaces, at most maxLen characters).
	public static String getProperCHID(String chid, int maxLen) {
		// A null name gives null.
		if (chid == null)
			return null;
		
		String ret = chid.trim();
		// Keeps only the last path component, e.g. " runs/my fire.v2.fds " becomes "my
		// fire.v2.fds". The part from the last dot is cut, giving "my fire.v2"; dots and spaces
		// become underscores, giving "my_fire_v2"; maxLen 8 truncates it to "my_fire_".
		File chidFile = new File(ret);
		ret = chidFile.getName();
		
		int extDot = ret.lastIndexOf('.');
		if (extDot >= 0)
			ret = ret.substring(0, extDot);
		
		ret = ret.replace('.', '_');
		ret = ret.replace(' ', '_');
		
		if (ret.length() > maxLen)
			ret = ret.substring(0, maxLen);
		return ret;
	}
	
	
	//Return a TITLE acceptable for FDS (at most maxLen characters).
	public static String getProperTitle(String title, int maxLen) {
		if (title == null)
			return null;

		// Only trims and truncates, e.g. "  Room test  " with maxLen 4 gives "Room"; a null title
		// gives null.
		String ret = title.trim();
		if (ret.length() > maxLen)
			ret = ret.substring(0, maxLen);
		return ret;
	}
}
