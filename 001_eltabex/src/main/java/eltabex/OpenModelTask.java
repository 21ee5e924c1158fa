/*
 * Opens a model file as an undoable-free Task, with model updates paused for the whole run. The
 * current file format is tried first; a file that is too old for it is read as a legacy 2006.2
 * model, after an optional backup copy, and converted. On success, a backup copy of the opened
 * file is made and the window filename is set. On failure, an error message is shown, or, for a
 * file that looks corrupt, the user is offered its backup copy. The two read paths both end by
 * reading view settings that follow the model data in the stream.
 */
package eltabex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import eltabex.io.EltaBexObjectInputStream;
import eltabex.legacy_2006_2.domain.Grid;

import melvotra.gui.Application;
import melvotra.io.CopyFile;
import melvotra.util.Task;

public class OpenModelTask implements Task, PyroTaskManager.BypassWriteProtection {
    /**
     * Result codes for openModel; CANCELLED produces no message in run().
     */
    public static final int SUCCEEDED = 0;
    public static final int CANCELLED = 1;
    public static final int TOO_OLD   = 2;
    public static final int TOO_NEW   = 3;
    public static final int FAILED    = 4;

    private final EltaBex d_pySim;
    private final PyroMod d_pyMod;
    private final String d_fn;
    private boolean d_success;
    private Throwable d_errOpenModel = null;

    public OpenModelTask(EltaBex pySim, PyroMod pyMod, String fn) {
        d_pySim = pySim;
        d_pyMod = pyMod;
        d_fn = fn;
        d_success = false;
    }

    public boolean canUndo() {
        return false;
    }

    public void undo() {
        // Undo is not supported, so calling this fails when assertions are enabled.
        assert canUndo();
    }

    public int getEst() {
        return 1;
    }

    public boolean success() {
        return d_success;
    }

    public void run() {
        d_pyMod.pauseUpdates();

        int result = openModel();
        if (result == SUCCEEDED) {
            FileBackup.createModelBackup(d_fn);
            d_success = true;
        } else {
            if (result == TOO_NEW) {
                showError(String.format(Intl.__("Could not open %s.  The file was made with a newer version of EltaBex."), d_fn));
            } else if (result == TOO_OLD) {
                showError(String.format(Intl.__("Could not open %s.  The file was made with an old version of EltaBex."), d_fn));
            } else if (result == FAILED) {
                if (d_errOpenModel != null) {
                    d_errOpenModel.printStackTrace();
                }

                boolean isBackupFile = FileBackup.isBackupPath(d_fn);
                File[] backupPaths = FileBackup.getBackupPaths(new File(d_fn));
                // Prefers the backup beside the file, otherwise uses the one in the temporary
                // directory; that one may not exist either, which is checked next.
                File backupPath = backupPaths[0].exists() ? backupPaths[0] : backupPaths[1];

                // Backup files are never offered their own backup, so an unreadable backup does
                // not lead to a chain of further offers.
                if ((!isBackupFile) && backupPath.exists()) {
                    if (JOptionPane.showConfirmDialog(EltaBex.getApp().getActiveFrame(), String.format(Intl.__("Could not open %s.  The file may be corrupt.\nWould you like to open the backup file, %s?"), d_fn, backupPath.getAbsolutePath()), Intl.__("Open Backup File?"), JOptionPane.YES_NO_OPTION) == 0) {
                        Task task = new OpenModelTask(d_pySim, d_pyMod, backupPath.getAbsolutePath());
                        // Runs synchronously on this thread, so the backup is opened before this
                        // task resumes updates.
                        task.run();
                    }
                } else {
                    showError(String.format(Intl.__("Could not open %s.  The file may be corrupt."), d_fn));
                }
            }
        }
        System.gc();
        d_pyMod.resumeUpdates();
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(d_pySim.getActiveFrame(), message, Intl.__("File Error"), JOptionPane.ERROR_MESSAGE);
    }

    private int openModel() {
        // Attempt to open the current version first.  If it is too
        // old, fall back to the legacy 2006.2 format.
        try {
            // A file the current reader rejects as too old is handed to the legacy reader.
            int i = openCurrentModel();
            if (i == TOO_OLD) {
                i = openLegacyModel_2006_2();
            }
            return i;
            
        } catch (Throwable e) {
            // Every failure, from either reader, ends up here: the error is kept for run() to
            // print, and the result is reported as FAILED.
            d_errOpenModel = e;
            System.out.println("[11026] " + e.getMessage());
            return FAILED;
        }
    }

    private int openCurrentModel() throws Throwable {
        EltaBexObjectInputStream opoin = null;
        try {
            FileInputStream fin = new FileInputStream(d_fn);
            BufferedInputStream bin = new BufferedInputStream(fin);
            opoin = new EltaBexObjectInputStream(bin);
            // Version checks come before any model data is read, so TOO_OLD and TOO_NEW leave the
            // current model untouched.
            if (!opoin.canOpenVersion()) {
                return TOO_OLD;
            }
            if (opoin.isNewer()) {
                return TOO_NEW;
            }
        
            d_pyMod.openModel(opoin, false);
            // The view settings follow the model data in the stream, so they must be read after
            // openModel.
            postRead(opoin, opoin.getVersion());
            finishRead();
            return SUCCEEDED;
            
        } catch (Throwable e) {
            // This exception is handled in openModel(); raise to caller.
            throw e;
        } finally {
            if (opoin != null) {
                try {
                    // Close errors are only printed, so they never replace the result or an
                    // exception already being raised.
                    opoin.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int openLegacyModel_2006_2() throws Throwable {
        eltabex.legacy_2006_2.EltaBexObjectInputStream opoin = null;
        try {
            BufferedInputStream bin = new BufferedInputStream(new FileInputStream(d_fn));
            opoin = new eltabex.legacy_2006_2.EltaBexObjectInputStream(bin);
            if (!opoin.canOpenVersion()) {
                // A file that neither reader accepts is reported as too new.
                return TOO_NEW;
            }
            
            // The user can cancel here, before any conversion starts.
            if (!doBackup(d_fn)) {
                return CANCELLED;
            }

            System.out.println("Reading legacy 2006.2 file...");
            eltabex.legacy_2006_2.PyroMod pyMod = new eltabex.legacy_2006_2.PyroMod();
            pyMod.openModel(opoin, false);
            
            System.out.println("Converting legacy 2006.2 file...");
            File fds = new File(Application.getApp().getInstallDir(), "fds");
            // Converts using the "fds" entry in the install directory.
            d_pyMod.fromLegacy(fds, pyMod, false);
            
            postReadLegacy(opoin, opoin.getVersion());
            finishRead();

            return SUCCEEDED;

        } catch (Throwable e) {
            // This exception is handled in openModel(); raise to caller.
            throw e;

        } finally {
            if (opoin != null) {
                try {
                    opoin.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isSpecialFile(String fileName) {
        return AutoSave.isAutosavePath(fileName) || FileBackup.isBackupPath(fileName);
    }

    private void finishRead() {
        boolean isSpecialFile = isSpecialFile(d_fn);
        // Autosave and backup files are flagged as special when the filename is set, and they are
        // kept out of the recent-files menu.
        d_pySim.setFilename(d_fn, isSpecialFile);
        if (!isSpecialFile) {
            d_pySim.getMRUMenu().usedFile(d_fn);
        }
        // Fires both filename-changed and model-changed in a single event.
        d_pyMod.getEvents().changed(d_pyMod, new Object[] { PyroMod.EVT_FILENAME_CHANGED, PyroMod.EVT_MODEL_CHANGED });
    }

    private boolean doBackup(String fn) {
        String title = Intl.__("Create Backup File");
        String message = Intl.__("This model was made with a previous version of EltaBex.\nSome data may be lost during the conversion process.\nWould you like to create a backup of the original data?");
        
        JFrame parent = d_pySim.getActiveFrame();
        // Yes copies the file and continues; No continues without a copy; Cancel, or closing the
        // dialog, returns false, and the open ends as CANCELLED.
        int userChoice = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION);

        if (userChoice == JOptionPane.YES_OPTION) {
            // Copy file to a backup.
            File src = new File(fn);
            // The copy is written beside the original with ".bak" appended to the full name.
            File dest = new File(fn + ".bak");
    
            try {
                CopyFile.copy(src, dest);
                String success = Intl.__("Success");
                JOptionPane.showMessageDialog(parent, Intl.__("Backup created: " + dest.getName()), success, JOptionPane.INFORMATION_MESSAGE);

            } catch (IOException e) {
                e.printStackTrace();
                String error = Intl.__("Error");
                JOptionPane.showMessageDialog(parent, Intl.__("EltaBex has encountered an error while trying to \ncreate the backup file.  Open operation aborted. \nError details:\n") + e.getLocalizedMessage(), error, JOptionPane.ERROR_MESSAGE);
                // A failed copy aborts the open rather than converting without a backup.
                return false;
            }
        } else if (userChoice == JOptionPane.NO_OPTION) {
            // Do not create a backup, continue on with the conversion.
        } else {
            // Cancel option was selected, cancel this operation.
            return false;
        }
        
        return true;
    }
    
    /**
     * The fields present depend on the file version and must be read in this order; for example,
     * version 12 reads the spacing and the background flag, skips the grid, and uses snapper 1.
     */
    private void postReadLegacy(ObjectInputStream stream, int version) throws IOException, ClassNotFoundException {
        if (version >= 7) {
            d_pySim.setSnapToSpacing(stream.readDouble());
        }
        if (version >= 11) {
            boolean showBGImages = stream.readBoolean();
            d_pySim.getModelView().getShowBGImagesAction().setSelected(showBGImages);
        } else {
            d_pySim.getModelView().getShowBGImagesAction().setSelected(true);
        }
        int snapper;
        if (version >= 18) {
            Grid grid = (Grid) stream.readObject();
            // A stored Grid selects snapper 2; no grid selects snapper 1.
            snapper = (grid == null) ? 1 : 2;
            d_pySim.get3DView().setActiveSnapper(snapper);
        } else {
            d_pySim.get3DView().setActiveSnapper(1);
        }
    }

    private void postRead(ObjectInputStream stream, int version) throws IOException, ClassNotFoundException {
        assert version > 19;
        int snapper;
        d_pySim.setSnapToSpacing(stream.readDouble());
        d_pySim.getModelView().getShowBGImagesAction().setSelected(stream.readBoolean());
        // Files before version 29 store a Grid object, which is mapped to a snapper as in the
        // legacy path; from version 29 on, the snapper number is stored directly as an int.
        if (stream instanceof EltaBexObjectInputStream && ((EltaBexObjectInputStream) stream).getVersion() < 29) {
            eltabex.domain.Grid grid = (eltabex.domain.Grid) stream.readObject();
            snapper = (grid == null) ? 1 : 2;
        } else {
            snapper = stream.readInt();
        }
        
        d_pySim.get3DView().setActiveSnapper(snapper);
    }
}
