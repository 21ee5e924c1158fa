package melvotra.io;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * A different spin on the 'StringWriter' class of Java.
 * <p>Instead of adding features like a cursor to the
 * StringWriter class of Java, this class includes a
 * PrintWriter interface.  The underlying output stream
 * is a CharArrayWriter accessibly only as a String.
 * <p><b>Note:</b> the methods from the PrintWriter
 * do not throw exceptions from the print facilities; to 
 * determine if an error has occured, check the return
 * value of the 'checkError' method.
 * @see PrintWriter
 * @see StringWriter
 */
public class StringPrintWriter extends PrintWriter {
    /**
     * Construct an allocated writer with the given string.
     * <p>The number of characters in the string is read
     * and the buffer is allocated the correct size to
     * avoid unnecessary expansion.
     * @param s is the base string
     */
    public StringPrintWriter(String s) {
        // The buffer starts at the string's length, so writing it needs no growth; a null string
        // throws.
        this(s.length());
        write(s);
    }
    /**
     * Construct a default allocated writer.
     */
    public StringPrintWriter() {
        super(new CharArrayWriter());
    }
    /**
     * Construct the writer with the specified statically
     * allocated string size.
     * <p>The size must not be negative; the underlying
     * CharArrayWriter rejects negative sizes.
     * @param size of the string
     */
    public StringPrintWriter(int size) {
        super(new CharArrayWriter(size));
    }
    /**
     * Get the number of characters in the string.
     * <p><b>Note:</b> this call returns the number of
     * characters and <em>not</em> the amount of memory
     * or resources used by this writer.  C++ programmers
     * should know better than to confuse this nit.
     * @return the number of written characters
     */
    public int size() {
        // Counts characters already passed to the array writer; toString flushes first.
        return ((CharArrayWriter) out).size();
    }
    /**
     * Get the output string.
     * <p>This method flushes any buffers before converting
     * the current state of the writer into a string that
     * can be used for efficient editing.
     */
    @Override
    public String toString() {
        // Flushing first makes sure text still held by the PrintWriter is included.
        flush();
        return ((CharArrayWriter) out).toString();
    }
}
