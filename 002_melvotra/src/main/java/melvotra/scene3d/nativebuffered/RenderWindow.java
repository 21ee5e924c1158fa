package melvotra.scene3d.nativebuffered;

import java.awt.GraphicsEnvironment;

/**
 * The renderer's window system side: the display adapter and what it can do.
 */
public class RenderWindow
{
    public static class DeviceInfo
    {
        public final String desc;

        DeviceInfo(String desc)
        {
            this.desc = desc;
        }
    }

    public static DeviceInfo getPrimaryDisplayAdapterInfo()
    {
        // getDefaultScreenDevice throws HeadlessException when there is no display.
        return new DeviceInfo(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getIDstring());
    }

    /**
     * Tries the capabilities whose bits are set in mask; returns the bits of those that work.
     */
    public static native int testCapabilities(int mask);
}
