package eltabex.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import eltabex.Intl;

import melvotra.io.CopyFile;
import melvotra.io.FilenameManager;

/**
 * IOUtil provides general I/O helper functions.
 */
public class IOUtil
{
	/**
	 * Compress a <b>source</b> into an archive named <b>zipFile</b>.
	 * <b>source</b> may be a file or directory.
	 * 
	 * @param source Source file/directory
	 * @param zipFile Archive file to create
	 * @throws IOException
	 * @see #unzip(File, File)
	 * @see ZipEntry#STORED
	 * @see ZipEntry#DEFLATED
	 */
	public static void zip(File source, File zipFile) throws IOException
	{
		zip(source, zipFile, true, -1);
	}

	/**
	 * Compress a <b>source</b> into an archive named <b>zipFile</b>.
	 * <b>source</b> may be a file or directory.
	 * 
	 * @param source Source file/directory
	 * @param zipFile Archive file to create
	 * @param compress Specify whether or not to compress the source
	 * @param level Compression level (1-9 lowest to highest, -1 for default)
	 * @throws IOException
	 * @see #unzip(File, File)
	 * @see ZipEntry#STORED
	 * @see ZipEntry#DEFLATED
	 */
	public static void zip(File source, File zipFile, boolean compress, int level) throws IOException
	{
		// Used only by the recursive helper, which passes it along without reading it.
		File parentDir = zipFile.getParentFile();

		// The archive is opened before the try, so a failure here leaves nothing to close.
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		zipOut.setMethod(compress ? ZipOutputStream.DEFLATED : ZipOutputStream.STORED);
		if (compress) {
			// Level is applied only when deflating; a STORED archive ignores it.
			zipOut.setLevel(level);
		}

		try {
			byte[] buf = new byte[16*1024];
			// Entry names are relative to the base directory. A directory source yields names
			// relative to itself; a single file yields just its file name.
			zip(parentDir, source.isDirectory()?source:source.getParentFile(), zipOut, compress, buf, source);
		}
		finally {
			zipOut.close();
		}
	}

	/**
	 * Walks a directory depth first. An empty directory adds no entry, so it is not restored by
	 * unzip.
	 */
	private static void zip(File parentDir, File baseDir, ZipOutputStream zipOut,
			boolean compress, byte[] buf, File file) throws IOException
	{
		if (file.isDirectory()) {
			// listFiles returns null when the directory cannot be read, and this loop then throws
			// a NullPointerException.
			for (File f : file.listFiles()) {
				zip(parentDir, baseDir, zipOut, compress, buf, f);
			}
		}
		else {
			// Entry names come from FilenameManager and are what unzip and checkZippedFile later
			// resolve against their base directory.
			String name = FilenameManager.getRelativeFilename(baseDir, file, false, true);
			zipOut.putNextEntry(newZipEntry(file, name, compress));
			copyFile(file, zipOut, buf);
			zipOut.closeEntry();
		}
	}

	/**
	 * STORED entries need size and CRC before putNextEntry, or ZipOutputStream rejects the entry.
	 * Deflated entries get both written after the data.
	 */
	private static ZipEntry newZipEntry(File file, String name, boolean compress)
			throws IOException
	{
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(file.lastModified());
		if (!compress) {
			entry.setSize(file.length());
			// This reads the whole file once before it is copied into the archive.
			entry.setCrc(calcChecksumCRC32(file));
		}
		return entry;
	}

	/**
	 * The shared buffer is reused across every entry. The caller's stream stays open; only the
	 * source file is closed.
	 */
	private static void copyFile(File src, OutputStream out, byte[] buf)
			throws IOException
	{
		InputStream in = new FileInputStream(src);
		try {
			int len;
			while ((len=in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		}
		finally {
			in.close();
		}
	}

	private static void copyFile(InputStream in, File dest, byte[] buf)
			throws IOException
	{
		// An existing file at dest is overwritten.
		OutputStream out = new FileOutputStream(dest);
		try {
			int len;
			while ((len=in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		}
		finally {
			out.close();
		}
	}

	/**
	 * Unzip an archive.
	 * This extracts all files from <b>zipFile</b> into <b>destDir</b>.
	 * 
	 * @param zipFile Archive to extract
	 * @param destDir Directory to extract files into
	 * @throws IOException
	 * @see #zip(File, File)
	 */
	@SuppressWarnings("unchecked")
	public static void unzip(File zipFile, File destDir) throws IOException
	{
		ZipFile zip = new ZipFile(zipFile);
		try {
			byte[] buf = new byte[16*1024];
			// Canonical form of the target directory, taken once, so each entry can be compared
			// against it.
			String destPath = new File(destDir, "").getCanonicalPath();
			for (Enumeration<ZipEntry> enm = (Enumeration<ZipEntry>)zip.entries();enm.hasMoreElements();) {
				ZipEntry entry = enm.nextElement();
				File file = new File(destDir, entry.getName());
				// Rejects entries whose names, such as "../x" or an absolute path, resolve outside
				// destDir. Without this check a crafted archive could write anywhere.
				if (!isWithinDir(destPath, file)) {
					throw new IOException(String.format(
							Intl.__("Zip entry %1$s is outside of %2$s."), entry.getName(), destPath));
				}
				if (entry.isDirectory()) {
					if (!file.isDirectory() && !file.mkdirs()) {
						throw new IOException(String.format(
								Intl.__("Could not create directory, %s."), file.getAbsolutePath()));
					}
					continue;
				}
				File dir = file.getParentFile();
				// The exists check comes first because mkdirs returns false for a directory that
				// is already there.
				if (!dir.exists() && !dir.mkdirs()) {
					throw new IOException(String.format(
							Intl.__("Could not make parent directories for %s."), file.getAbsolutePath()));
				}

				InputStream ins = zip.getInputStream(entry);
				try {
					copyFile(ins, file, buf);
				}
				finally {
					ins.close();
				}
			}
		}
		finally {
			zip.close();
		}
	}

	/**
	 * Appending a separator stops a sibling such as "/out2" from passing as inside "/out". The
	 * directory itself never matches, only paths below it.
	 */
	private static boolean isWithinDir(String dirPath, File file) throws IOException
	{
		String path = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Split a file into a list of path components.
	 * 
	 * @param f File to split
	 * @return Path componentes
	 */
	public static File[] split(File f)
	{
		// Canonicalising first resolves "." and ".." so each parent step is a real ancestor.
		try {
			f = f.getCanonicalFile();
		}
		catch (IOException ex) {
			// Fall back to the path as given
		}

		// Items are pushed at the front, so the result runs root first. For example, /a/b gives
		// [/, /a, /a/b].
		ArrayDeque<File> stack = new ArrayDeque<File>();
		while (f != null) {
			stack.addFirst(f);
			f = f.getParentFile();
		}

		return stack.toArray(new File[stack.size()]);
	}

	/**
	 * Calculate the CRC32 checksum of a file.
	 * 
	 * @param file File to checksum
	 * @return Checksum
	 * @throws IOException
	 */
	public static long calcChecksumCRC32(File file) throws IOException
	{
		Checksum cs = new CRC32();
		calcChecksum(file, cs);
		return cs.getValue();
	}

	/**
	 * Calculate a checksum of a file.
	 * 
	 * @param file File to checksum
	 * @param cs Checksum to calculate
	 * @throws IOException
	 */
	public static void calcChecksum(File file, Checksum cs) throws IOException
	{
		CheckedInputStream in = null;
		try {
			in = new CheckedInputStream(new FileInputStream(file), cs);
			byte[] buf = new byte[16*1024];
			// Reading through CheckedInputStream updates cs; the bytes themselves are discarded.
			while (in.read(buf) >= 0) {
				// do nothing
			}
		}
		finally {
			if (in != null) in.close();
		}
	}

	/**
	 * Copy <b>dir</b> and all its contents (sub-directories and files).
	 * 
	 * @param dir Directory to copy
	 * @param dir2 Copy destination
	 * @throws IOException
	 */
	public static void copyDir(File dir, File dir2) throws IOException
	{
		// The assert only fires when assertions are enabled. Otherwise a non-directory makes
		// listFiles return null.
		assert(dir.isDirectory());

		if (!dir2.exists() && !dir2.mkdirs()) {
			throw new IOException(String.format(
					Intl.__("Could not create directory, %s."), dir2.getAbsolutePath()));
		}
		// Entries that are not plain files, including special files, are treated as directories.
		for (File src : dir.listFiles()) {
			File dest = new File(dir2, src.getName());
			if (src.isFile()) {
				CopyFile.copyFileStream(src, dest);
			}
			else {
				copyDir(src, dest);
			}
		}
	}

	/**
	 * Perform checks to verify that <b>zipFile</b> is a valid
	 * archive of <b>source</b>.
	 * 
	 * @param source Original file/directory
	 * @param zipFile Archive
	 * @throws IOException If the archive does not match the source
	 */
	@SuppressWarnings("resource")
	public static void checkZippedFile(File source, File zipFile) throws IOException
	{
		if (!zipFile.exists()) {
			throw new IOException(String.format(Intl.__("%s does not exist."), zipFile.getAbsolutePath()));
		}

		ZipFile zip = new ZipFile(zipFile);
		try {
			// Directories are excluded because zip writes entries only for files.
			List<File> srcFiles = listAllFiles(source, false);
			List<ZipEntry> zipEntries = toList(zip.entries());

			if (srcFiles.size() != zipEntries.size()) {
				throw new IOException(String.format(
						Intl.__("Zip file does not contain the correct number of entries: " +
								"expected %1$d, found %2$d."),
							srcFiles.size(), zipEntries.size()));
			}

			// Must match the base directory zip used, so that entry names resolve back to the same
			// source paths.
			File baseDir = source.isDirectory() ? source : source.getParentFile();

			Map<String, ZipEntry> zipEntriesByPath = new HashMap<String, ZipEntry>(zipEntries.size());
			for (ZipEntry e : zipEntries) {
				// Keys are canonical so that separator and ".." differences between an entry name
				// and the source path still match.
				zipEntriesByPath.put(getCanonicalPath(new File(baseDir, e.getName())), e);
			}

			for (File srcFile : srcFiles) {
				String key = getCanonicalPath(srcFile);
				ZipEntry entry = zipEntriesByPath.get(key);
				if (entry == null) {
					throw new IOException(String.format(
							Intl.__("Zip file is missing entry for %s."), srcFile.getAbsolutePath()));
				}

				long len = entry.getSize();
				// A size of -1 means the entry does not record its size, so that check is skipped.
				if (len != -1 && len != srcFile.length()) {
					throw new IOException(String.format(
							Intl.__("Entry, %1$s, in zip file is the wrong size: expected %2$d, found %3$d."),
									entry.getName(), srcFile.length(), len));
				}
			}
		}
		finally {
			zip.close();
		}
	}

	/**
	 * Falls back to the absolute path when canonicalisation fails, so map lookups still get a key.
	 */
	private static String getCanonicalPath(File f)
	{
		try {
			return f.getCanonicalPath();
		}
		catch (IOException ex) {
			return f.getAbsolutePath();
		}
	}

	/**
	 * Perform checks to verify that <b>zipFile</b>, once unzipped
	 * into <b>zipDir</b>, strictly matches its contents.
	 * 
	 * @param zipFile Zip file to test
	 * @param zipDir Directory to extract file into
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public static void checkUnzippedFile(File zipFile, File zipDir) throws IOException
	{
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> enm = zip.entries();enm.hasMoreElements();) {
				ZipEntry entry = enm.nextElement();
				// Checks presence and size only; the content is not compared.
				File unzipFile = new File(zipDir, entry.getName());
				if (!unzipFile.exists()) {
					throw new IOException(String.format(
							Intl.__("%s could not be extracted from zip file."), entry.getName()));
				}

				long len = entry.getSize();
				if (len != -1 && len != unzipFile.length()) {
					throw new IOException(String.format(
							Intl.__("Extracted file, %1$s, is the wrong size: expected %2$d, found %3$d."),
						entry.getName(), len, unzipFile.length()));
				}
			}
		}
		finally {
			zip.close();
		}
	}

	private static <T> List<T> toList(Enumeration<? extends T> enm)
	{
		List<T> objs = new ArrayList<T>();
		while (enm.hasMoreElements()) objs.add(enm.nextElement());
		return objs;
	}

	/**
	 * Recursively list all files within <b>dir</b>.
	 * 
	 * @param dir The initial directory to start the recursive listing from
	 * @return A list of all files (and optionally listed directories) within <b>dir</b>
	 */
	public static List<File> listAllFiles(File dir, boolean includeDirs)
	{
		ArrayList<File> files = new ArrayList<File>();
		getAllFiles(dir, files, includeDirs);
		return files;
	}

	/**
	 * For a directory, its children are added before the directory itself, so with includeDirs the
	 * list is ordered children first.
	 */
	private static void getAllFiles(File dir, List<File> files, boolean includeDirs)
	{
		if (dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				getAllFiles(f, files, includeDirs);
			}
			if (includeDirs) files.add(dir);
		}
		else {
			files.add(dir);
		}
	}

	/**
	 * Remove <b>file</b> and all its sub-files (if any).
	 * 
	 * @param file File to delete
	 * @throws IOException If <b>file</b> could not be removed
	 */
	public static void delete(File file) throws IOException
	{
		if (file.isDirectory()) {
			// Children go first, because File.delete fails on a non-empty directory.
			for (File f : file.listFiles()) delete(f);
		}
		if (!file.delete()) {
			throw new IOException(String.format(Intl.__("Could not delete %s."), file.getAbsolutePath()));
		}
	}
}
