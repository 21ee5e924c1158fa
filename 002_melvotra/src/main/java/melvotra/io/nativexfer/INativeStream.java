package melvotra.io.nativexfer;

/**
 * Write side of the stream that carries an object's native data, and the arguments of native
 * method calls, to the native renderer. Peers are written as their key.
 */
public interface INativeStream
{
    /**
     * Native's stream writes a null peer, or one with a null key, as key 0.
     */
    void write(Object peer);

    void writeBoolean(boolean b);

    /**
     * Each element is written as its single value would be.
     */
    void writeBooleans(boolean... b);

    void writeInt(int i);

    void writeInts(int... i);

    void writeFloat(float f);

    void writeFloats(float... f);

    void writeDoubles(double... d);

    void writeString(String s);
}
