package melvotra.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A most-recently-used list of file names, newest first, kept in a Properties object under the
 * keys entryPrefix + index.
 */
public class MRUFileList {
    /**
     * Limits the list in memory and the keys that load and store touch: prefix + 0 to prefix + 7.
     */
    public static final int MAX_ENTRIES = 8;

    private final List<String> d_files = new ArrayList<String>();
    /**
     * Must be set before load and store so that both use the same keys.
     */
    private String d_entryPrefix = "MRU.";

    public void setEntryPrefix(String prefix) {
        d_entryPrefix = prefix;
    }

    public int getNumEntries() {
        return d_files.size();
    }

    /**
     * The name at the given position (0 = most recent), or null past the end.
     */
    public String getFilename(int index) {
        return index < d_files.size() ? d_files.get(index) : null;
    }

    public String[] getFileList() {
        return d_files.toArray(new String[d_files.size()]);
    }

    /**
     * Moves the name to the front, dropping the oldest past MAX_ENTRIES.
     */
    public void usedFile(String fname) {
        // Removes an earlier equal entry first, so a name appears only once.
        d_files.remove(fname);
        d_files.add(0, fname);
        // Only one name is added per call, so at most one is dropped.
        while (d_files.size() > MAX_ENTRIES) {
            d_files.remove(d_files.size() - 1);
        }
    }

    public void removeFile(String fname) {
        // No change if the name is absent. The props keep it until store is called.
        d_files.remove(fname);
    }

    /**
     * Replaces the list with the entries stored in props.
     */
    public void load(Properties props) {
        d_files.clear();
        for (int i = 0; i < MAX_ENTRIES; i++) {
            String fname = props.getProperty(d_entryPrefix + i);
            // Reading stops at the first missing index, so entries after a gap are ignored.
            if (fname == null) {
                break;
            }
            d_files.add(fname);
        }
    }

    /**
     * Writes the list into props, removing stored entries past its end.
     */
    public void store(Properties props) {
        for (int i = 0; i < MAX_ENTRIES; i++) {
            // Removing the unused keys keeps a shorter list from picking up old names on the next
            // load.
            if (i < d_files.size()) {
                props.setProperty(d_entryPrefix + i, d_files.get(i));
            } else {
                props.remove(d_entryPrefix + i);
            }
        }
    }
}
