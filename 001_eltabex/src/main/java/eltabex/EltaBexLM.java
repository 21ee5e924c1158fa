package eltabex;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import melvotra.license3.ILicenseManager;

/**
 * The program's licence manager, created by EltaBex at start-up and kept for the whole session.
 * <p>
 * The licence library and licence server it talks to are not part of this build, so no licence
 * can be found: startLM, isAuthorized and isOptionAvailable always refuse and nothing is ever
 * queued. The program then shows its activation dialog and quits, as its start-up code says.
 */
public class EltaBexLM implements ILicenseManager {
	/** Licence option that allows cluster runs on more than this PC and one other host. */
	public static final int MPI_CLUSTER = 1;

	/** The ';'-separated files and servers searched by the last startLM, or "" before it. */
	private String d_location = "";

	/**
	 * Searches the given licence path (a folder of licence files, or a licence server) for a
	 * licence; the location keeps the folder's .lic files, or the server. No licence library is
	 * available, so nothing is found.
	 *
	 * @return true if a licence was acquired
	 */
	public boolean startLM(String path) {
		// A null path is kept as "" so getLicenseLocation never returns null.
		d_location = path == null ? "" : path;
		// listFiles gives null when the path is not a readable folder (a server, say), so the path
		// itself stays as the location.
		File[] files = new File(d_location).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".lic");
			}
		});
		if (files != null) {
			List<String> lics = new ArrayList<String>();
			for (File f : files)
				lics.add(f.getPath());
			// A folder with no .lic files leaves the location "".
			d_location = String.join(";", lics);
		}
		// Refuses whatever was found above.
		return false;
	}

	/** Releases the licence taken by startLM; there is none to release. */
	public void closeLM() {
	}

	public boolean isAuthorized() {
		return false;
	}

	/** True while waiting for a floating licence held by another user; never, with no server. */
	public boolean inQueue() {
		return false;
	}

	public boolean isOptionAvailable(int option) {
		return false;
	}

	public String getDescription() {
		return Intl.__("Unlicensed");
	}

	/** No licence is ever held, so none runs out. */
	public int getDaysRemaining() {
		// Negative, since no licence is held.
		return -1;
	}

	/**
	 * @return the ';'-separated locations searched for the licence
	 */
	public String getLicenseLocation() {
		return d_location;
	}
}
