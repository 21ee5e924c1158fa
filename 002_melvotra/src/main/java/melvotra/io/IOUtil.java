package melvotra.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * A simple class for accessing I/O facilities in a simple
 * but architecture dependent manner.
 * <p>The Java libraries only provide a big-endian 
 * DataInput/Output interfaces.  Here, we provide the
 * means to use the Java library classes to read in the
 * native endian format for the current architecture.
 * <p>Data exchanges are often done in big-endian formats
 * and the Java libraries handle this fine.  The case of
 * interfacing with native libraries is more complicated
 * and the traditional methods of writing little-endian
 * formats are inflexible.  In the case of Fortran (or
 * C/C++) for example, it tends to write data in the
 * native format, which is great if the construction is
 * simple, but can cause some difficulties if the length
 * of a string is specified, but the native machine uses
 * an endian dependent method of reading/writing strings.
 */
public class IOUtil {
    // Factory methods
    /**
     * Construct a native data input stream.
     * @param stream to read from
     * @return a native data input stream
     */
    public static DataInput constructNativeDataInput(InputStream stream) {
        // Big-endian hosts use the standard stream directly; any other byte order gets the
        // little-endian reader.
        return (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN) ? 
            new DataInputStream(stream) : new LEDataInputStream(stream));
    }
    /**
     * Construct a native data output stream.
     * @param stream to write to
     * @return a native data output stream
     */
    public static DataOutput constructNativeDataOutput(OutputStream stream) {
        // Must choose the same byte order as constructNativeDataInput so data written here reads
        // back on the same machine.
        return (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN) ? 
            new DataOutputStream(stream) : new LEDataOutputStream(stream));
    }
}
