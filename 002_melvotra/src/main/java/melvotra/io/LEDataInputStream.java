package melvotra.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads primitive values written in little-endian byte order. Strings (readUTF, readLine) are read
 * as DataInputStream reads them.
 */
public class LEDataInputStream extends FilterInputStream implements DataInput {
    /**
     * The same stream the filter reads from, so plain read calls and the typed reads share one
     * position.
     */
    private final DataInputStream d_in;

    public LEDataInputStream(InputStream in) {
        this(new DataInputStream(in));
    }

    /**
     * Private so that one wrapping instance is both the filter's source and d_in.
     */
    private LEDataInputStream(DataInputStream in) {
        super(in);
        d_in = in;
    }

    public void readFully(byte[] b) throws IOException { d_in.readFully(b); }
    public void readFully(byte[] b, int off, int len) throws IOException { d_in.readFully(b, off, len); }
    public int skipBytes(int n) throws IOException { return d_in.skipBytes(n); }
    /**
     * Single bytes have no byte order and are read as they are.
     */
    public boolean readBoolean() throws IOException { return d_in.readBoolean(); }
    public byte readByte() throws IOException { return d_in.readByte(); }
    public int readUnsignedByte() throws IOException { return d_in.readUnsignedByte(); }
    /**
     * Reads two bytes and swaps them; bytes 0x34 0x12 give 0x1234.
     */
    public short readShort() throws IOException { return Short.reverseBytes(d_in.readShort()); }
    /**
     * The mask keeps the value in 0 to 65535; bytes 0xff 0xff give 65535, not -1.
     */
    public int readUnsignedShort() throws IOException { return readShort() & 0xffff; }
    public char readChar() throws IOException { return Character.reverseBytes(d_in.readChar()); }
    public int readInt() throws IOException { return Integer.reverseBytes(d_in.readInt()); }
    public long readLong() throws IOException { return Long.reverseBytes(d_in.readLong()); }
    /**
     * Goes through readInt so floats follow the same little-endian order.
     */
    public float readFloat() throws IOException { return Float.intBitsToFloat(readInt()); }
    public double readDouble() throws IOException { return Double.longBitsToDouble(readLong()); }
    @SuppressWarnings("deprecation")
    public String readLine() throws IOException { return d_in.readLine(); }
    public String readUTF() throws IOException { return d_in.readUTF(); }
}
