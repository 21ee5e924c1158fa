/*
 * Packs the alarm trip options as bits in an int and reads them back.
 */
package eltabex.domain.devices;

public class TripFlags {
    public static final int LATCH      = 0x1;
    public static final int INIT_ON    = 0x2;
    public static final int DEFAULT    = LATCH;
    
    public static boolean latch(int tripFlags) {
        return ((tripFlags & LATCH) == LATCH);
    }
    public static boolean initiallyOn(int tripFlags) {
        return ((tripFlags & INIT_ON) == INIT_ON);
    }
    /**
     * For example, toFlags(true, true) gives 0x1 | 0x2 = 3, and both latch(3) and initiallyOn(3)
     * return true.
     */
    public static int toFlags(boolean latch, boolean initOn) {
        int flags = 0;
        if (latch)
            flags |= LATCH;
        if (initOn)
            flags |= INIT_ON;
        return flags;
    }
}
