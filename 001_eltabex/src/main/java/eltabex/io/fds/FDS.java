package eltabex.io.fds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import eltabex.PyroMod;
import eltabex.io.fds.v5.parsers.FDS5Parser;
import eltabex.io.fds.v5.renderers.FDS5Renderer;

/**
 * Static class that provides the access point for reading FDS data files of
 * different format versions that may contain vastly different contents and
 * formats.
 * 
 */
public class FDS {

	// Supported FDS versions...
	public static final int V5 = 5, V4 = 4, VUNKNOWN = -1;

	/**
	 * Create and FDS parser that will read FDS data files with the 
	 * latest supported format version.
	 * @return Non-<code>null</code> parser.
	 */
	public static FDSParser newParser() {
		// Always builds a version 5 parser, the only version the factory can return.
		return newParser(V5);
	}

	/**
	 * Create and FDS parser that will read FDS data files of the given type.
	 * @param filename Filename of the FDS input data file that will be parsed.
	 * @return A {@link FDSParser} instance if the file type could be detected
	 * and we have a parser available to properly parse that type, otherwise 
	 * <code>null</code>.
	 */
	public static FDSParser newParser(String filename) {
		// Only the extension is used here; a ".data" file maps to V4, which has no parser, so this
		// returns null.
		return newParser(getVersionFromFilename(filename));
	}

	/**
	 * Create and FDS parser that will read FDS data files of the given type.	
	 * @param version Requested version of the FDS input data to parse.
	 * @return A {@link FDSParser} instance if we have a parser available 
	 * to properly parse that type, otherwise <code>null</code>.
	 */
	public static FDSParser newParser(int version) {
		// Any version other than V5, including V4 and VUNKNOWN, falls through to null.
		switch(version) {
			case V5: return new FDS5Parser();
		}
		return null;
	}
	
	/**
	 * Create and return a renderer that will create FDS input data files for
	 * the given Pyro mod with the latest supported FDS format version.
	 * @param mod Pyro mod that the renderer will create files for.
	 * @return Non-<code>null</code> renderer.
	 */
	public static FDSRenderer newRenderer(PyroMod mod) {
		return newRenderer(mod, V5);
	}
	
	/**
	 * Create and return a renderer that will create FDS input data files for the given 
	 * Pyro mod to the given version.
	 * @param mod Pyro mod that the renderer will create files for.
	 * @param version Version of the FDS input files to generate.
	 * @return A renderer instance if one is available for the given format
	 * version, otherwise <code>null</code>.
	 */
	public static FDSRenderer newRenderer(PyroMod mod, int version) {
		// As with parsers, only V5 yields a renderer; other versions return null.
		switch(version) {
			case V5: return new FDS5Renderer(mod);
		}
		return null;
	}
	
	/*
	 * 
	 * File-type detection helpers.
	 * 
	 */
	
	/**
	 * Return the FDS file version related to the given file extension, or 
	 * {@link #VUNKNOWN} if one couldn't be detected.
	 * @param filename Filename to examine.
	 */
	private static int getVersionFromFilename(String filename) {
		// Uses the last dot, so "run.v1.fds" gives ".fds"; the comparison is case-sensitive, so
		// ".FDS" is unknown.
		int ix = filename.lastIndexOf('.');
		if (ix >= 0) {
			String ext = filename.substring(ix);
			if (ext.equals(".data")) return V4;
			if (ext.equals(".fds")) return V5;
		}
		
		return VUNKNOWN;
	}
		
	/**
	 * Attempt to determine the format of the given FDS data input file.
	 * This method checks the file extension and further reads the file to find
	 * keywords that probably only belong to one format version. Presently the
	 * following file formats can be detected:
	 * <ul>
	 * 	<li> {@link #V5} </li>
	 * 	<li> {@link #V4} </li>
	 * </ul>
	 * @param filename Filename of the FDS data input file to classify.
	 * @return Return one of the version codes if the file could be guessed or 
	 * {@link #VUNKNOWN} if the file type could not be determined.
	 */
	public static int classify(String filename) {
		// The two formats don't share almost any of the same recognized tokens, so it should be
		// possible to positively detect a format by testing both and uniquely matching one or the other.
		
		int fds4Score = classifyScoreFDS4(filename);
		// Each score is one point for the extension plus one per distinct keyword found, so a
		// ".fds" file containing &MESH and &DEVC scores 3.
		int fds5Score = classifyScoreFDS5(filename);
		
		// Ties, including both zero, give VUNKNOWN so an ambiguous file is never guessed.
		if (fds4Score > 0 && fds4Score > fds5Score) return V4;
		if (fds5Score > 0 && fds5Score > fds4Score) return V5;
		
		return VUNKNOWN;
	}

	private static int classifyScoreFDS4(String filename) {
		int score = 0;
		
		if (filename.endsWith(".data")) score += 1;
		
		// An unreadable file adds nothing here, leaving at most the extension point.
		score += findInFile(new File(filename), 
						"&GRID",
						"&HEAT",
						"&PDIM",
						"&PIPE",
						"&PL3D",
						"&SPRK",
						"&THCP");
		
		return score;
	}

	private static int classifyScoreFDS5(String filename) {
		int score = 0;
		
		if (filename.endsWith(".fds")) score += 1;
		
		score += findInFile(new File(filename),
						"&CLIP",
						"&CTRL",
						"&DEVC",
						"&DUMP",
						"&MATL",
						"&MESH",
						"&PROF",
						"&PROP",
						"&TABL",
						"&ZONE");
		
		return score;
	}
	
	/**
	 * Attempt to find the given list of tokens in the given file. This method reads
	 * the file until all tokens are found or the end of the file is reached.
	 * @param file File to test.
	 * @param tokens Tokens to find in the file.
	 * @return Number of found tokens.
	 */
	private static int findInFile(File file, String ...tokens) {
		// Use a list for removing hits as we go.
		List<String> testTokens = new ArrayList<String>();
		// A copy is needed because found tokens are removed, while the original array length is
		// used for the final count.
		for(String t : tokens) testTokens.add(t);
		
		Scanner file_scan = null;
		try {
			file_scan = new Scanner(file);
			// Note: read line by line, stopping once every token has been hit.
			List<String> foundTokens = new ArrayList<String>();
			// Stops early once every token is found, so large files are not read to the end.
			while(file_scan.hasNextLine() && !testTokens.isEmpty()) {
				String line = file_scan.nextLine();
				
				foundTokens.clear();
				
				for(String tok : testTokens) {
					if (!line.contains(tok)) continue;
					// Note: collect hits and remove them after scanning the line.
					foundTokens.add(tok);
				}
				
				// Removal happens after the inner loop because removing during the for-each would
				// throw ConcurrentModificationException.
				testTokens.removeAll(foundTokens);
			}
		} catch (Throwable t) {
			// Errors are only printed; the tokens found so far still count toward the score.
			t.printStackTrace();
		} finally {
			if (file_scan != null) file_scan.close();
		}
		
		// Found tokens are those that aren't left...
		return tokens.length - testTokens.size();
	}	
	
}
