package eltabex.domain;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltabex.Intl;
import eltabex.io.IOUtil;

public class ResultsArchive extends APyroObject {

    static final long serialVersionUID = 1l;

    /**
     * Archive method that creates a new directory.
     */
    public static final Directory DIRECTORY = new Directory();

    /**
     * Archive method that creates a compressed archive.
     */
    public static final Compressed COMPRESSED = new Compressed();

    /**
     * Archive method that creates an uncompressed archive.
     */
    public static final Uncompressed UNCOMPRESSED = new Uncompressed();

    /**
     * All archive methods, for instance when the user needs to choose an archival method.
     */
    public static final List<IMethod> ALL_METHODS = Arrays.asList(new IMethod[] { DIRECTORY, UNCOMPRESSED, COMPRESSED });

    private final Map<String, Record> d_records = new HashMap<>();

    public void addArchive(Record record) {
        // Records are keyed by name, so adding a record with an existing name replaces the old
        // one.
        d_records.put(record.name, record);
        changedEvt();
    }

    public void deleteArchive(Record r) {
        // Removing by null name is allowed and removes any record stored under a null key.
        d_records.remove(r == null ? null : r.name);
        changedEvt();
    }

    /** Returns a collection of all records the user has created. */
    public Collection<Record> getAllRecords() {
        // A live view of the map values, so it reflects later adds and deletes.
        return d_records.values();
    }

    /**
     * Returns a list of records whose archives exist in the given directory.
     */
    public List<Record> getActiveArchives(File resultsDir) {
        List<Record> recs = new ArrayList<Record>(d_records.size());

        for (Record r : d_records.values()) {
            // A record whose archive is missing from the directory is left out but stays stored.
            if (r.method.exists(resultsDir, r.name)) {
                recs.add(r);
            }
        }
        return recs;
    }

    /** All archives taken from a model should have a unique name associated with them. */
    public static class Record implements Serializable {

        static final long serialVersionUID = 1l;

        public final IMethod method;
        public final String name;
        public final long dateCreated;

        public Record(String name, IMethod method, long dateCreated) {
            this.name = name;
            this.method = method;
            this.dateCreated = dateCreated;
        }
    }

    public static class CompressedOptions {
        public final int compressionLevel;

        public CompressedOptions(int compressionLevel) {
            this.compressionLevel = compressionLevel;
        }
    }

    public static class Compressed extends Zipped {

        static final long serialVersionUID = 1l;

        @Override
        public String toString() {
            return Intl.__("Store in compressed ZIP");
        }

        @Override
        protected void zip(File src, File dst, Object compressionLevel) throws IOException {
            // The options must be a CompressedOptions carrying the compression level.
            assert compressionLevel instanceof CompressedOptions;
            IOUtil.zip(src, dst, true, ((CompressedOptions) compressionLevel).compressionLevel);
        }

        /**
         * Resolves to the shared instance on deserialization so identity comparisons against
         * COMPRESSED still hold.
         */
        private Object readResolve() throws ObjectStreamException {
            return COMPRESSED;
        }
    }

    public static class Uncompressed extends Zipped {

        static final long serialVersionUID = 1l;

        @Override
        public String toString() {
            return Intl.__("Store in uncompressed ZIP");
        }

        @Override
        protected void zip(File src, File dst, Object compressionLevel) throws IOException {
            // The options are ignored and the zip is stored without compression.
            IOUtil.zip(src, dst, false, 0);
        }

        private Object readResolve() throws ObjectStreamException {
            return UNCOMPRESSED;
        }
    }

    private abstract static class Zipped implements IMethod {

        static final long serialVersionUID = 1l;

        /**
         * @param src The folder to zip
         * @param dst The zip file to write
         * @param options Additional information about the zipping process
         */
        protected abstract void zip(File src, File dst, Object options) throws IOException;

        @Override
        public void archive(File archiveFolder, File outputsFolder, String archiveName, boolean keep, Object options) throws IOException {
            File archive = getResultFile(outputsFolder, archiveName);

            // Refusing to overwrite keeps an existing archive of the same name intact.
            if (archive.exists()) {
                throw new IOException(String.format(Intl.__("%s already exists."), archive.getAbsolutePath()));
            }

            zip(archiveFolder, archive, options);

            // The source folder is deleted only after the zip has been verified against it.
            IOUtil.checkZippedFile(archiveFolder, archive);

            if (!keep) {
                IOUtil.delete(archiveFolder);
            }
        }

        @Override
        public boolean exists(File outputsFolder, String archiveName) {
            File archive = getResultFile(outputsFolder, archiveName);
            return archive.exists() && archive.isFile();
        }

        /**
         * Returns the expected archive file in the given folder.
         */
        protected static File getResultFile(File outputsFolder, String archiveName) {
            // Example: name run1 in folder out gives out/run1.zip.
            return new File(outputsFolder, archiveName + ".zip");
        }

        @Override
        public void restore(File outputsFolder, String archiveName, File resultsFolder, boolean keepArchive) throws IOException {
            File archive = getResultFile(outputsFolder, archiveName);

            IOUtil.unzip(archive, resultsFolder);

            // The archive is deleted only after the unzip has been verified.
            IOUtil.checkUnzippedFile(archive, resultsFolder);

            if (!keepArchive) {
                IOUtil.delete(archive);
            }
        }
    }

    public static class Directory implements IMethod {

        static final long serialVersionUID = 1l;

        /**
         * Private so that DIRECTORY stays the only instance.
         */
        private Directory() {
        }

        @Override
        public String toString() {
            return Intl.__("Store in new results directory");
        }

        @Override
        public void archive(File archiveFolder, File outputsFolder, String archiveName, boolean keep, Object options)
                throws IOException {
            File dst = new File(outputsFolder, archiveName);

            exchange(archiveFolder, dst, keep);
        }

        @Override
        public void restore(File outputsFolder, String archiveName, File resultsFolder, boolean keepArchive) throws IOException {
            File src = new File(outputsFolder, archiveName);

            exchange(src, resultsFolder, keepArchive);
        }

        private void exchange(File src, File dst, boolean keepSrc) throws IOException {
            // The destination must not exist yet
            if (dst.exists()) {
                throw new IOException(String.format(Intl.__("%s already exists."), dst.getAbsolutePath()));
            }

            // first try to move the directory. however, if using a file system
            // where this fails, then fall back to the copy / delete option.
            if (keepSrc) {
                // Keeping the source always needs a copy, because a rename would take it away.
                IOUtil.copyDir(src, dst);
            } else if (!src.renameTo(dst)) {
                IOUtil.copyDir(src, dst);
                IOUtil.delete(src);
            }
        }

        @Override
        public boolean exists(File outputsFolder, String archiveName) {
            File f = new File(outputsFolder, archiveName);
            return f.exists() && f.isDirectory();
        }

        /**
         * Returns the shared instance so deserialized records compare equal by identity.
         */
        private Object readResolve() throws ObjectStreamException {
            return DIRECTORY;
        }
    }

    /** A method for storing results. */
    public interface IMethod extends Serializable {

        /**
         * @param resultsDir The current results directory, with possibly absolute path
         * @param outputsDir The directory where the archive is stored
         * @param name The name of the archive
         * @param keepOutputs true,keep results, false delete them
         * @param options Additional information about the archival process
         */
        void archive(File resultsDir, File outputsDir, String name, boolean keepOutputs, Object options)
                throws IOException;

        void restore(File outputsDir, String name, File resultsDir, boolean keepArchive) throws IOException;

        /**
         * Returns true if the results currently exist on disk at all.
         */
        boolean exists(File outputsDir, String name);

        /**
         * Redeclared so every method supplies its own display text for user choice lists.
         */
        @Override
        public abstract String toString();
    }
}
