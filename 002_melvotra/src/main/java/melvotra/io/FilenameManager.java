package melvotra.io;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.filechooser.FileFilter;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.guiFileChooser;

/*
 * This class provides an interface for applications to manage filenames by file type.
 */

public class FilenameManager {
    // flags used to activate 'getFilename'
    public final static int OPEN_FILE               = 0;
    public final static int SAVE_FILE               = 1;

    // 'prompt' flags are used with 'getFilename'
    public final static int FORCE_PROMPT            = 0; // always show the file dialog
    public final static int ALLOW_PROMPT            = 1; // show the file dialog if the previous selected file doesn't exist
    public final static int NO_PROMPT               = 2; // never show the file dialog

    // fields
    private Hashtable       d_fileTypes             = new Hashtable();
    private File            d_defaultFolder;
    private guiFileChooser  d_chooser       = null;    // created lazily, see getFileChooser()

    // constructor
    public FilenameManager() {
        this(null);
    }
    
    public FilenameManager(File defaultFolder) {
        d_defaultFolder = defaultFolder;
        // The chooser is built on a background thread so the first dialog opens without the
        // construction delay; getFileChooser is synchronized, so a caller that arrives first
        // simply builds it and the thread then reuses it.
        new Thread() {
            @Override public void run() {
                FilenameManager.this.getFileChooser(); // get the gfc started for future use
                System.out.println("gfc loaded");
            }
        }.start();
    }
    
    /**
     * Get the file chooser for the manager.
     * <p>This method can be used if for whatever
     * reason the manager facility is not enough.
     * @return for access to the internals
     */
    public synchronized guiFileChooser getFileChooser() {
        // Only the first call applies the default folder; later calls keep whatever directory the
        // user last browsed to, since the same chooser is shared by every dialog.
        if (d_chooser == null) {
            d_chooser = new guiFileChooser();
            if (d_defaultFolder != null)
                d_chooser.setCurrentDirectory(d_defaultFolder);
        }
        return d_chooser;
    }

    /**
     * Get a filechooser with filters for the given extensions.
     * <p>The returned filechooser keeps the folder last used.  The
     * dialog will also have filters added for the extensions
     * given in the arguments.
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return a filechooser with a single selectable file
     */
    public guiFileChooser getFileChooser(String... extensionsAndDescriptions) {
        return getFileChooser(null, extensionsAndDescriptions);
    }

    /**
     * Get a filechooser with filters for the given extensions.
     * <p>The returned filechooser keeps the folder last used.  The
     * filename is set in the given file initially.  The
     * dialog will also have filters added for the extensions
     * given in the arguments.
     * @param file is a file to initialize as the selected
     *  file; may be null
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return a filechooser with a single selectable file
     */
    public guiFileChooser getFileChooser(File file, String... extensionsAndDescriptions) {
        return getFileChooser(null, file, extensionsAndDescriptions);
    }

    /**
     * Get a filechooser with filters for the given extensions.
     * <p>The returned filechooser keeps the folder last used.  The
     * filename is set in the given file initially.  The
     * dialog will also have filters added for the extensions
     * given in the arguments.
     * @param title for the dialog; may be null
     * @param file is a file to initialize as the selected
     *  file; may be null
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return a filechooser with a single selectable file
     */
    public guiFileChooser getFileChooser(String title, File file, String... extensionsAndDescriptions) {
        // Arguments come in extension/description pairs, so an odd count would make the pair loop
        // read past the end of the array.
        assert extensionsAndDescriptions.length % 2 == 0;
        // Configure basic state
        guiFileChooser chooser = getFileChooser();
        chooser.setDialogTitle(title);
        // The chooser is shared, so filters left by an earlier call must be cleared before new
        // ones are added.
        chooser.resetChoosableFileFilters();
        // Create a mapping of descriptions to extensions
        ExampleFileFilter all = null;
        // Keyed by description so several extensions with the same description share one filter;
        // the linked map keeps the first-seen order of descriptions for the filter list.
        Map<String, List<String>> extensions = new LinkedHashMap<>();
        for (int i = 0; i < extensionsAndDescriptions.length; i += 2) {
            // Get pair
            String extension = extensionsAndDescriptions[i];
            String description = extensionsAndDescriptions[i + 1];
            // Add it correctly
            List<String> r_extensions = extensions.get(description);
            if (r_extensions == null) {
                r_extensions = new ArrayList<>(1);
                extensions.put(description, r_extensions);
            }
            r_extensions.add(extension);
        }
        // Add an All option if there is more than one
        if (extensions.size() > 1) {
            // Generate list of all extensions in given order
            String[] all_extensions = new String[extensionsAndDescriptions.length / 2];
            for (int i = 0; i < extensionsAndDescriptions.length; i += 2)
                all_extensions[i / 2] = extensionsAndDescriptions[i];
            all = new ExampleFileFilter(all_extensions, Intl.__("All Supported Types"));
            // Listing every extension in the description is limited to five or fewer to keep the
            // label short.
            all.setExtensionListInDescription(all_extensions.length < 6);
            chooser.addChoosableFileFilter(all);
        }
        // Now create all regular filters
        for (Map.Entry<String, List<String>> entry : extensions.entrySet()) {
            String description = entry.getKey();
            List<String> r_extensions = entry.getValue();
            ExampleFileFilter one = new ExampleFileFilter(r_extensions.toArray(new String[r_extensions.size()]), description);
            chooser.addChoosableFileFilter(one);
            // With no combined filter, the first regular filter becomes the selected one.
            if (all == null)
                all = one;
        }
        chooser.setAcceptAllFileFilterUsed(true);
        // If no pairs were given, all stays null and only the accept-all filter is present.
        chooser.setFileFilter(all);
        // Initialize the choosable file
        if (file == null)
            file = new File("");
        chooser.setSelectedFile(file);
        return chooser;
    }
    
    /**
     * Open a dialog allowing selection of a filename of the given types.
     * <p>This creates a modal, open file dialog.  The provided name
     * and extensions are used to set valid file filters and the provided
     * parent is used as the dialog parent.  Note: the extensions should
     * be provided without any dot. e.g., "jpg" rather than ".jpg".
     * @param parent for the dialog
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return the selected file, or null
     */
    public File getOpenFile(Component parent, String... extensionsAndDescriptions) {
        return getOpenFile(parent, null, null, extensionsAndDescriptions);
    }

    /**
     * Open a dialog allowing selection of a filename of the given types.
     * <p>This creates a modal, open file dialog.  The provided name
     * and extensions are used to set valid file filters and the provided
     * parent is used as the dialog parent.  Note: the extensions should
     * be provided without any dot. e.g., "jpg" rather than ".jpg".
     * @param parent for the dialog
     * @param file is a file to initialize as the selected
     *  file; may be null
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return the selected file, or null
     */
    public File getOpenFile(Component parent, File file, String... extensionsAndDescriptions) {
        return getOpenFile(parent, null, file, extensionsAndDescriptions);
    }

    /**
     * Open a dialog allowing selection of a filename of the given types.
     * <p>This creates a modal, open file dialog.  The provided name
     * and extensions are used to set valid file filters and the provided
     * parent is used as the dialog parent.  Note: the extensions should
     * be provided without any dot. e.g., "jpg" rather than ".jpg".
     * @param parent for the dialog
     * @param title is the title for the dialog
     * @param file is a file to initialize as the selected
     *  file; may be null
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return the selected file, or null
     */
    public File getOpenFile(Component parent, String title, File file, String... extensionsAndDescriptions) {
        guiFileChooser chooser = getFileChooser(title, file, extensionsAndDescriptions);
        // Display dialog
        int result = chooser.showOpenDialog(parent);
        // Cancel, close and error all give null, the same as no selection.
        if (result != guiFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile();
    }

    /**
     * Open a dialog allowing specifying a filename of the given types.
     * <p>This creates a modal, save file dialog.  The provided name
     * and extensions are used to set valid file filters and the provided
     * parent is used as the dialog parent.  Note: the extensions should
     * be provided without any dot. e.g., "jpg" rather than ".jpg".
     * @param parent for the dialog
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return the filename to create, or null
     */
    public File getSaveFile(Component parent, String... extensionsAndDescriptions) {
        return getSaveFile(parent, null, null, extensionsAndDescriptions);
    }

    /**
     * Open a dialog allowing specifying a filename of the given types.
     * <p>This creates a modal, save file dialog.  The provided name
     * and extensions are used to set valid file filters and the provided
     * parent is used as the dialog parent.  Note: the extensions should
     * be provided without any dot. e.g., "jpg" rather than ".jpg".
     * @param parent for the dialog
     * @param file is a file to initialize as the selected
     *  file; may be null
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return the filename to create, or null
     */
    public File getSaveFile(Component parent, File file, String... extensionsAndDescriptions) {
        return getSaveFile(parent, null, file, extensionsAndDescriptions);
    }

    /**
     * Open a dialog allowing specifying a filename of the given types.
     * <p>This creates a modal, save file dialog.  The provided name
     * and extensions are used to set valid file filters and the provided
     * parent is used as the dialog parent.  Note: the extensions should
     * be provided without any dot. e.g., "jpg" rather than ".jpg".
     * @param parent for the dialog
     * @param title is the title for the dialog
     * @param file is a file to initialize as the selected
     *  file; may be null
     * @param extensionsAndDescriptions is a list of pairs where
     *  the first item is an extension and the second is its 
     *  description
     * @return the filename to create, or null
     */
    public File getSaveFile(Component parent, String title, File file, String... extensionsAndDescriptions) {
        guiFileChooser chooser = getFileChooser(title, file, extensionsAndDescriptions);
        // Display dialog
        int result = chooser.showSaveDialog(parent);
        // Cancel, close and error all give null; the caller still decides whether to overwrite an
        // existing file.
        if (result != guiFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile();
    }

    /**
     * Change the extension of the given filename.
     * <p><b>Note:</b> this is not a good way to associate special
     * extensions to files in a generic manner.  Filename extensions
     * are not restricted to behaving like files and this method is not
     * invertible or well defined.  For a more proper method of 
     * defining sets of associated filenames, create a class representing
     * the container or a set of filename conventions, similar to:
     * <br><code>Pattern ELTABEX_COMPONENTS = Pattern.compile("(.*)\\.ffi");</code>
     * @param name of the file
     * @param ext of the new filename
     * @return the new name of the file
     * @see Pattern
     * @see Matcher
     */
    public static String changeExtension(String name, String ext) {
        String result;
        // A dot at index 0 is treated as part of the name, so ".profile" with "txt" becomes
        // ".profile.txt", while "a.b.c" with "txt" becomes "a.b.txt".
        int i = name.lastIndexOf('.');
        if (i > 0) {
            result = name.substring(0, i) + "." + ext;
        }
        else {
            result = name + "." + ext;
        }
        return result;
    }

    /**
     * Get a relative filename of the source as seen from the target.
     * <p>The target and its parent folders are searched for the first
     * folder that lies on the source's path.  One "../" is added for
     * each level climbed, followed by the rest of the source's path.
     * @param target file the result is relative to
     * @param source file the result leads to
     * @param exactMatch starts the search at the target's parent folder
     *  instead of at the target itself
     * @param ignoreRelative treats the source as a file: its name ends
     *  the result instead of being added as a folder
     * @return a relative path to the source from the target
     * @see #changeExtension(String,String) for creating related files
     */
    public static String getRelativeFilename(File target, File source, boolean exactMatch, boolean ignoreRelative) {
        return getRelativeFilename(target.getAbsolutePath(), source.getAbsolutePath(), exactMatch, ignoreRelative);
    }

    /**
     * Get a relative filename of the source as seen from the target.
     * <p>The target and its parent folders are searched for the first
     * folder that lies on the source's path.  One "../" is added for
     * each level climbed, followed by the rest of the source's path.
     * @param targetName file the result is relative to
     * @param sourceName file the result leads to
     * @param exactMatch starts the search at the target's parent folder
     *  instead of at the target itself
     * @param ignoreRelative treats the source as a file: its name ends
     *  the result instead of being added as a folder
     * @return a relative path to the source from the target or null if
     *  either name is null
     * @see #changeExtension(String,String) for creating related files
     */
    public static String getRelativeFilename(String targetName, String sourceName, boolean exactMatch, boolean ignoreRelative) {
        // Both names are made into File objects and compared with File.equals, so differences in
        // case or unresolved ".." segments can stop a folder from matching.
        if (targetName == null || sourceName == null)
            return null;
        File source = new File(sourceName);
        File target = new File(targetName);
        String dirsep = File.separator;
        String relative = "";
        ArrayList<File> sources_path = getPathList(source, ignoreRelative);
        int start_index = 0;
        File t_test = exactMatch ? target.getParentFile() : target;
        // Each folder climbed without matching the source path adds one "../"; e.g. target
        // /a/b/x.txt with exactMatch and source /a/c/y.txt gives "../c/y.txt" when ignoreRelative
        // is set.
        while (t_test != null) {
            int i = sources_path.indexOf(t_test);
            // If no folder matches at all, start_index stays 0 and the source path is appended
            // without its root element.
            if (i >= 0) {
                start_index = i;
                break;
            }
            t_test = t_test.getParentFile();
            // The relative prefix always uses "/", while folder names below are joined with the
            // platform separator.
            relative += "../";
        }
        for (int i = start_index + 1; i < sources_path.size(); i++) {
            relative += sources_path.get(i).getName();
            relative += dirsep;
        }
        if (ignoreRelative) {
            relative += source.getName();
        }
        return relative;
    }

    /**
     * Split a filename into it's basename and extension.
     * <p>The last file extension (as delimited by ".") is returned
     * as the second item of the returned pair.  The rest of the
     * filename is returned as the first item.  If there is no
     * dot in the file, the file name is returned as the first item
     * of the pair and the second item is the empty string.
     * @param filename to split
     * @return an array with two elements
     */
    public static String[] splitFilename(String filename) {
        int i = filename.lastIndexOf(".");
        // A dot in last position counts as no extension, so "abc." splits into "abc." and "".
        if (i < 0 || i >= filename.length() - 1) {
            return new String[]{ filename, "" };
        }
        String basename = filename.substring(0, i);
        String ext = filename.substring(i+1);
        return new String[]{ basename, ext };
    }

    /**
     * Get the extension from a filename.
     * <p>The last file extension (as delimited by ".") is returned.
     * <code>getExtension("abc")</code> returns "".
     * <code>getExtension("abc.txt")</code> returns "txt".
     * @param filename from which to grab the extension
     * @return the extension or ""
     */
    public static String getExtension(String filename) {
        return splitFilename(filename)[1];
    }

// Private utility methods
    
    /** Returns given file if it is a directory or its parent directory. */
    private static File asDirectory(File f) {
        // Uses the file system: a path that does not exist is not a directory, so its parent is
        // returned.
        return f.isDirectory() ? f : f.getParentFile();
    }

    /** Returns a list of folders containing the given file. */
    private static ArrayList<File> getPathList(File f, boolean ignoreRelative) {
        // Generate a path from the root to the current file
        ArrayList<File> list = new ArrayList<>();
        File test = f;
        if (ignoreRelative)
            test = test.getParentFile();
        while (test != null) {
            list.add(0, test);
            test = test.getParentFile();
        }
        return list;
    }

    private class Entry {
        public FileFilter       i_filter;
        public MRUFileList      i_filelist;
        Entry(FileFilter filter, MRUFileList list) {
            i_filter = filter;
            i_filelist = list;
        }
    }

    public void addFileType(String fileType, FileFilter filter) {
        addFileType(fileType, filter, new String());
    }

    public void addFileType(String fileType, FileFilter filter, String defaultFilename) {
        MRUFileList list = new MRUFileList();
        // The prefix namespaces the stored keys so several file types can share one Properties
        // object.
        list.setEntryPrefix(fileType + " MRU Entry #");
        // The default name is recorded as the first entry, so a type added through the
        // two-argument form holds an empty name until a real file is used.
        list.usedFile(defaultFilename);
        d_fileTypes.put(fileType, new Entry(filter, list));
    }
    
    public void setFilename(String fileType, String filename) {
        Entry entry = (Entry) d_fileTypes.get(fileType);
        if (entry != null) entry.i_filelist.usedFile(filename);
    }
    
    public String getFilename(String fileType) {
        Entry entry = (Entry) d_fileTypes.get(fileType);
        if (entry != null && entry.i_filelist.getNumEntries() > 0) {
            return entry.i_filelist.getFilename(0);
        }
        return null;
    }

    /**
     * promptFlag chooses between returning the remembered file and showing a dialog; mode picks an
     * open or save dialog.
     */
    public String getFilename(String fileType, int promptFlag, int mode) {
        Entry entry = (Entry) d_fileTypes.get(fileType);
        File file = new File("");
        if (entry == null) {
            return null;
        }
        else if (entry.i_filelist.getNumEntries() > 0) {
            file = new File(entry.i_filelist.getFilename(0));
            // A remembered file is returned without a dialog only if it still exists and prompting
            // is not forced.
            if (file.exists() && promptFlag != FORCE_PROMPT) {
                return file.getPath();
            }
        }
        // With NO_PROMPT a missing or unremembered file gives null rather than a dialog.
        if (promptFlag == NO_PROMPT) {
            return null;
        }
        guiFileChooser fc = getFileChooser();
        // Only this type's filter is offered; the shared chooser's previous filters are dropped.
        fc.resetChoosableFileFilters();
        fc.addChoosableFileFilter(entry.i_filter);
        if (file.exists()) {
            fc.setSelectedFile(file);
        }
        int result = mode == OPEN_FILE ? fc.showOpenDialog(Application.getApp().getMainFrame()) : fc.showSaveDialog(Application.getApp().getMainFrame());
        if (result == guiFileChooser.APPROVE_OPTION) {
            // An approved choice becomes the most recent entry, so the next call returns it
            // directly.
            entry.i_filelist.usedFile(fc.getFilename());
            return fc.getFilename();
        }
        return null;
    }

    public void load(Properties p) {
        // Each type's list reads its own prefixed keys, so iteration order does not matter.
        Object[] array = d_fileTypes.values().toArray();
        for (int i = 0; i < array.length; ++i) {
            ((FilenameManager.Entry) array[i]).i_filelist.load(p);
        }
    }

    public void store(Properties p) {
        Object[] array = d_fileTypes.values().toArray();
        for (int i = 0; i < array.length; ++i) {
            ((FilenameManager.Entry) array[i]).i_filelist.store(p);
        }
    }
    
    /**
     * Canonical paths resolve "..", links and case rules of the file system before comparison; if
     * resolving fails, the paths are compared as given.
     */
    public static boolean equal(File f1, File f2) {
        try {
            f1 = f1.getCanonicalFile();
            f2 = f2.getCanonicalFile();
            return f1.equals(f2);
        }
        catch (IOException ie) {
            return f1.equals(f2);
        }
    }
}
