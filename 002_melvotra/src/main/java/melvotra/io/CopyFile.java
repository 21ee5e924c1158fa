package melvotra.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file over another, replacing it.
 */
public class CopyFile {

    /**
     * Copies src to dest, with its last-modified time.
     */
    public static void copy(File src, File dest) throws IOException {
        // Overwrites dest if it exists and copies attributes such as the last-modified time.
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
                   StandardCopyOption.COPY_ATTRIBUTES);
    }

    /**
     * Copies the bytes of src into dest.
     */
    public static void copyFileStream(File src, File dest) throws IOException {
        // Unlike copy, dest is truncated and rewritten and keeps its own times. Both streams close
        // even on failure.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[65536];
            int n;
            // FileInputStream.read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
