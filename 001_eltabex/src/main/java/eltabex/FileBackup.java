/*
 * Keeps a copy of a model file when it is opened, unless that file is itself a backup or an
 * autosave, or the create-backup-on-open preference is off. The copy goes beside the model file;
 * if that copy fails, it goes to the system temporary directory instead.
 */
package eltabex;

import java.io.File;
import java.io.IOException;

import melvotra.io.CopyFile;
import melvotra.io.FilenameManager;

public class FileBackup {
    public static File[] getBackupPaths(File modelFile) {
        String saveName = modelFile.getName();
        // Replaces the last character of the name with '~', so "a.psx" becomes "a.ps~"; an empty
        // name makes substring throw.
        String backupName = saveName.substring(0, saveName.length() - 1) + '~';
        File path1 = new File(modelFile.getParentFile(), backupName);
        File path2 = new File(System.getProperty("java.io.tmpdir"), backupName);
        return new File[] { path1, path2 };
    }

    public static boolean isBackupPath(String fileName) {
        return FilenameManager.getExtension(fileName).equals("ps~");
    }

    public static void createModelBackup(String fileName) {
        if (isBackupPath(fileName) || AutoSave.isAutosavePath(fileName)) {
            return;
        }

        if (!PyroPrefs.getBoolean(PyroPrefs.PREF_CREATE_BACKUP_ON_OPEN)) {
            return;
        }

        File modelFile = new File(fileName);
        File[] paths = getBackupPaths(modelFile);

        try {
            CopyFile.copyFileStream(modelFile, paths[0]);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Used only when the copy beside the model file fails; a failure here is printed
                // and otherwise ignored.
                CopyFile.copyFileStream(modelFile, paths[1]);
            } catch (IOException e2) {
                e2.printStackTrace();
                System.err.println("Failed to create backup on open.");
            }
        }
    }
}
