package melvotra.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes primitive values in little-endian byte order. Strings (writeBytes, writeChars, writeUTF)
 * are written as DataOutputStream writes them.
 */
public class LEDataOutputStream extends FilterOutputStream implements DataOutput {
    /**
     * Also the filter's own out, so every write goes through one DataOutputStream.
     */
    private final DataOutputStream d_out;

    public LEDataOutputStream(OutputStream out) {
        this(new DataOutputStream(out));
    }

    private LEDataOutputStream(DataOutputStream out) {
        super(out);
        d_out = out;
    }

    @Override public void write(int b) throws IOException { d_out.write(b); }
    /**
     * Overridden because FilterOutputStream would write an array one byte at a time through
     * write(int).
     */
    @Override public void write(byte[] b, int off, int len) throws IOException { d_out.write(b, off, len); }
    public void writeBoolean(boolean v) throws IOException { d_out.writeBoolean(v); }
    public void writeByte(int v) throws IOException { d_out.writeByte(v); }
    /**
     * The cast keeps the low 16 bits; 0x1234 goes out as 0x34 0x12.
     */
    public void writeShort(int v) throws IOException { d_out.writeShort(Short.reverseBytes((short) v)); }
    public void writeChar(int v) throws IOException { d_out.writeChar(Character.reverseBytes((char) v)); }
    public void writeInt(int v) throws IOException { d_out.writeInt(Integer.reverseBytes(v)); }
    public void writeLong(long v) throws IOException { d_out.writeLong(Long.reverseBytes(v)); }
    /**
     * Written through writeInt so it matches LEDataInputStream.readFloat.
     */
    public void writeFloat(float v) throws IOException { writeInt(Float.floatToIntBits(v)); }
    public void writeDouble(double v) throws IOException { writeLong(Double.doubleToLongBits(v)); }
    /**
     * String writes keep DataOutputStream's big-endian format: writeChars writes each char high
     * byte first, and writeUTF's length prefix is big-endian.
     */
    public void writeBytes(String s) throws IOException { d_out.writeBytes(s); }
    public void writeChars(String s) throws IOException { d_out.writeChars(s); }
    public void writeUTF(String s) throws IOException { d_out.writeUTF(s); }
}
