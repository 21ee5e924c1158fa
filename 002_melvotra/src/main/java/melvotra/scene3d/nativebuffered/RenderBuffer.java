package melvotra.scene3d.nativebuffered;

import java.nio.ByteBuffer;

import melvotra.io.nativexfer.INativeStream;

/**
 * Renders a layout into a caller's RGB buffer (3 bytes a pixel, rows bottom-up, stride bytes
 * apart) with the help of a concrete surface's renderer.
 */
public class RenderBuffer extends VirtualRenderSurface
{
    static final long serialVersionUID = 1L;

    private ByteBuffer d_buffer = null;
    private int d_stride = 0;

    public RenderBuffer(IConcreteRenderSurface backing)
    {
        super(backing);
        nativeConstructed(RenderBuffer.class);
    }

    public Class resolveNativeClass()
    {
        return RenderBuffer.class;
    }

    /**
     * stride is the byte distance between row starts, at least 3 * width. A 640 pixel row takes
     * 1920 bytes.
     */
    public void setBuffer(ByteBuffer buffer, int stride)
    {
        d_buffer = buffer;
        d_stride = stride;
        markNativeDirty();
    }

    public ByteBuffer getBuffer()
    {
        return d_buffer;
    }

    public void writeNativeData(INativeStream os)
    {
        super.writeNativeData(os);
        // Only the stride is written here; the buffer itself is not part of this data.
        os.writeInt(d_stride);
    }
}
