/*
 * Loads the FDS file at a given path into the model as a task that cannot be undone. Run pauses
 * updates and reads the file by its classified type. On success it records the file in the
 * recent-files menu, sets it as the current filename and fires filename and model change events.
 * Failures are reported to the application and leave getSuccess false.
 */
package eltabex.io;

import java.io.File;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.PyroTaskManager;
import eltabex.io.fds.FDS;

import melvotra.gui.Application;
import melvotra.gui.guiExceptionError;
import melvotra.util.Task;

public class ImportFDSFile implements Task, PyroTaskManager.BypassWriteProtection
{
	private final EltaBex d_pySim;
	private final PyroMod d_pyMod;

	private final String d_fn;
	private boolean d_success;

	public ImportFDSFile(EltaBex pySim, PyroMod pyMod, String fn)
	{
		d_pySim = pySim;
		d_pyMod = pyMod;
		d_fn = fn;
		d_success = false;
	}

	public boolean canUndo() { return false; }
	public void undo()
	{
		assert(canUndo());
	}

	public int getEst() { return 1; }

	public boolean getSuccess() { return d_success; }

	public void run()
	{
		d_pyMod.pauseUpdates(false);
		d_success = readFDSFile(d_fn);
		// Updates are resumed on both paths, so a failed read does not leave the model paused.
		if (d_success) {
			d_pySim.getFDSMRUMenu().usedFile(d_fn);
			d_pySim.setFilename(d_fn, true);
			d_pyMod.resumeUpdates();
			d_pyMod.getEvents().changed(d_pyMod, new Object[]{PyroMod.EVT_FILENAME_CHANGED, PyroMod.EVT_MODEL_CHANGED});
		}
		else {
			d_pyMod.resumeUpdates();
		}
	}

	private boolean readFDSFile(String fn)
	{
		// Any type other than 5 or 4 throws, and the catch below reports it and returns false.
		int fileType = FDS.classify(fn);
		try {
			if (fileType == 5) {
				return d_pyMod.readFDS5File(fn, false);
			}
			else if (fileType == 4) {
				// FDS4
				return readFDS4File(fn);
			}
			else {
				throw new Exception(Intl.__("Unable to determine FDS file type."));
			}
		}
		catch (Exception ex) {
			Application.getApp().error(new guiExceptionError(ex));
			ex.printStackTrace();
			return false;
		}
	}

	// Reads the file into a legacy model and converts it to the current one
	private boolean readFDS4File(String fn) throws Exception {
		eltabex.legacy_2006_2.PyroMod pyModLegacy = new eltabex.legacy_2006_2.PyroMod();
		File fdsDir = new File(Application.getApp().getInstallDir(), "fds");
		// Because of the short-circuit, conversion into d_pyMod runs only when the legacy read
		// returned true.
		return pyModLegacy.readFDSFile(fn) && d_pyMod.fromLegacy(fdsDir,  pyModLegacy, false);
	}
}
